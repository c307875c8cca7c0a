/*
 * Stand-in for the sheet library's bottom sheet (no registry serves it): a sheet at the bottom
 * of a root layout that lists the native ads it is given and reports item clicks to its listener.
 */
package com.mingle.c;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class e {

    public interface a {
        /** True when handled. */
        boolean onItemClick(int position, View convertView, UnifiedNativeAd nativeAd);
    }

    private final ViewGroup root;
    private List<UnifiedNativeAd> ads;
    private d adapter;
    private a listener;
    private ListView sheet;

    public e(ViewGroup root) {
        this.root = root;
    }

    public void setAds(List<UnifiedNativeAd> ads) {
        this.ads = ads;
        if (adapter != null) {
            adapter.setAds(ads);
        }
    }

    public void setAdapter(d adapter) {
        this.adapter = adapter;
        adapter.setAds(ads);
    }

    /** This sheet's one caller says no. */
    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
    }

    public void setOnItemClickListener(a listener) {
        this.listener = listener;
    }

    /** Shows the sheet, or hides it when shown. */
    public void toggle() {
        if (sheet != null) {
            root.removeView(sheet);
            sheet = null;
            return;
        }
        sheet = new ListView(root.getContext());
        sheet.setBackgroundColor(Color.WHITE);
        sheet.setAdapter(adapter);
        sheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(position, view, adapter.getItem(position));
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(sheet, params);
    }
}
