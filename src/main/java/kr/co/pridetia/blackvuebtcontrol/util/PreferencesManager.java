/*
 * Wraps the single SharedPreferences file named by Config.PERF_NAME in a process-wide singleton
 * with typed get and set helpers. initializeInstance must run before getInstance, which otherwise
 * throws IllegalStateException. Setters save with commit(), which writes synchronously, and
 * removeKey uses the asynchronous apply().
 */
package kr.co.pridetia.blackvuebtcontrol.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class PreferencesManager
{

    private static PreferencesManager sInstance;
    private final SharedPreferences mPref;

    private PreferencesManager(Context context) {
        mPref = context.getSharedPreferences(Config.PERF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's Context is used and later calls change nothing; both static methods
     * are synchronized on the class, so two concurrent first calls still create one instance.
     */
    public static synchronized void initializeInstance(Context context) {

        if (sInstance == null)
            sInstance = new PreferencesManager(context);
    }

    public static synchronized PreferencesManager getInstance() {

        if (sInstance == null)
            throw new IllegalStateException(PreferencesManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");

        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // commit() blocks the calling thread until the write finishes, and its boolean success
        // result is discarded.
        mPref.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    // Doubles are stored as their raw long bits.
    public Double getDouble(String key, Double defValue)
    {
        // Without this check, getLong's default 0 would decode as 0.0 instead of returning
        // defValue for a missing key.
        if (!mPref.contains(key))
            return defValue;

        return Double.longBitsToDouble(mPref.getLong(key, 0));
    }

    public void setDouble(String key, Double value)
    {
        // Raw bits round-trip exactly, e.g. 1.0 is stored as 0x3FF0000000000000; a null value
        // fails on unboxing.
        mPref.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPref.edit().putInt(key, value).commit();
    }

    public boolean isContain(String key) {
        return mPref.contains(key);
    }

    public void setHashSet(String key, HashSet<String> hashSet) {
        mPref.edit().putStringSet(key, hashSet).commit();
    }

    public HashSet<String> getHashSet(String key) {
        // A missing key returns a new empty HashSet.
        return (HashSet<String>) mPref.getStringSet(key, new HashSet<String>());
    }

    public void removeKey(String key) {
        // The contains check skips opening an editor for an absent key.
        if (isContain(key))
            mPref.edit().remove(key).apply();
    }

}
