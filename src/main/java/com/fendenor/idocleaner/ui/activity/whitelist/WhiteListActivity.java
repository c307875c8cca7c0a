/*
 * Shows the current whitelist through SelectedAppAdapter, with a back button and an add button
 * that opens WhiteListAddActivity. The adapter is reloaded on every onResume, so apps chosen on
 * the add screen appear on return. onResume and onPause bracket the visible period with analytics
 * calls tagged "wtlstPg".
 */
package com.fendenor.idocleaner.ui.activity.whitelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.ui.activity.main.ThemeColors;
import com.recycler.widget.item.animators.ListItemAnimator;

public class WhiteListActivity extends Activity {
    private MaterialRippleLayout backButton;
    private MaterialRippleLayout addButton;
    /**
     * Built during field initialisation, before onCreate runs, with the activity as its Context;
     * the adapter's constructor fetches the AppManager instance at that point.
     */
    final SelectedAppAdapter adapter = new SelectedAppAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        backButton = (MaterialRippleLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhiteListActivity.this.finish();
            }
        }
        );

        addButton = (MaterialRippleLayout) findViewById(R.id.buttonAddToRippleView);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(WhiteListActivity.this, "boost_add");
                startActivity(new Intent(WhiteListActivity.this, WhiteListAddActivity.class));
            }
        }
        );
        addButton.setBackgroundResource(ThemeColors.passIcon);
        RecyclerView list = (RecyclerView) findViewById(R.id.whiteList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // This animator plays for the notifyItemRemoved calls made by the adapter's removeAt.
        list.setItemAnimator(new ListItemAnimator());

        RelativeLayout layoutTitle = (RelativeLayout)findViewById(R.id.layout_title);
        layoutTitle.setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackActivityStart(this);
        Analytics.logScreen(this, "wtlstPg");
        // Reloading here rather than in onCreate makes changes saved by WhiteListAddActivity
        // visible when this screen resumes.
        adapter.reload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackActivityEnd(this);
        Analytics.logUserProperty(this, "wtlstPg");
    }
}
