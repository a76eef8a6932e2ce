package ir.melvono.baham;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ir.melvono.baham.authentication.ChangePhoneNumberStep1;
import ir.melvono.baham.authentication.GivePhoneNumber;
import ir.melvono.baham.delete.DeleteAccStep1;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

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
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    void showMemberState() {
        boolean member = Public_Function.IsLogin(this);
        toolbar.setSubtitle(member ? ShareData.getData(this, "uname", "") : getString(R.string.guest));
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
        menu.findItem(R.id.menu_my_profile).setVisible(member);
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
            case R.id.menu_my_profile:
                startActivity(new Intent(this, ProfileActivity.class).putExtra("userid", Public_Function.MyUserID(this)).putExtra("User_Name", ShareData.getData(this, "uname", "")));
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
