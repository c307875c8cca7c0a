/*
 * Takes the full width it is offered and forces itself and its children into a box whose height is
 * nine eighths of that width, whatever height the parent proposed.
 */
package com.fendenor.idocleaner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RectangleLayout extends FrameLayout {
    public RectangleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectangleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, an UNSPECIFIED spec gives 0 here, while AT_MOST and EXACTLY give
        // the spec's size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Integer math truncates: a width of 800 gives 900, and a width of 801 gives 901 (7209 /
        // 8).
        int childHeightSize = childWidthSize * 9 / 8;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // FrameLayout measures the children against these exact specs and sets this view's final
        // size from them, replacing the height recorded above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
