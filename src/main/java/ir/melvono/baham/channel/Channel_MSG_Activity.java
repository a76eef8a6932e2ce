/*
 * Runs one channel's conversation screen: it lists the channel's messages from the local content
 * provider through a cursor loader, lets the owner and channel managers post text, stickers and
 * media, and lets other users join the channel or switch its alerts. Server responses are written
 * into the provider, and then notifyChange or a loader restart makes the list query again.
 * Outgoing messages are inserted locally first under a generated id, and the send listeners later
 * set isDelivered on that id to 1 or -1. Paging of older messages is state shared by the scroll
 * listener, onCreateLoader, onLoadFinished and the old-message listeners: loadLimit grows in steps
 * of 50, and the flags loadMoreRequested, hasMoreToLoad, hasMoreMessages and loadingOlder decide
 * when the next page may be fetched. Multi-selection uses the static MultiSelect flag and
 * Selected_MessagesID list together with selectedPositions, and all of them are reset when the
 * action mode ends.
 */
package ir.melvono.baham.channel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import github.ankushsachdeva.emojicon.EmojiconsPopup;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import ir.melvono.baham.MediaSelectorActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.adapters.BaseMessagesAdapter;
import ir.melvono.baham.channel.classes.ChanelMessages;
import ir.melvono.baham.channel.classes.ChanelProfile;
import ir.melvono.baham.channel.classes.MediaData;
import ir.melvono.baham.chatActivity;
import ir.melvono.baham.classes.Extra_Data;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Members this class uses without declaring them, such as adapter, pd, SelectedMedia, ReplayData,
 * bottomSheetBehavior, StickerBottomSheetIsShow, DownloadInfoList and appAudioPlayer, are
 * inherited through chatActivity. As LoaderCallbacks it feeds adapter with the channel's message
 * cursor, and as OnClickListener it handles the bottom text bar.
 */
