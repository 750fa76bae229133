package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.addUnit;
import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.dralara.homebuddy.b.DeviceAction;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.b.VeraController;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.Room;
import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.UserData;
import org.dralara.homebuddy.model.VeraUnit;
import org.dralara.homebuddy.model.ViewState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VeraStandIn;

@RunWith(RobolectricTestRunner.class)
public class VeraConnectorTest {

	private VeraController controller;

	@Before
	public void setUp() throws Exception {
		TestSupport.startUnit();
		controller = HomeBuddy.getController(app());
	}

	/**
	 * Returns the string resource id of the VeraException that call throws, so failures are
	 * checked by id rather than by message text. If call returns normally, fail throws and the
	 * return 0 is never reached. Exceptions of any other type pass through and end the test as
	 * errors.
	 */
	private static int errorOf(Runnable call) {
		try {
			call.run();
		} catch (VeraException e) {
			return e.getStringId();
		}
		fail("no VeraException");
		return 0;
	}

	@Test
	public void fullRefreshStoresUserDataWithGlobalRoomAndViewStates() {
		addUnit("demo", "demo123");
		// The view state is saved for serial 35001234 and device 1 before any refresh, and the
		// last assertion checks that the full refresh attached it to device 1 of the selected
		// unit.
		ViewState favorite = new ViewState(app());
		favorite.setVeraSerial("35001234");
		favorite.setDeviceId(1);
		favorite.save();

		assertNull(controller.refresh(RefreshMode.FULL));
		assertTrue(controller.isRemote());
		UserData stored = HomeBuddy.getDbHelper(app()).loadAll(UserData.class).get(0);
		assertEquals(12, stored.getDevices().size());
		boolean global = false;
		for (Room room : stored.getRooms()) {
			// The flag is set only if some stored room has id 0 and the name Global; the loop
			// keeps looking past rooms that don't match.
			global |= room.getId() == 0 && "Global".equals(room.getName());
		}
		assertTrue(global);
		assertEquals(4, stored.getRooms().size());
		assertNotNull(controller.getSelectedUnit().getUserData().findDeviceById(1).getViewState());
	}

	@Test
	public void commandThenPartialRefreshUpdatesStoredState() {
		addUnit("demo", "demo123");
		controller.refresh(RefreshMode.FULL);
		Device lamp = controller.getSelectedUnit().getUserData().findDeviceById(1);
		controller.sendCommand(lamp, DeviceAction.SwitchPower, "action=SetTarget", "newTargetValue=1");
		assertTrue(VeraStandIn.actions.get(0).contains("DeviceNum=1&serviceId=" + DeviceAction.SwitchPower.getServiceId()));
		assertTrue(VeraStandIn.actions.get(0).endsWith("action=SetTarget&newTargetValue=1"));

		assertNull(controller.refresh(RefreshMode.PARTIAL));
		UserData stored = HomeBuddy.getDbHelper(app()).loadAll(UserData.class).get(0);
		assertEquals("1", stored.findDeviceById(1).getStatusValue(DeviceAction.SwitchPower, "Status"));

		VeraStandIn.changeUserData();
		assertEquals(RefreshMode.FULL, controller.refresh(RefreshMode.PARTIAL));
	}

	@Test
	public void localAddressIsUsedOnHomeWifiOnly() {
		VeraUnit unit = addUnit(null, null);
		// Several SSIDs are listed, separated by a comma and a space; "HomeNet" matches the first
		// one, so the local address is used.
		unit.setLocalSSID("HomeNet, Cabin");
		unit.save();
		wifi("HomeNet");
		controller.refresh(RefreshMode.FULL);
		assertFalse(controller.isRemote());

		wifi("Cafe");
		// On any other network the remote path is taken, and the unit was added without a
		// username.
		assertEquals(R.string.usernameRequired, errorOf(() -> controller.refresh(RefreshMode.FULL)));
	}

