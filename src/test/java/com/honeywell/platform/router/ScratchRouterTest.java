package com.honeywell.platform.router;

import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import java.lang.reflect.Field;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchRouterTest {
    public static class Rec {
        @Subscribe
        public void on(PlatformEvent e) {
            String n = e.getEventName();
            if (n.equals("finish_activity_event") || n.equals("start_activity_event") || n.equals("plugin_event_bus"))
                System.out.println("   EV " + n + " " + e.getBundle().getString("current_page_class") + " -> " + e.getBundle().getString("next_page_class") + " " + e.getBundle().getString("plugin_event_bus_value"));
        }
    }
    static boolean reg;
    RouterManager fresh() throws Exception {
        RouterManager r = RouterManager.getInstance();
        Field f = RouterManager.class.getDeclaredField("history"); f.setAccessible(true); ((java.util.List) f.get(r)).clear();
        if (!reg) { reg = true; r.registerH5Page("A", "PA"); r.registerH5Page("B", "PB"); r.registerH5Page("C", "PC"); }
        r.addPageToStack("dashboard", "", false);
        r.addPageToStack("web_control", "", false);
        return r;
    }
    void hist(RouterManager r) throws Exception {
        Field f = RouterManager.class.getDeclaredField("history"); f.setAccessible(true);
        StringBuilder sb = new StringBuilder("   HIST");
        for (Object o : (java.util.List) f.get(r)) sb.append(" ").append(((PageEntry) o).getName());
        System.out.println(sb);
    }
    void run(String title, int idx, String page, String... push) throws Exception {
        RouterManager r = fresh();
        for (String p : push) r.navigate(p, new JSONObject());
        System.out.println("-- back:");
        System.out.println("== " + title + " (" + idx + ", '" + page + "')"); hist(r);
        try { r.back(idx, page); } catch (Exception e) { System.out.println("   THROWS " + e); }
        hist(r);
    }
    @Test public void scenarios() throws Exception {
        Rec rec = new Rec();
        ActivityLifecycleHelper.register(rec);
        run("pop -1", -1, "", "A", "B");
        run("pop -1 only h5", -1, "", "A");
        run("pop index 2", 2, "", "A", "B", "C");
        run("pop index 1", 1, "", "A", "B");
        run("pop index 3 (top)", 3, "", "A", "B");
        run("pop to A", -1, "A", "A", "B", "C");
        run("pop to web_control", -1, "web_control", "A", "B");
        run("pop to dashboard", -1, "dashboard", "A", "device-info");
        run("pop to device-info", -1, "device-info", "A", "device-info", "B");
        run("pop -2", -2, "", "A", "B", "C");
        ActivityLifecycleHelper.unregister(rec);
    }
}
