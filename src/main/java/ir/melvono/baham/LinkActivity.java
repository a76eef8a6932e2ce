/*
 * Opens an incoming link and routes it to a screen of the app. The scheme is rewritten and the
 * whole string URL-decoded, then the first path segment picks a section. Links with a further
 * segment dispatch on that section: some start a target activity at once, while others ask the
 * server for details through one of the Volley listeners, which then open a detail screen or show
 * an error. Shorter paths are looked up as a user name. A progress dialog is shown at start, and
 * the branches finish this activity once they have routed the link or reported an error.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.authentication.GivePhoneNumber;
import ir.melvono.baham.channel.ChannelProfileActivity;
import ir.melvono.baham.channel.classes.Chanel;
import ir.melvono.baham.chatting.ChattingActivity;
import ir.melvono.baham.classes.Group;
import ir.melvono.baham.classes.Medal;
import ir.melvono.baham.classes.Sticker;
import ir.melvono.baham.classes.help;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.groups.GroupProfileActivity;
import ir.melvono.baham.help.HelpDetail;
import ir.melvono.baham.medal.MedalDetailActivity;
import ir.melvono.baham.medal.MedalsListActivity;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.GetCoinActivity;
import ir.melvono.baham.shop.StickerDetail;
import ir.melvono.baham.shop.StickerSettingsActivity;
import ir.melvono.baham.shop.StickerShop;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class LinkActivity extends AppCompatActivity {
    /**
     * Shown in onCreate before the link is parsed; the network listeners and error paths dismiss
     * it before acting on a reply.
     */
    ProgressDialog progressDialog;
    /**
     * Set only when the link has a single path segment; userIdListener passes it to the profile
     * screen along with the resolved id.
     */
    String userName="";
    /**
     * Filled from the server reply in userIdListener; a value of 0 or less means no matching user.
     */
    int userId=0;
    /**
     * Read once in onCreate; the ch, grouplink, golden and chatlist sections refuse to route
     * without it.
     */
    boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        isLoggedIn = Public_Function.IsLogin(this);
        progressDialog = Public_Function.DefinePD(this);
        progressDialog.show();
        // getSupportActionBar returns null when the theme has no action bar, and the catch
        // swallows that so link handling goes on.
        try {
            getSupportActionBar().setTitle(getString(R.string.openlink));
        } catch (Exception ignored) {
        }
        String url = getIntent().getDataString();
        try {
            // the app scheme is swapped for http so java.net.URL can parse the path
            url = url.replace("baham://","http://");
            // Decoding runs on the whole URL before parsing, so a percent-encoded slash becomes a
            // real separator and splits the path, and a plus sign turns into a space.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If parsing fails these empty defaults remain, which sends the link into the user-name
        // branch with an empty name and so to the profile link error.
        String[] paths = {};
        String section = "";
        try {
            URL jURL = new URL(url);
            // Example: the path /ch/abc splits to "", "ch", "abc". The leading slash yields an
            // empty first element, so the section sits at index 1 and its argument at index 2.
            // split drops trailing empty strings, so /ch/ gives only two elements.
            paths = jURL.getPath().split("/");
            // A path with no segment, such as an empty path or a lone slash, has no element 1, so
            // this throws and the catch leaves section empty.
            section = paths[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lower-casing makes section matching case-insensitive: /CH/abc routes like /ch/abc, while
        // the argument in paths[2] keeps its case.
        section = section.toLowerCase();

        // Every section needs one more segment after it, even the ones that ignore it. For
        // example, /rules/x opens the rules screen, but /rules splits to only two elements and
        // falls through to a user-name lookup for "rules".
        if(paths.length > 2) {
            String id;
            switch (section) {
                case "contacts":
                    startActivity(new Intent(getBaseContext(),ActivityWithFragment.class).putExtra("Title",getString(R.string.Contacts)).putExtra("Fragment","Contacts"));
                    finish();
                    break;
                case "specials":
                    startActivity(new Intent(getBaseContext(),ActivityWithFragment.class).putExtra("Title",getString(R.string.Specials)).putExtra("Fragment","Specials"));
                    // Opening specials from a link copies the stored LSpecialID value into
                    // OldLSpecialID; 0 is used when nothing is stored.
                    ShareData.saveData(getBaseContext(),"OldLSpecialID",ShareData.getData(getBaseContext(),"LSpecialID",0));
                    finish();
                    break;
                case "tags":
                    startActivity(new Intent(this,SpecialTagsActivity.class));
                    finish();
                    break;
                case "ch":
                    // Signed-out users get a sign-up toast and the activity closes. The break
                    // leaves the switch before paths[2] is read.
                    if(!isLoggedIn){
                        mToast.ShowToast(this, ToastType.Alert,getString(R.string.SignUpNeed));
                        finish();
                        break;
                    }
                    id = paths[2];
                    // The reply arrives in channelListener, which opens the channel profile or
                    // shows the server's error text.
                    MainNetwork.Get_ChannelLinkInfo(this, channelListener, errorListener,id);
                    break;
                case "grouplink":
                    if(!isLoggedIn){
                        mToast.ShowToast(this, ToastType.Alert,getString(R.string.SignUpNeed));
                        finish();
                        break;
                    }
                    id = paths[2];
                    // The reply arrives in groupListener, which follows the same flow as the
                    // channel case.
                    MainNetwork.Get_GroupLinkInfo(this, groupListener, errorListener,id);
                    break;
                case "guide":
                    // Unlike ch and grouplink, this section has no login check; helpListener
                    // handles the reply.
                    id = paths[2];
                    MainNetwork.Get_HelpDetail(this, helpListener, errorListener,id);
                    break;
                case "rules":
                    startActivity(new Intent(this,PoliceActivity.class));
                    finish();
                    break;
                case "sticker":
                    startActivity(new Intent(this,StickerShop.class));
                    finish();
                    break;
                case "golden":
                    if(!isLoggedIn){
                        mToast.ShowToast(this, ToastType.Alert,getString(R.string.SignUpNeed));
                        finish();
                        break;
                    }
                    startActivity(new Intent(this,GoldenUsersActivity.class));
                    finish();
                    break;
                case "stickers":
                    id=paths[2];
                    // stickerListener opens the sticker detail only when the parsed sticker has a
                    // positive ID.
                    MainNetwork.Get_StickerDetail(this,stickerListener,errorListener,id);
                    break;
                case "medals":
                    startActivity(new Intent(this,MedalsListActivity.class));
                    finish();
                    break;
                case "medal":
                    id=paths[2];
                    // medalListener opens the medal detail only when the parsed medal has a
                    // non-empty title.
                    MainNetwork.Get_MedalDetail(this,medalListener,errorListener,id);
                    break;
                case "giftcard":
                    // The third segment is the gift code; it goes to the server only after the
                    // user confirms with yes.
                    final String giftCode = paths[2];
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(R.string.AreYouShureUseGiftCard);
                    alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        // On success, either button of the result dialog finishes. On a network
                        // error a toast is shown and the activity closes.
                        MainNetwork.validate_giftCard(getBaseContext(), data -> showGiftResult(data), error -> showLinkError(error), giftCode);
                    });
                    alertDialog.setNegativeButton(getString(R.string.no), (dialog, which) -> finishOnNegative(dialog,which));
                    // Cancelling the confirmation, for example with the back button, closes the
                    // screen just as the no button does.
                    alertDialog.setOnCancelListener(dialog -> finish());
                    alertDialog.show();
                    break;
                case "invite":
                    startActivity(new Intent(this,InviteActivity.class));
                    finish();
                    break;
                case "coins":
                    startActivity(new Intent(this, GetCoinActivity.class));
                    finish();
                    break;
                case "post":
                    // Only "/post/<owner>/<id>" is accepted. paths[3] must parse as a long message
                    // id. Any other length is an unsupported link.
                    if (paths.length == 4)  {
                        try {
                            // Example: /post/owner/42 opens MessageActivity with id 42 as a long
                            // and OwnerName "owner". /post/owner/x throws NumberFormatException
                            // and shows the unsupported-link toast instead.
                            startActivity(new Intent(this,MessageActivity.class).putExtra("id",Long.valueOf(paths[3])).putExtra("OwnerName",paths[2]));
                        } catch (NumberFormatException e) {
                            progressDialog.dismiss();
                            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert,getResources().getString(R.string.not_supported_link));
                        }
                        // finish runs after both the successful start and the failure toast.
                        finish();
                    } else {
                        progressDialog.dismiss();
                        mToast.ShowToast(this, android.R.drawable.ic_dialog_alert,getResources().getString(R.string.not_supported_link));
                        finish();
                    }
                    break;
                case "settings":
                    startActivity(new Intent(this,SettingActivity.class));
                    finish();
                    break;
                case "confirmaccount":
                    // GivePhoneNumber opens only while the stored ACCheck value is 0, which is
                    // also the default when nothing is stored; otherwise the link just closes.
                    if(ShareData.getData(getBaseContext(),"ACCheck",0)==0)
                        startActivity(new Intent(this,GivePhoneNumber.class));
                    finish();
                    break;
                case "stickers_setting":
                    startActivity(new Intent(this,StickerSettingsActivity.class));
                    finish();
                    break;
                case "baham2":
                    Public_Function.CallBaham2(this);
                    finish();
                    break;
                case "chatlist":
                    if(!isLoggedIn){
                        mToast.ShowToast(this, ToastType.Alert,getString(R.string.SignUpNeed));
                        finish();
                        break;
                    }
                    startActivity(new Intent(this,ChattingActivity.class));
                    finish();
                    break;
                default:
                    // An unlisted section with an argument, such as /foo/1, dismisses the dialog
                    // and shows the unsupported-link toast.
                    progressDialog.dismiss();
                    mToast.ShowToast(this, android.R.drawable.ic_dialog_alert,getResources().getString(R.string.not_supported_link));
                    finish();
            }
        }else {
            // a single path segment is treated as a user name
            userName = section.toLowerCase();
            // Names of two characters or fewer after trimming are rejected without a request. For
            // example, "ab" shows the profile link error, while "abc" is looked up.
            if (userName.trim().length() > 2) {
                MainNetwork.Get_UserID(this, userIdListener, errorListener, userName);
            } else {
                mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                finish();
            }
        }

    }

    /**
     * Shows the server's JSON reply to the gift card through ShowJsonDialog; both of its listeners
     * close the activity.
     */
    private void showGiftResult(String data) {
        Public_Function.ShowJsonDialog(this, data, (dialog, which) -> finishOnPositive(dialog,which),(dialog, which) -> finishOnNegative(dialog,which));
    }

    private void finishOnPositive(DialogInterface dialog, int which) {
        finish();
    }

    private void finishOnNegative(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Error path for the gift card request only: it dismisses the progress dialog, shows the
     * profile link error and finishes.
     */
    private void showLinkError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
        finish();
    }

    /**
     * Expects the reply body to be a bare integer user id. A non-numeric body makes
     * Integer.valueOf throw, and the catch shows the same error as an id of 0 or less.
     */
    Response.Listener<String> userIdListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A reply that arrives after the activity has started finishing, for example after the
            // up arrow was pressed, is dropped here.
            if(!isFinishing()) {
                try {
                    progressDialog.dismiss();
                    userId = Integer.valueOf(response);
                    if (userId > 0) {
                        Intent i = new Intent(getBaseContext(), ProfileActivity.class);
                        i.putExtra("userid", String.valueOf(userId));
                        i.putExtra("User_Name", userName);
                        startActivity(i);
                        finish();
                    } else {
                        mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                        finish();
                    }
                } catch (Exception e) {
                    mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                    finish();
                }
            }
        }
    };

    /**
     * Parses the reply with Gson into a help object and forwards its ID, names and both colors to
     * HelpDetail.
     */
    Response.Listener<String> helpListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(!isFinishing()) {
                try {
                    progressDialog.dismiss();
                    Gson gson = new GsonBuilder().create();
                    // An empty reply makes fromJson return null, so getID throws and the catch
                    // shows the link error.
                    help RD = gson.fromJson(response, help.class);
                    // An ID of 0 or less shows the link error.
                    if (RD.getID() > 0) {
                        Intent i = new Intent(getBaseContext(), HelpDetail.class);
                        i.putExtra("ID", RD.getID());
                        i.putExtra("Name", RD.getName());
                        i.putExtra("Color", RD.getColor());
                        i.putExtra("Color2", RD.getColor2());
                        i.putExtra("EnName", RD.getEnName());
                        startActivity(i);
                        finish();
                    } else {
                        mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                        finish();
                    }
                } catch (Exception e) {
                    mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                    finish();
                }
            }
        }
    };

    /**
     * Parses the reply into a Medal and passes the whole object to the detail screen as the "Data"
     * extra.
     */
    Response.Listener<String> medalListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(!isFinishing()) {
                try {
                    progressDialog.dismiss();
                    Gson gson = new GsonBuilder().create();
                    Medal item = gson.fromJson(response, Medal.class);
                    // An empty title is taken as no such medal and shows the link error.
                    if (item.getTitle().length() > 0) {
                        startActivity(new Intent(getBaseContext(),MedalDetailActivity.class).putExtra("Data",item));
                        finish();
                    } else {
                        mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                        finish();
                    }
                } catch (Exception e) {
                    mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                    finish();
                }
            }
        }
    };

    /**
     * Parses the reply into a Sticker and passes the whole object to StickerDetail as the
     * "sticker" extra.
     */
    Response.Listener<String> stickerListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(!isFinishing()) {
                try {
                    progressDialog.dismiss();
                    Gson gson = new GsonBuilder().create();
                    Sticker item = gson.fromJson(response, Sticker.class);
                    if (item.getID() > 0) {
                        startActivity(new Intent(getBaseContext(),StickerDetail.class).putExtra("sticker",item));
                        finish();
                    } else {
                        mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                        finish();
                    }
                } catch (Exception e) {
                    mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                    finish();
                }
            }
        }
    };

    /**
     * Expects a JSON object with an int "error", a string "str" and an object "return" whose "MID"
     * field holds the channel as a JSON string. The reply is therefore parsed twice: once as a
     * tree, then "MID" again into a Chanel.
     */
    Response.Listener<String> channelListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(!isFinishing()) {
                try {
                    progressDialog.dismiss();
                    Gson gson = new GsonBuilder().create();
                    JsonObject jObject = new JsonParser().parse(response).getAsJsonObject();
                    // A missing "error" or "str" field makes get return null and throw, which the
                    // outer catch turns into the link error.
                    int error = jObject.get("error").getAsInt();
                    String str = jObject.get("str").getAsString();
                    // jReturn stays an empty object when "return" is absent or not an object. The
                    // else branch then finds no MID, get returns null, and getAsString throws into
                    // the outer catch.
                    JsonObject jReturn= new JsonObject();
                    try {
                        jReturn = jObject.get("return").getAsJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An error of -1 shows the server's str text in a dialog that cannot be
                    // cancelled, so only OK closes the activity; any other value opens the
                    // channel.
                    if (error == -1) {
                        AlertDialog alertDialog = new AlertDialog.Builder(LinkActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.Error));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), (dialog, which) -> finishScreen(dialog,which));
                        alertDialog.setMessage(str);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        String json = jReturn.get("MID").getAsString();
                        Chanel item = gson.fromJson(json, new TypeToken<Chanel>() {
                        }.getType());
                        Intent i = new Intent(getBaseContext(), ChannelProfileActivity.class);
                        i.putExtra("ID", item.getCid());
                        i.putExtra("ChanelName", item.getCname());
                        i.putExtra("ChanelLogo", item.getCpic());
                        i.putExtra("OwnerID",item.getCownerid());
                        i.putExtra("Parent", "LinkActivity");
                        startActivity(i);
                        finish();
                    }
                } catch (Exception e) {
                    mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                    finish();
                }
            }
        }

        // Closes the activity from the error dialog's OK button.
        private void finishScreen(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Follows the same reply shape and flow as channelListener, but decodes MID into a Group and
     * also passes its membership flag to GroupProfileActivity.
     */
    Response.Listener<String> groupListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(!isFinishing()) {
                try {
                    progressDialog.dismiss();
                    Gson gson = new GsonBuilder().create();
                    JsonObject jObject = new JsonParser().parse(response).getAsJsonObject();
                    int error = jObject.get("error").getAsInt();
                    String str = jObject.get("str").getAsString();
                    JsonObject jReturn= new JsonObject();
                    try {
                        jReturn = jObject.get("return").getAsJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (error == -1) {
                        AlertDialog alertDialog = new AlertDialog.Builder(LinkActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.Error));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), (dialog, which) -> finishScreen(dialog,which));
                        alertDialog.setMessage(str);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        // As in the channel case, a missing MID throws here and ends in the
                        // catch's link error.
                        String json = jReturn.get("MID").getAsString();
                        Group item = gson.fromJson(json, new TypeToken<Group>() {
                        }.getType());
                        Intent i = new Intent(getBaseContext(), GroupProfileActivity.class);
                        i.putExtra("ID", item.getGid());
                        i.putExtra("GroupName", item.getGname());
                        i.putExtra("GroupLogo", item.getGpic());
                        i.putExtra("OwnerID",item.getGownerid());
                        i.putExtra("Parent", "LinkActivity");
                        i.putExtra("Member", item.isMember());
                        startActivity(i);
                        finish();
                    }
                } catch (Exception e) {
                    mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                    finish();
                }
            }
        }

        private void finishScreen(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Shared by every server lookup in onCreate except the gift card. Any Volley failure, such as
     * a timeout or an HTTP error status, dismisses the dialog and closes the activity with the
     * profile link error.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(!isFinishing()) {
                progressDialog.dismiss();
                mToast.ShowToast(LinkActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.profile_link_error));
                finish();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; the call still passes to super and returns its
        // result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
