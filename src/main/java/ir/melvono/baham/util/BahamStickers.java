/*
 * Compound view that shows a row of sticker pack icons from the stickers content provider,
 * followed by add and settings buttons, above a grid of the chosen pack's stickers. The
 * constructor inflates the layout and reads the comment-mode attribute. setupViews then builds the
 * row through populateStickers and registers a ContentObserver that rebuilds it whenever the
 * stickers data changes. Each pack icon's tag holds its cursor row, so a click moves the shared
 * stickerCursor back to that row, and showStickerList fills the grid from it. In comment mode only
 * packs whose SSpecial value equals an encrypted form of their SID are shown, and an ad text
 * replaces the grid when none match.
 */
package ir.melvono.baham.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import ir.melvono.baham.R;
import ir.melvono.baham.adapters.StickerListAdapter;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.StickerSettingsActivity;
import ir.melvono.baham.shop.StickerShop;
import ir.melvono.baham.tools.EncryptionTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class BahamStickers extends RelativeLayout {
    /**
     * Read from the BahamIsComment styled attribute; it switches on the filtered comment-mode row
     * and the ad fallback.
     */
    boolean isComment = false;
    LinearLayout stickerHeadLayout;
    GridView stickerGrid;
    /**
     * Stays open between rebuilds because showStickerList reads rows from it on every icon click;
     * populateStickers closes it and replaces it.
     */
    Cursor stickerCursor;
    TextView adTextView;
    ContentObserver stickerObserver;
    /**
     * True while the comment-mode row has no pack to show; populateStickers resets it to true in
     * comment mode and clears it when a row qualifies.
     */
    boolean noStickers = true;

    public BahamStickers(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stickers, this);

        // Index 0 is the first attribute of the BahamIsComment styleable; a missing attribute or a
        // failed read leaves comment mode off, and recycle runs in finally either way.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BahamIsComment, 0, 0);
        try {
            isComment = a.getBoolean(0, false);
        } catch (Exception e) {
            isComment = false;
        } finally {
            a.recycle();
        }

        setupViews(context);
    }

    /**
     * Unregisters the observer from setupViews; until this is called, the observer keeps
     * rebuilding this view on every stickers change.
     */
    public void Destroy(Context context) {
        context.getContentResolver().unregisterContentObserver(stickerObserver);
    }

    private void setupViews(Context context) {
        stickerHeadLayout = findViewById(R.id.Linear_sticker_head);
        stickerGrid = findViewById(R.id.grid_sticker);
        adTextView = findViewById(R.id.txt_ad_for_sticker);
        // Builds the row once now; later rebuilds come from the observer below.
        populateStickers(getContext());

        // new Handler() binds to the constructing thread's looper, so onChange runs there and can
        // change the views built on that thread.
        stickerObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                populateStickers(getContext());
                super.onChange(selfChange);
            }
        };
        // notifyForDescendants is true, so changes to any URI under the stickers URI also trigger
        // a rebuild.
        context.getContentResolver().registerContentObserver(
                BahamContentProvider.CONTENT_URI_Stickers,
                true,
                stickerObserver);

        // Outside comment mode the grid opens on cursor row 0, which populateStickers fills by
        // inserting a default pack when no active rows exist.
        if (!isComment) {
            noStickers = false;
            showStickerList(0);
        }
    }

    private void populateStickers(Context context) {
        // Comment mode starts each rebuild assuming no pack qualifies; the row loop clears the
        // flag on a match.
        if (isComment)
            noStickers = true;
        // The grid stays empty until showStickerList sets a new adapter at the end of this method.
        stickerGrid.setAdapter(null);
        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration config;
        // Disk cache entries expire after 365*24*60*60 = 31,536,000 seconds, one year; the global
        // ImageLoader is re-initialised on every rebuild.
        config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new LimitedAgeDiskCache(cacheDir, 365 * 24 * 60 * 60)).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.getInstance().init(config);

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        // Needs the view's context to be an Activity, because the display metrics come from its
        // window manager.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sizes scale from a 640 dpi baseline. At 480 dpi, integer division gives icon 120, add
        // button 97, margin 22 and sticker size 472 px. imgSize is below 640 for any density under
        // 2560 dpi, so the block below then adds 15, 10, 5 and 20, giving 135, 107, 27 and 492.
        int imgSize = 160 * metrics.densityDpi / 640;
        int addSize = 130 * metrics.densityDpi / 640;
        int margin = 30 * metrics.densityDpi / 640;
        Public_Data.sticker_size = 630 * metrics.densityDpi / 640;
        if (imgSize < 640) {
            Public_Data.sticker_size = Public_Data.sticker_size + 20;
            imgSize = imgSize + 15;
            addSize = addSize + 10;
            margin = margin + 5;
        }

        // Only packs whose SActive is not 0 are loaded, ordered by SSort; the previous cursor is
        // closed before it is replaced.
        String[] projection = new String[]{"SID", "SCount", "SSpecial", "SActive"};
        if (stickerCursor != null)
            stickerCursor.close();
        stickerCursor = context.getContentResolver().query(BahamContentProvider.CONTENT_URI_Stickers,
                projection, "SActive!=?", new String[]{"0"},
                "SSort");

        // Outside comment mode an empty result seeds a default pack, SID 100 with 36 stickers. The
        // re-query selects by SID rather than SActive because the inserted row sets no SActive
        // value.
        if (!isComment && stickerCursor.getCount() <= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("SID", 100);
            contentValues.put("SSpecial", 0);
            contentValues.put("SCount", 36);
            context.getContentResolver().insert(BahamContentProvider.CONTENT_URI_Stickers, contentValues);
            stickerCursor.close();
            stickerCursor = context.getContentResolver().query(
                    BahamContentProvider.CONTENT_URI_Stickers, projection, "SID=?",
                    new String[]{"100"}, null);
        }
        stickerHeadLayout.removeAllViews();

        // Cursor row of the first shown pack, or -1 if none is shown; in comment mode with no
        // match, noStickers is still true, so showStickerList shows the ad instead of moving the
        // cursor.
        int firstVisit = -1;
        stickerCursor.moveToFirst();
        while (!stickerCursor.isAfterLast()) {
            String stickerSID = stickerCursor.getString(stickerCursor.getColumnIndex("SID"));
            String hasSpecial = stickerCursor.getString(stickerCursor.getColumnIndex("SSpecial"));
            if (hasSpecial == null)
                hasSpecial = "";
            // In comment mode a pack qualifies when SSpecial equals its SID with "6" appended,
            // encrypted with the shared key and IV; outside comment mode every row qualifies.
            String myUserId = "";
            try {
                myUserId = stickerSID + "6";
                EncryptionTool crypt = new EncryptionTool();
                String key = Public_Data.Key;
                myUserId = crypt.encrypt(myUserId.trim(), key, Public_Data.IV);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            if (hasSpecial.equals(myUserId) || !isComment) {
                noStickers = false;
                ImageView oneView = new ImageView(context);
                oneView.setAdjustViewBounds(true);
                // The tag records this row's cursor position, so onStickerClick can reopen the
                // same pack later.
                oneView.setTag(stickerCursor.getPosition());

                if (firstVisit == -1) {
                    firstVisit = stickerCursor.getPosition();
                }

                // The icon URL is the base URL + SID + "/" + SID + ".png"; for SID 100 it ends in
                // 100/100.png.
                imageLoader.displayImage(Public_Data.Sticker_BaseURL +
                        stickerSID + "/" + stickerSID + ".png", oneView, options);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
                params.rightMargin = margin;
                oneView.setLayoutParams(params);
                oneView.setOnClickListener(stickerClickListener);
                stickerHeadLayout.addView(oneView);
            }
            stickerCursor.moveToNext();
        }

        ImageView add_sticker = new ImageView(context);
        add_sticker.setAdjustViewBounds(true);
        // The add button gets the highlighted icon when the stored LSID and MyLSID values differ;
        // both default to "0", so when neither is stored the plain icon shows.
        int LastSID = Integer.valueOf(ShareData.getData(context, "LSID", "0"));
        int MyLastSID = Integer.valueOf(ShareData.getData(context, "MyLSID", "0"));
        if (LastSID != MyLastSID)
            add_sticker.setImageResource(R.drawable.ic_circle_add_new);
        else
            add_sticker.setImageResource(R.drawable.ic_circle_add);
        add_sticker.setLayoutParams(new LinearLayout.LayoutParams(addSize, addSize));
        add_sticker.setOnClickListener(v -> onAddClick(v));
        stickerHeadLayout.addView(add_sticker);

        ImageView sticker_setting = new ImageView(context);
        sticker_setting.setAdjustViewBounds(true);
        sticker_setting.setImageResource(R.drawable.sticker_settings);
        sticker_setting.setLayoutParams(new LinearLayout.LayoutParams(addSize, addSize));
        sticker_setting.setOnClickListener(v -> onSettingsClick(v));
        stickerHeadLayout.addView(sticker_setting);
        // Opens the first shown pack, so every rebuild resets the grid to it.
        showStickerList(firstVisit);
    }

    private void onAddClick(View v) {
        // A stored user name shorter than two characters, including the empty default, opens the
        // login dialog instead; this needs the context to be a FragmentActivity.
        if (ShareData.getData(getContext(), "uname", "").length() < 2) {
            new LoginOrRegister().show(((FragmentActivity) getContext()).getSupportFragmentManager()
                    , "LoginOrRegister");
        } else {
            Intent activity = new Intent(getContext(), StickerShop.class);
            getContext().startActivity(activity);
        }
    }

    private void onSettingsClick(View v) {
        // Same login check as onAddClick, but it leads to the settings screen instead of the shop.
        if (ShareData.getData(getContext(), "uname", "").length() < 2) {
            new LoginOrRegister().show(((FragmentActivity) getContext()).getSupportFragmentManager()
                    , "LoginOrRegister");
        } else {
            Intent activity = new Intent(getContext(), StickerSettingsActivity.class);
            getContext().startActivity(activity);
        }
    }

    /**
     * Shared by every pack icon; the clicked view's tag supplies the cursor row.
     */
    OnClickListener stickerClickListener = v -> onStickerClick(v);

    private void onStickerClick(View v) {
        int pos = Integer.valueOf(v.getTag().toString());
        showStickerList(pos);
    }

    private void showStickerList(int pos) {
        // Outside comment mode the grid is always filled; in comment mode it is filled only when
        // some pack qualified, otherwise the ad text shows.
        if (!noStickers || !isComment) {
            adTextView.setVisibility(GONE);
            stickerCursor.moveToPosition(pos);
            int stickerId = stickerCursor.getInt(stickerCursor.getColumnIndex("SID"));
            int stickerNum = stickerCursor.getInt(stickerCursor.getColumnIndex("SCount"));
            List<String> names = new ArrayList<>();
            // Sticker names are consecutive numbers from 1000; SCount 36 gives "1000" through
            // "1035".
            for (int i = 0; i < stickerNum; i++) {
                names.add(String.valueOf(1000 + i));
            }
            StickerListAdapter adapter = new StickerListAdapter(getContext(), names, stickerId);
            stickerGrid.setAdapter(adapter);
        } else
            adTextView.setVisibility(VISIBLE);
    }

    /**
     * The listener is set on the grid itself, so it stays attached when showStickerList swaps
     * adapters.
     */
    public void set_sticker_selected(AdapterView.OnItemClickListener onItemClickListener) {
        stickerGrid.setOnItemClickListener(onItemClickListener);
    }
}
