/*
 * Fetches the list of special items from the server and builds the screen from it as a vertical
 * stack of views. onCreateView themes the activity, starts the request through MainNetwork and
 * prepares the image options. specialsListener then parses the JSON array into SpecialList and,
 * for each entry, adds a spacer followed by a banner image or a horizontal sticker row, chosen by
 * its type. While a sticker row is built, the stickers field holds that row's stickers and
 * bindStickerView fills each card from it by index. Clicks open the tag screen, an external link
 * or the sticker details, and both listeners do nothing once the fragment is no longer added.
 */
package ir.melvono.baham.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import ir.melvono.baham.ActivityWithFragment;
import ir.melvono.baham.R;
import ir.melvono.baham.SpecialTagsActivity;
import ir.melvono.baham.classes.Special;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.StickerDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialsFragment extends Fragment {
		public SpecialsFragment()
		{

		}
	    /**
	     * Parsed entries in response order; the click handlers read entries by the index captured
	     * when their view was built.
	     */
	    public List<Special> SpecialList=new ArrayList<>();
	    LinearLayout parentLayout;
	private DisplayImageOptions imageOptions;
	ProgressBar progressBar;
	/**
	 * Stickers of the type-3 row being built; it is replaced for each such row, so bindStickerView
	 * must run while it still holds that row's list.
	 */
	List<Sticker> stickers = new ArrayList<>();

	/**
	 * Handles a successful specials response by building views from the returned JSON text.
	 */
	Response.Listener<String> specialsListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				parseSpecials(response);
			}

		@SuppressLint("InflateParams")
			private void parseSpecials(final String response) {
			// A response can arrive after the fragment is detached, when getActivity returns null
			// and the views are gone, so the whole response is then dropped.
			if (isAdded()) {
				progressBar.setVisibility(View.GONE);
				try {
					// Parsing starts from an empty list, but parentLayout is not cleared here, so
					// views are only appended.
					SpecialList.clear();
					JSONArray jsonarray = new JSONArray(response);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						int type = jsonobject.getInt("Type");
						String data = "";
						// For types 1 and 3, Data is a JSON array kept as its serialized text; for
						// other types it is read as a plain string, such as the link that type 2
						// opens.
						if (type == 1 || type == 3) {
							JSONArray array = jsonobject.getJSONArray("Data");
							JSONArray array0 = new JSONArray(array.toString());
							data = array0.toString();
						} else {
							data = jsonobject.getString("Data");
						}
						String picURL = jsonobject.getString("PicURL");
						String title = jsonobject.getString("Title");
						SpecialList.add(new Special(picURL, data, type, title));
					}
					// Views are built only after every entry has parsed; any JSON error above
					// jumps to the outer catch and no views are added.
					for (int i = 0; i < SpecialList.size(); i++) {
						// Every entry, including type 3, is preceded by a spacer view.
						View child = LayoutInflater.from(getActivity()).inflate(R.layout.space, null);
						parentLayout.addView(child);
						switch (SpecialList.get(i).getType()) {
							case 1: {
								View child1 = LayoutInflater.from(getActivity()).inflate(R.layout.special_v1, null);
								final ImageView img = (ImageView) child1.findViewById(R.id.IMG);
								// getWidth returns text; a non-numeric value throws here and ends
								// the build in the outer catch, leaving the earlier items on
								// screen.
								int width = Integer.valueOf(Public_Function.getWidth(getActivity()));
								// The banner reserves half the screen width as its height until
								// the image arrives, e.g. 540 px on a 1080 px screen; on success
								// the height goes back to WRAP_CONTENT, and on failure the
								// reserved height stays.
								img.getLayoutParams().height = width / 2;
								final int position = i;
								// A type 1 banner opens the tag screen for its entry.
								img.setOnClickListener(v -> openSpecialTags(position, v));
								ImageLoader.getInstance().displayImage(SpecialList.get(i).getPicURL(), img, imageOptions, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String s, View view) {

									}

									@Override
									public void onLoadingFailed(String s, View view, FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(String s, View view, Bitmap bitmap) {
										view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
									}

									@Override
									public void onLoadingCancelled(String s, View view) {

									}
								});
								parentLayout.addView(child1);
							}
							break;
							case 2: {
								View child1 = LayoutInflater.from(getActivity()).inflate(R.layout.special_v1, null);
								final ImageView img = (ImageView) child1.findViewById(R.id.IMG);
								int width = Integer.valueOf(Public_Function.getWidth(getActivity()));
								img.getLayoutParams().height = width / 2;
								ImageLoader.getInstance().displayImage(SpecialList.get(i).getPicURL(), img, imageOptions, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String s, View view) {

									}

									@Override
									public void onLoadingFailed(String s, View view, FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(String s, View view, Bitmap bitmap) {
										view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
									}

									@Override
									public void onLoadingCancelled(String s, View view) {

									}
								});
								final int position = i;
								// A type 2 banner opens its Data as a URI with ACTION_VIEW.
								img.setOnClickListener(v -> openSpecialLink(position, v));
								parentLayout.addView(child1);
							}
							break;
							case 3:

								break;
						}
						// A type 3 entry becomes a horizontal sticker row; failures inside are
						// caught per row, so one bad row does not stop the later entries.
						if (SpecialList.get(i).getType() == 3) {
							try {
								Gson gson = new GsonBuilder().create();

								stickers.clear();

								// Gson returns a new list for this row; the clear above empties
								// only the previous row's list.
								stickers = gson.fromJson(SpecialList.get(i).getData(), new TypeToken<List<Sticker>>() {
								}.getType());
								View row = LayoutInflater.from(getActivity()).inflate(R.layout.main_stickers_row, null);
								View Txtline = row.findViewById(R.id.line);
								Txtline.setVisibility(View.GONE);
								TextView TxtRowTitle = (TextView) row.findViewById(R.id.TxtRowTitle);
								View txtAll = row.findViewById(R.id.txtAll);
								txtAll.setVisibility(View.INVISIBLE);
								TxtRowTitle.setText(SpecialList.get(i).getPicURL());
								View[] v = new View[stickers.size()];
								// Cards are added from the last sticker to the first, so sticker 0
								// ends up at the right edge of the row, which the scroll below
								// brings into view.
								for (int j = stickers.size() - 1; j >= 0; j--) {
									v[j] = LayoutInflater.from(getActivity()).inflate(R.layout.card_striker_on_main, null);
									View card_view = v[j].findViewById(R.id.card_view);
									ViewGroup.LayoutParams layout = card_view.getLayoutParams();
									String screenWidth = Public_Function.getWidth(getActivity());
									// Defaults to 500 when the width text is empty or unreadable.
									// Widths from 500 to 2560 give a third of the screen, e.g.
									// 1080 gives 360, and the default 500 also gives 166.
									int width = 500;
									try {
										if (!screenWidth.isEmpty())
											width = Integer.valueOf(screenWidth);
									} catch (Exception ignored) {
									}

									// a third of the screen width, or a fixed width for unusual screens
									if (width > 499 && width < 2561)
										layout.width = width / 3;
									else
										layout.width = 166;

									card_view.setLayoutParams(layout);
									// Fills the card from stickers.get(j), so j must match the
									// index in the current stickers list.
									v[j] = bindStickerView(v[j], j);
									((LinearLayout) row.findViewById(R.id.LinearRow)).addView(v[j]);
								}
								Animation animUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
								row.startAnimation(animUp);
								parentLayout.addView(row);
								HorizontalScrollView scrollView = (HorizontalScrollView) row.findViewById(R.id.HScroll);
								// The scroll is posted with a 100 ms delay so that it runs after
								// the row has been laid out. Scrolling to x 10000 lands on the far
								// right end because HorizontalScrollView clamps the position to
								// its content.
								scrollView.postDelayed(() -> scrollToEnd(scrollView), 100L);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}

			// Passes the entry's title, its Data array text and its picture URL to
			// SpecialTagsActivity, with FromSpecial set to true.
			private void openSpecialTags(int position, View v) {
				Intent i = new Intent(getActivity(), SpecialTagsActivity.class);
				i.putExtra("Title", SpecialList.get(position).getTitle());
				i.putExtra("Data", SpecialList.get(position).getData());
				i.putExtra("PicURL", SpecialList.get(position).getPicURL());
				i.putExtra("FromSpecial", true);
				startActivity(i);

			}

			private void openSpecialLink(int position, View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SpecialList.get(position).getData()));
				startActivity(i);
			}

			private void scrollToEnd(HorizontalScrollView horisontalScrollView) {
				horisontalScrollView.scrollTo(10000, horisontalScrollView.getBottom());
			}

		};
		/**
		 * On a failed request, hides the progress bar and shows the HTTP error toast, again only
		 * while the fragment is added.
		 */
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isAdded()) {
					progressBar.setVisibility(View.GONE);
					mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View v = inflater.inflate(R.layout.specials, container, false);
			getActivity().setTitle(getString(R.string.Specials));
//			Init
			applyThemeColors(R.color.SpecialColor, R.color.SpecialColorStatus);

			parentLayout = (LinearLayout) v.findViewById(R.id.Parent);
			progressBar = (ProgressBar) v.findViewById(R.id.pb);
			// Starts the request; the result arrives in specialsListener or errorListener.
			MainNetwork.GetSpecials(getActivity(), specialsListener,errorListener);
			// Copies the stored LSpecialID value, or 0 if it is absent, into OldLSpecialID each
			// time this screen is created.
			ShareData.saveData(getActivity(), "OldLSpecialID", ShareData.getData(getActivity(), "LSpecialID", 0));
			// Images are cached in memory and on disk, decoded as RGB_565 and faded in over 2000
			// ms.
			imageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(2000))
					.build();
			return v;
		}

		/**
		 * Colors the status bar only on Lollipop and later, where setStatusBarColor exists. The
		 * toolbar is always colored, which requires the host activity to be an
		 * ActivityWithFragment.
		 */
		private void applyThemeColors(int toolbar_colorID, int status_bar_colorID) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getActivity().getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(status_bar_colorID));
			}
			((ActivityWithFragment) getActivity()).toolbar.setBackgroundColor(getResources().getColor(toolbar_colorID));
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

	/**
	 * Fills one sticker card from stickers.get(j) and returns the same view with a click handler
	 * attached.
	 */
	private View bindStickerView(View child_card_view, int j) {
		TextView txtStickerName = ((TextView) (child_card_view.findViewById(R.id.txtStickerName)));
		TextView txtStickerPrice = ((TextView) (child_card_view.findViewById(R.id.txtStickerPrice)));
		TextView txtNewPrice = ((TextView) (child_card_view.findViewById(R.id.txtNewPrice)));
		ImageView imgStiker = ((ImageView) (child_card_view.findViewById(R.id.img_Stiker)));
		ImageView imgStar = ((ImageView) (child_card_view.findViewById(R.id.imgStar)));
		// The image URL is the base URL followed by ID/ID.png, e.g. ID 42 gives the base plus
		// "42/42.png".
		String im_path = String.format(Locale.US, "%s%s/%s.png", Public_Data.Sticker_BaseURL, String.valueOf(stickers.get(j).getID()),
				String.valueOf(stickers.get(j).getID()));

		txtStickerName.setTypeface(Typeface.DEFAULT);

		txtStickerName.setText(stickers.get(j).getName());
		txtNewPrice.setVisibility(View.GONE);
		// The price view starts unstruck and green, so only discounted stickers show the struck,
		// red style.
		txtStickerPrice.setPaintFlags(txtStickerPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		txtStickerPrice.setTextColor(getResources().getColor(R.color.tag_Green));
		// A price of 0 or less shows the free label; a positive discount changes the card only
		// when the price is positive.
		if (stickers.get(j).getPrice() > 0) {
			txtStickerPrice.setText(Public_Function.convertEngNumToFa(String.valueOf(stickers.get(j).getPrice())));
			if (stickers.get(j).getDiscount() > 0) {
				txtStickerPrice.setPaintFlags(txtStickerPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				txtNewPrice.setVisibility(View.VISIBLE);
				txtNewPrice.setText(Public_Function.convertEngNumToFa(String.valueOf(stickers.get(j).getPrice())));
				txtStickerPrice.setTextColor(getResources().getColor(R.color.tag_Red));
				txtStickerPrice.setText(Public_Function.convertEngNumToFa(String.valueOf(stickers.get(j).getDiscount())));
			}
		} else
			txtStickerPrice.setText(getString(R.string.free));

		Picasso.get().load(im_path).placeholder(R.drawable.attach_camera).into(imgStiker);
		// The star is shown only when getSpecial is exactly 1.
		if (stickers.get(j).getSpecial() == 1)
			imgStar.setVisibility(View.VISIBLE);
		else
			imgStar.setVisibility(View.GONE);
		// keep the sticker of this row; the list is replaced for each sticker row
		final Sticker sticker = stickers.get(j);
		child_card_view.setOnClickListener(v -> openStickerDetail(sticker,v));
		return child_card_view;
	}

	/**
	 * A user who is not logged in gets the LoginOrRegister dialog instead of the detail screen.
	 */
	private void openStickerDetail(Sticker sticker,View v){
		if (!Public_Function.IsLogin(getActivity()))
			new LoginOrRegister().show(getFragmentManager(), "LoginOrRegister");
		else {
			Intent i = new Intent(getActivity(), StickerDetail.class).putExtra("sticker",sticker);
			startActivity(i);
		}
	}
}
