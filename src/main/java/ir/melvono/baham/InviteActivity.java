package ir.melvono.baham;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

/**
 * The invite page (LinkActivity section "invite"): a member's invite code is their user name,
 * which a friend types into the sign-up form's invite field; the share button sends it with the
 * system's share sheet. A guest is asked to sign up first.
 */
public class InviteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.InviteFriends);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView info = findViewById(R.id.txtInviteInfo);
        TextView codeText = findViewById(R.id.txtInviteCode);
        View share = findViewById(R.id.btnShareInvite);
        final String code = ShareData.getData(this, "uname", "").trim();
        if (!Public_Function.IsLogin(this) || code.isEmpty()) {
            info.setText(R.string.InviteSignUpNeed);
            codeText.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            return;
        }
        codeText.setText(code);
        share.setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.InviteShareText, code));
            startActivity(Intent.createChooser(send, getString(R.string.InviteFriends)));
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
