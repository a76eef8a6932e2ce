/*
 * Shows a channel's profile screen, starting from the channel id, name, logo and owner id passed
 * in the launching intent. Membership is decided from the local channel table, and then the full
 * profile is fetched from the server to fill in the link, description and member count. Owner and
 * member status decide which buttons, dividers and menu items are visible. The join, leave,
 * delete, warn and edit actions go through MainNetwork calls, and their Volley listeners update
 * the content provider and the shared Public_Data.MyChanelIDs list before closing the screen.
 * finish() is overridden so each exit returns RESULT_OK with either "left" or the current name and
 * logo.
 */
package ir.melvono.baham.channel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.InviteFriendsToChannelActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.channel.classes.ChanelProfile;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.ConversationParentType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.pr;

import java.util.ArrayList;
import java.util.List;

public class ChannelProfileActivity extends AppCompatActivity {
    /**
     * Both start from the intent extras; OwnerID is overwritten by the server's owner id once the
     * profile arrives, so owner checks use whichever value is current when they run.
     */
    public int ChanelID,OwnerID;
    String channelLogo;
    String channelName;
    ChanelProfile profile;
    TextView membersCountText, descText, linkText, linkUrlText;
    Toolbar toolbar;
    SimpleDraweeView coverImage;
    /**
     * Static, so it is shared by every instance of this screen; onActivityResult replaces it with
     * the list returned by the invite screen.
     */
    public static List<LikerList>members_list=new ArrayList<LikerList>();
    TextView joinText, nameText, addMemberText;
    CardView joinButton;
    /**
     * True only when the local channel table holds a row with this channel's _id (set in onCreate,
     * and false if the query fails).
     */
    boolean isMember;
    int myId;
    Spinner alertSpinner;
    RelativeLayout descLayout;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    /**
     * Set to true in profileListener when myId appears in the profile's comma-separated managers
     * string; it never goes back to false within one instance.
     */
    boolean isManager = false;
    /**
     * One listener serves every clickable view on the screen and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnJoin:
                    // A join request is sent only by non-members; the progress dialog stays up
                    // until joinListener or joinErrorListener dismisses it.
                    if (!isMember) {
                        MainNetwork.JoinTo_Channel(getBaseContext(), joinListener, joinErrorListener, String.valueOf(ChanelID));
                        progressDialog.show();
                    }
                    break;
                case R.id.btn_Messages:
                    // When this screen was opened from the message screen, finishing returns there
                    // instead of stacking a second copy; otherwise a new message screen gets
                    // "isuser" as the inverse of membership.
                    if (getIntent().getExtras().getString("Parent").equals("Chanel_MSG_Activity"))
                        finish();
                    else {
                        Intent intent = new Intent(getBaseContext(), Channel_MSG_Activity.class);
                        intent.putExtra("ID", ChanelID);
                        intent.putExtra("ChanelName", channelName);
                        intent.putExtra("ChanelLogo", channelLogo);
                        intent.putExtra("OwnerID", OwnerID);
                        intent.putExtra("public", true);
                        intent.putExtra("isuser", !isMember);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.txtSupportChanel:
                    // The channel id is passed as a string under "CID".
                    ChanelSeeMoreDialog dialog = new ChanelSeeMoreDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("CID",String.valueOf(ChanelID));
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "ChanelSeeMoreDialog");
                    break;

                case R.id.BlockList:
                    Intent intent1 = new Intent(getBaseContext(), MembersListActivity.class);
                    intent1.putExtra("ID", ChanelID);
                    startActivity(intent1);
                    break;
                // descText only gets this listener for the owner (see profileListener); if the
                // profile has not loaded yet, profile.getDesc() throws and the catch shows the
                // HTTP error toast instead.
                case R.id.txt_Desc:
                    try {
                        Intent intent = new Intent(getBaseContext(), EditChanelActivity.class);
                        intent.putExtra("ID", ChanelID);
                        intent.putExtra("ChanelName", channelName);
                        intent.putExtra("ChanelLogo", channelLogo);
                        intent.putExtra("Desc", profile.getDesc());
                        intent.putExtra("Link", profile.getClink());
                        // Request code 1304 is handled in onActivityResult, which reads a "res" of
                        // "Edit" or "Delete" from the edit screen.
                        startActivityForResult(intent, 1304);
                    } catch (Exception e) {
                        mToast.ShowToast(ChannelProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
                    }
                    break;
                case R.id.ChanelLink:
                    // Copies the full channel URL built from the profile's link name, not the
                    // "@name" text shown on screen.
                    String link = String.format("http://channels.example/ch/%s",profile.getClink());
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", link);
                    cm.setPrimaryClip(clip);
                    mToast.ShowToast(ChannelProfileActivity.this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));
                    break;
            }

        }
    };
    /**
     * Parses the JSON profile into ChanelProfile, records manager status, and fills the link,
     * description and member count; any exception is swallowed, so a malformed response leaves the
     * remaining views as they were.
     */
    Response.Listener<String> profileListener = new Response.Listener<String>() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResponse(String response) {
            // Skips all view work once the activity is closing.
            if (isFinishing()) return;
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                Gson gson = new GsonBuilder().create();
                profile = gson.fromJson(response, new TypeToken<ChanelProfile>() {
                }.getType());
                // The owner id arrives as a string and is parsed to int; Integer.valueOf throws on
                // non-numeric text, which the catch below absorbs.
                OwnerID = Integer.valueOf(profile.getCOwnerID());
                String managers = profile.getCManagers();
                // Exact string match per element: with managers "12,45,7" and myId 45 the second
                // element matches, so CManager<channel id> is saved as 1 and the loop stops.
                String[] arr = managers.split(",");
                for (String s : arr)
                    if (String.valueOf(myId).equals(s)) {
                        ShareData.saveData(getBaseContext(), String.format("CManager%s", String.valueOf(ChanelID)), 1);
                        isManager = true;
                        break;
                    }
                // Saving 0 overwrites a manager flag stored on an earlier visit when the user is
                // no longer in the list.
                if (!isManager)
                    ShareData.saveData(getBaseContext(), String.format("CManager%s", String.valueOf(ChanelID)), 0);
                linkText.setText(String.format("@%s", profile.getClink()));
                // The copy-link click is enabled only after a profile exists, because the handler
                // reads profile.getClink().
                findViewById(R.id.ChanelLink).setOnClickListener(clickListener);
                linkUrlText.setText(String.format("http://channels.example/ch/%s", profile.getClink()));
                descLayout.setVisibility(View.VISIBLE);
                // A missing description becomes "" so the trim() calls below cannot throw.
                if(profile.getDesc() == null)
                    profile.setDesc("");
                // A description counts as present only when it has more than one non-blank
                // character: " a " trims to "a" (length 1), so the owner sees the hint and
                // everyone else has the whole description block hidden.
                if (OwnerID == myId) {
                    if (profile.getDesc().trim().length() > 1)
                        descText.setText(profile.getDesc());
                    else {
                        descText.setText(getString(R.string.DescHint));
                    }
                    descText.setOnClickListener(clickListener);
                } else {
                    if (profile.getDesc().trim().length() > 1)
                        descText.setText(profile.getDesc());
                    else
                        descLayout.setVisibility(View.GONE);

                }
                // The member count string is parsed to int and shortened by ConvertNumToK before
                // being shown next to the label.
                String strMembers = String.format("%s %s", getString(R.string.MembersCount),
                        Public_Function.ConvertNumToK(Integer.valueOf(profile.getMemberscount())));
                // Developer mode appends the channel id and owner id to the member count text.
                if (Public_Data.IsDeveloper)
                    strMembers = String.format("%s ( GID:%s)  ( GOwnerID:%s) ", strMembers, String.valueOf(ChanelID), String.valueOf(OwnerID));
                membersCountText.setText(strMembers);

            } catch (Exception ignored) {
            }

        }
    };
    /**
     * Clears both loading indicators and shows the generic HTTP error toast.
     */
    Response.ErrorListener profileErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.GONE);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            mToast.ShowToast(ChannelProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
        }
    };
    /**
     * Dismisses the join progress dialog, then shows the server's JSON reply in a dialog whose
     * button callback is joinSuccess.
     */
    Response.Listener<String> joinListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            try {
                Public_Function.ShowJsonDialog(ChannelProfileActivity.this, response, (dialog, which) -> joinSuccess(dialog, which), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inserts the local channel row so that later visits read isMember as true, registers the
        // id in MyChanelIDs, then opens the message screen as a member ("isuser" false) and closes
        // this one.
        private void joinSuccess(DialogInterface dialog, int which) {
            ContentValues values = new ContentValues();
            values.put("_id", String.valueOf(ChanelID));
            values.put("Name", channelName);
            values.put("OwnerID", String.valueOf(OwnerID));
            values.put("PicURL", channelLogo);
            getContentResolver().insert(BahamContentProvider.CONTENT_URI_Chanel, values);
            Public_Data.MyChanelIDs.add(ChanelID);
            Intent intent = new Intent(getBaseContext(), Channel_MSG_Activity.class);
            intent.putExtra("ID", ChanelID);
            intent.putExtra("ChanelName", channelName);
            intent.putExtra("ChanelLogo", channelLogo);
            intent.putExtra("OwnerID", OwnerID);
            intent.putExtra("public", true);
            intent.putExtra("isuser", false);
            startActivity(intent);
            finish();
        }
    };
    Response.ErrorListener joinErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                progressDialog.dismiss();
                mToast.ShowToast(ChannelProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Chooses what finish() returns: "left" when true, otherwise the current name and logo.
     */
    Boolean channelLeft = false;

    /**
     * After the server accepts the leave, the local channel row and all of its messages are
     * deleted and the id is dropped from MyChanelIDs before the screen closes.
     */
    Response.Listener<String> leaveListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Chanel, "_id=?", new String[]{String.valueOf(ChanelID)});
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_ChanelMessage, "ChanelID=?", new String[]{String.valueOf(ChanelID)});

            // Stops at the first match, so at most one entry is removed even if the id was added
            // more than once.
            for (int i = 0; i < Public_Data.MyChanelIDs.size(); i++)
                if (ChanelID == Public_Data.MyChanelIDs.get(i)) {
                    Public_Data.MyChanelIDs.remove(i);
                    break;
                }
            // Must be set before finish() so the caller receives "left" rather than edit data.
            channelLeft = true;
            finish();

        }
    };
    Response.ErrorListener leaveErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            mToast.ShowToast(ChannelProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
        }
    };
    /**
     * Shows the server's JSON reply; the local cleanup runs only through the dialog's button
     * callback.
     */
    Response.Listener<String> deleteListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Public_Function.ShowJsonDialog(ChannelProfileActivity.this, response, (dialog, which) -> deleteSuccess(dialog, which), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clears the local channel row and its messages the same way leaving does. channelLeft is
        // set here, so finish() reports "left".
        private void deleteSuccess(DialogInterface dialog, int which) {
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Chanel, "_id=?", new String[]{String.valueOf(ChanelID)});
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_ChanelMessage, "ChanelID=?", new String[]{String.valueOf(ChanelID)});
            for (int i = 0; i < Public_Data.MyChanelIDs.size(); i++)
                if (ChanelID == Public_Data.MyChanelIDs.get(i)) {
                    Public_Data.MyChanelIDs.remove(i);
                    break;
                }
            channelLeft = true;
            finish();
        }
    };
    /**
     * Delete request errors get no feedback; no progress dialog was shown for this request, so
     * there is nothing to dismiss.
     */
    Response.ErrorListener deleteErrorListener = error -> ignoreError(error);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanel_profile);
        // Without extras, ChanelID and OwnerID stay 0 and the logo and name stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ChanelID = extras.getInt("ID");
            channelName = extras.getString("ChanelName");
            channelLogo = extras.getString("ChanelLogo");
            OwnerID = extras.getInt("OwnerID");

        }
        try {
            // Only the _id column is requested; the row count alone decides membership.
            Cursor cursor = getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel, new String[]{"_id"}, "_id=?", new String[]{String.valueOf(ChanelID)}, null);
            if (cursor != null) {
                isMember = cursor.getCount() > 0;
                cursor.close();
            } else
                isMember = false;
        } catch (Exception ignored) {
            isMember = false;
        }
        toolbar = findViewById(R.id.toolbar);
        descText = findViewById(R.id.txt_Desc);
        FloatingActionButton floatingActionButton = findViewById(R.id.btn_Messages);
        coverImage = findViewById(R.id.imgCover);
        nameText = findViewById(R.id.txtName);
        joinText = findViewById(R.id.txtJoin);
        joinButton = findViewById(R.id.btnJoin);
        alertSpinner = findViewById(R.id.spinner);
        addMemberText = findViewById(R.id.AddMember);
        descLayout = findViewById(R.id.lnDesc);
        progressBar = findViewById(R.id.PB);
        linkText = findViewById(R.id.txtChanelLink);
        linkUrlText = findViewById(R.id.txtChanelLinkURL);
        CardView BlockListButton = findViewById(R.id.BlockList);
        TextView BlockListText = findViewById(R.id.txtBlock_List);
        TextView SupportText = findViewById(R.id.txtSupportChanel);
        SupportText.setOnClickListener(clickListener);
        BlockListText.setText(getResources().getString(R.string.MembersList));
        membersCountText = findViewById(R.id.txtUsersCount);
        // The backing strings are empty placeholders; Spinner_Adapter draws each row from its
        // position only.
        alertSpinner.setAdapter(new Spinner_Adapter(this, R.layout.spinner_item2, new String[]{"", "", ""}));
        // Maps the stored mode to a spinner position: "2" to 2, "3" to 1, and anything else leaves
        // position 0. Integer.valueOf throws on a non-numeric stored value.
        switch (Integer.valueOf(ShareData.getData(getBaseContext(), "Alert_Channel" + String.valueOf(ChanelID), "0"))) {
            case 2:
                alertSpinner.setSelection(2);
                break;
            case 3:
                alertSpinner.setSelection(1);
                break;

        }
        // A spinner may report its current selection once after layout, which writes the same mode
        // back.
        alertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // spinner position -> stored alert mode
                String Svalue = "0";
                // The inverse of the mapping in onCreate: position 1 stores "3", position 2 stores
                // "2", and position 0 stores "0".
                switch (position) {
                    case 1:
                        Svalue = "3";
                        break;
                    case 2:
                        Svalue = "2";
                        break;
                }
                ShareData.saveData(getBaseContext(), "Alert_Channel" + String.valueOf(ChanelID), Svalue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        joinButton.setOnClickListener(clickListener);
        floatingActionButton.setOnClickListener(clickListener);
        // The shared progress dialog used by the join, leave, warn and refetch paths is created
        // here.
        progressDialog = Public_Function.DefinePD(this);

        // Members get the add-member text and the notification spinner; non-members keep the join
        // button but lose the spinner and its divider.
        if (isMember) {
            addMemberText.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.GONE);
            findViewById(R.id.joinDiver).setVisibility(View.GONE);
            SupportText.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.joinDiver).setVisibility(View.GONE);
            findViewById(R.id.NotifDiver).setVisibility(View.GONE);
            alertSpinner.setVisibility(View.GONE);
        }
        // myId defaults to 0 when no "MyID" is stored; profileListener, the menus and the leave
        // call all compare against it.
        myId = Integer.valueOf(ShareData.getData(getBaseContext(), "MyID", "0"));
        // Only the owner, judged by the intent's OwnerID at this point, sees the members list
        // button.
        if (myId == OwnerID) {
            descLayout.setVisibility(View.VISIBLE);
            BlockListButton.setVisibility(View.VISIBLE);
            BlockListButton.setOnClickListener(clickListener);
        } else
            findViewById(R.id.NotifDiver).setVisibility(View.GONE);

        // The name and cover are filled only when the layout has a toolbar, and the toolbar title
        // is cleared so that only nameText shows the name.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            nameText.setText(channelName);
            loadCoverImage();
            getSupportActionBar().setTitle(null);
        }
        // Called last so the listeners find every view and myId already set.
        MainNetwork.GetChannelInfo(getBaseContext(), profileListener, profileErrorListener, String.valueOf(ChanelID));

    }

    private void loadCoverImage() {
        View picView = findViewById(R.id.PicProgressBar);
        if (channelLogo.length() > 5) {
            // Relative names get the ChanelPicURL prefix, and every "tn_" is stripped to get the
            // full-size URL; the thumbnail URL is then rebuilt from it by ADDtn_.
            channelLogo = channelLogo.contains("http") ? channelLogo : Public_Data.ChanelPicURL + channelLogo;
            channelLogo = channelLogo.replace("tn_", "");
            String bigImageUri = channelLogo;
            String tinyImageUri = Public_Function.ADDtn_(channelLogo);
            pr.Print("ChannelProfile Pic Tiny : ", tinyImageUri);
            pr.Print("ChannelProfile Pic Big : ", bigImageUri);
            Uri uri = Uri.parse(tinyImageUri);
            Uri uriBig = Uri.parse(bigImageUri);
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(coverImage.getController());
            controller.setLowResImageRequest(ImageRequest.fromUri(uri));
            controller.setImageRequest(ImageRequest.fromUri(uriBig));
            controller.setControllerListener(new ControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    onImageLoaded(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    onIntermediateLoaded(id, (ImageInfo) imageInfo);

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                // The picture progress view is hidden once the full image is displayed.
                public void onImageLoaded(String id, ImageInfo imageInfo, Animatable animatable) {
                    picView.setVisibility(View.GONE);
                }

                public void onIntermediateLoaded(String id, ImageInfo imageInfo) {

                }

                // If the full image fails, the view shows the thumbnail URI directly and the
                // progress view is hidden anyway.
                @Override
                public void onFailure(String id, Throwable throwable) {
                    coverImage.setImageURI(uri);
                    picView.setVisibility(View.GONE);
                }

                @Override
                public void onRelease(String id) {
                }
            });
            coverImage.setController(controller.build());
        } else {
            Uri imageUri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(R.drawable.banner_channel))
                    .build();
            coverImage.setImageURI(imageUri);
            picView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.Report:
                Intent intent = new Intent(getBaseContext(), SendChannelReportActivity.class);
                intent.putExtra("ChannelID", ChanelID);
                startActivity(intent);
                break;
            // Asks for confirmation before sending a warning about this channel.
            case R.id.menu_WarnToManager:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(getString(R.string.WarnToManager));
                adb.setMessage(R.string.WarnToManagerChannelText);

                adb.setPositiveButton(getString(R.string.taiid), (dialog, which) -> sendWarning(dialog, which));
                adb.setNegativeButton(getString(R.string.Cancel2), (dialog, which) -> cancelWarnDialog(dialog, which));
                adb.show();
                break;
            case R.id.menu_LeftFromChanel:
                // The leave confirmation is shown only to non-owners; for the owner this item is
                // also hidden in onCreateOptionsMenu.
                AlertDialog alertDialog = new AlertDialog.Builder(ChannelProfileActivity.this).create();
                if (myId != OwnerID) {
                    alertDialog.setMessage(getResources().getString(R.string.ChanelExitText));
                    alertDialog.setTitle(getResources().getString(R.string.ExitFromChanel));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialog, which) -> leaveChannel(dialog, which));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), (dialog, which) -> dismissDialog(dialog, which));
                    alertDialog.show();
                }
                break;
            case R.id.menu_EditChanel:
                // Same edit launch as tapping the description; a null profile lands in the catch
                // and shows the HTTP error toast.
                try {
                    Intent intentEdit = new Intent(getBaseContext(), EditChanelActivity.class);
                    intentEdit.putExtra("ID", ChanelID);
                    intentEdit.putExtra("ChanelName", channelName);
                    intentEdit.putExtra("ChanelLogo", channelLogo);
                    intentEdit.putExtra("Desc", profile.getDesc());
                    intentEdit.putExtra("Link", profile.getClink());
                    startActivityForResult(intentEdit, 1304);
                } catch (Exception e) {
                    mToast.ShowToast(ChannelProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
                }
                break;
            case R.id.menu_DeleteChanel:
                // The delete dialog collects a free-text reason through an EditText that
                // deleteChannel reads.
                AlertDialog.Builder reportDialog = new AlertDialog.Builder(this);
                reportDialog.setTitle(getString(R.string.DeleteChanel));
                reportDialog.setMessage(R.string.EnterReasonForDeleteChanel);
                EditText editText = new EditText(this);
                reportDialog.setView(editText);
                reportDialog.setPositiveButton(getString(R.string.taiid), (dialog, which) -> deleteChannel(editText, dialog, which));
                reportDialog.setNegativeButton(getString(R.string.Cancel2), (dialog, which) -> cancelDeleteDialog(dialog, which));
                reportDialog.show();
                break;

        }
        // The super call's result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    private static void cancelDeleteDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The request is sent only when the reason has more than three characters: "spam" (4) goes
     * through, while "bad" (3) closes the dialog without sending anything.
     */
    private void deleteChannel(EditText editText, DialogInterface dialog, int which) {
        String reason = editText.getText().toString();
        if (reason.length() > 3)
            MainNetwork.DeleteChannel(getBaseContext(), deleteListener, deleteErrorListener, String.valueOf(ChanelID), reason);
    }

    /**
     * Shows progress, then sends the channel id, the Channel parent type, the owner id and the
     * name; showResult and showHttpError each dismiss the progress dialog.
     */
    private void sendWarning(DialogInterface dialog, int which) {
        progressDialog.show();
        MainNetwork.SendWarningToChannelOrGroup(this, response -> showResult(response), error -> showHttpError(error),
                String.valueOf(ChanelID), ConversationParentType.Channel, String.valueOf(OwnerID), channelName);
    }

    private static void cancelWarnDialog(DialogInterface dialog, int Which) {
        dialog.cancel();
    }

    /**
     * Does nothing once the activity is finishing, so no dialog is touched after close.
     */
    private void showHttpError(VolleyError error) {
        if (isFinishing()) return;
        progressDialog.dismiss();
        mToast.ShowHttpError(this);
    }

    /**
     * Shows the server's reply with no button callbacks.
     */
    private void showResult(String response) {
        if (isFinishing()) return;
        progressDialog.dismiss();
        Public_Function.ShowJsonDialog(this, response, null, null);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sends the leave request with this user's id; leaveListener does the local cleanup.
     */
    private void leaveChannel(DialogInterface dialog, int which) {
        MainNetwork.LeftFromChannel(getBaseContext(), leaveListener, leaveErrorListener, String.valueOf(ChanelID), String.valueOf(myId));
        progressDialog.show();
    }

    /**
     * Opens the invite screen with the channel id as a string; request code 1000 brings back the
     * invited list.
     */
    public void ClickHandler(View view) {
        Intent i = new Intent(this, InviteFriendsToChannelActivity.class).putExtra("ChannelID", String.valueOf(ChanelID));
        startActivityForResult(i, 1000);
    }

    /**
     * The owner gets Edit, with Leave and Report hidden; a non-owner non-member loses Leave and
     * Edit; a member who is not the owner keeps the menu resource's defaults. Developer mode
     * additionally shows Warn and Delete.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chanel_profile, menu);
        MenuItem leftMenu = menu.findItem(R.id.menu_LeftFromChanel);
        MenuItem editmenu = menu.findItem(R.id.menu_EditChanel);
        MenuItem deleteGroup = menu.findItem(R.id.menu_DeleteChanel);
        MenuItem warntomanager = menu.findItem(R.id.menu_WarnToManager);
        if (OwnerID == myId) {
            leftMenu.setTitle(R.string.DeleteChanel);
            leftMenu.setVisible(false);
            editmenu.setVisible(true);
            menu.findItem(R.id.Report).setVisible(false);
        } else {
            if (!isMember) {
                leftMenu.setVisible(false);
                editmenu.setVisible(false);
            }

        }
        if (Public_Data.IsDeveloper) {
            warntomanager.setVisible(true);
            deleteGroup.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == -1) {
                    // The member count is first shown from the returned list's size in Persian
                    // digits; the profile refetch then replaces it with the server's count.
                    members_list = (ArrayList<LikerList>) data.getSerializableExtra("Data");
                    String count = String.format("%s %s", getString(R.string.MembersCount),
                            Public_Function.convertEngNumToFa(String.valueOf(members_list.size())));
                    membersCountText.setText(count);
                    progressDialog.show();
                    MainNetwork.GetChannelInfo(getBaseContext(), profileListener, profileErrorListener, String.valueOf(ChanelID));
                }
                break;
            case 1304:
                // For "Edit", a name or description is applied only when it is longer than two
                // characters, so a name like "AB" is ignored; a picture is applied under the same
                // length rule.
                if (resultCode == -1) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) return;
                    if (bundle.getString("res").equals("Edit")) {
                        String chanelName = bundle.getString("GName");
                        if (chanelName != null && chanelName.length() > 2) {
                            nameText.setText(chanelName);
                            channelName = chanelName;
                        }
                        String pic = bundle.getString("pic");
                        if (pic != null && pic.length() > 2) {
                            // The new picture is loaded with Universal Image Loader rather than
                            // Fresco, and relative names get the ChanelPicURL prefix.
                            if (pic.contains("http"))
                                Public_Function.LoadWithUniversal(this, pic, coverImage);
                            else
                                Public_Function.LoadWithUniversal(this, Public_Data.ChanelPicURL + pic, coverImage);
                            // The raw value, without the prefix, is stored and later returned by
                            // finish().
                            channelLogo = pic;
                        }
                        String desc = bundle.getString("Desc");
                        if (desc != null && desc.length() > 2) {
                            descText.setText(desc);
                            profile.setDesc(desc);
                        }
                    } else if (bundle.getString("res").equals("Delete")) {
                        // finish() calls setResult again, so the caller receives finish()'s "left"
                        // result rather than the original intent.
                        setResult(-1, getIntent());
                        channelLeft = true;
                        finish();
                    } else if (bundle.getString("res").equals("EditManager")) {

                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit path passes through here, including the home button and a successful join,
        // and each one reports RESULT_OK.
        Intent intent = new Intent();
        if (channelLeft) {
            intent.putExtra("res", "left");

        } else {
            // Without a leave or delete, the caller always gets the current logo and name, whether
            // or not they were edited.
            intent.putExtra("res", "Edit");
            intent.putExtra("pic", channelLogo);
            intent.putExtra("GName", channelName);

        }
        setResult(-1, intent);
        super.finish();
    }

    @Override
    public void onLowMemory() {
        // Frees Universal Image Loader's memory cache; Fresco's caches are left to Fresco.
        ImageLoader.getInstance().clearMemoryCache();
        super.onLowMemory();
    }

    private static void ignoreError(VolleyError error) {
    }

    /**
     * Draws the three notification modes by position: 0 plays sound, 1 mutes and 2 is silent.
     * These positions match the stored values "0", "3" and "2" used in onCreate.
     */
    public class Spinner_Adapter extends ArrayAdapter<String> {

        public Spinner_Adapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the dropdown and
            // the closed spinner share this layout.
            View row = getLayoutInflater().inflate(R.layout.spinner_item2, parent, false);
            TextView title = row.findViewById(R.id.text1);
            TextView senderName = row.findViewById(R.id.text2);
            ImageView imageView = row.findViewById(R.id.icon);
            switch (position) {
                case 0:
                    title.setText(getString(R.string.PlayNotification));
                    senderName.setText(getString(R.string.Group_unmute));
                    imageView.setImageResource(R.drawable.ic_volume_high);
                    break;
                case 1:
                    title.setText(getString(R.string.DontPlayNotification));
                    senderName.setText(getString(R.string.Group_mute));
                    imageView.setImageResource(R.drawable.ic_volume_off);
                    break;
                case 2:
                    title.setText(getString(R.string.SilentMode));
                    senderName.setText(getString(R.string.Group_SuperMute));
                    imageView.setImageResource(R.drawable.ic_super_mute);
                    break;
            }
            return row;
        }
    }
}
