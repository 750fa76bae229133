/*
 * Robolectric tests of CameraActivity against the unit that TestSupport starts. Each test opens
 * the live view for device 8 through an intent, then polls the MjpegView's private frame field or
 * the queries recorded in VeraStandIn.actions. Tests that call wifi("x") take the local path; the
 * others go through the forward server. setUp must add the unit and run a full refresh before any
 * test, so that the selected unit has user data holding the camera.
 */
package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.addUnit;
import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.idleUntil;
import static org.dralara.homebuddy.TestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.dralara.homebuddy.b.DeviceAction;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.mjpeg.MjpegView;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.State;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VeraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startUnit();
		addUnit("demo", "demo123");
		// The full refresh fills the selected unit's user data; without it, camera() would throw
		// inside findDeviceById.
		HomeBuddy.getController(app()).refresh(RefreshMode.FULL);
	}

	/** The stand-in's camera, device 8. */
	private static Device camera() {
		return HomeBuddy.getController(app()).getSelectedUnit().getUserData().findDeviceById(8);
	}

	/** Opens the live view as a tap on the camera's row does. */
	private static ActivityController<CameraActivity> open() {
		// The ID extra is the device's database id from get_ID, not the unit id 8 that camera()
		// looks up.
		Intent intent = new Intent(app(), CameraActivity.class).putExtra("ID", camera().get_ID());
		return Robolectric.buildActivity(CameraActivity.class, intent).setup();
	}

	/** The frame the view shows last. */
	private static Bitmap frame(CameraActivity activity) throws Exception {
		// mjpegView is null until the activity has built it; returning null then lets idleUntil
		// keep polling.
		if (activity.mjpegView == null) {
			return null;
		}
		// frame is private to MjpegView, so reflection reads the last bitmap that the player
		// thread wrote.
		Field field = MjpegView.class.getDeclaredField("frame");
		field.setAccessible(true);
		return (Bitmap) field.get(activity.mjpegView);
	}

	@Test
	public void liveViewPlaysTheStreamUntilPaused() throws Exception {
		wifi("x");
		ActivityController<CameraActivity> controller = open();
		CameraActivity activity = controller.get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog is the latest dialog at once, and it shows the camera-info message
		// while that information is fetched.
		assertEquals(app().getString(R.string.fetchingCameraInfo), shadowOf(progress).getMessage());

		// Waiting for a second bitmap that differs from the first shows that the player keeps
		// reading frames rather than stopping after one.
		idleUntil(() -> frame(activity) != null);
		Bitmap first = frame(activity);
		idleUntil(() -> frame(activity) != first);
		assertEquals(320, first.getWidth());
		assertEquals(240, first.getHeight());
		// By then the progress dialog is gone, the MjpegView is the content's first child, and the
		// tap-to-pan hint has been toasted.
		assertFalse(progress.isShowing());
		assertSame(activity.mjpegView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(app().getString(R.string.tapToPan), ShadowToast.getTextOfLatestToast());

		// A frame already being read when playback stops may still land, so the test samples only
		// after the first wait, then checks that the second wait brings no newer frame.
		controller.pause();
		Thread.sleep(500);
		Bitmap last = frame(activity);
		Thread.sleep(500);
		assertSame(last, frame(activity));
	}

	@Test
	public void remoteLiveViewPlaysTheUnitsStream() throws Exception {
		CameraActivity activity = open().get();
		idleUntil(() -> frame(activity) != null);
		// Interrupts the player thread so it stops reading once this test ends.
		activity.mjpegView.stopPlayback();
	}

	@Test
	public void touchesOffTheCentrePanAndTilt() throws Exception {
		wifi("x");
		CameraActivity activity = open().get();
		idleUntil(() -> activity.mjpegView != null);
		View view = activity.mjpegView;
		float w = view.getWidth(), h = view.getHeight();
		// Each point is the midpoint of one edge, in the order left, right, top, bottom, and each
		// gets a down and an up event at the same spot.
		float[][] points = { { 0, h / 2 }, { w, h / 2 }, { w / 2, 0 }, { w / 2, h } };
		for (float[] p : points) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
		}
		// The queries must arrive in tap order, each naming device 8 and the PanTiltZoom service
		// and ending with the matching move.
		idleUntil(() -> VeraStandIn.actions.size() >= 4);
		String[] moves = { "MoveLeft", "MoveRight", "MoveUp", "MoveDown" };
		for (int i = 0; i < moves.length; i++) {
			String query = VeraStandIn.actions.get(i);
			assertTrue(query, query.contains("DeviceNum=8&serviceId=" + DeviceAction.PanTiltZoom.getServiceId()));
			assertTrue(query, query.endsWith("action=" + moves[i]));
		}
		// Exactly four actions for eight events, so a down and up pair counts as one tap.
		assertEquals(4, VeraStandIn.actions.size());
		activity.mjpegView.stopPlayback();
	}

	@Test
	public void unreachableCameraInfoOrStreamShowsMessageAndCloses() throws Exception {
		// The forward server refuses the unit's login: no camera info.
		HomeBuddy.getController(app()).getSelectedUnit().setPassword("wrong");
		// With the wrong password, the activity finishes after a toast built from
		// unableToGetCameraInfo and the server's error text.
		CameraActivity activity = open().get();
		idleUntil(activity::isFinishing);
		assertEquals(app().getString(R.string.unableToGetCameraInfo, "Unable to retrieve camera information"),
				ShadowToast.getTextOfLatestToast());

		// At home, the camera serves no stream at the path it names.
		HomeBuddy.getController(app()).getSelectedUnit().setPassword("demo123");
		wifi("x");
		// Rewriting and saving the camera's DirectStreamingURL state makes the next open build its
		// local stream URL from this path, which the toast then names in full.
		State path = camera().getStatus(DeviceAction.Camera, "DirectStreamingURL");
		path.setValue("/gone.mjpg");
		path.save();
		CameraActivity second = open().get();
		idleUntil(second::isFinishing);
		assertEquals(app().getString(R.string.unableToStream, "http://127.0.0.1:3480/gone.mjpg"),
				ShadowToast.getTextOfLatestToast());
	}
}
