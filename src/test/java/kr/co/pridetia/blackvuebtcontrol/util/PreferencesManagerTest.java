/*
 * Exercises the PreferencesManager singleton on Robolectric's application context. Each test first
 * clears the static instance, then initializes it, writes or removes keys and reads them back. Two
 * of the values are also read straight from the SharedPreferences file named by Config.PERF_NAME.
 * One test skips initialization to check that getInstance refuses to run first.
 */
package kr.co.pridetia.blackvuebtcontrol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    // The single instance outlives a test in Robolectric's sandbox; each test starts without one.
    @Before
    public void dropInstance() throws Exception
    {
        // sInstance is private and static, so it is opened by reflection and set to null with a
        // null target object.
        Field field = PreferencesManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void valuesOfEachKindReadBackFromTheConfigFile()
    {
        PreferencesManager.initializeInstance(context);
        PreferencesManager pref = PreferencesManager.getInstance();
        HashSet<String> devices = new HashSet<>(Arrays.asList("B124-01", "124X-02"));

        pref.setString(Config.CONNECTED_DEVICE, "B124-01");
        pref.setBoolean("flag", true);
        pref.setInt(Config.UPDATE_DIALOG_TIME, 42);
        pref.setDouble("ratio", 12.6);
        pref.setHashSet("devices", devices);

        assertEquals("B124-01", pref.getString(Config.CONNECTED_DEVICE, null));
        assertTrue(pref.getBoolean("flag", false));
        assertEquals(42, pref.getInt(Config.UPDATE_DIALOG_TIME, 0));
        assertEquals(12.6, pref.getDouble("ratio", 0.0), 0.0);
        assertEquals(devices, pref.getHashSet("devices"));

        SharedPreferences file = context.getSharedPreferences(Config.PERF_NAME, Context.MODE_PRIVATE);
        assertEquals("B124-01", file.getString(Config.CONNECTED_DEVICE, null));
        // A double is kept in the file as the long holding its raw bits, which is why it reads
        // back exactly.
        assertEquals(Double.doubleToRawLongBits(12.6), file.getLong("ratio", 0));
    }

    @Test
    public void missingKeysGiveTheirDefaults()
    {
        PreferencesManager.initializeInstance(context);
        PreferencesManager pref = PreferencesManager.getInstance();

        assertEquals(Double.valueOf(-1.5), pref.getDouble("ratio", -1.5));
        // A set key that was never written yields an empty set rather than null.
        assertTrue(pref.getHashSet("devices").isEmpty());
    }

    @Test
    public void removeKeyDropsTheValue()
    {
        PreferencesManager.initializeInstance(context);
        PreferencesManager pref = PreferencesManager.getInstance();
        pref.setString(Config.CONNECTED_DEVICE, "B124-01");

        pref.removeKey(Config.CONNECTED_DEVICE);

        assertFalse(pref.isContain(Config.CONNECTED_DEVICE));
        // Once removed, the key is absent and the supplied default is returned.
        assertEquals("none", pref.getString(Config.CONNECTED_DEVICE, "none"));
    }

    @Test
    public void getInstanceThrowsBeforeInitialization()
    {
        // dropInstance has just cleared the instance and nothing calls initializeInstance here.
        assertThrows(IllegalStateException.class, PreferencesManager::getInstance);
    }
}
