/*
 * Adds the deny-checkbox label and the close-button label, read from the same meta-data, for the
 * checkbox dialog.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.code.MetaData;

public class ChecBoxItem extends AbstractItem {
	
	public ChecBoxItem(Context context) throws PackageManager.NameNotFoundException {
		super(context);
	}
	
	public final String getDenySelection() {
		String value = getAppInfo().metaData.getString(MetaData.alertDenySelection.getText());
		// Null or empty meta-data falls back to a built-in Japanese label, and the close-button
		// getter does the same.
		if(value == null || value.equals("")) {
			value = "IMEIを送信しない";
		}
		return value;
	}
	
	public final String getPositiveButtonName() {
		String value = getAppInfo().metaData.getString(MetaData.alertButtonClose.getText());
		if(value == null || value.equals("")) {
			value = "閉じる";
		}
		return value;
	}
}
