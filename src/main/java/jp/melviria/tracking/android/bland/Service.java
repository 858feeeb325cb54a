package jp.melviria.tracking.android.bland;

/**
 * The metaData text is the prefix of every MetaData key, so changing it renames all of them.
 */
public enum Service {

	// Service name.
	name("AdStore Tracking"),
	
	// Service domain.
	domain("a1.tracking.example"),
	
	// Key.
	metaData("ADSTORE_TRACKING");
	
	// Parameter.
	private String text = null;
	
	/**
	 * The constructor.
	 * @param txt
	 */
	Service(String txt) {
		this.text = txt;
	}
	
	/**
	 * Get parameter.
	 * @return Service.
	 */
	public final String getText() {
		return this.text;
	}
}
