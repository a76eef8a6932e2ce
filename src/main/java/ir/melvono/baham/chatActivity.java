/*
 * Provides shared chat-screen behaviour: a sticker preview bottom sheet, a reply preview above the
 * footer, voice recording through RecordView and AppAudioRecorder, picking of audio and video
 * files, an alternating interstitial ad counter, and tracking of DownloadManager downloads. State
 * passes between these through fields. SelectedMedia holds the media item being sent, ReplayData
 * holds the reply or recording metadata, and DownloadInfoList matches finished download ids to
 * list entries. SendRequestByGallery, SendXMPPMessage and showReplayView have empty bodies here,
 * so sending and chat-state reporting happen only where a subclass overrides them.
 * AttachBottomSheet and afterOnCreate must run after the layout is set, and adapter must be
 * assigned before downloads finish or the player changes state, because those paths call
 * adapter.notifyDataSetChanged.
 */
package ir.melvono.baham;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ir.adad.client.Adad;
import ir.adad.client.InterstitialAdListener;
import ir.melvono.baham.adapters.BaseMessagesAdapter;
import ir.melvono.baham.channel.classes.MediaData;
import ir.melvono.baham.classes.DataSet;
import ir.melvono.baham.classes.Extra_Data;
import ir.melvono.baham.classes.Picture;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.FileType;
import ir.melvono.baham.enums.MediaTypes;
import ir.melvono.baham.enums.MessageType;
import ir.melvono.baham.enums.XMPP_ChatState;
import ir.melvono.baham.interfaces.PlayerActions;
import ir.melvono.baham.interfaces.StickerClick_Interface;
import ir.melvono.baham.media.AppAudioPlayer;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.shop.StickerDetail;
import ir.melvono.baham.tools.EmojiconTextView;
import ir.melvono.baham.tools.record.AppAudioRecorder;
import ir.melvono.baham.tools.record.OnRecordListener;
import ir.melvono.baham.tools.record.RecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class chatActivity extends AppCompatActivity implements PlayerActions, StickerClick_Interface {
    /**
     * Guards the recorder. StartRecording creates a recorder only when this is false, and
     * StopRecording and CancelRecording touch audioRecorder only when it is true.
     */
    protected boolean Recording = false;
    /**
     * True for every bottom sheet state except STATE_HIDDEN. The callback set in AttachBottomSheet
     * keeps it updated.
     */
    protected boolean StickerBottomSheetIsShow = false;
    /**
     * A null value means no reply is attached. The recorder's onFinish creates one if it is absent
     * so it can carry the recorded-audio flag, so a non-null value does not always mean a reply
     * preview is visible.
     */
    protected Extra_Data ReplayData = null;
    protected AppAudioRecorder audioRecorder;
    protected RecordView mRecordView;
    protected View RecordViewSpace;
    protected BaseMessagesAdapter adapter;
    /**
     * getAudio, getVideo and the recorder each clear this list before adding, so on those paths it
     * holds exactly one item.
     */
    protected ArrayList<MediaData> SelectedMedia = new ArrayList<>();
    /**
     * The download receiver matches entries here by DownloadManager id, and DownloadCompleted
     * removes them by list index.
     */
    public ArrayList<DataSet> DownloadInfoList = new ArrayList<>();
    public AppAudioPlayer appAudioPlayer;
    /**
     * pd.show() in the recorder's onFinish needs this assigned first. Nothing in this class
     * assigns it.
     */
    protected ProgressDialog pd;
    /**
     * Assigned in AttachBottomSheet. OnStickerClick and hideBottomSheet dereference it, so
     * AttachBottomSheet has to run before either of them.
     */
    protected BottomSheetBehavior bottomSheetBehavior;
    //Files and Download manager
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored.
            if (!chatActivity.this.isFinishing())
                try {
                    DownloadManager dm = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                    Bundle extras = intent.getExtras();
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                    // Holds the download status. If the query returns no row it stays 0, which is
                    // not STATUS_SUCCESSFUL, so nothing is updated.
                    int filename1 = 0;
                    Cursor c = dm.query(q);
                    long referenceId = 0L;
                    String localUri = "";
                    File file = null;
                    String filename = "";
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        filename1 = status;
                        referenceId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                        localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        // The local URI is turned into a File only so its extension can be read
                        // below.
                        file = new File(Uri.parse(localUri).getPath());
                    }
                    c.close();
                    if (filename1 == DownloadManager.STATUS_SUCCESSFUL) {
                        for (int i = 0; i < DownloadInfoList.size(); i++) {
                            DataSet dataSet = DownloadInfoList.get(i);
                            if (dataSet.getDownloadID() == referenceId) {
                                dataSet.setDownloadedFileUri(Uri.parse(localUri));
                                FileType fileType;
                                // An audio extension whose download title differs from the
                                // ThisIsAudio string counts as Audio. An audio extension with
                                // exactly that title counts as Voice. Every other extension falls
                                // through to Video.
                                if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(file.getPath()))
                                        && !filename.equals(getString(R.string.ThisIsAudio)))
                                    fileType = FileType.Audio;
                                else if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(file.getPath()))
                                        && filename.equals(getString(R.string.ThisIsAudio)))
                                    fileType = FileType.Voice;
                                else
                                    fileType = FileType.Video;
                                // Passes the list index, not the download id. DownloadCompleted
                                // uses the index to remove the entry and refresh the adapter.
                                DownloadCompleted(fileType, i);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };

    /**
     * Binds bottomSheetBehavior to the bottom_sheet view and starts it hidden. The imgClose view
     * hides the sheet, and the sheet's state is mirrored into StickerBottomSheetIsShow.
     */
    protected void AttachBottomSheet() {
        View bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        View sticker_cancel_layout = findViewById(R.id.imgClose);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sticker_cancel_layout.setOnClickListener(this::hideBottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any state other than hidden counts as showing, including collapsed, dragging and
                // settling.
                StickerBottomSheetIsShow = newState != BottomSheetBehavior.STATE_HIDDEN;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void hideBottomSheet(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Must run after the content view is set, because it looks up appAudioPlayer in the layout. It
     * also registers the download receiver.
     */
    public void afterOnCreate() {
        //REgister Download New File Receiver
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        initAudioPlayer();
    }

    /**
     * Replaces the loading view with the sticker card and fills linPicLines with rows of four
     * thumbnails for the pack. It then makes AddSticker open the pack's detail screen.
     */
    @SuppressLint("InflateParams")
    private void showSticker(Sticker sticker) {

        findViewById(R.id.mCard).setVisibility(View.VISIBLE);
        findViewById(R.id.space).setVisibility(View.VISIBLE);
        findViewById(R.id.AddSticker).setVisibility(View.VISIBLE);
        findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
        findViewById(R.id.img_loading).setVisibility(View.GONE);
        LinearLayout main = (LinearLayout) findViewById(R.id.linPicLines);
        // Each thumbnail URL is Sticker_BaseURL followed by the pack id, a slash, "t_" and the
        // image name. For example, pack id 7 gives Sticker_BaseURL + "7/t_1000.png" for its first
        // image.
        String StickerBaseURL = Public_Data.Sticker_BaseURL + sticker.getID() + "/";

        ArrayList<Picture> PictureList = new ArrayList<>();
        for (int i = 0; i < sticker.getCount(); i++) {
            // Image names are numbered from 1000, so a count of 3 yields 1000.png, 1001.png and
            // 1002.png.
            PictureList.add(new Picture((i + 1000) + ".png"));
        }

        final LinearLayout[] lineares;
        int imageCounter = 0;
        main.removeAllViews();
        // The row count is ceil(count / 4). A count of 10 gives 3 rows and 12 cells, and the last
        // 2 cells stay empty so every row still holds four equally weighted cells.
        lineares = new LinearLayout[(int) Math.ceil((double) sticker.getCount() / 4d)];

        for (int i = 0; i < lineares.length; i++) {
            lineares[i] = new LinearLayout(this);
            lineares[i].setOrientation(LinearLayout.HORIZONTAL);
            lineares[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            main.addView(lineares[i]);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.white_bg).showImageForEmptyUri(R.drawable.white_bg)
                    .showImageOnFail(R.drawable.white_bg).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            for (int j = 0; j < 4; j++) {
                View Item = LayoutInflater.from(this).inflate(R.layout.sticker_item, null);
                final ImageView newImage = (ImageView) Item.findViewById(R.id.ImgScreenShot);
                final View progressView = Item.findViewById(R.id.img_progresses);
                progressView.setVisibility(View.VISIBLE);
                // The tag holds the cell's position across the whole grid, not its position within
                // the row.
                newImage.setTag(imageCounter);

                String imageURL = "";

                if (imageCounter < sticker.getCount()) {
                    imageURL = StickerBaseURL + "t_" + PictureList.get(imageCounter).Name;
                } else {
                    // Filler cells past the count get no URL, so their progress indicator is
                    // hidden straight away.
                    progressView.setVisibility(View.GONE);
                }

                if (imageCounter < sticker.getCount())
                    ImageLoader.getInstance().displayImage(imageURL, newImage, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressView.setVisibility(View.GONE);
                        }
                    });

                // A zero width with weight 1 splits the row width equally among the four cells.
                LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                mLp.weight = 1;
                lineares[i].addView(Item, mLp);
                imageCounter++;
            }
        }
        main.setVisibility(View.VISIBLE);

        findViewById(R.id.AddSticker).setOnClickListener(view -> openStickerDetail(sticker, view));

    }

    private static void onStickerError(VolleyError volleyError) {

    }

    private void openStickerDetail(Sticker sticker, View view) {
        Intent intent = new Intent(this, StickerDetail.class);
        intent.putExtra("sticker", sticker);
        startActivity(intent);
    }

    /**
     * Expands the sheet in a loading state, hiding the card contents until the pack details
     * arrive. parseStickerAndShow renders a successful response, and errors go to onStickerError,
     * which has an empty body.
     */
    @Override
    public void OnStickerClick(String StickerCode) {
        findViewById(R.id.mCard).setVisibility(View.INVISIBLE);
        findViewById(R.id.space).setVisibility(View.INVISIBLE);
        findViewById(R.id.AddSticker).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgClose).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_loading).setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        MainNetwork.Get_StickerDetailWithID(chatActivity.this, response -> parseStickerAndShow(response), chatActivity::onStickerError, StickerCode);
    }

    private void parseStickerAndShow(String response) {
        // Parsing is skipped if the activity is finishing. Malformed JSON throws inside Gson and
        // is swallowed, so nothing is shown.
        if (!isFinishing())
            try {
                Sticker sticker;
                sticker = new GsonBuilder()
                        .create().fromJson(response, Sticker.class);
                if (sticker != null)
                    showSticker(sticker);
            } catch (Exception ignored) {
            }
    }

    protected void loadBackground() {
        SimpleDraweeView img_background = (SimpleDraweeView) findViewById(R.id.img_background);
        // Builds a local-resource URI from the drawable's resource id, so the SimpleDraweeView
        // loads the bundled bg drawable through Fresco.
        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.bg)).build();
        img_background.setImageURI(uri);
    }

    /**
     * Removes the reply preview and forgets ReplayData. When ReplayData is already null, the
     * footer is left untouched.
     */
    protected void CleareReplayData() {

        if (ReplayData != null) {
            LinearLayout TopOfFooter = (LinearLayout) findViewById(R.id.TopOfFooter);
            TopOfFooter.removeAllViews();
            ReplayData = null;
        }
    }

