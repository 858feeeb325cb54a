/*
 * Builds request URLs from a base URL plus an ampersand-joined, URL-encoded query, and reads two
 * manifest-driven parameter values: the access code and the configured device ID, hashed when the
 * manifest asks. API_URL is fixed once at class load, from the adstore.url system property or else
 * a default built from Service.domain.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.Encoder;

/**
 * 送信先のURLとクエリパラメータを組み立てるクラス。
 */
public class Reference {

    /** APIのURL（システムプロパティ adstore.url で別のサーバーを指定できます） */
    public static final String API_URL = System.getProperty("adstore.url", "https://" + Service.domain.getText() + "/");

    private String url = null;
    private final StringBuilder query = new StringBuilder();

    public Reference() { }

    public Reference(String url) {
        this.url = url;
    }

    /**
     * クエリパラメータを追加する（値がnullの場合は付けない）
     * @param name パラメータ名
     * @param value 値（URLエンコードして付けます）
     */
    public final void addQueryParameter(String name, String value) {
        if (value == null) {
            return;
        }
        // The separator goes only between pairs: adding a=1 and then b="x y" gives a=1&b=x+y,
        // because the encoder writes a space as a plus sign.
        if (this.query.length() > 0) {
            this.query.append('&');
        }
        this.query.append(name).append('=').append(Encoder.encode(value));
    }

    public final String getQueryString() {
        return this.query.toString();
    }

    public final String getUrl() {
        // With no parameters the bare url comes back, without a trailing question mark.
        if (this.query.length() == 0) {
            return this.url;
        }
        return this.url + "?" + this.query;
    }

    /**
     * マニフェストのアクセスコード
     * @param context コンテキスト
     * @return アクセスコード
     */
    public static String getAccessCode(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the key named by MetaData.AccessCode from the application meta-data; a missing
            // key gives null.
            return applicationInfo.metaData.getString(MetaData.AccessCode.getText());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 設定された種類の端末ID（ハッシュ設定の場合はSHA-256の16進数）
     * @param context コンテキスト
     * @return 端末ID
     */
    public static String getDeviceId(Context context) {
        String id = AdStoreDevice.getId(context, AdStoreDevice.getDeviceIdType(context));
        // A null ID is returned as is, and hashing happens only when the manifest's hash flag is
        // set.
        if (id == null || !AdStoreDevice.isHash(context)) {
            return id;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"))) {
                // Each of the 32 digest bytes becomes two lowercase hex digits, so the result is
                // 64 characters long. %02x keeps leading zeros and formats a negative byte as
                // unsigned, so 0x0a gives 0a and -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
