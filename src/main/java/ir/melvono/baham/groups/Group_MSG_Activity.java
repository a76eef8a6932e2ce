/*
 * Runs the chat screen for one group, whose ID comes from the "ID" extra and keys every query,
 * delete and request. Messages live in the BahamContentProvider GroupMSG table. A CursorLoader
 * with id 0 shows a sliding window of the newest rows, and scrolling to the top grows that window
 * in steps of 25. Outgoing text, stickers and media are first inserted as local rows, then sent
 * through MainNetwork. The send callbacks set the row's isDelivered to 1 or -1. Incoming messages
 * come from Get_Groups_MSG, are written into the same table, and reach the list through content
 * change notifications. The static Selected_MessagesID, the parallel selectedPositions list and
 * the MultiSelect flag hold selection state between the item click handlers and
 * ActionModeCallback.
 */
package ir.melvono.baham.groups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import ir.melvono.baham.MediaSelectorActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.SendReportActivity;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.adapters.Group_MessagesAdapter;
import ir.melvono.baham.channel.classes.MediaData;
import ir.melvono.baham.chatActivity;
import ir.melvono.baham.classes.Extra_Data;
import ir.melvono.baham.classes.GroupMessages;
import ir.melvono.baham.classes.GroupProfile;
import ir.melvono.baham.classes.mShareData;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.ConversationParentType;
import ir.melvono.baham.enums.FileType;
import ir.melvono.baham.enums.MediaType;
import ir.melvono.baham.enums.NotificationGroup;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.network.WebService_Manager;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.EmojiconEditText;
import ir.melvono.baham.tools.ItemClickSupport;
import ir.melvono.baham.util.BahamStickers;
import ir.melvono.baham.util.ImageViewRounded;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Members such as adapter, ReplayData, SelectedMedia, DownloadInfoList, mRecordView,
 * RecordViewSpace, bottomSheetBehavior and StickerBottomSheetIsShow are not declared here, so they
 * come from chatActivity. This class also answers loader callbacks for its own message cursor.
 */
