/*
 * A FrameLayout that makes its height equal to the width it is offered, so it is always measured
 * as a square.
 */
package dev.andro.voice.creator.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the size in the width spec, not the measured width; for example, a 300px width spec
        // gives 300x300. Children stay measured against the original height spec from
        // super.onMeasure.
        int size = View.MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(size, size);
    }
}
