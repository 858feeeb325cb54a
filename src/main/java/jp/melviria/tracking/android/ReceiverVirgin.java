/*
 * Opens the browser only when isOpen allows it for Browser.refferer, then stores an OpenedBrowser
 * flag in preferences named by Reference.getAccessCode; openApp simply delegates to Virgin.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

public class ReceiverVirgin extends Virgin {
    
    public final void openBrowser(Context context) {
    	if (this.isOpen(context, Browser.refferer)) {
    		super.openBrowserVirgin(context);
    		final SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), Context.MODE_PRIVATE);
    		sp.edit().putBoolean("OpenedBrowser", true).commit();
    	}
    }

    @Override
    public final void openApp(Context context) {
        super.openApp(context);
    }

}
