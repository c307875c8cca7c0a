/*
 * Shows a full-screen overlay listing processes while the accessibility flow force-stops them, and
 * turns flow callbacks into list and counter updates. start sums the memory of selected items,
 * adds the overlay, binds views, launches the flow through FlowLauncher and works out the freed
 * size and percentage. The ServiceCallbacks send messages 1, 2 and 3 to onMessage, which resets
 * state, plays the result animation, or advances the scan by one row, and then notifies the
 * ScanListener. scanIndex tracks the highlighted row and is shared across instances because it is
 * static.
 */
package com.fendenor.idocleaner.accessibility.automation;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.accessibility.core.FlowLauncher;
import com.fendenor.idocleaner.accessibility.core.ServiceCallbacks;
import com.fendenor.idocleaner.ui.activity.main.ProcessInfo;
import com.fendenor.idocleaner.ui.activity.main.ProcessListAdapter;
import com.fendenor.idocleaner.ui.widget.MyFrameLayout;
import com.fendenor.idocleaner.util.SystemInfo;
import com.fendenor.idocleaner.util.WeakHandler;
import com.fendenor.idocleaner.view.GarbageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.recycler.widget.item.animators.ListItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Boost execution panel
 * 
 */
public class BoostPanel implements WeakHandler.MessageListener {
	
	/**
	 * Receives the panel's outcome: onFinished for message 1, onAborted for message 2 once the
	 * result animation has started, and onItemStopped with the package name for each message 3.
	 */
	public interface ScanListener {
		void onFinished();
		void onItemStopped(String packageName);
		void onAborted();
	}

	private MyFrameLayout interceptLayout;
	private TextView totalMemoryText;
	private TextView runningTipText;
	private TextView passButton;
	private RecyclerView processList;
	private GarbageView garbageView;
	private FrameLayout headerLayout;
	private RippleView rippleView;

	private Context context;
	private ProcessListAdapter processAdapter;
	private WeakHandler handler;
	private List<ProcessInfo> processes;
	private ScanListener listener;

	/**
	 * Index of the row last advanced to, where -1 means no row yet; being static, it keeps its
	 * value across BoostPanel instances until resetScanState sets it back.
	 */
	private static int scanIndex = -1;

	/**
	 * Running total of the selected items' memory; start adds to it, advanceScan subtracts each
	 * selected row as it is passed, and it is divided by 1024 for display.
	 */
	private int totalBytes;

	private WindowManager windowManager;
	private View overlayView;
	
	/**
	 * Both are computed once in start and read only when the result texts are filled in.
	 */
	private int freedMb;
	private int boostPercent;

	public BoostPanel(Context context) {
		this.context = context;
		handler = new WeakHandler(this);
	}

	public void start(List<ProcessInfo> items, ScanListener listener) {
		this.listener = listener;

		int size = items.size();
		ArrayList<ProcessInfo> checkedItems = new ArrayList<>(size);
		processes = new ArrayList<>();
		
		// Only selected items count toward totalBytes, but every item goes into both processes and
		// the list handed to the flow.
		for (ProcessInfo item : items) {
			if (item.isSelected()) {
				totalBytes += item.getMemory();
			}
			
			processes.add(item);
			checkedItems.add(item);
		}

		// The overlay must exist before bindViews looks its views up, so it is added first.
		addOverlay();
		bindViews(items);
		// Starts the automation with callback, so progress comes back as handler messages.
		FlowLauncher.getInstance().start(1, checkedItems, callback);
		
		// Example: totalBytes 204800 gives freedMb 200; with usedMb 600, boostPercent = 200 / 800
		// * 100 = 25. If both are 0 the float division yields NaN, which the int cast turns into
		// 0.
		freedMb = totalBytes / 1024;
		int usedMb = SystemInfo.readMemInfo()[0] / 1024;
		boostPercent = (int) (freedMb / ((freedMb + usedMb) * 1.0F) * 100);
	}

