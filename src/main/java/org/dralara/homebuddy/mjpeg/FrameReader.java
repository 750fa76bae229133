package org.dralara.homebuddy.mjpeg;

import android.util.Log;

import java.io.IOException;

import org.dralara.homebuddy.HomeBuddy;

/**
 * MjpegView's player: reads frames into the view until it is interrupted or the stream ends.
 */
final class FrameReader implements Runnable {
	final MjpegView view;
	final MjpegStream stream;

	FrameReader(MjpegView view, MjpegStream stream) {
		this.view = view;
		this.stream = stream;
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				view.showFrame(stream.readFrame());
			}
		} catch (IOException e) {
			Log.w(HomeBuddy.TAG, e);
		} finally {
			try {
				stream.close();
			} catch (IOException ignored) {}
		}
	}
}
