/*
 * Drives the memory boost screen: it scans running apps on a background executor, streams them
 * into a RecyclerView, and on a button press either hands the selected rows to BoostPanel or kills
 * the processes directly, then animates and opens BoostReslutAdmobActivity. Every UI step is a
 * message code posted to a WeakHandler that calls back onMessage, so the phases run as a chain:
 * MSG_START_SCAN, repeated MSG_SCAN_ITEM, MSG_SCAN_FINISH, MSG_BOOST_START, repeated
 * MSG_BOOST_ITEM, MSG_BOOST_FINISH and MSG_START_RESULT. The flags isScanning, isBoosting and
 * isProcessing mark the active phase and steer onBackPressed and onResume. totalMemorySize in KB
 * is written by the scan task, the boost paths and the UI, and boostedMemorySize and boostPercent
 * derived from it go to the result screen. A native ad can also be loaded on demand from the gift
 * button.
 */
package com.fendenor.idocleaner.ui.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.balysv.materialripple.MaterialRippleLayout;
import com.dradadex.otstudio.AliveJobScheduler;
import com.dradadex.otstudio.ConfigManager;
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
import com.fendenor.idocleaner.accessibility.automation.BoostPanel;
import com.fendenor.idocleaner.accessibility.core.FlowLauncher;
import com.fendenor.idocleaner.accessibility.core.ServiceCallbacks;
import com.fendenor.idocleaner.accessibility.util.DeviceCheck;
import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.base.analytics.Analytics;
import com.fendenor.idocleaner.base.thread.TaskExecutor;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;
import com.fendenor.idocleaner.boost.process.scan.RunningApp;
import com.fendenor.idocleaner.boost.process.scan.ScanListener;
import com.fendenor.idocleaner.ui.CustomDialog;
import com.fendenor.idocleaner.ui.activity.result.BoostReslutAdmobActivity;
import com.fendenor.idocleaner.ui.widget.MyFrameLayout;
import com.fendenor.idocleaner.util.AppUtils;
import com.fendenor.idocleaner.util.Logger;
import com.fendenor.idocleaner.util.SystemInfo;
import com.fendenor.idocleaner.util.UsageAccess;
import com.fendenor.idocleaner.util.WeakHandler;
import com.fendenor.idocleaner.view.GarbageView;
import com.fendenor.idocleaner.view.TipsView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.recycler.widget.item.animators.ListItemAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 主界面, 显示内存详情等内容
 * 进入这个页面的入口之一是发送通知栏
 */
