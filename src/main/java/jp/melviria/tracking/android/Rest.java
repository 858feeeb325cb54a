/*
 * Sends tracking data to the server over HTTP and returns the response body as text. Each tracking
 * method (start, custom event, course add, change or remove) builds a Reference through
 * createReference, then passes it to send. createReference gathers the access code, event fields,
 * device and locale details, app and SDK versions and device-id fields into an inner query string.
 * It encrypts that string with Crypto, runs it through Encoder, and attaches the result as the
 * single PARAM_AES parameter on the endpoint URL. getAppInfo skips that payload and cleans up the
 * reply. The only state is the Context given to the constructor.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import jp.melviria.tracking.android.code.EventType;
import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.AdStoreDevice.DeviceId;
import jp.melviria.tracking.android.utils.BooleanSupport;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.Logger;

/**
 * トラッキング情報をサーバーへ送信するクラス。
 */
public class Rest {
	/**
	 * Timeouts in milliseconds for HttpURLConnection: 15 s to establish the connection and 30 s
	 * while waiting for data.
	 */
	private static final int    CONNECTION_TIMEOUT		  = 15000;
	private static final int    DATA_GETTING_TIMEOUT      = 30000;
	/**
	 * Keys of the inner query string built in createReference; they never reach the URL in plain
	 * form, only inside the encrypted PARAM_AES value.
	 */
	private static final String PARAM_APP_VERSION         = "appVersion";
	private static final String PARAM_UNIQUE_DEVICE_ID    = "udid";
	private static final String PARAM_DEVICE_NAME         = "deviceName";
	private static final String PARAM_DEVICE_TYPE         = "deviceType";
	private static final String PARAM_ACCESS_CODE         = "accessCode";
	private static final String PARAM_EVENT_CODE          = "eventCode";
	private static final String PARAM_EVENT_TYPE          = "eventType";
	private static final String PARAM_OS_VERSION          = "osVersion";
	private static final String PARAM_COUNTRY_CODE        = "countryCode";
	private static final String PARAM_LANGUAGE_CODE       = "languageCode";
	private static final String PARAM_SDK_VERSIOM         = "sdkVersion";
	private static final String PARAM_MEMBER_ID           = "memberId";
	private static final String PARAM_UDID_TYPE			  = "udidType";
	private static final String PARAM_UDID_HASH			  = "udidHash";
    private static final String PARAM_DEVICE_ID_IMEI	  = "imei";
	private static final String PARAM_DEVICE_ID_UUID      = "uuid";
	private static final String PARAM_DEVICE_ID_ANDROID_ID= "androidId";
	private static final String PARAM_DEVICE_ID_MAC_ADDRESS= "macAddress";
    /**
     * Value sent under PARAM_SDK_VERSIOM with every tracked request.
     */
    private static final String PARAM_SDK_VERSIOM_VALUE   = "4.2.1";
    /**
     * Name of the only query parameter on tracked URLs; it is public because Virgin uses the same
     * key for its browser URL.
     */
    public  static final String PARAM_AES                 = "xa";
	/**
	 * Used to read the access code, device ids and package info; set once in the constructor.
	 */
	private Context context = null;

    public Rest(Context context) {
        this.context = context;
	}

	/**
	 * アプリの起動をトラッキングする
	 *
	 * @return レスポンス
	 */
	final public String track() {
		// The start event carries no event code or member id; the two-argument createReference
		// passes both as null.
		return send(createReference(Function.track, EventType.start));
	}

	/**
	 * イベントをトラッキングする
	 *
	 * @param eventCode イベントコード
     * @param memberId イベント処理時に紐付けるID
	 * @return レスポンス
	 */
	final public String event(String eventCode, String memberId) {
		// eventCode and memberId go only into the encrypted payload, not into the visible URL.
		return send(createReference(Function.event, EventType.custom, eventCode, memberId));
	}

    /**
	 * コースを追加する
	 *
	 * @param courseCode コースコード
     * @param memberId イベント処理時に紐付けるID
	 * @return レスポンス
	 */
	final public String addCourse(String courseCode, String memberId) {
        // The course code travels in the eventCode slot, so the three course calls share
        // Function.course and differ only by EventType.
        return send(createReference(Function.course, EventType.courseAdd, courseCode, memberId));
    }

