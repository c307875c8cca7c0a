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

    public String getHeadline() {
        return "Test ad";
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public String getBody() {
        return "This is a test ad.";
    }

    public Image getIcon() {
        return icon;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getAdvertiser() {
        return "Test advertiser";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public String getStore() {
        return "Store";
    }

    public String getPrice() {
        return "Free";
    }

    public VideoController getVideoController() {
        return videoController;
    }

    private static class ColorImage extends Image {
        private final int color;

        ColorImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }
}
