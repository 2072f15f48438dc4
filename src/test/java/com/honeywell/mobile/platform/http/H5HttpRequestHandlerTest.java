/*
 * Drives the HPlus plugin's cmd_api_send command through a CordovaWebView against a MockWebServer.
 * The api.base.url system property points the plugin at the server. The call helper reads each
 * answer back from the messages the web view sent to the page. The tests check that a cookie set
 * by one response rides on the next request, and that an error status or an unreachable server is
 * answered with a false result.
 */
package com.honeywell.mobile.platform.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.honeywell.hch.swdinstaller.framework.session.SessionManager;
import com.honeywell.platform.connector.HPlusPlugin;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5HttpRequestHandlerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    private CordovaWebView page;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getPort());
        // Resetting the session keeps a cookie from an earlier test off these requests.
        SessionManager.setSessionId("");
        page = new CordovaWebView(RuntimeEnvironment.getApplication(),
                Collections.singletonMap("HPlus", HPlusPlugin.class.getName()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("api.base.url");
    }

    /**
     * exec returns the callback id, and the helper polls up to 100 times at 50 ms for that id's
     * callback. It returns the text after the first comma: success flag, argument array and keep
     * flag with the closing paren, for example true,[{...}],false).
     */
    private String call(String args) throws Exception {
        String id = page.exec("HPlus", "sendCommand", "[\"cmd_api_send\"," + args + "]");
        for (int i = 0; i < 100; i++) {
            for (String sent : page.getSentToPage()) {
                if (sent.startsWith("cordova.callbackFromNative('" + id + "',")) {
                    return sent.substring(sent.indexOf(',') + 1);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer for " + id);
    }

    @Test
    public void apiCallCarriesTheSessionCookieTheServerSet() throws Exception {
        // Responses are served in order: the login gets the Set-Cookie header and the rooms call
        // gets the body.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "SESSION=abc; Path=/").setBody("{}"));
        server.enqueue(new MockResponse().setBody("{\"rooms\":2}"));

        call("{\"api\":\"/login\",\"method\":\"POST\",\"data\":{\"user\":\"u\"}}");
        assertEquals("{\"user\":\"u\"}", server.takeRequest().getBody().readUtf8());
        // The response body comes back as a string inside data, which is why its quotes are
        // escaped in the expected text.
        assertEquals("true,[{\"code\":200,\"data\":\"{\\\"rooms\\\":2}\"}],false)", call("{\"api\":\"/rooms\"}"));
        assertEquals("SESSION=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void failuresAnswerFalse() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        assertTrue(call("{\"api\":\"/rooms\"}").startsWith("false,[{\"code\":500"));
        // With the server gone the request cannot connect, and that is answered as code -1 instead
        // of an HTTP status.
        server.shutdown();
        assertEquals("false,[{\"code\":-1}],false)", call("{\"api\":\"/rooms\"}"));
    }
}
