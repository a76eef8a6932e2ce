// Stand-in for the app's web server (not a library): a code "sent by SMS" that waits to be typed in.
package backend;

/** A pending 4-digit code: to which phone, for what, for which account. */
public class SmsCode {
    public String phone, code, purpose;
    public long userId;
}