    /**
	 * コースを変更する
	 *
	 * @param courseCode コースコード
     * @param courseMemberId イベント処理時に紐付けるID
	 * @return レスポンス
	 */
	final public String changeCourse(String courseCode, String courseMemberId) {
        // Same payload layout as addCourse; only the EventType is courseChange.
        return send(createReference(Function.course, EventType.courseChange, courseCode, courseMemberId));
    }

	/**
	 * コースを削除する
	 *
	 * @param courseCode コースコード
     * @param courseMemberId イベント処理時に紐付けるID
	 * @return レスポンス
	 */
	final public String removeCourse(String courseCode, String courseMemberId) {
        // Same payload layout as addCourse; only the EventType is courseRemove.
        return send(createReference(Function.course, EventType.courseRemove, courseCode, courseMemberId));
    }

    /**
	 * アプリの状態を取得する
     *
	 * @return 改行を除いたアプリの状態
	 */
	final public String getAppInfo() {
        // No encrypted payload is attached here, so the server gets only the "auth" header to
        // identify the app.
        String appInfo = send(new Reference(Reference.API_URL + Function.information));
        // send ends every line with "\n", so a reply of "active\r\n" arrives as "active\n" and
        // becomes "active", the form TrackVirgin compares with
        // ApplicationInformation.active.name().
        appInfo = appInfo.trim().replaceAll("(\r\n|\n|\r)", "");
        return appInfo;
    }

