/*
 * Lets a loader ask its host view to redraw after an animation step.
 */
package com.honeywell.hch.swdinstaller.framework.view.loadingView;

/**
 * 定义重绘操作
 */
public interface Redrawable {

    public void reDraw();
}
