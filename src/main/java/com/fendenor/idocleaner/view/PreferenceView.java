/*
 * Builds a settings row from styled attributes. The constructor reads the title, summary, icon,
 * type and layout, then inflates the row's layout into itself. onFinishInflate looks up the
 * children and picks the trailing widget: a switch toggle, nothing, a detail icon with an arrow,
 * or a plain arrow. Taps go through performClick, which either calls an outside click listener or
 * flips the switch and reports the new value. A switch row also sets the enabled state of rows
 * registered through setDependence each time setChecked runs. Most setters assume onFinishInflate
 * has already found the children.
 */
package com.fendenor.idocleaner.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendenor.idocleaner.R;

import java.util.HashSet;

public class PreferenceView extends LinearLayout {
    private Resources resources;

    protected TextView nameView;

    protected View normalPanel;

    protected ToggleButton toggle;

    protected TextView newTipView;

    protected TextView countTipView;

    protected ImageView iconView;

    protected ImageView moreIcon;

    protected TextView summaryView;

    protected ImageView detailIconView;

    /**
     * Zero means the layout comes from attributes; a subclass may set it in onInitialize to
     * override them.
     */
    protected int layoutRes;

    protected boolean enabled;

    protected boolean switchMode;

    protected boolean noneMode;

    /**
     * Not read from any attribute, so it stays false unless code sets it before onFinishInflate.
     */
    protected boolean detailMode;

    protected boolean showIndicator;

    protected int iconRes;

    /**
     * Held here instead of being passed to View, so that performClick chooses between this
     * listener and switch toggling.
     */
    private OnClickListener clickListener = null;

    protected OnPreferenceChangeListener listener = null;

    protected String title = null;

    protected String summary = null;

    protected String value = null;

    protected String type = null;

    private PreferenceView dependence;

    /**
     * Filled on a switch row and holds the rows whose enabled state follows its checked state.
     */
    private HashSet<PreferenceView> dependents = new HashSet<PreferenceView>();

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // Attributes are read by position in the styleable: 0 enabled, 1 icon, 2 title, 3
        // indicator flag, 4 layout, 5 summary, 6 type.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView);

        // Runs before any attribute is read, so a layoutRes set by a subclass wins over the layout
        // attribute.
        onInitialize();

        if (layoutRes == 0)
            layoutRes = typedArray.getResourceId(4, R.layout.prefs_view);

        title = typedArray.getString(2);
        summary = typedArray.getString(5);
        enabled = typedArray.getBoolean(0, true);
        type = typedArray.getString(6);
        // Only the type strings switch and none select a mode; a missing or other value gives the
        // plain arrow row.
        switchMode = "switch".equals(type);
        noneMode = "none".equals(type);
        showIndicator = typedArray.getBoolean(3, false);
        // Stays -1 when absent; onFinishInflate shows an icon only for ids above 0.
        iconRes = typedArray.getResourceId(1, -1);
        typedArray.recycle();

