/*
 * Checks that an int is read back as an int, and that other values are stored as their text. A key
 * never written returns the caller's default, of the type given.
 */
package tortenia.com.GPCamDemo.Util;

import android.text.SpannableStringBuilder;

import org.junit.Test;

import tortenia.com.GPCamDemo.AppTestCase;

import static org.junit.Assert.assertEquals;

public class SharedPreferencesUtilsTest extends AppTestCase {

    @Test
    public void anIntStaysAnIntAndOtherValuesAreKeptAsText() {
        SharedPreferencesUtils.put(app, "nLanguage", 1);
        assertEquals(1, (int) SharedPreferencesUtils.get(app, "nLanguage", -1));

        // The builder goes in as a CharSequence and comes back as the String "CAM_0001", not the
        // default.
        SharedPreferencesUtils.put(app, "wifiName", new SpannableStringBuilder("CAM_0001"));
        assertEquals("CAM_0001", SharedPreferencesUtils.get(app, "wifiName", "GoPlusCam"));
    }

    @Test
    public void aMissingKeyGivesTheDefaultOfItsType() {
        assertEquals(-1, SharedPreferencesUtils.get(app, "nLanguage", -1));
        assertEquals("Off", SharedPreferencesUtils.get(app, "AutoPower", "Off"));
    }
}
