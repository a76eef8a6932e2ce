/*
 * Shows a simple screen whose CancelAct closes it and whose GoldenAct opens GoldenUsersActivity.
 * Both are public methods that take a View, the form used by click handlers named in layout XML.
 */
package ir.melvono.baham;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class OnlyForGoldenUser extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_for_golden_user);
    }

    public void CancelAct(View view) {
        finish();
    }

    public void GoldenAct(View view) {
        startActivity(new Intent(OnlyForGoldenUser.this, GoldenUsersActivity.class));
    }
}
