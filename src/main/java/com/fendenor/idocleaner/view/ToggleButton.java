/*
 * Implements a two-state switch on a TextView. The checked state is kept in a field, shown by
 * swapping the background between two images, and exposed to drawables as state_checked. A
 * disabled button dims its background. Clicks flip the state only when no click listener handled
 * them.
 */
package com.fendenor.idocleaner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fendenor.idocleaner.R;

public class ToggleButton extends TextView {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private Context context;

    private float dimAlpha;

    private boolean checked = false;

    private CharSequence textOn;

    private CharSequence textOff;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read by position: 0 dim alpha, 1 off text, 2 on text. Dim alpha defaults to 0.5.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        textOn = typedArray.getText(2);
        textOff = typedArray.getText(1);
        dimAlpha = typedArray.getFloat(0, 0.5f);
        typedArray.recycle();

        init(context);
    }

    public ToggleButton(Context context) {
        // Built from code, dimAlpha stays 0, so a disabled background becomes fully transparent.
        super(context);
        init(context);
    }

    /**
     * Fills in on and off texts missing from attributes, then shows the unchecked background.
     */
    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (textOn == null) {
            textOn = this.context.getText(R.string.toggle_state_on);
        }
        if (textOff == null) {
            textOff = this.context.getText(R.string.toggle_state_off);
        }
        refreshText();
        updateBackground();
    }

    private void updateBackground() {
        if (checked) {
            setBackgroundResource(R.mipmap.open);
        } else {
            setBackgroundResource(R.mipmap.colse);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the checked state can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable bg = getBackground();
        if (bg != null) {
            // A disabled button dims its background. The default dimAlpha of 0.5 gives alpha 127.
            // Mutated first, so toggles sharing the image are not dimmed with this one.
            bg.mutate().setAlpha(isEnabled() ? 0xff : (int) (dimAlpha * 0xff));
        }
    }

    @Override
    public boolean performClick() {
        // super returns true when a click listener ran. Only without one does the button toggle
        // itself, and it then reports false.
        if (!super.performClick()) {
            toggle();
            return false;
        } else {
            return true;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same state returns early without any refresh.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        refreshText();
        updateBackground();
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setToggleTextSize(int textSizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    private void refreshText() {
    }
}
