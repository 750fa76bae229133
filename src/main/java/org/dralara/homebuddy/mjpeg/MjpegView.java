package org.dralara.homebuddy.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Plays an MjpegStream: a thread of its own reads the frames, and each one is drawn scaled to fit
 * the view, centred and in its own proportions.
 */
public final class MjpegView extends View {
	private MjpegStream source;
	private Thread player;
	/**
	 * The last frame read; written by the player thread.
	 */
	private volatile Bitmap frame;
	private final Rect target = new Rect();
	private Paint paint;

	public MjpegView(Context context) {
		super(context);
	}

	public void setSource(MjpegStream source) {
		this.source = source;
	}

	// Frames are smoothed as they are scaled, on a black background.
	public void prepare() {
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		setBackgroundColor(Color.BLACK);
	}

	public void startPlayback() {
		player = new Thread(new FrameReader(this, source));
		player.start();
	}

	// The player ends after the frame it is reading, and closes the stream.
	public void stopPlayback() {
		player.interrupt();
	}

	void showFrame(Bitmap bitmap) {
		frame = bitmap;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = frame;
		if (bitmap != null) {
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			int width = Math.round(bitmap.getWidth() * scale);
			int height = Math.round(bitmap.getHeight() * scale);
			target.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2,
					(getHeight() + height) / 2);
			canvas.drawBitmap(bitmap, null, target, paint);
		}
	}
}
