/*
 * Shows one medal's details (image, title, description, price and the user's coin balance) and,
 * when the medal has children, lists them in a grid and charts their owner counts. onCreate reads
 * the medal from the launching intent, fills the views, and fires the network requests. The
 * listener fields handle the replies: one fills the child grid and chart, one fills the top-users
 * list, one shows the outcome of a purchase, and one shared error listener handles failures for
 * all three. Buying goes through tapping a child tile, which asks for confirmation and then sends
 * the buy request with that child's id.
 */
package ir.melvono.baham.medal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.classes.Medal;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.BroadcastAction;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.shop.FallowingFragment;
import ir.melvono.baham.shop.RecyclerItemClickListener;
import ir.melvono.baham.tools.pr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * The FallowingFragment.FriendSelected callback is implemented with an empty body, so a selected
 * friend changes nothing here.
 */
public class MedalDetailActivity extends AppCompatActivity implements FallowingFragment.FriendSelected {
    Toolbar toolbar;
    DisplayImageOptions imageOptions;

    Button buyButton;
    TextView coinsText;
    /**
     * Holds the balance read in onCreate, reset to 0 when reading it fails.
     */
    int coins = 0;
    int priceCoins = 0;
    AlertDialog.Builder dialogBuilder;
    ProgressDialog progressDialog;
    ColumnChartView chartView;
    Medal medal;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backs the child grid; item-click handlers index into it by adapter position, so it must be
     * the same list the adapter was built from.
     */
    ArrayList<Medal> medals = new ArrayList<>();
    /**
     * Handles the child-medal list reply. It builds the grid adapter and the owner-count chart
     * from the same parsed list.
     */
    Response.Listener<String> childMedalsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String json) {
            parseChildMedals(json);
        }

        private void parseChildMedals(String json) {
            // A reply can arrive after the user has left, so the handler stops there rather than
            // touch a closing window.
            if (isFinishing()) return;
            // The dialog is closed before parsing, so it also goes away when the parse fails and
            // the catch shows the error toast.
            progressDialog.dismiss();
            try {
                Gson gson = new GsonBuilder().create();
                medals.clear();
                // The field is replaced, not refilled, so the new adapter and later click
                // positions use this parsed list. A null parse result makes the size check throw
                // into the catch.
                medals = gson.fromJson(json, new TypeToken<List<Medal>>() {
                }.getType());
                // An empty list leaves the grid and chart as they were, hidden.
                if (medals.size() >= 1) {

                    MedalsListAdapter adapter = new MedalsListAdapter(medals);
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                findViewById(R.id.card_Chart).setVisibility(View.VISIBLE);
                chartView.setVisibility(View.VISIBLE);
                List<SubcolumnValue> values = new ArrayList<>();
                List<Medal> children = new ArrayList<>();

                // only medals with more than 9 owners are charted
                for (Medal m : medals) {
                    // A count that is not a number throws NumberFormatException, which the catch
                    // turns into the error toast. For counts 5, 12 and 30, only the medals with 12
                    // and 30 are kept.
                    if (Integer.valueOf(m.getMcount()) > 9)
                        children.add(m);
                }

                for (int i = 0; i < children.size(); i++) {
                    // A blank colour falls back to the fixed blue; any other value goes to
                    // Color.parseColor as given, where an unparsable string throws into the catch.
                    String color = children.get(i).getChart_color().trim().equals("") ? "#4fa5d5" : children.get(i).getChart_color();
                    // Each child becomes one bar whose height is its owner count, labelled with
                    // the title and the count on a second line.
                    SubcolumnValue value = new SubcolumnValue(Integer.valueOf(children.get(i).getMcount()), Color.parseColor(color)).setLabel(children.get(i).getTitle() + "\n" + children.get(i).getMcount());
                    values.add(value);
                }
                // All bars go into a single Column, so they are drawn side by side as one group
                // rather than as separate columns.
                Column column = new Column(values);
                List<Column> columns = new ArrayList<>();
                columns.add(column);
                column.setHasLabels(true);
                ColumnChartData data = new ColumnChartData();
                data.setColumns(columns);
                // Label backgrounds take each bar's own colour.
                data.setValueLabelBackgroundAuto(true);

                // The left Y axis draws horizontal grid lines and carries the literal name string.
                Axis axisY = new Axis().setHasLines(true);
                axisY.setName("تعداد");
                data.setAxisYLeft(axisY);
                chartView.setColumnChartData(data);
            }
            }
            catch (
                    Exception e)

            {
                e.printStackTrace();
                mToast.ShowToast(MedalDetailActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                mToast.ShowToast(MedalDetailActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };
    /**
     * Handles the purchase reply by passing the raw JSON to the shared dialog helper.
     */
    Response.Listener<String> buyListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            showBuyResult(response);
        }

        private void showBuyResult(String json) {
            try {
                // Of the two listeners passed, the first tells other screens to refresh the
                // profile through a local broadcast and then closes this screen; the second only
                // dismisses the dialog. Any exception is only printed.
                Public_Function.ShowJsonDialog(MedalDetailActivity.this, json, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalBroadcastManager.getInstance(MedalDetailActivity.this).sendBroadcast(new Intent(BroadcastAction.RefreshProfile.toString()));
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    List<LikerList> topUsers = new ArrayList<>();
    /**
     * Handles the top-owners reply. It shows the users in a vertical list under the chart card.
     */
    Response.Listener<String> topUsersListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            parseTopUsers(s);
        }

        private void parseTopUsers(String s) {
            if (isFinishing())
                return;
            try {

                Gson gson = new GsonBuilder().create();
                pr.Print("get_medal_topusers : ", s);
                topUsers.clear();
                topUsers = gson.fromJson(s, new TypeToken<List<LikerList>>() {
                }.getType());
                // Gson yields null for a null body, so the list stays hidden in that case.
                if (topUsers != null) {
                    // The chart card is also revealed here, since it holds the top-users list even
                    // when no child chart is drawn.
                    findViewById(R.id.card_Chart).setVisibility(View.VISIBLE);

                    RecyclerView r = (RecyclerView) findViewById(R.id.my_recycler_view_Users);
                    r.setVisibility(View.VISIBLE);
                    TopUsersAdapter adapter = new TopUsersAdapter(topUsers);
                    r.setLayoutManager(new LinearLayoutManager(MedalDetailActivity.this));
                    r.setAdapter(adapter);

                }
            } catch (Exception e) {
                e.printStackTrace();
                mToast.ShowToast(MedalDetailActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            }
        }
    };

    /**
     * Setup order matters: the chart view and progress dialog are assigned before any request is
     * sent, because the listeners use them when replies arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_detail);
        chartView = (ColumnChartView) findViewById(R.id.chart);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressDialog = Public_Function.DefinePD(this);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Image options cache in memory and on disk, show a plain white drawable while loading,
        // for an empty URI or on failure, and decode to RGB_565 to halve memory per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.white_bg)
                .showImageForEmptyUri(R.drawable.white_bg)
                .showImageOnFail(R.drawable.white_bg)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The medal comes from the "Data" extra that MedalsListActivity puts into the intent.
            medal = (Medal) extras.getSerializable("Data");
            if (medal != null)
            {
                // Child medals are only requested, and the blocking dialog only shown, for medals
                // flagged as having children.
                if (medal.getHas_child()) {
                    MainNetwork.GetMedalChildList(this, childMedalsListener, errorListener, medal.getId());
                    progressDialog.show();
                }
            }
        }
        // Top owners are requested for every medal, and failures share the same error listener.
        MainNetwork.GetTopUsersFromThisMedal(this,topUsersListener,errorListener,medal.getId());
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);
        // The column count is a resource integer, so it can differ by screen size or orientation.
        final int columns = getResources().getInteger(R.integer.StickerShop_Columns);
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped tile's tag is read as a string id; it is only used in the
                        // info toast branch below.
                        final String id = (String) view.getTag();
                        // A non-blank price on the parent medal turns a tap into a purchase
                        // prompt. With a blank price and a non-empty tag, the tap only shows an
                        // info toast.
                        if (medal.getPrice().trim().length()>0) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(MedalDetailActivity.this);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setTitle(getString(R.string.BuyMedal));

                            // The message combines the tapped child's title with the parent's
                            // price in Persian digits.
                            alertDialog.setMessage(String.format(getString(R.string.DouYouWantBuyThisMedal),medals.get(position).getTitle(),Public_Function.convertEngNumToFa(medal.getPrice())));
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,  getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The purchase is sent for the tapped child's id, not the
                                    // parent's.
                                    MainNetwork.BuyMedal(MedalDetailActivity.this.getBaseContext(),buyListener,errorListener,medals.get(position).getId());
                                }
                            });
                            alertDialog.show();

                        } else if (id != null && !id.equals("")) {
                            mToast.ShowToast(MedalDetailActivity.this, android.R.drawable.ic_dialog_info, String.format(getString(R.string.AllMedals), id));
                        }
                    }
                })
        );

        dialogBuilder = new AlertDialog.Builder(this);
        buyButton = (Button) findViewById(R.id.btnBuy);
        coinsText = (TextView) findViewById(R.id.txt_my_coins);
        try {
            // Reading the stored balance can throw. The catch then shows a warning, zeroes both
            // counters, and shows a dash instead of a number.
            coins = Public_Function.GetCoins(getBaseContext());
            String cText = getString(R.string.my_coins) + " : " + Public_Function.convertEngNumToFa(String.valueOf(coins));
            coinsText.setText(cText);

        } catch (Exception e) {
            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.getCoinProblem));
            coins = 0;
            priceCoins = 0;
            coinsText.setText(String.format("%s : - ", getString(R.string.my_coins)));
        }
        ImageView medalImage = (ImageView) findViewById(R.id.img_Stiker);
        TextView txtName = (TextView) findViewById(R.id.txtStickerName);
        TextView txtPrice = (TextView) findViewById(R.id.txtStickerPrice);
        TextView txtNewPrice = (TextView) findViewById(R.id.txtNewPrice);
        TextView txtDesc = (TextView) findViewById(R.id.txtDesc);

        ImageLoader.getInstance().displayImage(medal.getImage(), medalImage, imageOptions);

        txtName.setText(medal.getTitle());
        txtDesc.setText(medal.getDescription());
        // A blank price means the medal cannot be bought, so the price, coin icon, balance and buy
        // button are all hidden.
        if (medal.getPrice().trim().equals("")) {
            txtPrice.setVisibility(View.GONE);
            findViewById(R.id.imgCoin).setVisibility(View.GONE);
            coinsText.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
        } else {
            txtPrice.setText(medal.getPrice());
        }
        getSupportActionBar().setTitle(medal.getTitle());
        // The button does not buy anything; it only tells the user to pick a medal from the grid,
        // where the purchase flow lives.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MedalDetailActivity.this);
                AlertDialog alertDialog = builder.create();
                alertDialog.setMessage(getString(R.string.PleaseSelectYourMedal));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Both handled items still fall through to the superclass, whose return value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_CopyLink:
                try {
                    // The English name is URL-encoded so spaces and non-ASCII characters form a
                    // valid path segment. UTF-8 is a charset every JVM must support, so the catch
                    // is not expected to run.
                    copyToClipboard("http://medalshop.example/medal/" + URLEncoder.encode(medal.getEnName(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.medal_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void UserSelected(String users) {

    }

    /**
     * Before Honeycomb only the text-only android.text.ClipboardManager exists. From Honeycomb on,
     * the text is wrapped in a plain-text ClipData labelled "label".
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String msg) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(getBaseContext().CLIPBOARD_SERVICE);
            clipboard.setText(msg);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(getBaseContext().CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", msg);
            clipboard.setPrimaryClip(clip);
        }
        mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));

    }

    /**
     * Reads the column count for the new configuration into a new GridLayoutManager stored in the
     * field, then lets the superclass handle the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final int columns = getResources().getInteger(R.integer.StickerShop_Columns);
        layoutManager = new GridLayoutManager(this, columns);
        super.onConfigurationChanged(newConfig);
    }
}
