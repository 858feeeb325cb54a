/*
 * Encrypts text with AES under the class's constant key and returns it as single-line Base64.
 */
package jp.melviria.tracking.android.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 送信パラメータの暗号化。
 */
public final class Crypto {

    // SDKの鍵（サーバーと共通）
    private static final String KEY = "MelviriaAdStore4";

    private Crypto() { }

    /**
     * AESで暗号化してBase64にする
     * @param text 平文
     * @return Base64の暗号文
     */
    public static String encryptAesWithBase64(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The UTF-8 bytes of KEY are used directly as the AES key, so their length must be a
            // valid AES key size.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            // PKCS5 padding rounds the output up to whole 16-byte blocks, so 5 bytes of text
            // become 16. NO_WRAP keeps line breaks out of the Base64 text.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
