/*
 * Process-wide Application that, when created, registers itself with AppContext, starts the
 * AppManager package receivers and analytics, and applies a theme read from manifest meta-data. In
 * the main process only, it also scans the app list and loads the cache whitelist on a background
 * thread. It also holds two native result-ad slots and one interstitial ad. Screens call the load
 * methods early and read the getters later, and those getters return null until a load has
 * succeeded. The first slot blocks overlapping loads with loadingAd and can pass the loaded ad to
 * a single AdLoadListener, while the second slot has neither.
 */
package com.fendenor.idocleaner.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.base.appmanager.AppManager;
import com.fendenor.idocleaner.ui.activity.main.ThemeColors;
import com.fendenor.idocleaner.util.AppUtils;

public class CleanerApplication extends Application {
    private static CleanerApplication instance;

    private UnifiedNativeAd resultAd;
    private UnifiedNativeAd secondResultAd;
    private int counter;
    private int secondCounter;
    public int getCounter() {return counter;}
    public void setCounter(int value) {counter = value;}
    public int getSecondCounter() {return secondCounter;}
    public void setSecondCounter(int value) {secondCounter = value;}

    /**
     * Set only by outside code; nothing in this class reads or writes it.
     */
    public boolean adsReady = false;
    /**
     * True while the first result-ad request is in flight; cleared on success and on failure so
     * the next loadResultAd call can retry.
     */
    private boolean loadingAd = false;
    private AdLoadListener adListener = null;
    private long lastAdTime = 0L;
    private InterstitialAd interstitialAd = null;
    private long lastInterstitialTime = 0L;
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before initManagers so that code started there can already use
        // AppContext.getContext().
        AppContext.init(this);

        initManagers();

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String theme = bundle.getString("THEME");
            ThemeColors.applyTheme(theme);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Assigned last, so getInstance() still returns null to any code that runs inside
        // initManagers or the theme setup above.
        instance = this;
    }

    /**
     * The scan and the whitelist load run one after the other on a new thread so the main thread
     * does not wait for the package manager.
     */
    private void startBackgroundTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(CleanerApplication.this).refreshApps();
                CacheCleaner.getInstance(CleanerApplication.this).getWhiteList();
            }
        }).start();
    }

    private void startWorkers() {
        startBackgroundTasks();
    }

    private void initManagers() {
        AppManager appManager = AppManager.getInstance(this);
        appManager.startListening();

        Analytics.init(this);

        // Secondary processes also create this Application, so the background scan is started only
        // in the main process to avoid repeating it.
        if (AppUtils.isMainProcess(this)) {
            startWorkers();
        }
    }

    public static CleanerApplication getInstance() {return instance;}

    public long getLastAdTime() {return lastAdTime;}
    public void setLastAdTime(long last) {lastAdTime = last;}

    public boolean isAdExpired() {
        // 5 * 60 * 1000 = 300000 ms, so an ad counts as expired five minutes after lastAdTime;
        // with the initial lastAdTime of 0 it is always expired.
        return System.currentTimeMillis() - getLastAdTime() > 5 * 60 * 1000;
    }

    public void loadResultAd() {
        // A second call while a request is in flight returns at once instead of starting a
        // parallel load that would race on resultAd.
        if (loadingAd) {
            return;
        }

        // Cleared before loading, so getResultAd returns null until the new ad arrives rather than
        // handing out the old one.
        resultAd = null;
        loadingAd = true;

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_RESULT_AD_UNIT_ID");
        // Logged once per request; together with the success event below it gives the ratio of
        // filled requests.
        Analytics.logEvent(getInstance(), "admob_result_pull_total");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd appInstallAd) {
                resultAd = appInstallAd;
                Analytics.logEvent(getInstance(), "admob_result_pull_success");
                loadingAd = false;
                if (adListener != null) {
                    // Pushes the ad to whoever registered through setAdListener, for screens that
                    // asked before the ad was ready.
                    adListener.onAdLoaded(resultAd);
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Failure resets the in-flight flag too; without it every later
                        // loadResultAd call would return early.
                        resultAd = null;
                        loadingAd = false;
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder()
                .build());
    }

    public UnifiedNativeAd getResultAd() { return resultAd; }

    /**
     * Unlike loadResultAd this has no in-flight guard, so each call discards the current ad and
     * starts a new request, and no listener is notified on success.
     */
    public void loadSecondResultAd() {
        secondResultAd = null;

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_SECOND_RESULT_AD_UNIT_ID");
        // Uses the same event names as the first slot, so both slots are counted together in
        // analytics.
        Analytics.logEvent(getInstance(), "admob_result_pull_total");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd appInstallAd) {
                secondResultAd = appInstallAd;
                Analytics.logEvent(getInstance(), "admob_result_pull_success");
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        secondResultAd = null;
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder()
                .build());
    }

    public UnifiedNativeAd getSecondResultAd() { return secondResultAd; }

    public void initInterstitialAd() {
        // Called on every invocation; the interstitial object itself is created only once and then
        // reused.
        MobileAds.initialize(CleanerApplication.this, "YOUR_ADMOB_APP_ID");

        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(CleanerApplication.this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }
            });
        }

        // Requests a new ad only when none is loading or loaded, so repeated calls do not stack
        // requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Returns null unless an ad is fully loaded, so callers can show the result directly after a
     * null check.
     */
    public InterstitialAd getInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return interstitialAd;
        }
        return null;
    }

    public void setLastInterstitialTime(long lastInterstitialTime) {
        this.lastInterstitialTime = lastInterstitialTime;
    }

    /**
     * Holds a single listener; setting a new one replaces the previous one, and passing null stops
     * notifications.
     */
    public void setAdListener(AdLoadListener adListener) {
        this.adListener = adListener;
    }

    public interface AdLoadListener {
        void onAdLoaded(UnifiedNativeAd resultAd);
    }

    public boolean isAdsEnabled() {
        // Always true; no setting is consulted.
        return true;
    }
}
