package com.honeywell.hch.swdinstaller;

/**
 * Helper called when the app starts.
 */
public class StartupHelper {
    /**
     * Runs first in InstallerApplication.onCreate, before the connectors and logging are
     * initialized.
     */
    public static void prepare() {
    }
}
