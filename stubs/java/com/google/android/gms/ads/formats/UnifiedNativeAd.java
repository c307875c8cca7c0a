/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it): a plain ad service that
 * serves one built-in test ad per request, with only the members this app calls.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/** The built-in test ad: every text asset, a rating, an icon and an image, no video. */
public class UnifiedNativeAd extends NativeAd {
    private final VideoController videoController = new VideoController();
    private final Image icon = new ColorImage(Color.rgb(255, 152, 0));
    private final Image image = new ColorImage(Color.rgb(144, 202, 249));

    public UnifiedNativeAd(Context context) {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** Headline. */
    public String a() {
        return "Test ad";
    }

    /** Images. */
    public List<Image> b() {
        return Collections.singletonList(image);
    }

    /** Body. */
    public String c() {
        return "This is a test ad.";
    }

    /** Icon. */
    public Image d() {
        return icon;
    }

    /** Call to action. */
    public String e() {
        return "Install";
    }

    /** Advertiser. */
    public String f() {
        return "Test advertiser";
    }

    /** Star rating. */
    public Double g() {
        return 4.5;
    }

    /** Store. */
    public String h() {
        return "Store";
    }

    /** Price. */
    public String i() {
        return "Free";
    }

    /** Video controller. */
    public VideoController j() {
        return videoController;
    }

    private static class ColorImage extends Image {
        private final int color;

        ColorImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable a() {
            return new ColorDrawable(color);
        }
    }
}
