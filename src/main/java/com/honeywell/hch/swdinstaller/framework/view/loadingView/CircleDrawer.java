/*
 * Draws one filled, anti-aliased circle at the center and radius a loader sets before drawing,
 * using the Paint and color kept by PaintedShape.
 */
package com.honeywell.hch.swdinstaller.framework.view.loadingView;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * 定义绘制圆类
 */
public class CircleDrawer extends PaintedShape {

    private PointF center = new PointF();
    private float radius;

    public CircleDrawer() {
        super();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setCenter(float x, float y) {
        this.center.set(x, y);
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, radius, paint);
    }
}
