package org.dralara.homebuddy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.GsonBuilder;

import org.dralara.homebuddy.model.VeraUnit;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.VeraStandIn;

/** What the tests share: the stand-in unit, its settings in the app, and the network. */
final class TestSupport {

	static final String UNIT = "stubs/standin/unit.txt";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Reads JSON into models the way VeraConnector does. */
	static <T> T parse(String json, Class<T> type) {
		GsonBuilder builder = new GsonBuilder();
		EntityInstanceCreator creator = new EntityInstanceCreator(null, app());
		for (Class<?> entityClass : HomeBuddy.entityClasses) {
			builder.registerTypeAdapter(entityClass, creator);
		}
		return builder.create().fromJson(json, type);
	}

	/** Starts the stand-in unit, or puts it back as its data file has it. */
	static void startUnit() throws Exception {
		VeraStandIn.start(UNIT);
	}

	/** Restarts the stand-in with no locator server answering. */
	static void startUnitWithoutLocators() throws Exception {
		Path noLocators = Files.createTempFile("unit", ".txt");
		Files.writeString(noLocators, Files.readString(Paths.get(UNIT)).replaceAll("(?m)^locator .*$", ""));
		VeraStandIn.start(noLocators.toString());
	}

	/** Saves and selects the stand-in unit as the locator lists it, with the given login. */
	static VeraUnit addUnit(String username, String password) {
		VeraUnit unit = parse("{serialNumber:'35001234',ipAddress:'127.0.0.1:3480',forwardServers:["
				+ "{hostName:'fwd1.mios.com',primary:true},{hostName:'fwd2.mios.com',primary:false}]}", VeraUnit.class);
		unit.setUsername(username);
		unit.setPassword(password);
		unit.save();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("veraId", unit.get_ID().toString())
				.commit();
		return unit;
	}

	/**
	 * Runs the main looper until the condition holds: AsyncTasks work on their own threads and
	 * post their results to it.
	 */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		assertTrue("timed out", condition.call());
	}

	static void setting(String key, Object value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value.toString()).commit();
	}

	/** Starts the main screen as the launcher does and waits for its first refreshes. */
	static MainActivity startMain(Intent intent) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idleUntil(() -> activity.menu != null && activity.refreshTask == null && activity.refreshTimer != null);
		return activity;
	}

	/** Opens the group and gives the child's row once the list shows it. */
	static View row(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** Taps the child's row as a user would, and gives it. */
	static View tapChild(ExpandableListView list, int group, int child) {
		View row = row(list, group, child);
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** Lets the background work a test started end, so that none of it reaches the next test. */
	static void settle() throws Exception {
		for (int i = 0; i < 6; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Joins the Wi-Fi network of that name. */
	static void wifi(String ssid) {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}
}
