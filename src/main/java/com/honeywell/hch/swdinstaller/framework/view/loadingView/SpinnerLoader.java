/*
 * Spins five circles of shrinking radius around the host view's center. configure sets the largest
 * radius and the period, and createCircles places all circles at the top-center. startAnimations
 * gives each circle its own endless, staggered 0 to 360 degree animator, and drawLoader uses each
 * value as that circle's rotation.
 */
package com.honeywell.hch.swdinstaller.framework.view.loadingView;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 用于定义旋转动画类
 */
public class SpinnerLoader extends LoaderBase {

    private float size = 50;
    private long duration = 1000;
    private CircleDrawer[] circles;
    private int count = 5;
    private float[] angles;
    private ValueAnimator[] animators;

    public SpinnerLoader() {
        angles = new float[count];
        animators = new ValueAnimator[count];
    }

    @Override
    public void configure(float size, int duration) {
        this.size = size;
        this.duration = duration;
    }

    @Override
    public void createCircles() {
        circles = new CircleDrawer[count];
        for (int i = 0; i < count; i++) {
            circles[i] = new CircleDrawer();
            circles[i].setCenter(center.x, size);
            circles[i].setColor(color);
            // Radii step down by size/(count+1): with size 15 and five circles they are 15, 12.5,
            // 10, 7.5 and 5, and all share the center (center.x, size), so the largest touches the
            // top edge.
            circles[i].setRadius(size - i * size / (count + 1));
        }
    }

    @Override
    public void startAnimations() {
        ValueAnimator animator;
        for (int i = 0; i < count; i++) {
            final int index = i;
            // Each layout pass starts the circles again, so the previous pass's animator is
            // stopped first.
            if (animators[i] != null) {
                animators[i].cancel();
            }
            animator = ValueAnimator.ofFloat(0, 360);
            animators[i] = animator;
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Circle i starts i*110 ms late (0 to 440 ms), so the smaller circles trail the
            // largest one around the track.
            animator.setStartDelay(i * 110);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each update stores the angle for drawLoader and asks the host to redraw;
                    // once detached, the callback is null and updates no longer invalidate.
                    angles[index] = (float) animation.getAnimatedValue();

                    if (callback != null) {
                        callback.reDraw();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * The animators stop with the view; the layout pass after the next attach starts new ones.
     */
    @Override
    public void detach() {
        super.detach();
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    @Override
    public void drawLoader(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            // save and restore limit each rotation to its own circle, so rotations don't add up;
            // circles must already exist, so createCircles has to run before the first draw.
            canvas.save();
            canvas.rotate(angles[i], center.x, center.y);
            circles[i].draw(canvas);
            canvas.restore();
        }
    }
}