public class MainActivity extends Activity implements
        View.OnClickListener, BoostPanel.ScanListener, WeakHandler.MessageListener {
    /**
     * Intent extra flag for a launch from the notification; when it is true, onCreate logs an
     * analytics event.
     */
    private static final String IS_FROM_NOTIFICATION = "is_notification";
    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches it before
     * retrying performClean.
     */
    private static final int REQUEST_CODE_OVERLAY = 10;

    /**
     * The two memory keys carry the boosted size in MB and the percent to the result screen;
     * BOOST_MANUAL is read in onCreate and BOOST_DESKTOP in onNewIntent.
     */
    private static final String BOOST_MEMORY_SIZE = "boost_memory_size";
    private static final String BOOST_MEMORY_PERCENT = "boost_memory_percent";
    private static final String BOOST_MANUAL = "boost_manual";
    private static final String BOOST_DESKTOP = "boost_desktop";

    /**
     * Message codes handled in onMessage; removePendingMessages drops all seven by name, so a new
     * code must be added there too, or its delayed messages survive a reset.
     */
    private static final int MSG_BOOST_ITEM = 1;
    private static final int MSG_START_SCAN = 2;
    private static final int MSG_SCAN_ITEM = 3;
    private static final int MSG_SCAN_FINISH = 4;
    private static final int MSG_BOOST_START = 5;
    private static final int MSG_BOOST_FINISH = 6;
    private static final int MSG_START_RESULT = 7;

    /**
     * 当前boost的位置
     */
    private static int currentPosition = -1;
    /**
     * 退出app的对话框
     */
    private CustomDialog scanDialog;
    /**
     * 显示开启屏幕助手dialog
     */
    private CustomDialog accessibilityDialog;
    /**
     * Created in onCreate before resetUi runs, because resetUi clears its pending messages.
     */
    private WeakHandler messageHandler;
    /**
     * Touch interception is switched on when a scan starts and on each boost tick, and switched
     * off when the scan finishes and when the boost animation starts.
     */
    private MyFrameLayout interceptTouchLayout;
    private RecyclerView processList;
    private ImageView scanImage;
    private TextView runningAppTip;
    private TextView pushToPassButton;
    private TextView totalMemorySizeText;
    private GarbageView garbageView;
    private ProcessListAdapter processAdapter;
    private LinearLayout boosterView;
    private RippleView pushToPassRipple;
    private FrameLayout headerLayout;
    /**
     * Endless sweep of the scan image across the header; it is started with each scan and
     * cancelled in MSG_SCAN_FINISH.
     */
    private ObjectAnimator translationXAnimator;
    /**
     * Replaced on every colour change by the two builder methods, which cancel the previous
     * animator first; building it does not start it.
     */
    private ObjectAnimator backgroundColorAnimator;
    private ObjectAnimator scaleYAnimator;
    /**
     * Shared set used by MSG_BOOST_FINISH to play the colour change ahead of the header stretch.
     */
    private AnimatorSet animatorSet;
    /**
     * 已选中的runningProcessList总的内存大小
     * 这个结果去掉了白名单中的应用
     * 以KB展示
     */
    private int totalMemorySize;
    /**
     * 优化的总的内存的大小
     * 以MB展示
     */
    private int boostedMemorySize;
    /**
     * 显示优化的内存百分比
     */
    private int boostPercent;
    /**
     * Built anew for each accessibility boost in performClean, with this activity as its
     * BoostPanel.ScanListener; of those callbacks only onAborted does any work here.
     */
    private BoostPanel accessibilityCleaner;
    /**
     * Usage-access prompt; onResume shows it only while that settings screen exists and access is
     * not granted, and tapping it opens the settings.
     */
    private TipsView tipsView;
    /**
     * Disabled while a native ad request is running and enabled again when the ad loads or fails,
     * so taps cannot stack requests.
     */
    private MaterialRippleLayout giftLayout;

    /**
     * 显示到界面上的进程app列表
     */
    private List<ProcessInfo> runningProcessList = new ArrayList<>();
    // Native Ad
    private UnifiedNativeAd nativeAd = null;
    /**
     * Holds the loaded native ad; tapping it, or the ad's close view, hides it.
     */
    private RelativeLayout mainAdView = null;

    // scan action
    private volatile boolean isScanning = false;
    // boost action
    private volatile boolean isBoosting = false;
    // 当前scan的索引
    private volatile int scanIndex = 0;
    /**
     * 按back的时间
     */
    private long lastBackPressTime = 0;
    /**
     * 是否是点击按钮触发的优化
     */
    private boolean isManualBoost = false;

    /**
     * 是否是从通知栏点击进来的
     */
    private boolean isFromNotification = false;
    /**
     * 是否需要进行scan
     */
    private boolean shouldStartScan = false;
    /**
     * 扫描完成、尚未开始优化时为true
     */
    private boolean isProcessing = false;

    /**
     * 是否清理桌面
     */
    private boolean isBoostDesktop = false;


    /**
     * Initialises the ads SDK and preloads both result ads only when AppUtils.isExcludedDevice()
     * is true. A launch without BOOST_MANUAL, while shouldSkipBoost() is false, opens the result
     * screen with the application's two counters and finishes. Execution still continues past
     * finish(), so the views below are bound in every case. The scan itself is not started here:
     * shouldStartScan makes onResume post MSG_START_SCAN 300 ms later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (AppUtils.isExcludedDevice()) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            CleanerApplication.getInstance().loadResultAd();
            CleanerApplication.getInstance().loadSecondResultAd();
        }

        // A manual launch never takes the shortcut to the result screen below.
        isManualBoost = getIntent().getBooleanExtra(BOOST_MANUAL, false);
        // 这里只处理非手动优化的情况
        if (!isManualBoost && !shouldSkipBoost()) {
            Intent resultIntent = new Intent(this, BoostReslutAdmobActivity.class);
            // The result screen gets the application's stored counter values instead of the
            // results of a fresh scan.
            resultIntent.putExtra(BOOST_MEMORY_SIZE, CleanerApplication.getInstance().getCounter());
            resultIntent.putExtra(BOOST_MEMORY_PERCENT, CleanerApplication.getInstance().getSecondCounter());
            startActivity(resultIntent);
            finish();
        }
        isFromNotification = getIntent().getBooleanExtra(IS_FROM_NOTIFICATION, false);
        if (isFromNotification) {
            Analytics.logEvent(CleanerApplication.getInstance(), "clean_notification_clicked");
        }

        boosterView = (LinearLayout) findViewById(R.id.booster_view);
        totalMemorySizeText = (TextView) findViewById(R.id.total_memory_size_text);
        processList = (RecyclerView) findViewById(R.id.processList);
        processList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same list object as runningProcessList, so each change to that
        // list needs an adapter notify call on the main thread.
        processAdapter = new ProcessListAdapter(this, runningProcessList, totalMemorySizeText);
        processList.setAdapter(processAdapter);
        RecyclerView.ItemAnimator itemAnimator = new ListItemAnimator();
        processList.setItemAnimator(itemAnimator);
        // Each row that a boost tick changes animates over 600 ms, which overlaps the next tick
        // 300 ms later.
        processList.getItemAnimator().setChangeDuration(600);
        processList.stopScroll();
        garbageView = (GarbageView) findViewById(R.id.garbageview);

        // The handler takes this activity as its MessageListener, and the message codes in this
        // class are handled in onMessage.
        messageHandler = new WeakHandler(this);
        scanImage = (ImageView) findViewById(R.id.scan_img);

        pushToPassButton = (TextView) findViewById(R.id.buttonPushToPass);
        pushToPassRipple = (RippleView) findViewById(R.id.buttonPushToPassRippleView);
        headerLayout = (FrameLayout) findViewById(R.id.layout_header);

        runningAppTip = (TextView) findViewById(R.id.running_app_tip);

        interceptTouchLayout = (MyFrameLayout) findViewById(R.id.interceptTouch);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = scanImage.getLayoutParams();
        // The sweep starts one image width off the left edge and ends at screenWidth plus that
        // width, so the image fully enters and leaves the screen; for example, a 1080 px screen
        // and a 200 px image run from -200 to 1280.
        int traverDistance = screenWidth + layoutParams.width;
        translationXAnimator = ObjectAnimator.ofFloat(scanImage, "translationX", -layoutParams.width, traverDistance);
        // A repeat count of -1 loops forever, and mode 1 restarts each cycle from the start value,
        // so only the cancel in MSG_SCAN_FINISH stops it.
        translationXAnimator.setRepeatCount(-1);
        translationXAnimator.setRepeatMode(1);
        translationXAnimator.setDuration(1000L);//设置动画时间
        animatorSet = new AnimatorSet();

        // Puts the header, counters and button in their pre-scan state before the first scan is
        // posted from onResume.
        resetUi();

        //start scan when onCreate
        shouldStartScan = true;

        tipsView = (TipsView) findViewById(R.id.tips_view);
        tipsView.setActionListener(this, false);

        giftLayout = (MaterialRippleLayout) findViewById(R.id.gift_admob_2);
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the ad callback enables it again in
                // loadNativeAd.
                giftLayout.setEnabled(false);
                loadNativeAd();
            }
        });

        mainAdView = (RelativeLayout) findViewById(R.id.main_admob_view);
        // On Lollipop and later a job is scheduled through AliveJobScheduler, and remote config is
        // fetched on every create.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AliveJobScheduler aliveJobScheduler = AliveJobScheduler.getInstance(getApplicationContext());
            aliveJobScheduler.scheduleJob();
        }
        ConfigManager.fetchConfig(getApplicationContext());
    }

    /**
     * 重置UI
     */
    private void resetUi() {
        // Resets the total to zero, drops all queued messages, and wires the boost button to
        // onClick but leaves it disabled until MSG_SCAN_FINISH enables it.
        totalMemorySize = 0;
        totalMemorySizeText.setText(Html.fromHtml(getString(R.string.total_memory_size, 0)));
        removePendingMessages();
        pushToPassRipple.setOnClickListener(this);
        pushToPassRipple.setEnabled(false);

        headerLayout.setBackgroundColor(getResources().getColor(ThemeColors.backgroundColor));
        pushToPassButton.setBackgroundResource(R.mipmap.pass_normal);
        // Uses the current list size, which is zero only if the list was cleared before this call.
        runningAppTip.setText(getResources().getString(R.string.running_process_tip, runningProcessList.size()));
    }


    /**
     * 判断是否异常情况, 返回false代表异常, 得重启ResultActivity
     */
    private boolean shouldSkipBoost() {
        // Returns the application's ad-expired flag unchanged. onCreate redirects to the result
        // screen only when it is false, and MSG_SCAN_FINISH uses a true value together with an
        // empty scan to pick a random total.
        return CleanerApplication.getInstance().isAdExpired();
    }

    /**
     * 保存新的Intent并读取是否清理桌面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Remembers a relaunch that carries BOOST_DESKTOP, so onResume can rescan while scan
        // results are waiting.
        isBoostDesktop = getIntent().getBooleanExtra(BOOST_DESKTOP, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackActivityStart(this);
        Analytics.logScreen(this, "ClrMPg");

        // The flag is set by onCreate and by tapping the usage-access tip, so coming back from
        // that settings screen starts a fresh scan 300 ms later.
        if (shouldStartScan) {
            shouldStartScan = false;
            messageHandler.sendEmptyMessageDelayed(MSG_START_SCAN, 300);
        }

        // While a finished scan waits for the boost button and a desktop-boost intent has arrived,
        // the screen is reset, the list emptied and a new scan posted at once; clearing the flag
        // makes this happen once per intent.
        if (isProcessing && isBoostDesktop) {
            resetUi();
            runningProcessList.clear();
            processAdapter.notifyDataSetChanged();
            messageHandler.sendEmptyMessage(MSG_START_SCAN);
            isBoostDesktop = false;
        }

        // 如果权限授予了, 会隐藏提示
        if (UsageAccess.isUsageAccessSettingsAvailable(this)) {
            if (!UsageAccess.hasUsageAccess(this)) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackActivityEnd(this);
        Analytics.logUserProperty(this, "ClrMPg");
    }

    /**
     * 清除所有hander里的消息
     */
    private void removePendingMessages() {
        // Needed before a reset, so delayed scan messages or boost ticks from the previous run
        // cannot act on the new state.
        messageHandler.removeMessages(MSG_START_SCAN);
        messageHandler.removeMessages(MSG_SCAN_ITEM);
        messageHandler.removeMessages(MSG_SCAN_FINISH);
        messageHandler.removeMessages(MSG_BOOST_START);
        messageHandler.removeMessages(MSG_BOOST_ITEM);
        messageHandler.removeMessages(MSG_BOOST_FINISH);
        messageHandler.removeMessages(MSG_START_RESULT);
    }

    @Override
    public void onMessage(Message msg) {
        // MSG_SCAN_FINISH sets isProcessing true and the other cases set it false. The exception
        // is MSG_BOOST_START when it shows the accessibility dialog, which leaves the flag for the
        // dialog's buttons.
        switch (msg.what) {
            // 清理后退出动画播放完成后的消息
            case MSG_START_RESULT:
                // Last step of every boost path: it sends the MB size and percent computed earlier
                // to the result screen and closes this one.
                isProcessing = false;
                Intent intent = new Intent(this, BoostReslutAdmobActivity.class);
                intent.putExtra(BOOST_MEMORY_SIZE, boostedMemorySize);
                intent.putExtra(BOOST_MEMORY_PERCENT, boostPercent);
                startActivity(intent);
                finish();
                break;
            case MSG_BOOST_FINISH:
                // Hides the list controls, then plays a blue-to-blue colour animator followed by a
                // 400 ms stretch of the header to six times its height. The summary texts are
                // filled only when the stretch ends, and MSG_START_RESULT is posted one second
                // after that.
                isProcessing = false;
                isBoosting = false;
                garbageView.hideAll();
                pushToPassButton.setVisibility(View.GONE);
                totalMemorySizeText.setVisibility(View.GONE);
                runningAppTip.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                findViewById(R.id.memory_used_tip).setVisibility(View.GONE);

                startBackgroundColorAnimation(R.color.color_bg_blue, R.color.color_bg_blue);
                scaleYAnimator = ObjectAnimator.ofFloat(headerLayout, "scaleY", 1.0f, 6f);
                scaleYAnimator.setDuration(400L);
                scaleYAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        boosterView.setVisibility(View.GONE);
                        TextView percent = (TextView) findViewById(R.id.boost_percent);
                        TextView memory = (TextView) findViewById(R.id.boost_size);

                        percent.setText(getString(R.string.accelerate_success, boostPercent));
                        memory.setText(getString(R.string.success_clean_up_memory, boostedMemorySize));
                        messageHandler.sendEmptyMessageDelayed(MSG_START_RESULT, 1000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // play().before() puts the colour animator ahead of the stretch in the shared set.
                animatorSet.play(backgroundColorAnimator).before(scaleYAnimator);
                animatorSet.start();
                break;
            case MSG_BOOST_ITEM:
                isProcessing = false;
                interceptTouchLayout.setIsIntercept(true);
                // Each tick, 300 ms apart, moves currentPosition one step from -1 through the
                // list, redraws that row and subtracts a selected row's memory from the total,
                // clamped at zero. Past the last row the counter keeps stepping until 12, and then
                // MSG_BOOST_FINISH fires, so the loop takes max(size, 12) + 1 steps. For 3 rows
                // that is 13 steps plus the finish tick, about 4.2 s; for 20 rows it is 21 steps.
                if (currentPosition < runningProcessList.size()) {
                    currentPosition++;
                    // Scrolls to two rows past the current one, and skips the scroll near the end,
                    // where that index does not exist.
                    if (currentPosition + 2 < runningProcessList.size()) {
                        processList.smoothScrollToPosition(currentPosition + 2);
                    }
                    processAdapter.notifyItemChanged(currentPosition);

                    if (currentPosition < runningProcessList.size() && runningProcessList.get(currentPosition).isSelected()) {
                        totalMemorySize -= runningProcessList.get(currentPosition).getMemory();
                        if (totalMemorySize < 0) {
                            totalMemorySize = 0;
                        }
                        // The total is shown in MB by integer division; 307200 KB left displays as
                        // 300.
                        totalMemorySizeText.setText(Html.fromHtml(getString(R.string.total_memory_size, totalMemorySize / 1024)));
                    }

                    // Counts down the rows still ahead; once the counter passes the last row it
                    // shows 0.
                    runningAppTip.setText(getResources().getString(R.string.running_process_tip, runningProcessList.size() - currentPosition));
                    messageHandler.sendEmptyMessageDelayed(MSG_BOOST_ITEM, 300);
                } else if (currentPosition < 12) {
                    currentPosition++;
                    messageHandler.sendEmptyMessageDelayed(MSG_BOOST_ITEM, 300);
                } else {
                    messageHandler.sendEmptyMessage(MSG_BOOST_FINISH);
                }
                // The spot index follows currentPosition on every tick, including the tick that
                // posts the finish.
                garbageView.showSpot(currentPosition);
                break;
            case MSG_BOOST_START:// 优化 开始按钮点击事件
                // When AppUtils.isMiui() is true the clean starts at once. Otherwise it starts at
                // once when DeviceCheck.isSupportedIn(this) is true or DeviceCheck.isSupported()
                // is false, and only the remaining case shows the accessibility guide dialog.
                if (!AppUtils.isMiui()) {
                    Logger.logError("dev", "MSG_BOOST_START 2");
                    if (DeviceCheck.isSupportedIn(this) || !DeviceCheck.isSupported()) {
                        isProcessing = false;
                        performClean();
                    } else {
                        showAccessibilityGuideDialog();
                    }
                } else {
                    Logger.logError("dev", "MSG_BOOST_START 1");
                    isProcessing = false;
                    performClean();
                }
                break;
            case MSG_SCAN_FINISH: // 扫描完成的消息处理
                isProcessing = true;
                // Drops scan messages still queued, so a late MSG_SCAN_ITEM cannot add rows after
                // the list below is rebuilt.
                removePendingMessages();
                if (msg.obj != null) {
                    List<RunningApp> srcPkgList = (List<RunningApp>) msg.obj;
                    // The rows are rebuilt from the final package list instead of kept from the
                    // streamed rows, so apps that the progress callbacks skipped still appear.
                    runningProcessList.clear();
                    totalMemorySize = 0;
                    // When the scan is empty and shouldSkipBoost() is true, the total becomes a
                    // random value from 50000 to 199999 KB with no rows, and performClean then
                    // takes its animation-only branch.
                    if (srcPkgList.isEmpty() && shouldSkipBoost()) {
                        Random r = new Random();
                        totalMemorySize = r.nextInt(150000) + 50000;
                    } else if (!srcPkgList.isEmpty()) {
                        for (RunningApp srcPkg : srcPkgList) {
                            // Entries for this app, system apps, or with no memory are left out.
                            // Whitelisted entries stay in the list but start unselected and add
                            // nothing to the total.
                            if (!srcPkg.isSelf && !srcPkg.isSys && srcPkg.memory > 0) {
                                boolean notClearable = CacheCleaner.getInstance(this).isWhiteListed(srcPkg.pkgName);
                                ProcessInfo processInfo = new ProcessInfo(srcPkg.pkgName, srcPkg.memory, notClearable, !notClearable);
                                runningProcessList.add(processInfo);
                                if (processInfo.isSelected()) {
                                    totalMemorySize += processInfo.getMemory();
                                }
                            }
                        }
                        // Sorted once, after all rows are added; ProcessComparator decides the
                        // order.
                        Collections.sort(runningProcessList, new ProcessComparator());
                    }
                }
                // scan完成后显示的内存数量
                totalMemorySizeText.setText(Html.fromHtml(getString(R.string.total_memory_size, totalMemorySize / 1024)));
                // Ends the scan phase: touches pass through, back presses stop asking for
                // confirmation, the sweep stops and the boost button becomes usable.
                interceptTouchLayout.setIsIntercept(false);
                isScanning = false;
                translationXAnimator.cancel();
                scanImage.setVisibility(View.GONE);
                pushToPassRipple.setEnabled(true);
                // A zero total keeps the header plain blue; any memory found animates it from the
                // scan yellow to the done red.
                if (totalMemorySize == 0) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.color_bg_blue));
                } else {
                    startBackgroundColorAnimation(R.color.color_bg_yellow_scan, R.color.color_bg_red_scan_done);
                    backgroundColorAnimator.start();
                }
                pushToPassButton.setBackgroundResource(ThemeColors.passIcon);
                runningAppTip.setText(getResources().getString(R.string.running_process_tip, runningProcessList.size()));
                processList.scrollToPosition(0);
                processAdapter.notifyDataSetChanged();
                // Converts KB to MB by integer division. The percent is boosted / (boosted + first
                // readMemInfo value / 1024) × 100, truncated: 512000 KB gives 500 MB, and with
                // 1500 from the second term that is 500 / 2000 = 25 percent. When both terms are
                // 0, the float division gives NaN, which the int cast turns into 0.
                boostedMemorySize = totalMemorySize / 1024;
                int currentMemory = SystemInfo.readMemInfo()[0] / 1024;
                boostPercent = (int) ((boostedMemorySize / ((boostedMemorySize + currentMemory) * 1.0f)) * 100);
                break;
            case MSG_SCAN_ITEM:// 扫描中不断更新到runningProcessList
                isProcessing = false;
                ProcessInfo processInfo = (ProcessInfo) msg.obj;
                // The list size here, on the main thread that alone changes the list, serves as both
                // the insert position and the scroll target.
                int runningProcessListSize = runningProcessList.size();
                // Shows the running total that onProgress rebuilt, even when this message carries
                // no row.
                totalMemorySizeText.setText(Html.fromHtml(getString(R.string.total_memory_size, totalMemorySize / 1024)));
                // A null obj means the callback produced no new row, so only the two texts change.
                if (msg.obj != null) {
                    processAdapter.addItem(processInfo, runningProcessListSize);
                    processList.scrollToPosition(runningProcessListSize);
                    processAdapter.notifyItemInserted(runningProcessListSize);
                }
                runningAppTip.setText(getResources().getString(R.string.running_process_tip, runningProcessList.size()));
                break;
            case MSG_START_SCAN: // 开始扫描
                isProcessing = false;
                // Blocks touches, fades the header from blue to the scan yellow, starts the sweep
                // and launches the background scan.
                Analytics.logEvent(this, "scanAPP");

                interceptTouchLayout.setIsIntercept(true);

                startBackgroundColorAnimation(R.color.color_bg_blue, R.color.color_bg_yellow_scan);
                backgroundColorAnimator.start();

                runningAppTip.setText(getResources().getString(R.string.running_process_tip, runningProcessList.size()));
                scanImage.setVisibility(View.VISIBLE);
                translationXAnimator.start();
                startScan();
                break;
        }
    }

    /**
     * 背景色的动画
     */
    private void startBackgroundColorAnimation(int before, int next) {
        // Cancelling first means two animators never drive the header colour at once; the new one
        // is given 300 ms but is not started here.
        if (backgroundColorAnimator != null) {
            backgroundColorAnimator.cancel();
        }
        backgroundColorAnimator = ObjectAnimator.ofInt(headerLayout, "backgroundColor", new int[]{getResources().getColor(before), getResources().getColor(next)});
        // ArgbEvaluator blends each colour channel separately, so the fade passes through
        // in-between colours instead of raw integer values.
        backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
        backgroundColorAnimator.setDuration(300L);//设置动画时间
    }

    /**
     * Same as startBackgroundColorAnimation, but with a duration from the caller;
     * startBoostAnimation passes 300 ms per row, so 10 rows give 3000 ms and an empty list gives 0
     * ms.
     */
    private void animateBackgroundColorWithDuration(int before, int next, int duration) {
        if (backgroundColorAnimator != null) {
            backgroundColorAnimator.cancel();
        }
        backgroundColorAnimator = ObjectAnimator.ofInt(headerLayout, "backgroundColor", new int[]{getResources().getColor(before), getResources().getColor(next)});
        backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
        // 优化动画的总时长
        long animDuration = duration;
        backgroundColorAnimator.setDuration(animDuration);
    }

    @Override
    public void onClick(View v) {
        Log.e("dev", "click:" + v.getId());
        // The boost button is matched by its view object, while the tip is matched by its id.
        if (v == pushToPassRipple) {
            Analytics.logEvent(this, "onetap_boost");
            messageHandler.sendEmptyMessage(MSG_BOOST_START);
        }
        if (v.getId() == R.id.tips_view) {
            // Flagging a rescan before leaving makes onResume scan again when the user returns
            // from the usage-access settings.
            shouldStartScan = true;
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            Toast.makeText(this, getString(R.string.open_usagemanager_tips,
                    getString(R.string.app_name)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // The scan runs on the TaskExecutor; the isFinishing and isScanning checks inside the task
        // drop it when the activity is closing or another scan is running.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (isScanning) {
                    return;
                }
                // These fields are volatile because this task and the scan callbacks write them,
                // while onMessage and onBackPressed read them on the main thread.
                isScanning = true;
                scanIndex = 0;
                totalMemorySize = 0;
                // The list belongs to the adapter, so it is emptied on the main thread, with the
                // adapter told, before any row of this scan arrives there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runningProcessList.clear();
                        processAdapter.notifyDataSetChanged();
                    }
                });
                // Progress and completion are forwarded only as handler messages, so every list
                // and view change happens in onMessage.
                CacheCleaner.getInstance(MainActivity.this).scan(false, true, false, new ScanListener() {
                    /**
                     * 每扫描到一个app进行回调
                     */
                    @Override
                    public void onProgress(List<RunningApp> pkgList, int index) {
                        // The total is rebuilt from the whole package list on every callback,
                        // excluding whitelisted apps. It is never accumulated across callbacks, and
                        // is summed apart so the main thread never reads a partial sum.
                        int listSize = pkgList.size();
                        int total = 0;
                        for (RunningApp srcPkg : pkgList) {
                            // 白名单中的应用不计入总内存
                            if (!srcPkg.isSelf && !srcPkg.isSys && srcPkg.memory > 0 && !CacheCleaner.getInstance(MainActivity.this).isWhiteListed(srcPkg.pkgName)) {
                                total += srcPkg.memory;
                            }
                        }
                        totalMemorySize = total;

                        ProcessInfo processInfo = null;
                        // A row is built only when the callback's last index equals scanIndex,
                        // meaning the list grew by exactly the next app, and scanIndex then
                        // advances. With scanIndex 2, a 3-item list yields row 2, but a 5-item
                        // list yields no row and scanIndex stays 2. System apps, this app and apps
                        // with zero memory still advance scanIndex, but they send a null row.
                        if (scanIndex == listSize - 1) {
                            if (!pkgList.get(scanIndex).isSelf && !pkgList.get(scanIndex).isSys && pkgList.get(scanIndex).memory > 0) {
                                boolean notBoostable = CacheCleaner.getInstance(MainActivity.this).isWhiteListed(pkgList.get(scanIndex).pkgName);
                                processInfo = new ProcessInfo(pkgList.get(scanIndex).pkgName, pkgList.get(scanIndex).memory, notBoostable, !notBoostable);
                            }
                            scanIndex++;
                        }
                        // A message goes out on every callback, with or without a row, so the
                        // total on screen keeps updating.
                        Message msg = new Message();
                        msg.what = MSG_SCAN_ITEM;
                        msg.obj = processInfo;
                        messageHandler.sendMessage(msg);
                    }

                    /**
                     * 所有app扫描完成进行回调
                     */
                    @Override
                    public void onComplete(List<RunningApp> pkgList) {
                        // Hands the full list to MSG_SCAN_FINISH, which rebuilds the rows from it.
                        Message msg = new Message();
                        msg.what = MSG_SCAN_FINISH;
                        msg.obj = pkgList;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStart() {
                        //do nothing
                    }
                });
            }
        });
    }

    /**
     * Starts the visual boost: the header fades from red to blue, the list scrolls to the top, the
     * button is disabled, and the first MSG_BOOST_ITEM tick is posted 300 ms later. isBoosting
     * stays true until MSG_BOOST_FINISH, so back presses ask for confirmation in the meantime.
     */
    private void startBoostAnimation() {

        animateBackgroundColorWithDuration(R.color.color_bg_red_scan_done,
                R.color.color_bg_blue, runningProcessList.size() * 300);
        backgroundColorAnimator.start();

        isBoosting = true;
        processList.smoothScrollToPosition(0);
        interceptTouchLayout.setIsIntercept(false);
        scanImage.setVisibility(View.GONE);
        pushToPassRipple.setEnabled(false);
        pushToPassButton.setBackgroundResource(ThemeColors.passIcon);
        // currentPosition is static and shared by all instances, so it is reset here before each
        // boost.
        currentPosition = -1;
        messageHandler.sendEmptyMessageDelayed(MSG_BOOST_ITEM, 300);
    }

    /**
     * 对结果进行清理
     * 开始有效优化按钮点击事件
     */
    private void performClean() {
        // A zero total only shows a toast and returns, leaving the button enabled for another try.
        if (totalMemorySize == 0) {
            Toast.makeText(this, R.string.clean_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // pre-load interstitial ad
        CleanerApplication.getInstance().initInterstitialAd();
        // The state that MSG_SCAN_FINISH leaves after its random total: the boost animation plays
        // with nothing to stop, and the total is zeroed.
        if (runningProcessList.isEmpty() && totalMemorySize > 0) {
            totalMemorySize = 0;
            startBoostAnimation();
            CleanerApplication.getInstance().setLastAdTime(System.currentTimeMillis());
        } else {
            // When DeviceCheck.isSupportedIn(this) is true, the accessibility route runs. On
            // Android O and later it first needs the draw-over-apps permission; without it the
            // settings screen opens and onActivityResult retries.
            if (DeviceCheck.isSupportedIn(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(this)) {
                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    Toast.makeText(this, R.string.need_overlay_permission, Toast.LENGTH_SHORT).show();
                    startActivityForResult(i, REQUEST_CODE_OVERLAY);
                    return;
                }
                // Update total clean size
                totalMemorySize = 0;
                for (int i = 0; i < runningProcessList.size(); i++) {
                    if (runningProcessList.get(i).isSelected()) {
                        totalMemorySize += runningProcessList.get(i).getMemory();
                    }
                }

                boostedMemorySize = totalMemorySize / 1024;
                int currentMemory = SystemInfo.readMemInfo()[0] / 1024;
                boostPercent = (int) ((boostedMemorySize / ((boostedMemorySize + currentMemory) * 1.0f)) * 100);

                // A new BoostPanel works through runningProcessList with this activity as its
                // listener. The boost animation does not run on this path, and onAborted posts
                // MSG_START_RESULT after 1400 ms.
                accessibilityCleaner = new BoostPanel(this);
                accessibilityCleaner.start(runningProcessList, this);
            } else {
                // Otherwise the tick animation runs on the main thread while the processes are
                // stopped on the executor, and the two run independently of each other.
                startBoostAnimation();
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // killProcesses gets a copy of the rows, while the total, size and percent
                        // are recomputed from the live list with the same formula as above.
                        List<ProcessInfo> clearList = new ArrayList<>();
                        clearList.addAll(runningProcessList);
                        List<String> clearNames = new ArrayList<>();
                        totalMemorySize = 0;
                        for (int i = 0; i < runningProcessList.size(); i++) {
                            clearNames.add(runningProcessList.get(i).getName());
                            if (runningProcessList.get(i).isSelected()) {
                                totalMemorySize += runningProcessList.get(i).getMemory();
                            }
                        }
                        boostedMemorySize = totalMemorySize / 1024;
                        int currentMemory = SystemInfo.readMemInfo()[0] / 1024;
                        boostPercent = (int) ((boostedMemorySize / ((boostedMemorySize + currentMemory) * 1.0f)) * 100);
                        CacheCleaner.getInstance(MainActivity.this).killProcesses(clearList);
                        CleanerApplication.getInstance().setLastAdTime(System.currentTimeMillis());
                    }
                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // permission result
        if (requestCode == REQUEST_CODE_OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, R.string.grant_overlay_permission_fail, 0).show();
            } else {
                // try to start again
                performClean();
            }
        }
    }

    /**
     * Scanning的时候退出, 显示退出对话框
     */
    private void showScanExitDialog() {
        // One dialog object serves both exit prompts, and its texts and buttons are set again on
        // each show; Quit finishes the activity and the continue button has no listener.
        if (scanDialog == null) {
            scanDialog = new CustomDialog(this);
        }
        scanDialog.setTitle(R.string.dialog_tips);
        scanDialog.setMessage(R.string.dialog_scanning_confirm);
        scanDialog.setCancelButton(R.string.dialog_Quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanDialog.setOkButton(R.string.dialog_scanning_continue, null);
        scanDialog.show();
    }

    /**
     * Booster的时候退出, 显示退出对话框
     */
    private void showBoostExitDialog() {
        // Same shared dialog as the scan prompt, with the boosting texts.
        if (scanDialog == null) {
            scanDialog = new CustomDialog(this);
        }
        scanDialog.setTitle(R.string.dialog_tips);
        scanDialog.setMessage(R.string.dialog_boosting_confirm);
        scanDialog.setCancelButton(R.string.dialog_Quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanDialog.setOkButton(R.string.dialog_boosting_continue, null);
        scanDialog.show();
    }

    private void showAccessibilityGuideDialog() {
        // Cancel logs the choice and calls performClean, which on this path kills the processes
        // directly, since the dialog appears only when isSupportedIn is false. OK asks
        // FlowLauncher to enable accessibility and shows a hint toast.
        if (accessibilityDialog == null) {
            accessibilityDialog = new CustomDialog(this);
        }
        accessibilityDialog.setTitle(R.string.dialog_tips);
        accessibilityDialog.setMessage(R.string.accessibility_guide_message);
        accessibilityDialog.setCancelButton(R.string.accessibility_guide_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(MainActivity.this, "dialog_no");
                accessibilityDialog.dismiss();
                isProcessing = false;
                performClean();
            }
        });
        accessibilityDialog.setOkButton(R.string.accessibility_guide_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(MainActivity.this, "dialog_switchon");
                FlowLauncher.getInstance().requestAccessibility(new ServiceCallbacks() {
                    @Override
                    public void onStarted() {
                        // do startActivity MainActivity
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP delivers the intent to the running instance
                        // through onNewIntent instead of stacking a new one, so the scan results
                        // stay on screen for another press of the boost button.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startActivity(intent);
                    }
                });
                Toast.makeText(MainActivity.this, getString(R.string.open_usagemanager_tips,
                        getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            }
        });
        accessibilityDialog.show();
    }

    /**
     * 点击手机的硬件返回键
     */
    @Override
    public void onBackPressed() {
        // Scans and boosts ask for confirmation first. Otherwise a second press within 2000 ms of
        // the last one exits: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
        // only show the prompt again.
        if (isScanning) {
            showScanExitDialog();
            return;
        }
        if (isBoosting) {
            showBoostExitDialog();
            return;
        }
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) < 2000) {
            finish();

            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.on_back_pressed_prompt), Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ScanListener implement
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemStopped(String pkg) {
    }

    @Override
    public void onAborted() {
        // Records the time in the application and opens the result screen 1.4 s later through the
        // usual MSG_START_RESULT step, using the size and percent that performClean set.
        CleanerApplication.getInstance().setLastAdTime(System.currentTimeMillis());
        messageHandler.sendEmptyMessageDelayed(MSG_START_RESULT, 1400);
    }

    @Override
    public void onFinished() {
    }

    /**
     * Loads a native ad and shows it in the main ad view.
     */
    public void loadNativeAd() {
        // Each call starts a new AdLoader request. The loaded ad fades into mainAdView in place of
        // any earlier one, and the gift button is enabled again on load or failure.
        nativeAd = null;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

        mainAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainAdView.setVisibility(View.GONE);
            }
        });

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad2_unified, null);
                // The layout is inflated detached, starts fully transparent and fades to full
                // opacity over 600 ms.
                ViewCompat.setAlpha(adView, 0);
                ViewCompat.animate(adView).translationX(0f)
                        .alpha(1)
                        .setDuration(600)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
                bindNativeAd(nativeAd, adView);

                // Earlier ad views are removed first, so only the newest ad is shown.
                mainAdView.removeAllViews();
                mainAdView.setVisibility(View.VISIBLE);
                giftLayout.setEnabled(true);
                mainAdView.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the panel is left as it was, and only the button is made usable
                // again.
                nativeAd = null;
                giftLayout.setEnabled(true);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * UnifiedNativeAd.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void bindNativeAd(UnifiedNativeAd nativeAppInstallAd, UnifiedNativeAdView adView) {
        // The video controller decides which media slot is used: video ads get the MediaView and
        // hide the image, and other ads get their first image, if they have one.
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> img = nativeAppInstallAd.getImages();
            if (img != null && img.size() > 0) {
                mainImageView.setImageDrawable(img.get(0).getDrawable());
            }
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The close view hides the whole container and does not remove the ad view.
        final View close = adView.findViewById(R.id.ad_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainAdView.setVisibility(View.GONE);
            }
        });

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        }

        if (adView.getCallToActionView() != null) {
            ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        }

        // For missing optional assets the icon is hidden with GONE, while price, store, rating and
        // advertiser become INVISIBLE and keep their space in the layout.
        if (adView.getIconView() != null) {
            if (nativeAppInstallAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAppInstallAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        // Set Price View
        if (adView.getPriceView() != null) {
            if (nativeAppInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }
        }

        // Set Store View
        if (adView.getStoreView() != null) {
            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }
        }

        if (adView.getStarRatingView() != null) {
            // The rating is converted to a float for the RatingBar only when the ad supplies one.
            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAppInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (nativeAppInstallAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAppInstallAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }
        // register Native Ad object to NativeAdView
        adView.setNativeAd(nativeAppInstallAd);
    }
}
