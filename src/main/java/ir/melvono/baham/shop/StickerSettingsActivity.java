/*
 * Shows the user's stickers in a list they can reorder by dragging, lets them activate, deactivate
 * or delete one and copy its shop link, and keeps the local sticker table in step. A network fetch
 * hands JSON to stickersListener. It parses the JSON into the shared static Stickers list, writes
 * each entry to the content provider, merges stored sort values back in, sorts the list and
 * installs a new adapter. Dragging swaps list entries and their sort values in memory, and
 * saveSortOrder writes those values back on refresh and on destroy. A status change records the
 * tapped row in selectedPosition before its request, and statusListener later applies the result
 * to that row.
 */
package ir.melvono.baham.shop;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.EncryptionTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Listens to app bar offset changes so that pull-to-refresh can be switched on only while the bar
 * is fully expanded.
 */
public class StickerSettingsActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private StrikerSettingAdapter adapter;
    /**
     * Static, so it outlives any one activity instance; each successful parse replaces it with a
     * new list, which then backs a freshly built adapter.
     */
    public static List<Sticker> Stickers = new ArrayList<>();
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    Toolbar toolbar;

    /**
     * Index of the row whose status request is in flight; it is written in the dialog handler and
     * read back by statusListener when the response arrives.
     */
    int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressDialog = Public_Function.DefinePD(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.Appbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.ActionBarColor, R.color.Blue);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Writing the current drag order first means parseStickers reads these
                        // values back from the provider when it merges sort values, so a refresh
                        // keeps the user's order.
                        saveSortOrder();
                        MainNetwork.getMyStikers(getBaseContext(), stickersListener, errorListener);
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
        );

        // Shows the spinner at once, because the first fetch is started further down in onCreate.
        mSwipeRefreshLayout.setRefreshing(true);

        // Create a ItemTouchHelper that will do all the magic.
        ItemTouchHelper.Callback callback = touchCallback;
        // The callback below allows only vertical drags, which reorder rows; no swipe directions
        // are set.
        ItemTouchHelper mIth = new ItemTouchHelper(callback);
        // The ItemTouchHelper would now drag Views around.
        mIth.attachToRecyclerView(this.recyclerView);

        recyclerView.setHasFixedSize(true);

        // The response arrives later through stickersListener, which builds and attaches the
        // adapter, so the layout manager set below is in place before any data is shown.
        MainNetwork.getMyStikers(getBaseContext(), stickersListener, errorListener);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // Picks the first action from price and active flag: a free sticker (price
                        // 0) gets delete, a paid active one ("1") gets Deactive, and any other
                        // paid one gets Active.
                        String[] items = new String[2];
                        if (Stickers.get(position).getPrice() > 0)
                            items[0] = getString(R.string.Active);
                        else
                            items[0] = getString(R.string.delete);
                        if (Stickers.get(position).getActive().equals("1") && Stickers.get(position).getPrice() > 0)
                            items[0] = getString(R.string.Deactive);

                        items[1] = getString(R.string.CopyLink);

                        AlertDialog.Builder b = new AlertDialog.Builder(StickerSettingsActivity.this);
                        b.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:
                                        // Requests the opposite of the current flag: "1" becomes
                                        // "0", and any other value becomes "1"; statusListener
                                        // repeats the same toggle locally once the server answers
                                        // "1".
                                        String Active = "1";
                                        if (Stickers.get(position).getActive().equals("1"))
                                            Active = "0";
                                        MainNetwork.ChangeStatusSticker(getBaseContext(), statusListener, errorListener, Active, String.valueOf(Stickers.get(position).getID()), String.valueOf(Stickers.get(position).getPrice()));
                                        // Volley delivers responses later on the main thread, so
                                        // storing the position right after queuing the request
                                        // still happens before parseStatus reads it.
                                        selectedPosition = position;
                                        progressDialog.show();
                                        break;
                                    case 1:
                                        try {
                                            // The English name is URL-encoded as UTF-8 so that
                                            // spaces and reserved characters are percent-escaped
                                            // in the link path.
                                            String copylink = "http://shop.example/stickers/" + URLEncoder.encode(Stickers.get(position).getEnName(), "UTF-8");
                                            copyLink(copylink);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                        });

                        b.create().show();
                    }
                })
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sticker_setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Each branch breaks and then falls through to the superclass call, so the return
            // value always comes from super.
            case R.id.action_Sticker:
                Intent intent = new Intent(this, StickerShop.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                String url = "http://shop.example/stickers_setting/app/";
                copyLink(url);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        saveSortOrder();
        super.onDestroy();
    }

    /**
     * Updates SSort for each listed sticker, matching the row by SID; an empty list writes
     * nothing, and table rows not in the list keep their old values.
     */
    private void saveSortOrder() {
        for (Sticker sticker : Stickers) {
            ContentValues values = new ContentValues();
            values.put("SSort", sticker.getSort());
            StickerSettingsActivity.this.getContentResolver().update(BahamContentProvider.CONTENT_URI_Stickers, values, "SID=?", new String[]{String.valueOf(sticker.getID())});
        }
    }

    /**
     * Below API 11 only the older text clipboard service exists, so it takes a plain string there
     * and a ClipData elsewhere; the toast is shown in both cases.
     */
    @TargetApi(11)
    private void copyLink(String s) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < 11) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(s);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", s);
            clipboard.setPrimaryClip(clip);
        }
        mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));
    }

    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Swaps the entries and then swaps the sort values at the same two positions, so sort
            // numbers stay with positions, not with stickers. Example: A (sort 5) at 2 dragged
            // onto B (sort 7) at 3 leaves B at 2 with sort 5 and A at 3 with sort 7.
            Collections.swap(Stickers, viewHolder.getAdapterPosition(), target.getAdapterPosition());

            int f = StickerSettingsActivity.Stickers.get(viewHolder.getAdapterPosition()).getSort();
            int n = StickerSettingsActivity.Stickers.get(target.getAdapterPosition()).getSort();
            StickerSettingsActivity.Stickers.get(viewHolder.getAdapterPosition()).setSort(n);
            StickerSettingsActivity.Stickers.get(target.getAdapterPosition()).setSort(f);

            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

            return true;


        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag up and down only, with no swipe flags, which leaves onSwiped with nothing to
            // do.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.DOWN | ItemTouchHelper.UP);
        }

    };

    Response.Listener<String> stickersListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            parseStickers(response);
        }

        public void parseStickers(String response) {
            // A response that arrives after the activity has begun finishing is dropped before it
            // touches any views.
            if (isFinishing()) return;
            mSwipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            try {
                Gson gson = new GsonBuilder().create();
                List<Sticker> parsed = gson.fromJson(response, new TypeToken<List<Sticker>>() {
                }.getType());
                // Gson returns null for empty input; returning here keeps the previous list and
                // adapter as they were.
                if (parsed == null) return;
                Stickers.clear();
                Stickers = parsed;

                // Makes sure a sticker with ID 100 is present: an existing one has its price
                // forced to 100, otherwise a fixed entry with that ID is appended.
                boolean x = false;
                for (int s = 0; s < Stickers.size(); s++) {
                    if (Stickers.get(s).getID() == 100) {
                        Stickers.get(s).setPrice(100);
                        x = true;
                        break;
                    }
                }
                if (!x) {
                    Sticker sticker = new Sticker(100, "شیطونک", 100, 73, "", "", "sheytoonak", 0, 0, "1");
                    Stickers.add(sticker);
                }

                for (int s = 0; s < Stickers.size(); s++) {
                    // Builds the text as the ID followed by special plus 5, both in decimal; ID 12
                    // with special 3 gives "128". If encryption throws any of the caught
                    // exceptions, this unencrypted text is what gets stored.
                    String Special = Stickers.get(s).getID() + String.valueOf(Stickers.get(s).getSpecial() + 5);
                    try {
                        Special = new EncryptionTool().encrypt(Special.trim(), Public_Data.Key, Public_Data.IV);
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

                    // SSort is left out of these values, so sort order comes only from the
                    // separate update in saveSortOrder.
                    ContentValues values = new ContentValues();
                    values.put("SID", Stickers.get(s).getID());
                    values.put("SSpecial", Special);
                    values.put("SCount", Stickers.get(s).getCount());
                    values.put("SActive", Stickers.get(s).getActive());

                    getContentResolver().insert(BahamContentProvider.CONTENT_URI_Stickers, values);

                }
                // With no stickers the method returns before querying or creating an adapter.
                if (Stickers.size() < 1) return;

                String[] SelectColumn = {
                        "SSort", "SID"

                };
                // Reads each stored SID with its SSort, in SID order, for merging into the list
                // below.
                Cursor cursor = getContentResolver().query(BahamContentProvider.CONTENT_URI_Stickers,
                        SelectColumn,
                        null,
                        null,
                        "SID");
                cursor.moveToFirst();
                // The list is sorted by ID so that a sticker without a stored sort value falls back
                // to its position in ID order in the loop below.
                Collections.sort(Stickers, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int p = compareById((Sticker) o1, (Sticker) o2);
                        return p;
                    }

                    public int compareById(Sticker o1, Sticker o2) {
                        if (o1.getID() < o2.getID()) return -1;
                        if (o1.getID() > o2.getID()) return 1;
                        return 0;
                    }
                });

                // stored sort values are matched by SID; unset ones fall back to the list position
                while (!cursor.isAfterLast()) {
                    // Provider rows whose SID matches no listed sticker are skipped; each match
                    // breaks out of the inner loop at once.
                    int sid = cursor.getInt(cursor.getColumnIndex("SID"));
                    for (int i = 0; i < Stickers.size(); i++) {
                        if (Stickers.get(i).getID() == sid) {
                            // A stored SSort above zero wins; otherwise the ID-order position plus
                            // one is used. Example: SSort 0 at index 4 gives sort 5, and SSort 3
                            // gives 3.
                            int sort = cursor.getInt(cursor.getColumnIndex("SSort")) > 0 ? cursor.getInt(cursor.getColumnIndex("SSort")) : i + 1;
                            Stickers.get(i).setSort(sort);
                            break;
                        }
                    }
                    cursor.moveToNext();

                }
                cursor.close();
                // Final order is by sort ascending; Collections.sort is stable, so equal sort
                // values keep the ID order set above.
                Collections.sort(Stickers, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int p = compareById((Sticker) o1, (Sticker) o2);
                        return p;
                    }

                    public int compareById(Sticker o1, Sticker o2) {
                        if (o1.getSort() < o2.getSort()) return -1;
                        if (o1.getSort() > o2.getSort()) return 1;
                        return 0;
                    }
                });

                // A new adapter over the new list is built on every load, because the list object
                // itself has been replaced.
                adapter = new StrikerSettingAdapter(Stickers);
                adapter.notifyDataSetChanged();

                recyclerView.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // On failure it stops both spinners and shows an HTTP error toast; the current list is
            // left as it was.
            if (isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mToast.ShowToast(StickerSettingsActivity.this,
                    android.R.drawable.ic_dialog_alert,
                    getResources().getString(R.string.http_error));
        }
    };


    Response.Listener<String> statusListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            parseStatus(response);
        }

        // Only a trimmed "1" counts as success; any other reply just closes the progress dialog
        // and changes nothing.
        public void parseStatus(String Result) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            try {
                //1: sucess
                if (Result.trim().equals("1")) {
                    // A free sticker is deleted both from the provider and from the list, matching
                    // the delete label shown for price 0.
                    if (Stickers.get(selectedPosition).getPrice() == 0) {
                        StickerSettingsActivity.this.getContentResolver().delete(BahamContentProvider.CONTENT_URI_Stickers, "SID=?", new String[]{String.valueOf(Stickers.get(selectedPosition).getID())});
                        Stickers.remove(selectedPosition);
                        adapter.notifyItemRemoved(selectedPosition);

                    } else {
                        ContentValues values = new ContentValues();

                        String Active = "1";
                        if (Stickers.get(selectedPosition).getActive().equals("1"))
                            Active = "0";
                        // Mirrors the toggle made before the request, updating both the list entry
                        // and the provider row by SID.
                        Stickers.get(selectedPosition).setActive(Active);
                        values.put("SActive", Active);
                        StickerSettingsActivity.this.getContentResolver().update(BahamContentProvider.CONTENT_URI_Stickers, values, "SID=?", new String[]{String.valueOf(Stickers.get(selectedPosition).getID())});
                        if (Active.equals("0")) {
                            adapter.notifyItemChanged(selectedPosition);
                            // move the deactivated sticker to the end of the list
                            for (int i = selectedPosition; i < Stickers.size() - 1; i++) {
                                int f = Stickers.get(i).getSort();
                                int n = Stickers.get(i + 1).getSort();
                                Stickers.get(i).setSort(n);
                                Stickers.get(i + 1).setSort(f);

                                Collections.swap(Stickers, i, i + 1);

                                adapter.notifyItemMoved(i, i + 1);
                            }
                        } else {
                            adapter.notifyItemChanged(selectedPosition);
                            // move the activated sticker to the top of the list
                            for (int i = selectedPosition; i > 0; i--) {

                                int f = Stickers.get(i).getSort();
                                int n = Stickers.get(i - 1).getSort();
                                Stickers.get(i).setSort(n);
                                Stickers.get(i - 1).setSort(f);

                                Collections.swap(Stickers, i, i - 1);

                                adapter.notifyItemMoved(i, i - 1);
                            }

                        }
                        // Rebinds every row after the moves so each visible item shows the content
                        // now at its position.
                        adapter.notifyItemRangeChanged(0, Stickers.size());

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // An offset of 0 means the app bar is fully expanded; any other offset turns refresh off
        // so pulling down scrolls instead.
        if (i == 0) mSwipeRefreshLayout.setEnabled(true);
        else mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offset listener is registered here and removed in onPause, so it is active only
        // while the activity is in the foreground.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }
}
