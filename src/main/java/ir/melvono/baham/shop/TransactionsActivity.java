/*
 * Lists the user's transactions, requested once in onCreate with the user name and password passed
 * as extras. The reply is parsed into the transactions list, reversed, wrapped in a new
 * R_TransactionsAdapter and shown in a vertical list, with an empty-state text when there are
 * none. Callers can pass isBaham2 to recolor the toolbar, the header and, on Lollipop and later,
 * the status bar. Network failures and parse failures both end in the same HTTP error toast.
 */
package ir.melvono.baham.shop;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.adapters.R_TransactionsAdapter;
import ir.melvono.baham.classes.Transaction;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionsActivity extends AppCompatActivity {
    Toolbar toolbar;
    ProgressBar progressBar;
    /**
     * Taken from the UName and PWD extras and forwarded unchanged to the request; both are null
     * when the activity starts without extras.
     */
    String userName,password;
    RecyclerView recyclerView;
    R_TransactionsAdapter adapter;
    AppBarLayout appBar;
    TextView emptyText;
    List<Transaction> transactions = new ArrayList<>();
    Response.Listener<String> transactionsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (isFinishing())
                return;

            showTransactions(response);

        }

        // Hides the spinner, parses, reverses and binds the list, then scrolls to its last item.
        // For a reply [A, B, C] the adapter gets [C, B, A] and the scroll lands on A, the reply's
        // first entry. A reply that parses to null makes Collections.reverse throw, and the catch
        // turns that into the error toast.
        public void showTransactions(String response)
        {
            try {
                progressBar.setVisibility(View.GONE);
                Gson postsGson = new GsonBuilder().create();
                transactions.clear();
                transactions = postsGson.fromJson(response, new TypeToken<List<Transaction>>() {}.getType());
                Collections.reverse(transactions);
                adapter = new R_TransactionsAdapter(TransactionsActivity.this, transactions);
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                // Only the list size decides the empty text; a failure before this line leaves its
                // visibility as it was.
                if (transactions.size() > 0)
                    emptyText.setVisibility(View.GONE);
                else
                    emptyText.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
                mToast.ShowToast(TransactionsActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));

            }
        }
    };
    Response.ErrorListener transactionsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            mToast.ShowToast(TransactionsActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.Transactions));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.my_recycler_view);
        appBar = findViewById(R.id.Appbar);
        emptyText = findViewById(R.id.txt_no_transactions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        Bundle extras = getIntent().getExtras();
        // Keeps the normal colors when there are no extras or the flag is absent.
        boolean isBaham2 = false;
        if (extras != null) {
            userName = extras.getString("UName");
            password = extras.getString("PWD");
            isBaham2 = extras.getBoolean("isBaham2");
        }
        if (isBaham2) {
            int Baham2colorPrimary = getResources().getColor(R.color.Baham2colorPrimary);
            // Status bar coloring needs Lollipop, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
            // set for setStatusBarColor to take effect; older versions recolor only the toolbar
            // and header.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.Baham2colorPrimaryDark));
            }

            toolbar.setBackgroundColor(Baham2colorPrimary);
            findViewById(R.id.Header).setBackgroundColor(Baham2colorPrimary);
        }
        // Sent after all views are found, because the listeners use progressBar, recyclerView and
        // emptyText.
        MainNetwork.GetTransactions(getBaseContext(), transactionsListener, transactionsErrorListener, userName,password);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up navigation just finishes the activity, returning to whatever started it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
