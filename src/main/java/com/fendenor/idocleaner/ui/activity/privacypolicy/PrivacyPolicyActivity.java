/*
 * Shows the privacy policy screen. It inflates a static layout, tints the title bar with the
 * shared ThemeColors background color, and closes itself when the back button is tapped.
 */
package com.fendenor.idocleaner.ui.activity.privacypolicy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.ui.activity.main.ThemeColors;

public class PrivacyPolicyActivity extends Activity {

    private MaterialRippleLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);
        backButton = (MaterialRippleLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // finish() returns to whichever activity launched this screen, and no result is
               // passed back.
               finish();
            }
        });
        ((RelativeLayout) findViewById(R.id.layout_title)).setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor ));
    }
}
