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

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class CountrySettingsWizardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private CountrySettingsWizard open() {
        Intent intent = new Intent("com.mediatek.oobe.basic.OOBE_COUNTRY_SETTING").setPackage(app.getPackageName());
        assertEquals(CountrySettingsWizard.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(CountrySettingsWizard.class, intent).setup().get();
    }

    private static int pick(CountrySettingsWizard page, String name) {
        return pick((ListView) page.findViewById(R.id.list), name);
    }

    /** Picks the country by its shown name; returns its position in the list. */
    static int pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void pickedCountryStoresItsOwnCodeAndKeyboard() {
        CountrySettingsWizard page = open();
        ListView list = page.findViewById(R.id.list);
        assertEquals("Select your country", list.getItemAtPosition(0));
        assertEquals("Bangladesh", list.getItemAtPosition(1));
        assertEquals("Other countries", list.getItemAtPosition(list.getCount() - 1));
        assertEquals("com.ws2.no_country", lastBroadcast());

        assertEquals(4, pick(page, "Ethiopia"));
        assertEquals("ET", Settings.System.getString(resolver, "COUNTRY_CODE"));
        assertEquals("ET", SystemProperties.get("persist.sys.oobe_country"));
        assertEquals(1, Settings.Global.getInt(resolver, "OOBE_SELECT_COUNTRY", 0));
        assertEquals("com.ws.country", lastBroadcast());
        assertEquals("com.fynsystems.fyngeez/.SoftKeyboard",
                Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD));
        assertTrue(Settings.Secure.getString(resolver, Settings.Secure.ENABLED_INPUT_METHODS)
                .startsWith("com.fynsystems.fyngeez/.SoftKeyboard:"));

        pick(page, "Bangladesh");
        assertEquals("BD", Settings.System.getString(resolver, "COUNTRY_CODE"));
        assertEquals("com.emoji.keyboard.touchpal/com.cootek.smartinput5.TouchPalIME",
                Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD));

        app.sendBroadcast(new Intent("com.ws.contry.tecno"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.ws.country", lastBroadcast());
    }

    @Test
    public void firstEntryMeansNoCountry() {
        CountrySettingsWizard page = open();
        pick(page, "Kenya");
        pick(page, "Select your country");
        assertEquals("NONE", Settings.System.getString(resolver, "COUNTRY_CODE"));
        assertEquals(0, Settings.Global.getInt(resolver, "OOBE_SELECT_COUNTRY", 1));
        assertEquals("com.ws2.no_country", lastBroadcast());
        app.sendBroadcast(new Intent("com.ws.contry.tecno"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.ws2.no_country", lastBroadcast());
    }

    @Test
    public void storedChoiceIsCheckedAgainAndAnnounced() {
        Settings.System.putString(resolver, "COUNTRY_CODE", "KE");
        CountrySettingsWizard page = open();
        ListView list = page.findViewById(R.id.list);
        assertEquals("Kenya", list.getItemAtPosition(list.getCheckedItemPosition()));
        assertEquals("com.ws.country", lastBroadcast());
    }

    @Test
    public void backIsSwallowedOnFirstRunOnlyAndOtherwiseReturns21() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        CountrySettingsWizard first = open();
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(first.isFinishing());

        Settings.System.putInt(resolver, "oobe_has_run", 1);
        Activity later = open();
        later.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(later.isFinishing());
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
