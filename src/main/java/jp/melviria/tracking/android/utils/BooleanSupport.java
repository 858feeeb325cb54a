/*
 * Turns a boolean into the text "on" or "off".
 */
package jp.melviria.tracking.android.utils;

public final class BooleanSupport {

    private BooleanSupport() { }

    public static String toStringOnOff(boolean value) {
        return value ? "on" : "off";
    }
}
