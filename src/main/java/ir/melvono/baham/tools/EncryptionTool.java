/*
 * Hashes strings to lowercase hex (MD5 and SHA-256) and encrypts or decrypts text with AES in CBC
 * mode, taking the key and IV as strings. encrypt and decrypt both go through crypt, which copies
 * the UTF-8 bytes of the key and IV into fixed 32- and 16-byte arrays held by the instance,
 * initializes the shared Cipher and moves data through Base64. generateRandomIV gives a random hex
 * string that can be passed as the IV.
 */
package ir.melvono.baham.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionTool {
    /**
     * One Cipher per instance is re-initialized on every crypt call, so calls on the same instance
     * must not overlap across threads.
     */
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    byte[] key = new byte[32];
    byte[] iv = new byte[16];

    /**
     * The constructor declares these exceptions because the Cipher field initializer calls
     * getInstance, and Java makes every constructor declare a field initializer's checked
     * exceptions.
     */
    public EncryptionTool() throws NoSuchAlgorithmException, NoSuchPaddingException {
    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes() uses the platform default charset, unlike SHA256 below, which asks for
            // UTF-8.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0..255; a byte 0x0A gives "a",
                // which the loop pads to "0a", so the result is always 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is missing, in which case an empty string is
        // returned instead of an exception.
        return "";
    }

    private String crypt(String plainText, String keh, CipherMode mode
            , String iVE) throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        String result = "";
        // Uses at most 32 key bytes, which means AES-256 when the key fills the array: a 40-byte
        // key loses its last 8 bytes and a 16-byte key copies 16.
        int km = keh.getBytes("UTF-8").length > key.length ? key.length : keh.getBytes("UTF-8").length;

        // The same limit for the IV, at most 16 bytes, the AES block size that CBC needs.
        int im = iVE.getBytes("UTF-8").length > iv.length ? iv.length : iVE.getBytes("UTF-8").length;
        System.arraycopy(keh.getBytes("UTF-8"), 0, key, 0, km);
        System.arraycopy(iVE.getBytes("UTF-8"), 0, iv, 0, im);
        // These locals shadow the fields, so this.key and this.iv are used to build the specs from
        // the arrays that were just filled.
        SecretKeySpec key = new SecretKeySpec(this.key, "AES");
        IvParameterSpec iv = new IvParameterSpec(this.iv);
        if (mode.equals(CipherMode.ENCRYPT)) {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // Base64.DEFAULT inserts line breaks into long output, and Base64.decode on the
            // decrypt path accepts them.
            result = Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT);
        }
        if (mode.equals(CipherMode.DECRYPT)) {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] s = Base64.decode(plainText.getBytes(), Base64.DEFAULT);
            // The plaintext bytes are turned into a String with the default charset, not with an
            // explicit UTF-8 as on the encrypt side.
            result = new String(cipher.doFinal(s));
        }

        return result;
    }

    public static String SHA256(String s, int maxlen) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = java.security.MessageDigest
                .getInstance("SHA-256");
        digest.update(s.getBytes("UTF-8"));
        byte messageDigest[] = digest.digest();

        StringBuffer Hexstring = new StringBuffer();
        for (byte aMessageDigest : messageDigest) {
            Hexstring.append(String.format("%02x", aMessageDigest));
        }
        // 32 digest bytes give 64 hex characters; maxlen 16 returns the first 16, and any maxlen
        // of 64 or more returns all 64.
        return maxlen > Hexstring.toString().length() ? Hexstring.toString() : Hexstring.toString().substring(0, maxlen);
    }

    public String encrypt(String plainText, String key, String iv
    ) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return crypt(plainText, key, CipherMode.ENCRYPT, iv);
    }

    public String decrypt(String plainText, String key, String iv
    ) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return crypt(plainText, key, CipherMode.DECRYPT, iv);
    }

    /**
     * Always draws 16 random bytes, which is 32 hex characters, then cuts to l; with l = 16 the
     * result is 16 ASCII characters, so its UTF-8 bytes fill the 16-byte IV array exactly in
     * crypt.
     */
    public static String generateRandomIV(int l) {
        SecureRandom ranGen = new SecureRandom();
        byte[] aesKey = new byte[16];
        ranGen.nextBytes(aesKey);
        StringBuffer hexString = new StringBuffer();
        for (byte aMessageDigest : aesKey) {
            hexString.append(String.format("%02x", aMessageDigest));
        }

        return l > hexString.toString().length() ? hexString.toString() : hexString.toString().substring(0, l);
    }

    private enum CipherMode {
        ENCRYPT, DECRYPT
    }
}
