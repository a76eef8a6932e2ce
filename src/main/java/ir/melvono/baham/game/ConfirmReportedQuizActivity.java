/*
 * Reuses the confirm screen for reported questions. The parent's onCreate calls this getData
 * override, which requests the reported list without reading any extras, so the title is not set
 * here.
 */
package ir.melvono.baham.game;

import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.adapters.ConfirmReportedQuizAdapter;
import ir.melvono.baham.game.models.QuizReportedQuestionsModel;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

public class ConfirmReportedQuizActivity extends ConfirmQuizActivity {

    @Override
    public void getData() {
        pd.show();
        MainNetwork.Quiz_Get_ReportedQuestions(this, result -> onQuestionsLoaded(result), e -> onVolleyFailure(e));
    }

    /**
     * These private handlers are separate from the parent's same-named ones, and the lambdas above
     * bind to these. The response is parsed as one QuizReportedQuestionsModel object rather than a
     * list and handed whole to ConfirmReportedQuizAdapter.
     */
    private void onQuestionsLoaded(String result) {
        pd.dismiss();
        try {

            Gson gson = new GsonBuilder().create();
            QuizReportedQuestionsModel model = gson.fromJson(result, new TypeToken<QuizReportedQuestionsModel>() {
            }.getType());
            adapter = new ConfirmReportedQuizAdapter(this, model);
            mRecyclerView.setAdapter(adapter);
        } catch (Exception e) {

            Public_Function.QuizShowJsonDialog(this, result, view -> onRetryClicked(view), view -> onCancelClicked(view));

        }
    }

    private void onRetryClicked(View view) {
        finish();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * A network error leaves the screen open with only a toast.
     */
    private void onVolleyFailure(VolleyError e) {
        pd.dismiss();
        mToast.ShowQuizHttpError(this);
    }
}
