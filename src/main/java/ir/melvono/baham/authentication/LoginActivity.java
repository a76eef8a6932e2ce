/*
 * Only shows the activity_login2 layout and has no logic of its own here.
 */
package ir.melvono.baham.authentication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.melvono.baham.R;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

    }
}
