/*
 * A menu screen for question management: onClick dispatches on the tapped view's id, closing the
 * screen or opening AllCatsActivity or MyQuestionsActivity.
 */
package ir.melvono.baham.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ir.melvono.baham.R;

public class QuizQuestionsManager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_questions_manager);
    }

    public void onClick(View view) {
        // Ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnSendQuestion:
                startActivity(new Intent(QuizQuestionsManager.this, AllCatsActivity.class));
                break;
            case R.id.btnCheckQuestions:
                startActivity(new Intent(QuizQuestionsManager.this, MyQuestionsActivity.class));
                break;

        }
    }
}
