/*
 * Empty Activity that PaymentManager.PayWithZarinpal starts for a result.
 */
package ir.melvono.baham.zarinpal;

import android.app.Activity;

public class ZarinPaymentActivity extends Activity {
}
