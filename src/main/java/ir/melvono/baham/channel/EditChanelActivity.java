/*
 * Lets a channel admin edit a channel's name, description, link and logo, or delete the channel,
 * starting from the values passed in the launching intent. While the link is edited, each change
 * triggers a server availability check, and a sequence counter discards replies that arrive after
 * a newer edit. Tapping done runs validateAndSubmit on a worker thread, which uploads any cropped
 * logo first and then posts the edit request back on the UI thread. The edit and delete listeners
 * show the server's JSON reply in a dialog, and confirming it updates or deletes the local
 * content-provider rows. The caller then gets a result whose "res" extra names what happened.
 */
package ir.melvono.baham.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditChanelActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    /**
     * Read from the "ID" extra and left at 0 when the intent has no extras; every server call and
     * provider query uses it.
     */
    int channelId;
    /**
     * Original values from the intent: channelLink lets an unchanged link skip the server check,
     * and channelDesc decides whether the description may be emptied.
     */
    String channelName, channelLogo, channelDesc, channelLink;

    ProgressDialog progressDialog;
    ImageViewRounded groupIcon;
    EditText nameEdit, descEdit, linkEdit;
    TextView linkStatus;
    /**
     * Full URL of a newly uploaded logo, or "" when none was uploaded; Edit_Chanel always receives
     * it.
     */
    private String picUrl;
    /**
     * Holds at most one path, the last cropped image, because each crop result clears the list
     * before adding.
     */
    List<String> selectedMedia = new ArrayList<>();
    /**
     * Server path returned by SendMedia; onEditConfirmed rebuilds the stored logo URL from it.
     */
    private String uploadedPicPath = "";
    /**
     * Bumped on every link edit; each check captures the current value, so a reply is applied only
     * when no newer edit happened.
     */
    private int linkCheckSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_channel);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.edit_Chanel));
        }
        progressDialog = Public_Function.DefinePD(this);
        nameEdit = findViewById(R.id.EdtGroupName);
        groupIcon = findViewById(R.id.imgGroupIcon);
        descEdit = findViewById(R.id.Edt_Desc);
        linkEdit = findViewById(R.id.Edt_Link);
        linkStatus = findViewById(R.id.txtLinkStatus);

        findViewById(R.id.txtDeleteGroup).setOnClickListener(this);
        groupIcon.setOnClickListener(this);
        findViewById(R.id.imgDone).setOnClickListener(this);
        findViewById(R.id.GManagerList).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            channelId = extras.getInt("ID");
            channelName = extras.getString("ChanelName");
            channelLogo = extras.getString("ChanelLogo");
            channelDesc = extras.getString("Desc");
            channelLink = extras.getString("Link");
        }
        nameEdit.setText(channelName);
        descEdit.setText(channelDesc);
        linkEdit.setText(channelLink);

        // A logo may be a full URL (contains "http") or a file name relative to
        // Public_Data.ChanelPicURL.
        if (channelLogo != null) {
            if (channelLogo.contains("http")) {
                Public_Function.LoadWithUniversal(this, channelLogo, groupIcon);
            } else
                Public_Function.LoadWithUniversal(this, Public_Data.ChanelPicURL + channelLogo, groupIcon);
        }
        linkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the reply to the latest edit may update the status.
                final int seq = ++linkCheckSeq;
                // Only trimmed links of 5 or more characters are checked; for example "abcd" (4)
                // shows UseLongerText without a request.
                if (linkEdit.getText().toString().trim().length() > 4) {
                    // Restoring the original link clears the status without a request, and because
                    // seq was still bumped, any check still in flight is ignored.
                    if (linkEdit.getText().toString().trim().equals(channelLink)) {
                        linkStatus.setText("");
                    } else {
                        linkStatus.setText(R.string.Checking);
                        linkStatus.setTextColor(getBaseContext().getResources().getColor(R.color.GoogleTextColor));
                        // The link is sent trimmed and lowercased; replies are forwarded only if
                        // seq is still the latest.
                        MainNetwork.Chanel_Check_Link(getBaseContext(), linkEdit.getText().toString().trim().toLowerCase(), response -> {
                            if (seq == linkCheckSeq) linkCheckListener.onResponse(response);
                        }, error -> {
                            if (seq == linkCheckSeq) linkCheckErrorListener.onErrorResponse(error);
                        });
                    }
                } else {
                    linkStatus.setText(R.string.UseLongerText);
                    linkStatus.setTextColor(getBaseContext().getResources().getColor(R.color.my_red));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.GManagerList:
                Intent getMember = new Intent(getBaseContext(), ChanelManagersList.class);
                getMember.putExtra("ID", channelId);
                // Request code 1835 lets onActivityResult report that managers may have changed.
                startActivityForResult(getMember, 1835);
                break;
            case R.id.txtDeleteGroup:
                AlertDialog DeleteDialog = new AlertDialog.Builder(EditChanelActivity.this).create();
                DeleteDialog.setIcon(R.drawable.not_delivered);
                DeleteDialog.setTitle(getResources().getString(R.string.delete));
                DeleteDialog.setMessage(getResources().getString(R.string.DeleteChanelMessage));
                // The neutral "yes" button runs deleteChannel; "no" only dismisses.
                DeleteDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.yes), (DialogInterface.OnClickListener) (dialog, which) -> deleteChannel(dialog, which));
                DeleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialog, which) -> dismissDialog(dialog, which));
                DeleteDialog.show();
                break;
            case R.id.imgGroupIcon:
                // Request code 1 returns the cropped image, handled in onActivityResult.
                startActivityForResult(new Intent(getBaseContext(), CropActivity.class).putExtra("ImageType", Public_Data.ImageType.Cover), 1);
                break;
            case R.id.imgDone:
                // Done is ignored while a link check is pending, detected by the status text
                // equalling the Checking string.
                if (!linkStatus.getText().toString().equals(getResources().getString(R.string.Checking))) {
                    // The name needs at least 4 trimmed characters here; validateAndSubmit checks
                    // again on the untrimmed text.
                    if (nameEdit.getText().toString().trim().length() > 3) {
                        progressDialog.show();
                        SendRequest();
                    } else {
                        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.ChanelNameIsShort));
                    }
                }
                break;
        }
    }

    private void deleteChannel(DialogInterface dialog, int which) {
        // deleteListener or deleteErrorListener dismisses the progress dialog shown next.
        MainNetwork.DeleteChannel(getBaseContext(), deleteListener, deleteErrorListener, String.valueOf(channelId), "I Am Admin !");
        progressDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Resolves the file path for upload, replaces any earlier selection and previews the
            // URI; a cancelled crop leaves the old selection.
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri resultUri = data.getData();
                    String imagePath = Public_Function.getPath(getBaseContext(), resultUri);
                    selectedMedia.clear();
                    selectedMedia.add(imagePath);
                    groupIcon.setImageURI(resultUri);
                    Toast.makeText(getBaseContext(), getString(R.string.attach_ok), Toast.LENGTH_SHORT).show();
                }
                break;
            // Whatever resultCode is, the caller is told managers were edited, but this screen
            // stays open.
            case 1835:
                Intent manager = new Intent();
                manager.putExtra("res", "EditManager");
                setResult(Activity.RESULT_OK, manager);
                break;
        }
    }

    private void SendRequest() {
        // Cleared so an earlier upload URL is not resent; the work then moves to a worker thread,
        // with UI updates posted back through runOnUiThread.
        picUrl = "";
        new Thread(() -> validateAndSubmit())
                .start();
    }

    private void validateAndSubmit() {
        if (nameEdit.getText().toString().length() > 3) {
            // If the channel had a description it cannot be cleared to empty; an originally empty
            // description may stay empty.
            if (channelDesc.length() > 0) {
                if (descEdit.getText().toString().trim().length() < 1) {
                    runOnUiThread(() -> showDescTooShort());
                    return;
                }
            }
            if (linkEdit.getText().toString().trim().length() > 4) {
                if (selectedMedia.size() > 0) {
                    // Runs the logo upload on this worker thread and waits for the returned server
                    // path.
                    uploadedPicPath = WebService_Manager.SendMedia(getBaseContext(), selectedMedia, MediaType.ChannelLogo, String.valueOf(channelId));
                    // The path is accepted only if longer than 5 characters with a 3-character
                    // extension after the last dot: "ch/12.jpg" passes, "ch/12.jpeg" fails and
                    // leaves picUrl empty.
                    if (uploadedPicPath.length() > 5 && uploadedPicPath.substring(uploadedPicPath.lastIndexOf('.') + 1).length() == 3)
                        picUrl = Public_Data.UploadBaseURL + uploadedPicPath;
                    else {
                        progressDialog.dismiss();
                        runOnUiThread(() -> mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error)));
                    }
                }
                // Submits when no image was picked or the upload gave a URL, so a failed upload
                // sends no edit.
                if ((selectedMedia.size() > 0 && picUrl.length() > 1) || selectedMedia.size() == 0) {
                    runOnUiThread(() -> submitEdit());
                }
            } else {
                runOnUiThread(() -> showLinkTooShort());
            }
        } else {
            runOnUiThread(() -> showNameTooShort());
        }
    }

    private void submitEdit() {
        // Name and link are sent trimmed, the description as typed; picUrl is "" when the logo is
        // unchanged.
        MainNetwork.Edit_Chanel(getBaseContext(), editListener, editErrorListener, String.valueOf(channelId), nameEdit.getText().toString().trim(), descEdit.getText().toString(), linkEdit.getText().toString().trim(), picUrl);
    }

    private void showLinkTooShort() {
        progressDialog.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.ChanelLinkIsShort));
    }

    private void showDescTooShort() {
        progressDialog.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.DescIsSort));
    }

    private void showNameTooShort() {
        progressDialog.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.ChanelNameIsShort));
    }

    Response.Listener<String> deleteListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                progressDialog.dismiss();
                // Confirming the server dialog removes the channel locally through
                // onDeleteConfirmed.
                Public_Function.ShowJsonDialog(EditChanelActivity.this, response, (dialog, which) -> onDeleteConfirmed(dialog, which), null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onDeleteConfirmed(DialogInterface dialog, int which) {
            // Deletes the channel row and all its messages, then notifies the second message URI
            // so observers reload.
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Chanel, "_id=?"
                    , new String[]{String.valueOf(channelId)});
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_ChanelMessage, "ChanelID=?"
                    , new String[]{String.valueOf(channelId)});
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage2, null);
            // Removes only the first matching ID; break stops the loop right after the removal
            // shifts the list.
            for (int j = 0; j < Public_Data.MyChanelIDs.size(); j++) {
                if (channelId == Public_Data.MyChanelIDs.get(j)) {
                    Public_Data.MyChanelIDs.remove(j);
                    break;
                }
            }
            // Tells the caller the channel was deleted before closing.
            Intent deleted = new Intent();
            deleted.putExtra("res", "Delete");
            setResult(Activity.RESULT_OK, deleted);
            finish();
        }
    };

    /**
     * A failed delete only hides the progress dialog, with no message.
     */
    Response.ErrorListener deleteErrorListener = error -> progressDialog.dismiss();

    Response.Listener<String> linkCheckListener = response -> onLinkCheckResponse(response);

    private void onLinkCheckResponse(String response) {
        // Skips updates when the screen is closing; a trimmed reply of "1" means the link is
        // available, anything else marks it taken or invalid.
        if (!isFinishing()) {
            try {
                if (response.trim().equals("1")) {
                    linkStatus.setText(R.string.LinkIsCorrect);
                    linkStatus.setTextColor(getResources().getColor(R.color.my_green));
                } else {
                    linkStatus.setText(R.string.LinkIsinCorrect);
                    linkStatus.setTextColor(getResources().getColor(R.color.my_red));
                }
            } catch (Exception e) {
            }
        }
    }

    Response.ErrorListener linkCheckErrorListener = error -> {
        if (!isFinishing()) {
            // Network failure of the link check shows ConnectionError in red.
            linkStatus.setText(R.string.ConnectionError);
            linkStatus.setTextColor(getBaseContext().getResources().getColor(R.color.my_red));
        }
    };

    Response.Listener<String> editListener = response -> onEditResponse(response);

    private void onEditResponse(String response) {
        try {
            progressDialog.dismiss();
            // Confirming the server dialog applies the edit locally through onEditConfirmed.
            Public_Function.ShowJsonDialog(EditChanelActivity.this, response, (dialog, which) -> onEditConfirmed(dialog, which), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEditConfirmed(DialogInterface dialog, int which) {
        progressDialog.dismiss();
        try {
            ContentValues values = new ContentValues();
            // PicURL and the "pic" extra are set only when an upload path exists.
            if (uploadedPicPath.trim().length() > 3)
                values.put("PicURL", Public_Data.UploadBaseURL + uploadedPicPath.trim());
            // The name is always written to the channel row, PicURL only when an upload path
            // exists.
            values.put("Name", nameEdit.getText().toString());
            getContentResolver().update(BahamContentProvider.CONTENT_URI_Chanel, values, "_id=?"
                    , new String[]{String.valueOf(channelId)});

            // The caller receives "res"="Edit" plus the new name, description and logo URL, the
            // latter "" when no logo was uploaded.
            Intent edited = new Intent();
            edited.putExtra("res", "Edit");
            edited.putExtra("GName", nameEdit.getText().toString());
            edited.putExtra("Desc", descEdit.getText().toString());
            edited.putExtra("pic", uploadedPicPath.trim().length() > 3 ? Public_Data.UploadBaseURL + uploadedPicPath.trim() : "");
            setResult(Activity.RESULT_OK, edited);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Response.ErrorListener editErrorListener = error -> {
        // A failed edit shows the HTTP error and hides the progress dialog; the form stays for
        // retry.
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        progressDialog.dismiss();
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes without setting a result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
