/*
 * Base for dialog text holders: it loads this app's manifest meta-data once at construction and
 * reads the title and description keys from it, giving callers an empty string for a missing key.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.code.MetaData;

public abstract class AbstractItem {
	
	// Application Information.
	private ApplicationInfo appInfo = null;
	
	public AbstractItem(Context context) throws PackageManager.NameNotFoundException {
		appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	}
	
	public final String getTitle() {
		String value = appInfo.metaData.getString(MetaData.alertTitle.getText());
		// Only null is replaced here; an empty value is returned as is, unlike the button label
		// getters in the subclasses.
		if(value == null) {
			value = "";
		}
		return value;
	}

	public final String getDescription() {
		String value =  appInfo.metaData.getString(MetaData.alertDescription.getText());
		if(value == null) {
			value = "";
		}
		return value;
	}
	
	protected final ApplicationInfo getAppInfo() {
		return this.appInfo;
	}
}
