/*
 * Edits an existing group whose id, name, logo, description and publicity flag arrive as extras,
 * and also offers deletion, the managers list and the group link screen. Tapping done starts a
 * worker thread that checks the inputs, uploads a newly cropped logo if there is one, and returns
 * to the main thread to post the edit. After the user acknowledges the server reply, the update
 * and delete listeners write the outcome into the local group tables. They then finish with a
 * "res" extra telling the caller whether the group was edited or left.
 */
package ir.melvono.baham.groups;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.Response;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.MediaType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.network.WebService_Manager;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.CropActivity;
import ir.melvono.baham.util.ImageViewRounded;

import java.util.ArrayList;
import java.util.List;

public class EditGroupActivity extends AppCompatActivity implements View.OnClickListener {
    List<String> imagePaths = new ArrayList<>();
    Toolbar toolbar;
    int groupId;
    String groupName, groupLogo, groupDesc;
    ProgressDialog progressDialog;
    ImageViewRounded groupIcon;
    EditText groupNameEdit, descEdit;
    RadioButton publicRadio, privateRadio;
    boolean isPublic;
    int publicValue;
    /**
     * uploadedLogoPath keeps the server's raw reply to the logo upload, while logoUrl is the full
     * URL sent in the edit request and is reset at the start of every attempt.
     */
    private String uploadedLogoPath = "", logoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.edit_Group));
        }
        progressDialog = Public_Function.DefinePD(this);
        groupNameEdit = (EditText) findViewById(R.id.EdtGroupName);
        groupIcon = (ImageViewRounded) findViewById(R.id.imgGroupIcon);
        descEdit = (EditText) findViewById(R.id.Edt_Desc);
        publicRadio = (RadioButton) findViewById(R.id.Radio_Public);
        privateRadio = (RadioButton) findViewById(R.id.Radio_Private);

        findViewById(R.id.txtDeleteGroup).setOnClickListener(this);
        groupIcon.setOnClickListener(this);
        findViewById(R.id.imgDone).setOnClickListener(this);
        findViewById(R.id.GManagerList).setOnClickListener(this);
        findViewById(R.id.GroupLink).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getInt("ID");
            groupName = extras.getString("GroupName");
            groupLogo = extras.getString("GroupLogo");
            groupDesc = extras.getString("Desc");
            // The flag is stored as an int, where 1 means public and any other value means
            // private.
            isPublic = extras.getInt("isPublic") == 1;

        }
        if (isPublic) {
            publicRadio.setChecked(true);
            privateRadio.setChecked(false);
        } else {
            publicRadio.setChecked(false);
            privateRadio.setChecked(true);
        }
        groupNameEdit.setText(groupName);
        descEdit.setText(groupDesc);
        // Logo values containing "http" are treated as complete URLs, and anything else is a file
        // name appended to GroupPicURL. This expects the GroupLogo extra to be present, because
        // contains is called on it directly.
        if (groupLogo.contains("http")) {
            Public_Function.LoadWithUniversal(this, groupLogo, groupIcon);

        } else {
            Public_Function.LoadWithUniversal(this, Public_Data.GroupPicURL + groupLogo, groupIcon);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDeleteGroup:
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setIcon(R.drawable.not_delivered);
                alert.setTitle(getResources().getString(R.string.delete));
                alert.setMessage(getResources().getString(R.string.DeleteGroupConf));
                // The confirming choice sits on the neutral button; only it triggers the delete
                // request, while the negative button just closes the dialog.
                alert.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.yes), (dialog, which) -> deleteGroup(dialog, which));
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialog, which) -> dismissDialog(dialog, which));
                alert.show();
                break;
            case R.id.imgGroupIcon:
                startActivityForResult(new Intent(getBaseContext(), CropActivity.class).putExtra("ImageType", Public_Data.ImageType.Cover), 1);
                break;
            case R.id.imgDone:
                //edit Grp
                if (groupNameEdit.getText().toString().trim().length() > 3) {
                    SendRequest();
                    progressDialog.show();
                } else {
                    mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.GroupNameIsShort));

                }
                break;
            case R.id.GManagerList:
                Intent intent = new Intent(getBaseContext(), GroupManagersList.class);
                intent.putExtra("ID", groupId);
                // Request code 1835 lets onActivityResult mark the managers as possibly changed
                // when this screen returns.
                startActivityForResult(intent, 1835);
                break;
            case R.id.GroupLink:
                Intent intent2 = new Intent(getBaseContext(), GroupLinkActivity.class);
                intent2.putExtra("ID", groupId);
                startActivity(intent2);
                break;
        }
    }

    private void deleteGroup(DialogInterface dialog, int which) {
        MainNetwork.DeleteGroup(getBaseContext(), deleteGroupListener, deleteErrorListener, String.valueOf(groupId), "I Am Admin !");
        progressDialog.show();
    }

    Response.Listener<String> deleteGroupListener = response -> {
        try {
            progressDialog.dismiss();
            Public_Function.ShowJsonDialog(EditGroupActivity.this, response, (dialog1, which) -> {
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group, "_id=?", new String[]{String.valueOf(groupId)});
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG,"GroupID=?",new String[]{String.valueOf(groupId)});
                // Removes only the first matching entry. The break matters because remove(int)
                // shifts later items down, and the int overload removes by position, not by value.
                for (int i = 0; i < Public_Data.MyGroupIDs.size(); i++) {
                    if (groupId == Public_Data.MyGroupIDs.get(i)) {
                         Public_Data.MyGroupIDs.remove(i);
                        break;
                    }
                }

                Intent it = new Intent();
                it.putExtra("res", "left");
                setResult(RESULT_OK, it);
                finish();

            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    Response.ErrorListener deleteErrorListener = error -> progressDialog.dismiss();

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    final String path = Public_Function.getPath(getBaseContext(), uri);
                    imagePaths.clear();
                    imagePaths.add(path);
                    // The preview uses the Uri directly, while the converted file path goes into
                    // imagePaths for the upload.
                    groupIcon.setImageURI(uri);
                }
                break;
            // Any return from the managers list, whatever its result code, sets RESULT_OK with
            // "res" set to "EditManager" without finishing, so the caller receives it whenever
            // this screen later closes.
            case 1835:
                Intent it = new Intent();
                it.putExtra("res", "EditManager");
                setResult(RESULT_OK, it);
                break;


        }
    }

    private void SendRequest() {
        new Thread(() -> updateGroup()).start();
    }

    private void updateGroup() {
        publicValue = 0;
        logoUrl = "";
        if (publicRadio.isChecked()) {
            publicValue = 1;
        }
        // The name is checked again here on the untrimmed text, so spaces count toward the length
        // of four or more.
        if (groupNameEdit.getText().toString().length() > 3) {
            // A description that was non-empty when the screen opened may not be emptied: clearing
            // it shows an error and nothing is sent, while a description that started empty may
            // stay empty.
            if (groupDesc.length() > 0 && descEdit.getText().toString().trim().length() < 1) {
                runOnUiThread(() -> showDescError());
            } else {

                // Uploads only when the stored path is longer than two characters, and passes the
                // group id rather than the user id as the owner of the logo.
                if ((imagePaths != null) && (imagePaths.size() > 0) && (imagePaths.get(0).length() > 2)) {

                    uploadedLogoPath = WebService_Manager.SendMedia(getBaseContext(), imagePaths, MediaType.GroupsLogo, String.valueOf(groupId));
                    // Same acceptance rule as on create: "g/5.png" passes (seven characters,
                    // extension "png"). A failed check shows the HTTP error toast and leaves
                    // logoUrl empty.
                    if (uploadedLogoPath.length() > 5 && uploadedLogoPath.substring(uploadedLogoPath.lastIndexOf('.') + 1).length() == 3) {
                        logoUrl = Public_Data.UploadBaseURL + uploadedLogoPath;
                    } else {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
                        });

                    }
                }
                // The edit goes out only when no new image was picked, or when one was picked and
                // its upload produced a URL. After a failed upload nothing is sent, since the
                // error toast has already been shown.
                if ((imagePaths.size() > 0 && logoUrl.length() > 1) || imagePaths.size() == 0) {
                    // Posted back to the UI thread so the network call starts from the main
                    // thread, like the error paths above.
                    runOnUiThread(() -> sendEditRequest());

                }
            }
        } else {
            runOnUiThread(() -> showGroupNameError());

        }
    }

    private void sendEditRequest() {
        MainNetwork.EditGroup(getBaseContext(), updateGroupListener, updateErrorListener, String.valueOf(publicValue), String.valueOf(groupId), groupNameEdit.getText().toString().trim(), descEdit.getText().toString(), logoUrl);
    }

    private void showDescError() {
        progressDialog.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.DescIsSort));
    }

    private void showGroupNameError() {
        progressDialog.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.GroupNameIsSort));
    }

    Response.Listener<String> updateGroupListener = response -> {
        try {
            progressDialog.dismiss();
            Public_Function.ShowJsonDialog(EditGroupActivity.this, response, (dialog1, which) -> {
                ContentValues cv = new ContentValues();
                // The name is written to the local row and the toolbar only for private groups,
                // and observers of the joined group-message Uri are told to refresh.
                if (privateRadio.isChecked()) {
                    cv.put("GroupName", groupNameEdit.getText().toString().trim());
                    getSupportActionBar().setTitle(groupNameEdit.getText().toString().trim());
                    getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG,null);
                }
                // The local picture URL changes only when the trimmed upload reply is longer than
                // three characters; otherwise the stored logo stays.
                if (uploadedLogoPath.trim().length() > 3) {
                    cv.put("PicURL", Public_Data.UploadBaseURL + uploadedLogoPath.trim());
                }
                // Recomputed from the radio when the reply is acknowledged and stored in the
                // Public column.
                publicValue = 0;
                if (publicRadio.isChecked()) {
                    publicValue = 1;
                }
                cv.put("Public", publicValue);
                getContentResolver().update(BahamContentProvider.CONTENT_URI_Group, cv, "_id=?", new String[]{String.valueOf(groupId)});
                dialog1.dismiss();
                Intent it = new Intent();
                it.putExtra("res", "Edit");
                // GName is returned only for private groups, matching the rule that only private
                // groups get the new name stored locally.
                if (publicValue == 0) {
                    it.putExtra("GName", groupNameEdit.getText().toString());
                }
                it.putExtra("Desc", descEdit.getText().toString());
                // Without a new logo "pic" is empty, which the callers ignore.
                it.putExtra("pic", uploadedLogoPath.trim().length() > 0 ? Public_Data.UploadBaseURL + uploadedLogoPath.trim() : "");
                setResult(RESULT_OK, it);
                finish();
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    Response.ErrorListener updateErrorListener = error -> {
        mToast.ShowToast(EditGroupActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        progressDialog.dismiss();
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without sending any pending edits, and the event still
        // passes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }
}
