/*
 * Drives the setup wizard under Robolectric. WizardActivity starts TecnoActivity, the helpers find
 * views inside the ViewPager's pages and press Next, and the tests check when pages unlock, how
 * many pages there are with and without a network, that the step survives recreation, and what
 * finishing does to the time zone, packages, settings and status bar. Most tests go through
 * launch(), which keeps the controller in a field so that a test can later destroy the same
 * activity. Every click or state change is followed by idle(), so work posted to the main looper
 * runs before the asserts.
 */
package com.mediatek.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mediatek.oobe.basic.TecnoActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main-looper tasks due within the next 500 ms of looper time. The finish tests idle
     * for 3 seconds instead, because the wizard is still open after a 500 ms idle and has finished
     * only after the longer one.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Set by each launch() call; the Saudi Arabia finish test destroys it to check that the status
     * bar flags are reset.
     */
    private ActivityController<TecnoActivity> controller;

    /**
     * Mirrors a real start: it builds WizardActivity, takes the intent that activity started and
     * builds TecnoActivity from it, so any flags or extras the launcher adds reach the wizard.
     */
    private TecnoActivity launch() {
        Activity launcher = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(TecnoActivity.class, started).setup();
        idle();
        return controller.get();
    }

    /**
     * Reads the disable flags the app last set through StatusBarManager, from Robolectric's shadow
     * of the status bar service.
     */
    private int statusBar() {
        ShadowStatusBarManager bar = Shadow.extract(app.getSystemService(Context.STATUS_BAR_SERVICE));
        return bar.getDisableFlags();
    }

    /** Finds a view on the wizard's pages; each page is a decor view of its own. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(TecnoActivity wizard, int id) {
        // Pages are children of the pager, not of the activity's content tree, so each child is
        // searched in turn; the first page holding the id wins, and null comes back if none does.
        ViewPager pager = wizard.findViewById(R.id.viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    private static int page(TecnoActivity wizard) {
        return ((ViewPager) wizard.findViewById(R.id.viewpage)).getCurrentItem();
    }

    private static boolean nextEnabled(TecnoActivity wizard) {
        View next = wizard.findViewById(R.id.ib_next);
        // Next counts as unlocked only when it is both enabled and clickable.
        return next.isEnabled() && next.isClickable();
    }

    private static void next(TecnoActivity wizard) {
        // Asserts before clicking, so a locked Next fails here instead of showing up later as a
        // page that did not change.
        assertTrue("Next is enabled", nextEnabled(wizard));
        wizard.findViewById(R.id.ib_next).performClick();
        idle();
    }

    private static void pickCountry(TecnoActivity wizard, String name) {
        CountrySettingsWizardTest.pick((ListView) find(wizard, R.id.list), name);
    }

    /** Walks the wizard from its launch to the finish page with the given country. */
    private TecnoActivity walkToFinish(String country) {
        TecnoActivity wizard = launch();
        pickCountry(wizard, country);
        // From page 0, four Next presses with the declaration box ticked after the second one
        // reach page 4, the last page.
        next(wizard);
        next(wizard);
        ((CheckBox) find(wizard, R.id.cb)).setChecked(true);
        idle();
        next(wizard);
        next(wizard);
        return wizard;
    }

    /**
     * The packages that the app asked PackageManager to delete (it passes no observer, so
     * Robolectric's doPendingUninstallCallbacks can't carry them out).
     */
    private static Set<String> uninstallRequests() {
        // Reads Robolectric's private static map by its field name; its keys are the package names
        // the app asked to delete.
        Map<String, ?> pending = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "pendingDeleteCallbacks");
        return pending.keySet();
    }

    @Test
    public void launchStartsWizardInNewTaskAndFinishes() {
        Activity launcher = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TecnoActivity.class.getName(), started.getComponent().getClassName());
        // The wizard must start in a new task, and the launcher finishes itself.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void pagesMoveWithNextAndBackOnlyOnceCountryAndDeclarationAllow() {
        TecnoActivity wizard = launch();
        ViewPager pager = wizard.findViewById(R.id.viewpage);
        // Five pages with Robolectric's default connected network; the no-network test expects
        // four.
        assertEquals(5, pager.getAdapter().getCount());
        assertFalse("no country chosen yet", nextEnabled(wizard));

        pickCountry(wizard, "Kenya");
        next(wizard);
        assertEquals(1, page(wizard));
        assertTrue(find(wizard, R.id.et_name) != null);

        View back = wizard.findViewById(R.id.ib_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        idle();
        assertEquals(0, page(wizard));

        // Two presses from page 0 pass the country check again, so going Back kept the chosen
        // country.
        next(wizard);
        next(wizard);
        assertEquals(2, page(wizard));
        assertFalse("declaration unchecked", nextEnabled(wizard));
        CheckBox box = find(wizard, R.id.cb);
        box.setChecked(true);
        idle();
        next(wizard);
        assertEquals(3, page(wizard));

        // Back and Menu are both consumed on page 3: onKeyDown returns true, yet the wizard
        // neither finishes nor changes page.
        assertTrue(wizard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(wizard.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(wizard.isFinishing());
        assertEquals(3, page(wizard));
    }

    @Test
    public void finishBroadcastFromAnotherAppIsIgnored() throws Exception {
        TecnoActivity wizard = launch();
        pickCountry(wizard, "Kenya");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The broadcast comes from another installed package's context. The wizard is not
        // finishing afterwards, and oobe_has_run is still 0, so the finish work did not run.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.finish"));
        idle();
        assertFalse(wizard.isFinishing());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "oobe_has_run", 0));
    }

    @Test
    public void withoutNetworkTheLoginPageIsLeftOut() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the wizard builds four pages, and one Next from page 0 shows the
        // declaration checkbox, which sits on page 2 when a network is up.
        shadowOf(cm).setActiveNetworkInfo(null);
        TecnoActivity wizard = launch();
        ViewPager pager = wizard.findViewById(R.id.viewpage);
        assertEquals(4, pager.getAdapter().getCount());
        pickCountry(wizard, "Kenya");
        next(wizard);
        assertTrue(find(wizard, R.id.cb).isShown());
    }

    @Test
    public void stepSurvivesRecreation() {
        // Built without the launcher's intent, unlike launch(); after recreate() the new instance
        // must come back on page 1.
        ActivityController<TecnoActivity> controller = Robolectric.buildActivity(TecnoActivity.class).setup();
        idle();
        pickCountry(controller.get(), "Kenya");
        next(controller.get());
        TecnoActivity again = controller.recreate().get();
        idle();
        assertEquals(1, page(again));
    }

    @Test
    public void finishForSaudiArabiaSetsItsZoneRemovesItsAppsAndProvisions() {
        TecnoActivity wizard = walkToFinish("Saudi Arabia");
        assertEquals(4, page(wizard));
        // Reaching the last page disables status bar expansion; destroying the activity at the end
        // must restore DISABLE_NONE.
        assertEquals(StatusBarManager.DISABLE_EXPAND, statusBar());
        assertFalse(wizard.isFinishing());
        // The wizard is still open on arrival; after 3 seconds of looper time it is finishing, and
        // only then are the zone, uninstall requests, component state, home intent and settings
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(wizard.isFinishing());

        assertEquals("Asia/Riyadh", TimeZone.getDefault().getID());
        PackageManager pm = app.getPackageManager();
        Set<String> deleted = uninstallRequests();
        assertTrue(deleted.containsAll(Arrays.asList("com.preload.lifestyle.music",
                "com.preload.lifestyle.video", "com.transsion.scanningrecharger", "com.nati.cal")));
        // A package outside Saudi Arabia's list must not be among the delete requests.
        assertFalse("only SA's list", deleted.contains("com.preload.asia.news"));
        // Finishing disables the WizardActivity component and starts an activity with the home
        // category.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, WizardActivity.class)));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Four flags must read 1 afterwards, spread over the Global, Secure and System settings
        // tables.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "OOBE_STOP_MENUKEY", 0));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "oobe_has_run", 0));
        controller.destroy();
        assertEquals(StatusBarManager.DISABLE_NONE, statusBar());
    }

    @Test
    public void finishForEthiopiaKeepsItsAppsAndFallsToTheDefaultZone() {
        TecnoActivity wizard = walkToFinish("Ethiopia");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(wizard.isFinishing());
        // No zone of Ethiopia's own is set, so the default zone is expected, and none of the
        // checked packages, including two removed for Saudi Arabia, may be requested for deletion.
        assertEquals("Africa/Brazzaville", TimeZone.getDefault().getID());
        Set<String> deleted = uninstallRequests();
        assertFalse(deleted.contains("com.preload.asia.news"));
        assertFalse(deleted.contains("com.transsion.scanningrecharger"));
        assertFalse(deleted.contains("com.nati.cal"));
    }
}
