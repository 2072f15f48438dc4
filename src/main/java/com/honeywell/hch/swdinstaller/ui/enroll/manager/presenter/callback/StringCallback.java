/*
 * Single-method callback that delivers one string result.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback;

public interface StringCallback {

    void onResult(String result);

}
