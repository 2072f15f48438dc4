/*
 * Sends a queue of command strings one at a time through the shared socket client and issues the
 * next only after the previous reply arrives. startReplace stores the list and the listener, then
 * sends the head. Each successful reply sends the next command until the list is empty, then
 * reports complete. Any failure or timeout stops the chain and reports fail.
 */
package com.honeywell.hch.swdinstaller.model.template;

import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;

import java.util.LinkedList;

public class TemplateReplaceManager {

    LinkedList<String> cmdList;

    private EnrollmentWifi20Client mSocketClient;

    private OnReplaceListener mListener;

    public void startReplace(LinkedList<String>  cmdList , OnReplaceListener listener){
        // The caller's list is stored by reference and consumed in place as commands are popped.
        this.cmdList = cmdList;
        mSocketClient = EnrollmentWifi20Client.getInstance();
        this.mListener = listener;
        // The list must hold at least one command, because getFirst throws on an empty list.
        request(cmdList.getFirst());
        cmdList.pop();
    }

    private void request(String cmd){
        mSocketClient.commonRequest(cmd, new ResultListener() {
            @Override
            public void onReceive(String result) {
                if(cmdList.size() > 0) {
                    request(cmdList.getFirst());
                    cmdList.pop();
                }else{
                    mListener.complete();
                }
            }

            @Override
            public void onFailed(String msg) {
                mListener.fail();
            }

            @Override
            public void onTimeOut() {
                mListener.fail();
            }
        });
    }

    public interface OnReplaceListener{
        public void fail();
        public void complete();
    }

}
