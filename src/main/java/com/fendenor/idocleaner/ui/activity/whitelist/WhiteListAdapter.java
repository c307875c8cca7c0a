/*
 * Feeds the sticky-header grid on the add screen. Each item's header is the uppercased first
 * character of its sort key when that is A–Z, otherwise '#'. Grouping relies on items already
 * sorted so that items sharing a header are adjacent, which the activity's AppNameComparator sort
 * provides. The checked set starts as the whitelist entries found in the AppManager query, changes
 * through setSelected, and is written back by saveSelection. buildSections and positionForLetter
 * both model the grid as four columns with one header row per group, so the side bar can map a
 * grid position to a letter and a letter to a grid position.
 */
package com.fendenor.idocleaner.ui.activity.whitelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.base.appmanager.AppInfo;
import com.fendenor.idocleaner.base.appmanager.AppManager;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class WhiteListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * This is the same list object the activity filled and sorted; the adapter reads it and never
     * copies it.
     */
    private List<AppItem> items;
    private Context context;
    private LayoutInflater inflater;
    private GridView gridView;
    /**
     * Holds the whitelist as returned by CacheCleaner, including packages the query may not
     * return.
     */
    private List<String> installedPackages;
    private List<String> selectedPackages;
    private AppManager appManager;
    private AppManager.AppFilter queryOptions;
    /**
     * Filled once from the constructor and not rebuilt, so it reflects items as they were at
     * construction.
     */
    private List<SectionMark> sections = new ArrayList<SectionMark>();

    public WhiteListAdapter(final Context context, final List<AppItem> items,
                               final GridView gridView) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        this.context = context;
        queryOptions = new AppManager.AppFilter();
        queryOptions.enabledOnly = true;
        queryOptions.nonSystemOnly = false;
        queryOptions.includeSystem = false;
        appManager = AppManager.getInstance(context);

        loadSelected();

        // precompute the section boundaries used by letterForPosition
        buildSections();
    }

    /**
     * Treats the grid as 4 cells wide; a group of n items takes one header row plus ceil(n/4) item
     * rows, and its mark is its last cell. skip counts the current group's items. E.g. a first '#'
     * group of 3: skip becomes 2, rows 2/4+2 = 2, mark position 2*4-1 = 7.
     */
    void buildSections() {
        int skip = 0;
        int rows = 0;
        // The first group is the first item's, so no empty group comes before it.
        char prevLetter = getCount() > 0 ? (char) getHeaderId(0) : '#';
        char curLetter = '#';
        for (int position = 0; position < getCount(); position++) {
            curLetter = items.get(position).getSortKey().toUpperCase().charAt(0);
            if (curLetter > 'Z' || curLetter < 'A')
                curLetter = '#';
            // A letter change closes the previous group and records its end mark.
            if (prevLetter != curLetter) {
                skip--;
                rows += (skip / 4) + 2;
                SectionMark sec = new SectionMark();
                sec.letter = prevLetter;
                sec.position = rows * 4 - 1;
                sections.add(sec);
                prevLetter = curLetter;
                skip = 1;
            } else {
                skip++;
            }
        }
        // Closes the last group, which the loop never does. With no items this still adds one '#'
        // mark at position 7, since Java's -1/4 is 0.
        int lastRows = rows + ((skip - 1) / 4 + 2);
        SectionMark sec = new SectionMark();
        sec.letter = curLetter;
        sec.position = lastRows * 4 - 1;
        sections.add(sec);
    }

    /**
     * Keeps a whitelist entry only if the query returned that package, in the query's order, so
     * the initial checked set covers only apps shown in the grid.
     */
    private void loadSelected() {
        selectedPackages = new ArrayList<String>();
        CacheCleaner cleaner = CacheCleaner.getInstance(context);
        installedPackages = cleaner.getWhiteList();
        List<AppInfo> appList = appManager.queryApps(queryOptions);
        for (int i=0;i<appList.size();i++) {
            String packageName = appList.get(i).getPackageName();
            if (installedPackages.contains(packageName))
                selectedPackages.add(packageName);
        }
    }

    /**
     * Logs one "boost_apps" event per selected package, then passes the whole selection to
     * CacheCleaner.
     */
    public void saveSelection() {
        for (String pkg : selectedPackages) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pkg", pkg);
            Analytics.logEventWithParams(context, "boost_apps", "pkgName", params);
        }
        CacheCleaner.getInstance(context).updateWhiteList(selectedPackages);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is simply the position in items.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder iHolder;
        // Rows are recycled, and an ItemHolder in the view tag avoids repeating the findViewById
        // lookups on reused views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item, parent, false);
            iHolder = new ItemHolder();
            iHolder.nameText = (TextView)convertView.findViewById(R.id.layout_whitelist_app_name);
            iHolder.iconView = (ImageView)convertView.findViewById(R.id.layout_whitelist_app_icon);
            iHolder.checkIcon = (ImageView)convertView.findViewById(R.id.select_icon);
            convertView.setTag(iHolder);
        } else {
            iHolder = (ItemHolder)convertView.getTag();
        }
        iHolder.nameText.setText(items.get(position).getLabel());
        AppInfo app = appManager.getApp(items.get(position).getPackageName());
        iHolder.iconView.setImageDrawable(app.getIcon());
        // The check icon is set on every bind because recycled views keep the state of the app
        // they showed before.
        if (isSelected(items.get(position).getPackageName()))
            iHolder.checkIcon.setVisibility(View.VISIBLE);
        else
            iHolder.checkIcon.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Adding does not check for duplicates; the activity calls this with true only when isSelected
     * is false. remove drops the first matching entry.
     */
    public void setSelected(String key, boolean selected) {
        if (selected) {
            this.selectedPackages.add(key);
        } else {
            this.selectedPackages.remove(key);
        }
    }

    public boolean isSelected(final String key) {
        return this.selectedPackages.contains(key);
    }

    public int selectedCount() {
        return selectedPackages.size();
    }

    /**
     * Returns the character code as the id, for example 'A' gives 65 and '#' gives 35;
     * buildSections casts it back to char.
     */
    @Override
    public long getHeaderId(final int position) {
        final char head = items.get(position).getSortKey().toUpperCase()
                .charAt(0);
        if (head <= 'Z' && head >= 'A')
            return head;
        return '#';
    }

    @Override
    public View getHeaderView(final int position, final View convertView,
                              final ViewGroup parent) {
        HeaderHolder hHolder;
        View header = convertView;
        if (convertView == null) {
            header = inflater.inflate(R.layout.header, parent, false);
            hHolder = new HeaderHolder();
            hHolder.titleView = (TextView)header.findViewById(R.id.layout_whitelist_header);
            header.setTag(hHolder);
        } else {
            hHolder = (HeaderHolder)header.getTag();
        }
        // Recomputes the same letter rule as getHeaderId for the header text.
        char letter = this.items.get(position)
                .getSortKey().toUpperCase().charAt(0);
        if (letter > 'Z' || letter < 'A') {
            letter = '#';
        }
        hHolder.titleView.setText(String.valueOf(letter));
        return header;
    }

    /**
     * Returns the section letter for the given grid position.
     */
    public char letterForPosition(int position) {
        // Marks are in increasing position order, so the first mark at or past the position
        // belongs to its group. For example, with marks '#' at 7 and 'A' at 15, position 9 gives
        // 'A'. Positions beyond the last mark give '#'.
        ListIterator<SectionMark> li = sections.listIterator();
        while (li.hasNext()) {
            SectionMark sec = li.next();
            if (sec.position >= position) {
                return sec.letter;
            }
        }
        return '#';
    }

    /**
     * Holds one group's header letter and the grid position of that group's last cell.
     */
    public class SectionMark {
        char letter;
        int position;
    }

    /**
     * Walks the groups with the same row arithmetic as buildSections and, at the first item whose
     * letter matches, returns rows*4, the first cell of that group's header row. Example: a '#'
     * group of 3 followed by 'A', asked for 'A', reaches position 3 with skip 3, so rows becomes
     * (3-1)/4+2 = 2 and the result is 8, right after the '#' mark at 7. The first group's letter
     * gives 0, and a letter with no items gives -1.
     */
    public int positionForLetter(int letter) {
        int skip = 0;
        int rows = 0;
        char prevLetter = getCount() > 0 ? (char) getHeaderId(0) : '#';
        char curLetter = '#';
        for (int position=0; position<getCount(); position++) {
            curLetter = items.get(position).getSortKey().toUpperCase().charAt(0);
            if (curLetter > 'Z' || curLetter < 'A')
                curLetter = '#';
            // The check comes before the group-closing step, so the rows added here close only the
            // group before the matched letter.
            if (curLetter == letter) {
                if (skip > 0)
                    rows += ((skip - 1) / 4) + 2;
                return rows*4;
            }
            if (prevLetter != curLetter) {
                skip--;
                rows += (skip / 4) + 2;
                prevLetter = curLetter;
                skip = 1;
            } else {
                skip++;
            }
        }
        return -1;
    }

    public static class ItemHolder {
        public TextView nameText;
        public ImageView iconView;
        public ImageView checkIcon;
    }

    public static class HeaderHolder {
        public TextView titleView;
    }
}
