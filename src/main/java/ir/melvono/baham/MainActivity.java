package ir.melvono.baham;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.melvono.baham.authentication.ChangePhoneNumberStep1;
import ir.melvono.baham.authentication.GivePhoneNumber;
import ir.melvono.baham.delete.DeleteAccStep1;
import ir.melvono.baham.fragments.ChannelsFragment;
import ir.melvono.baham.fragments.GroupsFragment;
import ir.melvono.baham.fragments.MessageList_Fragment;
import ir.melvono.baham.dialogs.ChangeLogDialog;
import ir.melvono.baham.dialogs.Exit_Fragment;
import ir.melvono.baham.dialogs.FiveStarDialog;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.test.testActivity;
import ir.melvono.baham.tools.ServerSelectorActivity;

import java.util.Map;

/**
 * The launcher: a toolbar and the content_main container that the main fragments replace.
 * A guest may use it without logging in; the toolbar's subtitle shows who is logged in.
 */
public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;

    /** The "baham_login" broadcast of every log-in path: show the member state. */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMemberState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("baham_login"));
        showMemberState();
        MainNetwork.GetLastVersion(this, this::checkVersion, error -> { });
        MainNetwork.GetAdvInfo(this, response -> ShareData.saveData(this, "AdvInfo", response), error -> { });
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        if (savedInstanceState == null) showMainFragment(new MessageList_Fragment());
        // Background sync (util.AlarmReceiver) reschedules itself after this first run.
        Public_Function.scheduleAlarm(this, .25);
    }

    /** A newer version on the server: its change log goes to VCLog, VForce "1" when this one is below the lowest served; then the update prompt. */
    void checkVersion(String response) {
        try {
            JsonObject v = (JsonObject) new JsonParser().parse(response);
            if (isFinishing() || v.get("version").getAsInt() <= BuildConfig.VERSION_CODE) return;
            ShareData.saveData(this, "VCLog", v.get("log").getAsString());
            ShareData.saveData(this, "VForce", BuildConfig.VERSION_CODE < v.get("min").getAsInt() ? "1" : "0");
            new ChangeLogDialog().show(getSupportFragmentManager(), "ChangeLogDialog");
        } catch (Exception ignored) {
        }
    }

    /** Back: the rate prompt until it is answered ("Star"), then the exit dialog. */
    @Override
    public void onBackPressed() {
        if (ShareData.getData(this, "Star", "0").equals("0"))
            new FiveStarDialog().show(getSupportFragmentManager(), "FiveStarDialog");
        else new Exit_Fragment().show(getSupportFragmentManager(), "Exit_Fragment");
    }

    /** The main screen's areas, each a fragment in content_main. */
    private boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_posts:
                showMainFragment(new MessageList_Fragment());
                return true;
            case R.id.nav_chats:
                showMainFragment(new PVFragment());
                return true;
            case R.id.nav_groups:
                showMainFragment(new GroupsFragment());
                return true;
            case R.id.nav_channels:
                showMainFragment(new ChannelsFragment());
                return true;
        }
        return false;
    }

    private void showMainFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    void showMemberState() {
        boolean member = Public_Function.IsLogin(this);
        toolbar.setSubtitle(member ? ShareData.getData(this, "uname", "") : getString(R.string.guest));
        // Pushes go to the token the server has for this account.
        if (member) GCMIntentService.CheckFCM(this);
        // Group supervisors get the moderation lists (ConfirmGroupActivity) in the menu.
        Public_Data.ISGroupSupervisor = false;
        String user = ShareData.getData(this, "uname", "");
        if (member) MainNetwork.IsGroupSupervisor(this, r -> {
            // A late answer about the account logged in before is not this user's.
            if (!user.equals(ShareData.getData(this, "uname", ""))) return;
            Public_Data.ISGroupSupervisor = "1".equals(r);
            invalidateOptionsMenu();
        }, error -> { });
        // Developers (the developer menu, channel supervision) and the support team (the ticket queue).
        Public_Data.IsDeveloper = Public_Data.ISTicketSupervisor = false;
        if (member) MainNetwork.GetMyRoles(this, r -> {
            // A late answer about the account logged in before is not this user's.
            if (!user.equals(ShareData.getData(this, "uname", ""))) return;
            // A refused call (an account that is gone) names no roles.
            Map<?, ?> roles = new Gson().fromJson(r, Map.class);
            Public_Data.IsDeveloper = Boolean.TRUE.equals(roles.get("Developer"));
            Public_Data.ISTicketSupervisor = Boolean.TRUE.equals(roles.get("TicketSupervisor"));
            // The role the ticket list saved belongs to the support team only.
            if (!Public_Data.ISTicketSupervisor) ShareData.saveData(this, "SupporterType", "");
            invalidateOptionsMenu();
        }, error -> { });
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean member = Public_Function.IsLogin(this);
        menu.findItem(R.id.menu_login).setVisible(!member);
        menu.findItem(R.id.menu_confirm_phone).setVisible(member && ShareData.getData(this, "ACCheck", 0) == 0);
        menu.findItem(R.id.menu_change_phone).setVisible(member);
        menu.findItem(R.id.menu_delete_account).setVisible(member);
        menu.findItem(R.id.menu_developer).setVisible(Public_Data.IsDeveloper);
        menu.findItem(R.id.menu_my_profile).setVisible(member);
        menu.findItem(R.id.menu_quiz).setVisible(member);
        menu.findItem(R.id.menu_tickets).setVisible(member);
        menu.findItem(R.id.menu_post_lists).getSubMenu().setGroupVisible(R.id.menu_list_members, member);
        menu.findItem(R.id.menu_confirm_groups).setVisible(member && Public_Data.ISGroupSupervisor);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_login:
                new LoginOrRegister().show(getSupportFragmentManager(), "LoginOrRegister");
                return true;
            case R.id.menu_confirm_phone:
                startActivity(new Intent(this, GivePhoneNumber.class));
                return true;
            case R.id.menu_change_phone:
                startActivity(new Intent(this, ChangePhoneNumberStep1.class));
                return true;
            case R.id.menu_delete_account:
                startActivity(new Intent(this, DeleteAccStep1.class));
                return true;
            case R.id.menu_sticker_shop:
                startActivity(new Intent(this, ir.melvono.baham.shop.StickerShop.class));
                return true;
            case R.id.menu_get_coin:
                startActivity(new Intent(this, ir.melvono.baham.shop.GetCoinActivity.class));
                return true;
            case R.id.menu_tickets:
                startActivity(new Intent(this, ir.melvono.baham.ticket.TicketManagerActivity.class));
                return true;
            case R.id.menu_help:
                startActivity(new Intent(this, ir.melvono.baham.help.HelpActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, ir.melvono.baham.SettingActivity.class));
                return true;
            case R.id.menu_about:
                new AboutActivity().show(getSupportFragmentManager(), "AboutActivity");
                return true;
            case R.id.menu_server_selector:
                startActivity(new Intent(this, ServerSelectorActivity.class));
                return true;
            case R.id.menu_resana_test:
                startActivity(new Intent(this, testActivity.class));
                return true;
            case R.id.menu_quiz:
                getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new ir.melvono.baham.game.QuizStatusFragment()).commit();
                return true;
            case R.id.menu_confirm_group_names:
            case R.id.menu_confirm_group_reports:
            case R.id.menu_confirm_channel_reports:
                ir.melvono.baham.enums.RequestType type = item.getItemId() == R.id.menu_confirm_group_names ? ir.melvono.baham.enums.RequestType.GroupName
                        : item.getItemId() == R.id.menu_confirm_group_reports ? ir.melvono.baham.enums.RequestType.GroupReport : ir.melvono.baham.enums.RequestType.ChannelReport;
                startActivity(new Intent(this, ConfirmGroupActivity.class).putExtra("Type", type).putExtra("Title", item.getTitle().toString()));
                return true;
            case R.id.menu_my_profile:
                startActivity(new Intent(this, ProfileActivity.class).putExtra("userid", Public_Function.MyUserID(this)).putExtra("User_Name", ShareData.getData(this, "uname", "")));
                return true;
        }
        // The "Post lists" items: item menu_list_<name> opens ActivityWithFragment's fragment <name>.
        if (item.getGroupId() == R.id.menu_list_all || item.getGroupId() == R.id.menu_list_members) {
            startActivity(new Intent(this, ActivityWithFragment.class).putExtra("Title", item.getTitle().toString())
                    .putExtra("Fragment", getResources().getResourceEntryName(item.getItemId()).substring("menu_list_".length())));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Colours the toolbar and the status bar; the hosted fragments call it with colour resources. */
    public void SetTopBarColor(int colorRes, int statusColorRes) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, statusColorRes));
        }
    }
}