	private void addOverlay() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// Window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 25 uses TYPE_PHONE, 19
		// to 24 use TYPE_TOAST, and below 19 TYPE_SYSTEM_ALERT.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			}else{
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
		}else{
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		params.format = PixelFormat.RGBA_8888;

		// FLAG_NOT_FOCUSABLE leaves key input to the window underneath, while the screen-on flags
		// keep the display awake during the run.
		params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		params.gravity = Gravity.CENTER;

		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Inflated without a parent, so layout params are set on the view explicitly before it is
		// added.
		overlayView =  LayoutInflater.from(context).inflate(R.layout.activity_main,null);
		overlayView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));

		windowManager.addView(overlayView, params);
	}

	private View findView(int viewId) {
		return overlayView.findViewById(viewId);
	}

	private void bindViews(List<ProcessInfo> items) {
	    totalMemoryText = (TextView) findView(R.id.total_memory_size_text);
		processList = (RecyclerView) findView(R.id.processList);
		processList.setLayoutManager(new LinearLayoutManager(context));
		processAdapter = new ProcessListAdapter(context, items, totalMemoryText);
		processList.setAdapter(processAdapter);
		processList.setItemAnimator(new ListItemAnimator());
		processList.getItemAnimator().setChangeDuration(600);
		processList.stopScroll();

		garbageView = (GarbageView) findView(R.id.garbageview);
		// Replaces the handler made in the constructor; the callback reads the field on each call,
		// so later messages go to this one.
		handler = new WeakHandler(this);
		passButton = (TextView) findView(R.id.buttonPushToPass);
		rippleView = (RippleView) findView(R.id.buttonPushToPassRippleView);
		runningTipText = (TextView) findView(R.id.running_app_tip);
		interceptLayout = (MyFrameLayout) findView(R.id.interceptTouch);

		// Shows the starting total in MB from the summed selected memory.
		totalMemoryText.setText(Html.fromHtml(context.getString(R.string.total_memory_size, totalBytes / 1024)));
		interceptLayout.setIsIntercept(false);
		rippleView.setEnabled(true);
		passButton.setBackgroundResource(R.mipmap.pass_normal);
		runningTipText.setText(context.getResources().getString(R.string.running_process_tip, items.size()));
		processList.scrollToPosition(0);
		processAdapter.notifyDataSetChanged();

		headerLayout = (FrameLayout) findView(R.id.layout_header);
		headerLayout.setBackgroundColor(context.getResources().getColor(R.color.color_bg_red_scan_done));
	}

	/**
	 * Each callback only posts a message, so view updates happen in onMessage rather than inside
	 * the flow's callback.
	 */
	private ServiceCallbacks callback = new ServiceCallbacks() {
		@Override
		public void onStarted() {
			// finish
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onPackageStarted(String packageName) {
			handler.sendMessage(handler.obtainMessage(3, packageName));
		}

		@Override
		public void onStopped() {
			// aborted
			handler.sendEmptyMessage(2);
		}
	};

	/**
	 * The null check makes a second call after removal skip the window manager; both references
	 * are cleared afterwards.
	 */
	private void removeOverlay() {
		if (windowManager != null) {
			windowManager.removeView(overlayView);
		}

		overlayView = null;
		windowManager = null;
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Finished
		case 1:
			resetScanState();
			if (listener != null) {
				listener.onFinished();
			}
			break;

		// Aborted
		case 2:
			showBoostResult();
			if (listener != null) {
				listener.onAborted();
			}

			break;

		// Process stopped
		case 3:
			advanceScan();
			if (listener != null) {
				listener.onItemStopped((String) msg.obj);
			}

			break;
		}
	}

	/**
	 * Returns to the idle state so a later run starts again from row 0.
	 */
	private void resetScanState() {
		processList.smoothScrollToPosition(0);
		interceptLayout.setIsIntercept(false);
		rippleView.setEnabled(false);
		scanIndex = -1;
	}

	/**
	 * Hides the scan views, then animates the header from orange to blue over 300 ms, followed by
	 * a 400 ms vertical stretch to six times its height; 1000 ms after that the overlay is
	 * removed.
	 */
	private void showBoostResult() {
		garbageView.hideAll();
		passButton.setVisibility(View.GONE);
		totalMemoryText.setVisibility(View.GONE);
		runningTipText.setVisibility(View.GONE);
		findView(R.id.memory_used_tip).setVisibility(View.GONE);
		runningTipText.setVisibility(View.GONE);
		interceptLayout.setVisibility(View.GONE);

		// header background animation
		ObjectAnimator colorAnim = ObjectAnimator.ofInt(headerLayout, "backgroundColor", new int[] {
				context.getResources().getColor(R.color.color_bg_orange), context.getResources().getColor(R.color.color_bg_blue) });
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setDuration(300L);

		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(headerLayout, "scaleY", new float[] { 1f, 6f });
		scaleYAnim.setDuration(400L);
		scaleYAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}

			// Result texts are filled only once the stretch ends, using the boostPercent and
			// freedMb values computed in start.
			@Override
			public void onAnimationEnd(Animator animator) {
				findView(R.id.booster_view).setVisibility(View.GONE);

				TextView boostFreedMemPercent = (TextView) findView(R.id.boost_percent);
				TextView boostFreedMemSize = (TextView) findView(R.id.boost_size);

				boostFreedMemPercent.setText(context.getString(R.string.accelerate_success, boostPercent));
				boostFreedMemSize.setText(context.getString(R.string.success_clean_up_memory, freedMb));

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeOverlay();
					}
				}, 1000);
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		// before makes the scale animation wait for the colour animation to finish.
		animatorSet.play(colorAnim).before(scaleYAnim);
		animatorSet.start();
	}

	/**
	 * Moves the highlight one row down per stopped package. Example with 3 rows: successive calls
	 * take scanIndex from -1 to 0, 1, 2 and then 3, where the row checks fail and the tip shows 0;
	 * after that the else branch keeps counting up to 12, so showSpot still receives increasing
	 * values.
	 */
	private void advanceScan() {
		interceptLayout.setIsIntercept(true);

		if (scanIndex < processes.size()) {
			scanIndex++;

			// Scrolls two rows ahead of the current one while such a row exists, keeping upcoming
			// items in view.
			if ((scanIndex + 2) < processes.size()) {
				processList.smoothScrollToPosition(scanIndex + 2);
			}

			processAdapter.notifyItemChanged(scanIndex);

			if (scanIndex < processes.size()) {
				ProcessInfo info = processes.get(scanIndex);
				if (info.isSelected()) {
					totalBytes -= processes.get(scanIndex).getMemory();
					// Clamped so the displayed total never goes below zero.
					if (totalBytes < 0) {
						totalBytes = 0;
					}

					totalMemoryText.setText(Html.fromHtml(context.getString(R.string.total_memory_size, totalBytes / 1024)));
				}
			}

			// Remaining count, e.g. 5 rows at scanIndex 2 shows 3.
			runningTipText.setText(context.getString(R.string.running_process_tip, processes.size() - scanIndex));
		} else if (scanIndex < 12) {
			scanIndex++;
		}

		// Called on every message 3, including after the list is exhausted.
		garbageView.showSpot(scanIndex);
	}
}
