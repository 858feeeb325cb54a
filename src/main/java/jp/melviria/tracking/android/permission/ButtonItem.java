/*
 * Adds yes and no button labels, read from the same meta-data, for the button dialog.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.code.MetaData;

public class ButtonItem extends AbstractItem {
	
	public ButtonItem(Context context) throws PackageManager.NameNotFoundException {
		super(context);
	}
	
	public final String getPositiveButtonName() {
		String value = getAppInfo().metaData.getString(MetaData.alertButtonYes.getText());
		// A missing or empty label falls back to OK here, and the negative getter falls back to
		// NG.
		if(value == null || value.equals("")) {
			value = "OK";
		}
		return value;
	}

	public final String getNegativeButtonName() {
		String value = getAppInfo().metaData.getString(MetaData.alertButtonNo.getText());
		if(value == null || value.equals("")) {
			value = "NG";
		}
		return value;
	}
}
