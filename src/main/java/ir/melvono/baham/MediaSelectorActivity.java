/*
 * Shows the media items passed in under "Data" one page at a time, so the user can caption them,
 * mark them selected, crop images and then return the edited list. The activity owns mediaList,
 * and each page fragment reads and writes its own item by the index "pos" through getActivity(),
 * so the activity and all pages share that one list. When a page becomes the visible one, it
 * pushes its position, size, checkbox state and crop target into the activity's header views. A
 * crop stores the item index in pendingPosition and starts CropActivity. onActivityResult writes
 * the new path back and rebuilds the pages. Submit returns the list with RESULT_OK, while back and
 * Cancel return RESULT_CANCELED.
 */
package ir.melvono.baham;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import ir.melvono.baham.channel.classes.MediaData;
import ir.melvono.baham.enums.MediaTypes;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.CircleCheckBox;
import ir.melvono.baham.tools.CropActivity;
import ir.melvono.baham.tools.EmojiconEditText;
import ir.melvono.baham.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;

import static ir.melvono.baham.enums.MediaTypes.Image;
import static ir.melvono.baham.enums.MediaTypes.Sound;
import static ir.melvono.baham.enums.MediaTypes.Video;

public class MediaSelectorActivity extends AppCompatActivity {


    ViewPager viewPager;
    Toolbar toolbar;
    TextView positionText, selectedCountText, sizeText;
    CircleCheckBox selectCheckBox;
    ProfilePagerAdapter pagerAdapter;
    /**
     * Index of the page the pager opens on; nothing here changes it, so the pager starts on the
     * first item.
     */
    int currentItem = 0;
    /**
     * Single source of truth shared with every page fragment; captions, selection flags and
     * cropped paths are written here and returned on Submit.
     */
    ArrayList<MediaData> mediaList = new ArrayList<>();
    /**
     * Index of the item whose crop is in progress. It is static so the static nested fragment can
     * set it when the crop starts, and onActivityResult reads it when the result arrives.
     */
    private static int pendingPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_selector_parent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null){
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        positionText = (TextView) findViewById(R.id.txtPos);
        selectedCountText = (TextView) findViewById(R.id.txtSelectedImageCount);
        selectCheckBox = (CircleCheckBox) findViewById(R.id.Check);
        sizeText = (TextView) findViewById(R.id.txtSize);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // Extras under "Data" replace the empty default list. Code below reads the first item
            // unconditionally, so the caller must pass at least one entry.
            mediaList = b.getParcelableArrayList("Data");
        }

        // The counter starts at the full list size rather than counting isSelected flags; the
        // checkbox listener in the fragment recounts whenever the box changes.
        selectedCountText.setText(Public_Function.convertEngNumToFa(String.valueOf(mediaList.size())));
        // The page count is fixed here from the list size; later changes to mediaList length are
        // not seen by the adapter.
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), mediaList.size());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        // With a limit of 1, the pages on either side of the current one are also built, so
        // onCreateView runs for pages that are not yet visible.
        viewPager.setOffscreenPageLimit(1);
        ((TextView) findViewById(R.id.txtTotal)).setText(Public_Function.convertEngNumToFa(String.valueOf(mediaList.size())));
        String size;
        // Only the first item's type picks the header format. Sound and video add a second line
        // with the clip length taken from getVideoLength, while images show only the file size.
        if (mediaList.get(0).getMediaType() == Sound || mediaList.get(0).getMediaType() == Video) {
            size = getString(R.string.FileSize) + Public_Function.ReadibleFileSize(mediaList.get(0).getFileSize()) + "\n" + getString(R.string.TheTime) + Public_Function.GetClipTime(mediaList.get(0).getVideoLength());
            sizeText.setText(size);
        } else {
            size = getString(R.string.FileSize) + Public_Function.ReadibleFileSize(mediaList.get(0).getFileSize());
        }
        sizeText.setText(size);
        // Back and Cancel both return RESULT_CANCELED with an empty intent, so the caller receives
        // no list and no edits.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent();
                setResult(Activity.RESULT_CANCELED, ii);
                finish();
            }
        });
        findViewById(R.id.Submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent();

                // The whole list is returned, unselected items included, carrying each item's
                // caption, selected flag and possibly cropped url.
                ii.putParcelableArrayListExtra("Data", mediaList);
                setResult(Activity.RESULT_OK, ii);
                finish();
            }
        });
        findViewById(R.id.Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent();
                setResult(Activity.RESULT_CANCELED, ii);
                finish();
            }
        });
        // With a single item, the position, total, checkbox and selected count add nothing, so
        // they are hidden.
        if (mediaList.size() == 1) hideSingleItemViews();
        // The crop button is shown only when the first item is an image; its visibility is not
        // changed when paging to other items.
        if (mediaList.get(0).getMediaType() == Image)
            findViewById(R.id.imgCrop).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not compared, so any OK result is taken as crop output and applied to the
        // item at pendingPosition.
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = data.getData();
            String path = Public_Function.getPath(getBaseContext(), resultUri);
            mediaList.get(pendingPosition).setUrl(path);
            // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
            // page's view, so the cropped file is loaded again.
            pagerAdapter.notifyDataSetChanged();

        }
    }

    private void hideSingleItemViews() {
        selectCheckBox.setVisibility(View.GONE);
        findViewById(R.id.txtPos).setVisibility(View.GONE);
        findViewById(R.id.From).setVisibility(View.GONE);
        findViewById(R.id.txtTotal).setVisibility(View.GONE);
        findViewById(R.id.txtSelectedImageCount).setVisibility(View.GONE);


    }

    /**
     * Creates one zoomable page fragment per position. Only the index goes into the arguments;
     * each page looks up its data in the activity's mediaList.
     */
    public static class ProfilePagerAdapter extends FragmentPagerAdapter {
        int pageCount = 0;

        ProfilePagerAdapter(FragmentManager supportFragmentManager, int pageCount) {
            super(supportFragmentManager);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ZoomInZoomOut();

            Bundle bundle = new Bundle();
            bundle.putInt("pos", position);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Reporting every page as gone forces the pager to tear down and recreate all pages on
         * notifyDataSetChanged, instead of keeping stale views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * One pager page: a zoomable preview of an item plus a caption editor with an emoji popup, all
     * bound to mediaList.get(pos) of the hosting activity.
     */
    public static class ZoomInZoomOut extends Fragment {
        private TouchImageView imageView;
        /**
         * Holds the video screenshot url for videos, or the file path for other types.
         */
        String mediaUrl = "";
        ImageView submitButton, emojiButton;
        EmojiconEditText captionEdit;
        boolean loaded = false;

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_single_touchimageview_for_channels, container, false);
            imageView = (TouchImageView) v.findViewById(R.id.img);
            submitButton = (ImageView) v.findViewById(R.id.submit_btn);
            emojiButton = (ImageView) v.findViewById(R.id.emoji_btn);
            captionEdit = (EmojiconEditText) v.findViewById(R.id.emojicon_edit_text);
            // The page's index into the activity's mediaList, set by ProfilePagerAdapter.getItem.
            final int pos = getArguments().getInt("pos");
            String mediaText = ((MediaSelectorActivity) getActivity()).mediaList.get(pos).getText();
            // A stored caption is restored only if it is not empty.
            if (mediaText != null && mediaText.length() > 0) {
                captionEdit.setText(mediaText);
            }

            // Videos preview their screenshot; sound items get a fixed icon in loadMedia whatever
            // the url.
            if (((MediaSelectorActivity) getActivity()).mediaList.get(pos).getMediaType() == Video) {
                mediaUrl = ((MediaSelectorActivity) getActivity()).mediaList.get(pos).getScreenShotURL();
            } else mediaUrl = ((MediaSelectorActivity) getActivity()).mediaList.get(pos).getUrl();
            // When this branch is not taken, the activity's crop button gets this fragment's click
            // handler, so the crop result comes back through this fragment.
            if (pos == 0 && loaded) {
                showPositionInfo();
                loaded = true;
            } else bindCropButton(pos);

            // Tapping the caption reveals the submit and emoji buttons, which start hidden.
            captionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitButton.setVisibility(View.VISIBLE);
                    emojiButton.setVisibility(View.VISIBLE);
                }
            });
            captionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ((MediaSelectorActivity) getActivity()).mediaList.get(pos).setText(captionEdit.getText().toString());
                }
            });
            // Hides the caption controls and the soft keyboard, and stores the caption once more.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitButton.setVisibility(View.GONE);
                    emojiButton.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                    ((MediaSelectorActivity) getActivity()).mediaList.get(pos).setText(captionEdit.getText().toString());

                }
            });
            // Videos and images go through ImageLoader asynchronously; sound gets a placeholder.
            loadMedia(mediaUrl, ((MediaSelectorActivity) getActivity()).mediaList.get(pos).getMediaType());
            // If this page is already the visible one when its view is built, the visibility setup
            // is run again so the checkbox and crop button bind to it.
            if (getUserVisibleHint()) setUserVisibleHint(true);