	@Test
	public void localUnitThatAnswersNothingFailsRefresh() throws Exception {
		addUnit(null, null);
		wifi("HomeNet");
		controller.refresh(RefreshMode.FULL);
		// Binds port 0, so the system picks a free port. The server answers every path with 200
		// and no body (length -1), and both refresh modes must turn that empty answer into
		// refreshFailed.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		controller.getSelectedUnit().setIpAddress("127.0.0.1:" + empty.getAddress().getPort());
		assertEquals(R.string.refreshFailed, errorOf(() -> controller.refresh(RefreshMode.PARTIAL)));
		assertEquals(R.string.refreshFailed, errorOf(() -> controller.refresh(RefreshMode.FULL)));
		empty.stop(0);

		// a unit that takes the connection and never answers: the read timeout setting ends the wait
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The socket is never accepted, so the connection waits in its backlog of 1 and no reply
		// is ever sent.
		controller.getSelectedUnit().setIpAddress("127.0.0.1:" + silent.getLocalPort());
		TestSupport.setting("readTimeout", 300);
		// Runs on its own thread so that get can bound the wait at 10 seconds; if that runs out,
		// the TimeoutException ends the test.
		Future<?> refresh = Executors.newSingleThreadExecutor().submit(() -> controller.refresh(RefreshMode.FULL));
		try {
			refresh.get(10, TimeUnit.SECONDS);
			fail("refresh succeeded");
		} catch (ExecutionException e) {
			// ExecutionException wraps what refresh threw, and that exception in turn wraps the
			// SocketTimeoutException.
			assertTrue(e.getCause().getCause() instanceof SocketTimeoutException);
		}
		silent.close();
	}

	@Test
	public void remoteAccessNeedsRightLogin() {
		VeraUnit unit = addUnit(null, "demo123");
		assertEquals(R.string.usernameRequired, errorOf(() -> controller.refresh(RefreshMode.FULL)));
		controller.getSelectedUnit().setUsername("demo");
		controller.getSelectedUnit().setPassword(null);
		assertEquals(R.string.passwordRequired, errorOf(() -> controller.refresh(RefreshMode.FULL)));
		controller.getSelectedUnit().setPassword("wrong");
		assertEquals(R.string.invalidUsernamePassword, errorOf(() -> controller.refresh(RefreshMode.FULL)));
	}

	@Test
	public void failsOverToNextForwardServer() {
		addUnit("demo", "demo123");
		// With connectedServer set, every other forward host answers data_request with an empty
		// body. Reaching all 12 devices with fwd2 as the failover host shows the controller moved
		// past the empty answers.
		VeraStandIn.connectedServer = "fwd2.mios.com";
		controller.refresh(RefreshMode.FULL);
		assertEquals("fwd2.mios.com", controller.getFailoverHost());
		assertEquals(12, controller.getSelectedUnit().getUserData().getDevices().size());

		// Now fwd2, the host that worked before, answers empty as well.
		VeraStandIn.connectedServer = "fwd3.mios.com";
		assertEquals(R.string.failoverUnsuccessful, errorOf(() -> controller.refresh(RefreshMode.PARTIAL)));
	}

	@Test
	public void locatorListsUsersUnits() throws Exception {
		VeraUnit found = controller.getUnits("demo").get(0);
		assertEquals("35001234", found.getSerialNumber());
		assertEquals(2, found.getForwardServers().size());
		assertTrue(controller.getUnits("nobody").isEmpty());

		TestSupport.startUnitWithoutLocators();
		assertEquals(R.string.locateVeraUnsuccessful, errorOf(() -> controller.getUnits("demo")));
	}

	@Test
	public void sceneAndCameraRequestsReachUnit() {
		addUnit("demo", "demo123");
		controller.refresh(RefreshMode.FULL);
		UserData data = controller.getSelectedUnit().getUserData();
		Scene scene = data.getScenes().iterator().next();
		controller.applyScene(scene);
		// The scene runs as a RunScene action whose SceneNum is the scene's id.
		assertTrue(VeraStandIn.actions.get(0).endsWith("action=RunScene&SceneNum=" + scene.getId()));

		Device camera = data.findDeviceById(8);
		assertTrue(controller.getCameraInfo(camera).getUrl().endsWith("/video.mjpg"));
		assertEquals(320, controller.getCameraImage(camera).getWidth());
	}
}
