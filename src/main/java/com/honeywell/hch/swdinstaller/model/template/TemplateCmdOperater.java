/*
 * Abstract holder of a command string, read through getCmd, whose subclasses define what happens
 * in doAfterComplete.
 */
package com.honeywell.hch.swdinstaller.model.template;

public abstract class TemplateCmdOperater {
    String cmd;

    public TemplateCmdOperater(String cmd){
        this.cmd = cmd;
    }
    public String getCmd(){
        return cmd;
    }

    public abstract void doAfterComplete();

}
