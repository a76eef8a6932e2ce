/*
 * Shows one sticker pack from the intent and lets the user get it. onCreate fills the views,
 * builds the grid's sticker names and sets the button through showButton, which reads ownership
 * from the local sticker table. A click goes through onGetClick: login first, then a coin check
 * and confirmation for paid packs, then buy. buyListener handles the reply: it stores the coins
 * left, writes the pack into the local table and refreshes the button, so the button follows the
 * table.
 */
package ir.melvono.baham.shop;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import ir.melvono.baham.R;
import ir.melvono.baham.adapters.StickerListAdapter;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.EncryptionTool;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker pack (extra "sticker", a Sticker): its stickers, designer, description and price,
 * and the button that gets it, free or for coins. A pack bought here is added to the local
 * sticker table, so the sticker panel shows it at once.
 */
public class StickerDetail extends AppCompatActivity {
    Sticker sticker;
    Button btnGet;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = Public_Function.DefinePD(this);
        sticker = (Sticker) getIntent().getSerializableExtra("sticker");
        // Without a pack nothing can be shown, so the screen closes, and the return stops onCreate
        // before sticker is dereferenced.
        if (sticker == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(sticker.getName());
        ((TextView) findViewById(R.id.txtStickerName)).setText(sticker.getName());
        ((TextView) findViewById(R.id.txtDesigner)).setText(getString(R.string.sticker_designer, sticker.getDesigner() == null ? "" : sticker.getDesigner()));
        ((TextView) findViewById(R.id.txtDescription)).setText(sticker.getDescription());
        ((TextView) findViewById(R.id.txtCount)).setText(getString(R.string.sticker_count, Public_Function.convertEngNumToFa(String.valueOf(sticker.getCount()))));
        // The pack icon lives at Sticker_BaseURL + ID/ID.png, e.g. pack 12 gives .../12/12.png,
        // with the camera drawable shown while it loads.
        Picasso.get().load(Public_Data.Sticker_BaseURL + sticker.getID() + "/" + sticker.getID() + ".png")
                .placeholder(R.drawable.attach_camera).into((ImageView) findViewById(R.id.img_Stiker));
        // One name per sticker, counting up from 1000: a pack of 3 gives 1000, 1001 and 1002,
        // which the adapter resolves together with the pack ID.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sticker.getCount(); i++)
            names.add(String.valueOf(1000 + i));
        ((GridView) findViewById(R.id.grid_sticker)).setAdapter(new StickerListAdapter(this, names, sticker.getID()));
        btnGet = findViewById(R.id.btnGetSticker);
        btnGet.setOnClickListener(v -> onGetClick());
        showButton();
    }

    /** Owned = an active row of this pack in the local sticker table. */
    private boolean isOwned() {
        // The selection matches rows of this SID whose SActive is anything but "0"; a null cursor
        // counts as not owned.
        Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_Stickers, new String[]{"SID"},
                "SID=? AND SActive!=?", new String[]{String.valueOf(sticker.getID()), "0"}, null);
        boolean owned = c != null && c.getCount() > 0;
        if (c != null) c.close();
        return owned;
    }

    private void showButton() {
        // Ownership is checked before price, and the button is disabled only here; nothing in this
        // class enables it again.
        if (isOwned()) {
            btnGet.setText(R.string.sticker_owned);
            btnGet.setEnabled(false);
        } else if (sticker.getPrice() > 0) {
            btnGet.setText(getString(R.string.sticker_buy, Public_Function.convertEngNumToFa(String.valueOf(sticker.getPrice()))));
        } else {
            btnGet.setText(R.string.sticker_get_free);
        }
    }

    private void onGetClick() {
        // A username shorter than 2 characters, including the empty default, counts as logged out,
        // so the login-or-register dialog opens instead.
        if (ShareData.getData(this, "uname", "").length() < 2) {
            new LoginOrRegister().show(getSupportFragmentManager(), "LoginOrRegister");
            return;
        }
        // Packs priced 0 or below skip the coin check and the confirmation.
        if (sticker.getPrice() <= 0) {
            buy();
            return;
        }
        int coins = Public_Function.GetCoins(this);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // With 30 coins and a price of 50, the dialog shows both numbers and Yes opens
        // GetCoinActivity; with 50 or more coins, Yes confirms and calls buy.
        if (coins < sticker.getPrice()) {
            b.setMessage(getString(R.string.not_enough_coins, Public_Function.convertEngNumToFa(String.valueOf(coins)),
                    Public_Function.convertEngNumToFa(String.valueOf(sticker.getPrice()))));
            b.setPositiveButton(R.string.Yes, (d, w) -> startActivity(new Intent(this, GetCoinActivity.class)));
        } else {
            b.setMessage(getString(R.string.sticker_buy_confirm, sticker.getName(), Public_Function.convertEngNumToFa(String.valueOf(sticker.getPrice()))));
            b.setPositiveButton(R.string.Yes, (d, w) -> buy());
        }
        // No just closes the dialog in either case.
        b.setNegativeButton(R.string.No, null);
        b.show();
    }

    private void buy() {
        // The progress dialog stays up until buyListener or errorListener dismisses it.
        progressDialog.show();
        MainNetwork.BuySticker(getBaseContext(), buyListener, errorListener, String.valueOf(sticker.getID()));
    }

    Response.Listener<String> buyListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A reply that arrives while the screen is finishing is dropped without touching views
            // or the table.
            if (isFinishing()) return;
            progressDialog.dismiss();
            if (!Public_Function.ShowJsonDialogISError(response)) {
                String coinsLeft = Public_Function.ShowJsonDialogGetMID(response);
                // Only an all-digit value such as "120" is saved as the new coin total; anything
                // else leaves the stored coins as they were.
                if (coinsLeft.matches("\\d+"))
                    Public_Function.SetCoin(getBaseContext(), coinsLeft);
                // The pack is written locally before showButton, so isOwned finds it and the
                // button turns to owned.
                addToMyStickers();
                showButton();
            }
            // The server's message dialog is shown on success and on error alike.
            Public_Function.ShowJsonDialog(StickerDetail.this, response, null, null);
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            mToast.ShowToast(StickerDetail.this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        }
    };

    /** The same row the sticker settings screen stores: SSpecial is the encrypted ID + (special + 5). */
    private void addToMyStickers() {
        // special + 5 is appended as text after the ID: pack 12 with special 1 gives "126" before
        // encryption.
        String special = sticker.getID() + String.valueOf(sticker.getSpecial() + 5);
        try {
            special = new EncryptionTool().encrypt(special.trim(), Public_Data.Key, Public_Data.IV);
        } catch (Exception e) {
            // If encryption throws, the unencrypted string is what gets stored in SSpecial.
            e.printStackTrace();
        }
        // The new pack goes last: with 4 rows already in the table, inactive ones included, SSort
        // is 5; a null cursor leaves it at 1.
        int sort = 1;
        Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_Stickers, new String[]{"SID"}, null, null, null);
        if (c != null) {
            sort = c.getCount() + 1;
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("SID", sticker.getID());
        values.put("SSpecial", special);
        values.put("SCount", sticker.getCount());
        values.put("SActive", "1");
        values.put("SSort", sort);
        getContentResolver().insert(BahamContentProvider.CONTENT_URI_Stickers, values);
        // The provider announces updates and deletes only; the sticker panel observes this table.
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Stickers, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
