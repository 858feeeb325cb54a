/*
 * Two-valued enum, active and inactive, with no fields or methods.
 */
package jp.melviria.tracking.android.code;

public enum ApplicationInformation {

	active, inactive;
	
}