public class Group_MSG_Activity extends chatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Starts as the "OwnerID" extra and is then replaced by the Group row's OwnerID when that row
     * exists. It is compared with the signed-in user's ID to hide the leave and report menu items
     * and to build the adapter's owner flag.
     */
    public int GroupID;
    public int OwnerID;
    /**
     * Filled by splitting the GManagers string from the group info response on commas. Each part
     * is compared as text with the saved MyID.
     */
    public String[] Managers;
    /**
     * Starts from the cached ShareData key "GManager" + GroupID, where 1 means true.
     * onGroupInfoLoaded then replaces it with the live result.
     */
    public boolean isManager = false;
    private RecyclerView recyclerView;
    private EmojiconEditText inputEditText;
    private View rootView;
    private ActionMode actionMode;
    private ImageView emojiButton, submitButton, attachButton;
    private View attachMenu, hideAttachItem, overlayView;
    private View audioAttachItem, cameraAttachItem, galleryAttachItem, videoAttachItem;
    /**
     * True between revealMenu and hideMenu. Taps on the list, the shadow view, the home button and
     * the back key close the attach menu first while it is set.
     */
    private boolean isMenuRevealed = false;
    /**
     * Tracks whether the sticker panel and its shadow are visible, not the emoji popup.
     * onEmojiTouch sets it and hideStickerPanel clears it.
     */
    private boolean isEmojiPopupShown = false;
    /**
     * Number of visible rows measured when a paging load starts. It is added to the scroll target
     * in onLoadFinished so the rows the user was reading stay on screen.
     */
    private int savedVisibleCount = 0;
    private List<MediaItem> pickedMediaItems;

    /**
     * Hold the ShareData values "uname" and "MyID". They are written into the OwnerName and
     * OwnerID columns of every locally created row.
     */
    String ownerName, ownerId;
    /**
     * Local _id of the most recent outgoing row. The gallery upload thread also uses it as the
     * message ID it sends to the server.
     */
    long lastMessageId;
    /**
     * Size of the newest-rows window that onCreateLoader asks for. It starts at 25 and grows by 25
     * on each paging load.
     */
    int messageLimit = 25;
    /**
     * Gates paging so only one restart runs at a time. The scroll listener clears it before
     * restarting, and onLoadFinished sets it again.
     */
    boolean canLoadMore = false;
    boolean fromUserProfile = false;
    boolean isGuest = true;
    TextView newMessageBadge;
    FloatingActionButton scrollDownButton;
    /**
     * Server sync mark, stored under the ShareData key "LGM". It is sent with Get_Groups_MSG and
     * replaced after each non-empty response.
     */
    String lastGroupMsgSync = "0";
    /**
     * Kept index-for-index with Selected_MessagesID. A deselect finds the index in the ID list and
     * removes that same index here, so the two lists must stay in step.
     */
    List<Integer> selectedPositions = new ArrayList<>();
    File cameraImageFile;
    String groupPicUrl, groupName;
    BahamStickers stickerPanel;
    TextView shadowText;
    Boolean isPrivate = false;
    Toolbar toolbar;
    TextView titleText;
    ImageViewRounded groupImage;
    String uploadedMediaPath = "";
    LinearLayoutManager layoutManager;
    /**
     * Static, so the selection is shared by every instance of this screen. onDestroyActionMode and
     * the explicit cancel paths empty it.
     */
    public static List<Long> Selected_MessagesID = new ArrayList<>();
    DisplayImageOptions imageOptions;
    public static boolean MultiSelect = false;
    /**
     * Turns a tapped sticker into a local row, then sends it. The sticker value is the adapter
     * item's toString(), stored in GSticker, and the Text column gets the placeholder string
     * R.string.ThisIsSticker.
     */
    AdapterView.OnItemClickListener stickerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View v, int position, long id) {
            String sticker = parent.getAdapter().getItem(position).toString();

            ContentValues _values = new ContentValues();
            // The current time in milliseconds is the proposed row key. The returned URI is still
            // read back, so the send uses whatever key the provider reports.
            _values.put("_id", System.currentTimeMillis());
            _values.put("GroupID", GroupID);
            _values.put("Time", System
                    .currentTimeMillis());
            _values.put("OwnerID", ownerId);
            _values.put("OwnerName", ownerName);
            _values.put("Text",
                    getString(R.string.ThisIsSticker));
            // Local outgoing rows get isreaded 2. markMessagesRead only changes rows whose
            // isreaded is 1, so it leaves these rows alone.
            _values.put("isreaded", 2);
            // GmOrder is the only sort key the loader uses. A time stamp larger than every
            // existing value places the sticker last, and the loader's "GmOrder >= bound" filter
            // lets it join the current window.
            _values.put("GmOrder", System.currentTimeMillis());
            _values.put("GSticker", sticker);
            Uri _uri = getContentResolver().insert(BahamContentProvider.CONTENT_URI_GroupMSG,
                    _values);
            // The new row's id is read back from the returned URI. The send request and
            // its error listener both use this id.
            final long msgId = Long.valueOf(_uri.getLastPathSegment());
            lastMessageId = msgId;
            // Both URIs are notified: the plain one for this screen's loader, and the
            // Group_GroupMSG one for observers of per-group message data.
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_GroupMSG, null);
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG,
                    null);

            hideStickerPanel();
            // The success listener is shared by all sends, while the error listener is built per
            // message. A failure therefore marks only this row as -1.
            MainNetwork.SendGroupMSG(getBaseContext(), sendSuccessListener, sendErrorFor(msgId),
                    getString(R.string.ThisIsSticker),
                    String.valueOf(GroupID), String.valueOf(msgId), sticker, ReplayData);

            // ReplayData has already been handed to SendGroupMSG above, so clearing it here only
            // resets the reply for the next message.
            CleareReplayData();
            // Scrolls to the last item the adapter holds right now. The new row shows up once the
            // loader delivers a fresh cursor.
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        }
    };
    /**
     * "0" tells onCreateLoader to compute a new lower GmOrder bound. Any other value is reused as
     * the bound, so new rows join the existing window.
     */
    String lastMessageOrder = "0";
    /**
     * Set by markMessagesRead so that the load it may cause does not mark rows again.
     * onLoadFinished clears it after skipping once.
     */
    boolean skipReadMark = false;
    /**
     * Set only by the scroll-to-top paging path. It makes the next onLoadFinished restore the
     * scroll position instead of treating the load as a fresh one.
     */
    boolean isPagingLoad = false;
    int lastVisiblePosition = 0;
    Response.Listener<String> sendSuccessListener;

    /**
     * Field initializers run before this body, so the other listener fields already exist. This
     * one is assigned here and is used only after onCreate.
     */
    public Group_MSG_Activity() {
        sendSuccessListener = response -> onSendResult(response);
    }

    List<GroupMessages> groupMessages = new ArrayList<>();
    Response.Listener<String> groupsLoadListener = response -> onMessagesLoaded(response);
    Response.ErrorListener groupsLoadError = error -> ignoreGroupsError(error);
    /**
     * Handles a successful leave request without reading the body. It removes the group and its
     * messages from the provider, drops GroupID from the in-memory MyGroupIDs list and closes the
     * screen.
     */
    Response.Listener<String> leaveSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleLeaveResponse(response);
        }

        public void handleLeaveResponse(String errorSTR) {
            // Skips the cleanup if the screen is already closing when the response arrives.
            if (isFinishing())
                return;
            pd.dismiss();
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group,
                    "_id=?",
                    new String[]{String.valueOf(GroupID)});

            getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG,
                    "GroupID=?",
                    new String[]{String.valueOf(GroupID)});

            // Removes by index, not by value, and stops at the first match. Going on after
            // remove(i) would skip the element that shifts into index i.
            for (int i = 0; i < Public_Data.MyGroupIDs.size(); i++) {
                if (GroupID == Public_Data.MyGroupIDs.get(i)) {
                    Public_Data.MyGroupIDs.remove(i);
                    break;
                }
            }
            finish();
        }
    };
    Response.ErrorListener leaveErrorListener = error -> onLeaveError(error);
    boolean uploadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_on_group);
        // Brings back the camera file path saved in onSaveInstanceState. A camera result that
        // arrives after the activity was recreated can then still find and compress the photo.
        if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null)
            cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.color.White)
                .showImageForEmptyUri(R.color.White).showImageOnFail(R.color.White)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Options for the group avatar in the toolbar, with the user_photo drawable as placeholder
        // while loading, for an empty URI and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_photo)
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();


        SetRecorder();
        // Must run before any call to revealMenu or hideMenu, because those use the attach menu
        // views found here.
        bindViews();
        lastMessageOrder = "0";
        canLoadMore = false;
        // Assigned before any network call here whose callbacks use it.
        pd = Public_Function.DefinePD(this);
        recyclerView = (RecyclerView) findViewById(R.id.lv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            GroupID = bundle.getInt("ID");
            groupName = bundle.getString("GroupName");
            groupPicUrl = bundle.getString("GroupLogo");
            // isGuest starts equal to the "isuser" extra. The membership check below can only turn
            // it to false.
            fromUserProfile = bundle.getBoolean("isuser");
            isGuest = fromUserProfile;
            OwnerID = bundle.getInt("OwnerID");
        }
        // Values stored in the Group row take priority over the extras. With no row, the extras'
        // OwnerID and logo URL stay. If the query fails, the catch closes the cursor when it is
        // still open.
        Cursor _c = getContentResolver().query(BahamContentProvider.CONTENT_URI_Group,
                new String[]{"OwnerID",
                        "PicURL"},
                "_id=?",
                new String[]{String.valueOf(GroupID)}, null);
        try {
            if (_c.getCount() > 0) {
                _c.moveToFirst();
                if (!_c.isAfterLast()) {
                    OwnerID = _c.getInt(_c.getColumnIndex("OwnerID"));
                    groupPicUrl = _c.getString(_c.getColumnIndex("PicURL"));
                }
            }
            _c.close();
        } catch (Exception ex) {
            if (_c != null && !_c.isClosed()) {
                _c.close();
            }
        }

        // A group ID found in Public_Data.MyGroupIDs makes the user a member, whatever the
        // "isuser" extra said.
        if (Public_Data.MyGroupIDs.size() > 0) {
            for (int id : Public_Data.MyGroupIDs) {
                if (id == GroupID) {
                    isGuest = false;
                    break;
                }
            }
        }
        // Only members need the privacy flag. checkPublicGroup sets isPrivate when the group's
        // Public column is 0.
        if (!isGuest)
            checkPublicGroup();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        groupImage = (ImageViewRounded) findViewById(R.id.img_Profile);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        titleText.setTextColor(getResources().getColor(R.color.White));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            titleText.setText(groupName);
            // A URL containing "http" is used as given. Anything else is treated as relative and
            // prefixed, so "a.jpg" becomes Public_Data.GroupPicURL + "a.jpg". A null URL becomes
            // "", which also takes the prefixed path.
            if (groupPicUrl == null)
                groupPicUrl = "";
            if (groupPicUrl.contains("http"))
                ImageLoader.getInstance().displayImage(groupPicUrl, groupImage, options);
            else
                ImageLoader.getInstance().displayImage(Public_Data.GroupPicURL + groupPicUrl,
                        groupImage, options);

            toolbar.setTitle(null);
            getSupportActionBar().setTitle(null);
        }
        // Opens the profile with request code 1449. Its "res" result (Edit, left, Delete) is
        // handled in onActivityResult.
        groupImage.setOnClickListener(v -> {
            Intent i = new Intent(getBaseContext(), GroupProfileActivity.class);
            i.putExtra("ID", GroupID);
            i.putExtra("GroupName", groupName);
            i.putExtra("GroupLogo", groupPicUrl);
            i.putExtra("OwnerID", OwnerID);
            i.putExtra("Parent", "Group_MSG_Activity");
            i.putExtra("Member", !isGuest);
            startActivityForResult(i, 1449);
        });
        loadBackground();
        ownerName = ShareData.getData(getBaseContext(), "uname", "");
        ownerId = ShareData.getData(getBaseContext(), "MyID", "");
        stickerPanel = (BahamStickers) findViewById(R.id.Bstickers);
        stickerPanel.set_sticker_selected(stickerItemListener);
        shadowText = (TextView) findViewById(R.id.txt_shadow);
        // The shadow view covers the list while the attach menu or sticker panel is open. Tapping
        // it closes whichever of the two is showing.
        shadowText.setOnClickListener(v -> {
            if (isMenuRevealed)
                hideMenu();
            if (isEmojiPopupShown)
                hideStickerPanel();
        });
        // Paging trigger. When the first row is visible, paging is allowed and the adapter holds
        // at least messageLimit rows, the limit grows by 25. The loader then restarts with
        // lastMessageOrder "0" so onCreateLoader computes a new bound. For example, 25 rows with
        // the top reached gives a limit of 50. Clearing canLoadMore first stops more scroll events
        // from starting further restarts before onLoadFinished runs.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (firstVisiblePosition == 0) {
                    try {
                        if (canLoadMore && adapter.getItemCount() >= messageLimit) {
                            canLoadMore = false;
                            messageLimit += 25;
                            lastMessageOrder = "0";
                            isPagingLoad = true;
                            getSupportLoaderManager().restartLoader(0, null, Group_MSG_Activity.this);
                            savedVisibleCount = lastVisiblePosition - firstVisiblePosition;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        registerForContextMenu(recyclerView);
        // ItemClickSupport supplies the position of the tapped row. Both handlers read the row at
        // that position from the adapter's current cursor.
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener((recyclerView, position, v) -> onItemClick2(recyclerView, position, v))
                .setOnItemLongClickListener((recyclerView, position, v) -> onItemLongClick(recyclerView, position, v));
        // Non-members get no message sync. The writing panel is swapped for the not-member panel,
        // and onCreateOptionsMenu later sets the same state again.
        if (!isGuest)
            loadGroupMessages();
        else {
            findViewById(R.id.RelNotMembered).setVisibility(View.VISIBLE);
            findViewById(R.id.RelWritingPanel).setVisibility(View.GONE);
        }

        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        submitButton = (ImageView) findViewById(R.id.submit_btn);
        inputEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        newMessageBadge = (TextView) findViewById(R.id.txtNewMSG);
        scrollDownButton = (FloatingActionButton) findViewById(R.id.imgDown);
        rootView = findViewById(R.id.root_view);
        attachButton = (ImageView) findViewById(R.id.imgImage);
        // Empty input shows the attach button and hides send. The TextWatcher below switches the
        // two as text appears and disappears.
        submitButton.setVisibility(View.INVISIBLE);
        attachButton.setVisibility(View.VISIBLE);
        attachButton.setOnClickListener(view -> onAttachClick(view));
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        final EmojiconsPopup emojiPopup = new EmojiconsPopup(rootView, this, (view, motionEvent) -> onEmojiTouch(view, motionEvent));

        emojiPopup.setSizeForSoftKeyboard();
        // Set on emoji inserted listener. Will be called when user taps on an emoji from the popup
        emojiPopup.setOnEmojiconClickedListener(emoji -> appendEmojiFromPopup(emoji));
        emojiPopup.setOnEmojiconBackspaceClickedListener(v -> onEmojiBackspace(v));

        // If the emoji popup is dismissed, change emojiButton to smiley icon
        emojiPopup.setOnDismissListener(() -> onEmojiDismiss());

        // If the text keyboard closes, also dismiss the emoji popup
        emojiPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if (emojiPopup.isShowing())
                    emojiPopup.dismiss();
            }
        });

        // On emoji clicked, add it to edittext
        emojiPopup.setOnEmojiconClickedListener(emoji -> appendEmoji(emoji));

        // On backspace clicked, emulate the KEYCODE_DEL key event
        emojiPopup.setOnEmojiconBackspaceClickedListener(v -> onEmojiBackspaceAlt(v));
        // The popup instance is captured by the lambda because it is a local variable of onCreate.
        emojiButton.setOnClickListener(v -> toggleEmojiPopup(emojiPopup, v));
        submitButton.setOnClickListener(view -> sendMessage(view));
        // Uses loader id 0, the same id the paging scroll listener restarts.
        getSupportLoaderManager().initLoader(0, null, this);
        // The last argument is true only when the signed-in user's ID, as text, equals the group's
        // OwnerID.
        adapter = new Group_MessagesAdapter(this, null, ConversationParentType.Group, String.valueOf(GroupID),
                Public_Function.MyUserID(this).equals(String.valueOf(OwnerID)));
        recyclerView.setAdapter(adapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        submitButton.setEnabled(false);
        // Non-empty input hides the voice recorder views and the attach button and enables send.
        // Emptying the input reverses this. Each button plays its pop-up animation only when it
        // was invisible before, so the animation plays once per switch, not on every keystroke.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable etext) {
                if (inputEditText.getText().length() > 0) {

                    mRecordView.setVisibility(View.GONE);

                    RecordViewSpace.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                    submitButton.setImageDrawable(getResources().getDrawable(R.drawable.newsend));
                    attachButton.setVisibility(View.INVISIBLE);
                    attachButton.setEnabled(false);
                    if (submitButton.getVisibility() == View.INVISIBLE) {
                        final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.msg_popeup);
                        submitButton.startAnimation(myAnim);
                    }
                    submitButton.setVisibility(View.VISIBLE);


                } else {
                    mRecordView.setVisibility(View.VISIBLE);
                    RecordViewSpace.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                    submitButton.setVisibility(View.INVISIBLE);
                    attachButton.setEnabled(true);
                    if (attachButton.getVisibility() == View.INVISIBLE) {
                        final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.msg_popeup);
                        attachButton.startAnimation(myAnim);
                    }
                    attachButton.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Removes any pending group notification, since the user is now looking at a group.
        // Failures are only printed.
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NotificationGroup.Group.getValue());
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        scrollDownButton.setOnClickListener(v -> hideBottomSheet(v));
        // Must come after inputEditText is bound, because shared text is written straight into it.
        handleShareData();
        loadManagerStatus();
        AttachBottomSheet();
        // Runs after every view and listener above has been set up.
        afterOnCreate();
    }

    /**
     * Taps first close whatever overlay is open: the attach menu, then the sticker panel, then the
     * sticker bottom sheet. Only when none is open does the tap act on the row. In multi-select
     * mode it toggles the row's ID and position at the same index in both lists. Otherwise it
     * opens a Copy, Reply, Delete dialog.
     */
    private void onItemClick2(RecyclerView recyclerView, int position, View v) {
        Cursor cursor = adapter.getCursor();
        if (isMenuRevealed) {
            hideMenu();
        } else if (isEmojiPopupShown)
            hideStickerPanel();
        else if (StickerBottomSheetIsShow )
           bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else {
            if (position >= 0) {
                cursor.moveToPosition(position);
                long Msg_ID = cursor.getLong(cursor.getColumnIndex("_id"));
                try {
                    if (MultiSelect) {

                        if (Selected_MessagesID.contains(Msg_ID)) {
                            int iposition = Selected_MessagesID.indexOf(Msg_ID);
                            Selected_MessagesID.remove(iposition);
                            selectedPositions.remove(iposition);
                        } else {
                            Selected_MessagesID.add(Msg_ID);
                            selectedPositions.add(position);
                        }
                        // Makes onPrepareActionMode run again so Reply is shown only while exactly
                        // one row is selected.
                        actionMode.invalidate();
                    } else {
                        final String[] items = this.getResources().getStringArray(R.array.GroupMSGMenuForPrivate);
                        new AlertDialog.Builder(this).setItems(items, (dialog, item) -> {
                            switch (item) {
                                case 0://Copy
                                    // The dialog answers later, when the adapter may hold a
                                    // different or closed cursor. The state is checked again and
                                    // the row re-selected before reading Text.
                                    if (!cursor.isClosed()) {
                                        cursor.moveToPosition(position);
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(getBaseContext().CLIPBOARD_SERVICE);
                                        ClipData clip = android.content.ClipData
                                                .newPlainText("label", cursor.getString(cursor.getColumnIndex("Text")));
                                        clipboard.setPrimaryClip(clip);
                                        mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));
                                    }
                                    break;

                                case 1://Replay
                                    showReplayView(position);
                                    break;
                                case 2://Delete
                                    AlertDialog _dialog = new AlertDialog.Builder(this).create();
                                    _dialog.setMessage(getResources().getString(R.string.DeleteConfirmThis));
                                    _dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO),
                                            (id, which) -> {
                                                return;
                                            });
                                    _dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes),
                                            (id, which) -> {
                                                // Deletes only this row by its _id. Msg_ID was read
                                                // when the row was tapped, so it does not depend on
                                                // the cursor's later position.
                                                getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG,
                                                        "_id=?",
                                                        new String[]{String.valueOf(Msg_ID)});
                                                adapter.notifyDataSetChanged();
                                            });
                                    _dialog.show();
                                    break;
                            }
                        }).show();
                    }
                    // Runs after both branches. Once the selection is empty, action mode ends and
                    // both lists are cleared. If no action mode was ever started, the finish call
                    // fails and the catch ignores it.
                    if (Selected_MessagesID.size() < 1) {
                        try {
                            actionMode.finish();
                        } catch (Exception ignore) {
                        }
                        Selected_MessagesID.clear();
                        selectedPositions.clear();
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception ignore) {
                }
            }
        }


    }
    /**
     * A long press outside multi-select selects that row and starts the action mode. A long press
     * while selecting cancels the whole selection. Returning true consumes the event so no click
     * follows it.
     */
    private boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
        try {
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            long Msg_ID = cursor.getLong(cursor.getColumnIndex("_id"));
            if (MultiSelect) {
                //cancel multi selection
                actionMode.finish();
                Selected_MessagesID.clear();
                selectedPositions.clear();
            } else {
                Selected_MessagesID.add(Msg_ID);
                selectedPositions.add(position);

                actionMode = startSupportActionMode(new ActionModeCallback());
                MultiSelect = true;

                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignore) {
        }


        return true;
    }

    private void onAttachClick(View view) {
        revealMenu();
    }
    /**
     * Touching the emoji popup area hides the soft keyboard and shows the sticker panel with its
     * shadow instead. Returning true consumes the touch.
     */
    private boolean onEmojiTouch(View view, MotionEvent motionEvent) {
        inputEditText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        stickerPanel.setVisibility(View.VISIBLE);
        shadowText.setVisibility(View.VISIBLE);
        isEmojiPopupShown=true;
        return true;
    }
    private void appendEmojiFromPopup(Emojicon emoji) {
        inputEditText.append(emoji.getEmoji());
    }
    /**
     * Sends a synthetic DEL key event, so the edit text deletes one character before the cursor as
     * a hardware backspace would.
     */
    private void onEmojiBackspace(View view) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        inputEditText.dispatchKeyEvent(event);
    }
    private void onEmojiDismiss() {
        setImageIcon(emojiButton, R.drawable.smiley);
    }
    private void appendEmoji(Emojicon emoji) {
        inputEditText.append(emoji.getEmoji());
    }
    private void onEmojiBackspaceAlt(View v) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        inputEditText.dispatchKeyEvent(event);
    }
    /**
     * With the keyboard already open, the popup is shown over it at once. Otherwise the input
     * takes focus, the popup is queued with showAtBottomPending and the keyboard is requested, so
     * the popup appears once the keyboard is up. In both cases the button shows the keyboard icon
     * until onEmojiDismiss restores the smiley.
     */
    private void toggleEmojiPopup(@SuppressLint("ClickableViewAccessibility") EmojiconsPopup emojiPopup, View v) {
        if (!emojiPopup.isShowing()) {
            if (emojiPopup.isKeyBoardOpen()) {
                emojiPopup.showAtBottom();
                setImageIcon(emojiButton, R.drawable.ic_action_keyboard);
            } else {
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();
                emojiPopup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                setImageIcon(emojiButton, R.drawable.ic_action_keyboard);
            }
        } else {
            emojiPopup.dismiss();
        }
    }

    /**
     * Inserts the trimmed text as a local row first, then decides whether to send it. Clearing the
     * input here also fires the TextWatcher, which puts the attach button back.
     */
    private void sendMessage(View v) {
        String Text = inputEditText.getText().toString().trim();
        inputEditText.getText().clear();

        ContentValues _values = new ContentValues();
        _values.put("_id", System.currentTimeMillis());
        _values.put("GroupID", GroupID);
        _values.put("Time", System
                .currentTimeMillis());
        _values.put("OwnerID", ownerId);
        _values.put("OwnerName", ownerName);
        _values.put("Text", Text);
        _values.put("isreaded", 2);
        _values.put("GmOrder", System.currentTimeMillis());
        // The reply context is stored as Gson JSON of ReplayData so the row can render its reply
        // preview. An unset reply is serialized the same way.
        _values.put("Extra_Data", new Gson().toJson(ReplayData));

        Uri _uri = getContentResolver().insert(BahamContentProvider.CONTENT_URI_GroupMSG,
                _values);
        final long msgId = Long.valueOf(_uri.getLastPathSegment());
        lastMessageId = msgId;
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_GroupMSG, null);
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG,
                null);
        // When CheckWordIsGod returns false, the row is marked isDelivered 1 locally and no
        // request is made. Only the true branch sends the text and clears the reply.
        if (!Public_Function.CheckWordIsGod(getBaseContext(), Text)) {

            ContentValues vs = new ContentValues();
            vs.put("isDelivered", 1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_GroupMSG, vs,
                    "_id=?", new String[]{String.valueOf(msgId)});

        } else {
            MainNetwork.SendGroupMSG(getBaseContext(), sendSuccessListener, sendErrorFor(msgId), Text,
                    String.valueOf(GroupID), String.valueOf(msgId), "", ReplayData);
            CleareReplayData();
        }
        recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);

    }

    private void hideBottomSheet(View v) {
        scrollToBottomPost();
    }

    /**
     * Acts only on downloads whose ScaleID equals this GroupID and whose type is Group. Audio and
     * voice files go to the audio player and redraw the list. Video opens VideoPlayer with the
     * file URI. Other types are left to the base class, which is called in every case.
     */
    @Override
    protected void DownloadCompleted(FileType fileType, int position) {

        if (DownloadInfoList.get(position).getScaleID().equals(String.valueOf(GroupID)))
            if (
                    DownloadInfoList.get(position).getConversationType() == ConversationParentType.Group)
                switch (fileType) {
                    case Audio:
                    case Voice:
                        appAudioPlayer.loadAudio(DownloadInfoList.get(position).getDownloadedFileUri(), DownloadInfoList.get(position));
                        adapter.notifyDataSetChanged();
                        break;
                    case Video:
                        startActivity(new Intent(Group_MSG_Activity.this, VideoPlayer.class).putExtra("uri", DownloadInfoList.get(position).getDownloadedFileUri()));
                        break;

                }
        super.DownloadCompleted(fileType, position);
    }
    /**
     * The cached flag gives an answer right away. The group info request then checks the live
     * manager list in the background.
     */
    private void loadManagerStatus() {
        isManager = ShareData.getData(getBaseContext(),
                "GManager" + String.valueOf(GroupID),
                0) == 1;
        MainNetwork.GetGroupInfo(getBaseContext(),
                response -> onGroupInfoLoaded(response),
                error -> ignoreGroupInfoError(error),
                String.valueOf(GroupID),
                "0");
    }
    /**
     * A match with MyID saves 1 under "GManager" + GroupID and redraws the list. No match sets
     * isManager to false but leaves the saved value as it was. A parse failure changes nothing.
     */
    private void onGroupInfoLoaded(String response) {

        try {
            Gson gj = new GsonBuilder().create();
            GroupProfile _profile = gj.fromJson(response,
                    new TypeToken<GroupProfile>() {
                    }.getType());
            String MyID = ShareData.getData(getBaseContext(), "MyID", "0");
            Managers = _profile.getGManagers().split(",");
            boolean isMy = false;
            for (String id : Managers) {
                if (id.equals(MyID)) {
                    ShareData.saveData(getBaseContext(),
                            "GManager" + String.valueOf(GroupID), 1);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    isMy = true;
                    break;
                }

            }
            isManager = isMy;
        } catch (Exception grException) {

        }
    }

    /**
     * Asks the server for new messages of every group stored locally, not just this one. Rows with
     * IDs 4 and 9 build ",4,9", and substring(1) turns that into "4,9". With no rows, substring(1)
     * throws and the catch ends the method without a request.
     */
    private void loadGroupMessages() {
        StringBuilder _Groups = new StringBuilder();
        try {
            Cursor cursor = getContentResolver().query(BahamContentProvider.CONTENT_URI_Group,
                    new String[]{"_id"}, null,
                    null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                _Groups.append(",");
                _Groups.append(cursor.getString(cursor.getColumnIndex("_id")));
                cursor.moveToNext();
            }
            cursor.close();
            _Groups = new StringBuilder(_Groups.substring(1));
            lastGroupMsgSync = ShareData.getData(getBaseContext(), "LGM", "0");
            MainNetwork.Get_Groups_MSG(getBaseContext(), groupsLoadListener, groupsLoadError,
                    _Groups.toString(), lastGroupMsgSync, false);
        } catch (Exception ex) {

        }
    }
    /**
     * isPrivate becomes true when the Public column is 0. With no matching row, it keeps its
     * default of false.
     */
    private void checkPublicGroup() {
        Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_Group,
                new String[]{"Public"},
                "_id=?",
                new String[]{String.valueOf(GroupID)}, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            isPrivate =c.getInt(c.getColumnIndexOrThrow("Public"))==0;
        }
        c.close();
    }
    /**
     * Hides the sticker panel and its shadow together and clears the flag that the tap handlers
     * check.
     */
    private void hideStickerPanel() {
        stickerPanel.setVisibility(View.GONE);
        shadowText.setVisibility(View.GONE);
        isEmojiPopupShown = false;
    }
    private void setImageIcon(ImageView emojiButton, int ic_action_keyboard) {
        emojiButton.setImageResource(ic_action_keyboard);
    }

    /**
     * Runs after onCreate, so it also finalizes the writing panel from isGuest. Members get
     * group_menu and enabled inputs, guests get group_guest_menu with every input disabled.
     * DeleteGroup is revealed only for developers or group supervisors. The owner cannot see leave
     * or report.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isGuest) {
            findViewById(R.id.RelNotMembered).setVisibility(View.GONE);
            findViewById(R.id.RelWritingPanel).setVisibility(View.VISIBLE);
            getMenuInflater().inflate(R.menu.group_menu, menu);
            inputEditText.setEnabled(true);
            emojiButton.setEnabled(true);
            attachButton.setEnabled(true);
        } else {
            getMenuInflater().inflate(R.menu.group_guest_menu, menu);
            inputEditText.setEnabled(false);
            emojiButton.setEnabled(false);
            submitButton.setEnabled(false);
            attachButton.setEnabled(false);
        }
        if (Public_Data.IsDeveloper || Public_Data.ISGroupSupervisor)
            menu.findItem(R.id.DeleteGroup).setVisible(true);

        // Integer.valueOf parses the saved MyID. The owner check hides the menu items that make no
        // sense for the group's owner.
        if (Integer.valueOf(ownerId) == OwnerID) {
            MenuItem logout_item = menu.findItem(R.id.action_Logout);
            MenuItem report_item = menu.findItem(R.id.menu_report);
            report_item.setVisible(false);
            logout_item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow closes the attach menu if it is open. Otherwise it closes the screen.
            case android.R.id.home:
                if (isMenuRevealed)
                    hideMenu();
                else
                    finish();
                break;

            case R.id.DeleteGroup:
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.DeleteGroup));
                ad.setMessage(R.string.EnterReasonForDeleteGroup);
                final EditText et = new EditText(this);
                ad.setView(et);
                ad.setPositiveButton(getString(R.string.taiid),
                        (dialog, which) -> {

                            String Reason = et.getText().toString();
                            // The server delete request is made only when the reason is longer
                            // than 3 characters. A shorter reason closes the dialog and does
                            // nothing else.
                            if (Reason.length() > 3)
                                MainNetwork.DeleteGroup(getBaseContext(), deleteGroupListener,
                                        deleteGroupError, String.valueOf(GroupID), Reason);
                        });
                ad.setNegativeButton(getString(R.string.Cancel2),
                        (dialog, which) -> dialog.cancel());
                ad.show();

                break;

            case R.id.action_CleareMessages:
                AlertDialog _Dialog = new AlertDialog.Builder(this).create();
                _Dialog.setTitle(getString(R.string.CleareMessages));
                _Dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.No_Friend_Yes),
                        (dialog, which) -> {
                            // Removes only this group's local messages. The group row itself
                            // stays.
                            getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG,
                                    "GroupID=?",
                                    new String[]{String.valueOf(GroupID)});
                            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG, null);
                            dialog.dismiss();
                        });

                _Dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.Cancel2),
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
                _Dialog.setMessage(getString(R.string.AreYouShure));
                _Dialog.show();
                break;
            case R.id.action_Logout:
                AlertDialog Dialog = new AlertDialog.Builder(this).create();
                Dialog.setMessage(getResources().getString(R.string.ExitMSG));
                Dialog.setTitle(getResources().getString(R.string.exit_from_group));
                Dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                        (dialog, which) -> {
                            // The leave request carries the group ID and the signed-in user's ID.
                            // Success runs the local cleanup in leaveSuccessListener, and failure
                            // shows an HTTP error toast.
                            MainNetwork.LeftFromGroup(getBaseContext(), leaveSuccessListener, leaveErrorListener, String.valueOf(GroupID), String.valueOf(ownerId));
                            pd.setTitle(getString(R.string.SendingMessage));
                            pd.setMessage(getString(R.string.SendingMessageTitle));
                            pd.show();
                        });

                Dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
                Dialog.show();
                break;
            case R.id.menu_report:
                Intent _i = new Intent(getBaseContext(), SendReportActivity.class);
                _i.putExtra("ID", String.valueOf(GroupID));
                startActivity(_i);
                break;
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a sub-select through the projection and sort order. Joined by the provider, the SQL
     * reads SELECT * FROM (SELECT _id, ... WHERE ... ORDER BY GmOrder DESC LIMIT 0,n) ORDER BY
     * GmOrder. This takes the newest rows and returns them oldest first. It works only if the
     * provider puts these strings into the SQL unchanged.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // The first column opens a sub-select so the newest rows can be re-sorted in ascending order
        String[] Projections = new String[]{" * FROM ( SELECT _id",
                "GroupID",
                "Text",
                "Pic",
                "Video",
                "OwnerID",
                "OwnerName",
                "OwnerPic",
                "isDelivered",
                "Time",
                "GSticker",
                "isreaded",
                "GmOrder",
                "ScreenShot",
                "GroupMessage.FLenght",
                "GroupMessage.FSize",
                "GroupMessage.FTitle",
                "GroupMessage.Extra_Data",
                "GroupMessage.MRealURl"
        };
        // Finds the window's lower bound. With 30 rows and messageLimit 25, the inner query keeps
        // the 25 newest rows, the outer sort puts the oldest of those first, and its GmOrder
        // becomes lastMessageOrder. With no rows the bound stays "0".
        if (lastMessageOrder.equals("0")) {
            Cursor c = getContentResolver().query(BahamContentProvider.CONTENT_URI_GroupMSG,
                    Projections, "GroupID=?",
                    new String[]{String.valueOf(GroupID)}, "GmOrder" +
                            " DESC LIMIT 0," + messageLimit + ") ORDER BY " + "GmOrder");
            c.moveToFirst();
            if (!c.isAfterLast())
                lastMessageOrder = c.getString(c.getColumnIndex("GmOrder"));
            c.close();
        }
        // The live loader filters by GmOrder at or above the bound and uses no LIMIT. Rows added
        // later, which get larger GmOrder values, therefore join the list without moving its top.
        return new CursorLoader(this, BahamContentProvider.CONTENT_URI_GroupMSG,
                Projections, "GroupID=? AND " + "GmOrder >=?", new String[]{String.valueOf(GroupID), lastMessageOrder},
                "GmOrder" + " DESC ) ORDER BY " + "GmOrder");
    }

    /**
     * addNew records whether the user was at the bottom before the swap. For example, with 25
     * items and the last visible index at 24, 24 + 1 equals 25, so the list follows new rows. The
     * first load jumps to the end, and later loads scroll smoothly.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        final int before = adapter.getItemCount();
        boolean addNew = false;
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition() + 1;
        if (lastVisiblePosition == before)
            addNew = true;
        boolean isFirst = adapter.getCursor() == null;
        adapter.swapCursor(cursor);
        if (isPagingLoad) {
            isPagingLoad = false;
            // Paging stays allowed only if the grown window was filled exactly. A limit of 50 with
            // only 40 rows returned means the top is reached, and canLoadMore stays false.
            if (messageLimit - cursor.getCount() == 0)
                canLoadMore = true;
            // Keeps the rows that were in view. With 25 rows before, 50 after and 6 visible, the
            // list scrolls to index 31, which is the old first row's new index plus the visible
            // span.
            recyclerView.getLayoutManager().scrollToPosition(cursor.getCount() - before + savedVisibleCount);
        } else {

            canLoadMore = true;
        }
        // markMessagesRead sets skipReadMark, so a load caused by its own update skips marking and
        // resets the flag. Without this, each update could start a load that updates again.
        if (!skipReadMark)
            markMessagesRead();
        else
            skipReadMark = false;

        if (addNew && adapter.getItemCount() > 0)
            if (isFirst)
                recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
            else
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    /**
     * Posting waits for the RecyclerView's next message-queue turn, so the scroll uses the latest
     * item count and layout.
     */
    private void scrollToBottomPost() {
        recyclerView.post(() -> scrollToLastMessage());
    }

    private void scrollToLastMessage() {
        if (adapter.getItemCount() > 0) {
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        }

        newMessageBadge.setVisibility(View.INVISIBLE);
        scrollDownButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves this group's rows from isreaded 1 to 3 and notifies the group-level URI so observers
     * of that URI refresh.
     */
    private void markMessagesRead() {
        skipReadMark = true;
        ContentValues updateValues = new ContentValues();
        updateValues.put("isreaded", "3");
        getContentResolver().update(BahamContentProvider.CONTENT_URI_GroupMSG, updateValues,
                "GroupID=? AND "
                        + "isreaded=?", new String[]{String.valueOf(GroupID), "1"});
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG, null);
    }

    private Response.ErrorListener deleteGroupError = error -> ignoreDeleteError(error);
    private static void ignoreDeleteError(VolleyError error) {
    }

    /**
     * A successful send is expected to return the message's row ID as plain text, and that row is
     * marked delivered. A body that is not a number throws, and it is shown as a JSON dialog whose
     * button closes the screen.
     */
    private void onSendResult(String message) {
        try {
            long response = Long.valueOf(message.trim());
            ContentValues cp = new ContentValues();
            cp.put("isDelivered", 1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_GroupMSG, cp,
                    "_id=?", new String[]{String.valueOf(response)});
        } catch (Exception ex) {
            Public_Function.ShowJsonDialog(this, message, null, (dialog, which) -> finishActivity(dialog, which));

        }
    }


    /**
     * Builds a separate listener per message so each failure marks its own row. The ID is captured
     * when the send starts, not when the error arrives.
     */
    private Response.ErrorListener sendErrorFor(final long messageId) {
        return error -> {
            ContentValues _values = new ContentValues();
            _values.put("isDelivered", -1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_GroupMSG, _values,
                    "_id=?", new String[]{String.valueOf(messageId)});
        };
    }

    private void finishActivity(DialogInterface dialog, int which) {
        finish();
    }
    private static void ignoreGroupsError(VolleyError error) {

    }


    DeleteGroupListener deleteGroupListener = new DeleteGroupListener();

    /**
     * Ignores the response if the screen is closing. A null parse result becomes an empty list.
     * The list is inserted from its last element to its first, with the server time converted from
     * seconds to milliseconds and isreaded set to 3. Any exception skips the rest, but
     * notifyMessagesChanged still runs.
     */
    private void onMessagesLoaded(String response) {
        if (!isFinishing()) {
            try {
                final Gson gson = new GsonBuilder().create();
                pd.dismiss();
                groupMessages.clear();
                groupMessages = gson.fromJson(response,
                        new TypeToken<List<GroupMessages>>() {
                        }.getType());
                if (groupMessages == null)
                    groupMessages = new ArrayList<>();
                long MyUid = Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0"));
                ContentValues values;
                for (int i = groupMessages.size() - 1; i > -1; i--) {
                    values = new ContentValues();
                    values.put("GroupID", Long.valueOf(groupMessages.get(i)
                            .getGID()));
                    values.put("Pic", groupMessages.get(i).getMPic());
                    values.put("Time",
                            Long.valueOf(groupMessages.get(i).getMTime() * 1000L));
                    values.put("Text", groupMessages.get(i).getMText());
                    values.put("GSticker", groupMessages.get(i)
                            .getSticker());
                    values.put("OwnerID", Long.valueOf(groupMessages.get(i).getMOwnerID()));
                    values.put("isreaded", 3);
                    // A row keeps getLocalID() as its key only when its owner is MyID.
                    // Otherwise the server MID is the key.
                    if (Long.valueOf(groupMessages.get(i).getMOwnerID()) == MyUid)
                        values.put("_id", Long.valueOf(groupMessages.get(i).getLocalID()));
                    else
                        values.put("_id", Long.valueOf(groupMessages.get(i).getMID()));
                    values.put("OwnerName", groupMessages.get(i)
                            .getMOwnerName());
                    values.put("OwnerPic", groupMessages.get(i)
                            .getMOwnerPic());
                    // GmOrder is the insert time on this device, not the server time, so synced
                    // messages sort after rows already stored. Rows inserted within the same
                    // millisecond share a value.
                    values.put("GmOrder",
                            System
                            .currentTimeMillis());
                    values.put("FSize", groupMessages.get(i).getFSize());
                    values.put("FTitle", groupMessages.get(i)
                            .FTitle);
                    values.put("FLenght", Long.valueOf(groupMessages.get(i)
                            .getFLenght()));
                    values.put("Extra_Data", groupMessages.get(i).getExtra_data());

                    getContentResolver().insert(BahamContentProvider.CONTENT_URI_GroupMSG, values);
                }

                // The MID of the first element in the server list becomes the next "LGM" sync
                // mark. An empty response keeps the old mark.
                if (groupMessages.size() > 0)
                    ShareData.saveData(getBaseContext(), "LGM", String.valueOf(groupMessages.get(0).getMID()));
            } catch (Exception ignore) {
            }
            // The change notice is posted to the UI thread and sent only when rows were parsed.
            runOnUiThread(() -> notifyMessagesChanged());
        }
    }

    private void notifyMessagesChanged() {
        if (groupMessages.size() > 0)
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_GroupMSG, null);
    }

    /**
     * Request codes 11 to 14 come from menuClick for camera, gallery, video and audio. 1449 comes
     * from the group profile, and 2048 from MediaSelectorActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            // A cancelled camera capture deletes the empty file menuClick created. Any failure in
            // that delete is ignored.
            case 11:
                if (resultCode == RESULT_OK) {
                    onPickResult(intent, 1);
                } else
                    try {
                        cameraImageFile.delete();
                    } catch (Exception e) {

                    }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    if (intent != null)
                        onPickResult(intent, 0);
                }
                break;

            case 13://Video

                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        getVideo(Public_Function.getPath(getBaseContext(), intent.getData()), null);
                    }
                }
                break;

            case 14://Audio

                if (resultCode == RESULT_OK) {

                    if (intent != null) {
                        getAudio(Public_Function.getPath(getBaseContext(), intent.getData()), null);
                    }
                }
                break;
            // The profile returns RESULT_OK with a "res" value. An edit updates the title and logo
            // only for values longer than 2 characters. Leaving or deleting the group passes
            // RESULT_OK on to this screen's caller and closes it.
            case 1449:
                if (resultCode == -1 && intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        switch (bundle.getString("res")) {

                            case "Edit":
                                String Name = bundle.getString("GName");
                                if (Name != null && Name.length() > 2) {
                                    titleText.setText(Name);
                                    groupName = Name;
                                }
                                String PicURL = bundle.getString("pic");
                                if (PicURL != null && PicURL.length() > 2) {
                                    // Follows the same absolute-or-relative rule as the logo in
                                    // onCreate: "http" URLs are used as given, and others get
                                    // Public_Data.GroupPicURL prefixed.
                                    if (PicURL.contains("http"))
                                        Public_Function.LoadWithUniversal(this, PicURL, groupImage);
                                    else
                                        Public_Function.LoadWithUniversal(this, Public_Data.GroupPicURL + PicURL, groupImage);
                                    groupPicUrl = PicURL;
                                }
                                break;

                            case "left":
                                setResult(-1, getIntent());
                                finish();
                                break;
                            case "Delete":
                                setResult(-1, getIntent());
                                finish();
                                break;
                        }
                    }
                }

                break;
            // The picker state is cleared on every return. Only items still marked selected in the
            // returned "Data" list are kept in SelectedMedia, and then the upload starts. A cancel
            // drops the whole selection.
            case 2048:
                if (pickedMediaItems != null)
                    pickedMediaItems.clear();
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ArrayList<MediaData> dataList = intent.getExtras()
                            .getParcelableArrayList("Data");
                    SelectedMedia.clear();
                    for (int k = 0; k < dataList.size(); k++) {
                        if (dataList.get(k).isSelected()) {
                            SelectedMedia.add(dataList.get(k));
                        }
                    }
                    SendRequestByGallery();
                } else
                    SelectedMedia.clear();
        }
    }
    /**
     * Shows the HTTP error toast. The group stays in local storage.
     */
    private void onLeaveError(VolleyError error) {
        pd.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getResources()
                .getString(R.string.http_error));
    }
    /**
     * Action bar for multi-select. It shows the pvmsg_action_menu actions for the rows in
     * Selected_MessagesID and selectedPositions.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.pvmsg_action_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Reply needs exactly one target, so the item is hidden for any other selection size.
            menu.findItem(R.id.action_Replay).setVisible(Selected_MessagesID.size() == 1);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final Cursor cursor = adapter.getCursor();


            switch (item.getItemId()) {
                case R.id.action_Replay:

                    if (selectedPositions.size() == 1) {
                        showReplayView(selectedPositions.get(0));
                    }
                    break;

                // Rows are sorted by position so the copied texts follow list order, joined by
                // newlines. Rows whose Pic or GSticker is longer than 2 characters are skipped as
                // media. If every selected row is skipped, null is passed to copyToClipboard.
                case R.id.action_Copy:
                    String unionEmails = null;
                    Collections.sort(selectedPositions);
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        cursor.moveToPosition(selectedPositions.get(i));
                        String URL = cursor.getString(cursor.getColumnIndex(
                                "Pic"));
                        String Stk = cursor.getString(cursor.getColumnIndex(
                                "GSticker"));
                        if (URL == null)
                            URL = "";
                        if (Stk == null)
                            Stk = "";
                        if (URL.trim().length() > 2 || Stk.trim().length() > 2)
                            continue;
                        if (unionEmails == null) {
                            unionEmails = cursor.getString(cursor.getColumnIndex(
                                    "Text"));
                        } else
                            unionEmails =
                                    String.format("%s\n%s", unionEmails,
                                            cursor.getString(cursor.getColumnIndex(
                                                    "Text")));
                    }

                    copyToClipboard(unionEmails);
                    break;
                case R.id.action_delete:
                    final AlertDialog _Dialog = new AlertDialog.Builder(Group_MSG_Activity.this).create();
                    _Dialog.setTitle(Group_MSG_Activity.this.getResources().getString(
                            R.string.app_name));
                    _Dialog.setMessage(Group_MSG_Activity.this.getResources().getString(R.string.DeleteConfirm));
                    _Dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO),
                            (id, which) -> {
                                actionMode.finish();
                                Selected_MessagesID.clear();
                                selectedPositions.clear();
                                adapter.notifyDataSetChanged();
                            });
                    _Dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes),
                            (id, which) -> {
                                // Deletes each selected row by _id from the provider, then ends
                                // selection on both lists.
                                for (int i = 0; i < Selected_MessagesID.size(); i++)
                                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG,
                                            "_id=?",
                                            new String[]{String.valueOf(Selected_MessagesID.get(i))});
                                actionMode.finish();
                                Selected_MessagesID.clear();
                                selectedPositions.clear();
                                adapter.notifyDataSetChanged();
                            });
                    _Dialog.show();
                    // Returns here so the action mode stays open while the delete dialog waits for
                    // an answer. Every other item falls through and ends selection at once.
                    return true;
            }
            actionMode.finish();
            Selected_MessagesID.clear();
            selectedPositions.clear();
            adapter.notifyDataSetChanged();

            return true;
        }


        /**
         * Runs however the mode ends, including through the back key. It resets the static
         * MultiSelect flag and both selection lists so the next tap is a normal click.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.notifyDataSetChanged();
            MultiSelect = false;
            Selected_MessagesID.clear();
            selectedPositions.clear();
        }


    }
    /**
     * Puts the text on the system clipboard as plain text and confirms with a toast.
     */
    private void copyToClipboard(String Text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", Text);
        clipboard.setPrimaryClip(clip);
        mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));
    }
    /**
     * Clears the root background and releases the sticker panel when the screen is destroyed.
     * Failures in either step are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            findViewById(R.id.root_view).setBackgroundResource(0);
        } catch (Exception ex) {
        }
        try {
            stickerPanel.Destroy(getBaseContext());
        } catch (Exception ex) {
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the path. onCreate rebuilds the File from it after the activity is recreated.
        if (cameraImageFile != null)
            outState.putString("cameraImageFile", cameraImageFile.getPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes which group is on screen through the shared Public_Data.ChatGroupID.
        Public_Data.ChatGroupID = GroupID;
    }
    /**
     * Handles a successful group delete request. The server text is shown as a JSON dialog, and
     * its confirm button runs the same local cleanup as leaving the group.
     */
    private class DeleteGroupListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            showJsonResponse(response);
        }

        public void showJsonResponse(String result) {
            try {
                Public_Function.ShowJsonDialog(Group_MSG_Activity.this, result,

                        (arg0, arg1) -> onJsonDialogOk(arg0, arg1), null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void onJsonDialogOk(DialogInterface arg0, int arg1) {
            getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group,
                    "_id=?",
                    new String[]{String.valueOf(GroupID)});

            getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG,
                    "GroupID=?",
                    new String[]{String.valueOf(GroupID)});

            for (int i = 0; i < Public_Data.MyGroupIDs.size(); i++) {
                if (GroupID == Public_Data.MyGroupIDs.get(i)) {
                    Public_Data.MyGroupIDs.remove(i);
                    break;
                }
            }
            finish();
        }
    }
    private void bindViews() {
        // Binds the attach menu views. Only the hide item gets a listener here, since the other
        // items call menuClick.
        attachMenu = findViewById(R.id.the_menu);
        audioAttachItem = findViewById(R.id.Attach_Audio);
        cameraAttachItem = findViewById(R.id.Attach_Camera);
        galleryAttachItem = findViewById(R.id.Attach_Gallery);
        videoAttachItem = findViewById(R.id.Attach_Video);
        hideAttachItem = findViewById(R.id.Attach_Hide);
        overlayView = findViewById(R.id.overlay);

        hideAttachItem.setOnClickListener(v -> onAttachHideClick(v));

    }
    private void onAttachHideClick(View v) {
        hideMenu();
    }
    /**
     * The menu is reset to INVISIBLE, then shown with a slide-up animation under an overlay. Each
     * item starts its pop-up animation 50 ms after the previous one, from audio to hide.
     */
    public void revealMenu() {
        isMenuRevealed = true;
        attachMenu.setVisibility(View.INVISIBLE);

        Animation the_menu=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        attachMenu.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        attachMenu.startAnimation(the_menu);

        final Animation animFab1 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        final Animation animFab2 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        final Animation animFab3 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        final Animation animFab4 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        final Animation animFab5 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        final Animation animFab6 = AnimationUtils.loadAnimation(this, R.anim.popeup);
        animFab1.setStartOffset(50);
        animFab2.setStartOffset(100);
        animFab3.setStartOffset(150);
        animFab4.setStartOffset(200);
        animFab5.setStartOffset(250);
        animFab6.setStartOffset(300);
        audioAttachItem.startAnimation(animFab1);
        cameraAttachItem.startAnimation(animFab2);
        galleryAttachItem.startAnimation(animFab3);
        videoAttachItem.startAnimation(animFab4);
        hideAttachItem.startAnimation(animFab5);
    }
    public void hideMenu() {

        isMenuRevealed = false;
        // The circular reveal collapses from a radius equal to the menu's width down to 0. It is
        // centred 200 px left of the menu's right edge, at its top. When it ends, the menu and
        // overlay are set to GONE.
        int cx = attachMenu.getRight() - 200;
        int cy = attachMenu.getTop();
        int initialRadius = attachMenu.getWidth();

        SupportAnimator animator =
                ViewAnimationUtils.createCircularReveal(attachMenu, cx, cy, initialRadius, 0);
        animator.addListener(
                new SupportAnimator.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd() {
                        attachMenu.setVisibility(View.INVISIBLE);
                        attachMenu.setVisibility(View.GONE);
                        overlayView.setVisibility(View.INVISIBLE);
                        overlayView.setVisibility(View.GONE);
                    }
                });
        animator.start();

    }
    /**
     * More than 15 picked images only shows a warning, and none is processed. Each image is
     * compressed into GroupImages before MediaSelectorActivity opens.
     */
    private void onPickResult(Intent data, int RequestCamera) {
        // Code 0 is the gallery path. Any other value takes the camera path, which compresses the
        // single photo in cameraImageFile.
        if (RequestCamera == 0) {
            try {
                pickedMediaItems = MediaPickerActivity.getMediaItemSelected(data);
                if (pickedMediaItems.size() > 15) {
                    mToast.ShowToast(this,
                            android.R.drawable.ic_dialog_alert,
                            getString(R.string.MaxAxForPost));
                    return;
                }
                if (pickedMediaItems.size() > 0)
                {
                    for (int i = 0; i < pickedMediaItems.size(); i++) {
                        String url = Public_Function.CompressImage(getBaseContext(),
                                pickedMediaItems.get(i).getPathOrigin(
                                        getBaseContext()), Public_Data.GroupImages);
                        SelectedMedia.add(new MediaData(url));
                    }
                    startActivityForResult(new Intent(Group_MSG_Activity.this,
                            MediaSelectorActivity.class)
                            .putParcelableArrayListExtra("Data", SelectedMedia), 2048);
                }

            } catch (Exception ignore) {
            }

        } else {

            // The compressed copy is added to SelectedMedia and the selector is opened. The
            // original camera file is then deleted, and any failure in that delete is ignored.
            String url = Public_Function.CompressImage(getBaseContext(),cameraImageFile.getPath(), Public_Data.GroupImages);
            SelectedMedia.add(new MediaData(url));
            Intent intent = new Intent(Group_MSG_Activity.this, MediaSelectorActivity.class);
            intent.putParcelableArrayListExtra("Data", SelectedMedia);
            startActivityForResult(intent, 2048);

            try
            {          cameraImageFile.delete();}
            catch (Exception e)
            {}
        }


    }
    @Override
    protected void SendRequestByGallery() {

        // Uploads run on a background thread, one item after another. UI work goes through
        // runOnUiThread. The first failed item sets uploadFailed and stops the rest of the loop.
        new Thread(() -> {
            uploadFailed = false;
            String FTitle = "", FSize = "", Desc = "";
            int cnt = 1;
            List<String> Sources = new ArrayList<>();
            if (pickedMediaItems != null)
                pickedMediaItems.clear();

            for (MediaData item : SelectedMedia) {

                if (!uploadFailed) {
                    // A time stamp serves as both the local row _id and the message ID sent to the
                    // server. sendMediaListener later marks the row that ID names.
                    lastMessageId = System.currentTimeMillis();
                    int finalCnt = cnt;
                    runOnUiThread(() -> showSendProgress(finalCnt));
                    cnt++;
                    try {
                        // The title is the file name minus its directory and its last 4
                        // characters, so "/a/b/photo.jpg" gives "photo". A path the substring
                        // cannot handle leaves the title empty.
                        FTitle = item.getUrl().substring(item.getUrl()
                                .lastIndexOf('/') + 1, item.getUrl().length() - 4).trim();
                    } catch (Exception ex) {
                        FTitle = "";
                    }
                    FSize = String.valueOf(item.getFileSize());
                    Desc = item.getText();
                    Sources.clear();
                    Sources.add(item.getUrl());
                    // A video screenshot longer than 2 characters is moved into
                    // Public_Data.VideoScreenshotTemp. If the rename fails, the old path is kept.
                    // Either path becomes a second upload source.
                    if (item.getScreenShotURL().length() > 2)
                        try {
                            File tempDir = new File(item.getScreenShotURL());
                            File newFile = new File(Public_Data.VideoScreenshotTemp, tempDir.getName());
                            if (tempDir.renameTo(newFile))
                                item.setScreenShotURL(newFile.getPath());
                            else
                                item.setScreenShotURL(tempDir.getPath());
                            Sources.add(item.getScreenShotURL());
                        } catch (Exception e) {
                        }

                    if (Sources.get(0).length() > 2) {
                        // SendMedia runs on this thread and returns the server path of the upload.
                        uploadedMediaPath = WebService_Manager.SendMedia(getBaseContext(), Sources, MediaType.GroupsMedia, String.valueOf(GroupID));

                    }
                    // An upload counts as good only if the path is longer than 5 characters and
                    // ends in a 3-character extension. "up/x.jpg" passes, while "up/x.jpeg" fails
                    // and stops the remaining items.
                    if (Sources.size() > 0)
                        if (uploadedMediaPath.length() > 5 &&
                                uploadedMediaPath.substring(uploadedMediaPath.lastIndexOf('.') + 1).length() == 3) {
                            MainNetwork.SendMSG_OnGroup(getBaseContext(), sendMediaListener, sendMediaError, String.valueOf(GroupID),
                                    String.valueOf(lastMessageId), Sources, Desc,
                                    FTitle, String.valueOf(item.getVideoLength()),
                                    FSize, Public_Data.UploadBaseURL + uploadedMediaPath, ReplayData);
                        } else {
                            runOnUiThread(() -> onMediaSendError());
                            uploadFailed = true;
                        }
                    // The local row is written only after the upload succeeded and the send
                    // request started. MRealURl holds the uploaded URL, while Pic keeps the local
                    // file path.
                    if (!uploadFailed) {
                        ContentValues values = new ContentValues();
                        values.put("GroupID",
                                String.valueOf(GroupID));
                        values.put("Pic",
                                item.getUrl());
                        values.put("Time",
                                String.valueOf(lastMessageId));
                        values.put("FSize", FSize);
                        values.put("FTitle", FTitle);
                        values.put("FLenght",
                                String.valueOf(item.getVideoLength()));
                        values.put("OwnerID", ownerId);
                        values.put("_id", String.valueOf(lastMessageId));
                        values.put("OwnerName",
                                ownerName);
                        values.put("Text", Desc);
                        values.put("OwnerPic",
                                ShareData.getData(getBaseContext(), "MyPic", ""));
                        values.put("GmOrder", System.currentTimeMillis());
                        values.put("ScreenShot", item.getScreenShotURL());
                        values.put("Extra_Data", new Gson().toJson(ReplayData));


                        if (uploadedMediaPath != null && uploadedMediaPath.length() > 5) {
                            values.put("MRealURl",
                                    Public_Data.UploadBaseURL + uploadedMediaPath);
                        }
                        getContentResolver().insert(BahamContentProvider.CONTENT_URI_GroupMSG, values);
                        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_GroupMSG, null);
                    }
                }
            }
            // After the loop, success or not, the reply context and the media selection are
            // cleared.
            runOnUiThread(() -> onMediaSendDone());
        }).start();
    }

    /**
     * Builds a line such as "{sending} 2 {Az} 5" for the second of five items. The digits pass
     * through Public_Function.convertEngNumToFa.
     */
    private void showSendProgress(int finalCnt) {
        pd.setMessage(Public_Function.convertEngNumToFa(
                MessageFormat.format("{0} {1} {2} {3}",
                        getString(R.string.sending),
                        String.valueOf(finalCnt),
                        getString(R.string.Az),
                        SelectedMedia.size())));
        pd.show();
    }

    private void onMediaSendError() {
        mToast.ShowToast(Group_MSG_Activity.this, android.R.drawable.ic_dialog_alert,
                getString(R.string.SendFileError));
        pd.dismiss();
    }

    private void onMediaSendDone() {
        CleareReplayData();
        pd.dismiss();
        SelectedMedia.clear();
    }

    /**
     * The tapped item's numeric tag picks the source. 1 takes a camera photo into a new
     * time-stamped jpg under Public_Data.tmpAddress, 2 opens the multi-photo picker with the
     * earlier picks preselected, and 3 and 4 use ACTION_GET_CONTENT for video and audio. Only case
     * 2 sets options, so only it opens MediaPickerActivity. An unknown number just closes the
     * menu.
     */
    public void menuClick(View view) {
        hideMenu();
        int menuType = Integer.valueOf(view.getTag().toString());
        MediaOptions.Builder builder = new MediaOptions.Builder();
        MediaOptions options = null;
        int RequestCode = 0;
        switch (menuType) {

            case 1:
                RequestCode = 11;
                cameraImageFile = new File(Public_Data.tmpAddress + "/" + System.currentTimeMillis() + ".jpg");
                try {
                    cameraImageFile.createNewFile();
                } catch (Exception e) {

                }
                startActivityForResult(Public_Function.prepareCameraIntent(this,cameraImageFile), RequestCode);
                break;
            case 2:
                options = builder.canSelectMultiPhoto(true).selectPhoto().setMediaListSelected(pickedMediaItems).build();
                RequestCode = 12;
                break;
            case 3:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 13);
                break;

            case 4:
                Intent inte = new Intent(Intent.ACTION_GET_CONTENT);
                inte.setType("audio/*");
                startActivityForResult(inte, 14);
                break;
        }
        if (options != null)
            MediaPickerActivity.open(this, RequestCode, options);

    }

    /**
     * Back closes the attach menu first, then the sticker bottom sheet. Only when neither is open
     * does it close the screen.
     */
    @Override
    public void onBackPressed() {
        if (isMenuRevealed)
            hideMenu();
        else if (StickerBottomSheetIsShow )
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            finish();
    }

    /**
     * The media send response is trimmed and used as the _id of the row to mark delivered. A
     * failed update is only printed.
     */
    private void markDelivered(String rowId) {
        try {
            ContentValues cp = new ContentValues();
            cp.put("isDelivered", 1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_GroupMSG, cp,
                    "_id=?",
                    new String[]{rowId.trim()});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    Response.Listener<String> sendMediaListener = response -> markDelivered(response);
    /**
     * A failed media send shows a toast. The local row keeps its isDelivered value.
     */
    Response.ErrorListener sendMediaError = error -> showHttpError(error);
    private void showHttpError(VolleyError error) {
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
        if (pd.isShowing())
            pd.dismiss();
    }

    /**
     * Takes content shared into the app through the "SData" extra. Text fills the input, and an
     * image goes through MediaSelectorActivity with its caption when that is longer than 2
     * characters. Video and sound go to the base class handlers.
     */
    private void handleShareData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mShareData SData = (mShareData) bundle.getSerializable("SData");
            if (SData != null) {
                switch (SData.getType()) {
                    case Text:
                        inputEditText.setText(SData.getText());
                        break;
                    case Image:
                        SelectedMedia.clear();
                        SelectedMedia.add(new MediaData(SData.getURL()));
                        if (SData.getText().length() > 2)
                            SelectedMedia.get(0).setText(SData.getText());
                        startActivityForResult(new Intent(this, MediaSelectorActivity.class)
                                .putParcelableArrayListExtra("Data", SelectedMedia), 2048);
                        break;
                    case Video:
                        getVideo(SData.getURL(), SData.getText());
                        break;
                    case Sound:
                        getAudio(SData.getURL(), SData.getText());
                        break;
                }
            }
        }
    }

    @Override
    protected void showReplayView(int position) {
        Cursor _c = adapter.getCursor();
        _c.moveToPosition(position);
        String UID = _c.getString(_c.getColumnIndexOrThrow
                ("OwnerID")).trim();
        String Sticker = _c.getString(_c.getColumnIndexOrThrow("GSticker"));
        if (Sticker == null)
            Sticker = "";
        String Text = _c.getString(_c.getColumnIndexOrThrow("Text"));
        Extra_Data data = new Extra_Data();
        if (!UID.equals(Public_Function.MyUserID(getBaseContext()))) {
            data.setReply_Username(_c.getString(_c.getColumnIndexOrThrow
                    ("OwnerName")));
            data.setReply_FileURL(_c.getString(_c.getColumnIndexOrThrow
                    ("Pic")));
        } else {
            data.setReply_Username(ShareData.getData(getBaseContext(), "uname", ""));
            data.setReply_FileURL(_c.getString(_c.getColumnIndexOrThrow
                    ("MRealURl")));
        }
        data.setReply_messageID(_c.getString(_c.getColumnIndexOrThrow(
                "_id")));

        AttachReplayView(fillReplayInfo(data, Sticker, Text));
    }

    private static void ignoreGroupInfoError(VolleyError error) {
    }


}
