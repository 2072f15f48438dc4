/*
 * A custom view that sizes itself to a desired width and height and hands its drawing to a
 * SpinnerLoader. Attributes or initLoaderView set the loader's circle size, duration and color.
 * Each layout pass gives the loader the view's size, rebuilds its circles and restarts its
 * animators, whose updates call reDraw to invalidate the view. Attaching and detaching connect and
 * cut that redraw callback.
 */
package com.honeywell.hch.swdinstaller.framework.view.loadingView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.honeywell.hch.swdinstaller.R;

/**
 * 该类是一个Loading view
 */
public class HwLoadingView extends View implements Redrawable {

    private static final int DEFAULT_HEIGHT = 150;
    private static final int DEFAULT_WIDTH = 150;
    private LoaderBase loaderView;


    private int mDesireHeight = DEFAULT_HEIGHT;
    private int mDesireWidth = DEFAULT_WIDTH;

    /**
     * This constructor leaves loaderView null, so initLoaderView must be called before the first
     * layout, because onLayout and onDraw use it.
     */
    public HwLoadingView(Context context) {
        super(context);
    }

    public HwLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributeSetValue(context, attrs);
    }

    public HwLoadingView(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        initAttributeSetValue(context, attrs);
    }

    private void initAttributeSetValue(Context context, AttributeSet attrs) {
        // Attributes are read by index in the HwLoadingView styleable: 4 is circle size (default
        // 15), 3 is duration in ms (default 1000), 2 is color (default button_blue), 0 is height
        // and 1 is width (default 150 each).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwLoadingView);
        loaderView = new SpinnerLoader();
        loaderView.configure(a.getFloat(4, 15), a.getInteger(3, 1000));
        loaderView.setColor(a.getInteger(2, getResources().getColor(R.color.button_blue)));
        mDesireHeight = a.getInt(0, DEFAULT_HEIGHT);
        mDesireWidth = a.getInteger(1, DEFAULT_WIDTH);
        a.recycle();
    }

    /**
     * init the loading view
     * @param color 颜色，用于显示颜色
     * @param circles_size 圆的尺寸
     * @param duration 用于控制动画的持续时间
     * @return 该loadingView对象
     */
    public HwLoadingView initLoaderView(int color, float circles_size, int duration) {
        // Creates the loader when the context-only constructor was used, otherwise reconfigures
        // the one built from attributes; returns this for chaining.
        if (loaderView == null) {
            loaderView = new SpinnerLoader();
        }
        loaderView.configure(circles_size, duration);
        loaderView.setColor(color);
        return this;
    }

    /**
     * set whole loading view size
     * @param height 整个Loading View的高度
     * @param width 整个Loading View的宽度
     * @return 该loadingView对象
     */
    public HwLoadingView setLoadingSize(int height, int width) {
        // Takes effect at the next measure, since nothing here requests a layout.
        this.mDesireHeight = height;
        this.mDesireWidth = width;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalWidth, finalHeight;
        // resolveSize follows the parent: an exact spec wins, an at-most spec caps the desired
        // size, and an unspecified one takes it. Example: desired 150 under AT_MOST 100 gives 100.
        finalWidth = resolveSize(mDesireWidth, widthMeasureSpec);
        finalHeight = resolveSize(mDesireHeight, heightMeasureSpec);
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so the circles are rebuilt and the animations restarted each
        // time; setSize must come first because createCircles reads the center it computes.
        loaderView.setSize(getWidth(), getHeight());
        loaderView.createCircles();
        loaderView.startAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loaderView.drawLoader(canvas);
    }

    @Override
    public void reDraw() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new loader has no callback yet, so this also connects it on the first attach.
        if (loaderView != null && loaderView.isDetached()) {
            loaderView.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the callback stops invalidation of a detached view; SpinnerLoader also cancels
        // its animators here.
        if (loaderView != null) {
            loaderView.detach();
        }
    }
}
