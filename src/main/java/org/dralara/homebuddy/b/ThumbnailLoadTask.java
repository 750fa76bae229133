/*
 * Loads a camera snapshot in the background and shows it as the label's top drawable, scaled to
 * the view's width. onPreExecute starts a fade-out, with the fade-in and fade-out listeners wired
 * to each other and to this task. loadThumbnail fetches and scales the bitmap. onPostExecute stops
 * the animation and shows either the image or the stored error.
 */
package org.dralara.homebuddy.b;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.dralara.homebuddy.HomeBuddy;
import org.dralara.homebuddy.R;
import org.dralara.homebuddy.VeraException;
import org.dralara.homebuddy.model.Device;

/**
 * Выполняет подгрузку миниатюры с камеры
 */
final class ThumbnailLoadTask extends AsyncTask {
	final CameraRow owner;
	final View view;
	final Device device;
	final TextView label;

	boolean loading = true;
	/**
	 * Set by loadThumbnail on failure and read in onPostExecute; a null result with no error shows
	 * nothing.
	 */
	Exception error;

	ThumbnailLoadTask(CameraRow owner, View view, Device device, TextView label) {
		this.owner = owner;
		this.view = view;
		this.device = device;
		this.label = label;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return loadThumbnail();
	}

	@Override
	protected void onPostExecute(Object o) {
		Drawable scaled = (Drawable) o;
		loading = false;
		label.clearAnimation();
		if (scaled != null) {
			label.setCompoundDrawablesWithIntrinsicBounds(null, scaled, null, null);
		} else {
			if (error != null) {
				Log.w(HomeBuddy.TAG, error);
				HomeBuddy.showMessage(view.getContext(), R.string.error, error.getMessage());
			}
		}
	}

	private Drawable loadThumbnail() {
		try {

			int maxWidth = 0;
			int tries = 3;

			// ширина view может быть еще 0 - ждем 500 милисекунд и повторяем до 3 раз
			while (maxWidth == 0 && tries > 0) {
				maxWidth = view.getWidth();
				if (maxWidth > 0) break;

				Thread.sleep(500);
				tries--;
				Log.w(HomeBuddy.TAG, "view width was 0, will retry...");
			}

			// If the width is still 0 after the waits, any non-empty bitmap gives a ratio of 0
			// below, so null is returned with no error set.
			VeraController controller = HomeBuddy.getController(view.getContext());
			Bitmap bitmap = controller.getCameraImage(device);

			// A missing image becomes an exception so that its message reaches the user through
			// error.
			if (bitmap == null) throw new VeraException(R.string.unableToGetCameraImage);

			// Only shrinks: width 320 with a 640x480 image gives 0.5 and a 320x240 result, while a
			// 200-wide image keeps ratio 1.
			float scaleRatio = 1;
			if (bitmap.getWidth() > maxWidth)
				scaleRatio = (float) maxWidth / bitmap.getWidth();

			if (scaleRatio != 0) {
				return new BitmapDrawable(view.getContext().getResources(), Bitmap.createScaledBitmap(
						bitmap,
						Math.round(bitmap.getWidth() * scaleRatio),
						Math.round(bitmap.getHeight() * scaleRatio),
						false));
			}
		} catch (Exception e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		final Animation out = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
		final Animation in = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		in.setAnimationListener(new FadeInListener(this, out));
		out.setAnimationListener(new FadeOutListener(this, in));
		loading = true;
		label.startAnimation(out);
	}
}
