/*
 * Draws a vertical strip of 27 index labels and turns vertical touch positions into a selected
 * label. A touch updates currentIndex, notifies the listener and shows the label in an optional
 * TextView. Releasing redraws the strip and fades that TextView out. setSlideCurrent moves the
 * highlight from code without notifying anyone. onDraw paints the current entry as a white bold
 * label on a filled circle.
 */
package com.fendenor.idocleaner.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.fendenor.idocleaner.R;

/**
 * sidebar 侧边条 右侧的索引条
 */
public class SideBar extends View {
	private Context context;

	private OnTouchingLetterChangedListener listener;

	
	/**
	 * Public and static, so every SideBar shares this array. An entry's position in it is the
	 * index that drawing and touch handling use.
	 */
	public static String[] indexLetters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private int currentIndex = 0;

	private Paint paint = new Paint();

	private TextView textView;

	/**
	 * One fade instance is reused for every release.
	 */
	private AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);

	public SideBar(Context context) {
		super(context);
		this.context = context;
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 设置用于显示选中字母的TextView
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * 绘制侧边条
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight(); // getHeight
		int width = getWidth(); // getWidth
		// Each label gets an equal integer slot; for example, a height of 540 gives 20 pixels. Any
		// remainder stays empty at the bottom of the strip.
		int singleHeight = height / indexLetters.length; 

		for (int i = 0; i < indexLetters.length; i++) {
			paint.setColor(context.getResources().getColor(R.color.color_whitelist_sidebar_text));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			paint.setTextSize(26); // 侧边的字体大小
			// Centres the label horizontally. Its baseline sits at the bottom of its slot, so
			// label 2 with 20-pixel slots has baseline y 60.
			float xPos = width / 2 - paint.measureText(indexLetters[i]) / 2;
			// 字的位置 左、右、下
			float yPos = singleHeight * i + singleHeight;

			if (i == currentIndex) {
				int centreX = width / 2;
				// The circle is centred 5 pixels below the slot's middle; for example, label 2
				// with 20-pixel slots gives centre y 55 and radius 10.
				int centreY = singleHeight * i + singleHeight / 2 + 5;
				int radius = singleHeight / 2;
				paint.setColor(context.getResources().getColor(R.color.color_whitelist_Purple));
				canvas.drawCircle(centreX, centreY, radius, paint);
				paint.setColor(context.getResources().getColor(R.color.color_white));
				paint.setFakeBoldText(true);
				canvas.drawText(indexLetters[i], xPos, yPos, paint);
			} else {
				// 没有选中的字母
				canvas.drawText(indexLetters[i], xPos, yPos, paint);
			}
			// reset clears the fake bold and the colour so they do not leak into the next label.
			// That is why colour, face and size are set again on each pass.
			paint.reset(); // 清除画笔
		}

	}

	/**
	 * 移动到不同位置处理动作 更新 currentIndex
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = currentIndex;
		final OnTouchingLetterChangedListener changedListener = this.listener;
		// Maps y onto the labels; for example, y 100 on a 540-pixel strip gives 100/540*27 = 5,
		// the label E. The cast truncates toward zero, so a y slightly above the top still gives
		// 0.
		final int index = (int) (y / getHeight() * indexLetters.length); 

		if (action != MotionEvent.ACTION_UP) { // 没有弹起
			if (oldIndex != index) { 
				// Drags past either end give an index outside the array and are ignored, which
				// leaves the last valid label selected.
				if (index >= 0 && index < indexLetters.length) { 
					if (changedListener != null) {
						changedListener.onTouchingLetterChanged(indexLetters[index]); 
					}
					// textDialog
					if (textView != null) {
						textView.setText(indexLetters[index]);
						textView.setVisibility(View.VISIBLE);
					}
					currentIndex = index; 
					invalidate();
				}
			}
		} else { // 弹起
			// currentIndex keeps the last label touched; release only triggers a redraw.
			invalidate();
			// textdialog
			if (textView != null) {
				// 设置字体消失动画
				am.setDuration(500);
				textView.startAnimation(am);
				am.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						textView.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
		// Every event is consumed, so the strip keeps receiving the whole gesture.
		return true;
	}

	/**
	 * 根据字符设置当前位置
	 * 
	 * @param current
	 */
	public void setSlideCurrent(String current) {
		// A label that is not in the array, or null, leaves index at 0, which selects #.
		int index = 0;
		for (int i = 0; i < indexLetters.length; i++) {
			if (indexLetters[i].equals(current)) {
				index = i;
			}
		}
		this.currentIndex = index;
		invalidate();
	}

	// 设置监听接口
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.listener = onTouchingLetterChangedListener;
	}

	// 接口函数
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
