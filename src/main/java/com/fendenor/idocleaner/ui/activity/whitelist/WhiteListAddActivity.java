/*
 * Lets the user pick whitelisted apps in a sticky-header grid with an alphabet side bar. loadApps
 * builds AppItems from the AppManager query and sorts them before WhiteListAdapter is created,
 * because the adapter computes its letter sections once, in its constructor. Tapping an item
 * toggles its selection in the adapter and updates the selected count. Leaving through the back
 * button or the system back key saves the selection first. Scrolling moves the side bar's
 * highlighted letter, and touching a letter scrolls the grid to that letter's header.
 */
package com.fendenor.idocleaner.ui.activity.whitelist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.base.appmanager.AppInfo;
import com.fendenor.idocleaner.base.appmanager.AppManager;
import com.fendenor.idocleaner.ui.activity.main.ThemeColors;
import com.fendenor.idocleaner.ui.widget.SideBar;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhiteListAddActivity extends Activity implements AdapterView.OnItemClickListener {
    private MaterialRippleLayout backButton;
    /**
     * This list is shared with the adapter, so it must be filled and sorted before the adapter is
     * built.
     */
    private List<AppItem> items = new ArrayList<AppItem>();
    private StickyGridHeadersGridView gridView;
    private WhiteListAdapter adapter;
    private SideBar sideBar;
    private TextView dialogText;
    /**
     * Starts at -1 so the first onScroll always updates the side bar, since firstVisibleItem is
     * never negative.
     */
    private int lastVisibleIndex = -1;
    private TextView totalCountText;
    private TextView selectedCountText;
    private AppManager.AppFilter queryOptions;
    private ArrayList<AppInfo> appList;
    private AppManager appManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist_add);
        this.gridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);
        // Must run before the adapter is constructed; otherwise the adapter would compute its
        // sections from an empty list.
        this.loadApps();
        this.dialogText = (TextView) findViewById(R.id.dialog);
        this.sideBar = (SideBar) findViewById(R.id.sidrbar);
        this.sideBar.setTextView(this.dialogText);
        this.backButton = (MaterialRippleLayout) findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // adapter is read when the button is tapped, by which point onCreate has
                        // assigned it.
                        WhiteListAddActivity.this.adapter.saveSelection();
                        WhiteListAddActivity.this.finish();
                    }
                }
        );
        this.adapter = new WhiteListAdapter(this, this.items, this.gridView);
        this.gridView.setOnItemClickListener(this);

        this.gridView.setAdapter(this.adapter);

        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view,
                                 final int firstVisibleItem,
                                 final int visibleItemCount,
                                 final int totalItemCount) {
                // onScroll fires repeatedly during a scroll, so the side bar is only updated when
                // the first visible index changes.
                if (WhiteListAddActivity.this.lastVisibleIndex != firstVisibleItem) {
                    final char curChar = WhiteListAddActivity.this.adapter.letterForPosition(firstVisibleItem);
                    WhiteListAddActivity.this.sideBar.setSlideCurrent(String.valueOf(curChar));
                    WhiteListAddActivity.this.lastVisibleIndex = firstVisibleItem;
                }
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }
        });
        this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final String s) {
                // Only the first character of the touched label is used.
                final char character = s.charAt(0);

                final int position = WhiteListAddActivity.this.adapter.positionForLetter(character);

                // Letters with no apps return -1 and leave the grid where it is.
                if (position != -1) {
                    WhiteListAddActivity.this.gridView.setSelection(position);
                }
            }
        });
        selectedCountText = (TextView)findViewById(R.id.layout_selected_num);
        totalCountText = (TextView)findViewById(R.id.layout_total_num);
        // The initial count is the number of whitelist entries found in the query, not the raw
        // whitelist size.
        selectedCountText.setText(String.valueOf(this.adapter.selectedCount()));
        totalCountText.setText(getString(R.string.white_list_app_total_number, items.size()));

        RelativeLayout layoutTitle = (RelativeLayout)findViewById(R.id.layout_title);
        layoutTitle.setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor));
    }

    void loadApps() {
        queryOptions = new AppManager.AppFilter();
        queryOptions.enabledOnly = true;
        queryOptions.nonSystemOnly = false;
        queryOptions.includeSystem = false;
        appManager = AppManager.getInstance(this);

        appList = appManager.queryApps(queryOptions);

        for (int i = 0; i < appList.size(); i++) {
            String packageName = appList.get(i).getPackageName();
            String label = appList.get(i).getLabel();
            String key = appList.get(i).getSortKey();
            AppItem app = new AppItem(packageName, label, key);
            items.add(app);
        }
        // The sort decides both display order and header grouping, since the adapter groups
        // adjacent items by first letter.
        Collections.sort(items, new AppNameComparator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackActivityStart(this);
        Analytics.logScreen(this, "wtlstItmPg");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackActivityEnd(this);
        Analytics.logUserProperty(this, "wtlstItmPg");
    }

    public void onItemClick(final AdapterView<?> l, View v, final int position,
                            final long id) {
        final AppItem item = (AppItem) this.adapter.getItem(position);
        final String itemKey = item.getPackageName();
        if (!adapter.isSelected(itemKey)) {
            adapter.setSelected(itemKey, true);
        } else {
            adapter.setSelected(itemKey, false);
        }
        selectedCountText.setText(String.valueOf(adapter.selectedCount()));
        // Redraws the grid so the toggled item's check icon appears or disappears.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Saves before calling super, because the default back handling finishes the activity.
        this.adapter.saveSelection();
        super.onBackPressed();
    }
}
