/*
 * Shows the settings screen and sends every row tap through one onClick, which picks the action by
 * comparing the tapped view with the stored row fields. onCreate registers the listener on the
 * memory-clean, privacy-policy and version-update rows, while onResume registers it on the
 * feedback row each time the screen returns. The title bar takes the theme background color, and
 * the version line is filled from the package's versionName. onResume and onPause bracket the
 * visible period with analytics start and end calls tagged "setPg", and onPreferenceChanged logs
 * an open or close event depending on the Boolean it receives.
 */
package com.fendenor.idocleaner.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.ui.activity.main.ThemeColors;
import com.fendenor.idocleaner.ui.activity.privacypolicy.PrivacyPolicyActivity;
import com.fendenor.idocleaner.ui.activity.whitelist.WhiteListActivity;
import com.fendenor.idocleaner.view.PreferenceView;

/**
 * Entry point for all settings
 *
 */
public class SettingActivity extends Activity
        implements View.OnClickListener, PreferenceView.OnPreferenceChangeListener {
    private MaterialRippleLayout backButton;
    private PreferenceView memoryCleanView;
    private PreferenceView privacyPolicyView;
    private PreferenceView feedbackView;
    private PreferenceView versionUpdateView;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);

        // The row fields are kept so that onClick can match the tapped view by identity; the
        // listener is attached to exactly these instances.
        memoryCleanView = (PreferenceView) findViewById(R.id.memory_clean_id);
        memoryCleanView.setOnClickListener(this);

        privacyPolicyView = (PreferenceView) findViewById(R.id.privacy_policy_id);
        privacyPolicyView.setOnClickListener(this);

        feedbackView = (PreferenceView) findViewById(R.id.feedback_id);
        backButton = (MaterialRippleLayout)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingActivity.this.finish();
                    }
                }
        );

        versionUpdateView = (PreferenceView) findViewById(R.id.version_update_id);
        versionUpdateView.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.current_version);
        // If the package lookup throws NameNotFoundException, the exception is swallowed and the
        // version text keeps whatever the layout gives it.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionText.setText(getString(R.string.version_note, pinfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }

        RelativeLayout layoutTitle = (RelativeLayout)findViewById(R.id.layout_title);
        layoutTitle.setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor));
    }

    @Override
    public void onClick(View v) {
        // Uses == rather than equals because each branch is chosen by which of the stored view
        // instances was tapped.
        if (v == memoryCleanView) {
            Analytics.logEvent(this, "boostlist");
            startActivity(new Intent(this, WhiteListActivity.class));
        } else if (v == privacyPolicyView) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        } else if (v == feedbackView) {
        } else if (v == versionUpdateView) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackActivityStart(this);
        Analytics.logScreen(this, "setPg");
        // Calling setOnClickListener again on each resume replaces the previous listener with the
        // same one, so repeated resumes leave the feedback row with a single listener.
        bindFeedbackClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackActivityEnd(this);
        Analytics.logUserProperty(this, "setPg");
    }

    private void bindFeedbackClick() {
        feedbackView.setOnClickListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceView view, Object newValue) {
        // The value is cast and unboxed, so a non-Boolean value throws ClassCastException and a
        // null throws NullPointerException.
        if ((Boolean)newValue) {
            Analytics.logEvent(this, "desktopball_open");
        } else {
            Analytics.logEvent(this, "desktopball_close");
        }
    }
}
