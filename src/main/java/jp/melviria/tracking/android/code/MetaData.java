package jp.melviria.tracking.android.code;

import jp.melviria.tracking.android.bland.Service;

public enum MetaData {

	// URL Redirect.
	RedirectUrl("_REDIRECT_URL"), 
	
	// Access Code.
	AccessCode("_ACCESS_CODE"), 
	
	// Logger Flug.
	Log("_LOG"), 
	
	// Referrer.
	refferrer("_REFERRER"),
	
	// Browser URL.
	blowser("_BROWSER"),
	
	// DeviceID.
	deviceId("_DEVICE_ID"),
	
	// Hash for DeviceID.
	hash("_DEVICE_ID_HASH"),

	// Option Alter title.
	alertTitle("_ALERT_TITLE"),
	
	// Option Alter description.
	alertDescription("_ALERT_DESCRIPTION"),
	
	// Deny selection.
	alertDenySelection("_ALERT_DENY_MSG"),
	
	// Button close.
	alertButtonClose("_ALERT_BUTTON_CLOSE"),
	
	// Button Yes.
	alertButtonYes("_ALERT_BUTTON_YES"),
	
	// Button No.
	alertButtonNo("_ALERT_BUTTON_NO");
	
	// Parameter.
	private String text = null;

	// Constructor.
	MetaData(String txt) {
		// Each key is the Service.metaData prefix plus this suffix. For example, ADSTORE_TRACKING
		// plus _LOG gives ADSTORE_TRACKING_LOG, the manifest meta-data name that is looked up.
		this.text = Service.metaData.getText() + txt;
	}

	public final String getText() {
		return this.text;
	}

}
