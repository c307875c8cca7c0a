/*
 * Stand-in for the HTextView library (no registry serves it): a TextView whose animateText
 * shows the text with a fade-in.
 */
package com.hanks.htextview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class HTextView extends TextView {
    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        setText(text);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(800);
        startAnimation(fadeIn);
    }
}
