/*
 * Checks the country step: the list it shows, and what a pick writes to system, global and secure
 * settings and to a system property. It also checks which broadcast the step sends, how it
 * restores a stored choice, how back behaves on the first and later runs, and that an enrolled
 * fingerprint is turned on for unlock. Pages open through ScreensTest.start, so the intent action
 * is checked too.
 */
package com.mediatek.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mediatek.oobe.basic.CountrySettingsWizard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class CountrySettingsWizardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private static CountrySettingsWizard open() {
        return ScreensTest.start(CountrySettingsWizard.class, "com.mediatek.oobe.basic.OOBE_COUNTRY_SETTING");
    }

    private static int pick(CountrySettingsWizard page, String name) {
        return pick((ListView) page.findViewById(R.id.list), name);
    }

    /** Picks the country by its shown name; returns its position in the list. */
    static int pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // The match uses equals on the shown name, so each item must be the country's String.
            // An absent name fails with that name as the message.
            if (name.equals(list.getItemAtPosition(i))) {
                // Goes through the list's item click with a null view and the position as id.
                // Idling then runs what the pick posted, such as its broadcast.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void pickedCountryStoresItsOwnCodeAndKeyboard() {
        CountrySettingsWizard page = open();
        ListView list = page.findViewById(R.id.list);
        assertEquals("Select your country", list.getItemAtPosition(0));
        assertEquals("Bangladesh", list.getItemAtPosition(1));
        assertEquals("Other countries", list.getItemAtPosition(list.getCount() - 1));
        // Opening with nothing stored announces no country.
        assertEquals("com.ws2.no_country", ScreensTest.lastBroadcast().getAction());

        // Ethiopia is at position 4, because position 0 is the prompt and Bangladesh is 1.
        assertEquals(4, pick(page, "Ethiopia"));
        assertEquals("ET", Settings.System.getString(resolver, "COUNTRY_CODE"));
        assertEquals("ET", SystemProperties.get("persist.sys.oobe_country"));
        // The default of 0 makes a result of 1 prove the value was written, not read from an
        // absent key.
        assertEquals(1, Settings.Global.getInt(resolver, "OOBE_SELECT_COUNTRY", 0));
        assertEquals("com.ws.country", ScreensTest.lastBroadcast().getAction());
        assertEquals("com.fynsystems.fyngeez/.SoftKeyboard",
                Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD));
        // The enabled list must begin with the same keyboard id followed by ':'.
        assertTrue(Settings.Secure.getString(resolver, Settings.Secure.ENABLED_INPUT_METHODS)
                .startsWith("com.fynsystems.fyngeez/.SoftKeyboard:"));

        // A second pick replaces both the code and the keyboard with Bangladesh's own.
        pick(page, "Bangladesh");
        assertEquals("BD", Settings.System.getString(resolver, "COUNTRY_CODE"));
        assertEquals("com.emoji.keyboard.touchpal/com.cootek.smartinput5.TouchPalIME",
                Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD));

        // Sending this action makes the page announce its current choice again.
        app.sendBroadcast(new Intent("com.ws.contry.tecno"));
        assertEquals("com.ws.country", ScreensTest.lastBroadcast().getAction());
    }

    @Test
    public void firstEntryMeansNoCountry() {
        CountrySettingsWizard page = open();
        pick(page, "Kenya");
        pick(page, "Select your country");
        assertEquals("NONE", Settings.System.getString(resolver, "COUNTRY_CODE"));
        // The default here is 1, so reading 0 shows the flag was written back to 0.
        assertEquals(0, Settings.Global.getInt(resolver, "OOBE_SELECT_COUNTRY", 1));
        assertEquals("com.ws2.no_country", ScreensTest.lastBroadcast().getAction());
        app.sendBroadcast(new Intent("com.ws.contry.tecno"));
        assertEquals("com.ws2.no_country", ScreensTest.lastBroadcast().getAction());
    }

    @Test
    public void storedChoiceIsCheckedAgainAndAnnounced() {
        // The code is stored before the page opens, so the page has to find Kenya by the code KE
        // and check it.
        Settings.System.putString(resolver, "COUNTRY_CODE", "KE");
        CountrySettingsWizard page = open();
        ListView list = page.findViewById(R.id.list);
        assertEquals("Kenya", list.getItemAtPosition(list.getCheckedItemPosition()));
        assertEquals("com.ws.country", ScreensTest.lastBroadcast().getAction());
    }

    @Test
    public void backIsSwallowedOnFirstRunOnlyAndOtherwiseReturns21() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        CountrySettingsWizard first = open();
        // Without oobe_has_run, back is consumed and the page stays open.
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(first.isFinishing());

        Settings.System.putInt(resolver, "oobe_has_run", 1);
        Activity later = open();
        later.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(later.isFinishing());
        // Once oobe_has_run is 1, back finishes the page with result code 21.
        assertEquals(21, shadowOf(later).getResultCode());
    }

    @Test
    public void enrolledFingerprintIsUsedToUnlock() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fpm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadow = Shadow.extract(fpm);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        open();
        assertEquals(1, Settings.Secure.getInt(resolver, "fingerprint_use_as_unlock", 0));
    }
}