// Attach Replay View

    protected void AttachReplayView(Extra_Data Reply_Data) {

        // Clearing first keeps at most one reply preview in TopOfFooter.
        CleareReplayData();

        LinearLayout TopOfFooter = (LinearLayout) findViewById(R.id.TopOfFooter);
        View view_;
        view_ = LayoutInflater.from(this).inflate(R.layout.replay_view, null);
        final SimpleDraweeView image = (SimpleDraweeView) view_.findViewById(R.id.image);
        final TextView txtUserName = (TextView) view_.findViewById(R.id.txtUserName);
        final EmojiconTextView txtMessage = (EmojiconTextView) view_.findViewById(R.id.txtMessage);
        txtUserName.setText(Reply_Data.getReply_Username());
        // Reply types not covered by these cases leave txtMessage without text and the image as
        // inflated.
        switch (Reply_Data.getReply_type()) {
            case Text:
                txtMessage.setText(Reply_Data.getReply_message());
                break;
            case Pic:
                txtMessage.setText(getText(R.string.Image));
                image.setVisibility(View.VISIBLE);
                image.setImageURI(Reply_Data.getReply_FileURL());
                break;
            case Audio:
                txtMessage.setText(getText(R.string.ThisIsAudio));
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.attach_audio);
                break;
            case Video:
                txtMessage.setText(getText(R.string.ThisIsVideo));
                image.setVisibility(View.VISIBLE);
                image.setImageURI(Reply_Data.getReply_FileURL());
                break;
            case Sticker:
                txtMessage.setText(getText(R.string.Sticker));
                image.setImageURI(Reply_Data.getReply_FileURL());
                image.setVisibility(View.VISIBLE);
                break;
        }
        TopOfFooter.addView(view_);
        // The preview's close icon clears the reply in the same way a new AttachReplayView call
        // would.
        view_.findViewById(R.id.imgClose).setOnClickListener(this::clearReplayOnClose);

        // Assigned last, after CleareReplayData has already nulled the previous value.
        ReplayData = Reply_Data;
    }

    private void clearReplayOnClose(View view) {
        CleareReplayData();
    }

    protected void showReplayView(int position) {

    }

    /**
     * Works out the reply type by priority. A file URL longer than 2 characters wins, then a
     * sticker code longer than 2, and otherwise the reply is plain text. A URL whose extension is
     * not jpg and is in neither AudioExtention nor VideoExtention keeps whatever type Reply_Data
     * already had.
     */
    protected Extra_Data fillReplayInfo(Extra_Data Reply_Data, String StickerCode, String messageText) {

        String Replay_FileURL = Reply_Data.getReply_FileURL();
        if (Replay_FileURL.length() > 2) {
            if (Public_Function.GetExtention(Replay_FileURL).equals("jpg"))
                Reply_Data.setReply_type(MessageType.Pic);
            else if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(Replay_FileURL)))
                Reply_Data.setReply_type(MessageType.Audio);
            else if (Arrays.asList(Public_Data.VideoExtention).contains(Public_Function.GetExtention(Replay_FileURL)))
                Reply_Data.setReply_type(MessageType.Video);
        } else if (StickerCode.length() > 2) {
            Reply_Data.setReply_type(MessageType.Sticker);
            // The first three characters name the pack and the rest name the sticker. For example,
            // "01207" becomes pack "012" and Sticker_BaseURL + "012/t_07.png".
            String PackCode = StickerCode.substring(0, 3);
            String StickerCodeStr = StickerCode.substring(3);
            Reply_Data.setReply_FileURL(Public_Data.Sticker_BaseURL + PackCode + "/" + "t_" + StickerCodeStr + ".png");
        } else {
            Reply_Data.setReply_type(MessageType.Text);
            // Texts longer than 100 characters keep only their first 99, so a 150-character text
            // becomes 99 characters. Texts of 100 or fewer are kept whole.
            Reply_Data.setReply_message((messageText.length() > 100) ? messageText.substring(0, 99) : messageText);


        }
        return Reply_Data;
    }

