/*
 * Empty class, stored and returned by PayInfo as its payment callback.
 */
package ir.melvono.baham.zarinpal.models;

public class PaymentCallBack {
}
