/*
 * Contract for template operations: each implementation defines its start and complete steps.
 */
package com.honeywell.hch.swdinstaller.model.template;

public interface ITemplateOperation {

    public void start();

    public void complete();

}
