/*
 * Builds a title-less dialog from the custom_dialog layout and fills its title, message and two
 * buttons from string resource ids. The setters can be called in any order after construction,
 * because every view is looked up once in the constructor.
 */
package com.fendenor.idocleaner.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fendenor.idocleaner.R;

/**
 * Dialog with a title, a message and cancel and OK buttons. A button given a null listener just
 * dismisses the dialog.
 */
public class CustomDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button cancelButton;
    private final Button okButton;

    public CustomDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView; Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        okButton = (Button) findViewById(R.id.dialog_ok);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setCancelButton(int textId, View.OnClickListener listener) {
        bind(cancelButton, textId, listener);
    }

    public void setOkButton(int textId, View.OnClickListener listener) {
        bind(okButton, textId, listener);
    }

    /**
     * Each call replaces the button's click listener. A non-null listener runs instead of the
     * dismiss, so it must close the dialog itself if that is wanted.
     */
    private void bind(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
