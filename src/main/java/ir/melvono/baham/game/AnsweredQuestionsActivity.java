/*
 * Shows the answered-questions layout and nothing more; it loads no data and wires no listeners.
 */
package ir.melvono.baham.game;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.melvono.baham.R;

public class AnsweredQuestionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answered_questions);
    }
}