//--------------------------------
// Get Media
// Voice Record

    protected void StartRecording() {
        // A start while already recording is ignored. Each real start builds a fresh
        // AppAudioRecorder.
        if (!Recording) {

            audioRecorder = new AppAudioRecorder(this);
            audioRecorder.StartRecording();
            Recording = true;
            // Reports the RecordingVoice chat state through SendXMPPMessage, which has an empty
            // body here.
            SendXMPPMessage(XMPP_ChatState.RecordingVoice);
        }
    }

    /**
     * Returns the recorder's result, or "" when nothing is recording. The recorder's onFinish
     * treats any string of 4 characters or fewer as no recording.
     */
    protected String StopRecording() {
        if (Recording) {
            // The flag is cleared before stopping, so an exception from StopRecording still leaves
            // Recording false.
            Recording = false;
            return audioRecorder.StopRecording();
        } else {
            return "";
        }

    }

    /**
     * Unlike StopRecording, this also reports the Normal chat state.
     */
    protected void CancelRecording() {
        if (Recording) {
            audioRecorder.CancelRecording();
            Recording = false;
            SendXMPPMessage(XMPP_ChatState.Normal);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 500 is handled. Each denied entry in the result shows the
            // access-denied toast once.
            case 500:
                for (int gr : grantResults) {
                    if (gr != PackageManager.PERMISSION_GRANTED)
                        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.AudioRecorderAccessDeny));
                }
                break;
        }
    }

    protected void SetRecorder() {
        mRecordView = (RecordView) findViewById(R.id.RecordView);
        RecordViewSpace = findViewById(R.id.RecordViewSpace);
        mRecordView.setSmallMicColor(Color.parseColor("#c2185b"));
        mRecordView.setRecordButtonColor(Color.parseColor("#ffffff"));
        mRecordView.setRecordButtonTransitionBackground(R.drawable.transition_drawable);
        mRecordView.setSoundEnabled(false);
        mRecordView.setLessThanSecondAllowed(false);

        mRecordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
        mRecordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                StartRecording();
                mRecordView.setBackgroundColor(getResources().getColor(R.color.White));
            }

            @Override
            public void onCancel() {
                CancelRecording();
                mRecordView.setBackgroundColor(getResources().getColor(R.color.trance));

            }

            @Override
            public void onFinish(long recordTime) {
                // A result of 4 characters or fewer, including the "" that StopRecording returns
                // when not recording, sends nothing.
                String path = StopRecording();
                if (path.length() > 4) {
                    pd.show();
                    // The recording replaces any queued media. ReplayData is created if needed so
                    // the recorded-audio flag reaches SendRequestByGallery.
                    SelectedMedia.clear();
                    SelectedMedia.add(new MediaData(MediaTypes.Sound, path, getBaseContext()));
                    if (ReplayData == null)
                        ReplayData = new Extra_Data();
                    ReplayData.getInfo().setRecordedAudio(true);
                    SendRequestByGallery();
                }
                // The background returns to trance after every finish, whether or not anything was
                // sent.
                mRecordView.setBackgroundColor(getResources().getColor(R.color.trance));
            }

            @Override
            public void onLessThanSecond() {
                CancelRecording();
                mRecordView.setBackgroundColor(getResources().getColor(R.color.trance));
            }
        });
    }

    /**
     * Shows an interstitial on alternating calls. When the counter is 1 an ad is prepared and the
     * counter resets to 0; any other value is incremented. For example, starting from 0, the
     * second call shows an ad. With the NoAdv setting, banner ads are disabled instead and the
     * counter stays at 1, so every later call takes that branch.
     */
    protected void initializePopup() {
        if (Public_Data.GroupPopupCounter == 1) {
            try {
                switch (AppSettings.GetPopupInfo(getBaseContext())) {
                    case NoAdv:
                        Adad.disableBannerAds();
                        break;
                    default:
                        Adad.prepareInterstitialAd(new InterstitialAdListener() {

                            @Override
                            public void onInterstitialClosed() {
                            }

                            @Override
                            public void onInterstitialAdDisplayed() {

                            }

                            @Override
                            public void onAdLoaded() {
                                // The interstitial is shown as soon as it loads. The other
                                // callbacks do nothing.
                                Adad.showInterstitialAd(chatActivity.this.getBaseContext());
                            }

                            @Override
                            public void onAdFailedToLoad() {
                            }

                            @Override
                            public void onRemoveAdsRequested() {
                            }

                            @Override
                            public void onMessageReceive(JSONObject jsonObject) {

                            }
                        });
                        Public_Data.GroupPopupCounter = 0;
                        break;
                }
            } catch (Exception e) {

            }
        } else {
            Public_Data.GroupPopupCounter++;
        }
    }

    /**
     * Queues a single audio file and opens MediaSelectorActivity for result code 2048. A null path
     * shows the generic Error toast. A non-audio extension, or a file of 104857600 bytes (100 MiB)
     * or more, shows the upload error instead.
     */
    protected void getAudio(String Path, String text) {
        String selectedImagePath = Path;
        if (selectedImagePath != null) {
            File file = new File(selectedImagePath);
            if (Arrays.asList(Public_Data.AudioExtention).contains(Public_Function.GetExtention(selectedImagePath)) && file.length() < 104857600L) {
                SelectedMedia.clear();
                SelectedMedia.add(new MediaData(MediaTypes.Sound, selectedImagePath, getBaseContext()));
                // A caption is attached only when it has at least 2 characters.
                if (text != null && text.length() > 1)
                    SelectedMedia.get(0).setText(text);
                Intent MediaSelectorIntent = new Intent(this, MediaSelectorActivity.class);
                MediaSelectorIntent.putParcelableArrayListExtra("Data", SelectedMedia);
                startActivityForResult(MediaSelectorIntent, 2048);
            } else
                mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.upload_error_chanel));
        } else
            mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.Error));
    }

    /**
     * Follows the same flow as getAudio but for VideoExtention files. Path must be non-null here,
     * because new File(null) throws.
     */
    protected void getVideo(String Path, String text) {
        String selectedImagePath = Path;
        File file = new File(selectedImagePath);
        if (Arrays.asList(Public_Data.VideoExtention).contains(Public_Function.GetExtention(selectedImagePath)) && file.length() < 104857600L) {
            SelectedMedia.clear();
            SelectedMedia.add(new MediaData(MediaTypes.Video, selectedImagePath, this.getBaseContext()));
            if (text != null && text.length() > 1)
                SelectedMedia.get(0).setText(text);
            Intent MediaSelectorIntent = new Intent(chatActivity.this, MediaSelectorActivity.class);
            MediaSelectorIntent.putParcelableArrayListExtra("Data", SelectedMedia);
            startActivityForResult(MediaSelectorIntent, 2048);
        } else
            mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.upload_error_chanel));
    }

    /**
     * Empty here. The recorder's onFinish calls it after putting the recording into SelectedMedia.
     */
    protected void SendRequestByGallery() {

    }

    /**
     * ID is an index into DownloadInfoList, not a DownloadManager id. Removing it shifts later
     * entries down by one.
     */
    protected void DownloadCompleted(FileType fileType, int ID) {
        DownloadInfoList.remove(ID);
        adapter.notifyDataSetChanged();
    }

    // Memory warning & on Destroy

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops only Fresco's in-memory image caches and leaves its disk cache in place.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    private void initAudioPlayer() {
        appAudioPlayer = (AppAudioPlayer) findViewById(R.id.appAudioPlayer);
        appAudioPlayer.initiatePlayer(chatActivity.this, chatActivity.this);
    }

    /**
     * Each player callback (playing, stopped, paused) refreshes the whole adapter.
     */
    @Override
    public void onPlaying() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopPlaying() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPausePlaying() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Both teardown steps share one try block, so if appAudioPlayer.onDestroy throws, the
        // receiver is not unregistered here. Unregistering a receiver that onPause already removed
        // throws as well, and that exception is only logged.
        try {

            appAudioPlayer.onDestroy();
            unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Together with onResume, this keeps the receiver registered only between resume and
            // pause.
            unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Registers again on every resume to undo the unregister done in onPause.
            registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Empty here. The chat states sent by StartRecording and CancelRecording have an effect only
     * where this is overridden.
     */
    protected void SendXMPPMessage(XMPP_ChatState ChatState) {

    }

}
