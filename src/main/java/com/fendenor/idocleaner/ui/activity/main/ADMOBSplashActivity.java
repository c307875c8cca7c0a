/*
 * Shows a splash screen that loads one native ad into the splash container, runs a countdown over
 * it and then opens MainActivity. loadAd asks the ad SDK for a unified native ad. On success,
 * populateAdView binds the ad into an inflated view and the first countdown tick is scheduled on
 * splashHandler, whose ticks arrive in onMessage. The readyToSkip flag is shared by the lifecycle
 * callbacks and jumpToMain, so leaving for MainActivity waits until the activity is in the
 * foreground. Tapping the skip text leaves at once.
 */
package com.fendenor.idocleaner.ui.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.util.WeakHandler;
import com.hanks.htextview.base.HTextView;

import java.util.List;

public class ADMOBSplashActivity extends Activity implements WeakHandler.MessageListener{
    private ViewGroup splashContainer; //展示开屏广告的容器
    private TextView skipView;
    private Context context;
    private WeakHandler splashHandler;
    /**
     * Two-step gate read by jumpToMain. It becomes true once the activity has resumed or a first
     * leave request has been recorded. onPause clears it, so a request made in the background only
     * sets it and waits for onResume.
     */
    private boolean readyToSkip = false;
    /**
     * Seconds left on the skip label. It is reset to 5 each time an ad loads and lowered by one
     * per tick in onMessage.
     */
    private int countdown = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_gdtsplash);
        splashContainer = (ViewGroup)findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        // Leaves for MainActivity immediately, without going through the readyToSkip gate.
        skipView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MainActivity.class));
                ADMOBSplashActivity.this.finish();
            }
        });

        // Created with this activity as its MessageListener, so message 1000 sent through it is
        // handled by onMessage.
        splashHandler = new WeakHandler(this);

        LinearLayout ll = (LinearLayout)findViewById(R.id.splash_holder);
        // ThemeColors.backgroundColor holds a color resource id, so ThemeColors.applyTheme must
        // have set it before this activity is created.
        ll.setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor));
        // Ad loading is asynchronous: onCreate carries on and the result arrives later in the
        // loader callbacks.
        loadAd();

        appNameView = (HTextView) findViewById(R.id.app_name_tv);
        appNameView.animateText(getText(R.string.app_name));
    }

    private HTextView appNameView;


    /**
     * Navigates only on its second call with no pause in between; the first call just sets
     * readyToSkip. Example: onResume sets the flag, then the countdown finishing calls this and
     * navigates. If the ad fails while paused, this call only sets the flag, and the next onResume
     * calls it again to navigate.
     */
    private void jumpToMain(){
        if(readyToSkip){
            context.startActivity(new Intent(context, MainActivity.class));
            ADMOBSplashActivity.this.finish();
        }else{
            readyToSkip = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag means an ad failure or countdown end while paused only arms the gate
        // instead of starting MainActivity from the background.
        readyToSkip = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(readyToSkip){ //如果已经获得广告回调，直接跳转进入主页面；
            jumpToMain();
        }
        // Arms the gate for the next jumpToMain call, whether it comes from the countdown or an ad
        // failure.
        readyToSkip = true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none reaches onMessage after the activity is gone.
        splashHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back and Home key events so the default Back handling cannot close the splash;
        // other keys go to the default handler.
        return (keyCode == KeyEvent.KEYCODE_BACK ||keyCode == KeyEvent.KEYCODE_HOME) ? true : super.onKeyDown(keyCode, event);
    }


    @Override
    public void onMessage(Message newMessage) {
        // Each tick lowers countdown, shows it and schedules the next tick one second later; the
        // tick that finds it at 0 leaves. Trace from 5: the label reads 4, 3, 2, 1, 0 on five
        // ticks, and the sixth tick, about six seconds after the ad loaded, calls jumpToMain.
        if(newMessage.what == 1000){
            if(countdown > 0){
                countdown--;
                skipView.setVisibility(View.VISIBLE);
                skipView.setText(getString(R.string.click_to_skip, countdown));
                splashHandler.sendEmptyMessageDelayed(1000, 1000);
            }else{
                jumpToMain();
            }
        }
    }




    private UnifiedNativeAd nativeAd = null;


    public void loadAd(){
        nativeAd = null;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        // On success the ad view replaces whatever the splash container held, and the countdown
        // restarts at 5 with its first tick one second later.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.splash_container);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.admob_splash, null);
                        populateAdView(ad, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        countdown = 5;
                        splashHandler.sendEmptyMessageDelayed(1000, 1000);
                    }
                });
        // A load failure skips the countdown and goes straight to jumpToMain, which navigates at
        // once if the activity is resumed.
        AdListener adListener = new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                nativeAd = null;

                jumpToMain();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Chooses between video and still image for the main asset, registers every asset view with
     * adView, fills each one from the ad, and binds the ad last.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController videoController = nativeAd.getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Only one of the media view and the image view stays visible. Without video, the first
        // image of the ad is shown, or none if the list is null or empty.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Show the first image of the ad, if there is one
            List<NativeAd.Image> images = nativeAd.getImages();

            if (images != null && images.size() > 0)
                mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Headline, body and call to action are set without checking whether the ad supplied them.
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (adView.getCallToActionView() != null) {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // A missing icon is removed from layout with GONE, while a missing price, store, rating or
        // advertiser below uses INVISIBLE and keeps its space.
        if (adView.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }
        // Binding the ad comes after the asset views are registered above, since the SDK uses
        // those registrations to attach the ad to its views.
        adView.setNativeAd(nativeAd);

    }


}
