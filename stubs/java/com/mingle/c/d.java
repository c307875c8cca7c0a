/*
 * Stand-in for the sheet library's menu adapter (no registry serves it): lists the headlines of
 * the native ads a sheet is given, one row each (its one caller asks for no grid).
 */
package com.mingle.c;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class d extends BaseAdapter {
    private final Context context;
    private List<UnifiedNativeAd> ads = new ArrayList<UnifiedNativeAd>();

    public d(boolean grid, Context context) {
        this.context = context;
    }

    void setAds(List<UnifiedNativeAd> ads) {
        this.ads = ads == null ? new ArrayList<UnifiedNativeAd>() : ads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public UnifiedNativeAd getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        row.setPadding(32, 24, 32, 24);
        row.setText(getItem(position).getHeadline());
        return row;
    }
}
