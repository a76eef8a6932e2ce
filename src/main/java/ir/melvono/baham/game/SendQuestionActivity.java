/*
 * Collects a user-written question with four options, where the first option is shown in green
 * with a hint marking it as the right answer. On send, sendQuestion builds a Question with option
 * ids 1 to 4, the answer set to id 1 and the designer taken from the stored "uname". If the input
 * passes the length checks, the question is posted as JSON under the CatID extra. The server reply
 * appears as a dialog whose first button closes the screen.
 */
package ir.melvono.baham.game;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.game.models.Option;
import ir.melvono.baham.game.models.Question;
import ir.melvono.baham.game.tools.QuizProgressDialog;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.ArrayList;

public class SendQuestionActivity extends AppCompatActivity {
    QuizProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_question);
        progressDialog = QuizProgressDialog.DefinePD(this);
        ((ImageView) findViewById(R.id.Option1).findViewById(R.id.img)).setImageResource(R.drawable.q_btn_opt_green);
        EditText txt1 = (EditText) findViewById(R.id.Option1).findViewById(R.id.edtOption);
        txt1.setHint(R.string.TrueAns);
        EditText txt2 = (EditText) findViewById(R.id.Option2).findViewById(R.id.edtOption);
        EditText txt3 = (EditText) findViewById(R.id.Option3).findViewById(R.id.edtOption);
        EditText txt4 = (EditText) findViewById(R.id.Option4).findViewById(R.id.edtOption);
        final EditText edtQuestion = (EditText) findViewById(R.id.edtQuestion);
        findViewById(R.id.btnSend).setOnClickListener(v -> sendQuestion(txt1, txt2, txt3, txt4, edtQuestion, v));
        findViewById(R.id.imgBack).setOnClickListener(this::onCloseClick);
    }

    private void sendQuestion(EditText txt1, EditText txt2, EditText txt3, EditText txt4, EditText edtQuestion, View v) {
        Question question = new Question();
        ArrayList<Option> options = new ArrayList<>();
        options.add(new Option(1, txt1.getText().toString()));
        options.add(new Option(2, txt2.getText().toString()));
        options.add(new Option(3, txt3.getText().toString()));
        options.add(new Option(4, txt4.getText().toString()));
        question.setOptions(options);
        // The answer is always the first option's id, 1, matching the green option in the layout.
        question.setAnswer(options.get(0).getId());
        question.setDesigner(ShareData.getData(this, "uname", ""));
        question.setQuestion(edtQuestion.getText().toString());
        // Each option needs at least 2 characters and the question at least 3, so "A" is rejected
        // and "AB" accepted. Options are checked first, so if an option is too short,
        // PleaseFillAll is shown even when the question is empty.
        if (options.get(0).getTitle().length() > 1 && options.get(1).getTitle().length() > 1 && options.get(2).getTitle().length() > 1 && options.get(3).getTitle().length() > 1) {
            if (edtQuestion.length() > 2) {
                progressDialog.show();
                MainNetwork.SendQuestion(this, this::onSendResponse, this::onSendError, new Gson().toJson(question), getIntent().getStringExtra("CatID"));

            } else
                mToast.ShowQuizToast(this, ToastType.Alert, getString(R.string.PleaseFillQuestion));
        } else
            mToast.ShowQuizToast(this, ToastType.Alert, getString(R.string.PleaseFillAll));
    }

    private void onSendResponse(String response) {
        progressDialog.dismiss();
        // Only the first dialog button is wired, and it closes this screen.
        Public_Function.QuizShowJsonDialog(this, response, this::onBackClick, null);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSendError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowQuizHttpError(this);
    }

    private void onCloseClick(View view) {
        finish();
    }
}
