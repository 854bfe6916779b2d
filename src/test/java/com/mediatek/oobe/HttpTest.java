/*
 * Exercises the SDK's HTTP helper against a local user-center server. Requests built by api go out
 * as GET, HEAD or POST, and the response handler reads the status and body on the request's
 * thread. The callback is checked to run on the main looper. The other tests cover the
 * duplicate-URL rule, the limit on running requests, and the error numbers for no host, no server
 * and no network.
 */
package com.mediatek.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velsatec.misdk.account.UserAccountStore;
import com.velsatec.misdk.http.HttpHelper;
import com.velsatec.misdk.http.HttpParam;
import com.velsatec.misdk.http.HttpResponseHandler;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.usercenter.UserCenterServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private final HttpHelper helper = HttpHelper.getHttpHelper();
    private UserCenterServer server;

    @Before
    public void startServer() throws Exception {
        server = UserCenterServer.startLocal();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static HttpParam api(int method, String mcd) {
        // Every request shares the server settings from Configuration and the /userCenter/api
        // path. Only mcd differs, so two requests with the same mcd have the same URL.
        return new HttpParam().setMethod(method).setScheme(Configuration.getServerScheme())
                .setHost(Configuration.getServerAddress()).setPort(Configuration.getServerPort())
                .setPath("/userCenter/api").addParam("mcd", mcd);
    }

    /** Keeps what the server answered; runs on the request's thread. */
    static class Body extends HttpResponseHandler {
        volatile int status;
        volatile String content;

        @Override
        public void handler(HttpResult result, CloseableHttpResponse response) {
            // The response is null when none came, which leaves status at 0 and content null.
            if (response != null) {
                status = response.getStatusLine().getStatusCode();
                content = getChunkedContent(response);
            }
        }
    }

    static class Answer extends AccountTest.Result {
        volatile boolean onLooper;

        @Override
        public void httpResult(HttpResult result) {
            // onLooper is recorded before super stores the result, because get returns as soon as
            // result is set and send then reads onLooper.
            onLooper = Looper.myLooper() == Looper.getMainLooper();
            super.httpResult(result);
        }
    }

    private Body send(HttpParam param, Answer answer) {
        Body body = new Body();
        // addRequest returns false when it refuses a request, so true means the request was
        // queued.
        assertTrue(helper.addRequest(param.setResponseHandler(body).setCallback(answer)));
        assertEquals(0, answer.get().mErrorNo);
        assertTrue(answer.onLooper);
        return body;
    }

    @Test
    public void getHeadAndPostReachTheServerAndAnswerOnTheLooper() {
        Answer registered = new Answer();
        new UserAccountStore(RuntimeEnvironment.getApplication()).register("bob@example.com", "abc123", "bob", null, registered);
        assertEquals(0, registered.get().mErrorNo);

        // The test uses 0, 1 and 2 as GET, HEAD and POST. This GET asks about bob, registered just
        // before, and expects the body {"code":6113}.
        Body get = send(api(0, "21007").addParam("username", "bob"), new Answer());
        assertEquals("{\"code\":6113}", get.content);

        Body head = send(api(1, "21007"), new Answer());
        assertEquals(200, head.status);
        assertNull(head.content);

        Answer posted = new Answer();
        Body post = send(api(2, "21007").addForm("username", "zed"), posted);
        assertEquals("{\"code\":1}", post.content);
        // Sending the form body reports upload progress above 0 bytes.
        assertTrue(posted.uploaded > 0);
    }

    @Test
    public void duplicateUrlSwapsInItsCallbackAndAtMostTenRun() throws Exception {
        ServerSocket silent = new ServerSocket(0);
        // Points the proxy port at a socket that never replies, so the requests below are meant to
        // stay running until it is closed.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        AccountTest.Result first = new AccountTest.Result();
        AccountTest.Result duplicate = new AccountTest.Result();
        assertTrue(helper.addRequest(api(0, "0").setCallback(first)));
        // This URL matches a running request, so it is refused and its callback takes the first
        // one's place: duplicate gets the answer and first never does.
        assertFalse(helper.addRequest(api(0, "0").setCallback(duplicate)));
        List<AccountTest.Result> others = new ArrayList<AccountTest.Result>();
        for (int i = 1; i < 10; i++) {
            AccountTest.Result other = new AccountTest.Result();
            others.add(other);
            assertTrue(helper.addRequest(api(0, String.valueOf(i)).setCallback(other)));
        }
        // Ten now run, with mcd 0 to 9, so an eleventh distinct URL is refused.
        assertFalse(helper.addRequest(api(0, "10").setCallback(new AccountTest.Result())));

        silent.close();
        // Closing the socket ends each request without a response, so each callback gets -1.
        assertEquals(-1, duplicate.get().mErrorNo);
        for (AccountTest.Result other : others) {
            assertEquals(-1, other.get().mErrorNo);
        }
        assertNull(first.result);
    }

    @Test
    public void missingOrUnreachableHostGivesNoAnswer() {
        assertFalse(helper.addRequest(new HttpParam().setCallback(new Answer())));

        server.stop();
        AccountTest.Result unreachable = new AccountTest.Result();
        assertTrue(helper.addRequest(api(0, "21007").setCallback(unreachable)));
        // The request is accepted, but the stopped server gives no response, so the answer is -1.
        assertEquals(-1, unreachable.get().mErrorNo);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AccountTest.Result offline = new AccountTest.Result();
        new UserAccountStore(RuntimeEnvironment.getApplication()).validateUsername("bob", offline);
        // With no active network the store answers -7, not the -1 of a request that was sent.
        assertEquals(-7, offline.get().mErrorNo);
    }
}
