/*
 * Creates and holds its own EnrollSession, beside a fixed tag string, a state count of zero and
 * six as a retry limit.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager;

public class SmartLinkUiManager {
    private final String UI_MANAGER_TAG = "SmartLinkUiManager";
    private final int stateCount = 0;
    private final int maxRetries = 6;
    private EnrollSession session;

    public SmartLinkUiManager() {
        session = new EnrollSession();
    }


}
