/*
 * Reads the device-ID settings from the application meta-data and returns the chosen identifier.
 * getDeviceIdType maps the manifest text to a DeviceId, and getId branches on that type. For the
 * uuid type, getId creates a random UUID on first use and stores it in preferences named by the
 * access code. isHash tells Reference whether to hash the result.
 */
package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import jp.melviria.tracking.android.Reference;
import jp.melviria.tracking.android.code.MetaData;

/**
 * 端末IDの取得。
 */
public final class AdStoreDevice {

    /**
     * Preference key under which the generated UUID is stored.
     */
    private static final String PREF_UUID = "uuid";

    private AdStoreDevice() { }

    public enum DeviceId {
        imei("imei"), uuid("uuid"), androidId("androidId"), macAddress("macAddress"), all("all");

        private String text = null;

        DeviceId(String txt) {
            this.text = txt;
        }

        public final String getText() {
            return this.text;
        }
    }

    /**
     * マニフェストで指定された端末IDの種類
     * @param context コンテキスト
     * @return 端末IDの種類（指定がない、または不明な場合はnull）
     */
    public static DeviceId getDeviceIdType(Context context) {
        String type = getMetaData(context).getString(MetaData.deviceId.getText());
        // Matching is exact and case-sensitive against each constant's text, so "IMEI" or an
        // absent key yields null.
        for (DeviceId deviceId : DeviceId.values()) {
            if (deviceId.getText().equals(type)) {
                return deviceId;
            }
        }
        return null;
    }

    /**
     * 端末ID（allまたは指定なしの場合はIMEI）
     * @param context コンテキスト
     * @param type 端末IDの種類
     * @return 端末ID
     */
    public static String getId(Context context, DeviceId type) {
        if (DeviceId.uuid.equals(type)) {
            // The preference file is named by the access code, so the UUID stays the same across
            // launches for one access code, and a different code starts a new UUID.
            SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), Context.MODE_PRIVATE);
            String uuid = sp.getString(PREF_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                // commit writes synchronously, so the new UUID is stored before it is returned.
                sp.edit().putString(PREF_UUID, uuid).commit();
            }
            return uuid;
        } else if (DeviceId.androidId.equals(type)) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else if (DeviceId.macAddress.equals(type)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();
        }
        // Every other type lands here, so null, imei and all each read the telephony device ID.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * 端末IDをハッシュ化するか
     * @param context コンテキスト
     * @return マニフェストの設定
     */
    public static boolean isHash(Context context) {
        // Bundle.getBoolean returns false for an absent key, so hashing is off unless the manifest
        // sets it.
        return getMetaData(context).getBoolean(MetaData.hash.getText());
    }

    private static android.os.Bundle getMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
