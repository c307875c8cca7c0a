/*
 * Backs the RecyclerView of whitelisted apps, holding one package name per row. reload rebuilds
 * packageList by walking the AppManager query result in its own order and keeping the packages
 * that also appear in CacheCleaner's whitelist, then refreshes the whole list. Each row's remove
 * button drops that row and hands the remaining packageList to CacheCleaner.updateWhiteList.
 * onCreateViewHolder and onBindViewHolder only delegate to createHolder and bindHolder.
 */
package com.fendenor.idocleaner.ui.activity.whitelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.base.appmanager.AppInfo;
import com.fendenor.idocleaner.base.appmanager.AppManager;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;

import java.util.ArrayList;
import java.util.List;

public class SelectedAppAdapter extends RecyclerView.Adapter<SelectedAppAdapter.AppViewHolder> {
    private Context context;
    private List<String> packageList;
    private List<String> savedPackages;
    private AppManager.AppFilter queryOptions;
    private AppManager appManager;

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * packageList starts empty, so getItemCount is 0 until reload is called.
     */
    public SelectedAppAdapter(Context context) {
        this.context = context;
        queryOptions = new AppManager.AppFilter();
        queryOptions.enabledOnly = true;
        queryOptions.nonSystemOnly = false;
        queryOptions.includeSystem = false;
        packageList = new ArrayList<String>();
        appManager = AppManager.getInstance(this.context);
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.whitelist_layout_item, parent, false);

        return new AppViewHolder(itemView);
    }

    public void bindHolder(final AppViewHolder holder, int position) {
        final String packageName = packageList.get(position);
        AppInfo app = appManager.getApp(packageName);
        holder.nameView.setText(app.getLabel());
        holder.iconView.setImageDrawable(app.getIcon());
        // The position is read when the button is tapped, not captured at bind time, so the right
        // row is removed even after earlier rows have shifted up.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the row is being removed finds it no longer in the list.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Analytics.logEvent(SelectedAppAdapter.this.context, "boost_delete");
                removeAt(holder.getAdapterPosition());
                // The whole remaining list is passed, so packages that were whitelisted but absent
                // from the query result are not part of it.
                CacheCleaner.getInstance(context).updateWhiteList(packageList);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    /**
     * Notifying only the removed slot lets the item animator play a removal, and rows after it
     * move up by one position.
     */
    public void removeAt(int position) {
        packageList.remove(position);
        notifyItemRemoved(position);
    }

    public void reload() {
        packageList.clear();
        CacheCleaner cleaner =CacheCleaner.getInstance(context);
        // The whitelist is a List, so each contains call is a linear scan; reload costs roughly
        // the number of queried apps times the whitelist size.
        savedPackages = cleaner.getWhiteList();
        int i;
        List<AppInfo> appList = appManager.queryApps(queryOptions);
        for (i=0; i<appList.size(); i++) {
            String packageName = appList.get(i).getPackageName();
            if (savedPackages.contains(packageName))
                packageList.add(packageName);
        }
        // Refreshes every row because the rebuilt list can differ from the previous one anywhere.
        notifyDataSetChanged();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView removeButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.appIcon);
            nameView = (TextView) itemView.findViewById(R.id.appName);
            removeButton = (TextView) itemView.findViewById(R.id.removeBtn);
        }
    }
}
