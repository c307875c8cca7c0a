/*
 * Shows a dismissible tip banner holding a message, an action button and an optional close button.
 * Content comes from XML attributes or setters, and onFinishInflate wires the close button to
 * dismiss. dismiss either hides the view at once or, when flag bit 2 is set, slides it up by its
 * own height. In the sliding case, the shared animator listener hides the view when the animation
 * ends.
 */
package com.fendenor.idocleaner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.fendenor.idocleaner.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class TipsView extends FrameLayout {

    /**
     * -1 means no message, and onFinishInflate only applies ids other than -1. The action text id
     * below works the same way.
     */
    private int messageResId = -1;

    private int actionResId = -1;

    private boolean closeVisible;

    private ImageView closeButton;

    private ButtonRectangle actionButton;

    private TextView messageView;

    /**
     * Only the bit with value 2 is read, in dismiss.
     */
    private int flags;

    private int autoCloseTime;

    private ObjectAnimator showAnimator;

    private ObjectAnimator hideAnimator;

    /**
     * Shared by the show and hide animators. It compares the animator passed in, making the view
     * visible when the show animation starts and hiding it when the hide animation ends.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationRepeat(Animator paramAnimator) {
            
        }

        @Override
        public void onAnimationCancel(Animator paramAnimator) {
            
        }

        @Override
        public void onAnimationStart(Animator paramAnimator) {
            if (paramAnimator == showAnimator) {
                setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator paramAnimator) {
            if (paramAnimator == hideAnimator) {
                setVisibility(GONE);
            }
        }
    };

    public TipsView(Context context) {
        super(context);
        // With no attributes, all fields keep their defaults and only the layout is inflated.
        readAttributes(null);
        // Not inflated from XML, so onFinishInflate would never run on its own.
        onFinishInflate();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from XML, so the framework calls onFinishInflate afterwards.
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Attributes are read by position: 0 action text, 1 auto-close time, 2 flags, 3 close
        // visibility, 4 message.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TipsView);
            flags = typedArray.getInt(2, 0);
            closeVisible = typedArray.getBoolean(3, false);
            autoCloseTime = typedArray.getInteger(1, -1);
            messageResId = typedArray.getResourceId(4, -1);
            actionResId = typedArray.getResourceId(0, -1);
            typedArray.recycle();
        }
        // Both constructors inflate here, so the children exist before onFinishInflate looks them
        // up.
        LayoutInflater.from(getContext()).inflate(R.layout.tips_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = (TextView) findViewById(R.id.tips_msg);
        actionButton = (ButtonRectangle) findViewById(R.id.action_button);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        // Applies the visibility read from attributes, or false when the view is created from
        // code.
        setCloseVisible(closeVisible);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        if(messageResId != -1){
            messageView.setText(messageResId);
        }
        
        if(actionResId != -1){
            actionButton.setText(getResources().getString(actionResId));
        }
        
    }
    
    public void setTipsMessage(String message){
        messageView.setText(message);
    }
    
    public void setTipsMessage(int resId){
        messageView.setText(resId);
    }
    
    public void setActionText(String text){
        actionButton.setText(text);
    }
    
    public void setActionText(int resId){
        actionButton.setText(getResources().getString(resId));
    }

    public void setActionListener(final OnClickListener listener, final boolean dismissOnClick) {
        // Replaces any earlier listener. The caller's listener receives this TipsView rather than
        // the button, and it runs before any dismissal.
        actionButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(TipsView.this);
                }
                if (dismissOnClick) {
                    dismiss();
                }
                
            }
        });
    }

    public void dismiss() {
        // flag bit 2: slide the view out upwards instead of hiding it at once
        if ((flags & 2) == 2) {
            // Slides from 0 to minus its height over 500 ms; for example, a 120-pixel tip ends at
            // -120, and the listener then sets it GONE. If the view has not been laid out yet, the
            // height is 0, so it does not move and only disappears after the delay.
            hideAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[] { 0, -getHeight() });
            hideAnimator.setDuration(500L);
            hideAnimator.addListener(animatorListener);
            hideAnimator.start();
        } else {
            setVisibility(GONE);
        }
    }

    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
        if (visible) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    public void setAutoCloseTime(int seconds) {
        this.autoCloseTime = seconds;
    }
}
