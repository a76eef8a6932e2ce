package ir.melvono.baham.channel;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

/**
 * Tells what a channel is and makes a new one from a name and a description. The new channel is
 * stored as a local channel row (the owner is the user), so it is listed under my channels; its
 * link, logo and managers are set later on the channel's edit screen. Returns RESULT_OK once the
 * channel is made.
 */
public class NewChanelHelpActivity extends AppCompatActivity {
    EditText nameEdit, descEdit;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chanel_help);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.NewChanel);
        nameEdit = findViewById(R.id.EdtChanelName);
        descEdit = findViewById(R.id.EdtChanelDesc);
        progressDialog = Public_Function.DefinePD(this);
        findViewById(R.id.btnCreateChanel).setOnClickListener(this::createChanel);
    }

    private void createChanel(View view) {
        String name = nameEdit.getText().toString().trim();
        // The same rule as the edit screen: a name of 4 or more letters.
        if (name.length() < 4) {
            mToast.ShowToast(this, ToastType.Alert, getString(R.string.ChanelNameIsShort));
            return;
        }
        progressDialog.show();
        MainNetwork.Create_Chanel(this, response -> onCreated(name, response), error -> {
            progressDialog.dismiss();
            mToast.ShowHttpError(this);
        }, name, descEdit.getText().toString().trim());
    }

    private void onCreated(String name, String response) {
        if (isFinishing())
            return;
        progressDialog.dismiss();
        Public_Function.ShowJsonDialog(this, response, (dialog, which) -> {
            int id = Integer.parseInt(Public_Function.ShowJsonDialogGetMID(response));
            ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put("Name", name);
            cv.put("PicURL", "");
            cv.put("OwnerID", Integer.parseInt(ShareData.getData(this, "MyID", "0")));
            getContentResolver().insert(BahamContentProvider.CONTENT_URI_Chanel, cv);
            if (!Public_Data.MyChanelIDs.contains(id))
                Public_Data.MyChanelIDs.add(id);
            setResult(RESULT_OK);
            finish();
        }, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
