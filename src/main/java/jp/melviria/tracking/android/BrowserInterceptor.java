/*
 * Callback with a single method that starts an activity from a given context.
 */
package jp.melviria.tracking.android;

import android.content.Context;

public interface BrowserInterceptor {

    public void startActivity(Context context);

}
