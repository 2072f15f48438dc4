/*
 * Holds one routable page: its registered name, its kind as the router's "native" or "html5"
 * string, the class to open, and an optional sub-page. The router copies registry entries into
 * fresh instances, then sets the animation and parameters for each opening.
 */
package com.honeywell.platform.router;

import org.json.JSONObject;

public class PageEntry {

    private String name;
    private String type;
    private String className;
    private boolean  animated = false;
    /**
     * Stays empty unless the four-argument constructor is used; the router adds a sub_page extra
     * only when this is non-empty.
     */
    private String subPage = "";
    private JSONObject param;

    public PageEntry(String name, String type, String className) {
        this.name = name;
        this.type = type;
        this.className = className;
    }

    public PageEntry(String name, String type, String className,String subPage) {
        this.name = name;
        this.type = type;
        this.className = className;
        this.subPage = subPage;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setParam(JSONObject param) {
        this.param = param;
    }

    public String getSubPage() {
        return subPage;
    }
}
