// Stand-in for PushDownAnim (com.thekhaeng.pushdownanim): shrinks views while pressed and passes
// their clicks on.
package com.thekhaeng.pushdownanim;

import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Shares one touch listener across the given views: a press scales each view down, and a release
 * or cancel scales it back to 1. The listener returns false, so the views' own click handling
 * still runs. The setters change fields the listener reads on every touch, so they apply from the
 * next press.
 */
public class PushDownAnim {

    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    // setScale's modes: the amount is a scale factor, or the number of dp the view's width loses.
    public static final int MODE_SCALE = 0;
    public static final int MODE_STATIC_DP = 1;

    private final View[] views;
    private int scaleMode = MODE_SCALE;
    private float scaleAmount = 0.97f;
    private long durationPush = 50L;
    private long durationRelease = 125L;
    private TimeInterpolator interpolatorPush = DEFAULT_INTERPOLATOR;
    private TimeInterpolator interpolatorRelease = DEFAULT_INTERPOLATOR;

    private PushDownAnim(View[] views) {
        this.views = views;
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        float scale = pressedScale(view);
                        view.animate().cancel();
                        view.animate().scaleX(scale).scaleY(scale)
                                .setDuration(durationPush).setInterpolator(interpolatorPush).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().cancel();
                        view.animate().scaleX(1f).scaleY(1f)
                                .setDuration(durationRelease).setInterpolator(interpolatorRelease).start();
                        break;
                    default:
                        break;
                }
                // Not consumed, so the view still handles the touch and reports the click.
                return false;
            }
        };
        for (View view : views) {
            view.setOnTouchListener(touchListener);
        }
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        return new PushDownAnim(views);
    }

    /** mode 0: amount is the scale factor while pressed; mode 1: the width shrinks by amount dp. */
    public PushDownAnim setScale(int mode, float amount) {
        this.scaleMode = mode;
        this.scaleAmount = amount;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        this.durationPush = duration;
        return this;
    }

    public PushDownAnim setDurationRelease(long duration) {
        this.durationRelease = duration;
        return this;
    }

    public PushDownAnim setInterpolatorPush(TimeInterpolator interpolator) {
        this.interpolatorPush = interpolator;
        return this;
    }

    public PushDownAnim setInterpolatorRelease(TimeInterpolator interpolator) {
        this.interpolatorRelease = interpolator;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    private float pressedScale(View view) {
        if (scaleMode != MODE_STATIC_DP) {
            return scaleAmount;
        }
        int width = view.getWidth();
        if (width <= 0) {
            return 1f;
        }
        float shrinkPx = scaleAmount * view.getResources().getDisplayMetrics().density;
        return Math.max(0f, (width - shrinkPx) / width);
    }
}
