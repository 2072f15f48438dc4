/*
 * Name-setting template operation that only passes its command to the base class; its start and
 * complete methods do nothing.
 */
package com.honeywell.hch.swdinstaller.model.template.operation;

import com.honeywell.hch.swdinstaller.model.template.BaseOperationImp;

public class SetNameOperationImp extends BaseOperationImp {

    public SetNameOperationImp(String cmd) {
        super(cmd);
    }

    @Override
    public void start() {

    }

    @Override
    public void complete() {

    }
}
