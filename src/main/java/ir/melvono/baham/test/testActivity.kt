/*
 * Loads a splash ad into a view from this activity's layout, using the shared Resana instance from
 * Application, and shows each ad callback as a long toast. When the activity is destroyed, it
 * releases that shared instance before running the base teardown.
 */
package ir.melvono.baham.test

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import io.resana.SplashAdView
import ir.melvono.baham.R
import ir.melvono.baham.tools.Application

class testActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test)

        val splashAdView = findViewById<SplashAdView>(R.id.subtitle_ad_view)

        // The delegate uses baseContext, so it keeps a reference to this activity.
        splashAdView.setup(this, Application.getResana(),  object : SplashAdView.Delegate {

            override fun onFinish() {
                Toast.makeText(baseContext, "onFinish", Toast.LENGTH_LONG).show()
            }

            override fun onFailure(s: String) {
                // Shows the failure string exactly as received.
                Toast.makeText(baseContext, s, Toast.LENGTH_LONG).show()
            }

            override fun closeVideo() {
                Toast.makeText(baseContext, "closeVideo", Toast.LENGTH_LONG).show()
            }

        })
    }

    override fun onDestroy() {
        Application.destroyResana()
        super.onDestroy()
    }
}
