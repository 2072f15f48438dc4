package com.honeywell.platform.core;

import com.honeywell.hch.swdinstaller.framework.http.SocketMessage;

/**
 * Base of the platform's device managers: each answers the web page's socket messages.
 */
public abstract class PlatformBase {

    public abstract void handleMessage(SocketMessage msg);
}
