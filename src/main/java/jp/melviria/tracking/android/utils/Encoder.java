/*
 * URL-encodes text as UTF-8 for a query string, writing spaces as plus signs.
 */
package jp.melviria.tracking.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Encoder {

    private Encoder() { }

    /**
     * UTF-8でURLエンコードする
     * @param text 文字列
     * @return エンコードした文字列
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice.
            throw new RuntimeException(e);
        }
    }
}
