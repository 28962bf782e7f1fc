/*
 * A TextView whose three constructors all call init, which loads SourceSansPro-Semibold.otf from
 * the app assets and applies it with the bold style. Every new instance loads the typeface again.
 */
package dev.andro.voice.creator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewSourceSansPro extends  TextView {
    public TextViewSourceSansPro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public TextViewSourceSansPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public TextViewSourceSansPro(Context context) {
        super(context);
        init();
    }
    public void init() {
        // Typeface.createFromAsset throws a RuntimeException if the named asset file is not found.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "SourceSansPro-Semibold.otf");
        setTypeface(tf, Typeface.BOLD);
    }
}
