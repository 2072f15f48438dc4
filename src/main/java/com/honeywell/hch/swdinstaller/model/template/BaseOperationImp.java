/*
 * Abstract base for template operations that keeps a command string for its subclasses to use.
 */
package com.honeywell.hch.swdinstaller.model.template;

public abstract class BaseOperationImp implements ITemplateOperation {

    String cmd;

    public BaseOperationImp(String cmd){
        this.cmd = cmd;
    }

}
