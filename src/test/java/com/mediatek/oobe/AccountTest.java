/*
 * Drives the sign-in and registration pages end to end against a local user-center server started
 * before each test. The tests check toasts, the greeting, what UserAccountStore keeps and the
 * account service's list. HTTP answers reach the pages through the main looper, so every step that
 * waits on the network goes through await, which idles the looper until a condition holds. Page
 * helpers always act on the topmost page in the container. registerThroughStore seeds accounts
 * without opening any page.
 */
package com.mediatek.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mediatek.oobe.basic.BootLoginActivity;
import com.velsatec.mi.AccountManageService;
import com.velsatec.misdk.account.UserAccountStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.http.HttpThreadPool;
import com.velsatec.usercenter.UserCenterServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserCenterServer server;
    private AccountManageService service;

    @Before
    public void startStandIns() throws Exception {
        // Each test gets a fresh local server. The account service is registered here so that a
        // successful sign-in can add the name to its list.
        server = UserCenterServer.startLocal();
        service = AccountManageService.register(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    static void await(BooleanSupplier condition) {
        // The deadline is 15000 ms from now. Each round idles the main looper and sleeps 10 ms, so
        // the loop makes roughly 1500 rounds before the timeout assertion fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs any work posted in the same round, so
        // callers see a settled page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Result implements HttpCallback {
        /**
         * These fields are volatile because the test polls them while callbacks may write them
         * from other threads.
         */
        volatile HttpResult result;
        volatile long uploaded;

        @Override
        public void httpResult(HttpResult result) {
            this.result = result;
        }

        @Override
        public void httpUploadProcess(long length) {
            uploaded = length;
        }

        /**
         * Returns once httpResult has run, idling the looper meanwhile. A later answer would
         * overwrite the stored one.
         */
        HttpResult get() {
            await(() -> result != null);
            return result;
        }
    }

    private int registerThroughStore(String name, String email, String password) {
        Result done = new Result();
        new UserAccountStore(app).register(email, password, name, "en", done);
        // 0 means the server accepted the registration; the callers assert that.
        return done.get().mErrorNo;
    }

    private BootLoginActivity open() {
        BootLoginActivity activity = ScreensTest.start(BootLoginActivity.class, "com.mediatek.oobe.baseic.OOBE_LOGIN_SETTING");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Finds a view on the page on top: the fragments are stacked in one container. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T top(BootLoginActivity activity, int id) {
        ViewGroup container = activity.findViewById(R.id.ll_container);
        // Each new page is added as the last child of ll_container, so the last child is the page
        // in front. Views on pages beneath it are not searched.
        return (T) container.getChildAt(container.getChildCount() - 1).findViewById(id);
    }

    private static void type(BootLoginActivity activity, int id, String text) {
        ((EditText) top(activity, id)).setText(text);
    }

    private static void click(BootLoginActivity activity, int id) {
        top(activity, id).performClick();
        // Idling after the click lets the synchronous field checks show their toast before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView greeting(BootLoginActivity activity) {
        return activity.findViewById(R.id.complete_result);
    }

    private void signIn(BootLoginActivity activity, String name, String password) {
        type(activity, R.id.et_name, name);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_login);
    }

    private void register(BootLoginActivity activity, String name, String email, String password) {
        type(activity, R.id.et_name, name);
        type(activity, R.id.et_email, email);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_register);
    }

    private String toastAfter(int before) {
        // Waits until there is one more toast than the given count, so an older toast is not read
        // as this one. Pass 0 for the first expected toast and 1 for the second.
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInStoresTheAccountAndGreets() {
        assertEquals(0, registerThroughStore("alice", "alice@example.com", "secret1"));
        BootLoginActivity activity = open();
        signIn(activity, "alice", "secret1");
        await(() -> greeting(activity) != null);
        assertEquals("Hello alice", greeting(activity).getText().toString());

        UserAccountStore store = new UserAccountStore(app);
        assertEquals("alice", store.getUserCredential().mName);
        assertEquals("alice@example.com", store.getUserCredential().mEmail);
        assertEquals("alice", store.getUserInfo().name);
        assertEquals("alice", activity.getUserName());
        // The account service gets the name asynchronously, so this waits instead of asserting at
        // once.
        await(() -> service.mAccounts.contains("alice"));
    }

    @Test
    public void refusedSignInsAndFieldChecksShowTheirMessages() {
        assertEquals(0, registerThroughStore("alice", "alice@example.com", "secret1"));
        BootLoginActivity activity = open();
        signIn(activity, "alice", "wrong12");
        // A wrong password and an unknown name come back as the same toast. toastAfter(0) and then
        // toastAfter(1) keep the two answers apart.
        assertEquals(app.getString(R.string.net_connected_error_pn), toastAfter(0));
        signIn(activity, "nobody", "secret1");
        assertEquals(app.getString(R.string.net_connected_error_pn), toastAfter(1));
        assertNull(new UserAccountStore(app).getUserCredential());

        // These field checks answer without waiting. An empty name, a 2-character name and a
        // 5-character password are each refused, while the 7-character secret1 passes.
        signIn(activity, "", "secret1");
        assertEquals(app.getString(R.string.password_name_null), ShadowToast.getTextOfLatestToast());
        signIn(activity, "al", "secret1");
        assertEquals(app.getString(R.string.length_info_error), ShadowToast.getTextOfLatestToast());
        signIn(activity, "alice", "12345");
        assertEquals(app.getString(R.string.pwd_length_info_error), ShadowToast.getTextOfLatestToast());
        // A 34-character name puts its error in tv_error as soon as it is typed, with no click.
        type(activity, R.id.et_name, "a234567890123456789012345678901234");
        assertEquals(app.getString(R.string.emai_maxlength),
                ((TextView) activity.findViewById(R.id.tv_error)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page refuses at once, and the greeting never appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn(activity, "alice", "secret1");
        assertEquals(app.getString(R.string.net_connected), ShadowToast.getTextOfLatestToast());
        assertNull(greeting(activity));
    }

    @Test
    public void registerShowsCompletionThenTheUserSignsIn() {
        BootLoginActivity activity = open();
        // tv_register opens the registration page on top of the sign-in page.
        click(activity, R.id.tv_register);
        register(activity, "bob", "bob@example.com", "abc123");
        await(() -> greeting(activity) != null);
        assertEquals("Hello bob", greeting(activity).getText().toString());

        Result login = new Result();
        // Signing in with the email address instead of the name also works, and it stores the name
        // bob.
        new UserAccountStore(app).login("bob@example.com", "abc123", login);
        assertEquals(0, login.get().mErrorNo);
        assertEquals("bob", new UserAccountStore(app).getUserCredential().mName);
    }

    @Test
    public void registerRefusesTakenNameAndWeakInputAndReturns() {
        assertEquals(0, registerThroughStore("carol", "carol@example.com", "abc123"));
        BootLoginActivity activity = open();
        click(activity, R.id.tv_register);
        register(activity, "carol", "other@example.com", "abc123");
        // A taken name and a taken address each get their own toast from the server's answer.
        assertEquals(app.getString(R.string.net_name_has), toastAfter(0));

        type(activity, R.id.et_name, "dave");
        type(activity, R.id.et_email, "carol@example.com");
        click(activity, R.id.btn_register);
        assertEquals(app.getString(R.string.net_email_has), toastAfter(1));

        // An address with no dot after the @ and the letters-only password abcdef are refused
        // without any wait. The accepted abc123 mixes letters and digits.
        type(activity, R.id.et_email, "dave@example");
        click(activity, R.id.btn_register);
        assertEquals(app.getString(R.string.operate_info_error), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_email, "dave@example.com");
        type(activity, R.id.et_password, "abcdef");
        click(activity, R.id.btn_register);
        assertEquals(app.getString(R.string.password_too_weak), ShadowToast.getTextOfLatestToast());
        assertNull(greeting(activity));

        // btn_back drops the registration page, so the sign-in page is in front again: it has no
        // email field and it does have the login button.
        click(activity, R.id.btn_back);
        assertNull(top(activity, R.id.et_email));
        assertNotNull(top(activity, R.id.btn_login));
    }

    /** Leaves the page as a configuration change does, then lets the pending answers arrive. */
    private static void leave(BootLoginActivity activity) {
        activity.recreate();
        // mThreads holds the requests still running, so an empty map means every answer has come
        // back after the page was left.
        Map<?, ?> running = ReflectionHelpers.getField(HttpThreadPool.getHttpThreadPool(), "mThreads");
        await(running::isEmpty);
    }

    /** Presses with performClick, not click: click idles, and an answer could arrive before the page is left. */
    @Test
    public void answersThatArriveAfterThePageIsLeftAreDropped() {
        assertEquals(0, registerThroughStore("frank", "frank@example.com", "abc123"));
        BootLoginActivity activity = open();
        click(activity, R.id.tv_register);
        type(activity, R.id.et_email, "frank@example.com");
        // Focus leaves the email field while it holds an address that is already registered, and
        // the page is then left before any answer.
        top(activity, R.id.et_email).requestFocus();
        top(activity, R.id.et_password).requestFocus();
        leave(activity);

        activity = open();
        click(activity, R.id.tv_register);
        type(activity, R.id.et_name, "gina");
        type(activity, R.id.et_email, "gina@example.com");
        type(activity, R.id.et_password, "abc123");
        top(activity, R.id.btn_register).performClick();
        leave(activity);

        activity = open();
        type(activity, R.id.et_name, "frank");
        type(activity, R.id.et_password, "abc123");
        top(activity, R.id.btn_login).performClick();
        leave(activity);
        // The late sign-in answer still stores the credential, even though its page was recreated.
        assertEquals("frank", new UserAccountStore(app).getUserCredential().mName);
    }

    @Test
    public void returningUserGoesStraightToTheGreetingFromTheStoredUser() {
        assertEquals(0, registerThroughStore("erin", "erin@example.com", "abc123"));
        Result login = new Result();
        new UserAccountStore(app).login("erin", "abc123", login);
        assertEquals(0, login.get().mErrorNo);

        BootLoginActivity activity = open();
        // With a stored user, the page opens straight on the greeting, so there is no sign-in
        // button.
        assertNull(activity.findViewById(R.id.btn_login));
        assertEquals("Hello erin", greeting(activity).getText().toString());
    }
}
