package ir.melvono.baham.game;

import android.view.View;

import ir.melvono.baham.game.models.Question;

/**
 * Forwards a click on any option view to PlaceholderFragment.handleAnswer, passing the
 * captured question, four option views, index and helpView along with the clicked view.
 */
public final class AnswerClickListener
        implements View.OnClickListener {
    private final QuestionsActivity.PlaceholderFragment fragment;
    private final Question question;
    private final View first;
    private final View second;
    private final View third;
    private final View fourth;
    private final int index;
    private final View helpView;

    public AnswerClickListener(QuestionsActivity.PlaceholderFragment fragment, Question question, View first, View second, View third, View fourth, int index, View helpView) {
        this.fragment = fragment;
        this.question = question;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.index = index;
        this.helpView = helpView;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.handleAnswer(this.question, this.first, this.second, this.third, this.fourth, this.index, this.helpView, view);
    }
}
