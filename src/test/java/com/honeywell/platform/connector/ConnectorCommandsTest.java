/*
 * Tests the dispatch of HPlusPlugin.sendCommand through a CordovaWebView with only that plugin
 * registered. send wraps a command and its JSON arguments into the exec array and returns the
 * callback id. answer polls for the nth callback sent for that id, because socket commands can
 * answer more than once while kept open. The tests cover the info commands, socket send with a
 * kept callback and a timeout, array data, cancel, saving a template and opening a URL.
 */
package com.honeywell.platform.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectorCommandsTest {

    private CordovaWebView page;

    @Before
    public void setUp() {
        // A new web view for each test, with only the plugin under the name "HPlus" that exec
        // uses.
        page = new CordovaWebView(RuntimeEnvironment.getApplication(),
                Collections.singletonMap("HPlus", HPlusPlugin.class.getName()));
    }

    private String send(String command, String args) throws Exception {
        // args must already be JSON text, since it is spliced in after the command name without
        // escaping.
        return page.exec("HPlus", "sendCommand", "[\"" + command + "\"," + args + "]");
    }

    /**
     * n counts callbacks for the id from 0 in the order sent. The full sent list is rescanned on
     * every pass, about 5 s in all.
     */
    private String answer(String id, int n) throws Exception {
        for (int i = 0; i < 50; i++) {
            List<String> found = new ArrayList<>();
            for (String sent : page.getSentToPage()) {
                if (sent.startsWith("cordova.callbackFromNative('" + id + "',")) {
                    found.add(sent);
                }
            }
            if (found.size() > n) {
                return found.get(n);
            }
            Thread.sleep(100);
        }
        // The message includes everything sent to the page, so a wrong id or shape shows up in the
        // failure.
        throw new AssertionError("no answer " + n + " for " + id + " in " + page.getSentToPage());
    }

    @Test
    public void infoCommandsAnswerTheirCallbacks() throws Exception {
        assertTrue(answer(send("cmd_get_mobile_info", "{}"), 0).contains("\"systemType\":\"android\""));
        assertTrue(answer(send("cmd_platform_getInfo", "{}"), 0).contains("\"nativeVersion\""));
    }

    @Test
    public void socketSendIsAnsweredThenTimesOut() throws Exception {
        // With keep true the first answer is an empty success that stays open (final true). After
        // the timeout of 1 comes failure code -1001, which closes it.
        String id = send("cmd_socket_send", "{\"msgType\":\"t1\",\"msgData\":\"{}\",\"msgFlag\":0,\"timeout\":1,\"keep\":true}");
        assertEquals("cordova.callbackFromNative('" + id + "',true,[],true)", answer(id, 0));
        assertEquals("cordova.callbackFromNative('" + id + "',false,[{\"code\":-1001}],false)", answer(id, 1));
    }

    @Test
    public void socketSendWithArrayDataIsAnswered() throws Exception {
        // msgData may be JSON array text; a send with msgFlag 1 is answered with code 0.
        String id = send("cmd_socket_send", "{\"msgType\":\"cmd_room_getList\",\"msgData\":\"[]\",\"msgFlag\":1,\"timeout\":3}");
        assertTrue(answer(id, 0).startsWith("cordova.callbackFromNative('" + id + "',true,[{\"code\":0,"));
    }

    @Test
    public void socketCancelAnswersBothCallers() throws Exception {
        // A timeout of -1 leaves the send pending until cancel. The pending send then gets a
        // second callback, after its kept acknowledgement, marked ignore, and the cancel call gets
        // an empty success.
        String pending = send("cmd_socket_send", "{\"msgType\":\"t2\",\"msgData\":\"{}\",\"msgFlag\":0,\"timeout\":-1,\"keep\":true}");
        String cancel = send("cmd_socket_cancel", "{\"msgType\":\"t2\"}");
        assertEquals("cordova.callbackFromNative('" + pending + "',true,[{\"ignore\":true}],false)", answer(pending, 1));
        assertEquals("cordova.callbackFromNative('" + cancel + "',true,[],false)", answer(cancel, 0));
    }

    @Test
    public void templateSaveWritesTemplateOne() throws Exception {
        // Waiting for the answer ensures the file exists before it is checked; with empty
        // arguments it is saved as "Template 1".
        answer(send("cmd_template_save", "{}"), 0);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "template/Template 1").isFile());
    }

    @Test
    public void urlOpenAsksForABrowser() throws Exception {
        // The view intent is started on the application context, so it is read from the
        // application's shadow with no wait.
        send("cmd_url_open", "{\"url\":\"https://example.com/help\"}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
    }
}
