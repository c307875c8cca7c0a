/*
 * Animates four spots that each shrink to nothing while sliding from their own position toward a
 * common centre, looping every 1200 ms. init builds one scale-plus-translate set per spot from
 * dimension resources. showSpot reveals and starts the spot chosen by an index taken modulo 4.
 * hideAll hides every spot and stops its loop.
 */
package com.fendenor.idocleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendenor.idocleaner.R;

public class GarbageView extends FrameLayout {
	/**
	 * Each spot has an image, a scale, a translation and the set that runs the two together. The
	 * four groups differ only in view id and start-point dimensions.
	 */
	private AnimationSet sp1Set;
	private Animation sp1Scale;
	private Animation sp1Translate;
	private ImageView sp1Image;

	private AnimationSet sp2Set;
	private Animation sp2Scale;
	private Animation sp2Translate;
	private ImageView sp2Image;

	private AnimationSet sp3Set;
	private Animation sp3Scale;
	private Animation sp3Translate;
	private ImageView sp3Image;

	private AnimationSet sp4Set;
	private Animation sp4Scale;
	private Animation sp4Translate;
	private ImageView sp4Image;

	public GarbageView(Context context) {
		super(context);
		init();
	}


	public GarbageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout is inflated into this view first so that the four spot ids can be found
		// below; the layout must contain all four of them.
		LayoutInflater.from(getContext()).inflate(R.layout.garbage_view, this);
		sp1Image = (ImageView) findViewById(R.id.garbage_sp1);
		// Shrinks from full size to zero about the default pivot, which is the image's top-left
		// corner.
		sp1Scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
		sp1Scale.setDuration(1200);
		// A repeat count of -1 is Animation.INFINITE, so the loop runs until the animation is
		// cleared.
		sp1Scale.setRepeatCount(-1);
		sp1Scale.setRepeatMode(Animation.RESTART);
		sp1Scale.setFillAfter(true);

		// Passing false lets each child keep its own interpolator. Both children last 1200 ms and
		// repeat in step.
		sp1Set = new AnimationSet(false);
		sp1Set.addAnimation(sp1Scale);
		// The offset is the centre minus the spot position, in pixels; for example, a centre x of
		// 300 and a spot x of 120 move the image 180 to the right.
		sp1Translate = new TranslateAnimation(0f, getResources().getDimension(R.dimen.garbage_center_x)
				- getResources().getDimension(R.dimen.garbage_sp1_x), 0f, getResources().getDimension(R.dimen.garbage_center_y)
				- getResources().getDimension(R.dimen.garbage_sp1_y));
		sp1Translate.setDuration(1200);
		sp1Translate.setRepeatCount(-1);
		sp1Translate.setRepeatMode(Animation.RESTART);
		sp1Translate.setFillAfter(true);

		sp1Set.addAnimation(sp1Translate);

		// The second, third and fourth spots repeat the first spot's recipe with their own ids and
		// start dimensions.
		sp2Image = (ImageView) findViewById(R.id.garbage_sp2);
		sp2Scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
		sp2Scale.setDuration(1200);
		sp2Scale.setRepeatCount(-1);
		sp2Scale.setRepeatMode(Animation.RESTART);
		sp2Scale.setFillAfter(true);

		sp2Set = new AnimationSet(false);
		sp2Set.addAnimation(sp2Scale);
		sp2Translate = new TranslateAnimation(0f, getResources().getDimension(R.dimen.garbage_center_x)
				- getResources().getDimension(R.dimen.garbage_sp2_x), 0f, getResources().getDimension(R.dimen.garbage_center_y)
				- getResources().getDimension(R.dimen.garbage_sp2_y));
		sp2Translate.setDuration(1200);
		sp2Translate.setRepeatCount(-1);
		sp2Translate.setRepeatMode(Animation.RESTART);
		sp2Translate.setFillAfter(true);

		sp2Set.addAnimation(sp2Translate);

		sp3Image = (ImageView) findViewById(R.id.garbage_sp3);
		sp3Scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
		sp3Scale.setDuration(1200);
		sp3Scale.setRepeatCount(-1);
		sp3Scale.setRepeatMode(Animation.RESTART);
		sp3Scale.setFillAfter(true);

		sp3Set = new AnimationSet(false);
		sp3Set.addAnimation(sp3Scale);
		sp3Translate = new TranslateAnimation(0f, getResources().getDimension(R.dimen.garbage_center_x)
				- getResources().getDimension(R.dimen.garbage_sp3_x), 0f, getResources().getDimension(R.dimen.garbage_center_y)
				- getResources().getDimension(R.dimen.garbage_sp3_y));
		sp3Translate.setDuration(1200);
		sp3Translate.setRepeatCount(-1);
		sp3Translate.setRepeatMode(Animation.RESTART);
		sp3Translate.setFillAfter(true);

		sp3Set.addAnimation(sp3Translate);

		sp4Image = (ImageView) findViewById(R.id.garbage_sp4);
		sp4Scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
		sp4Scale.setDuration(1200);
		sp4Scale.setRepeatCount(-1);
		sp4Scale.setRepeatMode(Animation.RESTART);
		sp4Scale.setFillAfter(true);

		sp4Set = new AnimationSet(false);
		sp4Set.addAnimation(sp4Scale);
		sp4Translate = new TranslateAnimation(0f, getResources().getDimension(R.dimen.garbage_center_x)
				- getResources().getDimension(R.dimen.garbage_sp4_x), 0f, getResources().getDimension(R.dimen.garbage_center_y)
				- getResources().getDimension(R.dimen.garbage_sp4_y));
		sp4Translate.setDuration(1200);
		sp4Translate.setRepeatCount(-1);
		sp4Translate.setRepeatMode(Animation.RESTART);
		sp4Translate.setFillAfter(true);

		sp4Set.addAnimation(sp4Translate);

	}

	public void hideAll() {
		// Hiding alone would not stop an infinite animation, so each spot's animation is also
		// cleared.
		sp1Image.setVisibility(View.GONE);
		sp1Image.clearAnimation();
		sp2Image.setVisibility(View.GONE);
		sp2Image.clearAnimation();
		sp3Image.setVisibility(View.GONE);
		sp3Image.clearAnimation();
		sp4Image.setVisibility(View.GONE);
		sp4Image.clearAnimation();
	}

	public void showSpot(int index) {
		// For index 6 this gives 2, the third spot. In Java a negative index keeps its sign, so -1
		// gives -1 and no spot is shown.
		int i = index % 4;
		if (i == 0) {
			sp1Image.setVisibility(View.VISIBLE);
			// Starting a set that is already running restarts it from the beginning.
			sp1Image.startAnimation(sp1Set);
		} else if (i == 1) {
			sp2Image.setVisibility(View.VISIBLE);
			sp2Image.startAnimation(sp2Set);
		} else if (i == 2) {
			sp3Image.setVisibility(View.VISIBLE);
			sp3Image.startAnimation(sp3Set);
		} else if (i == 3) {
			sp4Image.setVisibility(View.VISIBLE);
			sp4Image.startAnimation(sp4Set);
		}
	}
}
