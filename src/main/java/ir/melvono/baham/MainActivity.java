package ir.melvono.baham;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The launcher: a toolbar and the content_main container that the main fragments replace.
 * A guest may use it without logging in.
 */
public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
    }

    /** Colours the toolbar and the status bar; the hosted fragments call it with colour resources. */
    public void SetTopBarColor(int colorRes, int statusColorRes) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, statusColorRes));
        }
    }
}
