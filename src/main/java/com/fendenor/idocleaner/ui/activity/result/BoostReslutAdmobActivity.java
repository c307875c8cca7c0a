/*
 * Final result screen after a memory boost. It reads the freed size and percent from the launching
 * intent, stores them in the application-wide counters, shows the size, and wires up the setting,
 * back and rate-us star controls. A WeakHandler shows the rate-us panel one second after creation,
 * depending on a stored visit counter and flag. On devices where AppUtils.isExcludedDevice()
 * holds, a native ad is taken from the application's cache or requested, and onAdLoaded fills the
 * placeholder when it arrives. onResume settles the rate state after a store visit, and onDestroy
 * clears the ad listener and pending messages.
 */
package com.fendenor.idocleaner.ui.activity.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.util.AppUtils;
import com.fendenor.idocleaner.util.PrefsStore;
import com.fendenor.idocleaner.util.WeakHandler;
import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.ui.activity.main.MainActivity;
import com.fendenor.idocleaner.ui.activity.setting.SettingActivity;

public class BoostReslutAdmobActivity extends Activity implements WeakHandler.MessageListener,
        CleanerApplication.AdLoadListener {

    /**
     * Freed memory amount from the "boost_memory_size" extra; it is 0 when the extra is absent.
     */
    private int memorySize;
    private int memoryPercent;
    private TextView sizeText;
    private MaterialRippleLayout settingButton;
    /**
     * Time of the last back press that showed the prompt. At 0, the first press always prompts,
     * because the current time minus 0 is far above 2000.
     */
    private long lastBackPressTime = 0;
    private MaterialRippleLayout backButton;
    private FrameLayout rateStarField;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;
    private ImageView rateGif;
    /**
     * Set only when the fifth star is tapped. While it stays 0, onResume skips the rate
     * bookkeeping.
     */
    private long rateClickTime = 0;
    /**
     * Posts message 1 to onMessage to show the rate panel; onDestroy clears its pending messages.
     */
    private WeakHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boost_result_admob);
        Analytics.logEvent(CleanerApplication.getInstance(),
                "admob_result_activity_show");
        //extract the total cleaned size
        memorySize = getIntent().getIntExtra("boost_memory_size", 0);
        memoryPercent = getIntent().getIntExtra("boost_memory_percent", 0);

        // Both values go into the application-wide instance, which outlives this activity.
        CleanerApplication.getInstance().setCounter(memorySize);
        CleanerApplication.getInstance().setSecondCounter(memoryPercent);
        sizeText = (TextView) findViewById(R.id.boost_size_ad);

        //show the cleaned memory picked up from intent data
        sizeText.setText(getString(R.string.success_clean_up_memory_size, memorySize));
        //setup settings activity jump

        settingButton = (MaterialRippleLayout) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BoostReslutAdmobActivity.this, SettingActivity.class));
            }
        });

        //setup back to previous activity
        backButton = (MaterialRippleLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to MainActivity with boost_manual set to true instead of only
                // finishing. The finish() call that follows keeps this screen off the back stack.
                Intent intent = new Intent(BoostReslutAdmobActivity.this, MainActivity.class);
                intent.putExtra("boost_manual" , true);
                startActivity(intent);
                finish();
            }
        });

        //setup the rate us layout
        rateStarField = (FrameLayout) findViewById(R.id.rate_star_field);
        starOne = (ImageView) findViewById(R.id.rate_us_star_1);
        starTwo = (ImageView) findViewById(R.id.rate_us_star_2);
        starThree = (ImageView) findViewById(R.id.rate_us_star_3);
        starFour = (ImageView) findViewById(R.id.rate_us_star_4);
        starFive = (ImageView) findViewById(R.id.rate_us_star_5);
        rateGif = (ImageView) findViewById(R.id.rate_us_gif);


        //here I handle the star click action
        starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stars one to four only swap the animated image. They never open the store or
                // touch the stored counter.
                Glide.with(CleanerApplication.getInstance()).load(
                        R.mipmap.rate_us_little_star).into(rateGif);
            }
        });

        starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(CleanerApplication.getInstance()).load(R.mipmap.rate_us_little_star).into(
                        rateGif);
            }
        });

        starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(CleanerApplication.getInstance()).load(R.mipmap.rate_us_little_star).into(
                        rateGif);
            }
        });

        starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(CleanerApplication.getInstance()).load(R.mipmap.rate_us_little_star).into(
                        rateGif);
            }
        });

        starFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fifth star is the only path to the store. It records the click time for
                // onResume, resets the rate counter to 0 and hides the panel for this visit.
                openMarket(BoostReslutAdmobActivity.this);
                rateClickTime = System.currentTimeMillis();
                PrefsStore.setRateUsBoostCount(BoostReslutAdmobActivity.this, 0);
                rateStarField.setVisibility(View.GONE);
            }
        });



        // Every touch event on a star, whether down, move or up, lights that star and all stars
        // before it and clears the rest. For example, touching star three leaves three selected
        // and two normal.
        starOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                starOne.setImageResource(R.mipmap.ic_star_selected);
                starTwo.setImageResource(R.mipmap.ic_star_normal);
                starThree.setImageResource(R.mipmap.ic_star_normal);
                starFour.setImageResource(R.mipmap.ic_star_normal);
                starFive.setImageResource(R.mipmap.ic_star_normal);
                // Returning false keeps the view's own touch handling, so the click listener above
                // still fires on release.
                return false;
            }
        });

        starTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                starOne.setImageResource(R.mipmap.ic_star_selected);
                starTwo.setImageResource(R.mipmap.ic_star_selected);
                starThree.setImageResource(R.mipmap.ic_star_normal);
                starFour.setImageResource(R.mipmap.ic_star_normal);
                starFive.setImageResource(R.mipmap.ic_star_normal);
                return false;
            }
        });

        starThree.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                starOne.setImageResource(R.mipmap.ic_star_selected);
                starTwo.setImageResource(R.mipmap.ic_star_selected);
                starThree.setImageResource(R.mipmap.ic_star_selected);
                starFour.setImageResource(R.mipmap.ic_star_normal);
                starFive.setImageResource(R.mipmap.ic_star_normal);
                return false;
            }
        });

        starFour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                starOne.setImageResource(R.mipmap.ic_star_selected);
                starTwo.setImageResource(R.mipmap.ic_star_selected);
                starThree.setImageResource(R.mipmap.ic_star_selected);
                starFour.setImageResource(R.mipmap.ic_star_selected);
                starFive.setImageResource(R.mipmap.ic_star_normal);
                return false;
            }
        });

        starFive.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                starOne.setImageResource(R.mipmap.ic_star_selected);
                starTwo.setImageResource(R.mipmap.ic_star_selected);
                starThree.setImageResource(R.mipmap.ic_star_selected);
                starFour.setImageResource(R.mipmap.ic_star_selected);
                starFive.setImageResource(R.mipmap.ic_star_selected);
                return false;
            }
        });

        // The handler is created before the rate check below, because that check may post to it.
        handler = new WeakHandler(this);

        // The rate flow runs only while the stored flag is set. onResume clears that flag when the
        // user stays away 8000 ms or more after tapping five stars.
        if (PrefsStore.isNeedRateUs(this)) {
            //show the rate us animation when the counter is 0 or has passed 3,
            //otherwise just count this visit
            int rateUsBoostCount = PrefsStore.getRateUsBoostCount(BoostReslutAdmobActivity.this);
            // A counter of 0 shows the panel after 1000 ms. Counters 1 to 3 are raised by one and
            // show nothing, and 4 or more shows the panel without changing the counter. For
            // example, 2 becomes 3 with no panel, while 4 shows the panel and stays 4.
            if (rateUsBoostCount == 0) {
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                if (rateUsBoostCount < 4) {
                    PrefsStore.setRateUsBoostCount(this, rateUsBoostCount + 1);
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }

        // The native ad is placed only when AppUtils.isExcludedDevice() returns true; otherwise
        // the placeholder keeps its inflated content.
        if (AppUtils.isExcludedDevice()) {
            showAd();
        }

        // A cached interstitial is shown at once when ads are enabled, and the show time is
        // recorded on the application before it appears.
        InterstitialAd mInterstitialAd = CleanerApplication.getInstance().getInterstitialAd();
        if (mInterstitialAd != null && CleanerApplication.getInstance().isAdsEnabled()) {
            CleanerApplication.getInstance().setLastInterstitialTime(System.currentTimeMillis());
            mInterstitialAd.show();
        }

    }

    /**
     * jump to the market activity
     */
    private void openMarket(Context context) {
        // Tries the market URI first. If no activity resolves it, the web listing is tried, and if
        // neither resolves nothing starts, so startActivity is never given an unresolvable intent.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        //if the play store already exists
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivity(goToMarket);
        } else {
            Intent goToWeb = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + context.getPackageName()));
            if (goToWeb.resolveActivity(getPackageManager()) != null) {
                startActivity(goToWeb);
            }
        }
    }

    /**
     * Prefers the application's second cached result ad, then the first, and each filled branch
     * clears the application's ad listener. With neither cached, it requests a result ad and
     * registers this activity, so onAdLoaded fills the placeholder later.
     */
    void showAd() {
        UnifiedNativeAd mNativeAd = CleanerApplication.getInstance().getSecondResultAd();
        UnifiedNativeAd resultAd = CleanerApplication.getInstance().getResultAd();
        if (mNativeAd != null) {
            FrameLayout frameLayout =
                    (FrameLayout) findViewById(R.id.fl_adplaceholder);
            // The view is inflated without a parent so it can be added to the placeholder after
            // the old children are removed.
            com.google.android.gms.ads.formats.UnifiedNativeAdView adView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
            populateAdView(mNativeAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            CleanerApplication.getInstance().setAdListener(null);
        } else if (resultAd != null) {
            FrameLayout frameLayout =
                    (FrameLayout) findViewById(R.id.fl_adplaceholder);
            com.google.android.gms.ads.formats.UnifiedNativeAdView adView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
            populateAdView(resultAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            CleanerApplication.getInstance().setAdListener(null);
        } else {
            CleanerApplication.getInstance().loadResultAd();
            CleanerApplication.getInstance().setAdListener(BoostReslutAdmobActivity.this);
        }
    }

    /**
     * Reached through the listener registered in showAd. It repeats the same inflate, populate and
     * swap steps, then clears the listener.
     */
    @Override
    public void onAdLoaded(UnifiedNativeAd mNativeAd) {
        FrameLayout frameLayout =
                (FrameLayout) findViewById(R.id.fl_adplaceholder);
        com.google.android.gms.ads.formats.UnifiedNativeAdView adView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        populateAdView(mNativeAd, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        CleanerApplication.getInstance().setAdListener(null);
    }

    /**
     * Binds each asset view of the inflated layout to the ad, and the media view takes the place
     * of the plain image, which is hidden. Headline, body and call to action are set
     * unconditionally, while icon, price, store, rating and advertiser are hidden when the ad
     * lacks them. Two analytics events mark the start and end of binding.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, com.google.android.gms.ads.formats.UnifiedNativeAdView adView) {
        Analytics.logEvent(CleanerApplication.getInstance(),
                "admob_result_ad_show_step1");
        // The video-end callback only calls the base implementation.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
        adView.setMediaView(mediaView);
        mainImageView.setVisibility(View.GONE);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon uses GONE and frees its space, while the other optional assets use
        // INVISIBLE and keep their place in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
        Analytics.logEvent(CleanerApplication.getInstance(),
                "admob_result_ad_show_step2");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This bookkeeping runs only after the fifth star opened the store. Resuming within 8000
        // ms resets the counter and keeps the flag true, and resuming later sets it false. For
        // example, with a click at t, a resume at t+5000 keeps asking, while a resume at t+9000
        // stops.
        if (rateClickTime > 0) {
            if (System.currentTimeMillis() - rateClickTime < 8000) {
                PrefsStore.setRateUsBoostCount(this, 0);
                PrefsStore.setNeedRateUs(this, true);
            } else {
                PrefsStore.setNeedRateUs(this, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the application and drops pending rate messages, so
        // neither reaches the destroyed activity.
        CleanerApplication.getInstance().setAdListener(null);
        handler.removeCallbacksAndMessages(null);
        // On the same devices that showed a native ad, both result ads are requested again after
        // this screen is destroyed.
        if (AppUtils.isExcludedDevice()) {
            CleanerApplication.getInstance().loadResultAd();
            CleanerApplication.getInstance().loadSecondResultAd();
        }
    }

    @Override
    public void onBackPressed() {
        //if back button is double clicked, exit the app
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.on_back_pressed_prompt),
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    private void showRateAnimation() {

        Glide.with(CleanerApplication.getInstance())
                .load(R.mipmap.rate_us_default).into(
                rateGif);

        rateStarField.setVisibility(View.VISIBLE);
        // The panel starts shifted up by its own height and fully transparent, then slides into
        // place at full opacity over 600 ms. If the panel has no measured height yet, getHeight()
        // is 0 and only the fade shows.
        ViewCompat.setTranslationY(rateStarField, -rateStarField.getHeight());
        ViewCompat.setAlpha(rateStarField, 0f);

        ViewCompat.animate(rateStarField).translationY(0).alpha(1)
                .setDuration(600)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    @Override
    public void onMessage(Message message) {
        // Message 1 is the only message posted, and only by the rate check in onCreate.
        if (message.what == 1) {
            showRateAnimation();
        }
    }
}
