/*
 * Shows a one-to-one conversation with one user and lets the user send text, stickers and picked
 * media. Messages come from the content provider's private-message table through a CursorLoader
 * whose window is controlled by lastJokeOrder and messageLimit. Every send inserts a local row
 * with MessageDeliver 0 and notifies the provider so the list refreshes. The network call or the
 * upload thread then sends the message, and its listeners set MessageDeliver to 1 or -1 on that
 * row id. Typing and sending states go out as broadcasts to this app's own package, and incoming
 * states arrive through a local broadcast receiver that rewrites the status line.
 */
package ir.melvono.baham;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import github.ankushsachdeva.emojicon.EmojiconsPopup;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import ir.melvono.baham.adapters.PVMessagesAdapter;
import ir.melvono.baham.channel.classes.MediaData;
import ir.melvono.baham.classes.Extra_Data;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.classes.mShareData;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.ConversationParentType;
import ir.melvono.baham.enums.FileType;
import ir.melvono.baham.enums.MediaType;
import ir.melvono.baham.enums.NotificationGroup;
import ir.melvono.baham.enums.XMPPMessageType;
import ir.melvono.baham.enums.XMPP_ChatState;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.network.RoosterConnection;
import ir.melvono.baham.network.RoosterConnectionService;
import ir.melvono.baham.network.WebService_Manager;
import ir.melvono.baham.network.XMPPConfig;
import ir.melvono.baham.network.XMPPUserCheck;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.EmojiconEditText;
import ir.melvono.baham.tools.EncryptionTool;
import ir.melvono.baham.tools.ItemClickSupport;
import ir.melvono.baham.tools.UserStatus;
import ir.melvono.baham.tools.pr;
import ir.melvono.baham.util.BahamStickers;
import ir.melvono.baham.util.ImageViewRounded;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jivesoftware.smackx.chatstates.ChatState;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class PrivateMessage_Activity extends chatActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The id of the other user, taken from the "userid" extra; it stays "0" when there are no
     * extras. It is the MessageOwnerID filter used by the loader, by the clear, block and decline
     * deletes, and by every inserted row.
     */
    String userId = "0";
    /**
     * Action the chatStateReceiver is registered for in onCreate through LocalBroadcastManager; it
     * is public so other classes can post chat-state intents that this screen hears.
     */
    public final static String XMPP_USER_ACTION = "XMPP_USER_ACTION";
    String userName;
    String lastMessageId;
    /**
     * Static, so the selection is shared by every instance and other classes can read it. It runs
     * parallel to selectedPositions: the same index refers to the same message, and both lists are
     * always cleared together when selection ends.
     */
    public static List<Long> Selected_MessagesID = new ArrayList<>();
    /**
     * True while the contextual action mode is open. Taps then toggle rows instead of opening the
     * per-message menu; onDestroyActionMode resets it.
     */
    public static boolean MultiSelect = false;
    /**
     * Row id returned by the most recent local insert. The text and sticker paths hand it to
     * sendErrorListenerFor right away, so a later send cannot redirect an earlier error to the
     * wrong row.
     */
    long insertedMessageId;
    TextView userStatusView;
    Toolbar toolbar;
    LinearLayoutManager layoutManager;
    private EmojiconEditText messageInput;
    TextView shadowView;
    private ImageView emojiButton, submitButton;
    private ImageView attachButton;
    View rootView;
    EmojiconsPopup emojiPopup;
    RelativeLayout rootLayout, writingPanel;
    LinearLayout chatRequestLayout;
    private ActionMode actionMode;
    BahamStickers stickersView;
    /**
     * Adapter positions of the selected rows, kept index-for-index with Selected_MessagesID; the
     * copy action sorts them so the text is joined in list order.
     */
    List<Integer> selectedPositions = new ArrayList<>();
    /**
     * How many of the newest rows the loader's inner select keeps. Each scroll to the top adds 25,
     * so the window grows 25, 50, 75 and so on.
     */
    int messageLimit = 25;
    private RecyclerView messagesList;
    private boolean menuRevealed = false;
    private boolean stickerPanelShown = false;
    /**
     * Gate for loading older messages. The scroll handler clears it before restarting the loader,
     * so repeated onScrolled calls during a reload start nothing; onLoadFinished sets it again.
     */
    boolean canLoadMore = false;
    int lastVisiblePosition = 0;
    DisplayImageOptions imageOptions;
    File cameraImageFile;
    String profilePic = "";
    List<String> pendingUrls = new ArrayList<>();
    /**
     * Relative path returned by WebService_Manager.SendMedia for the current upload. It is
     * accepted only when it is longer than 5 characters and ends in a three-letter extension.
     */
    String uploadedMediaUrl = "";
    private View attachMenu, attachAudioButton, attachCameraButton, attachGalleryButton, attachVideoButton, attachHideButton, overlayView;
    private List<MediaItem> SelectedMediaItems;
    /**
     * Span between the first and last visible rows at the moment older messages were requested;
     * onLoadFinished adds it to the scroll target so the rows the user was reading stay on screen.
     */
    private int visibleCount = 0;
    /**
     * Pending runnable that puts "Online" back after a typing notice. It is replaced each time an
     * IsTyping state arrives and is removed in onDestroy.
     */
    Runnable typingResetTask;
    Handler handler = new Handler();
    /**
     * Receives chat-state intents carrying an XMPP_ChatState in "Action" and a user id in "UID",
     * and maps the state to a status string for the toolbar.
     */
    private BroadcastReceiver chatStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent svc) {
            try {
                XMPP_ChatState chatState = (XMPP_ChatState) svc.getSerializableExtra("Action");
                String Uid = svc.getExtras().getString("UID");
                // Only states for this chat's user are shown; a UID of "-1" is also accepted
                // whichever user this screen shows.
                if (Uid.equals(userId) || Uid.equals("-1")) {
                    // Online is the default, so any state not matched below keeps or restores the
                    // Online label. Connected also leaves it Online unless IsDeveloper is set.
                    int msg = R.string.Online;
                    switch (chatState) {
                        case SendingVideo:
                            msg = R.string.isSendingVideo;
                            break;
                        case SendingPhoto:
                            msg = R.string.isSendingImage;
                            break;
                        case SendingAudio:
                            msg = R.string.isSendingVoice;
                            break;
                        case IsTyping:
                            msg = R.string.isTyping;
                            break;
                        case RecordingVoice:
                            msg = R.string.isRecordingVoice;
                            break;
                        case Connecting:
                            msg = R.string.Connecting;
                            break;
                        case Connected:
                            if (Public_Data.IsDeveloper)
                                msg = Public_Data.IsDeveloper ? R.string.Connected : R.string.none;
                            break;
                    }
                    // The text is compared first so a repeated state, such as several IsTyping
                    // intents in a row, does not replay the StandUp animation each time.
                    if (!getString(msg).contentEquals(userStatusView.getText())) {
                        userStatusView.setText(msg);
                        YoYo.with(Techniques.StandUp).duration(700).repeat(0).playOn(userStatusView);
                    }
                    // Any earlier reset is cancelled first so an old timer cannot overwrite a
                    // newer state. Only IsTyping schedules a new reset, so the typing label
                    // returns to Online after XMPPConfig.ChangeIsTypingDelayReceiver milliseconds
                    // unless another IsTyping arrives.
                    handler.removeCallbacks(typingResetTask);
                    if (msg == R.string.isTyping) {
                        typingResetTask = () -> {
                            userStatusView.setText(R.string.Online);
                            YoYo.with(Techniques.StandUp).duration(700).repeat(0).playOn(userStatusView);
                        };
                        handler.postDelayed(typingResetTask, XMPPConfig.ChangeIsTypingDelayReceiver);
                    }
                    pr.Print(chatState);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    };
    /**
     * Sends the tapped sticker. The grid item's toString() is the sticker id; the row is built
     * like a text message, but with a fixed sticker text and JokeSticker set.
     */
    AdapterView.OnItemClickListener stickerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String stickerId = parent.getAdapter().getItem(position).toString();
            ContentValues cv = new ContentValues();
            cv.put("MessageOwnerID", userId);
            cv.put("MessageOwnerName", userName);
            cv.put("MessageText", getString(R.string.ThisIsSticker));
            // Status 2, MessageDeliver 0 and MessageType 1 are the values that every outgoing row
            // in this class starts with. Elsewhere a MessageType of 2 is read as a message from
            // the other user.
            cv.put("Status", 2);
            cv.put("MessageDeliver", 0);
            cv.put("MessageType", 1);
            // JokeOrder, MessageTime and _id all come from the clock. The row id therefore matches
            // its timestamp, and the loader orders the conversation by JokeOrder.
            cv.put("JokeOrder", System.currentTimeMillis());
            cv.put("MessageTime", System.currentTimeMillis());
            cv.put("_id", System.currentTimeMillis());
            cv.put("JokeSticker", stickerId);
            // The current reply context is stored as JSON; with no reply, Gson writes the literal
            // "null".
            cv.put("Extra_Data", new Gson().toJson(ReplayData));
            // StanzaID "0" is written only for users that isXMPPUser reports as 1.
            if (XMPPUserCheck.isXMPPUser(PrivateMessage_Activity.this, userId) == 1) {
                cv.put("StanzaID", "0");
            }
            // The provider returns a URI ending in the new row id, and parseId extracts it so the
            // network listeners can update exactly that row.
            Uri file = getContentResolver().insert(BahamContentProvider.CONTENT_URI_PrivateMessage, cv);
            insertedMessageId = ContentUris.parseId(file);
            // Both URIs are notified so this conversation and the conversation list both reload.
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessage, null);
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessageList, null);
            hideStickerPanel();
            MainNetwork.SendPrivateMessage(PrivateMessage_Activity.this, sendResponseListener, sendErrorListenerFor(insertedMessageId), getString(R.string.ThisIsSticker), userId, insertedMessageId, stickerId, ReplayData);
            // The reply context is cleared after it has been sent so the next message is not also
            // a reply.
            if (ReplayData != null)
                CleareReplayData();
        }
    };
    /**
     * Handles the server's answer to a text or sticker send. A numeric body is the local row id to
     * mark delivered, -777 means the recipient blocked this user, and anything that does not parse
     * goes to ShowJsonDialog.
     */
    Response.Listener<String> sendResponseListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            handleSendResponse((String) response);
        }

        public void handleSendResponse(String response) {
            try {
                // Example: a body of " 1712\n" trims to 1712, and the row whose _id is 1712 gets
                // MessageDeliver 1.
                long id = Long.valueOf(response.trim());
                if (id == -777) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrivateMessage_Activity.this);
                    builder.setTitle(getString(R.string.Error));
                    builder.setMessage(userName + " " + getString(R.string.BlockedYou));
                    // Confirming the blocked dialog closes the conversation through
                    // finishActivity.
                    builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> finishActivity(dialogInterface, i));
                    builder.show();
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("MessageDeliver", 1);
                    getContentResolver().update(BahamContentProvider.CONTENT_URI_PrivateMessage, cv,
                            "_id=?", new String[]{String.valueOf(id)});
                }
            } catch (Exception e) {
                // Reached when the body is not a number. The raw response is shown with buttons
                // that do nothing, and a failure while showing it is ignored.
                try {
                    Public_Function.ShowJsonDialog(PrivateMessage_Activity.this, response, (dialog, which) -> noOpNegative(dialog, which),
                            (dialog, which) -> noOpPositive(dialog, which));
                } catch (Exception ignored) {
                }
            }
        }

        private void finishActivity(DialogInterface dialogInterface, int i) {
            finish();
        }

        private void noOpPositive(DialogInterface dialog, int which) {
        }

        private void noOpNegative(DialogInterface dialog, int which) {
        }
    };
    Response.Listener<String> blockResponseListener = this::onBlockResponse;
    Response.ErrorListener blockErrorListener = this::onBlockError;
    Response.Listener<String> stickersResponseListener = this::syncStickers;
    /**
     * Sticker-sync failures are ignored. The same listener also serves as the error handler for
     * the user-status request in onCreate.
     */
    Response.ErrorListener stickersErrorListener = error -> { };
    /**
     * Makes seen-syncs alternate with load finishes. A load that starts a sync sets the flag, so
     * the next load finish only clears it; this keeps the sync's own Status update from starting
     * sync after sync.
     */
    boolean seenSyncPending = false;
    /**
     * JokeOrder of the oldest row in the current window. "0" tells onCreateLoader to work it out
     * again from messageLimit.
     */
    String lastJokeOrder = "0";
    /**
     * Set by the scroll handler so onLoadFinished keeps the reading position after loading older
     * rows instead of following the bottom.
     */
    boolean loadingOlderMessages = false;
    /**
     * True when the oldest loaded row has mType 1. It switches the options menu to the invite menu
     * and shows the accept and decline panel in place of the writing panel.
     */
    boolean isChatRequest = false;
    int lastResultState = 0;
    /**
     * Set after an upload fails, so the media loop stops before sending the remaining items; it is
     * reset when the upload thread ends.
     */
    private boolean sendingMedia = false;
    Response.Listener<String> reportResponseListener = this::onReportResponse;
    Response.ErrorListener reportErrorListener = this::onReportError;
    /**
     * Handles the server's answer to accepting a chat request; only a trimmed "1" counts as
     * success.
     */
    Response.Listener<String> acceptResponseListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            handleAcceptResponse((String) response);
        }

        public void handleAcceptResponse(String response) {
            try {
                pd.dismiss();
                if (response.trim().equals("1")) {
                    isChatRequest = false;
                    supportInvalidateOptionsMenu();
                    chatRequestLayout.setVisibility(View.GONE);
                    writingPanel.setVisibility(View.VISIBLE);
                    // The first row of the ascending cursor is the request itself. Its Content is
                    // copied into MessageText and mType is set to 0, so the row displays as an
                    // ordinary message and later loads no longer treat the chat as a request.
                    Cursor c = adapter.getCursor();
                    c.moveToFirst();
                    String msgText = c.getString(c.getColumnIndexOrThrow("Content"));
                    String msgid = c.getString(c.getColumnIndexOrThrow("_id"));
                    ContentValues cv = new ContentValues();
                    cv.put("MessageText", msgText);
                    cv.put("mType", 0);
                    getContentResolver().update(BahamContentProvider.CONTENT_URI_PrivateMessage, cv,
                            "_id=?", new String[]{msgid});

                } else {
                    // Any other answer leaves the request panel in place and shows the generic
                    // HTTP error.
                    mToast.ShowToast(PrivateMessage_Activity.this,
                            android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
                }
            } catch (Exception ignored) {
            }
        }
    };
    Response.ErrorListener acceptErrorListener = this::onAcceptError;
    Response.Listener<String> deleteResponseListener = error -> { };
    Response.ErrorListener deleteErrorListener = error -> { };
    Response.Listener<String> userStatusResponseListener = this::onUserStatusResponse;
    /**
     * Set when the status lookup reports a deleted account; showAccountDeleted then replaces the
     * writing panel.
     */
    boolean accountDeleted = false;
    Response.Listener<String> mediaResponseListener = this::parseStickerAndShow;
    Response.ErrorListener mediaErrorListener = this::onStickerError;
    /**
     * Last chat state this side broadcast. It lets sendComposingState and sendPausedState send
     * only on a change instead of on every keystroke.
     */
    ChatState chatState = ChatState.active;

    /**
     * Contextual action bar for multi-select. Every way out, whether an action, a dialog button or
     * closing the bar, clears both selection lists and redraws the list.
     */
    private final class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.pvmsg_action_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Reply is offered only when exactly one message is selected, since showReplayView
            // takes a single position.
            MenuItem item = menu.findItem(R.id.action_Replay);
            item.setVisible(Selected_MessagesID.size() == 1);

            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int i = item.getItemId();
            if (i == R.id.action_delete) {
                AlertDialog alert = new AlertDialog.Builder(PrivateMessage_Activity.this).create();
                alert.setMessage(getResources().getString(R.string.DeleteConfirm));
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialogInterface, i1) -> onDeleteCancelled(dialogInterface, i1));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialogInterface, i1) -> onDeleteConfirmed(dialogInterface, i1));
                alert.show();
                return true;
            } else if (i == R.id.action_Copy) {
                // Positions are sorted so the copied lines follow the order of the list, not the
                // order in which rows were tapped.
                Collections.sort(selectedPositions);
                String str = null;
                for (int i1 = 0; i1 < selectedPositions.size(); i1++) {
                    Cursor cr = adapter.getCursor();
                    cr.moveToPosition(selectedPositions.get(i1));
                    // Rows whose MessagePic or JokeSticker is longer than 2 characters after
                    // trimming are media or stickers, and they are left out of the copied text.
                    String photoURL = cr.getString(cr.getColumnIndex("MessagePic"));
                    String stikURL = cr.getString(cr.getColumnIndex("JokeSticker"));
                    if (photoURL == null)
                        photoURL = "";
                    if (stikURL == null)
                        stikURL = "";
                    if (photoURL.trim().length() > 2 || stikURL.trim().length() > 2)
                        continue;
                    // Texts are joined with newlines. If every selected row is skipped, str stays
                    // null and the clip is created with that null text.
                    if (str == null)
                        str = cr.getString(cr.getColumnIndex("MessageText"));
                    else
                        str = String.format("%s\n%s", str, cr.getString(cr.getColumnIndex("MessageText")));
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", str);
                clipboard.setPrimaryClip(clip);
                mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));

            } else if (i == R.id.action_Replay) {
                if (selectedPositions.size() == 1) {
                    showReplayView(selectedPositions.get(0));
                }
            }
            // Runs after copy and reply. Delete returned earlier, so its dialog buttons do this
            // cleanup once the user answers.
            actionMode.finish();
            Selected_MessagesID.clear();
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
            return true;
        }

        private void onDeleteCancelled(DialogInterface dialogInterface, int i) {
            actionMode.finish();
            Selected_MessagesID.clear();
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * Deletes each selected message by its _id, one provider call per row.
         */
        private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
            for (int i1 = 0; i1 < Selected_MessagesID.size(); i1++) {
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "_id=?", new String[]{String.valueOf(Selected_MessagesID.get(i1))});
            }
            actionMode.finish();
            Selected_MessagesID.clear();
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * Called both by finish() and when the user closes the bar; resetting MultiSelect makes
         * taps open the single-message menu again.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.notifyDataSetChanged();
            MultiSelect = false;
            Selected_MessagesID.clear();
            selectedPositions.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is marked secure, which blocks screenshots, unless IsDeveloper is set; the
        // flag is applied before the layout is inflated.
        if (!Public_Data.IsDeveloper)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_pv);
        // Restores the camera target path saved in onSaveInstanceState, so a capture result that
        // arrives after the activity was recreated can still find the file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null)
            cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));

        XMPPConfig.Enable_XMPP(this, false);
        SetRecorder();

        toolbar = findViewById(R.id.toolbar);
        layoutManager = new LinearLayoutManager(this);
        messagesList = findViewById(R.id.lv);

        pd = Public_Function.DefinePD(this);
        lastJokeOrder = "0";
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        messagesList.setLayoutManager(layoutManager);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.color.White)
                .showImageForEmptyUri(R.color.White)
                .showImageOnFail(R.color.White)
                .considerExifParams(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Options for the toolbar avatar: user_photo is shown while loading, for an empty URI and
        // on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        bindAttachViews();
        rootLayout = findViewById(R.id.root_view);
        loadBackground();
        chatRequestLayout = findViewById(R.id.lnChatRequest);
        writingPanel = findViewById(R.id.RelWritingPanel);
        Bundle extras = getIntent().getExtras();
        // Without extras, userId stays "0" and userName and profilePic stay at their defaults.
        if (extras != null) {
            userId = extras.getString("userid");
            profilePic = extras.getString("ProfilePic");
            userName = extras.getString("User_Name");
        }
        userStatusView = findViewById(R.id.txtUserStatus);
        pd = Public_Function.DefinePD(this);
        ImageViewRounded ivProfile = findViewById(R.id.img_Profile);
        TextView txtProfile = findViewById(R.id.txtTitle);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            txtProfile.setText(userName);
            ImageLoader.getInstance().displayImage(profilePic, ivProfile, options);
            toolbar.setTitle(null);
            getSupportActionBar().setTitle(null);
        }
        // Tapping the avatar opens ProfileActivity with the same id and name.
        ivProfile.setOnClickListener(v -> {
            Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
            intent.putExtra("userid", userId);
            intent.putExtra("User_Name", userName);
            startActivity(intent);
        });

        stickersView = findViewById(R.id.Bstickers);
        stickersView.set_sticker_selected(stickerClickListener);
        shadowView = findViewById(R.id.txt_shadow);
        // The shadow is the dimmed backdrop behind the attach menu and sticker panel; tapping it
        // closes whichever of them is open.
        shadowView.setOnClickListener(v -> {
            if (menuRevealed)
                hideMenu();
            if (stickerPanelShown)
                hideStickerPanel();
        });

        // Pages in older messages. When the top row is visible and the list already holds at least
        // messageLimit rows, the window grows by 25 and the loader restarts.
        messagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItems = layoutManager.findLastVisibleItemPosition();

                if (firstVisibleItems == 0) {
                    try {
                        // A list shorter than messageLimit already holds the whole conversation.
                        // For example, 18 rows with a limit of 25 start no reload.
                        if (canLoadMore && adapter.getItemCount() >= messageLimit) {
                            canLoadMore = false;
                            messageLimit += 25;
                            // Resetting to "0" makes onCreateLoader find the new, older floor for
                            // the larger window.
                            lastJokeOrder = "0";
                            loadingOlderMessages = true;
                            getSupportLoaderManager().restartLoader(0, null, PrivateMessage_Activity.this);
                            visibleCount = lastVisibleItems - firstVisibleItems;

                        }

                    } catch (Exception ignored) {

                    }
                }
            }
        });
        emojiButton = findViewById(R.id.emoji_btn);
        submitButton = findViewById(R.id.submit_btn);
        messageInput = findViewById(R.id.emojicon_edit_text);
        rootView = findViewById(R.id.root_view);
        attachButton = findViewById(R.id.imgImage);

        // Send stays hidden until there is text; the attach button takes its place, and the text
        // watcher swaps the two.
        submitButton.setVisibility(View.INVISIBLE);
        attachButton.setVisibility(View.VISIBLE);

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStickerPanel();
                revealMenu();
            }
        });
        // The touch handler given to the popup hides the keyboard and opens the sticker panel, and
        // returns true to consume the touch.
        emojiPopup = new EmojiconsPopup(rootView, this, (view, motionEvent) -> {
            messageInput.clearFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            stickersView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            stickerPanelShown = true;
            return true;
        });
        // Lets the popup match the soft keyboard's height so it can sit where the keyboard is.
        emojiPopup.setSizeForSoftKeyboard();
        emojiPopup.setOnEmojiconClickedListener(emojicon -> messageInput.append(emojicon.getEmoji()));
        emojiPopup.setOnEmojiconBackspaceClickedListener(view -> {
            // Backspace is delivered to the input as an ACTION_DOWN DEL key event, so it deletes
            // the same way the keyboard's own backspace would.
            KeyEvent event = new KeyEvent
                    (0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            messageInput.dispatchKeyEvent(event);
        });
        // The button goes back to the smiley icon whenever the popup closes, however it was
        // closed.
        emojiPopup.setOnDismissListener(() -> setIconResource(emojiButton, R.drawable.smiley));
        emojiPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // The popup shares the keyboard's space, so it is dismissed when the keyboard
                // closes.
                if (emojiPopup.isShowing())
                    emojiPopup.dismiss();
            }
        });
        emojiPopup.setOnEmojiconClickedListener(emojicon -> messageInput.append(emojicon.getEmoji()));
        emojiPopup.setOnEmojiconBackspaceClickedListener(view -> {
            KeyEvent event = new KeyEvent
                    (0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            messageInput.dispatchKeyEvent(event);
        });
        // If the keyboard is open, the popup is shown over it at once. Otherwise the input is
        // focused, showAtBottomPending waits for the keyboard, and the keyboard is requested. A
        // tap while the popup is showing dismisses it.
        emojiButton.setOnClickListener(view -> {
            hideStickerPanel();
            if (!emojiPopup.isShowing()) {
                if (emojiPopup.isKeyBoardOpen()) {
                    emojiPopup.showAtBottom();
                    setIconResource(emojiButton, R.drawable.ic_action_keyboard);
                } else {
                    messageInput.setFocusableInTouchMode(true);
                    messageInput.requestFocus();
                    emojiPopup.showAtBottomPending();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                    setIconResource(emojiButton, R.drawable.ic_action_keyboard);

                }
            } else {
                emojiPopup.dismiss();
            }
        });
        // Sends typed text. The input is cleared first; this fires afterTextChanged with empty
        // text, which broadcasts the paused state and brings the attach button back.
        submitButton.setOnClickListener(view -> {
            String msg = messageInput.getText().toString();
            messageInput.getText().clear();
            ContentValues cv = new ContentValues();
            cv.put("MessageTime", System.currentTimeMillis());
            cv.put("MessageOwnerID", userId);
            cv.put("MessageOwnerName", userName);
            // A profilePic longer than 5 characters is used as it is. Otherwise the newest
            // non-empty MessageOwnerPic stored for this user is reused; "LIMIT 0,1" is appended to
            // the sort order to take one row.
            if (profilePic != null) {
                if (profilePic.length() > 5) {
                    cv.put("MessageOwnerPic", profilePic);
                } else {
                    try {
                        Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_PrivateMessage, new String[]{"MessageOwnerPic"}
                                , "MessageOwnerID=? And MessageOwnerPic <>? ", new String[]{userId, ""}, "_id DESC LIMIT 0,1");
                        c.moveToFirst();
                        // When no earlier row has a picture, the column is left unset.
                        if (!c.isAfterLast()) {
                            cv.put("MessageOwnerPic", c.getString(c.getColumnIndex("MessageOwnerPic")));
                        }
                        c.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            cv.put("Status", 2);
            cv.put("MessageText", msg);
            cv.put("MessageDeliver", 0);
            cv.put("MessageType", 1);
            cv.put("JokeOrder", System.currentTimeMillis());
            cv.put("_id", System.currentTimeMillis());
            cv.put("Extra_Data", new Gson().toJson(ReplayData));
            if (XMPPUserCheck.isXMPPUser(PrivateMessage_Activity.this, userId) == 1) {
                cv.put("StanzaID", "0");
            }
            Uri file = getContentResolver().insert(BahamContentProvider.CONTENT_URI_PrivateMessage, cv);
            insertedMessageId = ContentUris.parseId(file);
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessage, null);
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessageList, null);

            // The error listener is built now around this row's id; the success listener reads the
            // id back from the server's response.
            MainNetwork.SendPrivateMessage(PrivateMessage_Activity.this, sendResponseListener, sendErrorListenerFor(insertedMessageId), msg, userId, insertedMessageId, "", ReplayData);
            if (ReplayData != null) {
                CleareReplayData();
            }
            // Scrolls to the end of the current list; the new row itself appears when the loader
            // reloads after the provider notification.
            messagesList.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        });
        registerForContextMenu(messagesList);

        getSupportLoaderManager().initLoader(0, null, this);
        // The adapter starts without a cursor. That lets onLoadFinished spot the first load and
        // jump straight to the bottom without animation.
        adapter = new PVMessagesAdapter(PrivateMessage_Activity.this, null, ConversationParentType.PV);

        messagesList.setAdapter(adapter);
        Public_Function.scheduleAlarm(this.getBaseContext(), .25);
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the private-message notification group when the conversation opens.
            notificationManager.cancel(NotificationGroup.PV.getValue());
        } catch (Exception ignored) {
        }
        submitButton.setEnabled(false);
        // Sends typing state as the text changes. sendComposingState broadcasts only on a change,
        // so a burst of keystrokes produces one IsTyping.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sendComposingState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the input sends the paused state before the buttons swap back.
                if (messageInput.getText().length() == 0) {
                    sendPausedState();
                }
                // Non-empty text hides the voice recorder and shows Send. The pop animation plays
                // only when the button was hidden, so further characters do not replay it.
                if (messageInput.getText().length() > 0) {
                    mRecordView.setVisibility(View.GONE);
                    RecordViewSpace.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                    submitButton.setImageDrawable(getResources().getDrawable(R.drawable.newsend));
                    attachButton.setVisibility(View.INVISIBLE);
                    attachButton.setEnabled(false);
                    if (submitButton.getVisibility() == View.INVISIBLE) {
                        Animation animPopup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.msg_popeup);
                        submitButton.startAnimation(animPopup);
                    }
                    submitButton.setVisibility(View.VISIBLE);

                } else {
                    mRecordView.setVisibility(View.VISIBLE);
                    RecordViewSpace.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                    submitButton.setVisibility(View.INVISIBLE);
                    attachButton.setEnabled(true);
                    if (attachButton.getVisibility() == View.INVISIBLE) {
                        Animation animPopup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.msg_popeup);
                        attachButton.startAnimation(animPopup);
                    }

                    attachButton.setVisibility(View.VISIBLE);

                }
            }
        });
        // A tap first closes the attach menu or the sticker panel. If the sticker bottom sheet is
        // open, the tap only hides it. Otherwise it toggles the row in multi-select, or opens the
        // per-message menu.
        ItemClickSupport.addTo(messagesList).setOnItemClickListener((recyclerView, position, v) -> {


            Cursor c = adapter.getCursor();
            c.moveToPosition(position);
            try {
                if (menuRevealed)
                    hideMenu();
                else if (stickerPanelShown)
                    hideStickerPanel();
                if (StickerBottomSheetIsShow) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    long msg_id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    if (MultiSelect) {
                        // The index is looked up in the id list and used for both lists, because
                        // the two are kept parallel.
                        if (Selected_MessagesID.contains(msg_id)) {
                            int index = Selected_MessagesID.indexOf(msg_id);
                            Selected_MessagesID.remove(index);
                            selectedPositions.remove(index);
                        } else {
                            Selected_MessagesID.add(msg_id);
                            selectedPositions.add(position);
                        }
                        // Invalidating re-runs onPrepareActionMode, so Reply appears or disappears
                        // as the count moves to or away from one.
                        actionMode.invalidate();

                    } else {
                        showMessageMenu(position);
                    }
                    // Deselecting the last row ends selection. This is also reached after a plain
                    // tap, where no action mode may exist, so the finish call is wrapped.
                    if (Selected_MessagesID.size() < 1) {
                        try {
                            actionMode.finish();

                        } catch (Exception ignored) {
                        }
                        Selected_MessagesID.clear();
                        selectedPositions.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }

        });
        // A long press while selecting cancels the whole selection. Otherwise it starts
        // multi-select with the pressed row. Returning true consumes the event, so no click
        // follows on release.
        ItemClickSupport.addTo(messagesList).setOnItemLongClickListener((recyclerView, position, v) -> {

            // A row's _id is read before the branch, so a failure reading the cursor ends the
            // handler through the catch, and the event is still consumed.
            try {
                Cursor c = adapter.getCursor();
                c.moveToPosition(position);
                long msg_id = c.getLong(c.getColumnIndexOrThrow("_id"));
                if (MultiSelect) {
                    actionMode.finish();
                    Selected_MessagesID.clear();
                    selectedPositions.clear();
                } else {
                    Selected_MessagesID.add(msg_id);
                    selectedPositions.add(position);

                    // Opens the contextual bar; SelectionCallback owns the selection from here
                    // until it is destroyed.
                    actionMode = startSupportActionMode(new SelectionCallback());
                    MultiSelect = true;
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
            return true;
        });
        // "0" means the owned stickers have not been stored yet; syncStickers writes "1" after
        // inserting them.
        int rs = Integer.valueOf(ShareData.getData(getBaseContext(), "sync_stickers", "0"));
        if (rs == 0)
            MainNetwork.getMyStikers(PrivateMessage_Activity.this, stickersResponseListener, stickersErrorListener);
        MainNetwork.get_user_status(getBaseContext(), userStatusResponseListener, stickersErrorListener, userId);
        initAudioPlayer();

        // Registered here and unregistered in onDestroy; it only hears LocalBroadcastManager
        // intents with XMPP_USER_ACTION.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatStateReceiver, new IntentFilter(XMPP_USER_ACTION));
        // When isXMPPUser returns 0, a SearchUser broadcast goes to this app's own package, with
        // the user id as body and the id plus XMPPServerAddress as recipient.
        if (XMPPUserCheck.isXMPPUser(this, userId) == 0) {
            Intent sendMessage = new Intent("ir.melvono.baham2.sendmessage");
            sendMessage.putExtra("b_body", userId);
            sendMessage.putExtra("b_type", XMPPMessageType.SearchUser);
            sendMessage.putExtra("b_to", userId + XMPPConfig.XMPPServerAddress);
            sendMessage.setPackage(getPackageName());
            sendBroadcast(sendMessage);
        }
        AttachBottomSheet();
        afterOnCreate();
    }

    /**
     * Fills the composer from shared content in the "SData" extra. Text goes into the input, an
     * image goes through MediaSelectorActivity with request 2048, and video and sound go to
     * getVideo and getAudio.
     */
    private void initAudioPlayer() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mShareData data = (mShareData) extras.getSerializable("SData");
            if (data != null) {
                switch (data.getType()) {
                    case Text:
                        messageInput.setText(data.getText());
                        break;
                    case Image:
                        SelectedMedia.clear();
                        SelectedMedia.add(new MediaData(data.getURL()));
                        // The shared text becomes the image caption only when it is longer than 2
                        // characters.
                        if (data.getText().length() > 2 && SelectedMedia.size() > 0)
                            SelectedMedia.get(0).setText(data.getText());
                        startActivityForResult(new Intent(this, MediaSelectorActivity.class).putParcelableArrayListExtra("Data", SelectedMedia)
                                , 2048);
                        return;
                    case Video:
                        getVideo(data.getURL(), data.getText());
                        break;
                    case Sound:
                        getAudio(data.getURL(), data.getText());
                        break;
                }
            }
        }
    }

    /**
     * Shows the per-message menu. Item 0 copies the text, 1 starts a reply and 2 deletes after
     * confirmation, so the order of R.array.ConversationItemMenus must match these indices.
     */
    private void showMessageMenu(int position) {
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        long msg_id = c.getLong(c.getColumnIndexOrThrow("_id"));
        String MSGText = c.getString(c.getColumnIndex("MessageText"));
        String[] options = getResources().getStringArray(R.array.ConversationItemMenus);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    Public_Function.CopyText(this, MSGText);
                    break;
                case 1:
                    showReplayView(position);
                    break;
                case 2:
                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setMessage(getResources().getString(R.string.DeleteConfirmThis));
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialogInterface1, i1) -> {
                    });
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialogInterface1, i1) -> {
                        // Deletes only this row, by the _id captured when the menu opened, not by
                        // the position, which may change.
                        getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "_id=?", new String[]{String.valueOf(msg_id)});
                        adapter.notifyDataSetChanged();
                    });
                    alert.show();
                    break;
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Each cleanup step has its own try, so a failure in one does not skip the rest. The steps
        // drop the background, free the sticker view, refresh the launcher badge, unregister the
        // receiver and cancel the typing reset.
        super.onDestroy();
        try {
            findViewById(R.id.root_view).setBackgroundResource(0);
        } catch (Exception ignored) {
        }
        try {
            stickersView.Destroy(getBaseContext());
        } catch (Exception ignored) {
        }
        try {
            // The launcher badge is set from the unread count as it stands when this screen
            // closes.
            int notificationCount = Public_Function.getUnReadedMessagesCount(getBaseContext());
            ShortcutBadger.applyCount(getBaseContext(), notificationCount);
        } catch (Exception ignored) {
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatStateReceiver);
        } catch (Exception ignored) {
        }
        try {
            if (handler != null) {
                handler.removeCallbacks(typingResetTask);
                handler = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Publishes the open chat's id in Public_Data.ChatUserID. An empty id becomes 0, and a
            // non-numeric id throws and is ignored; for example, "42" becomes 42.
            if (userId != null) {
                Public_Data.ChatUserID = Integer.valueOf(userId.isEmpty() ? "0" : userId);
            }
            pr.Print("ChatWith : " + Public_Data.ChatUserID);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera target path is saved, since a capture may finish after the activity is
        // recreated.
        if (cameraImageFile != null)
            outState.putString("cameraImageFile", cameraImageFile.getPath());
    }

    /**
     * Looks up the attach menu, its buttons and the overlay. The Attach_Hide button is wired to
     * hideMenu here; the other buttons reach menuClick through their tags.
     */
    private void bindAttachViews() {
        attachMenu = findViewById(R.id.the_menu);
        attachAudioButton = findViewById(R.id.Attach_Audio);
        attachCameraButton = findViewById(R.id.Attach_Camera);
        attachGalleryButton = findViewById(R.id.Attach_Gallery);
        attachVideoButton = findViewById(R.id.Attach_Video);
        attachHideButton = findViewById(R.id.Attach_Hide);
        overlayView = findViewById(R.id.overlay);
        attachHideButton.setOnClickListener(v -> hideMenu());

    }

    /**
     * Slides the attach menu up over the overlay and pops its buttons one after another: audio at
     * 50 ms, camera at 100, gallery at 150, video at 200 and hide at 250.
     */
    public void revealMenu() {
        menuRevealed = true;
        attachMenu.setVisibility(View.INVISIBLE);

        Animation animProgress = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        attachMenu.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        attachMenu.startAnimation(animProgress);

        Animation AudioSlide1 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation AudioSlide2 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation AudioSlide3 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation AudioSlide4 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation AudioSlide5 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation AudioSlide6 = AnimationUtils.loadAnimation(this, R.anim.popeup);

        AudioSlide1.setStartOffset(50);
        AudioSlide2.setStartOffset(100);
        AudioSlide3.setStartOffset(150);
        AudioSlide4.setStartOffset(200);
        AudioSlide5.setStartOffset(250);
        AudioSlide6.setStartOffset(300);

        attachAudioButton.startAnimation(AudioSlide1);
        attachCameraButton.startAnimation(AudioSlide2);
        attachGalleryButton.startAnimation(AudioSlide3);
        attachVideoButton.startAnimation(AudioSlide4);
        attachHideButton.startAnimation(AudioSlide5);
    }

    private void hideStickerPanel() {
        stickersView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        stickerPanelShown = false;
    }

    /**
     * Shrinks the menu with a circular reveal from its full width down to radius 0. The centre is
     * 200 px left of the right edge, on the top edge. The menu and overlay are set to GONE only
     * once the animation ends.
     */
    public void hideMenu() {
        menuRevealed = false;

        int x = attachMenu.getRight() - 200;
        int y = attachMenu.getTop();
        int startRadius = attachMenu.getWidth();
        int endRadius = 0;
        SupportAnimator anim = ViewAnimationUtils.createCircularReveal(attachMenu, x, y, startRadius, endRadius);
        anim.addListener(new SupportAnimator.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd() {
                attachMenu.setVisibility(View.INVISIBLE);
                attachMenu.setVisibility(View.GONE);
                overlayView.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    private void setIconResource(ImageView imageView, int newImageResource) {
        imageView.setImageResource(newImageResource);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // A pending chat request gets the invite menu. Otherwise the chat menu is used, and its
        // sticker item is given a custom action view with a badge.
        if (isChatRequest) {
            inflater.inflate(R.menu.invate, menu);
        } else {
            inflater.inflate(R.menu.chat, menu);
            final MenuItem stickerItem = menu.findItem(R.id.action_Sticker);
            MenuItemCompat.setActionView(stickerItem, R.layout.sticker_badge);
            ImageView cartBadge = MenuItemCompat.getActionView(stickerItem).findViewById(R.id.img_new);
            MenuItemCompat.getActionView(stickerItem).findViewById(R.id.Rel_Sticker).setOnClickListener(v -> {
                // Toggles the sticker panel, hiding the keyboard when opening it. The flag is
                // flipped after the views change, and the attach menu is closed either way.
                if (stickerPanelShown) {
                    stickersView.setVisibility(View.INVISIBLE);
                    shadowView.setVisibility(View.INVISIBLE);
                } else {
                    messageInput.clearFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    stickersView.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.VISIBLE);
                }
                stickerPanelShown = !stickerPanelShown;
                hideMenu();
            });
            // The badge is shown when the stored "LSID" and "MyLSID" values differ.
            int MyLSID = Integer.valueOf(ShareData.getData(getBaseContext(), "LSID", "0"));
            int MSID = Integer.valueOf(ShareData.getData(getBaseContext(), "MyLSID", "0"));
            if (MyLSID != MSID) {
                cartBadge.setVisibility(View.VISIBLE);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_CleareMessages:
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getString(R.string.ClearePVMessages));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.accept), (dialogInterface, i) -> clearConversation(dialogInterface, i));
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Cancel2), (dialogInterface, i) -> dismissDialog(dialogInterface, i));
                alert.setMessage(String.format(getResources().getString(R.string.ClearePVMessagesText), userName));
                alert.show();
                break;
            case R.id.action_Block: {
                String[] options = getResources().getStringArray(R.array.BlockOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(options, (dialogInterface, i) -> onBlockOptionSelected(dialogInterface, i));
                builder.create().show();
                break;
            }
            case R.id.action_profile_link:
                Intent I = new Intent(getBaseContext(), ProfileActivity.class);
                I.putExtra("userid", userId);
                I.putExtra("User_Name", userName);
                startActivity(I);
                break;
            // Up first closes the attach menu, then the sticker panel, and leaves the screen only
            // when neither is open.
            case android.R.id.home:
                if (menuRevealed)
                    hideMenu();
                else if (stickerPanelShown)
                    hideStickerPanel();
                else
                    finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Option 0 blocks after a confirmation, running Block_For_Chat on a new thread. Option 1 opens
     * a reason list and sends the reason as a 1-based index, so the first reason is sent as "1".
     */
    private void onBlockOptionSelected(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0:
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setMessage(getResources().getString(R.string.Block_For_Chat));
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialogInterface1, i1) -> {
                });
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialogInterface1, i1) -> {
                    pd.show();
                    new Thread(() -> MainNetwork.Block_For_Chat(PrivateMessage_Activity.this, blockResponseListener, blockErrorListener, userId)).start();
                });
                alert.show();
                break;
            case 1:
                String[] options = getResources().getStringArray(R.array.BlockAndReportOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(options, (dialogInterface1, i1) -> {
                    pd.show();
                    MainNetwork.ReportChatRequest(getBaseContext(), reportResponseListener, reportErrorListener, userId, String.valueOf(i1 + 1));
                });
                builder.create().show();
                break;
        }
    }

    /**
     * Deletes every stored row with this MessageOwnerID, which clears the whole conversation.
     */
    private void clearConversation(DialogInterface dialogInterface, int i) {
        getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "MessageOwnerID=?", new String[]{String.valueOf(userId)});
        dialogInterface.dismiss();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Builds an error listener around the given row id, so each send marks its own row with
     * MessageDeliver -1 when the request fails.
     */
    private Response.ErrorListener sendErrorListenerFor(long id) {
        return error -> {
            ContentValues cv = new ContentValues();
            cv.put("MessageDeliver", -1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_PrivateMessage, cv,
                    "_id=?", new String[]{String.valueOf(id)});
        };
    }

    /**
     * Shows the server's block response; the positive button runs finishAfterBlock, and the other
     * button just closes the dialog.
     */
    private void onBlockResponse(String str) {
        pd.dismiss();
        Public_Function.ShowJsonDialog(this, str, (dialogInterface, i) -> finishAfterBlock(), (dialogInterface, i) -> dialogInterface.dismiss());
    }

    /**
     * After a block, the conversation is deleted and the conversation list is notified. The first
     * time, while "blockmsg" is "0", a help dialog comes before leaving; after that the screen
     * closes at once.
     */
    private void finishAfterBlock() {
        mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_info, getResources().getString(R.string.success_block));
        getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "MessageOwnerID=?", new String[]{userId});
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessageList, null);
        if (ShareData.getData(getBaseContext(), "blockmsg", "0").equals("0")) {
            AlertDialog alert = new AlertDialog.Builder(PrivateMessage_Activity.this).create();
            alert.setMessage(getResources().getString(R.string.HelpText));
            alert.setTitle(getResources().getString(R.string.Help));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Ok), (dialogInterface, i) -> onHelpConfirmed(dialogInterface, i));
            alert.show();
        } else {
            finish();
        }
    }

    private void onHelpConfirmed(DialogInterface dialogInterface, int i) {
        // Stored so the help dialog appears only on the first block.
        ShareData.saveData(getBaseContext(), "blockmsg", "1");
        dialogInterface.dismiss();
        finish();
    }

    private void onBlockError(VolleyError volleyError) {
        pd.dismiss();
        mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
    }

    /**
     * Stores the user's stickers from a JSON array of Sticker. Each row keeps SID and SCount, plus
     * SSpecial built from the id followed by special plus 5; for example, id 7 and special 1 give
     * "76" before encryption.
     */
    private void syncStickers(String response) {
        try {
            if (!isFinishing()) {
                List<Sticker> stickerList;
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                Type listType = new TypeToken<List<Sticker>>() {
                }.getType();
                stickerList = gson.fromJson(response, listType);
                for (Sticker s : stickerList) {
                    ContentValues cv = new ContentValues();
                    String st = s.getID() + String.valueOf(s.getSpecial() + 5);
                    try {
                        // If encryption throws one of the listed exceptions, the unencrypted
                        // string is stored in its place.
                        st = new EncryptionTool().encrypt(st.trim(), Public_Data.Key, Public_Data.IV);
                    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException ignored) {
                    }
                    cv.put("SSpecial", st);
                    cv.put("SID", s.getID());
                    cv.put("SCount", s.getCount());
                    getContentResolver().insert(BahamContentProvider.CONTENT_URI_Stickers, cv);
                }
                // The flag is written only after every insert has succeeded; any throw inside the
                // loop leaves it "0", so the next onCreate fetches again.
                ShareData.saveData(getBaseContext(), "sync_stickers", "1");
                getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Stickers, null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The query and broadcasts run on a new thread so onLoadFinished does not block the UI thread.
     */
    private void startSeenSync() {
        seenSyncPending = true;
        String[] projection = {"MessageOwnerID", "StanzaID"};
        new Thread(() -> Thread_SendSeen(projection)).start();
    }

    /**
     * While the XMPP connection is CONNECTED, a Seen broadcast is sent for each of this user's
     * rows with Status 1 and a non-empty StanzaID, carrying that stanza id. The update below runs
     * whether or not that happened.
     */
    private void Thread_SendSeen(String[] projection) {
        if (RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.CONNECTED)) {
            Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_PrivateMessage, projection, "MessageOwnerID=? AND Status=? AND StanzaID<>?", new String[]{userId, "1", ""}, null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String stanzaId = c.getString(c.getColumnIndex("StanzaID"));
                pr.Print("Send Seen : " + stanzaId);
                Intent sendMessage = new Intent("ir.melvono.baham2.sendmessage");
                sendMessage.putExtra("b_body", stanzaId);
                sendMessage.putExtra("b_type", XMPPMessageType.Seen);
                sendMessage.putExtra("b_to", userId + XMPPConfig.XMPPServerAddress);
                sendMessage.setPackage(getPackageName());
                sendBroadcast(sendMessage);
            }
            c.close();
        }
        // Every row from this user still at Status 1 is set to Status 3 with MessageDeliver 0.
        // This provider update is what the seenSyncPending alternation counts on.
        ContentValues cv = new ContentValues();
        cv.put("Status", "3");
        cv.put("MessageDeliver", "0");
        String selection = "MessageOwnerID=? AND Status=?";
        getContentResolver().update(BahamContentProvider.CONTENT_URI_PrivateMessage, cv, selection,
                new String[]{userId, "1"});
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The first column opens a sub-select so the newest rows can be limited and then re-ordered ascending
        String[] projection = {" * FROM ( SELECT _id"
                , "MessageOwnerID", "MessageText", "MessageTime", "MessageOwnerPic", "MessagePic", "MessageOwnerName", "FSize", "FTitle", "FLenght"
                , "MessageType", "MessageDeliver", "JokeSticker", "JokeOrder", "mType", "Content", "ScreenShot", "Extra_Data", "MRealURl"};
        // A first query with the limited inner select returns the newest messageLimit rows in
        // ascending order; its first row is the oldest row in the window, and its JokeOrder
        // becomes the floor.
        try {
            // The floor is worked out only when it is "0", that is on the first load and after a
            // scroll to the top. Other reloads keep it, so new rows with a larger JokeOrder join
            // the window without dropping older ones.
            if (lastJokeOrder.equals("0")) {
                Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_PrivateMessage, projection, "MessageOwnerID=?", new String[]{String.valueOf(userId)},
                        "JokeOrder DESC LIMIT 0," + messageLimit + ") ORDER BY JokeOrder"
                );
                if (c != null) {
                    c.moveToFirst();
                    // An empty conversation leaves lastJokeOrder at "0".
                    if (!c.isAfterLast()) {
                        lastJokeOrder = c.getString(c.getColumnIndex("JokeOrder"));
                    }
                    c.close();
                }
            }
        } catch (Exception ignored) {
        }
        // The loader keeps every row at or above the floor. Example: with a limit of 25 and 40
        // stored rows, the floor is the 25th-newest row; a message sent later still appears,
        // giving 26 rows.
        return new CursorLoader(this, BahamContentProvider.CONTENT_URI_PrivateMessage, projection, "MessageOwnerID=? AND JokeOrder >=?", new String[]{userId, lastJokeOrder},
                "JokeOrder DESC ) ORDER BY JokeOrder");

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // isLastRow means the user was at the bottom before the swap. Example: 30 rows with the
        // last visible index at 29 gives 29 + 1 = 30, so the list follows new rows down.
        boolean isLastRow = false;
        int last = adapter.getItemCount();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        lastVisiblePosition += 1;
        if (lastVisiblePosition == last)
            isLastRow = true;
        boolean isFirstRow = false;
        // A null cursor means this is the first load, which jumps to the bottom without a smooth
        // scroll.
        if (adapter.getCursor() == null)
            isFirstRow = true;
        adapter.swapCursor(cursor);
        if (loadingOlderMessages) {
            loadingOlderMessages = false;
            // More older rows can exist only when the result filled the window exactly. With a
            // limit of 50 and 43 rows, k is 7, and paging stays off.
            int k = messageLimit - cursor.getCount();
            if (k == 0)
                canLoadMore = true;
            // The target is the number of rows added above plus the old visible span. Going from
            // 25 to 50 rows with a span of 8 scrolls to position 33, which keeps the rows the user
            // was reading in view.
            messagesList.getLayoutManager().scrollToPosition((cursor.getCount() - last) + visibleCount);
        } else
            canLoadMore = true;
        if (!seenSyncPending)
            startSeenSync();
        else
            seenSyncPending = false;
        if (isLastRow && adapter.getItemCount() > 0) {
            if (isFirstRow)
                messagesList.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
            else
                messagesList.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
        if (adapter.getCursor() != null) {
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                // The oldest row's mType decides whether this chat is a pending request. If it is,
                // the request panel is shown and DeleteSinglePVMessage is sent for that row's id,
                // with its responses ignored.
                isChatRequest = cursor.getInt(cursor.getColumnIndexOrThrow("mType")) == 1;
                if (isChatRequest) {
                    showChatRequestPanel();
                    lastMessageId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    MainNetwork.DeleteSinglePVMessage(getBaseContext(), deleteResponseListener, deleteErrorListener, lastMessageId);
                }
                // If the newest row came from the other user (MessageType 2) less than 120000 ms
                // ago, the status shows Online. For example, a message 90 seconds old qualifies.
                cursor.moveToLast();
                if (cursor.getInt(cursor.getColumnIndex("MessageType")) == 2 && cursor.getLong(cursor.getColumnIndex("MessageTime")) + 120000 > System.currentTimeMillis()) {
                    userStatusView.setText(R.string.Online);
                }
            }
        }
    }

    /**
     * The progress dialog shown here is dismissed by both the accept response listener and the
     * accept error listener.
     */
    private void acceptChatRequest() {
        pd.show();
        MainNetwork.AcceptChatRequest(getBaseContext(), acceptResponseListener, acceptErrorListener, userId);

    }

    /**
     * Rebuilds the menu as the invite menu, removes the chat background, and swaps the writing
     * panel for the accept and decline panel.
     */
    private void showChatRequestPanel() {
        supportInvalidateOptionsMenu();
        final CardView btnAccept = findViewById(R.id.btnAccept);
        CardView btnDecline = findViewById(R.id.btnDecline);
        rootLayout.setBackgroundResource(0);
        chatRequestLayout.setVisibility(View.VISIBLE);
        writingPanel.setVisibility(View.GONE);
        if (btnAccept != null)
            btnAccept.setOnClickListener(v -> acceptChatRequest());
        if (btnDecline != null)
            btnDecline.setOnClickListener(v -> hideBottomSheet(v));
    }

    private void hideBottomSheet(View view) {
        showDeclineOptions();
    }

    /**
     * Option 0 deletes the conversation and closes the screen, option 1 blocks after a
     * confirmation, and option 2 reports with a 1-based reason index.
     */
    private void showDeclineOptions() {
        String[] options = getResources().getStringArray(R.array.DeclineOptions);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "MessageOwnerID=?", new String[]{userId});
                    getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessageList, null);
                    mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_info, getResources().getString(R.string.SkippIsSuccess));
                    finish();
                    break;
                case 1:
                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setMessage(getResources().getString(R.string.Block_For_Chat));
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialogInterface1, i1) -> {
                    });
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialogInterface1, i1) -> {
                        pd.show();
                        new Thread(() -> MainNetwork.Block_For_Chat(PrivateMessage_Activity.this, blockResponseListener, blockErrorListener, userId)).start();
                    });
                    alert.show();
                    break;
                case 2:
                    String[] reportOptions = getResources().getStringArray(R.array.BlockAndReportOptions);
                    AlertDialog.Builder reportBuilder = new AlertDialog.Builder(this);
                    reportBuilder.setItems(reportOptions, (dialogInterface1, i1) -> {
                        pd.show();
                        MainNetwork.ReportChatRequest(getBaseContext(), reportResponseListener, reportErrorListener, userId, String.valueOf(i1 + 1));
                    });
                    reportBuilder.create().show();
                    break;
            }
        });
        builder.create().show();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset, so the list no longer reads from
        // it.
        adapter.swapCursor(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lastResultState = 0;
        String path = "";
        // The request codes match those started in menuClick: 11 is the camera, 12 (0xc) the photo
        // picker, 13 (0xd) video and 14 (0xe) audio. 2048 is MediaSelectorActivity.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    handlePickedMedia(data, 1);
                } else {
                    // A cancelled capture deletes the empty file that menuClick created for the
                    // camera.
                    try {
                        cameraImageFile.delete();
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        handlePickedMedia(data, 0);
                    }
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        path = Public_Function.getPath(getBaseContext(), selectedImage);
                        getVideo(path, null);
                    }
                }
                break;

            case 14:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri myUri = data.getData();
                        path = Public_Function.getPath(this, myUri);
                        getAudio(path, null);
                    }
                }
                break;
            // Earlier selections are cleared even when the selector is cancelled. On OK, only the
            // items marked selected are kept and uploaded.
            case 2048:
                if (SelectedMediaItems != null) {
                    SelectedMediaItems.clear();
                }
                SelectedMedia.clear();
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle5 = data.getExtras();
                        ArrayList<MediaData> selectedItems2 = bundle5.getParcelableArrayList("Data");
                        for (int i2 = 0; i2 < selectedItems2.size(); i2++) {
                            if (selectedItems2.get(i2).isSelected())
                                SelectedMedia.add(selectedItems2.get(i2));
                        }
                        SendRequestByGallery();
                    }
                }
                break;
        }
    }

    /**
     * Builds SelectedMedia and opens MediaSelectorActivity with request 2048. A mode of 0 means
     * picked photos, and any other value means the camera file. Each image is compressed into
     * Public_Data.PVImages first.
     */
    private void handlePickedMedia(Intent data, int n) {
        SelectedMedia = new ArrayList<>();
        if (n == 0) {
            if (data != null) {
                try {
                    SelectedMediaItems = MediaPickerActivity.getMediaItemSelected(data);
                    // Shows the MaxAxForPost toast when more than 15 photos are picked.
                    if (SelectedMediaItems.size() > 15) {
                        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.MaxAxForPost));
                    }

                    if (SelectedMediaItems.size() > 0) {
                        for (int i = 0; i < SelectedMediaItems.size(); i++) {
                            SelectedMedia.add(new MediaData(Public_Function.CompressImage(getBaseContext(), SelectedMediaItems.get(i).getPathOrigin(getBaseContext()), Public_Data.PVImages)));
                        }
                    } else
                        return;

                    startActivityForResult(new Intent(this, MediaSelectorActivity.class).putParcelableArrayListExtra("Data", SelectedMedia)
                            , 2048);
                    SelectedMediaItems.clear();
                } catch (Exception ignored) {
                }
            }
        } else {
            // The captured photo is compressed, and then the original file is deleted, since only
            // the compressed copy is sent on.
            String str = Public_Function.CompressImage(getBaseContext(), cameraImageFile.getPath(), Public_Data.PVImages);
            SelectedMedia.add(new MediaData(str));
            Intent s = new Intent(this, MediaSelectorActivity.class);
            s.putParcelableArrayListExtra("Data", SelectedMedia);
            startActivityForResult(s, 2048);
            try {
                cameraImageFile.delete();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost open layer first: the attach menu, then the sticker panel,
        // then the sticker bottom sheet, and only then the screen.
        if (menuRevealed)
            hideMenu();
        else if (stickerPanelShown)
            hideStickerPanel();
        else if (StickerBottomSheetIsShow) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else
            finish();
    }

    /**
     * Wired from the layout. The tapped view's tag holds 1 for camera, 2 for gallery, 3 for video
     * or 4 for audio. The camera gets a new timestamp-named .jpg in tmpAddress, and the gallery
     * picker reopens with the earlier selection preselected.
     */
    public void menuClick(View view) {
        hideMenu();
        android.content.Intent intent = null;
        int requestCode = 0;
        int type = Integer.valueOf(view.getTag().toString());

        MediaOptions.Builder builder = new MediaOptions.Builder();
        MediaOptions options = null;
        switch (type) {
            case 1:
                cameraImageFile = new File(Public_Data.tmpAddress + "/" + System.currentTimeMillis() + ".jpg");
                try {
                    cameraImageFile.createNewFile();
                } catch (Exception ignored) {
                }
                intent = Public_Function.prepareCameraIntent(this, cameraImageFile);
                startActivityForResult(intent, 11);
                break;
            case 2:
                options = builder.canSelectMultiPhoto(true).selectPhoto().setMediaListSelected(SelectedMediaItems).build();
                requestCode = 0xc;
                break;
            case 3:
                intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 0xd);
                break;
            case 4:
                intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, 0xe);
                break;
        }
        if (options != null)
            MediaPickerActivity.open(this, requestCode, options);
    }

    private void onReportResponse(String str) {
        try {
            // The positive button of the server's report response runs finishAfterBlock, which
            // also deletes the conversation.
            pd.dismiss();
            Public_Function.ShowJsonDialog(PrivateMessage_Activity.this, str, (dialogInterface, i) -> finishAfterBlock(), (dialogInterface, i) -> {
            });
        } catch (Exception ex) {
            showDismissProgressWithError();
        }
    }

    private void showDismissProgressWithError() {
        pd.dismiss();
        mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
    }

    private void onReportError(VolleyError volleyError) {
        pd.dismiss();
        mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
    }

    private void onAcceptError(VolleyError volleyError) {
        pd.dismiss();
        mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
    }

    /**
     * Uploads each item in SelectedMedia on a background thread, one at a time. For each it
     * inserts a local row, broadcasts a sending state, uploads synchronously, and then either
     * records the URL and calls SendPic_OnPV or gives up on that item and stops the loop.
     */
    @Override
    protected void SendRequestByGallery() {
        LinearLayout top = findViewById(R.id.TopOfFooter);
        top.removeAllViews();
        new Thread(() -> {
            List<String> FileURL = new ArrayList<>();
            String Title, FileSize;
            long TheLong;
            ContentValues cv;
            if (SelectedMediaItems != null) {
                SelectedMediaItems.clear();
            }
            int i = 1;
            for (MediaData s : SelectedMedia) {
                if (sendingMedia)
                    break;
                int finalI = i;
                runOnUiThread(() -> {
                    // Shows "sending" for a single item, or "sending i of n" with digits converted
                    // for display. For example, the second of 3 items shows 2 and 3.
                    if (SelectedMedia.size() == 1)
                        pd.setMessage(getString(R.string.sending));
                    else
                        pd.setMessage(Public_Function.convertEngNumToFa(getString(R.string.sending) + " "
                                + String.valueOf(finalI) + " " + getString(R.string.Az) + " " + SelectedMedia.size()));
                    pd.show();
                });
                i++;
                Title = "";
                try {
                    // The title is the file name minus its last four characters. For example,
                    // ".../IMG_1.jpg" gives "IMG_1"; on failure it stays empty.
                    Title = s.getUrl().substring(s.getUrl().lastIndexOf('/') + 1, s.getUrl().length() - 4).trim();
                } catch (Exception ignored) {
                }
                FileSize = String.valueOf(s.getFileSize());
                TheLong = System.currentTimeMillis();
                FileURL.clear();
                FileURL.add(s.getUrl());

                cv = new ContentValues();
                cv.put("MessageTime", TheLong);
                cv.put("MessageOwnerID", userId);
                cv.put("MessageOwnerName", userName);
                try {
                    // As in the text send, the newest stored picture for this user is reused as
                    // the row's owner picture.
                    Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_PrivateMessage, new String[]{"MessageOwnerPic"}
                            , "MessageOwnerID=? And MessageOwnerPic <>? ", new String[]{userId, ""}, "_id DESC LIMIT 0,1");
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        cv.put("MessageOwnerPic", c.getString(c.getColumnIndex("MessageOwnerPic")));
                    }
                    c.close();
                } catch (Exception ignored) {
                }
                // A screenshot path longer than 2 characters marks a video thumbnail. It is moved
                // into VideoScreenshotTemp, falling back to the old path if the rename fails, and
                // is uploaded as a second file.
                if (s.getScreenShotURL().length() > 2) {
                    try {
                        File oldFile = new File(s.getScreenShotURL());
                        File newFile = new File(Public_Data.VideoScreenshotTemp, oldFile.getName());
                        boolean success = oldFile.renameTo(newFile);
                        if (success)
                            s.setScreenShotURL(newFile.getPath());
                        else
                            s.setScreenShotURL(oldFile.getPath());
                        FileURL.add(s.getScreenShotURL());
                    } catch (Exception ignored) {
                    }
                }

                cv.put("Status", 2);
                cv.put("MessageType", 1);
                cv.put("JokeOrder", TheLong);
                cv.put("_id", TheLong);
                // MessagePic holds the first local file path, so the row can be displayed before
                // the upload finishes.
                cv.put("MessagePic", FileURL.get(0));
                cv.put("FSize", s.getFileSize());
                cv.put("FTitle", Title);
                cv.put("FLenght", s.getVideoLength());
                cv.put("MessageText", s.getText());
                cv.put("ScreenShot", s.getScreenShotURL());
                cv.put("MessageDeliver", 0);
                cv.put("Extra_Data", new Gson().toJson(ReplayData));
                if (XMPPUserCheck.isXMPPUser(this, userId) == 1) {
                    cv.put("StanzaID", "0");
                }
                Uri uri = getContentResolver().insert(BahamContentProvider.CONTENT_URI_PrivateMessage, cv);
                insertedMessageId = ContentUris.parseId(uri);
                getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessage, null);
                getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_PrivateMessageList, null);
                switch (s.getMediaType()) {
                    case Image:
                        SendXMPPMessage(XMPP_ChatState.SendingPhoto);

                        break;
                    case Video:
                        SendXMPPMessage(XMPP_ChatState.SendingVideo);

                        break;
                    case Sound:
                        SendXMPPMessage(XMPP_ChatState.SendingAudio);
                        break;
                }
                // Runs on this thread and blocks it until the upload returns; the Normal state is
                // broadcast once it does.
                uploadedMediaUrl = WebService_Manager.SendMedia(getBaseContext(), FileURL, MediaType.PrivatesMedia, userId);
                SendXMPPMessage(XMPP_ChatState.Normal);
                if (FileURL.size() > 0) {
                    // The upload counts as successful only with a result longer than 5 characters
                    // and an extension of exactly 3 letters after the last dot. "x/a.mp4" passes,
                    // and "x/a.jpeg" does not.
                    if (uploadedMediaUrl.length() > 5) {
                        String ext = uploadedMediaUrl.substring(uploadedMediaUrl.lastIndexOf('.') + 1);
                        if (ext.length() == 3) {
                            cv.clear();
                            cv.put("MRealURl", Public_Data.UploadBaseURL + uploadedMediaUrl);
                            getContentResolver().update(BahamContentProvider.CONTENT_URI_PrivateMessage, cv, "_id=?"
                                    , new String[]{String.valueOf(insertedMessageId)});
                            // The server's response goes to parseStickerAndShow, which marks this
                            // row delivered.
                            MainNetwork.SendPic_OnPV(getBaseContext(), mediaResponseListener, mediaErrorListener, String.valueOf(insertedMessageId), userId, s.getText(), Title, String.valueOf(s.getVideoLength()), FileSize, Public_Data.UploadBaseURL + uploadedMediaUrl, ReplayData);
                            // Success skips the failure handling below and moves on to the next
                            // item.
                            continue;
                        } else
                            runOnUiThread(() -> {
                                mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.SendFileError));
                                pd.dismiss();
                            });
                    } else
                        runOnUiThread(() -> {
                            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.SendFileError));
                            pd.dismiss();
                        });
                    // After a failure the flag stops the loop on its next pass, and the unsent row
                    // is deleted by TheLong, which is also its _id.
                    sendingMedia = true;
                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "_id=?", new String[]{String.valueOf(TheLong)});
                }
            }
            if (!isFinishing())
                PrivateMessage_Activity.this.runOnUiThread(() -> {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    if (ReplayData != null) {
                        CleareReplayData();
                    }
                });
            // The flag is reset at the end so the next batch can send.
            pendingUrls.clear();
            sendingMedia = false;

        }).start();
    }

    /**
     * Interprets the last-seen response. An empty body clears the status, "-1" shows "some time
     * ago" and "-2" means the account was deleted. Any other value is Unix seconds; for example,
     * "1000" becomes 1,000,000 ms.
     */
    private void onUserStatusResponse(String s) {
        try {
            if (!isFinishing()) {
                String result = s.trim();
                TextView txtStatus = findViewById(R.id.txtUserStatus);
                UserStatus us = new UserStatus(this);
                // When getMyVisibility is false, the other user's time is never shown; only the
                // deleted-account case is still handled.
                if (us.getMyVisibility()) {
                    if (result.isEmpty())
                        txtStatus.setText("");
                    else if (result.equals("-1"))
                        txtStatus.setText(R.string.SomeTimeAgo);
                    else if (result.equals("-2"))
                        showAccountDeleted();
                    else {
                        long time = Long.valueOf(result) * 1000;
                        // A time in the future, or zero or less, reads as Online, and so does a
                        // time less than 2 minutes ago; older times are shown through PrettyTime.
                        if (time > Calendar.getInstance().getTime().getTime() || time <= 0) {
                            txtStatus.setText(getString(R.string.Online));
                        } else {
                            long diff = Math.abs(Public_Function.currentDate().getTime() - time);
                            long min = diff / (1000 * 60);

                            if (Math.round(min) < 2) {
                                txtStatus.setText(getString(R.string.Online));
                            } else
                                txtStatus.setText(Public_Function.PrettyTime(time));
                        }
                    }
                } else {
                    txtStatus.setText(R.string.SomeTimeAgo);
                    if (result.equals("-2"))
                        showAccountDeleted();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reuses the chat-request panel for a deleted account. Decline is hidden, and Accept deletes
     * the stored conversation and closes the screen.
     */
    private void showAccountDeleted() {
        writingPanel.setVisibility(View.GONE);
        accountDeleted = true;
        invalidateOptionsMenu();
        rootLayout.setBackgroundResource(0);
        final CardView btnAccept = findViewById(R.id.btnAccept);
        View btnDecline = findViewById(R.id.btnDecline);
        btnDecline.setVisibility(View.GONE);
        btnAccept.setOnClickListener(v -> {
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_PrivateMessage, "MessageOwnerID=?", new String[]{String.valueOf(userId)});
            finish();
        });
        TextView txtFollow = findViewById(R.id.txtFollow);
        txtFollow.setText(R.string.Delete_Messages);
        TextView btntxt = findViewById(R.id.BtmText);
        btntxt.setText(R.string.AccountIsDeleted);
        chatRequestLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the response to SendPic_OnPV: the trimmed body is the local row _id, which is marked
     * delivered.
     */
    private void parseStickerAndShow(String JokeID) {
        if (!isFinishing()) {
            ContentValues cv = new ContentValues();
            try {
                cv.put("MessageDeliver", 1);
                getContentResolver().update(BahamContentProvider.CONTENT_URI_PrivateMessage, cv,
                        "_id=?", new String[]{JokeID.trim()});
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    private void onStickerError(VolleyError volleyError) {
        // Shows the error and closes the progress dialog on the UI thread.
        PrivateMessage_Activity.this.runOnUiThread(() -> {
            mToast.ShowToast(PrivateMessage_Activity.this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
            if (pd.isShowing())
                pd.dismiss();
        });
    }

    /**
     * Broadcasts IsTyping only when the state changes to composing, so it is sent once per burst
     * of typing.
     */
    private void sendComposingState() {
        if (chatState != ChatState.composing) {
            chatState = ChatState.composing;
            SendXMPPMessage(XMPP_ChatState.IsTyping);
        }
    }

    /**
     * Sends Normal once when typing stops, here when the input becomes empty.
     */
    private void sendPausedState() {
        if (chatState != ChatState.paused) {
            chatState = ChatState.paused;
            SendXMPPMessage(XMPP_ChatState.Normal);
        }
    }

    @Override
    protected void SendXMPPMessage(XMPP_ChatState cs) {
        // Only users that isXMPPUser reports as 1 get chat-state broadcasts. The state is the
        // body, and the recipient is the user id plus XMPPServerAddress.
        if (XMPPUserCheck.isXMPPUser(getBaseContext(), userId) == 1) {
            XMPPConfig.Enable_XMPP(this, false);
            Intent sendMessage = new Intent("ir.melvono.baham2.sendmessage");
            sendMessage.putExtra("b_body", cs);
            sendMessage.putExtra("b_type", XMPPMessageType.ChatState);
            sendMessage.putExtra("b_to", userId + XMPPConfig.XMPPServerAddress);
            sendMessage.setPackage(getPackageName());
            sendBroadcast(sendMessage);
        }
    }

    /**
     * Builds the reply context for the row at pos. A message from the other user (MessageType 2)
     * uses their name and the local MessagePic; an own message uses the stored "uname" and the
     * uploaded MRealURl.
     */
    @Override
    protected void showReplayView(int pos) {
        Extra_Data extra_data = new Extra_Data();
        Cursor c = adapter.getCursor();
        c.moveToPosition(pos);
        if (c.getInt(c.getColumnIndexOrThrow("MessageType")) == 2) {
            extra_data.setReply_Username(c.getString(c.getColumnIndexOrThrow("MessageOwnerName")));
            extra_data.setReply_FileURL(c.getString(c.getColumnIndexOrThrow("MessagePic")));
        } else {
            extra_data.setReply_Username(ShareData.getData(getBaseContext(), "uname", ""));
            extra_data.setReply_FileURL(c.getString(c.getColumnIndexOrThrow("MRealURl")));
        }
        extra_data.setReply_messageID(c.getString(c.getColumnIndexOrThrow("_id")));
        String stickerId = c.getString(c.getColumnIndexOrThrow("JokeSticker"));
        // A missing sticker id becomes an empty string.
        if (stickerId == null) stickerId = "";
        String msg = c.getString(c.getColumnIndexOrThrow("MessageText"));
        AttachReplayView(fillReplayInfo(extra_data, stickerId, msg));
    }

    @Override
    protected void DownloadCompleted(FileType downloadType, int position) {
        // Acts only on downloads that belong to this private chat with this user: a video opens
        // VideoPlayer, and voice or audio is loaded into the player and the list is redrawn. The
        // parent handler runs in every case.
        if (DownloadInfoList.get(position).getScaleID().equals(String.valueOf(userId)) && DownloadInfoList.get(position).getConversationType() == ConversationParentType.PV) {
            switch (downloadType) {
                case Video:
                    startActivity(new Intent(this, VideoPlayer.class).putExtra("uri", DownloadInfoList.get(position).getDownloadedFileUri()));
                    break;
                case Voice:
                case Audio:
                    appAudioPlayer.loadAudio(DownloadInfoList.get(position).getDownloadedFileUri(), DownloadInfoList.get(position));
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
        super.DownloadCompleted(downloadType, position);
    }
}
