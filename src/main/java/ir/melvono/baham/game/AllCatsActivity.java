/*
 * Loads the list of quiz categories from the server and lets the user pick one to open the
 * question-sending screen. onCreate shows a progress dialog and fires the request. The Volley
 * listener then parses the JSON response into QuizCat objects and builds the adapter. A network
 * error closes the screen at once; a parse failure first shows a JSON dialog, and either of its
 * buttons closes the screen. The adapter field is assigned only on the success path.
 */
package ir.melvono.baham.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.game.adapters.AllCatsAdapter;
import ir.melvono.baham.game.models.QuizCat;
import ir.melvono.baham.game.tools.QuizProgressDialog;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class AllCatsActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {


    /**
     * Assigned only when a response parses; stays unset if the request fails.
     */
    protected ArrayList<QuizCat> cats;
    protected AllCatsAdapter adapter;
    RecyclerView recyclerView;
    QuizProgressDialog progressDialog;


    protected Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            handleResponse(result);
        }

        // The dialog is dismissed at the top of the try and again in the catch, so it closes
        // whether or not parsing succeeds; any exception while parsing or binding, including
        // malformed JSON, lands in the catch.
        public void handleResponse(String result) {
            try {
                progressDialog.dismiss();
                Gson gson = new GsonBuilder().create();
                cats = gson.fromJson(result, new TypeToken<List<QuizCat>>() {
                }.getType());

                recyclerView.setLayoutManager(new LinearLayoutManager(AllCatsActivity.this));
                adapter = new AllCatsAdapter(AllCatsActivity.this, cats);
                recyclerView.setAdapter(adapter);

            } catch (Exception e) {
                progressDialog.dismiss();
                // Both dialog buttons call finish, so either choice closes this screen rather than
                // sending the request again.
                Public_Function.QuizShowJsonDialog(AllCatsActivity.this, result, view -> onRetryClicked(view), view -> onCancelClicked(view));
            }
        }

        private void onRetryClicked(View view) {
            finish();
        }

        private void onCancelClicked(View view) {
            finish();
        }

    };

    protected Response.ErrorListener errorListener = e -> onRequestError(e);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cat_for_create_question);
        progressDialog = QuizProgressDialog.DefinePD(AllCatsActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        progressDialog.show();
        sendRequest();
        // Click handling is attached right after the request is sent; Volley delivers the response
        // later, so the listener is already in place when rows appear.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
    }

    protected void sendRequest() {
        MainNetwork.Quiz_GetAllCats(this, listener, errorListener);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // The category id passed on is the adapter's getItemId for the clicked row, turned into a
        // string under the CatID extra; finishing here means back navigation skips this picker.
        startActivity(new Intent(this, SendQuestionActivity.class).putExtra("CatID", String.valueOf(adapter.getItemId(position))));
        finish();
    }

    /**
     * A network error dismisses the dialog, shows a toast and closes the screen without retrying.
     */
    private void onRequestError(VolleyError e) {
        progressDialog.dismiss();
        mToast.ShowQuizHttpError(this);
        finish();
    }

}
