/*
 * Binds a list of ProcessInfo rows to a RecyclerView. Each row shows the icon and label AppManager
 * finds for the process name, its memory in KB, a whitelist marker and a selection icon. Tapping a
 * row's selection icon flips that item's selected flag, rebinds all rows and writes the KB total
 * of every selected item into the totalText view passed in. The adapter keeps the caller's list
 * itself, so it shows changes made through addItem or by the caller.
 */
package com.fendenor.idocleaner.ui.activity.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.appmanager.AppInfo;
import com.fendenor.idocleaner.base.appmanager.AppManager;

import java.util.List;

public class ProcessListAdapter extends RecyclerView.Adapter<ProcessListAdapter.ProcessViewHolder> {
    private Context   context;
    private List<ProcessInfo> items;
    private AppManager appInfoManager;
    private TextView totalText;

    public ProcessListAdapter(Context c , List<ProcessInfo> items, TextView totalText) {
        this.context = c;
        this.items = items;
        this.appInfoManager = AppManager.getInstance(this.context);
        this.totalText = totalText;
    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.processlist_layout_item, parent, false);
        ProcessViewHolder viewHolder = new ProcessViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProcessViewHolder viewholder , final int position) {
        // Any failure here is only logged. A recycled holder may then still partly show a
        // previous row. An app that getApp no longer knows shows its package name and no icon.
        try {
            AppInfo appInfo = appInfoManager.getApp(items.get(position).getName());
            viewholder.iconView.setImageDrawable(appInfo != null ? appInfo.getIcon() : null);
            viewholder.nameView.setText(appInfo != null ? appInfo.getLabel() : items.get(position).getName());

            // Integer division truncates: a memory value of 1,500,000 shows as 1464.
            int totalKB = items.get(position).getMemory() / 1024;

            viewholder.sizeView.setText(context.getResources().getString(R.string.app_memory_size, totalKB));

            if ( items.get(position).isWhiteListed() ) {
                viewholder.whiteListView.setVisibility(View.VISIBLE);
            }
            else {
                viewholder.whiteListView.setVisibility(View.GONE);
            }

            if ( items.get(position).isSelected() ) {
                // choiceIcon comes from ThemeColors, so it depends on a theme having been applied.
                viewholder.selectedView.setImageResource(ThemeColors.choiceIcon);
            }
            else {
                viewholder.selectedView.setImageResource(R.mipmap.choice_normal);
            }

            // The position is captured when the row is bound. The total is summed over raw memory
            // and divided once, so it can differ from adding the row labels: two items of 1536
            // each show 1 KB apiece but total 3 KB.
            viewholder.selectedView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    items.get(position).setSelected(!items.get(position).isSelected());
                    // Rebinding every row refreshes the selection icon of the tapped row.
                    notifyDataSetChanged();
                    int totalSize = 0;
                    for ( ProcessInfo item: items) {
                        if ( item.isSelected()) {
                            totalSize += item.getMemory();
                        }
                    }
                    int totalKB = totalSize / 1024;
                    totalText.setText(  Html.fromHtml(context.getString(R.string.total_memory_size, totalKB)));
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row's child views once per inflated layout so later binds reuse them.
     */
    static class ProcessViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView whiteListView;
        public ImageView selectedView;

        public ProcessViewHolder(View v)
        {
            super(v);

            iconView = (ImageView) v.findViewById(R.id.appIcon);
            nameView = (TextView) v.findViewById(R.id.appName);
            sizeView = (TextView) v.findViewById(R.id.processSize);
            whiteListView = (TextView) v.findViewById(R.id.isWhiteList);
            selectedView = (ImageView) v.findViewById(R.id.appSelected);
        }
    }

    /**
     * Inserts into the shared list without notifying the RecyclerView; the caller has to notify or
     * rebind before the row appears.
     */
    public void addItem(ProcessInfo item, int index)
    {
        items.add(index, item);
    }

}