public class Channel_MSG_Activity extends chatActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EmojiconEditText messageEditText;
    private ImageView emojiButton;
    private ImageView attachImageButton;
    private ImageView submitButton;
    private ActionMode actionMode;
    /**
     * Static, so one flag serves every instance and other classes. It is set when a long press
     * starts the action mode and cleared in onDestroyActionMode. While it is true, a tap toggles a
     * message's selection instead of opening the copy and reply dialog.
     */
    public static boolean MultiSelect;
    private View menuView;
    private View attachAudioView;
    private View attachCameraView;
    private View attachGalleryView;
    private View attachVideoView;
    private View attachHideView;
    private View overlayView;
    /**
     * Items returned by the photo picker. menuClick passes them back as the picker's preselection,
     * and they are cleared when the media selector returns and again before a background send.
     */
    private List<MediaItem> selectedMediaItems;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the camera and photo
     * gallery flows use the literal codes 11 and 12 instead.
     */
    private static final int MEDIA_PICKER_REQUEST = 2048;
    private static final int REQUEST_CODE_VIDEO = 13;
    private static final int REQUEST_GET_SINGLE_FILE = 14;
    private static final int GROUP_PROFILE = 1449;
    Toolbar toolbar;
    TextView newMessageText;
    TextView titleText;
    TextView membersCountText;
    TextView bottomText;
    /**
     * isGuestView comes from the "isuser" extra and chooses the Join bar. notMember starts equal
     * to it and turns false when the channel id is found in Public_Data.MyChanelIDs or a join
     * succeeds; it selects the member or guest options menu.
     */
    boolean isGuestView = false;
    boolean notMember = true;
    FloatingActionButton scrollDownButton;
    ProgressBar loadMoreProgress;
    ImageViewRounded profileImage;
    DisplayImageOptions imageOptions;
    /**
     * Static list of selected message ids. selectedPositions holds the matching adapter positions
     * at the same indexes, so every add and remove is done on both lists together.
     */
    public static List<Long> Selected_MessagesID = new ArrayList<>();
    /**
     * Copy of the ids being deleted. It is kept after the selection is cleared so
     * deleteMessagesListener can hide exactly those rows once the server answers; both delete
     * listeners empty it.
     */
    public List<Long> tmpSelected_MessagesID = new ArrayList<>();
    public int ChanelID;
    String chanelName;
    String chanelLogo;
    String userName;
    /**
     * Id of the newest locally created outgoing message. Each send call binds its own copy through
     * markFailedOnError, because the next send overwrites this field.
     */
    long lastMessageId;
    int chanelOwnerId;
    List<Integer> selectedPositions=new ArrayList<>();
    /**
     * Capture target for the camera intent. onSaveInstanceState stores its path and onCreate
     * restores it, so the file is still known if the activity is recreated while the camera app is
     * open.
     */
    File cameraFile;
    private boolean menuRevealed = false;
    private boolean stickersShown = false;
    BahamStickers stickersView;
    TextView shadowView;
    Boolean isSending = false;
    /**
     * hasMoreMessages turns false once a response brings fewer than 50 messages, and from then on
     * it blocks page requests from the scroll listener.
     */
    boolean hasMoreMessages = true;
    /**
     * True from a page request until onLoadFinished or oldMessagesErrorListener handles its
     * outcome. It makes onLoadFinished keep the reading position after older rows are prepended.
     */
    boolean loadingOlder = false;
    int lastVisiblePosition = 0;
    /**
     * Distance between the first and last visible positions when a page was requested; it is added
     * to the scroll target after the older rows arrive.
     */
    private int scrollOffset = 0;

    /**
     * Reads the channel id and details from the intent extras, then from the local channel row,
     * which overrides the owner id and logo when present. The owner and manager flags must be set
     * before initAudioPlayer, which uses them to pick the bottom bar. It then wires the list, the
     * emoji popup and the submit and text listeners, starts the loader, and requests the latest
     * messages and the channel info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null)
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        setContentView(R.layout.activity_discuss_on_chanel);
        initMenuViews();
        // Resetting lastLoadTime to "0" makes the first onCreateLoader compute a fresh time floor.
        // loadMoreRequested stays false until the list reports reaching its bottom.
        lastLoadTime = "0";
        loadMoreRequested = false;
        pd = Public_Function.DefinePD(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.lv);
        loadMoreProgress = (ProgressBar) findViewById(R.id.progress_loadmore);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        profileImage = (ImageViewRounded) findViewById(R.id.img_Profile);
        titleText = (TextView) findViewById(R.id.txtTitle);
        membersCountText = (TextView) findViewById(R.id.txtMembersCount);
        bottomText = (TextView) findViewById(R.id.txtBottom);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.color.White)
                .showImageForEmptyUri(R.color.White)
                .showImageOnFail(R.color.White).considerExifParams(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        recyclerView.setLayoutManager(layoutManager);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            ChanelID = b.getInt("ID");
            chanelName = b.getString("ChanelName");
            chanelLogo = b.getString("ChanelLogo");
            isGuestView = b.getBoolean("isuser");
            // Guests start as non-members; the membership check below can still clear this.
            notMember = isGuestView;
            chanelOwnerId = b.getInt("OwnerID");
        }
        // The stored channel row, when present, replaces the owner id and logo from the extras.
        // Any exception while reading still closes the cursor.
        final android.database.Cursor cursor1 = getContentResolver().query(BahamContentProvider.CONTENT_URI_Chanel, new String[]{"OwnerID", "PicURL"}, "_id=?", new String[]{String.valueOf(ChanelID)}, null);
        try {
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                if (!cursor1.isAfterLast()) {
                    chanelOwnerId = cursor1.getInt(cursor1.getColumnIndex("OwnerID"));
                    chanelLogo = cursor1.getString(cursor1.getColumnIndex("PicURL"));
                }
            }
            cursor1.close();
        } catch (Exception exp) {
            if (cursor1 != null && !cursor1.isClosed())
                cursor1.close();
        }
        // GID is unboxed for the comparison with the int ChanelID, so the ids are compared by
        // value.
        if (Public_Data.MyChanelIDs.size() > 0) {
            for (Integer GID : Public_Data.MyChanelIDs) {
                if (GID == ChanelID) {
                    notMember = false;
                    break;
                }
            }
        }
        if (!notMember)
            resetSendingFlag();
        // Options for the toolbar avatar: the tiny channel circle drawable is shown while loading,
        // for an empty uri and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chanel_tiny_circle)
                .showImageForEmptyUri(R.drawable.chanel_tiny_circle)
                .showImageOnFail(R.drawable.chanel_tiny_circle).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            titleText.setText(chanelName);
            // A null logo becomes empty, so the contains check below cannot throw. An empty logo
            // then loads Public_Data.ChanelPicURL followed by "tn_".
            if (chanelLogo == null)
                chanelLogo = "";
            // A full URL gets "tn_" inserted after its last slash to load the thumbnail:
            // "pics/a.jpg" becomes "pics/tn_a.jpg". A bare file name is appended to
            // Public_Data.ChanelPicURL with the same prefix.
            if (chanelLogo.contains("http")) {
                String thumbnailURL = chanelLogo.substring(0, chanelLogo.lastIndexOf('/') + 1) + "tn_" + chanelLogo.substring(chanelLogo.lastIndexOf('/') + 1, chanelLogo.length());
                ImageLoader.getInstance().displayImage(thumbnailURL, profileImage, options);
            } else {
                ImageLoader.getInstance().displayImage(Public_Data.ChanelPicURL + "tn_" + chanelLogo, profileImage, options);
            }
            // The channel name is shown in titleText, so the toolbar's own title is cleared.
            toolbar.setTitle(null);
            getSupportActionBar().setTitle(null);
        }
        loadBackground();
        // The profile screen is opened for a result. onActivityResult, under GROUP_PROFILE,
        // applies a new name or picture, or closes this screen when the user has left the channel.
        profileImage.setOnClickListener(view -> {
            Intent i = new Intent(getBaseContext(), ChannelProfileActivity.class);
            i.putExtra("ID", ChanelID);
            i.putExtra("ChanelName", chanelName);
            i.putExtra("ChanelLogo", chanelLogo);
            i.putExtra("OwnerID", chanelOwnerId);
            i.putExtra("Parent", "Chanel_MSG_Activity");
            i.putExtra("Member", !notMember);
            startActivityForResult(i, GROUP_PROFILE);
        });
        userName = ShareData.getData(getBaseContext(), "uname", "");
        ownerId = ShareData.getData(getBaseContext(), "MyID", "");
        // ownerId holds the user's own id from the stored "MyID" value. The user counts as owner
        // only when that id is non-empty, equals the channel owner id and the channel id is
        // positive.
        if (ownerId.equals(String.valueOf(chanelOwnerId)) && ownerId.length() > 0 && ChanelID > 0)
            isOwner = true;
        // The manager flag is read from the cached "CManager" value for this channel;
        // channelInfoListener writes or removes that value after checking the server's manager
        // list.
        int m = ShareData.getData(getBaseContext(), "CManager" + String.valueOf(ChanelID), 0);
        if (m == 1)
            isChannelManager = true;
        initAudioPlayer();
        stickersView = (BahamStickers) findViewById(R.id.Bstickers);
        stickersView.set_sticker_selected(stickerClickListener);
        shadowView = (TextView) findViewById(R.id.txt_shadow);
        // Tapping the shadow behind an open panel closes the attach menu and the sticker panel.
        shadowView.setOnClickListener(view -> {
            if (menuRevealed)
                hideMenu();
            if (stickersShown)
                hideStickers();
        });
        // Passed to the emoji popup. On touch it hides the soft keyboard and shows the sticker
        // panel with its shadow, and returning true consumes the touch.
        View.OnTouchListener onTouchListener = (view, event) -> {
            messageEditText.clearFocus();
            InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            stickersView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            stickersShown = true;
            return true;
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int all = layoutManager.getItemCount();
                    // An older page is requested only while the top row is visible, a request has
                    // been armed and the last response did not signal the end.
                    if (firstVisibleItemPosition == 0) {
                        try
                        {
                            if (loadMoreRequested && hasMoreMessages && all > firstVisibleItemPosition + lastVisibleItemPosition) {
                                // The armed flag is consumed here so one scroll cannot start a
                                // second request. loadLimit grows by 50 to widen the loader's
                                // window, and lastLoadTime "0" makes onCreateLoader recompute its
                                // floor. oldMessagesErrorListener reverses these steps if the
                                // request fails.
                                loadMoreRequested = false;
                                loadLimit += 50;
                                lastLoadTime = "0";
                                loadingOlder = true;
                                scrollOffset = lastVisibleItemPosition - firstVisibleItemPosition;
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                // The cursor is ordered by Time ascending, so its first row is the
                                // oldest loaded message, and that Time goes with the request for
                                // older messages.
                                Cursor cursor = adapter.getCursor();
                                cursor.moveToFirst();
                                String oldestTime = cursor.getString(cursor.getColumnIndex("Time"));
                                MainNetwork.Get_OldChannels_MSG(getBaseContext(), oldMessagesListener, oldMessagesErrorListener, String.valueOf(ChanelID), oldestTime);
                            }
                        }

                        catch (Exception ex)
                        {
                         ex.printStackTrace();
                        }
                    }
                    // Adding one turns the last visible position into a count: with 30 rows,
                    // position 29 gives 30, which equals the item count only when the bottom row
                    // is on screen.
                    int Lastvisible = layoutManager.findLastVisibleItemPosition();
                    Lastvisible++;
                    if (Lastvisible == adapter.getItemCount()) {
                        atBottom = true;
                        newMessageText.setVisibility(View.INVISIBLE);
                        scrollDownButton.setVisibility(View.INVISIBLE);
                        // Reaching the bottom arms the next page request once and consumes
                        // hasMoreToLoad; oldMessagesListener sets hasMoreToLoad again when a paged
                        // response is full.
                        if (Lastvisible != 0 && hasMoreToLoad) {
                            loadMoreRequested = true;
                            hasMoreToLoad = false;
                        }
                    } else
                        atBottom = false;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        registerForContextMenu(recyclerView);
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener((recyclerView1, position, v) -> {
                    // A tap first closes whatever overlay is open, in this order: the attach menu,
                    // the sticker panel, the sticker bottom sheet. It reaches the message only
                    // when none is open and the position exists in the cursor.
                    Cursor cursor = adapter.getCursor();
                    if (menuRevealed) {
                        hideMenu();
                    } else if (stickersShown) {
                        hideStickers();
                    } else if (StickerBottomSheetIsShow)
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    else if (cursor != null && position >= 0 && cursor.moveToPosition(position)) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        try {
                            if (MultiSelect)
                            {
                                // indexOf returns an int, so remove takes it as a position;
                                // removing that slot from both lists keeps ids and positions
                                // paired.
                                if (Selected_MessagesID.contains(id)) {
                                    int indexOfSelectedID=Selected_MessagesID.indexOf(id);
                                    Selected_MessagesID.remove(indexOfSelectedID);
                                    selectedPositions.remove(indexOfSelectedID);
                                }

                                else
                                {
                                    Selected_MessagesID.add(id);
                                    selectedPositions.add(position);
                                }

                                // Invalidating reruns onPrepareActionMode, which shows Reply only
                                // while exactly one message is selected.
                                actionMode.invalidate();
                            } else {
                                // Owners and managers get a different item array, but only indexes
                                // 0 (copy) and 1 (reply) are acted on below; other indexes do
                                // nothing.
                                String[] items = getResources().getStringArray(isChannelManager || isOwner ? R.array.MSGMenuForChannelManagers : R.array.MSGMenuForChannel);
                                new AlertDialog.Builder(this).setItems(items, (dialog1, which) -> {
                                    switch (which) {
                                        case 0: // Copy
                                            // The dialog answers later, by which time the loader
                                            // may have swapped and closed this cursor, so the
                                            // cursor is checked and moved to the tapped row again.
                                            if (!cursor.isClosed()) {
                                                cursor.moveToPosition(position);
                                                String S = cursor.getString(cursor.getColumnIndex("Text"));
                                                parseStickerAndShow(S);
                                            }
                                            break;
                                        case 1: // Reply
                                            showReplayView(position);
                                            break;
                                        default:
                                            break;
                                    }
                                }).show();
                            }
                            // Ends the action mode once the last selected message is deselected.
                            // This block also runs after a plain tap, when the list is empty and
                            // no action mode is running, and any exception from finish is then
                            // ignored.
                            if (Selected_MessagesID.size() < 1) {
                                try {
                                    actionMode.finish();
                                } catch (Exception ignored) {
                                }
                                Selected_MessagesID.clear();
                                selectedPositions.clear();
                            }
                            // Rebinds every row after the selection or menu state changed.
                            adapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setOnItemLongClickListener((recyclerView1, position, v) -> {
                    try {
                        Cursor cursor = adapter.getCursor();
                        cursor.moveToPosition(position);
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        // A long press while selecting ends the action mode and drops the whole
                        // selection. Otherwise it selects the pressed message and starts the
                        // action mode with ActionModeCallback.
                        if (MultiSelect) {
                            actionMode.finish();
                            Selected_MessagesID.clear();
                            selectedPositions.clear();
                        } else {
                            Selected_MessagesID.add(id);
                            selectedPositions.add(position);
                            actionMode = startSupportActionMode(new ActionModeCallback());
                            MultiSelect = true;
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ignored) {
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                });
        loadLastMessages();
        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        submitButton = (ImageView) findViewById(R.id.submit_btn);
        messageEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        newMessageText = (TextView) findViewById(R.id.txtNewMSG);
        scrollDownButton = (FloatingActionButton) findViewById(R.id.imgDown);
        View rootView = findViewById(R.id.root_view);
        attachImageButton = (ImageView) findViewById(R.id.imgImage);
        // Send is hidden and attach is shown until text is typed; the text watcher below swaps
        // them, and the send button also stays disabled until then.
        submitButton.setVisibility(View.INVISIBLE);
        attachImageButton.setVisibility(View.VISIBLE);
        attachImageButton.setOnClickListener(this::revealMenuClick);
        final EmojiconsPopup emojiPopup = new EmojiconsPopup(rootView, this, onTouchListener);
        emojiPopup.setSizeForSoftKeyboard();
        emojiPopup.setOnEmojiconClickedListener(emoji -> {
            messageEditText.append(emoji.getEmoji());
        });
        emojiPopup.setOnEmojiconBackspaceClickedListener(v -> {
            // Action 0 is ACTION_DOWN with KEYCODE_DEL, so dispatching this event makes the edit
            // text delete as the keyboard's backspace key would.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
            messageEditText.dispatchKeyEvent(event);
        });
        emojiPopup.setOnDismissListener(() -> {
            // Set icon to smiley
            setIconResource(emojiButton, R.drawable.smiley);
        });
        // soft keyboard open close listener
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
        // On emoji clicked listener
        emojiPopup.setOnEmojiconClickedListener(emojicon -> messageEditText.append(emojicon.getEmoji()));
        // On backspace clicked listener
        emojiPopup.setOnEmojiconBackspaceClickedListener(v -> {
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
            messageEditText.dispatchKeyEvent(event);
        });
        // Toggle between the emoji popup and the soft keyboard
        emojiButton.setOnClickListener(v -> {
            // With the keyboard open, the popup is shown over it at once. Otherwise the edit text
            // is focused, the popup is queued with showAtBottomPending and the keyboard is
            // requested. In both cases the icon switches to the keyboard image.
            if (!emojiPopup.isShowing()) {
                if (emojiPopup.isKeyBoardOpen()) {
                    emojiPopup.showAtBottom();
                    setIconResource(emojiButton, R.drawable.ic_action_keyboard);
                } else {
                    messageEditText.setFocusableInTouchMode(true);
                    messageEditText.requestFocus();
                    emojiPopup.showAtBottomPending();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(messageEditText,
                            InputMethodManager.SHOW_IMPLICIT);
                    setIconResource(emojiButton, R.drawable.ic_action_keyboard);
                }
            } else {
                emojiPopup.dismiss();
            }
        });
        // On submit clicked listener
        submitButton.setOnClickListener(v -> {
            // The text is captured and trimmed before the field is cleared. Clearing also runs the
            // text watcher, which hides the send button again.
            String text = messageEditText.getText().toString().trim();
            messageEditText.getText().clear();

            // loadLimit returns to one page for later loads. The new row's Time is one millisecond
            // after the newest row, so it sorts last even when the device clock is behind: a last
            // Time of 1000 gives 1001. With no rows the cursor reports after-last and the current
            // time stays; a missing cursor throws, which also keeps it.
            loadLimit = 50;
            long CHatTime = System.currentTimeMillis();
            try {
                Cursor cr = adapter.getCursor();
                cr.moveToLast();
                if (cr.isAfterLast() == false)
                    CHatTime = cr.getLong(cr.getColumnIndex("Time")) + 1;
            } catch (Exception e) {
            }

            ContentValues cv = new ContentValues();
            // isreaded 2 is neither 1, which markMessagesRead turns into 3, nor the 3 written for
            // server rows. The reply data is stored in Extra_Data as JSON.
            cv.put("_id", generateMessageId());
            cv.put("ChanelID", ChanelID);
            cv.put("Time", CHatTime);
            cv.put("OwnerID", ownerId);
            cv.put("OwnerName", userName);
            cv.put("Text", text);
            cv.put("isreaded", 2);
            cv.put("GmOrder", System.currentTimeMillis());
            cv.put("Extra_Data", new Gson().toJson(ReplayData));
            Uri uri = getContentResolver().insert(BahamContentProvider.CONTENT_URI_ChanelMessage, cv);

            // The uri returned by the provider ends with the row id. That id becomes lastMessageId
            // and is sent as the message id, so the delivery and failure listeners can update this
            // row.
            lastMessageId = Long.valueOf(uri.getLastPathSegment());
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage, null);
            getContentResolver ().notifyChange (BahamContentProvider.CONTENT_URI_ChanelMessage2, null);

            // Only text that passes CheckWordIsGod is sent, and the reply data is cleared after
            // the send. Otherwise no request is made and the local row is only marked isDelivered
            // 1.
            if (Public_Function.CheckWordIsGod(getBaseContext(), text)) {
                // markFailedOnError captures the id now, so a failure marks this row even after
                // later sends have changed lastMessageId.
                MainNetwork.SendChanelMSG(getBaseContext(), sendMessageListener, markFailedOnError(lastMessageId), text, String.valueOf(ChanelID), String.valueOf(lastMessageId), "", ReplayData);
                CleareReplayData();
            } else {
                ContentValues cv2 = new ContentValues();
                cv2.put("isDelivered", 1);
                getContentResolver().update(BahamContentProvider.CONTENT_URI_ChanelMessage, cv2, "_id=?", new String[]{String.valueOf(lastMessageId)});
            }
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        });
        getSupportLoaderManager().initLoader(0, null, this);
        adapter = new BaseMessagesAdapter(this, null, ConversationParentType.Channel);
        recyclerView.setAdapter(adapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        submitButton.setEnabled(false);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable et) {
                // There is a character in the messageEditText
                if (messageEditText.getText().length() > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setImageDrawable(getResources().getDrawable(R.drawable.newsend));
                    attachImageButton.setVisibility(View.INVISIBLE);
                    attachImageButton.setEnabled(false);
                    if (submitButton.getVisibility() == View.INVISIBLE) {
                        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.msg_popeup);
                        submitButton.startAnimation(animation1);
                    }
                    submitButton.setVisibility(View.VISIBLE);
                } else { // There is no character in the messageEditText
                    submitButton.setEnabled(false);
                    submitButton.setVisibility(View.INVISIBLE);
                    attachImageButton.setEnabled(true);
                    if (attachImageButton.getVisibility() == View.INVISIBLE) {
                        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.msg_popeup);
                        attachImageButton.startAnimation(animation1);
                    }
                    attachImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        try {
            // Removes the posted channel notification, identified by the Channel group's value.
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(NotificationGroup.Channel.getValue());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        scrollDownButton.setOnClickListener(view -> scrollToBottomPosted(false));
        // The channel info response refreshes the manager flag, the bottom bar and the member
        // count, and it may prefill shared content.
        MainNetwork.GetChannelInfo(getBaseContext(), channelInfoListener, channelInfoErrorListener, String.valueOf(ChanelID));
        AttachBottomSheet();
        afterOnCreate ();
    }

    private void revealMenuClick(View view) {
        revealMenu();
    }

    private void setIconResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /**
     * Picks the bottom area from the owner and manager flags. Those who can post get the writing
     * panel; everyone else gets a text bar whose tag records its state for onClick: 0 for Join, 1
     * while the stored "Alert_Channel" value is "0", and 2 for any other number.
     */
    private void initAudioPlayer() {
        if (!isOwner && !isChannelManager) {
            findViewById(R.id.RelWritingPanel).setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);
            if (isGuestView) {
                bottomText.setText(getString(R.string.Join));
                bottomText.setTag(0);
            } else if (Integer.valueOf(ShareData.getData(getBaseContext(), "Alert_Channel" + String.valueOf(ChanelID), "0")) == 0) {
                bottomText.setText(getString(R.string.SilentMode));
                bottomText.setTag(1);
            } else {
                bottomText.setText(getString(R.string.PlayNotification));
                bottomText.setTag(2);
            }
            bottomText.setOnClickListener(this);

        } else {
            findViewById(R.id.RelWritingPanel).setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the newest messages. The answer goes through oldMessagesListener like a page of
     * older ones, and exceptions from starting the request are ignored.
     */
    private void loadLastMessages() {
        try {
            MainNetwork.Get_LastChannels_MSG(getBaseContext(), oldMessagesListener, oldMessagesErrorListener, String.valueOf(ChanelID));
        } catch (Exception ignored) {
        }
    }

    private void resetSendingFlag() {
        isSending = false;
    }

    private void hideStickers() {
        stickersView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        stickersShown = false;
    }

    /**
     * Paths uploaded for the current media item: the file first, then its video screenshot when
     * there is one. The list is rebuilt for each item.
     */
    List<String> urlList = new ArrayList<>();
    /**
     * Row window for the loader's floor query, one page of 50 at first. Each older page adds 50, a
     * failed page takes 50 back, and any send resets it to 50.
     */
    int loadLimit = 50;
    /**
     * hasMoreToLoad is consumed when the list reaches its bottom and set again by a full paged
     * response. loadMoreRequested is the armed trigger that lets the next top-of-list scroll fetch
     * an older page.
     */
    boolean hasMoreToLoad = true;
    boolean loadMoreRequested = false;
    boolean isOwner = false, isChannelManager = false;
    /**
     * Parses the channel profile and checks whether ownerId is in the comma-separated manager
     * list. With "12,40" and ownerId "40", 12 sets the flag false, then 40 sets it true and stops
     * the loop. A match is cached under "CManager" plus the channel id. Any parse failure skips
     * the whole update.
     */
    Response.Listener<String> channelInfoListener = new Response.Listener<String>() {
        @SuppressLint("SetTextI18n")
        public void onResponse(String response) {
            if (!isFinishing())
                try {
                    Gson gson = new GsonBuilder().create();
                    ChanelProfile chanelProfile = gson.fromJson(response, new TypeToken<ChanelProfile>() {
                    }.getType());
                    String[] managers = chanelProfile.getCManagers().split(",");
                    for (String manager : managers) {
                        if (ownerId.equals(manager)) {
                            ShareData.saveData(getBaseContext(), "CManager" + String.valueOf(ChanelID), 1);
                            isChannelManager = true;
                            break;
                        } else {
                            isChannelManager = false;
                        }
                    }
                    // For a user who is neither owner nor manager, the cached manager flag is
                    // dropped so the next onCreate starts without it.
                    if (!isOwner && !isChannelManager)
                        ShareData.RemoveData(getBaseContext(), "CManager" + String.valueOf(ChanelID));
                    // Rebuilds the bottom area with the refreshed flags, which can hide or show
                    // the writing panel.
                    initAudioPlayer();
                    titleText.setSingleLine(true);
                    membersCountText.setText(Public_Function.ConvertNumToK(Integer.valueOf(chanelProfile.getMemberscount())) + " " + getString(R.string.Member));
                    membersCountText.setVisibility(View.VISIBLE);
                    // Content shared into this screen is handled only for users who can post.
                    if (!isChannelManager && !isOwner)
                        return;
                    handleSharedData();
                } catch (Exception ex) {
                }
        }
    };
    Response.ErrorListener channelInfoErrorListener = e -> ignoreError2(e);
    /**
     * Sends the chosen sticker. The adapter item's text is the sticker name, stored in GSticker,
     * with the ThisIsSticker string as the message text. The row's Time follows the same
     * newest-plus-one rule as text messages, and unlike text the sticker is sent without the word
     * check.
     */
    AdapterView.OnItemClickListener stickerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int category, long state) {
            Object obj = adapterView.getAdapter().getItem(category);
            String StickerName = obj.toString();
            loadLimit = 50;
            long CHatTime = System.currentTimeMillis();
            try {
                Cursor cr = adapter.getCursor();
                cr.moveToLast();
                if (cr.isAfterLast() == false)
                    CHatTime = cr.getLong(cr.getColumnIndex("Time")) + 1;
            } catch (Exception e) {
            }
            ContentValues cv = new ContentValues();
            cv.put("_id", generateMessageId());
            cv.put("ChanelID", ChanelID);
            cv.put("Time", CHatTime);
            cv.put("OwnerID", ownerId);
            cv.put("OwnerName", userName);
            cv.put("Text", getString(R.string.ThisIsSticker));
            cv.put("isreaded", 2);
            cv.put("GmOrder", System.currentTimeMillis());
            cv.put("GSticker", StickerName);
            Uri uri = getContentResolver().insert(BahamContentProvider.CONTENT_URI_ChanelMessage, cv);
            // lastMessageId and markFailedOnError work here as in the text send.
            lastMessageId = Long.valueOf(uri.getLastPathSegment());
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage, null);
            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage2, null);
            hideStickers();
            MainNetwork.SendChanelMSG(getBaseContext(), sendMessageListener, markFailedOnError(lastMessageId), getString(R.string.ThisIsSticker), String.valueOf(ChanelID), String.valueOf(lastMessageId), StickerName, ReplayData);
            CleareReplayData();
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        }
    };
    /**
     * Time floor for the loader, as text; "0" tells onCreateLoader to compute it again from the
     * newest loadLimit rows.
     */
    String lastLoadTime = "0";
    /**
     * Kept by the scroll listener; onLoadFinished computes its own local atBottom before swapping
     * the cursor.
     */
    boolean atBottom = true;
    String ownerId;
    /**
     * The server's JSON reply is shown in a dialog. The channel row and the MyChanelIDs entry are
     * added only when that dialog's button is pressed, while the bar and the membership flags
     * switch at once.
     */
    Response.Listener<String> joinListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            pd.dismiss();
            try {
                Public_Function.ShowJsonDialog(Channel_MSG_Activity.this, response, (dialogInterface, i) -> {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", String.valueOf(ChanelID));
                    cv.put("Name", chanelName);
                    cv.put("OwnerID", String.valueOf(chanelOwnerId));
                    cv.put("PicURL", chanelLogo);
                    getContentResolver().insert(BahamContentProvider.CONTENT_URI_Chanel, cv);
                    Public_Data.MyChanelIDs.add(ChanelID);
                }, null);
                bottomText.setText(getString(R.string.SilentMode));
                bottomText.setTag(1);
                isGuestView = false;
                notMember = false;
                // Rebuilding the options menu reruns onCreateOptionsMenu, which swaps in the
                // member menu and enables the input views.
                supportInvalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Response.ErrorListener joinErrorListener = e -> onRequestError(e);
    /**
     * A send response carries the message id, which onDeliveredResponse marks delivered.
     */
    Response.Listener<String> sendMessageListener = (String response) -> onDeliveredResponse(response);
    /**
     * The last parsed page; the UI step reads it again to decide whether to reload.
     */
    List<ChanelMessages> chanelMessages = new ArrayList<>();
    /**
     * Stores a page from the server, newest or older, in the provider. Afterwards a paging load
     * restarts the loader, while a first load only notifies.
     */
    Response.Listener<String> oldMessagesListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            if (!isFinishing()) {
                try {
                    Gson gson = new GsonBuilder().create();
                    pd.dismiss();
                    chanelMessages.clear();
                    chanelMessages = gson.fromJson(response, new TypeToken<List<ChanelMessages>>() {
                    }.getType());
                    if (chanelMessages == null)
                        chanelMessages = new ArrayList<>();
                    long MYID = Long.valueOf(ShareData.getData(getBaseContext(), "MyID", "0"));
                    // Fewer than 50 messages means the server has no further page, which stops
                    // top-of-list requests.
                    if (chanelMessages.size() < 50)
                        hasMoreMessages = false;
                    // Rows are inserted from the last element to the first. Each row's server time
                    // is converted from seconds to milliseconds: 1700 becomes 1700000.
                    for (int z = chanelMessages.size() - 1; z > -1; z--) {
                        ContentValues cv = new ContentValues();
                        cv.put("ChanelID", chanelMessages.get(z).getCID());
                        cv.put("Pic", chanelMessages.get(z).getMPic());
                        cv.put("Time", chanelMessages.get(z).getMTime() * 1000L);
                        String Text = chanelMessages.get(z).getMText();
                        // Text containing the HaveFile string is stored empty.
                        if (Text.contains(getString(R.string.HaveFile)))
                            Text = "";
                        cv.put("Text", Text);
                        cv.put("GSticker", chanelMessages.get(z).getSticker());
                        cv.put("OwnerID", chanelMessages.get(z).getMOwnerID());
                        cv.put("isreaded", 3);
                        cv.put("_id", chanelMessages.get(z).getMID());
                        cv.put("OwnerName", chanelMessages.get(z).getMOwnerName());
                        cv.put("OwnerPic", chanelMessages.get(z).getMOwnerPic());
                        cv.put("GmOrder", System.currentTimeMillis());
                        cv.put("FSize", chanelMessages.get(z).getFSize());
                        cv.put("FTitle", chanelMessages.get(z).FTitle);
                        cv.put("FLenght", chanelMessages.get(z).getFLenght());
                        cv.put("mview", chanelMessages.get(z).getMview());
                        // A status of 0 is stored as mactive -1, which the loader's selection
                        // excludes, so such messages are not listed.
                        if (chanelMessages.get(z).getStatus() == 0)
                            cv.put("mactive", -1);
                        else
                            cv.put("mactive", chanelMessages.get(z).getStatus());
                        // The user's own messages from the server count as delivered.
                        if (MYID == chanelMessages.get(z).getMOwnerID())
                            cv.put("isDelivered", 1);
                        cv.put("Extra_Data", chanelMessages.get(z).getExtra_data());
                        getContentResolver().insert(BahamContentProvider.CONTENT_URI_ChanelMessage, cv);
                    }
                } catch (Exception e) {
                }
                runOnUiThread(() -> {
                    loadMoreProgress.setVisibility(View.GONE);
                    // loadLimit above 50 means a page of older messages. A full page of 50 re-arms
                    // hasMoreToLoad, and the loader is restarted so onCreateLoader recomputes its
                    // floor from the wider window. A first load only notifies the message URI.
                    if (loadLimit > 50) {
                        if (chanelMessages.size() == 50)
                            hasMoreToLoad = true;
                        if (chanelMessages.size() > 0)
                            getSupportLoaderManager().restartLoader(0, null, Channel_MSG_Activity.this);
                    } else {
                        if (chanelMessages.size() > 0)
                            getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage, null);
                    }
                });
            }
        }
    };
    /**
     * Undoes a failed page request: loadLimit goes back by 50 and the request is re-armed, so the
     * next scroll to the top retries it.
     */
    Response.ErrorListener oldMessagesErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadMoreProgress.setVisibility(View.GONE);
            if (loadingOlder) {
                loadingOlder = false;
                loadLimit -= 50;
                loadMoreRequested = true;
            }
        }
    };
    int pendingRequestCode = 0;

    /**
     * Members get the member menu and working input views; non-members get the guest menu and
     * disabled input. Developer mode shows delete and favorite, and the owner loses the leave and
     * report items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!notMember) {
            getMenuInflater().inflate(R.menu.chanel_menu, menu);
            messageEditText.setEnabled(true);
            emojiButton.setEnabled(true);
            attachImageButton.setEnabled(true);


        } else {
            getMenuInflater().inflate(R.menu.chanel_guest_menu, menu);
            messageEditText.setEnabled(false);
            emojiButton.setEnabled(false);
            submitButton.setEnabled(false);
            attachImageButton.setEnabled(false);
        }
        if (Public_Data.IsDeveloper) {
            menu.findItem(R.id.DeleteGroup).setVisible(true);
            menu.findItem(R.id.AddToFave).setVisible(true);
        }
        if ((ownerId != null && !ownerId.isEmpty())&&Integer.valueOf(ownerId) == chanelOwnerId)
        {
            menu.findItem(R.id.action_Logout).setVisible(false);
            menu.findItem(R.id.Report).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Home closes the attach menu first if it is open. The delete reason must be longer than three
     * characters, or nothing is sent. Leave asks for confirmation before the request, and
     * leaveListener finishes the screen on success.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (menuRevealed)
                    hideMenu();
                else
                    finish();
                break;
            case R.id.DeleteGroup:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(getString(R.string.DeleteChanel));
                adb.setMessage(R.string.EnterReasonForDeleteChanel);
                final EditText input = new EditText(this);
                adb.setView(input);
                adb.setPositiveButton(getString(R.string.taiid), (dialog, which) -> {
                    String value = input.getText().toString();
                    if (value.length() > 3)
                        MainNetwork.DeleteChannel(getBaseContext(), deleteChannelListener, deleteChannelErrorListener, String.valueOf(ChanelID), value);
                });
                adb.setNegativeButton(getString(R.string.Cancel2), (dialog, which) -> dialog.cancel());
                adb.show();
                break;
            case R.id.AddToFave:
                pd.setTitle(getString(R.string.SendingMessage));
                pd.setMessage(getString(R.string.SendingMessageTitle));
                pd.show();
                MainNetwork.Channel_Set_as_Fave(getBaseContext(), favoriteListener, favoriteErrorListener, String.valueOf(ChanelID));
                break;
            case R.id.Report:
                Intent intent2=new Intent(getBaseContext(),SendChannelReportActivity.class);
                intent2.putExtra("ChannelID",ChanelID);
                startActivity(intent2);
                break;
            case R.id.action_Logout:
                AlertDialog alertDialog2 = new AlertDialog.Builder(this).create();
                alertDialog2.setMessage(getString(R.string.ChanelExitText));

                alertDialog2.setTitle(getString(R.string.ExitFromChanel));
                alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialog, which) -> {
                    MainNetwork.LeftFromChannel(getBaseContext(), leaveListener,leaveErrorListener, String.valueOf(ChanelID), String.valueOf(ownerId));
                    pd.setTitle(getString(R.string.SendingMessage));
                    pd.setMessage(getString(R.string.SendingMessageTitle));
                    pd.show();

                });
                alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                        (dialog, which) -> dialog.dismiss());
                alertDialog2.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses two queries. When lastLoadTime is "0", a direct query takes the newest loadLimit rows,
     * ordered by time, and the oldest of them gives the floor. The loader then returns every
     * active row of the channel with Time at or above that floor, so rows that arrive later are
     * included too. With 120 rows and a limit of 50, the floor is the Time of the 50th newest row.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The first column opens a sub-select so the newest rows can be limited and then ordered by time
        String[] projection = {
                " * FROM ( SELECT _id",
                "ChanelID",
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
                "FLenght",
                "FSize",
                "FTitle",
                "mview",
                "ScreenShot",
                "Extra_Data",
                "MRealURl"
        };
        // The sort order string closes the sub-select with LIMIT 0,loadLimit and adds the outer
        // ORDER BY Time, so the first row of the result is the oldest of the newest loadLimit
        // rows.
        if (lastLoadTime.equals("0")) {
            Cursor cursor = getContentResolver().query(BahamContentProvider.CONTENT_URI_ChanelMessage,
                    projection, "ChanelID=?",
                    new String[]{String.valueOf(ChanelID)},
                    "Time DESC LIMIT 0," + loadLimit + ") ORDER BY Time");
            cursor.moveToFirst();
            // With no rows the floor stays "0", so the loader accepts every Time.
            if (!cursor.isAfterLast())
                lastLoadTime = cursor.getString(cursor.getColumnIndex("Time"));
            cursor.close();
        }
        // Rows with mactive -1, the hidden or deleted ones, are left out. This query has no LIMIT,
        // so the floor alone bounds the list.
        return new CursorLoader(this, BahamContentProvider.CONTENT_URI_ChanelMessage, projection, "ChanelID=? AND mactive!=? AND Time >=?",
                new String[]{String.valueOf(ChanelID), "-1", lastLoadTime},
                "Time DESC ) ORDER BY Time");
    }

    /**
     * Set by markMessagesRead so that the next onLoadFinished does not mark again, which keeps its
     * own update from causing a repeat.
     */
    boolean skipNextReload = false;

    /**
     * Works out whether the user was at the bottom before the new cursor replaces the old one: one
     * past the last visible position equals the old item count only then.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int beforeSize = adapter.getItemCount();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        lastVisiblePosition++;
        boolean atBottom = lastVisiblePosition == beforeSize;
        adapter.swapCursor(cursor);
        // After older rows are prepended, the view keeps its place: 50 rows growing to 100 with an
        // offset of 9 scroll to position 59. A cursor that exactly fills the limit suggests more
        // rows exist, so the next page is armed.
        if (loadingOlder) {
            loadingOlder = false;
            if (loadLimit - cursor.getCount() == 0)
                loadMoreRequested = true;
            recyclerView.getLayoutManager().scrollToPosition(cursor.getCount() - beforeSize + scrollOffset);
        }
        if (!skipNextReload) {
            markMessagesRead();
        } else {
            skipNextReload = false;
        }
        // At the bottom, the list follows new rows. Otherwise, a newest row still marked isreaded
        // 1 shows the new-message text and the scroll-down button, and the next page is armed if
        // more may load.
        if (atBottom) {
            if (adapter.getItemCount() > 0)
                recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        } else {
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                if (cursor.getInt(cursor.getColumnIndexOrThrow("isreaded")) == 1) {
                    newMessageText.setVisibility(View.VISIBLE);
                    scrollDownButton.setVisibility(View.VISIBLE);
                }
            }
            if (hasMoreToLoad) {
                loadMoreRequested = true;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Runs the scroll later through the list's message queue instead of at once.
     */
    private void scrollToBottomPosted(boolean smooth) {
        recyclerView.post(() -> scrollToBottom(smooth));
    }

    private void scrollToBottom(boolean smooth) {
        if (smooth)
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        else
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        newMessageText.setVisibility(View.INVISIBLE);
        scrollDownButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns this channel's unread rows (isreaded 1) into read rows (3) and notifies the second
     * message URI.
     */
    private void markMessagesRead() {
        skipNextReload = true;
        ContentValues cv = new ContentValues();
        cv.put("isreaded", "3");
        getContentResolver().update(BahamContentProvider.CONTENT_URI_ChanelMessage, cv, "ChanelID=? AND isreaded=?", new String[]{String.valueOf(ChanelID), "1"});
        getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage2, null);
    }

    /**
     * On success, removes the channel row, all of its messages and its id in MyChanelIDs, then
     * closes the screen. The list is searched by index, and each Integer entry is unboxed for the
     * comparison.
     */
    Response.Listener<String> leaveListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            if (!isFinishing()) {
                pd.dismiss();
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_Chanel, "_id=?", new String[]{String.valueOf(ChanelID)});
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_ChanelMessage, "ChanelID=?", new String[]{String.valueOf(ChanelID)});
                for (int i = 0; i < Public_Data.MyChanelIDs.size(); i++) {
                    if (ChanelID == Public_Data.MyChanelIDs.get(i)) {
                        Public_Data.MyChanelIDs.remove(i);
                        break;
                    }
                }
                Channel_MSG_Activity.this.finish();
            }
        }
    };
    Response.ErrorListener leaveErrorListener = e -> onHttpError(e);
    private boolean sendCancelled = false;
    /**
     * Does the same cleanup as leaving, but only after the server's reply dialog is confirmed.
     */
    Response.Listener<String> deleteChannelListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            try {
                Public_Function.ShowJsonDialog(Channel_MSG_Activity.this, response, (dialogInterface, which) -> {
                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_Chanel, "_id=?", new String[]{String.valueOf(ChanelID)});
                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_ChanelMessage, "ChanelID=?", new String[]{String.valueOf(ChanelID)});
                    for (int i = 0; i < Public_Data.MyChanelIDs.size(); i++) {
                        if (ChanelID == Public_Data.MyChanelIDs.get(i)) {
                            Public_Data.MyChanelIDs.remove(i);
                            break;
                        }
                    }
                    finish();
                }, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Response.ErrorListener deleteChannelErrorListener = e -> ignoreError(e);
    /**
     * A body of "1" means the server deleted the messages, and each id saved in
     * tmpSelected_MessagesID is then hidden locally by setting mactive to -1. Any other reply
     * shows an error. The saved ids are cleared in both cases.
     */
    Response.Listener<String> deleteMessagesListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                if (!isFinishing()) {
                    if (response.trim().equals("1")) {
                        for (int i = 0; i < tmpSelected_MessagesID.size(); i++) {
                            ContentValues cv = new ContentValues();
                            cv.put("mactive", -1);
                            getContentResolver().update(BahamContentProvider.CONTENT_URI_ChanelMessage, cv, "_id=?", new String[]{String.valueOf(tmpSelected_MessagesID.get(i))});
                        }
                    } else {
                        mToast.ShowToast(Channel_MSG_Activity.this, android.R.drawable.ic_dialog_alert, getString(R.string.WeHaveProblem));
                    }
                    pd.dismiss();
                    tmpSelected_MessagesID.clear();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Favorite results show a success or error toast and close the progress dialog.
     */
    Response.Listener<String> favoriteListener = (String response) -> onActionSuccess(response);
    Response.ErrorListener favoriteErrorListener = e -> onStickerError(e);
    /**
     * On failure nothing is hidden; the saved ids are dropped and an error is shown.
     */
    Response.ErrorListener deleteMessagesErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pd.dismiss();
            mToast.ShowToast(Channel_MSG_Activity.this, android.R.drawable.ic_dialog_alert, getString(R.string.WeHaveProblem));
            tmpSelected_MessagesID.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns an error listener bound to one message id, so a failed send marks that exact row
     * isDelivered -1 however many sends followed.
     */
    private Response.ErrorListener markFailedOnError(final long messageId) {
        return error -> {
            ContentValues cv2 = new ContentValues();
            cv2.put("isDelivered", -1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_ChanelMessage, cv2, "_id=?", new String[]{String.valueOf(messageId)});
        };
    }

    /**
     * Only closes the progress dialog, and only while the activity is not finishing.
     */
    private void onRequestError(VolleyError e) {
        if (!isFinishing()) {
            try {
                pd.dismiss();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * The response body is taken as the delivered message's id; a body that is not a number is
     * logged and no row changes.
     */
    private void onDeliveredResponse(String response) {
        try {
            long ID = Long.valueOf(response.trim());
            ContentValues cv2 = new ContentValues();
            cv2.put("isDelivered", 1);
            getContentResolver().update(BahamContentProvider.CONTENT_URI_ChanelMessage, cv2, "_id=?", new String[]{String.valueOf(ID)});

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Any result clears pendingRequestCode. Profile edits apply a name longer than two characters
     * and a new picture, given as a full URL or as a file name under Public_Data.ChanelPicURL. A
     * "left" result passes RESULT_OK back and closes this screen too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pendingRequestCode = 0;
        switch (requestCode) {
            case GROUP_PROFILE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            if (extra.getString("res").equals("Edit")) {
                                String gname = extra.getString("GName");
                                if (gname != null && gname.length() > 2) {
                                    titleText.setText(gname);
                                    chanelName = gname;
                                }
                                String profileUrl = extra.getString("pic");
                                if (profileUrl != null && profileUrl.length() > 2) {
                                    if (profileUrl.contains("http"))
                                        Public_Function.LoadWithUniversal(this, profileUrl, profileImage);
                                    else
                                        Public_Function.LoadWithUniversal(this, Public_Data.ChanelPicURL + profileUrl, profileImage);
                                    chanelLogo = profileUrl;
                                }
                            } else if (extra.getString("res").equals("left")) {
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }
                        }
                    }
                }
                break;
            // Keeps only the items still selected in the media selector and sends them on a
            // background thread; a cancelled selector discards the list.
            case MEDIA_PICKER_REQUEST:
                if (selectedMediaItems != null)
                    selectedMediaItems.clear();
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    ArrayList<MediaData> Media = bundle.getParcelableArrayList("Data");
                    SelectedMedia.clear();
                    for (int i = 0; i < Media.size(); i++) {
                        if (Media.get(i).isSelected())
                            SelectedMedia.add(Media.get(i));
                    }
                    SendRequestByGallery();
                } else {
                    SelectedMedia.clear();
                }
                break;

            // Audio and video choices are turned into file paths and handed to the inherited
            // getAudio and getVideo with no caption.
            case REQUEST_GET_SINGLE_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedAudio = data.getData();
                    String selectedAudioPath = Public_Function.getPath(getBaseContext(), selectedAudio);
                    getAudio(selectedAudioPath,null);

                }
                break;

            case REQUEST_CODE_VIDEO:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri picUri = data.getData();
                        getVideo(Public_Function.getPath(getBaseContext(), picUri),null);
                    }
                }
                break;

            // A cancelled capture deletes the empty file that menuClick created for the camera.
            case 11: //camera
                if (resultCode == RESULT_OK) {
                    handleMediaResult(data, 1);
                } else {
                    try
                    {
                        cameraFile.delete();
                    }
                    catch (Exception ex)
                    {

                    }
                }
                break;

            case 12: //Gallery
                if (resultCode == RESULT_OK && data != null) {
                    handleMediaResult(data, 0);
                }
                break;

        }
    }

    /**
     * Closes the progress dialog and shows a network error toast; used when leaving the channel
     * fails.
     */
    private void onHttpError(VolleyError e) {
        pd.dismiss();
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
    }

    /**
     * The bar's tag decides the action: 0 joins the channel, while 1 and 2 store the alert value
     * as "2" or "0" and flip the text and tag to the other state.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtBottom)
            switch (Integer.valueOf(String.valueOf(v.getTag()))) {
                case 0:
                    pd.show();
                    MainNetwork.JoinTo_Channel(getBaseContext(), joinListener, joinErrorListener, String.valueOf(ChanelID));
                    break;
                case 1:
                    bottomText.setText(getString(R.string.PlayNotification));
                    bottomText.setTag(2);
                    ShareData.saveData(getBaseContext(), "Alert_Channel" + String.valueOf(ChanelID), "2");
                    break;
                case 2:
                    bottomText.setText(getString(R.string.SilentMode));
                    bottomText.setTag(1);
                    ShareData.saveData(getBaseContext(), "Alert_Channel" + String.valueOf(ChanelID), "0");
                    break;
            }
    }

    /**
     * Copies text to the clipboard, using the old text-only clipboard below Honeycomb. Null
     * becomes an empty string, and a toast confirms the copy.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    private void parseStickerAndShow(String Copy) {
        String Str = Copy != null ? Copy : "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(Str);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", Str);
            clipboard.setPrimaryClip(clip);
        }
        mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));
    }

    /**
     * Releases the background drawable, closes an open progress dialog and lets the sticker view
     * free its resources; failures are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            findViewById(R.id.root_view).setBackgroundResource(0);
        } catch (Exception ee) {
        }
        try {
            if (pd.isShowing())
                pd.dismiss();
            stickersView.Destroy(getBaseContext());
        } catch (Exception e) {
        }
    }

    /**
     * Drives the multi-select toolbar. Copy, reply and delete act on Selected_MessagesID and
     * selectedPositions, and every path that ends the mode clears them.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.pvmsg_action_menu, menu);
            return true;
        }

        /**
         * Users who are neither managers nor the owner see no delete or reply; for everyone else,
         * reply shows only with a single selection.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (!isChannelManager && !ownerId.equals(String.valueOf(chanelOwnerId))) {
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_Replay).setVisible(false);
            } else {
                menu.findItem(R.id.action_Replay).setVisible(Selected_MessagesID.size() == 1);
                menu.findItem(R.id.action_delete).setVisible(true);
            }
            return true;
        }

        // Called when the user selects an item of the action mode
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Copy sorts the positions so text is joined in list order, one message per line, with
            // null text treated as empty. The sort breaks the pairing with Selected_MessagesID,
            // but both lists are cleared after the switch.
            switch (item.getItemId()) {
                case R.id.action_Copy:
                    StringBuilder temp = null;
                    Cursor cursor = adapter.getCursor();
                    Collections.sort(selectedPositions);
                    for (int j = 0; j < selectedPositions.size(); j++) {
                        cursor.moveToPosition(selectedPositions.get(j));
                        String S = cursor.getString(cursor.getColumnIndex("Text"));
                        if (S == null)
                            S = "";
                        if (temp == null)
                            temp = new StringBuilder(S);
                        else {
                            temp.append("\n");
                            temp.append(S);
                        }
                    }
                    parseStickerAndShow(temp.toString());
                    break;
                case R.id.action_Replay:
                    if (selectedPositions.size() == 1) {
                        showReplayView(selectedPositions.get(0));
                    }
                    break;
                // Delete returns early so the mode stays open behind the confirmation; each dialog
                // button finishes it and clears the selection itself.
                case R.id.action_delete:
                    AlertDialog alertDialog2 = new AlertDialog.Builder(Channel_MSG_Activity.this).create();
                    alertDialog2.setTitle(getResources().getString(R.string.app_name));
                    alertDialog2.setMessage(getResources().getString(R.string.DeleteConfirm));
                    alertDialog2.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO),
                            (dialog, which) -> {
                                actionMode.finish();
                                Selected_MessagesID.clear();
                                selectedPositions.clear();
                                adapter.notifyDataSetChanged();
                            });
                    alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes),
                            (dialog, which) -> {
                                // The owner deletes on the server: the ids are joined with a
                                // leading comma that substring drops, so 5 and 9 give "5,9".
                                // Others only hide the rows locally by setting mactive to -1.
                                if (isOwner) {
                                    pd.setTitle(getString(R.string.SendingMessage));
                                    pd.setMessage(getString(R.string.SendingMessageTitle));
                                    pd.show();
                                    StringBuilder builder = new StringBuilder();
                                    for (long ID : Selected_MessagesID) {
                                        builder.append(",");
                                        builder.append(String.valueOf(ID));
                                    }
                                    MainNetwork.DeleteChannelMessage(getBaseContext(), deleteMessagesListener, deleteMessagesErrorListener, builder.substring(1), String.valueOf(ChanelID));
                                } else {
                                    for (int i = 0; i < Selected_MessagesID.size(); i++) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("mactive", -1);
                                        getContentResolver().update(BahamContentProvider.CONTENT_URI_ChanelMessage, cv, "_id=?", new String[]{String.valueOf(Selected_MessagesID.get(i))});
                                    }
                                }
                                // The ids are copied before the selection is cleared so
                                // deleteMessagesListener can still find them.
                                tmpSelected_MessagesID.addAll(Selected_MessagesID);
                                actionMode.finish();
                                Selected_MessagesID.clear();
                                selectedPositions.clear();
                                adapter.notifyDataSetChanged();
                            });
                    alertDialog2.show();
                    return true;
                default:
                    break;
            }
            // Copy and reply end the mode and clear the selection here.
            actionMode.finish();
            Selected_MessagesID.clear();
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including the back button, so MultiSelect and both lists
            // are reset each time.
            adapter.notifyDataSetChanged();
            MultiSelect = false;
            Selected_MessagesID.clear();
            selectedPositions.clear();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null)
            outState.putString("cameraFile", cameraFile.getPath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Public_Data.ChatChanelID = ChanelID;
    }

    //attaching

    private void initMenuViews() {
        // Finds the attach menu and its entries; only the hide entry gets a listener in code.
        menuView = findViewById(R.id.the_menu);

        attachAudioView = findViewById(R.id.Attach_Audio);
        attachCameraView = findViewById(R.id.Attach_Camera);
        attachGalleryView = findViewById(R.id.Attach_Gallery);
        attachVideoView = findViewById(R.id.Attach_Video);
        attachHideView = findViewById(R.id.Attach_Hide);
        overlayView = findViewById(R.id.overlay);
        attachHideView.setOnClickListener(this::onMenuHideClick);
    }

    private void onMenuHideClick(View view) {
        hideMenu();
    }

    /**
     * Shows the overlay and slides the menu up, then pops each entry in with start offsets 50
     * milliseconds apart, from 50 to 250.
     */
    public void revealMenu() {
        menuRevealed = true;
        menuView.setVisibility(View.INVISIBLE);

        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        menuView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        menuView.startAnimation(slideUpAnimation);

        Animation popupAudio = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation popupCamera = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation popupGallery = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation popupVideo = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation popupHide = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation popupSpare = AnimationUtils.loadAnimation(this, R.anim.popeup);
        popupAudio.setStartOffset(50);
        popupCamera.setStartOffset(100);
        popupGallery.setStartOffset(150);
        popupVideo.setStartOffset(200);
        popupHide.setStartOffset(250);
        popupSpare.setStartOffset(300);
        attachAudioView.startAnimation(popupAudio);
        attachCameraView.startAnimation(popupCamera);
        attachGalleryView.startAnimation(popupGallery);
        attachVideoView.startAnimation(popupVideo);
        attachHideView.startAnimation(popupHide);
    }

    /**
     * Clears menuRevealed at once, then shrinks the menu with a circular reveal from its full
     * width to zero, centered 200 pixels in from its right edge at its top. The menu and overlay
     * are hidden only when the animation ends.
     */
    public void hideMenu() {
        menuRevealed = false;
        int cx = (menuView.getRight() - 200);
        int cy = menuView.getTop();
        int initialRadius = menuView.getWidth();
        SupportAnimator animator =
                ViewAnimationUtils.createCircularReveal(menuView, cx, cy, initialRadius, 0);
        animator.addListener(new SupportAnimator.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd() {
                menuView.setVisibility(View.INVISIBLE);
                menuView.setVisibility(View.GONE);
                overlayView.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * The gallery path rejects more than 15 items with a toast, compresses each into
     * Public_Data.ChannelImages and opens the media selector, whose result arrives as
     * MEDIA_PICKER_REQUEST. The camera path compresses the captured file the same way and deletes
     * the capture after the selector is started.
     */
    private void handleMediaResult(Intent data, int cameraOrMedia) {
        if (cameraOrMedia == 0) {
            try {
                selectedMediaItems = MediaPickerActivity.getMediaItemSelected(data);
                if (selectedMediaItems.size() > 15) {
                    mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.MaxAxForPost));
                    return;
                }
                if (selectedMediaItems.size() > 0) {
                    for (int i = 0; i < selectedMediaItems.size(); i++) {
                        SelectedMedia.add(new MediaData(Public_Function.CompressImage(getBaseContext(), selectedMediaItems.get(i).getPathOrigin(getBaseContext()), Public_Data.ChannelImages)));
                    }

                    Intent intent = new Intent(Channel_MSG_Activity.this, MediaSelectorActivity.class);
                    intent.putParcelableArrayListExtra("Data", SelectedMedia);
                    startActivityForResult(intent, MEDIA_PICKER_REQUEST);
                }
            } catch (Exception ex) {
            }
        } else {
            String picpath = Public_Function.CompressImage(getBaseContext(), cameraFile.getPath(), Public_Data.ChannelImages);
            SelectedMedia.add(new MediaData(picpath));
            Intent intent = new Intent(Channel_MSG_Activity.this, MediaSelectorActivity.class);
            intent.putParcelableArrayListExtra("Data", SelectedMedia);
            startActivityForResult(intent, MEDIA_PICKER_REQUEST);

            try
            {
                cameraFile.delete();
            }
            catch (Exception ex)
            {

            }

        }
    }

    /**
     * The upload loop calls WebService_Manager.SendMedia directly and reaches the UI only through
     * runOnUiThread, so it runs on a new thread.
     */
    @Override
    protected void SendRequestByGallery()
    {
        new Thread(this::sendMediaInBackground).start();
    }

    /**
     * Path returned by the last upload, kept between items.
     */
    String uploadedPath = "";
    private void sendMediaInBackground()
    {
        if (selectedMediaItems != null)
            selectedMediaItems.clear();
        int j = 1;
        for (MediaData media : SelectedMedia)
        {
            if (sendCancelled)
                break;
            lastMessageId = Long.valueOf(generateMessageId());
            final int currentIndex = j++;
            runOnUiThread(() -> showSendingProgress(currentIndex));
            String Name = "";
            try
            {
                // The title is the file name without its last four characters, so "dir/photo.jpg"
                // gives "photo"; a failure leaves it empty.
                Name = media.getUrl().substring(media.getUrl().lastIndexOf('/') + 1, media.getUrl().length() - 4).trim();
            }
            catch (Exception ignored)
            {
            }
            String fileSize = String.valueOf(media.getFileSize());
            String Text = media.getText();
            urlList.clear();
            urlList.add(media.getUrl());
            // A video screenshot is moved into Public_Data.VideoScreenshotTemp, or keeps its old
            // path if the move fails, and is uploaded after the file.
            if (media.getScreenShotURL().length() > 2)
            {
                try
                {
                    File screenShot = new File(media.getScreenShotURL());
                    File newName = new File(Public_Data.VideoScreenshotTemp, screenShot.getName());
                    if (screenShot.renameTo(newName))
                        media.setScreenShotURL(newName.getPath());
                        else
                            media.setScreenShotURL(screenShot.getPath());

                        urlList.add(media.getScreenShotURL());
                    }
                    catch (Exception ignored)
                    {
                    }
            }
            if (urlList != null && urlList.get(0).length() > 2)
                uploadedPath = WebService_Manager.SendMedia(getBaseContext(), urlList, MediaType.ChannelMedia, String.valueOf(ChanelID));
            if (urlList != null && urlList.size() > 0)
            {
                // An upload counts as successful when the path is over five characters and ends in
                // a three-letter extension: "m/a.mp4" passes, "m/a.webm" fails. A failure shows an
                // error and cancels the rest of the batch, and no row is inserted for that item.
                if (uploadedPath.length() > 5 && uploadedPath.substring(uploadedPath.lastIndexOf('.') + 1).length() == 3)
                    MainNetwork.SendMSG_OnChanel(getBaseContext(), sendMessageListener, markFailedOnError(lastMessageId), String.valueOf(ChanelID), String.valueOf(lastMessageId), Text, Name, String.valueOf(media.getVideoLength()), fileSize, Public_Data.UploadBaseURL + uploadedPath, ReplayData);
                else
                {
                    runOnUiThread(this::showSendFileError);
                    sendCancelled = true;
                }
            }
            if (!sendCancelled)
            {
                // Uses the same newest-plus-one Time rule as text messages.
                long chatTime = System.currentTimeMillis();
                try
                {
                    Cursor cr = adapter.getCursor();
                    cr.moveToLast();
                    if (cr.isAfterLast() == false)
                        chatTime = cr.getLong(cr.getColumnIndex("Time")) + 1;
                }
                catch (Exception e)
                {
                }
                ContentValues cv = new ContentValues();
                if (media.getScreenShotURL().length() > 2)
                {
                    try
                    {
                        Public_Function.CopyFile(media.getScreenShotURL(), Public_Data.VideoScreenshotTemp, String.valueOf(lastMessageId));
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                cv.put("ChanelID", String.valueOf(ChanelID));
                // Pic holds the local file and MRealURl holds the uploaded URL; showReplayView
                // reads MRealURl for the user's own messages.
                cv.put("Pic", media.getUrl());
                cv.put("Time", chatTime);
                cv.put("FSize", fileSize);
                cv.put("FTitle", Name);
                cv.put("FLenght", String.valueOf(media.getVideoLength()));
                cv.put("OwnerID", ownerId);
                cv.put("_id", lastMessageId);
                cv.put("OwnerName", userName);
                cv.put("Text", Text);
                cv.put("OwnerPic", ShareData.getData(getBaseContext(), "MyPic", ""));
                cv.put("GmOrder", System.currentTimeMillis());
                cv.put("ScreenShot", media.getScreenShotURL());
                cv.put("Extra_Data", new Gson().toJson(ReplayData));
                if (uploadedPath.length() > 5)
                    cv.put("MRealURl", Public_Data.UploadBaseURL + uploadedPath);
                getContentResolver().insert(BahamContentProvider.CONTENT_URI_ChanelMessage, cv);
                getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_ChanelMessage, null);
            }
        }
        // The dialog and the media list are reset on the UI thread, and sendCancelled is cleared
        // so the next batch starts fresh.
        runOnUiThread(this::onMediaSendDone);
        sendCancelled = false;
    }

    /**
     * Shows "sending" alone for one item, or with the current index and the total for a batch,
     * converted with convertEngNumToFa.
     */
    private void showSendingProgress(int currentIndex)
    {
        try
        {
            if (SelectedMedia.size() == 1)
                pd.setMessage(Public_Function.convertEngNumToFa(getString(R.string.sending)));
            else
                pd.setMessage(Public_Function.convertEngNumToFa(getString(R.string.sending) + " " + String.valueOf(currentIndex) + " " + getString(R.string.Az) + " " + SelectedMedia.size()));
            pd.show();
        }
        catch (Exception ignored)
        {
        }
    }

    private void showSendFileError()
    {
        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.SendFileError));
        pd.dismiss();
    }

    private void onMediaSendDone()
    {
        CleareReplayData();
        pd.dismiss();
        SelectedMedia.clear();
    }

    /**
     * Closes the menu and acts on the entry's tag. Tag 1 creates a timestamped .jpg in
     * Public_Data.tmpAddress for the camera (result 11), tag 2 opens the multi-photo picker with
     * the previous picks (result 12), tag 3 picks a video and tag 4 picks an audio file.
     */
    public void menuClick(View view) {
        hideMenu();
        int tag = Integer.valueOf(view.getTag().toString());
        Intent intent;
        MediaOptions options = null;
        int pickerRequestFor = 0;
        MediaOptions.Builder builder = new MediaOptions.Builder();
        switch (tag) {
            case 1:
                cameraFile = new File(Public_Data.tmpAddress + "/" + System.currentTimeMillis() + ".jpg");
                try {
                    cameraFile.createNewFile();
                } catch (Exception ee) {
                }
                intent = Public_Function.prepareCameraIntent(this, cameraFile);
                startActivityForResult(intent, 11);
                break;
            case 2:
                pickerRequestFor = 12;
                options = builder.canSelectMultiPhoto(true)
                        .selectPhoto()
                        .setMediaListSelected(selectedMediaItems).build();
                break;
            case 3:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, REQUEST_CODE_VIDEO);
                break;
            case 4:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, REQUEST_GET_SINGLE_FILE);
                break;

        }
        if (options != null)
            MediaPickerActivity.open(this, pickerRequestFor, options);
    }

    /**
     * Back closes the attach menu, then the sticker bottom sheet, before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (menuRevealed)
            hideMenu();
        else if (StickerBottomSheetIsShow)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            finish();
    }

    // Message id: current time followed by the channel id, padded with zeros or cut to six digits
    private String generateMessageId() {
        // Suffix of six digits: the channel id, padded on the right with zeros, or its last six
        // digits. Examples: id 42 gives "420000", and id 1234567 gives "234567".
        String zer = "";
        if (String.valueOf(ChanelID).length() >= 6)
            zer = String.valueOf(ChanelID).substring(String.valueOf(ChanelID).length() - 6);
        else {
            for (int i = 0; i < 6 - String.valueOf(ChanelID).length(); i++) {
                zer = String.format("%s0", zer);
            }
            zer = String.valueOf(ChanelID) + zer;
        }
        // The id is the millisecond clock followed by the suffix, so rows sent at different
        // milliseconds in one channel get different ids. The result is parsed as a long elsewhere:
        // a 13-digit time plus the six-digit suffix is 19 digits, which still fits.
        return String.valueOf(System.currentTimeMillis()) + zer;
    }

    private void onActionSuccess(String response) {
        try {
            if (!isFinishing()) {
                mToast.ShowToast(Channel_MSG_Activity.this, android.R.drawable.ic_dialog_info, getString(R.string.Success));
                pd.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onStickerError(VolleyError error) {
        try {
            if (!isFinishing()) {
                pd.dismiss();
                mToast.ShowToast(Channel_MSG_Activity.this, android.R.drawable.ic_dialog_info, getString(R.string.Error));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefills or sends content passed in the "SData" extra. Text goes into the field; an image
     * opens the media selector, with its caption when that is longer than two characters; video or
     * sound goes to getVideo or getAudio with its text.
     */
    private void handleSharedData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mShareData data = (mShareData) b.getSerializable("SData");
            if (data != null) {
                switch (data.getType()) {
                    case Text:
                        messageEditText.setText(data.getText());
                        break;
                    case Image:
                        SelectedMedia.clear();
                        SelectedMedia.add(new MediaData(data.getURL()));
                        if (data.getText().length() > 2)
                            SelectedMedia.get(0).setText(data.getText());
                        Intent intent = new Intent(Channel_MSG_Activity.this, MediaSelectorActivity.class);
                        intent.putParcelableArrayListExtra("Data", SelectedMedia);
                        startActivityForResult(intent, MEDIA_PICKER_REQUEST);
                        break;
                    case Video:
                        getVideo(data.getURL(),data.getText());
                        break;
                    case Sound:
                        getAudio(data.getURL(),data.getText());
                        break;

                }
            }

        }
    }

    /**
     * Callbacks that discard errors from deleting the channel and from loading the channel info.
     */
    private static void ignoreError(VolleyError e)
    {
    }
    private static void ignoreError2(VolleyError e)
    {
    }

    /**
     * Acts only on downloads for this channel's conversation: audio and voice files load into the
     * player, and videos open VideoPlayer. The superclass handles every download event afterwards.
     */
    @Override
    protected void DownloadCompleted(FileType Type, int position) {
        if (DownloadInfoList.get(position).getScaleID().equals(String.valueOf(ChanelID))&&DownloadInfoList.get(position).getConversationType()==ConversationParentType.Channel)
        {
            switch (Type) {
                case Audio:
                case Voice:
                    appAudioPlayer.loadAudio(DownloadInfoList.get(position).getDownloadedFileUri(), DownloadInfoList.get(position));
                    adapter.notifyDataSetChanged();
                    break;
                case Video:
                    startActivity(new Intent(this, VideoPlayer.class).putExtra("uri", DownloadInfoList.get(position).getDownloadedFileUri()));
                    break;
            }
        }
        super.DownloadCompleted(Type, position);
    }

    /**
     * Builds reply data for the row. For other users' messages it takes OwnerName and Pic; for the
     * user's own it takes the stored user name and MRealURl, because the user's own media rows
     * keep a local path in Pic.
     */
    @Override
    protected void showReplayView(int clickedPosition)
    {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(clickedPosition);
        String OwnerID=cursor.getString(cursor.getColumnIndexOrThrow("OwnerID")).trim();
        String sticker=cursor.getString(cursor.getColumnIndexOrThrow("GSticker"));
        if (sticker==null)
            sticker="";
        String text=cursor.getString(cursor.getColumnIndexOrThrow("Text"));
        Extra_Data Data = new Extra_Data();
        if (!OwnerID.equals(Public_Function.MyUserID(getBaseContext())))
        {
            Data.setReply_Username(cursor.getString(cursor.getColumnIndexOrThrow("OwnerName")));
            Data.setReply_FileURL(cursor.getString(cursor.getColumnIndexOrThrow("Pic")));
        }
        else
        {
            Data.setReply_Username(ShareData.getData(getBaseContext(),"uname",""));
            Data.setReply_FileURL(cursor.getString(cursor.getColumnIndexOrThrow("MRealURl")));
        }
        Data.setReply_messageID(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        AttachReplayView(fillReplayInfo(Data, sticker, text));
    }
}
