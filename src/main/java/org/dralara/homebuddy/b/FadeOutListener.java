package org.dralara.homebuddy.b;

import android.view.animation.Animation;

/**
 * Fades the camera label in again once it has faded out, while its thumbnail loads.
 */
final class FadeOutListener implements Animation.AnimationListener {
	final ThumbnailLoadTask task;
	final Animation in;

	FadeOutListener(ThumbnailLoadTask task, Animation in) {
		this.task = task;
		this.in = in;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (task.loading) {
			task.label.startAnimation(in);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
