/*
 * Drives CordovaWebViewActivity under Robolectric and plays the page's part. Commands enter
 * through the static CordovaActivity.appView's exec, and answers are read back as the script
 * strings it records in getSentToPage. Each test then checks what the activity started, showed,
 * wrote or sent to the page. The static appView and the RouterManager singleton's history outlive
 * a test, so setUp resets both before each test.
 */
package com.honeywell.hch.swdinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.beforeplay.EnrollDeviceInfoActivity;
import com.honeywell.platform.router.RouterManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CordovaWebViewActivityTest {

    /**
     * Set by open; every test calls open, and tearDown relies on it.
     */
    private ActivityController<CordovaWebViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Cleared so that send and lastToPage only ever reach the web view of the current test.
        CordovaActivity.appView = null;
        // The private history list of the singleton is emptied by reflection. Then dashboard and
        // web_control are pushed, giving the stack as it stands when the web host is open.
        Field history = RouterManager.class.getDeclaredField("history");
        history.setAccessible(true);
        ((List<?>) history.get(RouterManager.getInstance())).clear();
        RouterManager.getInstance().addPageToStack("dashboard", "", false);
        RouterManager.getInstance().addPageToStack("web_control", "", false);
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the activity itself.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    /**
     * The param extra is JSON text such as {"h5_page":"configure"}; setup() runs create, start,
     * resume and visible.
     */
    private CordovaWebViewActivity open(String param) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaWebViewActivity.class);
        controller = Robolectric.buildActivity(CordovaWebViewActivity.class, intent.putExtra("param", param)).setup();
        return controller.get();
    }

    /** Sends a command as the page's cordova.exec would; returns its callback id. */
    static String send(String command, String args) throws Exception {
        // args is inserted unquoted and must be JSON text; send("cmd_router",
        // "{\"method\":\"POP\"}") passes ["cmd_router",{"method":"POP"}].
        return CordovaActivity.appView.exec("HPlus", "sendCommand", "[\"" + command + "\"," + args + "]");
    }

    static String lastToPage() {
        List<String> sent = CordovaActivity.appView.getSentToPage();
        // Throws if nothing has been sent to the page yet.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void launchPageLoadsThenTheH5PageIsRouted() throws Exception {
        CordovaWebViewActivity activity = open("{\"h5_page\":\"configure\"}");
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.appview)).getChildAt(0);
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        send("cmd_router_registerH5Page", "{\"configure\":\"ConfigurePage\"}");

        // Advances the fake main clock ten seconds so that work deferred until the first page load
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(lastToPage(), lastToPage().startsWith("cordova.fireDocumentEvent('sbc_router',"));
        // page_class comes from the registered map keyed by h5_page, and page_param is the launch
        // param unchanged.
        assertTrue(lastToPage(), lastToPage().contains("\"page_class\":\"ConfigurePage\",\"page_param\":{\"h5_page\":\"configure\"},\"method\":\"PUSH\""));
    }

    /** Leaving while the first load waits drops its navigation and its dialog. */
    @Test
    public void leavingDuringTheFirstLoadNavigatesNowhere() throws Exception {
        open("{\"h5_page\":\"configure\"}");
        send("cmd_router_registerH5Page", "{\"configure\":\"ConfigurePage\"}");
        // Destroyed before idling, so the deferred navigation would only run after the activity is
        // gone.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // no web host is started again
        Field history = RouterManager.class.getDeclaredField("history");
        history.setAccessible(true);
        // The serialized history holds no web_control entry, neither the one setUp pushed nor a
        // new one.
        assertFalse(new Gson().toJson(history.get(RouterManager.getInstance())).contains("web_control"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void routerPushStartsTheNativePageOnceAndPopClosesIt() throws Exception {
        CordovaWebViewActivity activity = open("{}");
        send("cmd_router", "{\"method\":\"PUSH\",\"page_name\":\"device-info\"}");
        assertEquals(EnrollDeviceInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes the intent it returns, so null here means only one
        // start.
        assertNull(shadowOf(activity).getNextStartedActivity());

        send("cmd_router", "{\"method\":\"POP\"}");
        // The first POP goes to the page with index -1; the second POP closes the activity.
        assertTrue(lastToPage(), lastToPage().contains("\"index\":-1,\"method\":\"POP\""));
        send("cmd_router", "{\"method\":\"POP\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingOpensAgainAfterTheFirstPageLoad() throws Exception {
        open("{}");
        // Lets the first page load complete before the loading dialog is toggled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        send("cmd_dialog_showLoading", "{\"action\":\"open_loading_action\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        send("cmd_dialog_showLoading", "{\"action\":\"close_loading_action\"}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void confirmDialogAnswersTheIndexPressed() throws Exception {
        open("{}");
        String id = send("cmd_dialog_showConfirm", "{\"title\":\"Delete\",\"message\":\"Sure?\",\"btnStrs\":[\"No\",\"Yes\"],\"redIndex\":[1]}");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
        // The reply is callbackFromNative(id, success, [payload], keepCallback); the right button
        // gives index 1.
        assertEquals("cordova.callbackFromNative('" + id + "',true,[{\"index\":1}],false)", lastToPage());
    }

    @Test
    public void saveTemplateDialogWritesTheNamedTemplate() throws Exception {
        open("{}");
        String id = send("cmd_dialog_saveTemplate", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back must not dismiss the name dialog while it waits for a name.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Flat 1");
        dialog.findViewById(R.id.dialog_right_button).performClick();
        // The template file is named after the entered text, under filesDir/template.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "template/Flat 1").isFile());
        assertEquals("cordova.callbackFromNative('" + id + "',true,[{\"index\":1}],false)", lastToPage());
    }

    @Test
    public void backHomeOpensTheDashboardAndClosesTheWebHost() throws Exception {
        CordovaWebViewActivity activity = open("{}");
        send("cmd_back_home", "{}");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // closed, so the next web page opens a web host on screen
        assertTrue(activity.isFinishing());
    }
}
