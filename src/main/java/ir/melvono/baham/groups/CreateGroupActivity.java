/*
 * Collects a name, visibility choice and optional logo for a new group whose members arrive as a
 * serialized list in the "Data" extra, then creates the group on the server. Tapping the icon
 * opens the crop screen, and its result fills imagePaths. Tapping done starts a worker thread that
 * uploads the logo first and then posts the create request. The Volley listeners dismiss the
 * progress dialog shown on done. Once the user acknowledges the server reply, they store the group
 * in the content provider and return RESULT_OK to the caller.
 */
package ir.melvono.baham.groups;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;

import ir.melvono.baham.R;
import ir.melvono.baham.adapters.FriendListOnGroupAdapter;
import ir.melvono.baham.classes.LikerList;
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
import java.util.Locale;

public class CreateGroupActivity extends AppCompatActivity {

    public static int error = -1;
    protected FriendListOnGroupAdapter My_Adapter;
    ArrayList<LikerList> members;
    /**
     * Holds at most one path, because each crop result clears the list before adding, so the
     * upload sends only the latest picture.
     */
    List<String> imagePaths = new ArrayList<>();
    ProgressDialog progressDialog;
    ImageViewRounded groupIcon;
    RadioButton publicRadio, privateRadio;
    EditText groupNameEdit;
    /**
     * Stays empty when no logo was chosen or when the upload reply failed the extension check, and
     * is sent as is in the create request.
     */
    private String uploadedLogoUrl = "";
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(CreateGroupActivity.this, R.anim.btn_anim));
            switch (v.getId()) {
                case R.id.img_Back:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.imgGroupIcon:
                    // Request code 1 is the value onActivityResult matches to accept the cropped
                    // image.
                    startActivityForResult(new Intent(CreateGroupActivity.this, CropActivity.class).putExtra("ImageType", Public_Data.ImageType.Cover), 1);
                    break;
                case R.id.img_done:
                    // Names need more than three characters after trimming, so "abcd" passes while
                    // " abc " is rejected with a toast and no request is sent.
                    if (groupNameEdit.getText().toString().trim().length() > 3) {
                        SendRequest();

                        progressDialog = Public_Function.DefinePD(CreateGroupActivity.this);
                        progressDialog.show();
                    } else {
                        mToast.ShowToast(CreateGroupActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.GroupNameIsShort));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_group_step2);
        ImageView imgDone = (ImageView) findViewById(R.id.img_done);
        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        TextView txtCount = (TextView) findViewById(R.id.txtMembersCount);
        ListView listView = (ListView) findViewById(R.id.listMembers);
        groupIcon = (ImageViewRounded) findViewById(R.id.imgGroupIcon);
        privateRadio = (RadioButton) findViewById(R.id.radio_Private);
        publicRadio = (RadioButton) findViewById(R.id.radio_Public);
        groupNameEdit = (EditText) findViewById(R.id.edtGroupName);
        // Expects the caller to put an ArrayList of LikerList under "Data"; its size feeds the
        // count label and its user ids feed the create request.
        members = (ArrayList<LikerList>) getIntent().getSerializableExtra("Data");
        txtCount.setText(String.format("%s %s %s", getString(R.string.membersCount), String.valueOf(members.size()), getString(R.string.nafar)));
        My_Adapter = new FriendListOnGroupAdapter(this, members, false, false);
        listView.setAdapter(My_Adapter);
        imgDone.setOnClickListener(clickListener);
        img_Back.setOnClickListener(clickListener);
        groupIcon.setOnClickListener(clickListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Converts the returned content Uri to a file path for the later upload. A decode
                // failure below is only logged, so the path is still kept and uploaded.
                final String path = Public_Function.getPath(this, data.getData());
                imagePaths.clear();
                imagePaths.add(path);
                try {
                    Bitmap myImg = BitmapFactory.decodeFile(path);
                    groupIcon.setImageBitmap(myImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.attach_ok));
            }
        }

    }

    private void SendRequest() {

        // Runs off the main thread because the logo upload in CreateGroup is a blocking call.
        new Thread(() -> CreateGroup()).start();

    }

    private void CreateGroup() {
        int i;
        int publicValue = 0;
        String user_ids = "";
        if (publicRadio.isChecked()) {
            publicValue = 1;
        }
        // Joins the ids by prefixing each one with a comma and dropping the first character, e.g.
        // ids 7 and 9 give ",7,9" and then "7,9"; this needs at least one member, since
        // substring(1) on an empty builder throws.
        StringBuilder text = new StringBuilder();
        for (i = 0; i < members.size(); i++) {
            text.append(',').append(members.get(i).user_id);
        }
        user_ids = text.substring(1);
        if (imagePaths.size() > 0) {
            uploadedLogoUrl = WebService_Manager.SendMedia(this, imagePaths, MediaType.GroupsLogo, Public_Function.MyUserID(this));
            // Accepts the upload reply only if it is longer than five characters and ends in a
            // three-letter extension, e.g. "logo/ab12.jpg" becomes UploadBaseURL plus that path. A
            // reply with no dot fails, because lastIndexOf gives -1 and the whole string would
            // then have to be three characters long.
            if (uploadedLogoUrl.length() > 5 && uploadedLogoUrl.substring(uploadedLogoUrl.lastIndexOf('.') + 1).length() == 3) {
                uploadedLogoUrl = String.format(Locale.US, "%s%s", Public_Data.UploadBaseURL, uploadedLogoUrl);
            } else {
                uploadedLogoUrl = "";
            }
        }
        // Publicity is sent as "1" when the public radio is checked and as "0" otherwise.
        MainNetwork.Create_Group(CreateGroupActivity.this, createGroupListener, errorListener, String.valueOf(publicValue), user_ids, groupNameEdit.getText().toString().trim(), uploadedLogoUrl);
    }

    Response.Listener<String> createGroupListener = response -> {
        try {
            progressDialog.dismiss();
            // Runs when the reply is acknowledged: it stores the server-given message id as the
            // local row's _id together with the trimmed name.
            Public_Function.ShowJsonDialog(CreateGroupActivity.this, response, (dialog12, which) -> {
                String MID = Public_Function.ShowJsonDialogGetMID(response);
                ContentValues nContent = new ContentValues();
                nContent.put("_id", MID);
                nContent.put("GroupName", groupNameEdit.getText().toString().trim());
                getContentResolver().insert(BahamContentProvider.CONTENT_URI_Group, nContent);
                setResult(RESULT_OK);
                finish();
            }, (dialog1, which) -> {
                // Parses the same id and closes the screen with RESULT_CANCELED only for -10; a
                // non-numeric id is ignored and the dialog is just dismissed.
                try {
                    String messageId=Public_Function.ShowJsonDialogGetMID(response);
                    int id=Integer.valueOf(messageId);
                    if(id==-10){
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }catch (Exception ignored){}
                dialog1.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    /**
     * Network failures show a toast and close the progress dialog, leaving the form filled so that
     * done can be tapped again.
     */
    Response.ErrorListener errorListener = error -> {
        mToast.ShowToast(CreateGroupActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        progressDialog.dismiss();
    };

}
