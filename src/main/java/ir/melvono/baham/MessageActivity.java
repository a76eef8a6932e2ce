/*
 * Shows one post and its comment thread and lets the user comment, follow or mute, report, delete,
 * copy a link, toggle commenting and send stickers. onCreate reads the post and owner ids from the
 * Intent and fetches the post over the network when no local row exists. Every comment fetch (on
 * open, refresh, shake, after sending or toggling commenting) asks the server only for comments
 * newer than the newest stored one. The Volley listeners parse replies on worker threads, write
 * rows through the ContentResolver and switch back to the UI thread, and a CursorLoader feeds the
 * stored rows to the MessageAdapter list. Fields such as pendingAction, errorCode and
 * currentMessage carry state from the user action to the listener that handles the server reply.
 */
package ir.melvono.baham;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import ir.melvono.baham.adapters.MessageAdapter;
import ir.melvono.baham.classes.Messages;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.EmojiconEditText;
import ir.melvono.baham.util.BahamStickers;
import ir.melvono.baham.util.ShakeListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Post id from the Intent extra "id", 0 when absent. Every provider query uses it as the
     * selection argument and every network call sends it. The value -10 is special-cased in
     * onCreate and Get_New_Comments.
     */
    public long MessageID = 0;
    /**
     * Static map filled by initEmojiMap from each onCreate, keyed by Unicode code point with value
     * 1. Repeated puts overwrite the same keys, so recreating the activity does not grow it.
     */
    private static final SparseIntArray emojiCodes = new SparseIntArray(846);
    /**
     * Registered with the accelerometer in onResume and removed in onPause. A shake runs
     * Get_New_Comments.
     */
    ShakeListener shakeListener;
    SensorManager sensorManager;
    MessageAdapter messageAdapter;
    ProgressDialog progressDialog;
    AlertDialog resultDialog, stickerDialog;
    /**
     * Assigned only in onCreateOptionsMenu, so it is null for fetches started before the menu
     * exists; every setActionView call on it is wrapped in try/catch for that reason.
     */
    MenuItem refreshItem;
    MenuItem copyLinkItem, commentingItem;
    /**
     * Captured on the UI thread in onSubmitClick and read later by sendComment on a worker thread.
     */
    String messageText;
    /**
     * Last "error" value parsed by deleteListener or followListener, where -1 selects the Error
     * title. deleteListener's confirm button reads it again later.
     */
    int errorCode = -1;
    private EmojiconEditText inputEditText;
    private ImageView emojiButton;
    private AppCompatImageView submitButton;
    /**
     * commentMode 0 makes submit show a membership notice instead of sending. pendingAction is 1
     * for mute and 2 for follow and tells followListener which preference to toggle. featureLevel
     * comes from the "mfeature" column, and a value of 2 hides the copy-link item.
     */
    int commentMode = -1, pendingAction, featureLevel = 0;
    BahamStickers stickerPanel;
    TextView shadowView;
    /**
     * isOwner is computed once in onCreate from the saved "MyID" preference. stickersVisible must
     * change together with the panel's visibility, which is why hideStickerPanel resets it.
     */
    private boolean stickersVisible = false, isOwner;

    /**
     * MCommentsCount == -3 marks commenting as closed, as read by updateCommentingState and the
     * Action_Commenting case. saveMessages may replace this object from a worker thread.
     */
    private Messages currentMessage = new Messages();
    /**
     * Kept non-null because the copy-link action URL-encodes it. saveMessages and onLoadFinished
     * overwrite it with the stored owner name.
     */
    private String ownerName = "";
    ListView messageListView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Missing keys make Bundle.getLong return 0 and getString return null. A null owner name
        // is normalised to "" just below.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            try {
                MessageID = intentExtras.getLong("id");
                // These are static fields shared with other classes; they stay set after this
                // activity closes.
                Public_Data.MOwnerID = intentExtras.getLong("MOwnerID");
                Public_Data.thisMessageOwnerID = intentExtras.getLong("MessageOwnerID");
                ownerName = intentExtras.getString("OwnerName");
            } catch (Exception ignored) {
            }
            ownerName = (ownerName == null) ? "" : ownerName;
        }
        // Parses the "MyID" preference (default "0") and compares it with the owner id. For
        // example, "42" against an owner id of 42 makes isOwner true, while the default "0" only
        // matches when the Intent gave no owner id.
        isOwner = Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0")) == Public_Data.thisMessageOwnerID;

        progressDialog = Public_Function.DefinePD(this);

        //Check if this message is complete....
        String[] projection = new String[]{"_id", "MessageCommentCount"};
        // Looks for a stored row for this post. With no row, the full post is requested and
        // messageListener stores it.
        Cursor cursor = getContentResolver().query(BahamContentProvider.CONTENT_URI_Messages, projection, "_id=?",
                new String[]{String.valueOf(MessageID)}, null);
        if (cursor.getCount() <= 0) {
            MainNetwork.GetMessage(getBaseContext(), messageListener, commentsErrorListener, String.valueOf(MessageID), ownerName);
        } else {

            // A stored post already carries its comment count, so currentMessage gets it here and
            // the rebuilt menu can show the correct commenting state.
            cursor.moveToFirst();
            currentMessage.MCommentsCount = cursor.getInt(cursor.getColumnIndex("MessageCommentCount"));
            invalidateOptionsMenu();
        }
        cursor.close();

        //Show this message as first message....

        if (MessageID == -10) {
            // For id -10 a fixed post row is written locally and its stored comments are cleared,
            // so this screen shows that post without fetching it from the server.
            ContentValues messagevalues = new ContentValues();
            messagevalues.put("_id", MessageID);
            messagevalues.put("MessageText", getString(R.string.bad_comments));
            messagevalues.put("MessageTime", "1407745902");
            messagevalues.put("MessageOwnerID", "1");
            messagevalues.put("MessageOwnerName", getString(R.string.vahid_ahani));
            messagevalues.put("MessageOwnerPic", "");
            messagevalues.put("MessageLikeCount", 0);
            messagevalues.put("MessageCommentCount", 0);
            messagevalues.put("MessagePic", "");
            messagevalues.put("MessageStatus", 1);
            messagevalues.put("MessageType", 0);
            getContentResolver().insert(BahamContentProvider.CONTENT_URI_Messages, messagevalues);

            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments, "_id=?", new String[]{"-10"});

        }

        // Initialize a loader to pick up the comments from the content provider
        getSupportLoaderManager().initLoader(0, null, this);

        // Create the cursor adapter to bind comments from the content provider
        // to the list.
        messageAdapter =
                new MessageAdapter(
                        this,
                        R.layout.activity_message_main,
                        null,
                        new String[]{},
                        new int[]{},
                        0);
        // The adapter starts with a null cursor. onLoadFinished swaps in the loader's cursor and
        // onLoaderReset swaps it out.
        messageListView = (ListView) findViewById(R.id.message_listview);
        messageListView.setAdapter(messageAdapter);


        // Picking a sticker in the panel goes to stickerClickListener, which sends it as a
        // comment.
        stickerPanel = (BahamStickers) findViewById(R.id.Bstickers);
        stickerPanel.set_sticker_selected(stickerClickListener);
        shadowView = (TextView) findViewById(R.id.txt_shadow);
        // The shadow overlay covers the rest of the screen while stickers are shown, so a tap
        // outside the panel closes it.
        shadowView.setOnClickListener(view -> {
            if (stickersVisible) {
                hideStickerPanel();
            }
        });

        //Shake Listener....
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeListener = new ShakeListener();
        shakeListener.setOnShakeListener(this::Get_New_Comments);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The first fetch runs before onCreateOptionsMenu, so refreshItem is still null here and
        // only the try/catch around setActionView keeps it from failing.
        Get_New_Comments();


        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        submitButton = (AppCompatImageView) findViewById(R.id.submit_btn);
        inputEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        // Submit starts disabled and the TextWatcher below enables it once the text is long
        // enough.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.circle_disabled);


        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        final EmojiconsPopup popup = new EmojiconsPopup(findViewById(android.R.id.content), this, touchListener);

        // The popup measures the keyboard height from the content root passed above. touchListener
        // is handed to it so that touches it reports open the sticker panel.
        popup.setSizeForSoftKeyboard();
        popup.setOnEmojiconClickedListener(this::insertEmoji);
        popup.setOnEmojiconBackspaceClickedListener(this::onEmojiBackspace);

