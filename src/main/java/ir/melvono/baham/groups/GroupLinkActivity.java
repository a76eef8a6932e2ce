/*
 * Shows, copies, shares and revokes the invite link of one group, whose id comes from the "ID"
 * extra. onCreate fetches the link with flag "0", and confirming a revoke sends the same request
 * with flag "1"; both are answered by linkResponseListener and linkErrorListener. A valid reply is
 * a 32-character token that becomes the displayed link and reveals the layout, while any other
 * reply or a network error closes the activity. Copy and share read the link back from the
 * TextView.
 */
package ir.melvono.baham.groups;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;

public class GroupLinkActivity extends AppCompatActivity implements View.OnClickListener {
	Toolbar toolbar;
	ProgressDialog progressDialog;
	
	TextView linkText;
	int groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_link);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras groupId stays 0, and that value is still sent in the request.
			groupId = extras.getInt("ID");

		}

		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.GroupLink));
		}
		
		linkText = findViewById(R.id.GroupLink);
		
		findViewById(R.id.CopyLink).setOnClickListener(this);
		findViewById(R.id.RevokeLink).setOnClickListener(this);
		findViewById(R.id.ShareLink).setOnClickListener(this);
		findViewById(R.id.GroupLinkBtn).setOnClickListener(this);

		progressDialog = Public_Function.DefinePD(this);
		progressDialog.show();
		// The progress dialog is shown just before the request, and each listener dismisses it.
		MainNetwork.GetGroupLink(getBaseContext(), linkResponseListener, linkErrorListener, String.valueOf(groupId), "0");
	}

	Response.Listener<String> linkResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				progressDialog.dismiss();
				// The reply is trimmed and must be exactly 32 characters; a 32-character token T
				// becomes GroupLinkPreURL + T + "/". Any other body shows an error toast and
				// finishes the activity.
				if (response.trim().length() == 32) {
					linkText.setText(Public_Data.GroupLinkPreURL + response.trim() + "/");
					findViewById(R.id.LayoutParent).setVisibility(View.VISIBLE);
				} else {
					mToast.ShowToast(GroupLinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
					finish();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				finish();
			}
		}
	};

	Response.ErrorListener linkErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			// A network failure closes the screen without showing a message.
			finish();
		}
	};

	//Toolbar actions
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.CopyLink:
			// Both buttons copy the same link text.
			case R.id.GroupLinkBtn:
				copyToClipboard(linkText.getText().toString());
				break;
			case R.id.RevokeLink:
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(getResources().getString(R.string.RevokeLinkAlert));
				alertDialog.setTitle(getResources().getString(R.string.RevokeLink));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.show();
						// Flag "1" requests revocation; reusing the same listeners means a valid
						// new token replaces the shown link, while a bad reply closes the
						// activity.
						MainNetwork.GetGroupLink(getBaseContext(), linkResponseListener, linkErrorListener, String.valueOf(groupId), "1");
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();


				break;
			case R.id.ShareLink:
				startActivity(createShareIntent());
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipboard(String str) {
		// Below API 11 the older text-only android.text.ClipboardManager is used; from API 11 the
		// text is placed as a plain-text ClipData.
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(str);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", str);
			clipboard.setPrimaryClip(clip);
		}

		mToast.ShowToast(GroupLinkActivity.this, android.R.drawable.ic_dialog_info, getString(R.string.Copyed));
	}

	private Intent createShareIntent() {
		// The shared text is exactly the link currently shown in linkText, with the app name as
		// the subject.
		String msgtime = linkText.getText().toString();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, msgtime);
		return sendIntent;
	}
}
