// Stand-in for the app's web server (not a library): the account calls (sign-up, login, SMS codes).
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Account ops. There is no SMS gateway: a code is made per phone and purpose, kept in the state
 * and printed to the log (see {@link BackendServer#lastSmsCode}). Purposes: Confirm (the account's
 * phone), Recover (password), DeleteAccount and ChangeNumber (sent to the account's phone),
 * NewNumber (sent to the new phone).
 */
public class Accounts {
    private static final Random random = new Random();

    static void register(BackendServer s) {
        s.op("SignUp", Accounts::signUp);
        s.op("Login", Accounts::login);
        s.op("SendUserNumber", Accounts::sendUserNumber);
        s.op("Confirm_Account", Accounts::confirmAccount);
        s.op("Recover_Account", Accounts::recoverAccount);
        s.op("getMyMobileNumber", c -> Reply.ok("", c.me().mobile));
        s.op("check_account_mobile", Accounts::checkAccountMobile);
        s.op("ResponseConfirmation", Accounts::responseConfirmation);
        s.op("GetConfirmationWithNumber", Accounts::getConfirmationWithNumber);
        s.op("ChangePhoneNumber", Accounts::changePhoneNumber);
        s.op("delete_account", Accounts::deleteAccount);
        s.op("ChangeUsername", Accounts::changeUsername);
    }

    /** The account as classes.Settings reads it (the "return" of Login and Recover_Account). */
    public static Map<String, Object> settings(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MID", String.valueOf(u.id));
        m.put("MPic", u.pic);
        m.put("MCover", u.cover);
        m.put("MS_PicLock", u.picLock);
        m.put("MS_PrivateLock", u.privateLock);
        m.put("MGolden", u.golden);
        m.put("MConis", String.valueOf(u.coins));
        m.put("MConfirm", u.confirmed ? "1" : "0");
        m.put("MName", u.username);
        m.put("MS_Status", u.visibility);
        m.put("MS_Contact", u.contact);
        m.put("Stickers", new ArrayList<>());
        return m;
    }

    static Object signUp(Call c) {
        String name = c.arg("username"), mobile = c.arg("mobile");
        if (name.length() < 4) throw new Call.Fail("The username must have at least 4 letters.");
        if (c.raw("password").length() < 6) throw new Call.Fail("The password must have at least 6 characters.");
        if (!isMobile(mobile)) throw new Call.Fail("Please enter a valid mobile number.");
        if (c.state.userByName(name) != null) throw new Call.Fail("The username " + name + " is taken.");
        if (c.state.userByMobile(mobile) != null) throw new Call.Fail("This mobile number already has an account.");
        User u = new User();
        u.id = c.state.nextUserId++;
        u.username = name;
        u.password = c.raw("password");
        u.email = c.arg("email");
        u.mobile = mobile;
        u.gender = c.arg("gender").equals("F") ? "F" : "M";
        u.inviteCode = c.arg("invite_code");
        u.coins = c.seed.new_user_coins;
        u.created = System.currentTimeMillis() / 1000;
        c.state.users.put(u.id, u);
        Xmpp.account(u);
        sendCode(c, mobile, "Confirm", u.id);
        return Reply.ok("Welcome " + name + ", your account is made.", u.id);
    }

    static Object login(Call c) {
        User u = c.state.userByName(c.arg("username"));
        if (u == null || !u.password.equals(c.raw("password")))
            throw new Call.Fail("The username or the password is wrong.");
        return Reply.ok("Welcome " + u.username, u.id).with("return", settings(u));
    }

    /** Logged in: a code to confirm this phone for the account. Otherwise: a recovery code for the phone's account. */
    static Object sendUserNumber(Call c) {
        String mobile = c.arg("mobile");
        if (!isMobile(mobile)) throw new Call.Fail("Please enter a valid mobile number.");
        User me = c.caller(), owner = c.state.userByMobile(mobile);
        if (me != null) {
            if (owner != null && owner != me) throw new Call.Fail("This mobile number belongs to another account.");
            sendCode(c, mobile, "Confirm", me.id);
        } else {
            if (owner == null) throw new Call.Fail("No account has this mobile number.");
            sendCode(c, mobile, "Recover", owner.id);
        }
        return Reply.ok("A code was sent to " + mobile + ".", 0);
    }

    static Object confirmAccount(Call c) {
        User me = c.me();
        SmsCode code = take(c, "Confirm", me.id, c.arg("code"));
        User owner = c.state.userByMobile(code.phone);
        if (owner != null && owner != me)
            throw new Call.Fail("This mobile number belongs to another account.");
        me.mobile = code.phone;
        me.confirmed = true;
        return Reply.ok("Your account is confirmed.");
    }

    /** An empty password only checks the code; with a password it is set and the account logged in. */
    static Object recoverAccount(Call c) {
        SmsCode code = null;
        for (SmsCode k : c.state.codes)
            if (k.purpose.equals("Recover") && k.code.equals(c.arg("code"))) code = k;
        User u = code == null ? null : c.state.users.get(code.userId);
        if (u == null) throw new Call.Fail("The code is wrong.");
        if (c.raw("password").isEmpty()) return Reply.ok("The code is right. Choose a new password.");
        if (c.raw("password").length() < 6) throw new Call.Fail("The password must have at least 6 characters.");
        c.state.codes.remove(code);
        u.password = c.raw("password");
        Xmpp.account(u);
        u.confirmed = true;
        return Reply.ok("Your password is changed.", u.id).with("return", settings(u));
    }

    static Object checkAccountMobile(Call c) {
        User me = c.me();
        String type = c.arg("type");
        if (!type.equals("DeleteAccount") && !type.equals("ChangeNumber")) throw new Call.Fail("Unknown request.");
        sendCode(c, me.mobile, type, me.id);
        return Reply.ok("A code was sent to " + me.mobile + ".");
    }

    /** Checks the code sent to the old number; it stays valid for ChangePhoneNumber. */
    static Object responseConfirmation(Call c) {
        find(c, "ChangeNumber", c.me().id, c.arg("code"));
        return Reply.ok("The code is right.");
    }

    static Object getConfirmationWithNumber(Call c) {
        User me = c.me();
        String mobile = c.arg("mobile");
        if (!isMobile(mobile)) throw new Call.Fail("Please enter a valid mobile number.");
        if (c.state.userByMobile(mobile) != null) throw new Call.Fail("This mobile number already has an account.");
        sendCode(c, mobile, "NewNumber", me.id);
        return Reply.ok("A code was sent to " + mobile + ".", 0);
    }

    static Object changePhoneNumber(Call c) {
        User me = c.me();
        SmsCode old = find(c, "ChangeNumber", me.id, c.arg("old_code"));
        SmsCode fresh = find(c, "NewNumber", me.id, c.arg("code"));
        if (!fresh.phone.equals(c.arg("mobile"))) throw new Call.Fail("The code is wrong.");
        if (c.state.userByMobile(fresh.phone) != null) throw new Call.Fail("This mobile number already has an account.");
        c.state.codes.remove(old);
        c.state.codes.remove(fresh);
        me.mobile = fresh.phone;
        return Reply.ok("Your mobile number is now " + me.mobile + ".");
    }

    static Object deleteAccount(Call c) {
        User me = c.me();
        take(c, "DeleteAccount", me.id, c.arg("code"));
        c.state.users.remove(me.id);
        for (Iterator<SmsCode> i = c.state.codes.iterator(); i.hasNext(); )
            if (i.next().userId == me.id) i.remove();
        return Reply.ok("Your account is deleted.");
    }

    /** confirm 0: asks back with MID 777 when the change costs coins; confirm 1 (or free): renames. */
    static Object changeUsername(Call c) {
        User me = c.me();
        String name = c.arg("username");
        int price = c.seed.price("ChangeUsername");
        if (name.length() < 4) throw new Call.Fail("The username must have at least 4 letters.");
        User other = c.state.userByName(name);
        if (other != null && other != me) throw new Call.Fail("The username " + name + " is taken.");
        if (price > 0 && !c.arg("confirm").equals("1"))
            return Reply.ok("Changing your username costs " + price + " coins. Change it to " + name + "?", 777);
        if (me.coins < price) throw new Call.Fail("You need " + price + " coins to change your username.");
        me.coins -= price;
        me.username = name;
        return Reply.ok("Your username is now " + name + ".");
    }

    static boolean isMobile(String mobile) {
        return mobile.matches("09\\d{9}");
    }

    /** Makes a new code for this phone and purpose (replacing the last one) and "sends" it. */
    static void sendCode(Call c, String phone, String purpose, long userId) {
        for (Iterator<SmsCode> i = c.state.codes.iterator(); i.hasNext(); ) {
            SmsCode k = i.next();
            if (k.purpose.equals(purpose) && (k.phone.equals(phone) || k.userId == userId)) i.remove();
        }
        SmsCode k = new SmsCode();
        k.phone = phone;
        k.purpose = purpose;
        k.userId = userId;
        do {
            k.code = String.valueOf(1000 + random.nextInt(9000));
        } while (codeInUse(c, k.code));
        c.state.codes.add(k);
        c.server.sms(phone, k.code);
    }

    private static boolean codeInUse(Call c, String code) {
        for (SmsCode k : c.state.codes)
            if (k.code.equals(code)) return true;
        return false;
    }

    private static SmsCode find(Call c, String purpose, long userId, String code) {
        for (SmsCode k : c.state.codes)
            if (k.purpose.equals(purpose) && k.userId == userId && k.code.equals(code)) return k;
        throw new Call.Fail("The code is wrong.");
    }

    private static SmsCode take(Call c, String purpose, long userId, String code) {
        SmsCode k = find(c, purpose, userId, code);
        c.state.codes.remove(k);
        return k;
    }
}
