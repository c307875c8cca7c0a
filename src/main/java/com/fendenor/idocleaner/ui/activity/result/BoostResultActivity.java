/*
 * Intermediate boost result screen that shows the freed percent and size from the intent. After
 * two seconds in the foreground, it opens BoostReslutAdmobActivity with the same two extras and
 * finishes. The delayed message is posted in onResume and removed in onPause, so leaving the
 * screen restarts the two-second wait on return.
 */
package com.fendenor.idocleaner.ui.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.util.WeakHandler;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.ui.activity.setting.SettingActivity;

public class BoostResultActivity extends Activity implements View.OnClickListener,
        WeakHandler.MessageListener {

    /**
     * Both values default to 0 when the extra is missing and are forwarded unchanged to the next
     * screen.
     */
    private int memorySize;
    private int memoryPercent;
    private TextView percentText;
    private TextView sizeText;
    private RelativeLayout settingButton;
    private long lastBackPressTime = 0;
    private WeakHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boost_result);
        //extract the total cleaned size
        memorySize = getIntent().getIntExtra("boost_memory_size", 0);
        memoryPercent = getIntent().getIntExtra("boost_memory_percent", 0);
        percentText = (TextView) findViewById(R.id.boost_percent);
        sizeText = (TextView) findViewById(R.id.boost_size);

        settingButton = (RelativeLayout) findViewById(R.id.btn_setting);
        // The activity itself is the listener, and onClick tells the button apart by reference.
        settingButton.setOnClickListener(this);
        percentText.setText(getString(R.string.accelerate_success, memoryPercent));
        //show the cleaned memory picked up from intent data
        sizeText.setText(getString(R.string.success_clean_up_memory, memorySize));

        handler = new WeakHandler(this);
    }


    @Override
    public void onClick(View v) {
        //setup settings activity jump
        if (v == settingButton) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //skip to next boost result page after two seconds
        handler.sendEmptyMessageDelayed(1, 2000);
        Analytics.trackActivityStart(this);
        Analytics.logScreen(this,"BstRetPg");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing message 1 stops the jump while the screen is paused; without it, the next
        // screen would open from the background.
        handler.removeMessages(1);
        Analytics.trackActivityEnd(this);
        Analytics.logUserProperty(this,"BstRetPg");
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == 1) {
            // The intent is rebuilt with the same extra keys that BoostReslutAdmobActivity reads,
            // and finish() keeps this screen off the back stack.
            Intent intent = new Intent(this, BoostReslutAdmobActivity.class);
            intent.putExtra("boost_memory_size", memorySize);
            intent.putExtra("boost_memory_percent", memoryPercent);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        //if back button is double clicked, exit the app
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.on_back_pressed_prompt),
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }
}
