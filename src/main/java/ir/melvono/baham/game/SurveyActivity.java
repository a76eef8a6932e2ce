/*
 * Reuses ConfirmQuizActivity's list screen to show a step's questions together with the answers
 * from getAnswer1, hiding the help icon.
 */
package ir.melvono.baham.game;

import android.view.View;

import ir.melvono.baham.R;
import ir.melvono.baham.game.adapters.SurveyQuizAdapter;
import ir.melvono.baham.game.models.QuizAnswer;
import ir.melvono.baham.game.models.QuizObject;
import ir.melvono.baham.game.models.Steps;

import java.util.ArrayList;

public class SurveyActivity extends ConfirmQuizActivity {

    @Override
    public void getData() {
        txtTitle.setText(R.string.ShowQuestions);
        findViewById(R.id.imgQuestion).setVisibility(View.GONE);
        // The "Data" extra must be a serialized Steps, or the cast fails.
        Steps step = (Steps) getIntent().getExtras().getSerializable("Data");
        ArrayList<QuizAnswer> answers = step.getAnswer1().getAnswers();
        ArrayList<QuizObject> questions = step.getQuestion();
        adapter = new SurveyQuizAdapter(this, answers, questions);
        mRecyclerView.setAdapter(adapter);
    }
}
