/*
 * Opens each remaining wizard page in Robolectric and checks what it shows, which broadcasts it
 * sends, how it treats back and menu, and where its buttons lead. start is shared with the other
 * tests: it checks that an action resolves to the expected class in this app before building the
 * page. lastBroadcast returns the newest broadcast after running pending looper work. The internet
 * test also checks the radio rule of RadioButtonPreference, and the guide test ends on a
 * home-screen intent.
 */
package com.mediatek.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.oobe.advanced.DisclaimerActivity;
import com.mediatek.oobe.basic.Battery;
import com.mediatek.oobe.basic.Cam;
import com.mediatek.oobe.basic.Declare;
import com.mediatek.oobe.basic.Declare_detial;
import com.mediatek.oobe.basic.InternetConnectionActivity;
import com.mediatek.oobe.basic.MyScrollView;
import com.mediatek.oobe.basic.SetupWizardForOobe;
import com.mediatek.oobe.ext.DefaultOobeMiscExt;
import com.mediatek.oobe.qsg.QuickStartGuideMainForTecno;
import com.mediatek.oobe.utils.RadioButtonPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static KeyEvent key(int code) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    /** Starts the page that its action resolves to, as the wizard does. */
    static <T extends Activity> T start(Class<T> type, String action) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the lookup inside this app.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // The test fails if the action resolves to another class, or to nothing, since the lookup
        // then returns null.
        assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup runs create, start and resume, so the page is fully shown when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent lastBroadcast() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws when nothing has been sent, because the index would be -1.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void declarationAnnouncesItsBoxAndOpensTheText() {
        Declare declare = start(Declare.class, "com.mediatek.oobe.basic.OOBE_DECLARE");
        CheckBox box = declare.findViewById(R.id.cb);
        box.setChecked(true);
        assertEquals("com.ws", lastBroadcast().getAction());
        // Checking the box sends com.ws with the extra name set to "true". The checkbox query
        // broadcast repeats the current state.
        assertEquals("true", lastBroadcast().getStringExtra("name"));
        app.sendBroadcast(new Intent("com.ws.declare.checkbox"));
        assertEquals("com.ws", lastBroadcast().getAction());
        box.setChecked(false);
        assertEquals("com.ws2", lastBroadcast().getAction());
        app.sendBroadcast(new Intent("com.ws.declare.checkbox"));
        assertEquals("com.ws2", lastBroadcast().getAction());

        ViewGroup page = (ViewGroup) box.getParent();
        // The view right after the checkbox in its parent opens the full text page.
        page.getChildAt(page.indexOfChild(box) + 1).performClick();
        assertEquals(Declare_detial.class.getName(),
                shadowOf(declare).getNextStartedActivity().getComponent().getClassName());
        // Back and menu are both consumed on this step.
        assertTrue(declare.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        assertTrue(declare.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void declarationTextPinsItsHeaderOnceScrolledUnderTheTitle() {
        Declare_detial detail = Robolectric.buildActivity(Declare_detial.class).setup().get();
        MyScrollView scroll = detail.findViewById(R.id.myScrollView);
        View pinned = detail.findViewById(R.id.stayLayout);
        assertEquals(View.GONE, pinned.getVisibility());
        // 600 is far enough down for the pinned header to show, and 0 hides it again, so the
        // header follows the scroll both ways.
        scroll.scrollTo(0, 600);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        scroll.scrollTo(0, 0);
        assertEquals(View.GONE, pinned.getVisibility());

        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));
        assertFalse(detail.isFinishing());
        ViewGroup content = (ViewGroup) scroll.getChildAt(0);
        // The last child of the scrolled content closes the page, where back and menu did not.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void batteryAndCamShowTheirPages() {
        Battery battery = start(Battery.class, "com.mediatek.oobe.basic.OOBE_BATTERY");
        // The tip is the first child of the content view.
        TextView tip = (TextView) ((ViewGroup) battery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.battery_tip), tip.getText().toString());
        assertTrue(battery.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        assertTrue(battery.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));

        Cam cam = start(Cam.class, "com.mediatek.oobe.basic.OOBE_CAM");
        tip = (TextView) ((ViewGroup) cam.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.cam_tip), tip.getText().toString());
    }

    @Test
    public void disclaimerBackReturns21() {
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertEquals(app.getString(R.string.oobe_disclaimer),
                ((TextView) disclaimer.findViewById(R.id.settings_title)).getText().toString());
        assertTrue(disclaimer.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        assertTrue(disclaimer.isFinishing());
        // Back on the disclaimer finishes it with result code 21.
        assertEquals(21, shadowOf(disclaimer).getResultCode());
    }

    @Test
    public void internetChoiceSwitchesMobileDataBothWays() {
        // The host's part: the default data subscription's TelephonyManager, which
        // ConnectivityManager asks for the mobile-data state.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setDataEnabled(true);
        InternetConnectionActivity page = start(InternetConnectionActivity.class,
                "com.mediatek.oobe.basic.OOBE_INTERNET_CONNECTION");
        RadioButtonPreference both = (RadioButtonPreference) page.findPreference("wifi_and_gprs");
        RadioButtonPreference wifiOnly = (RadioButtonPreference) page.findPreference("wifi_only");
        // Mobile data starts enabled, so the page opens with both networks chosen.
        assertTrue(both.isChecked());
        assertFalse(wifiOnly.isChecked());

        // The page switches mobile data through a TelephonyManager of its own; Robolectric keeps
        // that state on the instance.
        TelephonyManager switched = ReflectionHelpers.getField(page, "telephonyManager");
        click(page, wifiOnly);
        assertTrue(wifiOnly.isChecked());
        assertFalse(both.isChecked());
        // Choosing wifi_only checks it, unchecks the other choice, and turns mobile data off on
        // the page's own manager.
        assertFalse(switched.isDataEnabled());
        click(page, both);
        assertTrue(both.isChecked());
        assertFalse(wifiOnly.isChecked());
        assertTrue(switched.isDataEnabled());
        // Clicking the checked choice again leaves it checked, because
        // RadioButtonPreference.onClick only ever sets true.
        click(page, both);
        assertTrue(both.isChecked());
    }

    private static void click(PreferenceActivity page, Preference preference) {
        ListView list = page.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The preference is matched by identity against the adapter's items. performItemClick
            // then takes the same route a tap does.
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails with the preference's key when it is not in the list.
        throw new AssertionError(preference.getKey());
    }

    @Test
    public void simStepReportsBackAndSwallowsMenu() {
        SetupWizardForOobe step = Robolectric.buildActivity(SetupWizardForOobe.class).setup().get();
        assertTrue(step.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));
        step.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK));
        Intent sent = lastBroadcast();
        assertEquals("oobe_receive_msg", sent.getAction());
        // Back sends oobe_receive_msg with step 21, the right button sends 20, and the left button
        // sends 21 again. The 0 is only the default read when the extra is absent.
        assertEquals(21, sent.getIntExtra("oobe_step", 0));
        step.findViewById(R.id.right_btn).performClick();
        assertEquals(20, lastBroadcast().getIntExtra("oobe_step", 0));
        step.findViewById(R.id.left_btn).performClick();
        assertEquals(21, lastBroadcast().getIntExtra("oobe_step", 0));
    }

    @Test
    public void quickStartGuidePagesToFinishAndBack() {
        Intent intent = new Intent(app, QuickStartGuideMainForTecno.class).putExtra("mIsFirstRun", true);
        QuickStartGuideMainForTecno guide = Robolectric.buildActivity(QuickStartGuideMainForTecno.class, intent).setup().get();
        TextView title = guide.findViewById(R.id.quickstartguide_title);
        TextView summary = guide.findViewById(R.id.quickstartguide_summary);
        Button left = guide.findViewById(R.id.left_btn);
        Button right = guide.findViewById(R.id.right_btn);
        assertEquals(app.getString(R.string.show_menu_titile_for_oobe), title.getText().toString());
        assertEquals(app.getString(R.string.show_menu_summary_for_oobe), summary.getText().toString());
        assertEquals(app.getString(R.string.oobe_btn_text_skip), left.getText().toString());

        right.performClick();
        assertEquals(app.getString(R.string.show_quick_bar_title_for_oobe), title.getText().toString());
        assertEquals(app.getString(R.string.show_quick_bar_summary_for_oobe), summary.getText().toString());
        assertEquals(app.getString(R.string.oobe_btn_text_back), left.getText().toString());
        assertEquals(app.getString(R.string.oobe_btn_text_finish), right.getText().toString());
        // On the second page, back is consumed and returns to the first page instead of closing
        // the guide.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.show_menu_titile_for_oobe), title.getText().toString());
        right.performClick();
        left.performClick();
        assertEquals(app.getString(R.string.oobe_btn_text_next), right.getText().toString());
        right.performClick();
        // From the first page, the right button only moves on to the second page.
        assertFalse(guide.isFinishing());

        right.performClick();
        // The right button on the second page closes the guide and starts an intent with
        // CATEGORY_HOME.
        assertTrue(guide.isFinishing());
        assertTrue(shadowOf(guide).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void defaultPlugInKeepsTheText() {
        // The default plug-in returns the SIM text unchanged.
        assertEquals("SIM card", new DefaultOobeMiscExt().replaceSimToSimUim("SIM card"));
    }
}
