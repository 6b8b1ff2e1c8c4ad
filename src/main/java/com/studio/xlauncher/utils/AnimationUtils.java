/*
 * Fades a view out or in with alpha animations. Each call first cancels the previous animation of
 * the same kind, which the public fields hold, and a null view or negative duration is ignored.
 */
package com.studio.xlauncher.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationUtils {
	/** 隐藏的Anim */
	public AlphaAnimation mHideAnimation = null;
	/** 显示的Anim */
	public AlphaAnimation mShowAnimation = null;

	public void setHideAnimation(View view, int duration) {
		if (null == view || duration < 0) {
			return;
		}
		if (null != mHideAnimation) {
			mHideAnimation.cancel();
		}

		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(duration);
		// Fill-after keeps the view at zero opacity once the fade ends; its visibility is never
		// changed.
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
	}

	public void setShowAnimation(View view, int duration) {
		if (null == view || duration < 0) {
			return;
		}
		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}
}