        // Children are added here, but the lookups wait for onFinishInflate, which the framework
        // calls once this view's XML has been inflated.
        inflate(getContext(), layoutRes, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalPanel = findViewById(R.id.normal_panel);
        moreIcon = (ImageView) findViewById(R.id.more);
        nameView = (TextView) findViewById(R.id.name);
        iconView = (ImageView) findViewById(R.id.icon);
        detailIconView = (ImageView) findViewById(R.id.detail_icon);
        newTipView = (TextView) findViewById(R.id.new_tip);
        countTipView = (TextView) findViewById(R.id.count_tip);
        if (title != null) {
            nameView.setText(title);
            nameView.setVisibility(View.VISIBLE);
        }
        summaryView = (TextView) findViewById(R.id.summary);
        // A null or empty summary attribute hides the summary line.
        if (!TextUtils.isEmpty(summary)) {
            setSummary(summary);
        } else {
            summaryView.setVisibility(View.GONE);
        }
        toggle = (ToggleButton) findViewById(R.id.toggle);
        if (switchMode) {
            toggle.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
            // Re-applies the toggle's current state, which also pushes that state to any
            // dependents already registered.
            setChecked(isChecked());
        } else if (noneMode) {
            toggle.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        } else if (detailMode) {
            detailIconView.setVisibility(View.VISIBLE);
            toggle.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);
        } else {
            toggle.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);
        }
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        }
        setFocusable(true);
        // The row takes focus as one unit, so its children never get focus of their own.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        updateEnabledState();
        // A background given in XML is kept; only a missing one is replaced with the default list
        // item background.
        if (getBackground() == null)
            setBackgroundResource(R.drawable.common_list_item_bg);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        updateEnabledState();
    }

    /**
     * Registration happens only when the target is a switch row, and the row then takes the
     * switch's checked state as its enabled state. Making a row depend on itself is ignored. The
     * HashSet keeps a repeated registration only once.
     */
    public void setDependence(PreferenceView view) {
        if (view == this)
            return;
        this.dependence = view;
        if (this.dependence != null) {
            if (this.dependence.switchMode) {
                this.dependence.dependents.add(this);
                setEnabled(this.dependence.isChecked());
            }
        }
    }

    private void updateEnabledState() {
        // Called from onFinishInflate and setEnabled. Besides updating the children, it makes a
        // disabled row unclickable and unfocusable; performClick also checks the flag.
        nameView.setEnabled(enabled);
        if (summaryView != null)
            summaryView.setEnabled(enabled);
        if (moreIcon != null)
            moreIcon.setEnabled(enabled);
        if (toggle != null)
            toggle.setEnabled(enabled);
        setClickable(enabled);
        setFocusable(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setChecked(boolean checked) {
        // Without a toggle nothing changes. With one, every dependent is enabled when checked and
        // disabled when unchecked, even if the state did not change.
        if (toggle != null) {
            toggle.setChecked(checked);
            for (PreferenceView p : dependents) {
                p.setEnabled(checked);
            }
        }
    }

    public boolean isChecked() {
        if (toggle != null) {
            // A row without a toggle reports false.
            return toggle.isChecked();
        }
        return false;
    }

    public void setValue(String value) {
        // The value is written into the summary view without changing its visibility, so a summary
        // hidden at inflate time stays hidden.
        this.value = value;
        summaryView.setText(value);
    }

    public void setValue(int strRes) {
        setValue(resources.getString(strRes));
    }

    /**
     * Null or empty text hides the summary line; any other text shows it.
     */
    public void setSummary(CharSequence text) {
        if (summaryView != null) {
            if (text != null && text.length() > 0) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(text);
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }
    }

    public void setSummary(int strRes) {
        // Unlike the text version, this always shows the line.
        if (summaryView != null) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(strRes);
        }
    }

    public void setIndicator(int iconRes) {
        // Places the image at the right end of the name; 0 removes it.
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setName(CharSequence name) {
        nameView.setText(name);
    }

    public void setName(int strRes) {
        setName(resources.getString(strRes));
    }

    @Override
    public void setPressed(boolean pressed) {
        // The arrow mirrors the row's pressed state.
        if (moreIcon != null)
            moreIcon.setPressed(pressed);
        super.setPressed(pressed);
    }

    public void setIcon(int iconRes) {
        this.iconView.setImageResource(iconRes);
        this.iconView.setVisibility(View.VISIBLE);
    }

    public void setDetailIcon(Drawable drawable) {
        if (drawable == null) {
            detailIconView.setVisibility(View.GONE);
        } else {
            detailIconView.setVisibility(View.VISIBLE);
            detailIconView.setImageDrawable(drawable);
        }
    }

    public void setDetailIcon(int drawableRes) {
        // Zero or negative ids hide the detail icon.
        if (drawableRes <= 0) {
            detailIconView.setVisibility(View.GONE);
        } else {
            detailIconView.setVisibility(View.VISIBLE);
            detailIconView.setImageResource(drawableRes);
        }
    }

    public void setNewTipText(CharSequence text) {
        newTipView.setText(text);
    }

    public void setCountTipText(CharSequence text) {
        countTipView.setText(text);
    }

    @Deprecated
    public void setSwitchToggleTextSize(int sp) {
        toggle.setToggleTextSize(sp);
    }

    @Override
    public boolean performClick() {
        // A disabled row does nothing and reports the click as unhandled.
        if (!enabled)
            return false;
        Log.d(this.getClass().getSimpleName(), "doClick");
        // An outside click listener takes precedence, so with one set, a switch row is not flipped
        // here.
        if (clickListener != null) {
            clickListener.onClick(this);
        } else if (switchMode) {
            // The toggle flips, the dependents follow, and the listener receives the new state as
            // a Boolean.
            boolean checked = !isChecked();
            setChecked(checked);
            if (listener != null) {
                listener.onPreferenceChanged(this, checked);
            }
        }
        return true;
    }

    public String getValue() {
        return value;
    }

    public CharSequence getText() {
        return summaryView.getText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    // Hook for subclasses, called before the layout resource is read.
    protected void onInitialize() {

    }

    public void setOnPrefenceChangeListener(OnPreferenceChangeListener listener) {
        // This listener is called only from performClick on a switch row; calling setChecked from
        // code does not call it.
        this.listener = listener;
    }

    public interface OnPreferenceChangeListener {
        void onPreferenceChanged(PreferenceView preference, Object newValue);
    }
}
