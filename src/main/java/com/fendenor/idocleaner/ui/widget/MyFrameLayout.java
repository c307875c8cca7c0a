/*
 * A FrameLayout that can take a gesture away from its children: while setIsIntercept(true) is in
 * force, down, move and up events are intercepted, so they reach this layout's own touch handling
 * instead of the children.
 */
package com.fendenor.idocleaner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {
	private boolean intercept = false;

	public MyFrameLayout(Context context) {
		super(context);
	}
    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only these three actions follow the flag. Cancel and any other action value, including
		// multi-touch pointer actions, fall through to false.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return intercept;

		case MotionEvent.ACTION_MOVE:
			return intercept;

		case MotionEvent.ACTION_UP:
			return intercept;

		}
		return false;
	}

	public void setIsIntercept(boolean b) {
		this.intercept = b;
	}
}
