/*
 * Reports one of three outcomes: a received string, a timeout, or a failure string.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback;

public interface ResultListener {

    void onReceive(String result);

    void onTimeOut();

    void onFailed(String result);

}
