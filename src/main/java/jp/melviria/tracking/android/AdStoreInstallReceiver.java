/*
 * Broadcast receiver that checks whether the received intent's URI contains referrer= followed by
 * the referrer value from the app's manifest metadata. On a match it opens a browser through
 * ReceiverVirgin, waits one second and then opens the app.
 */
package jp.melviria.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;

public class AdStoreInstallReceiver extends BroadcastReceiver {

    /**
     * インストール情報取得
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.setup(context);
        String uri = intent.toURI();

        Logger.verbose("uri", uri);
        try {
            if (uri != null && uri.length() > 0) {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);

                String refferrer = ai.metaData.getString(MetaData.refferrer.getText());
                // A missing or empty referrer value ends processing after logging it.
                if (refferrer == null || refferrer.length() == 0) {
                    Logger.info(MetaData.refferrer.name(), "null");
                    return;
                }

                // Example: with metadata value abc, a URI containing referrer=abc matches, and any
                // other URI only logs both values.
                if (uri.indexOf("referrer=" + refferrer) > -1) {
                    ReceiverVirgin at = new ReceiverVirgin();
                    at.openBrowser(context);

                    // Blocks the receiving thread for one second between opening the browser and
                    // opening the app.
                    this.sleep();
                    at.openApp(context);
                } else {
                    Logger.info(MetaData.refferrer.name(), refferrer);
                    Logger.info("URI", uri);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected final void sleep() {
        try {
            final int sleepTime = 1000;
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked, so onReceive stops before openApp runs.
            throw new RuntimeException(e);
        }
    }

}
