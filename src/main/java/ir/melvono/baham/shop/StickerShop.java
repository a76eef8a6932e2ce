/*
 * Shows the sticker shop home screen: one row per category, each a horizontal strip of sticker
 * cards, built from a JSON list fetched over the network. onCreate starts two independent
 * requests, one for categories and one for the user's coin balance, and both reply listeners
 * return early if the activity is finishing. The parsed categories go into the static Stickers
 * list, which bindCategoryRow, bindStickerView and openStickerDetail index by position, so those
 * positions hold only while that list is unchanged. Tapping a row opens StickersList for that
 * category, tapping a card opens StickerDetail, and the menu offers back, copy-link and get-coins
 * actions.
 */
package ir.melvono.baham.shop;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.Stickers;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

import java.util.ArrayList;
import java.util.List;

public class StickerShop extends AppCompatActivity {
    /**
     * Shared by every instance of this activity and replaced on each categories reply; each
     * element carries its own Stickers list holding the cards shown in that category's row.
     */
    public static List<Stickers> Stickers = new ArrayList<>();
    Toolbar toolbar;
    ProgressBar progressBar;
    LinearLayout parentLayout;
    /**
     * Parses a comma-separated coin reply: the first value becomes the coin balance and an
     * optional second value is saved under free_coins. For "120,30" it sets 120 and saves 30; for
     * "120" only the balance is set; for "abc" Integer.valueOf throws, the catch swallows it and
     * nothing is stored.
     */
    Response.Listener<String> coinsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The reply can arrive after the user has left, so the work is skipped once the
            // activity is finishing.
            if (isFinishing())
                return;
            try {
                String[] spl = response.split(",");
                // throws if the first value is not a number
                Integer.valueOf(spl[0].trim());
                // Stored as the trimmed string, after the line above proved it parses as an
                // integer.
                Public_Function.SetCoin(getBaseContext(),spl[0].trim());
                if(spl.length >1)
                    ShareData.saveData(getBaseContext(),"free_coins",spl[1].trim());
              } catch (Exception e) {

            }
        }
    };
    Response.ErrorListener coinsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
   }
    };
    /**
     * Builds the whole category list in one pass: parse the JSON into Stickers, then for each
     * category inflate a row, bind its title, append it to parentLayout and fill its strip with
     * one card per sticker. Any exception, including malformed JSON, is printed and leaves in
     * place whatever rows were already added.
     */
    Response.Listener<String> stickersListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (isFinishing())
                return;
            // The spinner is hidden before parsing, so it goes away even when parsing fails.
            progressBar.setVisibility(View.GONE);
            try {
                Gson postsGson = new GsonBuilder().create();
                // Empties the old list in place before the reference is replaced by the newly
                // parsed one.
                if (Stickers != null)
                    Stickers.clear();
                Stickers = postsGson.fromJson(response, new TypeToken<List<Stickers>>() {
                }.getType());
                View[] SingleRow = new View[Stickers.size()];
                for (int i = 0; i < Stickers.size(); i++) {
                    SingleRow[i] = LayoutInflater.from(StickerShop.this).inflate(R.layout.main_stickers_row, null);
                    SingleRow[i] = bindCategoryRow(SingleRow[i], i);
                    final View[] row = {SingleRow[i]};
                    parentLayout.addView(row[0]);
                    View[] StickerView = new View[Stickers.get(i).Stickers.size()];
                    // Cards are added from the last sticker down to index 0, so index 0 ends up at
                    // the far end of the strip; the delayed scroll below brings that end into
                    // view.
                    for (int j = Stickers.get(i).Stickers.size() - 1; j >= 0; j--) {
                        StickerView[j] = LayoutInflater.from(StickerShop.this).inflate(R.layout.card_striker_on_main, null);
                        StickerView[j] = bindStickerView(StickerView[j], i, j);
                        LinearLayout linear = SingleRow[i].findViewById(R.id.LinearRow);
                        linear.addView(StickerView[j]);
                    }
                    final HorizontalScrollView scrollView = (HorizontalScrollView) SingleRow[i].findViewById(R.id.HScroll);
                    // scroll the row to its far end once it is laid out
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(10000, scrollView.getBottom());
                        }
                    }, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };
    Response.ErrorListener stickersErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Hides the spinner and shows a generic HTTP error toast; no retry is made, so the
            // rows stay empty until the screen is opened again.
            progressBar.setVisibility(View.GONE);
            mToast.ShowToast(StickerShop.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
   }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sticker_list);
        progressBar = findViewById(R.id.progressBar);
        parentLayout = findViewById(R.id.LinearParent);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_sticker_shop));

        }
        // The two requests run independently, so either listener may fire first and neither uses
        // the other's result.
        MainNetwork.GetStickersCat(getBaseContext(), stickersListener, stickersErrorListener);
        MainNetwork.GetMyCoins(getBaseContext(), coinsListener, coinsErrorListener);
        // Copies the stored LSID value into MyLSID, using "0" when no LSID is stored.
        ShareData.saveData(getBaseContext(),"MyLSID", ShareData.getData(getBaseContext(),"LSID","0"));

    }

    /**
     * Fills one card from Stickers.get(G_pos).Stickers.get(C_pos) with its name, price state,
     * image and star, and makes the card open its detail page. The image URL is Sticker_BaseURL,
     * the sticker ID, a slash, then the ID again with .png, so ID 7 gives base + "7/7.png".
     */
    private View bindStickerView(View v, final int G_pos, final int C_pos) {
        TextView txtAddress = v.findViewById(R.id.txtStickerName);
        TextView txtPrice = v.findViewById(R.id.txtStickerPrice);
        TextView txtNewPrice = v.findViewById(R.id.txtNewPrice);
        ImageView Img = v.findViewById(R.id.img_Stiker);
        ImageView Img_Star = v.findViewById(R.id.imgStar);
        String ImgPath = Public_Data.Sticker_BaseURL + String.valueOf(Stickers.get(G_pos).Stickers.get(C_pos).getID()) + "/" + String.valueOf(Stickers.get(G_pos).Stickers.get(C_pos).getID()) + ".png";
        txtAddress.setTypeface(Typeface.DEFAULT);
        txtAddress.setText(Stickers.get(G_pos).Stickers.get(C_pos).getName());
        // Resets the card to its plain price look first, so each branch below only adds what
        // differs.
        txtNewPrice.setVisibility(View.GONE);
        txtPrice.setPaintFlags(txtPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        txtPrice.setTextColor(getResources().getColor(R.color.tag_Green));
        // A price of zero or less shows the free label. A positive price shows in Persian digits;
        // with a positive discount as well, txtPrice is struck through, turned red and set to the
        // discount value, while txtNewPrice is shown with the price.
        if (Stickers.get(G_pos).Stickers.get(C_pos).getPrice() > 0) {
            txtPrice.setText(Public_Function.convertEngNumToFa(String.valueOf(Stickers.get(G_pos).Stickers.get(C_pos).getPrice())));
            if (Stickers.get(G_pos).Stickers.get(C_pos).getDiscount() > 0) {
                txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtNewPrice.setVisibility(View.VISIBLE);
                txtNewPrice.setText(Public_Function.convertEngNumToFa(String.valueOf(Stickers.get(G_pos).Stickers.get(C_pos).getPrice())));
                txtPrice.setTextColor(getResources().getColor(R.color.tag_Red));
                txtPrice.setText(Public_Function.convertEngNumToFa(String.valueOf(Stickers.get(G_pos).Stickers.get(C_pos).getDiscount())));
            }
        } else {
            txtPrice.setText(getString(R.string.free));
        }
        // Picasso loads asynchronously and shows the camera drawable as a placeholder until the
        // image arrives.
        Picasso.get().load(ImgPath)
                .placeholder(R.drawable.attach_camera)
                .into(Img);
        // Only a special value of exactly 1 shows the star; any other value hides it.
        if (Stickers.get(G_pos).Stickers.get(C_pos).getSpecial() == 1) {
            Img_Star.setVisibility(View.VISIBLE);
        } else Img_Star.setVisibility(View.GONE);

        v.setOnClickListener(v1 -> openStickerDetail(G_pos,C_pos,v1));
        return v;
    }

    /**
     * Passes the selected sticker object itself as the "sticker" extra for StickerDetail to read.
     */
    private void openStickerDetail(int G_pos, int C_pos,View v) {
        Intent intent = new Intent(getBaseContext(), StickerDetail.class);
        intent.putExtra("sticker", Stickers.get(G_pos).Stickers.get(C_pos));
        startActivity(intent);
    }
    /**
     * Sets the row title and makes the whole row open StickersList with the category ID as a
     * string under CatID and its title under Title, the keys StickersList reads in its onCreate.
     */
    private View bindCategoryRow (View v, final int index) {
        TextView txtTitle = v.findViewById(R.id.TxtRowTitle);
        txtTitle.setText(Stickers.get(index).getTitle());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), StickersList.class);
                intent.putExtra("CatID", String.valueOf(Stickers.get(index).getID()));
                intent.putExtra("Title", Stickers.get(index).getTitle());
                startActivity(intent);
            }
        });
        return v;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sticker_shop_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            // Copies a fixed list link to the clipboard instead of opening a share chooser.
            case R.id.action_share:
                String link = "http://stickers.example/sticker/list/";
                copyToClipboard(link);
                break;
            case R.id.action_GetCoin:
                startActivity(new Intent(this, GetCoinActivity.class));
                break;

        }
        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String str) {
        // Below API 11 only the text-only android.text.ClipboardManager exists; newer versions
        // take a ClipData, which is why the method carries the Honeycomb target annotation.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(str);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", str);
            clipboard.setPrimaryClip(clip);

        }
        // The confirmation toast appears on both paths.
        mToast.ShowToast(StickerShop.this,android.R.drawable.ic_dialog_info,getString(R.string.Copyed));
    }
}
