package ir.melvono.baham;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the "MSG" push, whose extra "qid" is the sender's user id: opens the private
 * conversation with that user.
 */
public class MSG_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PrivateMessage_Activity.class)
                .putExtra("userid", getIntent().getStringExtra("qid")));
        finish();
    }
}
