/*
 * Drives the group screens under Robolectric the way the app starts them, then checks the outcome
 * through GroupApi's web calls and the app's content provider. Each test logs a fresh account in,
 * builds the activity or dialog with the extras the app passes, clicks its views, and hands
 * started-for-result intents back with receiveResult. Loads that finish later are awaited with
 * until, and confirmation dialogs are answered through dialogAfter and press. The crop checks
 * write a PNG into the cache directory and read the result's size with inJustDecodeBounds, so only
 * the image header is decoded.
 */
package ir.melvono.baham.groups;

import static ir.melvono.baham.Screens.dialogAfter;
import static ir.melvono.baham.Screens.press;
import static ir.melvono.baham.Screens.type;
import static ir.melvono.baham.Screens.until;
import static ir.melvono.baham.groups.GroupApi.call;
import static ir.melvono.baham.groups.GroupApi.group;
import static ir.melvono.baham.groups.GroupApi.id;
import static ir.melvono.baham.groups.GroupApi.json;
import static ir.melvono.baham.groups.GroupApi.logIn;
import static ir.melvono.baham.groups.GroupApi.ok;
import static ir.melvono.baham.groups.GroupApi.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.chat.PrivateChatPushes;
import ir.melvono.baham.channel.ChanelSeeMoreDialog;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.tools.CropActivity;

