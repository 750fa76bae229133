package org.dralara.homebuddy.b;

import android.view.animation.Animation;

/**
 * Fades the camera label out again once it has faded in, while its thumbnail loads.
 */
final class FadeInListener implements Animation.AnimationListener {
	final ThumbnailLoadTask task;
	final Animation out;

	FadeInListener(ThumbnailLoadTask task, Animation out) {
		this.task = task;
		this.out = out;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (task.loading) {
			task.label.startAnimation(out);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