//If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(this::onPopupDismissed);

//If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // Keeps the emoji popup from staying on screen once the keyboard it sits over has
                // gone.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

//On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(this::appendEmoji);

//On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(this::deleteLastChar);

//To toggle between text keyboard and emoji keyboard keyboard(Popup)
        emojiButton.setOnClickListener(v -> toggleEmojiPopup(popup, v));

//On submit, send the edittext text as a comment
        submitButton.setOnClickListener(v -> onSubmitClick(v));

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Requires at least three UTF-16 chars. "ab" keeps submit disabled and "abc"
                // enables it. One emoji outside the Basic Multilingual Plane counts as two chars,
                // so one emoji plus one letter is enough.
                if (inputEditText.getText().length() > 2) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.circle_theme_style);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.circle_disabled);
                }

            }
        });

        initEmojiMap();
    }

    private void insertEmoji(Emojicon emojicon) {
        // Appends at the end of the text, not at the cursor position.
        inputEditText.append(emojicon.getEmoji());
    }

    private void onEmojiBackspace(View v) {
        // Builds a key-down KEYCODE_DEL event flagged as coming from the soft keyboard and
        // dispatches it to the edit text, so it deletes exactly as a keyboard backspace would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        inputEditText.dispatchKeyEvent(event);
    }

    private void onPopupDismissed() {
        // Restores the smiley icon, which toggleEmojiPopup swaps for the keyboard icon while the
        // popup is open.
        setButtonImage(emojiButton, R.drawable.smiley);

    }

    private void appendEmoji(Emojicon emojicon) {
        // Appends at the end of the text, like insertEmoji.
        inputEditText.append(emojicon.getEmoji());
    }

    private void deleteLastChar(View v) {
        // Same synthetic backspace as onEmojiBackspace, so the edit text handles deletion itself,
        // including emoji made of two chars.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        inputEditText.dispatchKeyEvent(event);
    }

    private void toggleEmojiPopup(EmojiconsPopup popup, View v) {
        // Hides the sticker panel first so it and the emoji popup are never shown together.
        hideStickerPanel();
        if (!popup.isShowing()) {
            // With the keyboard already open the popup is shown over it at once. Otherwise the
            // edit text is focused, the popup is queued to appear once the keyboard opens, and the
            // keyboard is requested.
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                setButtonImage(emojiButton, R.drawable.ic_action_keyboard);
            } else {
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();
                popup.showAtBottomPending();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                setButtonImage(emojiButton, R.drawable.ic_action_keyboard);
            }
        } else {
            popup.dismiss();
        }
    }


    private void onSubmitClick(View v) {
        messageText = inputEditText.getText().toString();
        // The "login" preference must be exactly "1". Any other value opens the LoginOrRegister
        // dialog and nothing is sent.
        if (Integer.valueOf(ShareData.getData(getBaseContext(), "login", "0")) == 1) {
            if (commentMode == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(MessageActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.app_name));
                alertDialog.setMessage(getResources().getString(R.string.ozviat_request));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), (dialog, which) -> {

                });
                alertDialog.show();
            } else {
                stickerDialog = new AlertDialog.Builder(this).create();
                stickerDialog.setTitle(getString(R.string.Error));
                // The progress dialog is shown before the word check, so the failing branch has to
                // dismiss it again.
                progressDialog.show();
                if (Public_Function.CheckWordIsGod(getBaseContext(), messageText)) {
                    // The request starts on a new thread. sendCommentListener or sendErrorListener
                    // dismisses the progress dialog when the reply arrives.
                    new Thread(this::sendComment).start();
                } else {
                    progressDialog.dismiss();
                    mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.YourMessageIsBad));
                }

            }
        } else {
            LoginOrRegister myDialog = new LoginOrRegister();
            myDialog.show(getSupportFragmentManager(), "LoginOrRegister");
        }
    }

    private void sendComment() {
        // The empty last argument is the sticker field; stickerClickListener fills it with the
        // chosen sticker instead.
        MainNetwork.SendComment(this, sendCommentListener, sendErrorListener, messageText, String.valueOf(MessageID), "");
    }

    public void Get_New_Comments() {
        try {
            // Replaces the refresh icon with a spinner. commentsListener, commentsErrorListener
            // and sendErrorListener put the icon back.
            MenuItemCompat.setActionView(refreshItem, R.layout.indeterminate_progress_action);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // For post -10 the stored comments are cleared before each fetch, so the request below
        // starts from id 0.
        if (MessageID == -10) {
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments, "_id=?", new String[]{"-10"});
        }

        // Ask only for comments newer than the latest stored one
        int maxmid = 0;
        long lastCommentTime = 0;
        String[] commentproj = new String[]{"MAX(commentid) as MaxID",
                "CommentTime"};
        // Reads the highest stored commentid for this post and the CommentTime returned with it.
        // If there is no row or a read fails, both stay 0. For example, stored ids 5, 9 and 12
        // send "12" so the server returns only newer comments.
        Cursor curs = getContentResolver().query(BahamContentProvider.CONTENT_URI_Comments2, commentproj,
                "_id=?",
                new String[]{String.valueOf(MessageID)}, null);
        if (curs != null) {
            curs.moveToFirst();
            if (!curs.isAfterLast()) {
                try {
                    maxmid = curs.getInt(curs.getColumnIndex("MaxID"));
                    try {
                        lastCommentTime = curs.getLong(curs.getColumnIndex("CommentTime"));
                    } catch (Exception ignore) {
                    }
                } catch (Exception ignored) {
                }
            }

        }
        if (curs != null) {
            curs.close();
        }

        // A reply goes to commentsListener, which stores it. A failure goes to
        // commentsErrorListener, which only clears the spinner.
        MainNetwork.Get_New_Comments(this, commentsListener, commentsErrorListener, String.valueOf(MessageID), String.valueOf(maxmid), String.valueOf(lastCommentTime));

    }

    /**
     * "ShowAddToNotifDialog" is saved as "1" as soon as the dialog is shown, so onConfirm offers
     * it at most once whichever button is pressed. Confirming sends status "1" only when this
     * message is not already followed locally. Setting pendingAction to 2 makes followListener toggle
     * the Fallow_ flag.
     */
    private void showNotificationDialog() {
        AlertDialog Addtonotificationdialog = new AlertDialog.Builder(MessageActivity.this).create();
        Addtonotificationdialog.setMessage(getString(R.string.ShowAddToNotifDialogText));
        Addtonotificationdialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ShowNotification), (dialog, which) -> {
            if (!Boolean.valueOf(ShareData.getData(getBaseContext(), "Fallow_" + String.valueOf(MessageID), "false"))) {
                progressDialog.show();
                pendingAction = 2;
                MainNetwork.Change_Event_Status_ForOtherPost(getBaseContext(), followListener, followErrorListener, String.valueOf(MessageID), "1");
                // The menu is rebuilt again by followListener after the Fallow_ flag is toggled on
                // success.
                supportInvalidateOptionsMenu();
            }
        });
        Addtonotificationdialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), (dialoginterface, i) -> dialoginterface.dismiss());
        Addtonotificationdialog.show();
        ShareData.saveData(getBaseContext(), "ShowAddToNotifDialog", "1");
    }

    /**
     * Used only by the GetMessage call in onCreate, for posts that have no stored row.
     */
    Response.Listener<String> messageListener = response -> parseMessagesAsync(response);

    private void parseMessagesAsync(String response) {
        // Skips parsing when the activity is closing, and moves the Gson parse and inserts off the
        // UI thread.
        if (!isFinishing()) {
            try {
                new Thread(() -> saveMessages(response)).start();
            } catch (Exception ignore) {
            }
        }
    }

    private void saveMessages(final String response) {
        try {
            Type listType = new TypeToken<List<Messages>>() {
            }.getType();
            // Expects a JSON array of Messages. Any parse or insert failure outside the inner try
            // ends in the catch below, which closes the activity after showing the reply.
            List<Messages> messages = new GsonBuilder().create().fromJson(response, listType);
            // Walks the list from last to first, so when the loop ends currentMessage and
            // ownerName hold element 0.
            for (int i = (messages.size() - 1); i >= 0; i--) {
                currentMessage = messages.get(i);
                ContentValues messagevalues = new ContentValues();
                messagevalues.put("_id", messages.get(i).MID);
                messagevalues.put("MessageText", messages.get(i).MText);
                messagevalues.put("MessageTime", messages.get(i).MTime);
                messagevalues.put("MessageOwnerID", messages.get(i).MOwnerID);
                messagevalues.put("MessageOwnerName", messages.get(i).MOwnerName);
                ownerName = messages.get(i).MOwnerName;
                messagevalues.put("MessageOwnerPic", messages.get(i).MOwnerPic);
                messagevalues.put("MessageLikeCount", messages.get(i).MLikeCount);
                messagevalues.put("MessageCommentCount", messages.get(i).MCommentsCount);
                messagevalues.put("medialist", messages.get(i).medialist);
                try {
                    messagevalues.put("mfeature", messages.get(i).feature);
                } catch (Exception ignored) {
                }
                try {
                    messagevalues.put("ViewRepport", messages.get(i).viewed);
                } catch (Exception ignored) {
                }
                // A post whose MVideo is longer than five chars stores its video thumbnail as
                // MessagePic. For example, MVideo "" stores MPic instead.
                if (messages.get(i).MVideo.length() > 5) {
                    messagevalues.put("MessagePic", messages.get(i).videopic);
                } else {
                    messagevalues.put("MessagePic", messages.get(i).MPic);
                }
                messagevalues.put("MessageStatus", messages.get(i).MStatus);
                messagevalues.put("MessageType", messages.get(i).pageid);
                messagevalues.put("MessageVideo", messages.get(i).MVideo);
                getContentResolver().insert(BahamContentProvider.CONTENT_URI_Messages, messagevalues);

                // Embedded comments are stored under the post's MID. A failure here is only logged
                // and the post row inserted above stays.
                try {
                    for (int commentpos = 0; commentpos < messages.get(i).MComments.size(); commentpos++) {
                        ContentValues messagecommentvalues = new ContentValues();
                        messagecommentvalues.put("commentid", messages.get(i).MComments.get(commentpos).CMID);
                        messagecommentvalues.put("MessageOwnerID", messages.get(i).MComments.get(commentpos).CMOwnerID);
                        messagecommentvalues.put("MessageOwnerName", messages.get(i).MComments.get(commentpos).CMOwnerName);
                        messagecommentvalues.put("MessageOwnerPic", messages.get(i).MComments.get(commentpos).CMOwnerPic);
                        messagecommentvalues.put("commenttext", messages.get(i).MComments.get(commentpos).CMText);
                        messagecommentvalues.put("CommentTime", messages.get(i).MComments.get(commentpos).CMTime);
                        messagecommentvalues.put("_id", messages.get(i).MID);
                        messagecommentvalues.put("CMColor", messages.get(i).MComments.get(commentpos).CMColor);
                        messagecommentvalues.put("CSticker", messages.get(i).MComments.get(commentpos).CSticker);
                        getContentResolver().insert(BahamContentProvider.CONTENT_URI_Comments, messagecommentvalues);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The menu must be rebuilt on the UI thread; updateCommentingState then reads the
            // currentMessage set by the loop.
            runOnUiThread(this::notifyCommentsChanged);
        } catch (Exception ex) {
            runOnUiThread(() -> showLoadError(response));
        }
    }

    private void notifyCommentsChanged() {
        try {
            // Signals observers of the Comments2 URI and rebuilds the menu so its commenting state
            // matches currentMessage.
            getContentResolver().notifyChange(
                    BahamContentProvider.CONTENT_URI_Comments2, null);
            invalidateOptionsMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showLoadError(String response) {
        // Both dialog callbacks finish the activity, so a post that cannot be loaded always closes
        // this screen.
        Public_Function.ShowJsonDialog(this, response, (dialog, which) -> finishOnConfirm(dialog, which)
                , (dialog, which) -> finishOnDismiss(dialog, which));
    }

    private void finishOnDismiss(DialogInterface dialog, int which) {
        finish();
    }

    private void finishOnConfirm(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message, menu);
        // refreshItem is set again on every menu rebuild. updateCommentingState also runs here, so
        // each rebuild also refreshes the input row and may delete stored comments.
        refreshItem = menu.findItem(R.id.action_refresh);
        copyLinkItem = menu.findItem(R.id.action_CopyLink);
        // Copy link is hidden only when featureLevel is 2. featureLevel is 0 until onLoadFinished
        // reads "mfeature".
        copyLinkItem.setVisible(featureLevel != 2);
        MenuItem muteItem = menu.findItem(R.id.action_Mute);
        MenuItem fallowItem = menu.findItem(R.id.action_Fallow);
        commentingItem = menu.findItem(R.id.Action_Commenting);
        updateCommentingState();
        // Reads the same "MyID" preference used for isOwner, here with the static owner id from
        // the Intent.
        long myID = Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0"));

        // The owner gets delete and mute, and the mute title switches to UnMute while "Mute_<id>"
        // is "true". Everyone else gets the follow item instead.
        if (Public_Data.thisMessageOwnerID == myID) {
            MenuItem deleteItem = menu.findItem(R.id.action_delete_post);
            deleteItem.setVisible(true);
            muteItem.setVisible(true);
            if (Boolean.valueOf(ShareData.getData(getBaseContext(), "Mute_" + String.valueOf(MessageID), "false"))) {
                muteItem.setTitle(getString(R.string.UnMute));
            }

        } else {
            if (Boolean.valueOf(ShareData.getData(getBaseContext(), "Fallow_" + String.valueOf(MessageID), "false"))) {
                fallowItem.setTitle(getString(R.string.Mute));
            }
            fallowItem.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_Fallow:
                // Follow requires a saved "uname" of at least two chars; report and submit check
                // the "login" preference instead.
                if (ShareData.getData(getBaseContext(), "uname", "").length() < 2) {
                    LoginOrRegister myDialog = new LoginOrRegister();
                    myDialog.show(getSupportFragmentManager(), "LoginOrRegister");
                } else {
                    // Sends "1" to follow, or "2" when "Fallow_<id>" is already "true".
                    // pendingAction 2 makes followListener toggle that flag on success.
                    String status = "1";
                    if (Boolean.valueOf(ShareData.getData(getBaseContext(), "Fallow_" + String.valueOf(MessageID), "false")))
                        status = "2";

                    progressDialog.show();
                    pendingAction = 2;
                    MainNetwork.Change_Event_Status_ForOtherPost(getBaseContext(), followListener, followErrorListener, String.valueOf(MessageID), status);
                }
                break;
            case R.id.action_Mute:
                if (ShareData.getData(getBaseContext(), "uname", "").length() < 2) {
                    LoginOrRegister myDialog = new LoginOrRegister();
                    myDialog.show(getSupportFragmentManager(), "LoginOrRegister");
                } else {
                    // Sends "0" when the post is not muted and "1" when it is. pendingAction 1
                    // makes followListener toggle "Mute_<id>". The owner-side call
                    // Change_Event_Status is used here rather than ForOtherPost.
                    String status = "0";
                    if (Boolean.valueOf(ShareData.getData(getBaseContext(), "Mute_" + String.valueOf(MessageID), "false")))
                        status = "1";

                    progressDialog.show();
                    pendingAction = 1;
                    MainNetwork.Change_Event_Status(getBaseContext(), followListener, followErrorListener, String.valueOf(MessageID), status);
                }
                break;
            case R.id.action_refresh:
                Get_New_Comments();
                break;
            case R.id.action_report:
                if (Integer.valueOf(ShareData.getData(getBaseContext(), "login", "0")) == 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MessageActivity.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.report_message));
                    alertDialog.setMessage(getString(R.string.AreYouShoreReportThisMsg));
                    // The request is sent only after the user confirms, and reportListener
                    // dismisses the progress dialog when the reply arrives.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.send), (dialog, which) -> {
                        MainNetwork.Report_Bad_Messages(getBaseContext(), reportListener, reportErrorListener, String.valueOf(MessageID));
                        progressDialog.show();
                        dialog.dismiss();

                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Cancel2), (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                } else {
                    LoginOrRegister myDialog = new LoginOrRegister();
                    myDialog.show(getSupportFragmentManager(), "LoginOrRegister");
                }

                break;
            case R.id.action_CopyLink:
                try {
                    // Builds the link from the UTF-8 URL-encoded owner name and the post id. For
                    // example, an owner name "a b" becomes "a+b".
                    Public_Function.CopyText(this, "http://posts.example/post/" + URLEncoder.encode(ownerName, "UTF-8") + "/" + String.valueOf(MessageID));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.Action_Commenting:
                // Asks for status 3 when commenting is closed (-3) and 2 otherwise.
                // commentingListener flips the local count only after the user confirms the reply
                // dialog.
                int newStatus = (currentMessage.MCommentsCount == -3) ? 3 : 2;

                progressDialog.show();
                MainNetwork.set_comments_status(getBaseContext(), commentingListener, reportErrorListener
                        , String.valueOf(MessageID), newStatus);
                break;
            case android.R.id.home:
                // Up closes an open sticker panel first and leaves the screen only when no panel
                // is shown.
                if (stickersVisible) {
                    hideStickerPanel();
                } else {
                    finish();
                }
                break;
            case R.id.action_Sticker:
                // This toggle uses INVISIBLE, which keeps the panel's layout space.
                // hideStickerPanel uses GONE.
                if (stickersVisible) {
                    stickerPanel.setVisibility(View.INVISIBLE);
                    shadowView.setVisibility(View.INVISIBLE);
                } else {
                    // The keyboard is hidden before the panel is shown so the two do not overlap.
                    inputEditText.clearFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    stickerPanel.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.VISIBLE);
                }
                stickersVisible = !stickersVisible;
                break;
            case R.id.action_delete_post:
                AlertDialog deletedialog = new AlertDialog.Builder(MessageActivity.this).create();
                deletedialog.setTitle(getString(R.string.Delete));
                deletedialog.setMessage(getString(R.string.DeleteConfirm));
                deletedialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> {
                });
                // Only "yes" sends the delete request, and deleteListener finishes the activity on
                // success.
                deletedialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (dialog, which) -> {
                    MainNetwork.Delete_Post(getBaseContext(), deleteListener, deleteErrorListener, String.valueOf(MessageID));
                    progressDialog.show();
                });
                deletedialog.show();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 100 rebuilds the menu, since follow, mute and login state may have changed
        // in the launched screen.
        if (requestCode == 100) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // SENSOR_DELAY_UI keeps the sample rate low. The matching unregister in onPause stops
        // shake refreshes while the screen is not visible.
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(shakeListener);
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // The loader passes the post id in the selection slot and a second column list in the
        // selectionArgs slot. Both lists hold 18 entries that pair up by position, e.g.
        // MessageText with commenttext, "_id as _id" with commentid and MessageCommentCount with
        // "-1".
        String[] projection =
                new String[]{"MessageText", "MessageTime",
                        "MessageOwnerID", "MessageOwnerName",
                        "MessageOwnerPic", "_id as _id",
                        "MessageLikeCount", "MessageCommentCount",
                        "MessagePic", "MessageStatus", "mylike",
                        "MessageVideo", "'000000' as CMColor"
                        , "medialist", "'' as CSticker",
                        "PID", "Spnsers",
                        "mfeature"
                };
        String[] mEmptyColumnNames =
                new String[]{"commenttext", "CommentTime",
                        "MessageOwnerID", "MessageOwnerName",
                        "MessageOwnerPic", "commentid",
                        "0", "-1",
                        "''", "''", "0",
                        "''", "CMColor",
                        "''", "CSticker", "0", "''", "0"
                };

        // The provider gets these arrays unchanged, with rows ordered by _id ascending.
        return new CursorLoader(getBaseContext(), BahamContentProvider.CONTENT_URI_Comments,
                projection,
                String.valueOf(MessageID),
                mEmptyColumnNames,
                "_id ASC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter takes ownership of the new cursor. onLoaderReset swaps in null so the old
        // cursor is no longer used.
        messageAdapter.swapCursor(cursor);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first row supplies featureLevel and ownerName, and the menu is rebuilt 500
            // ms later on the main thread so copy-link visibility follows the new featureLevel.
            featureLevel = cursor.getInt(cursor.getColumnIndex("mfeature"));
            ownerName = cursor.getString(cursor.getColumnIndex("MessageOwnerName"));
            new Handler().postDelayed(this::invalidateOptionsMenu,500);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        messageAdapter.swapCursor(null);
    }

    private void setButtonImage(ImageView button, int drawable) {
        button.setImageResource(drawable);
    }

    private void initEmojiMap() {
        // Fifty-six code points, each mapped to 1.
        emojiCodes.put(0x1F604, 1);//  	smile
        emojiCodes.put(0x1F603, 1);//  	smiley
        emojiCodes.put(0x1F600, 1);//   	grinning
        emojiCodes.put(0x1F60A, 1);//  	blush
        emojiCodes.put(0x1F609, 1);//  	wink
        emojiCodes.put(0x1F60D, 1);//  	heart_eyes
        emojiCodes.put(0x1F618, 1);//  	kissing_heart
        emojiCodes.put(0x1F61A, 1);//  	kissing_closed_eyes
        emojiCodes.put(0x1F617, 1);//  	kissing
        emojiCodes.put(0x1F619, 1);//  	kissing_smiling_eyes
        emojiCodes.put(0x1F61C, 1);//  	stuck_out_tongue_winking_eye
        emojiCodes.put(0x1F61D, 1);//  	stuck_out_tongue_closed_eyes
        emojiCodes.put(0x1F61B, 1);//  	stuck_out_tongue
        emojiCodes.put(0x1F633, 1);//  	flushed
        emojiCodes.put(0x1F601, 1);//  	grin
        emojiCodes.put(0x1F614, 1);//  	pensive
        emojiCodes.put(0x1F60C, 1);//  	relieved
        emojiCodes.put(0x1F612, 1);//  	unamused
        emojiCodes.put(0x1F61E, 1);//  	disappointed
        emojiCodes.put(0x1F623, 1);//  	persevere
        emojiCodes.put(0x1F622, 1);//  	cry
        emojiCodes.put(0x1F602, 1);//  	joy
        emojiCodes.put(0x1F62D, 1);//  	sob
        emojiCodes.put(0x1F62A, 1);//  	sleepy
        emojiCodes.put(0x1F625, 1);//  	disappointed_relieved
        emojiCodes.put(0x1F630, 1);//  	cold_sweat
        emojiCodes.put(0x1F605, 1);//  	sweat_smile
        emojiCodes.put(0x1F613, 1);//  	sweat
        emojiCodes.put(0x1F629, 1);//  	weary
        emojiCodes.put(0x1F62B, 1);//  	tired_face
        emojiCodes.put(0x1F628, 1);//  	fearful
        emojiCodes.put(0x1F631, 1);//  	scream
        emojiCodes.put(0x1F620, 1);//  	angry
        emojiCodes.put(0x1F621, 1);//  	rage
        emojiCodes.put(0x1F624, 1);//  	triumph
        emojiCodes.put(0x1F616, 1);//  	confounded
        emojiCodes.put(0x1F606, 1);//  	laughing
        emojiCodes.put(0x1F60B, 1);//  	yum
        emojiCodes.put(0x1F637, 1);//  	mask
        emojiCodes.put(0x1F60E, 1);//  	sunglasses
        emojiCodes.put(0x1F634, 1);//  	sleeping
        emojiCodes.put(0x1F635, 1);//  	dizzy_face
        emojiCodes.put(0x1F632, 1);//  	astonished
        emojiCodes.put(0x1F61F, 1);//  	worried
        emojiCodes.put(0x1F626, 1);//  	frowning
        emojiCodes.put(0x1F627, 1);//  	anguished
        emojiCodes.put(0x1F608, 1);//  	smiling_imp
        emojiCodes.put(0x1F62E, 1);//  	open_mouth
        emojiCodes.put(0x1F62C, 1);//  	grimacing
        emojiCodes.put(0x1F610, 1);//  	neutral_face
        emojiCodes.put(0x1F615, 1);//  	confused
        emojiCodes.put(0x1F62F, 1);//  	hushed
        emojiCodes.put(0x1F636, 1);//  	no_mouth
        emojiCodes.put(0x1F607, 1);//  	innocent
        emojiCodes.put(0x1F60F, 1);//  	smirk
        emojiCodes.put(0x1F611, 1);//  	expressionless

    }

    private void showHttpError(VolleyError volleyError) {
        // The error argument is ignored, and callers pass null, so this only shows the generic
        // HTTP error toast.
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
    }

    Response.ErrorListener sendErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Dismisses the progress dialog shown by onSubmitClick or stickerClickListener and
            // restores the refresh icon.
            progressDialog.dismiss();
            mToast.ShowToast(MessageActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            try {
                MenuItemCompat.setActionView(refreshItem, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    Response.Listener<String> commentsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            parseAsync(response);
        }

        public void parseAsync(final String response) {
            try {
                // The reply is parsed and stored on a new thread; refreshComments goes back to the
                // UI thread.
                new Thread(() -> saveComments(response)).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void saveComments(String response) {
            try {

                // Expects an object with an "MComments" array plus "LCount" and "MCount". A
                // missing key throws and takes the error path below.
                JSONObject json = new JSONObject(response);
                JSONArray array = json.getJSONArray("MComments");
                String LCount = json.getString("LCount");
                String MCount = json.getString("MCount");

                ContentValues mvalue = new ContentValues();
                // The like and comment counts are updated on the stored post row before any
                // comment rows are written.
                mvalue.put("MessageLikeCount", LCount);
                mvalue.put("MessageCommentCount", MCount);
                getContentResolver().update(BahamContentProvider.CONTENT_URI_Messages, mvalue, "_id=?",
                        new String[]{String.valueOf(MessageID)});
                Type listType = new TypeToken<List<Messages.Comments>>() {
                }.getType();
                List<Messages.Comments> comments = new GsonBuilder().create().fromJson(array.toString(), listType);
                for (int i = 0; i < comments.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("commentid", comments.get(i).CMID);
                    values.put("MessageOwnerID", comments.get(i).CMOwnerID);
                    values.put("MessageOwnerName", comments.get(i).CMOwnerName);
                    values.put("MessageOwnerPic", comments.get(i).CMOwnerPic);
                    values.put("commenttext", comments.get(i).CMText);
                    values.put("CommentTime", comments.get(i).CMTime);
                    values.put("_id", MessageID);
                    values.put("CMColor", comments.get(i).CMColor);
                    values.put("CSticker", comments.get(i).CSticker);
                    // Active comments are stored, inactive ones removed; on failure fall back to insert
                    try {
                        if (comments.get(i).CActive == 1)
                            getContentResolver().insert(BahamContentProvider.CONTENT_URI_Comments, values);
                        else
                            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments, "commentid=?",
                                    new String[]{String.valueOf(comments.get(i).CMID)});
                    } catch (Exception e) {
                        getContentResolver().insert(BahamContentProvider.CONTENT_URI_Comments, values);
                    }
                }
                // Notifies the comments URI so the CursorLoader re-queries and the list shows the
                // new rows.
                getContentResolver().notifyChange(
                        BahamContentProvider.CONTENT_URI_Comments, null);
                runOnUiThread(this::refreshComments);
            } catch (Exception ex) {
                ex.printStackTrace();
                runOnUiThread(() -> {
                    // Reuses commentsErrorListener with a null error only to clear the refresh
                    // spinner, then shows the generic error toast.
                    commentsErrorListener.onErrorResponse(null);
                    showHttpError(null);
                });
            }
        }

        private void refreshComments() {
            try {
                MenuItemCompat.setActionView(refreshItem, null);
                // Scrolls to the last row. For example, 10 rows select position 9.
                messageListView.setSelection(messageAdapter.getCount() - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    Response.ErrorListener commentsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            try {
                // A failed fetch only restores the refresh icon; no message is shown.
                MenuItemCompat.setActionView(refreshItem, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    Response.Listener<String> sendCommentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            showResult(response);
        }

        public void showResult(String response) {
            try {
                // The response callback switches explicitly to the UI thread before touching
                // dialogs and views.
                runOnUiThread(() -> showJsonResult(response));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void showJsonResult(String response) {
            progressDialog.dismiss();
            // Only the confirm callback is given; confirming clears the input and fetches the new
            // comment.
            Public_Function.ShowJsonDialog(MessageActivity.this, response, (dialog, which) -> onConfirm(dialog, which), null);
        }

        private void onConfirm(DialogInterface dialog, int which) {
            // The follow prompt appears only while "ShowAddToNotifDialog" is still "0", and
            // showNotificationDialog sets it to "1".
            if (Integer.valueOf(ShareData.getData(getBaseContext(), "ShowAddToNotifDialog", "0")) == 0)
                showNotificationDialog();
            // Clears the input, which also disables submit through the TextWatcher, then hides the
            // keyboard.
            inputEditText.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            Get_New_Comments();
        }
    };


    Response.Listener<String> deleteListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {

            showResult(response);
        }

        public void showResult(String response) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                try {
                    JsonParser parser = new JsonParser();
                    // Expects an object with "error" and "str". Malformed JSON is only logged, and
                    // the progress dialog was already dismissed above.
                    JsonObject o = (JsonObject) parser.parse(response);
                    errorCode = o.get("error").getAsInt();
                    String str = o.get("str").getAsString();
                    resultDialog = new AlertDialog.Builder(MessageActivity.this).create();
                    // -1 means failure. Any other value counts as success and lets the confirm
                    // button below remove the post locally.
                    if (errorCode == -1) {
                        resultDialog.setTitle(getResources().getString(R.string.Error));
                    } else {
                        resultDialog.setTitle(getResources().getString(R.string.Success));
                    }
                    // The positive button's label is a fixed literal rather than a string
                    // resource.
                    resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u0642\u0628\u0648\u0644", (dialog, which) -> onConfirm(dialog, which));
                    resultDialog.setMessage(str);
                    resultDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        private void onConfirm(DialogInterface dialog, int which) {
            // On success, deletes this post's stored rows through Comments2, notifies observers of
            // the messages URI and closes the screen. On failure the dialog only closes.
            if (errorCode != -1) {
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments2, "_id=?", new String[]{String.valueOf(MessageID)});
                getContentResolver().notifyChange(
                        BahamContentProvider.CONTENT_URI_Messages, null);
                finish();
            }
        }
    };

    Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The isFinishing guard avoids touching dialogs of an activity that is closing.
            if (!isFinishing()) {
                progressDialog.dismiss();
                mToast.ShowToast(MessageActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };

    /**
     * Shared by follow and mute. pendingAction, set just before the request, chooses which
     * preference flag toggles.
     */
    Response.Listener<String> followListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            showResult(response);

        }

        public void showResult(String response) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject o = (JsonObject) parser.parse(response);
                    errorCode = o.get("error").getAsInt();
                    String str = o.get("str").getAsString();
                    resultDialog = new AlertDialog.Builder(MessageActivity.this).create();
                    if (errorCode == -1) {
                        resultDialog.setTitle(getResources().getString(R.string.Error));
                    } else {
                        // Toggles by removing a "true" key or saving "true". For example,
                        // pendingAction 1 with "Mute_55" = "true" removes it, and the rebuilt menu
                        // drops the UnMute title.
                        if (pendingAction == 1) {
                            if (Boolean.valueOf(ShareData.getData(getBaseContext(), "Mute_" + String.valueOf(MessageID), "false")))
                                ShareData.RemoveData(getBaseContext(), "Mute_" + String.valueOf(MessageID));
                            else
                                ShareData.saveData(getBaseContext(), "Mute_" + String.valueOf(MessageID), "true");
                        } else {
                            if (Boolean.valueOf(ShareData.getData(getBaseContext(), "Fallow_" + String.valueOf(MessageID), "false")))
                                ShareData.RemoveData(getBaseContext(), "Fallow_" + String.valueOf(MessageID));
                            else
                                ShareData.saveData(getBaseContext(), "Fallow_" + String.valueOf(MessageID), "true");
                        }
                        // Rebuilds the menu so follow and mute titles match the flag just toggled.
                        supportInvalidateOptionsMenu();
                        resultDialog.setTitle(getResources().getString(R.string.Success));
                        resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u0642\u0628\u0648\u0644", (dialog, which) -> dialog.dismiss());
                    }
                    resultDialog.setMessage(str);
                    resultDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Only shows the generic error toast.
     */
    Response.ErrorListener followErrorListener = volleyError -> showHttpError(volleyError);

    Response.Listener<String> reportListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            showResult(response);
        }

        public void showResult(String response) {
            if (!isFinishing()) {

                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(MessageActivity.this).create();
                    JsonParser parser = new JsonParser();
                    JsonObject o = (JsonObject) parser.parse(response);
                    // Same {"error","str"} reply shape as delete and follow. -1 shows the Error
                    // title and any other value shows Success.
                    int error = o.get("error").getAsInt();
                    String str = o.get("str").getAsString();

                    alertDialog.setMessage(str);
                    if (error == -1) {
                        progressDialog.dismiss();
                        alertDialog.setTitle(getResources().getString(R.string.Error));
                        alertDialog.show();
                    } else {
                        progressDialog.dismiss();
                        alertDialog.setTitle(getResources().getString(R.string.Success));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u0642\u0628\u0648\u0644", (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A reply that cannot be parsed still dismisses the progress dialog and shows
                    // the generic error toast.
                    progressDialog.dismiss();
                    showHttpError(null);
                }
            }
        }
    };

    Response.ErrorListener reportErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                // Also handles failures of the commenting toggle request.
                mToast.ShowToast(MessageActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };

    Response.Listener<String> commentingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            showResult(response);

        }

        public void showResult(String response) {
            try {
                // Marshals the reply to the UI thread before touching the progress dialog.
                runOnUiThread(() -> showConfirm(response));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void showConfirm(String response) {
            progressDialog.dismiss();
            Public_Function.ShowJsonDialog(MessageActivity.this, response, (dialog, which) -> onConfirm(dialog, which), (dialog, which) -> onCancel(dialog, which));
        }

        private void onCancel(DialogInterface dialog, int which) {
        }

        private void onConfirm(DialogInterface dialog, int which) {
            // Flips between closed (-3) and open (0). For example, 5 comments becomes -3 and -3
            // becomes 0. The menu rebuild then applies it through updateCommentingState.
            currentMessage.MCommentsCount = (currentMessage.MCommentsCount == -3) ? 0 : -3;
            Get_New_Comments();
            invalidateOptionsMenu();
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch the popup reports through this listener hides the keyboard and opens the
            // sticker panel. Returning true consumes the event.
            inputEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            stickerPanel.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            stickersVisible = true;
            return true;
        }
    };

    AdapterView.OnItemClickListener stickerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The sticker info is the item's toString, sent with a fixed text resource as the
            // comment body.
            String stickInfo = adapterView.getAdapter().getItem(i).toString();
            stickerDialog = new AlertDialog.Builder(MessageActivity.this).create();
            stickerDialog.setTitle(getString(R.string.Error));
            // Uses the same listeners as a text comment, and the panel closes at once without
            // waiting for the reply.
            progressDialog.show();
            MainNetwork.SendComment(MessageActivity.this, sendCommentListener, sendErrorListener, getString(R.string.ThisIsTheSticker), String.valueOf(MessageID), stickInfo);
            hideStickerPanel();
        }

    };

    private void hideStickerPanel() {
        // GONE frees the panel's layout space, unlike the INVISIBLE used by the action_Sticker
        // toggle.
        stickerPanel.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        stickersVisible = false;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sticker panel before leaving the screen.
        if (stickersVisible) {
            hideStickerPanel();
        } else {
            finish();
        }
    }

    @Override
    public void onLowMemory() {
        // Frees the image loader's in-memory bitmaps; its other caches are left alone.
        ImageLoader.getInstance().clearMemoryCache();
        super.onLowMemory();
    }

    private void updateCommentingState() {
        // A count of -3 means commenting is closed. commentingItem must already be set, which
        // holds because onCreateOptionsMenu assigns it just before calling this.
        boolean commentingEnabled = currentMessage.MCommentsCount != -3;
        // Only the owner sees the toggle item, titled by the current state.
        if (isOwner) {
            this.commentingItem.setVisible(true);
            if (commentingEnabled)
                commentingItem.setTitle(R.string.DeActivateCommenting);
            else commentingItem.setTitle(R.string.ActivateCommenting);
        }

        // While commenting is closed, stored comments for this post are deleted on every menu
        // rebuild.
        if (!commentingEnabled)
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Comments, "_id=?",
                    new String[]{String.valueOf(MessageID)});

        // Closed commenting hides the emoji button, input and submit button and shows the closed
        // label; open commenting does the reverse.
        findViewById(R.id.emoji_btn).setVisibility(commentingEnabled ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.emojicon_edit_text).setVisibility(commentingEnabled ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.submit_btn).setVisibility(commentingEnabled ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.txtCommentIsClosed).setVisibility(commentingEnabled ? View.INVISIBLE : View.VISIBLE);

    }
}
