/*
 * Empty marker interface with no methods.
 */
package com.honeywell.hch.swdinstaller.framework.api.callback;

public interface NetworkCallback {
}
