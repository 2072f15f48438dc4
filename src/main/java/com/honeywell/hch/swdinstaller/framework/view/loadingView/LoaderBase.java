/*
 * Base for loaders drawn inside a host view: keeps the color, the host's size and center, and a
 * Redrawable the host sets to be told when to redraw. Subclasses are driven in order: configure,
 * then setSize, createCircles and startAnimations, then drawLoader on each draw; a null callback
 * means detached.
 */
package com.honeywell.hch.swdinstaller.framework.view.loadingView;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * 定义Loading view 基本样式，方法
 */
public abstract class LoaderBase {

    protected int desiredHeight = 150;
    protected int desiredWidth = 150;
    protected int width, height;
    protected int color;
    protected PointF center;
    protected Redrawable callback;

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        center = new PointF(width / 2f, height / 2f);
    }

    public void setCallback(Redrawable callback) {
        this.callback = callback;
    }

    public boolean isDetached() {
        return callback == null;
    }

    public void detach() {
        if (callback != null) {
            callback = null;
        }
    }

    public abstract void configure(float size, int duration);

    public abstract void createCircles();

    public abstract void startAnimations();

    public abstract void drawLoader(Canvas canvas);
}