///////////////////////Emoji///////////////////////////////
            final View rootView = v.findViewById(R.id.root_view);
            // The popup is anchored to the page's root view so it can size itself to the soft
            // keyboard area.
            final EmojiconsPopup popup = new EmojiconsPopup(rootView, getActivity(), null);

            //Will automatically set size according to the soft keyboard size
            popup.setSizeForSoftKeyboard();

            //If the emoji popup is dismissed, change emojiButton to smiley icon
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    emojiButton.setImageResource(R.drawable.white_smiley);
                }
            });

            popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

                @Override
                public void onKeyboardOpen(int keyBoardHeight) {

                }

                @Override
                public void onKeyboardClose() {
                    if (popup.isShowing())
                        popup.dismiss();
                }
            });
            popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    captionEdit.append(emojicon.getEmoji());
                }
            });
            popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

                @Override
                public void onEmojiconBackspaceClicked(View v) {
                    // A synthetic delete key press removes one character before the cursor in the
                    // caption, the same as the keyboard's backspace.
                    KeyEvent event = new KeyEvent(
                            0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                    captionEdit.dispatchKeyEvent(event);
                }
            });
            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If popup is not showing => emoji keyboard is not visible, we need to show it
                    if (!popup.isShowing()) {

                        //If keyboard is visible, simply show the emoji popup
                        if (popup.isKeyBoardOpen()) {
                            popup.showAtBottom();
                            emojiButton.setImageResource(R.drawable.keyboard_white);
                        }

                        //else, open the text keyboard first and immediately after that show the emoji popup
                        else {
                            captionEdit.setFocusableInTouchMode(true);
                            captionEdit.requestFocus();
                            popup.showAtBottomPending();
                            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(captionEdit, InputMethodManager.SHOW_IMPLICIT);
                            emojiButton.setImageResource(R.drawable.keyboard_white);
                        }
                    }

                    //If popup is showing, simply dismiss it to show the undelying text keyboard
                    else {
                        popup.dismiss();
                    }
                }
            });

            // The same append and backspace handlers are registered again here.
            popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

                @Override
                public void onEmojiconClicked(Emojicon emojicon) {

                    captionEdit.append(emojicon.getEmoji());
                }
            });

            popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

                @Override
                public void onEmojiconBackspaceClicked(View v) {
                    KeyEvent event = new KeyEvent(
                            0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                    captionEdit.dispatchKeyEvent(event);
                }
            });


            return v;
        }


        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                try {
                    final int pos = getArguments().getInt("pos");
                    ((MediaSelectorActivity) getActivity()).selectCheckBox.setChecked(((MediaSelectorActivity) getActivity()).mediaList.get(pos).isSelected());
                    ((MediaSelectorActivity) getActivity()).selectCheckBox.setOnCheckedChangeListener(new CircleCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            ((MediaSelectorActivity) getActivity()).mediaList.get(pos).setSelected(!isChecked);
                            // Recounts from the whole list; for example, 3 items with 2 flagged
                            // selected show 2, in Persian digits.
                            int count = 0;
                            for (MediaData md : ((MediaSelectorActivity) getActivity()).mediaList) {
                                if (md.isSelected()) count++;
                            }
                            ((MediaSelectorActivity) getActivity()).selectedCountText.setText(Public_Function.convertEngNumToFa(String.valueOf(count)));
                        }
                    });
                    bindCropButton(pos);

                } catch (Exception ignored) {
                }

                // From onCreateView (no view yet) the activity's first size line, with the clip
                // length, stays.
                if (getView() != null) showPositionInfo();
            }
        }

        private void showPositionInfo() {
            // Shows the 1-based position (pos 0 shows 1) and the file size without clip length. It
            // also tags the crop button with pos so a later crop targets this page's item.
            int pos = getArguments().getInt("pos");
            try {
                ((MediaSelectorActivity) getActivity()).positionText.setText(Public_Function.convertEngNumToFa(String.valueOf(pos + 1)));
                String size = getActivity().getString(R.string.FileSize) + Public_Function.ReadibleFileSize(((MediaSelectorActivity) getActivity()).mediaList.get(pos).getFileSize());
                ((MediaSelectorActivity) getActivity()).sizeText.setText(size);
                getActivity().findViewById(R.id.imgCrop).setTag(pos);
            } catch (Exception ignored) {

            }
        }

        private void bindCropButton(int pos) {
            // The cropped item comes from the button's tag, which showPositionInfo sets, and falls
            // back to index 0 when no tag is set yet.
            getActivity().findViewById(R.id.imgCrop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String url = "";
                    int position = 0;

                    if (view.getTag() != null)
                        position = Integer.valueOf(String.valueOf(view.getTag()));
                    url = ((MediaSelectorActivity) getActivity()).mediaList.get(position).getUrl();
                    // The item's file path goes to CropActivity as a file Uri with request code
                    // 217; the cropped result returns to onActivityResult.
                    startActivityForResult(new Intent(getActivity(), CropActivity.class)
                            .putExtra("ImageType", Public_Data.ImageType.Post)
                            .setData(Uri.fromFile(new File(url))), 217);

                    // Setting this after starting the crop is harmless, since the result is only
                    // delivered after this click handler has returned.
                    pendingPosition = position;
                }
            });
        }

        private void loadMedia(String url, MediaTypes type) {
            // A video url shorter than 3 characters, for example an empty one, counts as having no
            // screenshot and shows the video placeholder. Any type other than the three handled
            // leaves the image empty.
            if (type == Video) {
                if (url.length() < 3) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.attach_video));
                } else {
                    String path = Uri.fromFile(new File(url)).toString();
                    ImageLoader.getInstance().displayImage(path, imageView);

                }
            } else if (type == Sound) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.attach_audio));
            } else if (type == Image) {

                String path = Uri.fromFile(new File(url)).toString();
                ImageLoader.getInstance().displayImage(path, imageView);
            }
        }

    }


}
