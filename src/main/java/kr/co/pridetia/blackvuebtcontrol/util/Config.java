/*
 * Shared string constants: the preferences file name that PreferencesManager opens, two
 * "CONFIG."-style key strings, two URL prefixes ending in "=" so a value can be appended, and two
 * four-character prefixes.
 */
package kr.co.pridetia.blackvuebtcontrol.util;

public class Config
{
    public static final String PERF_NAME = "PrideTiaPreference";
    public static final String CONNECTED_DEVICE     = "CONFIG.CONNECTED_DEVICE";
    public static final String SERVER_CONFIG_URL = "http://app.vendor.example/?cfg=bt&bt=";
    public static final String SERVER_DEBUG_URL = "http://app.vendor.example/?cfg=debug&msg=";
    public static final String DEVICE_PREFIX = "B124";
    public static final String DEVICE_PREFIX2 = "124X";
    public static final String UPDATE_DIALOG_TIME = "CONFIG.UPDATE_DIALOG_TIME";
}
