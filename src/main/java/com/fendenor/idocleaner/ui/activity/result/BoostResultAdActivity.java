/*
 * Alternative boost result screen. It shows the freed percent and size from the intent, stores
 * them in the application-wide counters, and offers a setting button and a boost-again button. The
 * setting button and the root layout take the shared theme color. onCreate fills the views, then
 * calls setupAdapter and toggles the adapter field it creates. Back requires two presses within
 * 2000 ms to finish.
 */
package com.fendenor.idocleaner.ui.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.ui.activity.main.MainActivity;
import com.fendenor.idocleaner.ui.activity.main.ThemeColors;
import com.fendenor.idocleaner.ui.activity.setting.SettingActivity;
import com.mingle.c.e;

import java.util.ArrayList;

/**
 * @see BoostReslutAdmobActivity
 */
public class BoostResultAdActivity extends Activity {

    /**
     * Freed size and percent from the extras; each is 0 when its extra is absent.
     */
    private int memorySize;
    private int memoryPercent;
    private TextView percentText;
    private TextView sizeText;
    private MaterialRippleLayout settingButton;
    private long lastBackPressTime = 0;
    private e adapter;
    /**
     * Set to null in setupAdapter, and null is also what the adapter receives through setAds.
     */
    private ArrayList<UnifiedNativeAd> nativeAds;
    private ConnectivityManager connectivityManager;
    private MaterialRippleLayout againButton;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boost_result_ad);
        //extract the total cleaned size
        memorySize = getIntent().getIntExtra("boost_memory_size", 0);
        memoryPercent = getIntent().getIntExtra("boost_memory_percent", 0);

        // Both values are stored in the application-wide instance, as in the other result screen.
        CleanerApplication.getInstance().setCounter(memorySize);
        CleanerApplication.getInstance().setSecondCounter(memoryPercent);

        percentText = (TextView) findViewById(R.id.boost_percent_ad);
        sizeText = (TextView) findViewById(R.id.boost_size_ad);

        percentText.setText(getString(R.string.accelerate_success, memoryPercent));
        //show the cleaned memory picked up from intent data
        sizeText.setText(getString(R.string.success_clean_up_memory, memorySize));

        settingButton = (MaterialRippleLayout) findViewById(R.id.btn_setting);


        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BoostResultAdActivity.this, SettingActivity.class));
            }
        });
        // The setting button and the root layout both use ThemeColors.backgroundColor.
        settingButton.setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor));

        againButton = (MaterialRippleLayout) findViewById(R.id.boost_again_btn);
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(BoostResultAdActivity.this, "boost_again");
                // Boost again returns to MainActivity with boost_manual set to true after logging
                // a boost_again event. The finish() call that follows removes this screen.
                Intent intent = new Intent(BoostResultAdActivity.this, MainActivity.class);
                intent.putExtra("boost_manual", true);
                startActivity(intent);
                finish();
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        rootLayout.setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor));
        // rootLayout must be found first, because setupAdapter builds the adapter on it.
        // adapter.toggle() is only called after setup.
        setupAdapter();
        adapter.toggle();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears whatever ad listener the application holds once this screen is destroyed.
        CleanerApplication.getInstance().setAdListener(null);
    }

    /**
     * Replaces the adapter field with a new instance built on rootLayout, so rootLayout must
     * already be assigned. setCancelOnTouchOutside receives false, and the item click listener
     * returns false for every position.
     */
    private void setupAdapter() {
        nativeAds = null;
        adapter = new e(rootLayout);
        adapter.setAds(null);
        adapter.setAdapter(new com.mingle.c.d(false, this));
        adapter.setCancelOnTouchOutside(false);
        adapter.setOnItemClickListener(new e.a() {

            @Override
            public boolean onItemClick(int position, View convertView, UnifiedNativeAd nativeAd) {
                return false;
            }
        });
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
