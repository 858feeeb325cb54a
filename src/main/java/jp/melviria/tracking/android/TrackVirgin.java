/*
 * Opens the device browser on a tracking URL at most once for each access code, and only after
 * checking two conditions. The once-only flag lives in SharedPreferences under OPEN_FLG. The
 * manifest browser setting must be activity, and the server must report the app as active through
 * Rest.getAppInfo. When both checks pass, it opens the Virgin tracking URL, optionally hands off
 * to an interceptor, and only then sets the flag.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.code.ApplicationInformation;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;

/**
 * 広告のトラッキングをするためのクラス。 <br />
 * 初回のみブラウザを開いてトラッキングします。
 */
public class TrackVirgin extends Virgin {

    /**
	 * アプリが有効でブラウザ設定がactivityの場合、一度だけブラウザを開きます。 <br />
	 * インターセプターを指定した場合はリダイレクト先を付けずにブラウザを開き、インターセプターを起動します。
     *
	 * @param context コンテキスト
	 * @param browserInterceptor ブラウザを開いた後に起動する処理（nullの場合はリダイレクト先へ遷移）
	 */
	final public void openBrowser(Context context, BrowserInterceptor browserInterceptor) {
        // Logger is set up before any of the logging below.
        Logger.setup(context);
        try {
            // The preferences file is named after the access code, so the opened flag is kept per
            // access code.
            SharedPreferences pref = context.getSharedPreferences(Reference.getAccessCode(context), Context.MODE_PRIVATE);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The cheap local checks run first, so no network request is made once the flag is set
            // or when the setting is not activity.
            if (!pref.getBoolean(OPEN_FLG, false) && isOpen(context, Browser.activity)) {
                Rest rest = new Rest(context);
                // A network failure surfaces as a RuntimeException from send; only
                // NameNotFoundException is caught here.
                String appInfo = rest.getAppInfo();
                Logger.verbose("AppInfo", appInfo);
                if (ApplicationInformation.active.name().equals(appInfo)) {
                    if (browserInterceptor == null) {
                        String redirectUrl = applicationInfo.metaData.getString(MetaData.RedirectUrl.getText()); 
                        super.openBrowserVirgin(context, redirectUrl);
                    } else {
                        // A null redirect leaves the "r" parameter out of the tracking URL.
                        super.openBrowserVirgin(context, null);
                        browserInterceptor.startActivity(context);
                    }
                    // commit writes synchronously. The flag is set only on an active reply, so any
                    // other reply lets the next call check again.
                    pref.edit().putBoolean(OPEN_FLG, true).commit();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
}
