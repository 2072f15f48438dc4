/*
 * Checks how RouterManager.back pops its page history, judged by the events it posts. setUp clears
 * the singleton's private history through reflection, builds a stack of dashboard, web_control and
 * H5 pages a and b, then subscribes. onEvent reduces each finish event to "finish" plus a class
 * name, and each plugin event to its value object. Each test can then compare one list string.
 */
package com.honeywell.platform.router;

import static org.junit.Assert.assertEquals;

import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterManagerTest {

    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(PlatformEvent event) {
        if ("finish_activity_event".equals(event.getEventName())) {
            // The regex strips everything up to the last dot, leaving the simple class name.
            events.add("finish " + event.getBundle().getString("current_page_class").replaceAll(".*\\.", ""));
        } else if ("plugin_event_bus".equals(event.getEventName())) {
            // Keeps only the first brace-delimited object after "value": with no nested braces,
            // e.g. {"index":0,"method":"POP","page_animation":true}.
            events.add(event.getBundle().getString("plugin_event_bus_value").replaceAll(".*\"value\":(\\{[^}]*\\}).*", "$1"));
        }
    }

    @Before
    public void setUp() throws Exception {
        RouterManager router = RouterManager.getInstance();
        // The singleton outlives each test, so its private history is emptied before the stack is
        // rebuilt.
        Field history = RouterManager.class.getDeclaredField("history");
        history.setAccessible(true);
        ((List<?>) history.get(router)).clear();
        router.registerH5Page("a", "PageA");
        router.registerH5Page("b", "PageB");
        // Stack indices count from 0 in this order: dashboard 0, web_control 1, a 2, b 3.
        router.addPageToStack("dashboard", "", false);
        router.addPageToStack("web_control", "", false);
        router.navigate("a", new JSONObject());
        router.navigate("b", new JSONObject());
        ActivityLifecycleHelper.register(this);
    }

    @After
    public void tearDown() {
        ActivityLifecycleHelper.unregister(this);
    }

    @Test
    public void popOneKeepsTheWebActivityWhileAnHtml5PageRemains() {
        // The first back pops b inside the web page (index 0). The second pops a, the last H5
        // page, so the web activity finishes and a POP with index -1 follows.
        RouterManager.getInstance().back(-1, "");
        RouterManager.getInstance().back(-1, "");
        assertEquals("[{\"index\":0,\"method\":\"POP\",\"page_animation\":true}, finish CordovaWebViewActivity, "
                + "{\"index\":-1,\"method\":\"POP\",\"page_animation\":true}]", events.toString());
    }

    @Test
    public void popToTheWebActivityIndexClosesItButNeverTheDashboard() {
        // Popping to web_control's index 1 finishes the web activity but sends no finish for the
        // dashboard.
        RouterManager.getInstance().back(1, "");
        assertEquals("[finish CordovaWebViewActivity, {\"index\":-1,\"method\":\"POP\",\"page_animation\":true}]", events.toString());
    }

    @Test
    public void popToTheIndexOfANativePageOnTopClosesNothing() {
        RouterManager.getInstance().navigate("device-info", new JSONObject());
        // device-info was pushed at index 4, so popping to 4 leaves the top in place and posts
        // nothing.
        RouterManager.getInstance().back(4, "");
        assertEquals("[]", events.toString());
    }
}