	/**
	 * リクエストを送信する
	 *
	 * @param reference 送信する情報
	 * @return レスポンス
	 */
	private String send(Reference reference) {
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
        Logger.debug("Request URL", reference.getUrl());
		try {
			URL url = new URL(reference.getUrl());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(DATA_GETTING_TIMEOUT);
            // The access code goes in the "auth" header on every request, including getAppInfo.
            connection.setRequestProperty("auth", Reference.getAccessCode(context));
			// getResponseMessage already performs the request and reads the status line, so the
			// later connect call finds the connection open and does nothing more.
			connection.getResponseMessage();
			connection.connect();
			inputStreamReader = new InputStreamReader(connection.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			StringBuilder sb = new StringBuilder();
			// readLine drops each line ending and "\n" is re-appended, so "a\r\nb" is returned as
			// "a\nb\n"; an empty body yields "".
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			String str = sb.toString();
            Logger.debug("Http Status Code", String.valueOf(connection.getResponseCode()));
            Logger.debug("Http Response Size", String.valueOf(str.length()));
			Logger.verbose("Http Response Body", str);
			return str;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Closing the BufferedReader also closes the wrapped reader; closing that reader again
			// has no further effect.
			try {
				if (bufferedReader != null) {
                    bufferedReader.close();
                }
				if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
			} catch (IOException e) {
				// A close failure is only logged, so it does not replace the returned body or an
				// exception already being thrown.
				Logger.error("Stream Close", "Fail", e);
			}
		}
	}

    /**
     * イベントコードと会員IDなしで送信情報を作成する
     * @param function 呼び出すAPI
     * @param eventType イベント種別
     * @return Reference
     */
	private Reference createReference(Function function, EventType eventType) {
        // Delegates with null event code and member id.
        return createReference(function, eventType, null, null);
    }

    /**
     * 端末情報を暗号化したパラメータとして付けた送信情報を作成する
     * @param function 呼び出すAPI
     * @param eventType イベント種別
     * @param eventCode イベントコード
     * @param memberId 紐付けるID
     * @return Reference
     */
	private Reference createReference(Function function, EventType eventType, String eventCode, String memberId) {
		// The endpoint path is the enum constant name; for example, Function.event gives API_URL +
		// "event".
		Reference reference = new Reference(Reference.API_URL + function.name());
		try {
            // This Reference has no URL and only collects the key-value pairs that are encrypted
            // below.
            Reference referenceEncrypt = new Reference();
            referenceEncrypt.addQueryParameter(PARAM_ACCESS_CODE,      Reference.getAccessCode(context));
			referenceEncrypt.addQueryParameter(PARAM_EVENT_TYPE,       eventType.name());
            referenceEncrypt.addQueryParameter(PARAM_EVENT_CODE,       eventCode);
            referenceEncrypt.addQueryParameter(PARAM_UNIQUE_DEVICE_ID, Reference.getDeviceId(context));
			referenceEncrypt.addQueryParameter(PARAM_DEVICE_NAME,      android.os.Build.MODEL);
			referenceEncrypt.addQueryParameter(PARAM_DEVICE_TYPE,      "android");
			referenceEncrypt.addQueryParameter(PARAM_OS_VERSION,       android.os.Build.VERSION.RELEASE);
			referenceEncrypt.addQueryParameter(PARAM_COUNTRY_CODE,     Locale.getDefault().getCountry());
			referenceEncrypt.addQueryParameter(PARAM_LANGUAGE_CODE,    Locale.getDefault().getLanguage());
			// getPackageInfo is the only call in this block that declares the checked
			// NameNotFoundException caught below.
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	        referenceEncrypt.addQueryParameter(PARAM_APP_VERSION,      packageInfo.versionName);
			referenceEncrypt.addQueryParameter(PARAM_MEMBER_ID,        memberId);
			referenceEncrypt.addQueryParameter(PARAM_SDK_VERSIOM, PARAM_SDK_VERSIOM_VALUE);
			// A single id type sends only its text as udidType. DeviceId.all sends imei as
			// udidType plus all four ids under separate keys. Any other value, including null,
			// falls through to imei.
			DeviceId deviceIdType = AdStoreDevice.getDeviceIdType(this.context);
			if (DeviceId.imei.equals(deviceIdType)) {
                referenceEncrypt.addQueryParameter(PARAM_UDID_TYPE,            DeviceId.imei.getText());
            } else if (DeviceId.uuid.equals(deviceIdType)) {
                referenceEncrypt.addQueryParameter(PARAM_UDID_TYPE,            DeviceId.uuid.getText());
            } else if (DeviceId.androidId.equals(deviceIdType)) {
                referenceEncrypt.addQueryParameter(PARAM_UDID_TYPE,            DeviceId.androidId.getText());
            } else if (DeviceId.macAddress.equals(deviceIdType)) {
                referenceEncrypt.addQueryParameter(PARAM_UDID_TYPE,            DeviceId.macAddress.getText());
            } else if (DeviceId.all.equals(deviceIdType)) {
                referenceEncrypt.addQueryParameter(PARAM_UDID_TYPE,            DeviceId.imei.getText());
                referenceEncrypt.addQueryParameter(PARAM_DEVICE_ID_IMEI,       AdStoreDevice.getId(this.context, DeviceId.imei));
                referenceEncrypt.addQueryParameter(PARAM_DEVICE_ID_UUID,       AdStoreDevice.getId(this.context, DeviceId.uuid));
                referenceEncrypt.addQueryParameter(PARAM_DEVICE_ID_ANDROID_ID, AdStoreDevice.getId(this.context, DeviceId.androidId));
                referenceEncrypt.addQueryParameter(PARAM_DEVICE_ID_MAC_ADDRESS,AdStoreDevice.getId(this.context, DeviceId.macAddress));
            } else {
                referenceEncrypt.addQueryParameter(PARAM_UDID_TYPE,            DeviceId.imei.getText());
            }
            // isHash is sent as an on/off string produced by BooleanSupport.
            referenceEncrypt.addQueryParameter(PARAM_UDID_HASH, BooleanSupport.toStringOnOff(AdStoreDevice.isHash(this.context)));
			// The whole inner query string is encrypted in one piece, so the final URL has the
			// form API_URL + function + ?xa=<encoded ciphertext>.
			String encrypted = Crypto.encryptAesWithBase64(referenceEncrypt.getQueryString());
			String encoded = Encoder.encode(encrypted);
            reference.addQueryParameter(PARAM_AES, encoded);
		} catch (PackageManager.NameNotFoundException e) {
			// The caught exception is not chained, so only this message reaches the caller.
			throw new RuntimeException("アプリのバージョン取得に失敗しました");
		}
		return reference;
	}
}