/**
 * The group jobs, each started as the app starts it, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupJobsTest {

    /** A new group with two friends and a cropped logo (SelectFromFriendsActivity hands over the friends). */
    @Test
    public void createGroupWithCroppedLogo() throws Exception {
        // The friend's handle from PrivateChatPushes.phone is taken before anyone logs in and is
        // read again at the end through PrivateChatPushes.tapped.
        String me = user("gOwner"), friend = user("gFriend"), phone = PrivateChatPushes.phone(id(friend));
        MainActivity main = logIn(me);
        // CreateGroupActivity reads its chosen members from the "Data" extra as a list of
        // LikerList, and only the id and username are filled here.
        LikerList f = new LikerList();
        f.setUser_id(Long.parseLong(id(friend)));
        f.setUser_username(friend);
        ArrayList<LikerList> members = new ArrayList<>();
        members.add(f);
        Activity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent(main, CreateGroupActivity.class).putExtra("Data", members)).setup().get();

        // The logo: CropActivity cuts the picked 200x100 picture to the middle square.
        create.findViewById(R.id.imgGroupIcon).performClick();
        // Tapping the icon starts CropActivity for a result with ImageType Cover; that same
        // intent, with the picture's URI added as data, then builds the crop screen.
        Intent cropIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(Public_Data.ImageType.Cover, cropIntent.getSerializableExtra("ImageType"));
        File picture = new File(create.getCacheDir(), "picked.png");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity crop = Robolectric.buildActivity(CropActivity.class, new Intent(cropIntent).setData(Uri.fromFile(picture))).setup().get();
        crop.findViewById(R.id.img_done).performClick();
        ShadowActivity shadowCrop = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadowCrop.getResultCode());
        Uri cropped = shadowCrop.getResultIntent().getData();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Decoding with inJustDecodeBounds fills only outWidth and outHeight; the 200 by 100
        // source cut to its middle square gives 100 by 100, the shorter side.
        try (java.io.InputStream in = new java.io.FileInputStream(cropped.getPath())) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(100, size.outWidth);
        assertEquals(100, size.outHeight);
        // The crop result is delivered to the create screen by hand, against the intent it
        // started.
        shadowOf(create).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().setData(cropped));

        // "abc" has three letters, one too few, so done leaves the screen open; GroupRulesTest
        // shows the server refusing the same name.
        type(create, R.id.edtGroupName, "abc");
        create.findViewById(R.id.img_done).performClick();
        assertFalse(create.isFinishing());
        type(create, R.id.edtGroupName, "Hikers");
        ((android.widget.RadioButton) create.findViewById(R.id.radio_Private)).setChecked(true);
        create.findViewById(R.id.img_done).performClick();
        // Creation waits on a confirmation dialog, and only its positive button finishes the
        // screen with RESULT_OK.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The new group is read back from the app's own content provider, and the first row's _id
        // becomes the gid used in the server checks below.
        Cursor c = main.getContentResolver().query(BahamContentProvider.CONTENT_URI_Group, new String[]{"_id", "GroupName"}, null, null, null);
        assertTrue(c.moveToFirst());
        String gid = c.getString(0);
        assertEquals("Hikers", c.getString(1));
        c.close();
        // The friend is a member, the logo is the uploaded one, and the group cost 20 of 100 coins.
        JsonArray friendsGroups = json(friend, "GetMyGroups").getAsJsonArray();
        assertEquals(1, friendsGroups.size());
        assertEquals(gid, friendsGroups.get(0).getAsJsonObject().get("gid").getAsString());
        assertEquals(0, friendsGroups.get(0).getAsJsonObject().get("gpublic").getAsInt());
        String logo = friendsGroups.get(0).getAsJsonObject().get("gpic").getAsString();
        // The picked PNG comes back as a .jpg under UploadBaseURL; on failure the assertion
        // message prints the URL.
        assertTrue(logo, logo.startsWith(Public_Data.UploadBaseURL) && logo.endsWith(".jpg"));
        // Get_Service_Price also reports the caller's balance in MyCoins: 100 minus the 20 the
        // group cost leaves 80.
        assertEquals(80, json(me, "Get_Service_Price", "service", "create_group").getAsJsonObject().get("MyCoins").getAsInt());

        // The friend's phone was pushed the membership; its notification opens the group's chat.
        logIn(friend);
        // The notification's intent must target Group_MSG_Activity and carry the gid as an int
        // "ID" extra, which is why the provider's string is parsed.
        Intent tap = PrivateChatPushes.tapped(phone);
        assertEquals(ir.melvono.baham.groups.Group_MSG_Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Integer.parseInt(gid), tap.getIntExtra("ID", 0));
    }

    /** The invite link is shown, copied, shared and revoked; the link lets a stranger into a private group. */
    @Test
    public void groupInviteLink() throws Exception {
        String owner = user("lOwner"), stranger = user("lGuest");
        // A private group with no other members, so the stranger's only way in is the link.
        String gid = group(owner, "Secret club", false, "");
        MainActivity main = logIn(owner);
        Activity link = Robolectric.buildActivity(GroupLinkActivity.class,
                new Intent(main, GroupLinkActivity.class).putExtra("ID", Integer.parseInt(gid))).setup().get();
        // The link arrives after a load, and LayoutParent becomes visible only once it has been
        // shown.
        until("the link", () -> link.findViewById(R.id.LayoutParent).getVisibility() == View.VISIBLE);
        String shown = ((TextView) link.findViewById(R.id.GroupLink)).getText().toString();
        assertTrue(shown.startsWith(Public_Data.GroupLinkPreURL) && shown.endsWith("/"));
        // The shown link is GroupLinkPreURL, the token and a closing slash; cutting the prefix and
        // the last character leaves the token, which must be 32 characters.
        String token = shown.substring(Public_Data.GroupLinkPreURL.length(), shown.length() - 1);
        assertEquals(32, token.length());
        // Opened as Android opens a link, it reaches the group's profile.
        Activity opened = ir.melvono.baham.Screens.openLink(shown);
        // The hand-off from the opened link happens later, so the test waits for a started intent
        // before reading it.
        until("the group profile", () -> shadowOf(opened).peekNextStartedActivity() != null);
        Intent profile = shadowOf(opened).getNextStartedActivity();
        assertEquals(GroupProfileActivity.class.getName(), profile.getComponent().getClassName());
        // String.valueOf lets the ID extra match the gid whether it was put as a number or a
        // string.
        assertEquals(gid, String.valueOf(profile.getExtras().get("ID")));

        link.findViewById(R.id.CopyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        link.findViewById(R.id.ShareLink).performClick();
        Intent share = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shown, share.getStringExtra(Intent.EXTRA_TEXT));

        // Without the link the private group stays closed.
        assertFalse(ok(call(stranger, "JoinTo_Group", "gid", gid)));
        link.findViewById(R.id.RevokeLink).performClick();
        // Revoking asks for confirmation; the screen then shows a new link, so the wait ends once
        // the text differs from the old one.
        press(dialogAfter(null), DialogInterface.BUTTON_POSITIVE);
        until("a new link", () -> !((TextView) link.findViewById(R.id.GroupLink)).getText().toString().equals(shown));
        String fresh = ((TextView) link.findViewById(R.id.GroupLink)).getText().toString();
        String freshToken = fresh.substring(Public_Data.GroupLinkPreURL.length(), fresh.length() - 1);
        // The revoked token no longer resolves.
        assertFalse(ok(call(stranger, "Get_GroupLinkInfo", "token", token)));
        JsonElement info = json(stranger, "Get_GroupLinkInfo", "token", freshToken);
        // The link info nests the group as a JSON string in return.MID, so the gid is matched as
        // text.
        String groupJson = info.getAsJsonObject().getAsJsonObject("return").get("MID").getAsString();
        assertTrue(groupJson.contains("\"gid\":" + gid));
        // The same join refused earlier now succeeds, after the stranger has fetched the fresh
        // link's info.
        assertTrue(ok(call(stranger, "JoinTo_Group", "gid", gid)));
    }

    /** Supporting a listed public group for coins puts it at the top of the public groups. */
    @Test
    public void supportGroup() throws Exception {
        String owner = user("sOwner");
        // A public group, whose name must still be approved before it is listed.
        String gid = group(owner, "Chess lovers", true, "");
        String supervisor = "supervisor";
        // The supervisor account is shared across tests: it logs in if it exists and is created
        // otherwise.
        if (!ok(call(supervisor, "Login", "username", supervisor, "password", "secret12")))
            ir.melvono.baham.Screens.newAccount(supervisor, "secret12", "09350000001");
        JsonArray names = json(supervisor, "GetGroupNames").getAsJsonArray();
        String request = null;
        // The supervisor's pending names are searched for this group's request ID; if none
        // matches, the assert message prints the list and the gid.
        for (JsonElement n : names)
            if (n.getAsJsonObject().get("gid").getAsString().equals(gid)) request = n.getAsJsonObject().get("ID").getAsString();
        assertNotNull(names.toString() + " " + gid, request);
        // Status 1 approves the name, as GroupRulesTest shows by the group becoming listed; the
        // reply doubles as the assertion message.
        String approved = call(supervisor, "SetGroupNameStatus", "id", request, "status", "1");
        assertTrue(approved, ok(approved));

        MainActivity main = logIn(owner);
        ChanelSeeMoreDialog dialog = new ChanelSeeMoreDialog();
        Bundle args = new Bundle();
        args.putString("CID", gid);
        args.putBoolean("isGroup", true);
        dialog.setArguments(args);
        dialog.show(main.getSupportFragmentManager(), "ChanelSeeMoreDialog");
        // The submit button is enabled only after the price has loaded, and with too few coins it
        // stays off (checked below), so the wait is on its enabled state.
        until("the price", () -> dialog.getView() != null && dialog.getView().findViewById(R.id.btnSubmit).isEnabled());
        // The label must show 80, the owner's coins after creating the group, written in Persian
        // digits through convertEngNumToFa.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.txtCoins)).getText().toString().contains(Public_Function.convertEngNumToFa("80")));
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        // Submitting opens a reply dialog over the see-more dialog; its positive button completes
        // the purchase, and the balance falls from 80 to 30.
        android.app.Dialog reply = dialogAfter(dialog.getDialog());
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertEquals(30, Public_Function.GetCoins(main));
        // The first category of GetPublicGroups must now start with the supported group.
        JsonArray top = json(owner, "GetPublicGroups").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("Groups");
        assertEquals(gid, top.get(0).getAsJsonObject().get("gid").getAsString());
        // Too few coins now: the button stays off.
        ChanelSeeMoreDialog again = new ChanelSeeMoreDialog();
        // The same arguments open a second dialog for the same group, now with only 30 coins.
        again.setArguments(args);
        again.show(main.getSupportFragmentManager(), "again");
        // Here the wait is on the coins label, since the button never turns on; once the label is
        // filled the button is off, yet the price is still shown.
        until("the price", () -> again.getView() != null && ((TextView) again.getView().findViewById(R.id.txtCoins)).getText().length() > 0);
        assertFalse(again.getView().findViewById(R.id.btnSubmit).isEnabled());
        assertNotEquals("", ((TextView) again.getView().findViewById(R.id.txtPrice)).getText().toString());
    }

    /** CropActivity without a picture asks the picker for one; Post keeps the whole picture, turned by a quarter. */
    @Test
    public void cropPicksAndTurns() throws Exception {
        // MainActivity only provides the context; nobody logs in for this test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(main, CropActivity.class).putExtra("ImageType", Public_Data.ImageType.Post)).setup().get();
        // With no data in its intent, CropActivity first starts an ACTION_GET_CONTENT picker for a
        // result.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(crop.getCacheDir(), "wide.png");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's reply is fed back by hand with the 200 by 100 file.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // One quarter turn before done: with ImageType Post the whole picture is kept, so 200 by
        // 100 comes out as 100 by 200.
        crop.findViewById(R.id.imgRotate).performClick();
        crop.findViewById(R.id.img_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(shadowOf(crop).getResultIntent().getData().getPath())) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(100, size.outWidth);
        assertEquals(200, size.outHeight);

        // Backing out of the picker cancels.
        Activity cancelled = Robolectric.buildActivity(CropActivity.class, new Intent(main, CropActivity.class)).setup().get();
        // This crop screen has no ImageType extra and still opens the picker first.
        Intent pick2 = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        // A cancelled picker with no data makes the crop screen finish with RESULT_CANCELED.
        shadowOf(cancelled).receiveResult(pick2, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
