/*
 * A TextView whose three constructors all call init, which loads the "Spring is Coming - TTF.ttf"
 * asset and applies it in bold. A new typeface is created for each instance.
 */
package dev.andro.voice.creator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TitleText extends TextView {
    public TitleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public TitleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public TitleText(Context context) {
        super(context);
        init();
    }
    public void init() {
        // The file name must match the asset exactly, spaces included; if no such asset is found,
        // createFromAsset throws.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Spring is Coming - TTF.ttf");
        setTypeface(tf, Typeface.BOLD);
    }
}
