package ir.melvono.baham;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

/**
 * What golden membership gives, its price and market SKU (from the server), and the two ways to
 * pay for it through the market: for myself (GetBazaarActivity, Type 20) or for a friend chosen
 * in SelectFriendsForGolden (extras Price, SKU).
 */
public class GoldenUsersActivity extends AppCompatActivity {
    long price;
    String sku;
    TextView txtPrice, txtDescription;
    Button btnForMe, btnForFriend;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golden_users);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_golden_users);
        txtPrice = findViewById(R.id.txtGoldenPrice);
        txtDescription = findViewById(R.id.txtGoldenDescription);
        btnForMe = findViewById(R.id.btnGoldenForMe);
        btnForFriend = findViewById(R.id.btnGoldenForFriend);
        progressBar = findViewById(R.id.progressBar);
        btnForMe.setEnabled(false);
        btnForFriend.setEnabled(false);
        btnForMe.setOnClickListener(v -> payForMe());
        btnForFriend.setOnClickListener(v -> payForFriend());
        MainNetwork.GetGoldenInfo(getBaseContext(), infoListener, error -> {
            if (isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        });
    }

    /** {"Price": toman, "SKU": market SKU, "Description": text}. */
    Response.Listener<String> infoListener = response -> {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        try {
            JsonObject o = new JsonParser().parse(response).getAsJsonObject();
            price = o.get("Price").getAsLong();
            sku = o.get("SKU").getAsString();
            txtDescription.setText(o.get("Description").getAsString());
            txtPrice.setText(getString(R.string.golden_price, Public_Function.convertEngNumToFa(String.valueOf(price))));
            btnForMe.setEnabled(true);
            btnForFriend.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        }
    };

    private boolean loggedIn() {
        if (ShareData.getData(this, "uname", "").length() < 2) {
            new LoginOrRegister().show(getSupportFragmentManager(), "LoginOrRegister");
            return false;
        }
        return true;
    }

    private void payForMe() {
        if (!loggedIn()) return;
        Intent intent = new Intent(this, GetBazaarActivity.class);
        intent.putExtra("SKU", sku);
        intent.putExtra("Type", 20);
        startActivity(intent);
    }

    /** SelectFriendsForGolden picks the friend and then opens the market payment for them. */
    private void payForFriend() {
        if (!loggedIn()) return;
        Intent intent = new Intent(this, SelectFriendsForGolden.class);
        intent.putExtra("Price", price);
        intent.putExtra("SKU", sku);
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
