/*
 * Routes page names either to Android activities or to pages inside a single web activity, and
 * keeps a history list that mirrors what is open. navigate resolves a name through the static
 * registry. Native pages become a start_activity_event. Html5 pages either start the web activity
 * with the page name in its parameters or, when that activity is already in history, send a PUSH
 * router message over the plugin event bus. back trims history, posts finish_activity_event for
 * native entries, sends a POP message with the remaining html5 index, and may reopen the target.
 * getInstance is the only path that registers the default pages.
 */
package com.honeywell.platform.router;

import android.os.Bundle;

import com.honeywell.hch.swdinstaller.CordovaWebViewActivity;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.hch.swdinstaller.ui.SelectTemplateActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApConnectResultActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApEnrollChoiceActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApEnrollModelChoiceActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApPhoneToDeviceActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApSubEnrollChoiceActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.beforeplay.EnrollDeviceInfoActivity;
import com.honeywell.hch.swdinstaller.ui.splash.SplashActivity;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RouterManager {


    private static final String logTag = "b";

    /**
     * Created lazily by getInstance, which is also the only caller of registerDefaultPages.
     */
    private static RouterManager instance;

    /**
     * 关于页面的名字的命名:
     * 所有页面进行的操作（打开和关闭）都必须要在这里注册, 否则无法进行操作
     */

    public static final String PAGE_DASHBOARD = "dashboard";
    /**
     * Name of the web activity entry; openPage also builds this entry directly when it must start
     * the web activity for an html5 page or an unknown name.
     */
    public static final String PAGE_DASHBOARD_H5 = "web_control";
    public static final String PAGE_CHOICE_MODE_AP = "enroll-choice-mode";
    public static final String PAGE_CHOICE_SUB_AP = "enroll-sub-choice";
    public static final String PAGE_ENROLL_BY_AP = "enroll-ap-2-device";
    public static final String PAGE_ENROLL_RESULT = "enroll-ap-result";
    public static final String PAGE_ENROLL_MODEL_CHOICE = "enroll-mode-choice";
    public static final String PAGE_ENROLL_DEVICE_INFO = "device-info";
    public static final String PAGE_SPLASH = "splash";
    public static final String PAGE_TEMPLATE_SELECT = "template-select";

    /**
     * 已注册的页面
     */
    private static final List<PageEntry> pageRegistry = new ArrayList<>();
    /**
     * 加载过的页面栈
     */
    private List<PageEntry> history = new ArrayList<>();

    /**
     * Maps each built-in page name to its activity, all as native entries; it runs once, when the
     * singleton is created. A page missing from the registry cannot be opened, since openPage only
     * resolves names found here.
     */
    private void registerDefaultPages() {
        pageRegistry.add(new PageEntry(PAGE_DASHBOARD, "native", MainActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_DASHBOARD_H5, "native", CordovaWebViewActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_CHOICE_MODE_AP, "native", ApEnrollChoiceActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_CHOICE_SUB_AP,"native",ApSubEnrollChoiceActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_ENROLL_MODEL_CHOICE, "native", ApEnrollModelChoiceActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_ENROLL_DEVICE_INFO, "native", EnrollDeviceInfoActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_ENROLL_BY_AP, "native", ApPhoneToDeviceActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_ENROLL_RESULT, "native", ApConnectResultActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_SPLASH,"native",SplashActivity.class.getName()));
        pageRegistry.add(new PageEntry(PAGE_TEMPLATE_SELECT,"native", SelectTemplateActivity.class.getName()));
    }

    /**
     * @name registerH5Page
     * @description 注册H5页面 name 外部注册名字 className 被注册的页面Activity名字
     */
    public void registerH5Page(String name, String className) {
        AppLogger.log(AppLogger.LogLevel.DEBUG, logTag, "registerH5Page:" + name);
        // A name already in the registry is refused, so registering it again adds no duplicate.
        if (findPage(name) == null) {
            pageRegistry.add(new PageEntry(name, "html5", className));
        } else {
            AppLogger.log(AppLogger.LogLevel.ERROR, "RouterManager", name + " has exist");
        }
    }

    /**
     * Removes earlier copies of the page being opened from history. It then takes the class of the
     * topmost native entry as the current activity, records the new page and posts the start
     * request. The pruning loop stops before the last history element, so the top entry is never
     * removed here.
     */
    private void startPage(PageEntry pageEntry, Bundle bundle, boolean longBackHome) {

        List<PageEntry> tempHistory = new ArrayList<>();
        for (int i = 0; i < history.size() - 1; i++) {
            if (history.get(i).getName().equals(pageEntry.getName())) {
                tempHistory.add(history.get(i));
            }
        }
        if (tempHistory.size() > 0) {
            history.removeAll(tempHistory);
        }

        String currentPageClass = "";
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).getType().equals("native")) {
                currentPageClass = history.get(i).getClassName();
                break;
            }
        }

        // With no native page in history there is no current activity to start from, so nothing is
        // pushed or posted; history must already hold a native entry, for example one added
        // through addPageToStack, before navigation does anything.
        if (StringUtils.isEmpty(currentPageClass)) {
            return;
        }
        // The dashboard is never pushed, so navigating to it does not grow history.
        if (!PAGE_DASHBOARD.equals(pageEntry.getName())) {
            pushHistory(pageEntry);
        }
        bundle.putString("current_page_class", currentPageClass);
        bundle.putString("next_page_class", pageEntry.getClassName());
        // isback carries longBackHome, which closePages sets to true when it reopens a target.
        bundle.putBoolean("isback", longBackHome);
        if (!StringUtils.isEmpty(pageEntry.getSubPage())) {
            bundle.putString("sub_page", pageEntry.getSubPage());
        }
        ActivityLifecycleHelper.postMessage("start_activity_event", bundle);
    }

    private void pushHistory(PageEntry pageEntry) {
        history.add(pageEntry);
    }

    /**
     * Appends a copy of the registered entry to history without posting any event, so it records a
     * page that is already shown. An unknown name adds nothing. If jsonStr is not valid JSON, the
     * exception is caught inside the try and the entry is not added.
     */
    public void addPageToStack(String pageName, String jsonStr, boolean animation) {
        try {
            for (PageEntry pageEntry : pageRegistry) {
                if (pageEntry.getName().equals(pageName)) {
                    PageEntry newEntry = new PageEntry(pageName, pageEntry.getType(), pageEntry.getClassName());
                    newEntry.setAnimated(animation);
                    if (!StringUtils.isEmpty(jsonStr)) {
                        newEntry.setParam(new JSONObject(jsonStr));
                    }
                    history.add(newEntry);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Drops every history entry with this class name, not just the top one, and posts no events.
     */
    public void removeByClassName(String className) {
        if (history.isEmpty()) {
            return;
        }
        List<PageEntry> tempHistory = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getClassName().equals(className)) {
                tempHistory.add(history.get(i));
            }
        }
        if (!tempHistory.isEmpty()) {
            history.removeAll(tempHistory);
        }
    }

    /**
     * Works like removeByClassName but matches on the page name.
     */
    public void removeByName(String name) {
        if (history.isEmpty()) {
            return;
        }
        List<PageEntry> tempHistory = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getName().equals(name)) {
                tempHistory.add(history.get(i));
            }
        }
        if (!tempHistory.isEmpty()) {
            history.removeAll(tempHistory);
        }
    }

    /**
     * Three modes. count >= 0 collects everything above index count. A negative count with a
     * target collects pages above the target. In both, a native page left with no html5 page above
     * it (the web activity) is collected too. A negative count with no target collects the top
     * |count| pages. Dashboard entries are never collected by the first two modes.
     */
    private List<PageEntry> collectPagesToClose(int count, String targetPage) {
        List<PageEntry> pagesToClose = new ArrayList<>();
        if (history.size() > 0) {
            if (count >= 0) {
                // Walks from the top down to index count + 1; for example, with five entries and
                // count 1, indexes 4, 3 and 2 are collected.
                for (int i = history.size() - 1; i > count; i--) {
                    if (!PAGE_DASHBOARD.equals(history.get(i).getName())) {
                        pagesToClose.add(history.get(i));
                    }
                }

                if (count + 1 < history.size() && history.get(count).getType().equals("native")) {
                    if (history.get(count + 1).getType().equals("html5")) {
                        pagesToClose.add(history.get(count));
                    }
                }
            } else {
                if (!StringUtils.isEmpty(targetPage)) {
                    int htmlCount = 0;
                    int i = history.size() - 1;
                    for (; i >= 0; i--) {
                        // The target itself is kept, and the entries above it are collected in
                        // top-down order.
                        if (!PAGE_DASHBOARD.equals(history.get(i).getName()) && !targetPage.equals(history.get(i).getName())) {
                            pagesToClose.add(history.get(i));
                        }
                        // Reaching the target stops the walk; htmlCount is raised only when the
                        // target's type is native.
                        if (history.get(i).getName().equals(targetPage)) {
                            if (history.get(i).getType() == "native") {
                                htmlCount++;
                            }
                            break;
                        }
                    }
                    // i ends at -1 when the target is not in history, so this step is skipped and
                    // every non-dashboard entry has already been collected.
                    if (i >= 0 && htmlCount != 0) {
                        if (history.get(i + 1).getType().equals("html5")) {
                            pagesToClose.add(history.get(i));
                        }
                    }
                } else {
                    // Takes up to |count| entries from the top but never the bottom one; for
                    // example, count -3 with three entries collects only indexes 2 and 1.
                    for (int n = 0; n < Math.abs(count); n++) {
                        if (history.size() > n + 1) {
                            pagesToClose.add(history.get(history.size() - 1 - n));
                        }
                    }
                    int htmlPageCount = 0;
                    if (history.size() > 0 && history.size() >= 0) {
                        for (int k = history.size() - 1; k >= 0; k--) {
                            if (history.get(k).getType().equals("html5")) {
                                htmlPageCount++;
                            }
                        }
                    }
                    // When the top entry is the only html5 page, the native entry right below it
                    // is closed as well, unless that entry is the dashboard.
                    if (history.get(history.size() - 1).getType().equals("html5")) {
                        if (htmlPageCount == 1) {
                            if (history.size() - 2 >= 0 && history.get(history.size() - 2).getType().equals("native") && !isDashboard(history.get(history.size() - 2).getName())) {
                                pagesToClose.add(history.get(history.size() - 2));
                            }
                        }
                    }

                }
            }
        }
        return pagesToClose;
    }

    private boolean isDashboard(String pageName) {
        if (PAGE_DASHBOARD.equals(pageName)) {
            return true;
        }
        return false;
    }

    private boolean hasPage(String pageName) {
        boolean hasPage = false;
        for (int i = 0; i < history.size(); i++) {
            if (pageName.equals(history.get(i).getName())) {
                hasPage = true;
                break;
            }
            if (isDashboard(pageName)) {
                if (isDashboard(history.get(i).getName())) {
                    hasPage = true;
                }
            }
        }
        return hasPage;
    }

    /**
     * Closing to the dashboard keeps only the bottom history entry. Any other target goes through
     * collectPagesToClose, and the POP and reopen steps run only when something was collected.
     */
    private void closePages(int count, String targetPage) {
        List<PageEntry> pagesToClose;
        if (PAGE_DASHBOARD.equals(targetPage)) {
            pagesToClose = getPagesExceptRoot();
        } else {
            pagesToClose = collectPagesToClose(count, targetPage);
            if (!StringUtils.isEmpty(targetPage) && pagesToClose.size() == 0) {
                // When nothing is found to close for a named target, the target is opened instead,
                // with isback true, and the method then returns at the empty check below.
                openPage(targetPage, null, false, true);
            }
        }

        if (pagesToClose.size() == 0) return;

        // History is trimmed first. The list is then walked backwards, and each native entry gets
        // a finish_activity_event naming its class, while html5 entries are closed only through
        // the POP message below.
        history.removeAll(pagesToClose);
        for (int i = pagesToClose.size() - 1; i >= 0; i--) {
            if (pagesToClose.get(i).getType().equals("native")) {
                Bundle bundle = new Bundle();
                bundle.putString("current_page_class", pagesToClose.get(i).getClassName());
                ActivityLifecycleHelper.postMessage("finish_activity_event", bundle);
            }
        }

        // Starting at -1 turns the count into the zero-based index of the last remaining html5
        // page; for example, two html5 entries left give 1, and none give -1.
        int htmlPageCount = -1;
        if (history.size() > 0 && history.size() >= 0) {
            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).getType().equals("html5")) {
                    htmlPageCount++;
                }
            }
        }
        // html 页面的历史
        sendPopEvent(htmlPageCount, true);
        // A native target is opened again after the pop, with isback true when it is still in
        // history; an html5 or unregistered target gets no further call.
        PageEntry targetEntry = findPage(targetPage);
        if (targetEntry != null) {
            if (targetEntry.getType().equals("native")) {
                if (hasPage(targetPage)) {
                    openPage(targetPage, null, true, true);
                } else {
                    openPage(targetPage, null, true, false);
                }
            }
        }
    }

    /**
     * Returns every history entry above index 0, so closing to the dashboard leaves exactly one
     * entry.
     */
    private List<PageEntry> getPagesExceptRoot() {
        List<PageEntry> pagesExceptRoot = new ArrayList<>();
        for (int i = 1; i < history.size(); i++) {
            pagesExceptRoot.add(history.get(i));
        }
        return pagesExceptRoot;
    }

    /**
     * Wraps the POP message for the web page in a plugin_event_bus post under the sbc_router
     * message key.
     */
    private void sendPopEvent(int index, boolean hasRound) {
        Bundle bundle = new Bundle();
        bundle.putString("message", "sbc_router");
        bundle.putString("plugin_msg_key", "{}");
        String msg = buildPopMessage(index, hasRound);
        bundle.putString("plugin_event_bus_value", msg);
        ActivityLifecycleHelper.postMessage("plugin_event_bus", bundle);
    }

    /**
     * Searches only the registry, not history, and returns the first entry with a matching name or
     * null.
     */
    private PageEntry findPage(String pageName) {
        PageEntry tagetPageEntry = null;
        for (PageEntry pageEntry : pageRegistry) {
            if (pageEntry.getName().equals(pageName)) {
                tagetPageEntry = pageEntry;
                break;
            }
        }
        return tagetPageEntry;
    }

    /**
     * Uses the first registry entry with a matching name. Native pages start their activity
     * through startPage. An html5 page starts the web activity with its name as h5_page when none
     * is in history, and otherwise is pushed into the running web page. An unknown name is logged,
     * and the web activity is still started, without h5_page, if it is absent.
     */
    private void openPage(String pageName, JSONObject params, boolean hasRound, boolean longBackHome) {
        for (PageEntry pageEntry : pageRegistry) {
            if (pageEntry.getName().equals(pageName)) {
                if (params == null) {
                    params = new JSONObject();
                }
                // Building a fresh entry for each opening keeps per-call animation and parameters
                // off the shared registry template.
                PageEntry newEntry = new PageEntry(pageEntry.getName(), pageEntry.getType(), pageEntry.getClassName(),pageEntry.getSubPage());
                newEntry.setAnimated(hasRound);
                newEntry.setParam(params);

                if ("native".equals(pageEntry.getType())) {

                    Bundle bundle = new Bundle();
                    bundle.putString("param", params.toString());
                    startPage(newEntry, bundle, longBackHome);
                    return;
                } else if ("html5".equals(pageEntry.getType())) {
                    if (!hasWebActivity()) {
                        Bundle bundle = new Bundle();
                        try {
                            params.put("h5_page", pageEntry.getName());
                            bundle.putString("param", params.toString());
                            bundle.putBoolean("has_animation", false);
                            // The entry pushed to history here is the web activity, not the html5
                            // page; the page name travels only in h5_page.
                            startPage(new PageEntry(PAGE_DASHBOARD_H5, "native", CordovaWebViewActivity.class.getName()), bundle, longBackHome);

                            return;
                        } catch (Exception e) {
                            // If writing h5_page fails, the loop goes on to later registry entries
                            // and reaches the not-found path if none match.
                            continue;
                        }
                    } else {
                        if (history.size() > 0) {
                            // A page that is already on top is refused, so no duplicate PUSH is
                            // sent.
                            if (history.get(history.size() - 1).getName().equals(newEntry.getName())) {
                                AppLogger.log(AppLogger.LogLevel.ERROR, logTag, newEntry.getName() + " has opened!");
                                return;
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("plugin_msg_key", "{}");
                        bundle.putString("message", "sbc_router");
                        String msg = buildPushMessage(pageEntry.getClassName(), params, "push", hasRound);
                        bundle.putString("plugin_event_bus_value", msg);
                        ActivityLifecycleHelper.postMessage("plugin_event_bus", bundle);
                        // The html5 page is recorded directly, because startPage is not called on
                        // this path.
                        pushHistory(newEntry);
                        return;
                    }
                }
            }
        }
        AppLogger.log(AppLogger.LogLevel.ERROR, "RouterManager", pageName + " not found!");

        if (!hasWebActivity()) {
            try {
                if (params == null) {
                    params = new JSONObject();
                }
                Bundle bundle = new Bundle();
                bundle.putString("param", params.toString());
                bundle.putBoolean("has_animation", false);
                startPage(new PageEntry(PAGE_DASHBOARD_H5, "native", CordovaWebViewActivity.class.getName()), bundle, longBackHome);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks for any history entry whose class name contains CordovaWebViewActivity; html5
     * navigation uses this to choose between starting the web activity and pushing into it.
     */
    private boolean hasWebActivity() {
        boolean hasWeb = false;
        if (history.size() > 0) {
            for (int i = history.size() - 1; i >= 0; i--) {
                if (history.get(i).getClassName().contains("CordovaWebViewActivity")) {
                    hasWeb = true;
                    break;
                }
            }
        }
        if (!hasWeb) {
            AppLogger.log(AppLogger.LogLevel.DEBUG, logTag, "has web activity");
        }
        return hasWeb;
    }

    /**
     * Builds the JSON the web page reads, whose value holds page_class, page_param, page_animation
     * and the fixed method PUSH. A JSON error yields the string "{}".
     */
    private String buildPushMessage(String className, JSONObject pageParam, String method, boolean roundaAnimation) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("message", "sbc_router");

            JSONObject value = new JSONObject();
            value.put("page_class", className);
            value.put("page_param", pageParam);
            value.put("method", "PUSH");
            value.put("page_animation", roundaAnimation);

            msg.put("value", value);
            msg.put("param", new JSONObject());
            return msg.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Same layout as buildPushMessage, but with method POP and the html5 index the web page should
     * return to.
     */
    private String buildPopMessage(int index, boolean roundaAnimation) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("message", "sbc_router");


            JSONObject value = new JSONObject();
            value.put("index", index);
            value.put("method", "POP");
            value.put("page_animation", roundaAnimation);

            msg.put("value", value);
            msg.put("param", new JSONObject());
            return msg.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Creates the single router and fills the static registry on first call only.
     */
    public static RouterManager getInstance() {
        if (instance == null) {
            instance = new RouterManager();
            instance.registerDefaultPages();
        }
        return instance;
    }

    /**
     * Opens a page as forward navigation, so isback is false.
     */
    public void navigate(String pageName, JSONObject param, boolean hasAnimation) {
        openPage(pageName, param, hasAnimation, false);
    }

    /**
     * Same as the three-argument form with animation off.
     */
    public void navigate(String pageName, JSONObject param) {
        openPage(pageName, param, false, false);
    }

    /**
     * A count of zero or more closes everything above that history index. A negative count with
     * pageName closes back to that page, and a negative count without one closes the top |count|
     * pages. The dashboard name keeps only the root.
     */
    public void back(int count, String pageName) {
        closePages(count, pageName);
    }

}
