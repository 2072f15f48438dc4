/*
 * Gives each drawn shape its own anti-aliased Paint, whose color setColor changes.
 */
package com.honeywell.hch.swdinstaller.framework.view.loadingView;

import android.graphics.Paint;

/**
 * 画笔类
 */
public abstract class PaintedShape {

    protected Paint paint;

    public PaintedShape() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
}
