/*
 * Talks to a Vera unit through HTTP data requests and keeps its user data in the local database.
 * refresh downloads full user data, merges partial device state, or only reattaches stored view
 * states, and returns the mode the caller should run next. openConnection tries the unit's local
 * address on Wi-Fi and then forward servers over https. An empty https answer starts failover,
 * which flips forward-server primaries and calls refresh again until each server has been tried.
 * The fields usedHttps, failoverAttempt, failoverHost and currentUnit carry state between these
 * calls without synchronization.
 */
package org.dralara.homebuddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.dralara.homebuddy.db.Model;
import org.dralara.homebuddy.b.VeraController;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.b.DeviceAction;
import org.dralara.homebuddy.util.NetworkUtils;
import org.dralara.homebuddy.model.CameraInfo;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.ForwardServer;
import org.dralara.homebuddy.model.Locator;
import org.dralara.homebuddy.model.Room;
import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.State;
import org.dralara.homebuddy.model.UserData;
import org.dralara.homebuddy.model.VeraUnit;
import org.dralara.homebuddy.model.ViewState;

/**
 * Controller implementation to power the communications between a vera unit and the device.
 */
public final class VeraConnector implements VeraController {
	/**
	 * When set, requests go to the sample host instead of a unit, no veraId preference is read,
	 * and a missing unit is created as a dummy.
	 */
	public static String sampleName = null;

	private Context context;
	private Gson gson;
	/**
	 * Unit cached by loadUnit. It is reloaded from the database only when a different id is
	 * requested.
	 */
	private VeraUnit currentUnit;

	/**
	 * true if the connection used is https
	 */
	private boolean usedHttps = false;

	/**
	 * the number of times failover has been attempted
	 */
	private int failoverAttempt = 0;

	/**
	 * host server if failover succeeds
	 */
	private String failoverHost = null;

	public VeraConnector(Context context) {
		this.context = context;
		GsonBuilder builder = new GsonBuilder();
		EntityInstanceCreator creator = new EntityInstanceCreator(this, context);
		// The same creator is registered for each entity class, so Gson builds every model with
		// this context.
		for (Class<?> entityClass : HomeBuddy.entityClasses) {
			builder.registerTypeAdapter(entityClass, creator);
		}
		gson = builder.create();

		// disable http keep alive on platform versions before API level 8
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Returns the follow-up mode. It is null after a successful full or partial download, FULL
	 * when the partial data version no longer matches, and PARTIAL when stored data was reused.
	 */
	@Override
	public RefreshMode refresh(RefreshMode refreshType) {
		Log.d(HomeBuddy.TAG, "refresh type: " + refreshType);

		HttpURLConnection connection = null;
		UserData userData = null;
		RefreshMode newRefreshMode = null;
		String[] urlParams;

		VeraUnit vera = getSelectedUnit();
		userData = vera.getUserData();

		try {
			// With no stored data, any requested mode, including PARTIAL or null, becomes a full
			// download.
			if (userData == null || RefreshMode.FULL.equals(refreshType)) {
				// no user data exists or a full refresh is requested. download it.
				urlParams = new String[] { "id=user_data2" };
				connection = openConnection(urlParams);

				UserData fullData = null;
				try {
					fullData = gson.fromJson(
							new JsonReader(new InputStreamReader(
									connection.getInputStream())), UserData.class);
				} catch (JsonSyntaxException e) {
					// Unparseable JSON is reported as wrong credentials.
					throw new VeraException(R.string.invalidUsernamePassword);
				}

				// if the remote connection returned no data, fail over to
				// another forward server.
				if (fullData == null && usedHttps) {
					// failover calls refresh again and its result is dropped, so this call returns
					// null.
					failover(refreshType, vera);
				} else if (fullData == null) {
					throw new VeraException(R.string.refreshFailed);
				} else {
					// A synthetic room with id 0, named by the global string, is appended to the
					// downloaded rooms.
					Room room = new Room(context);
					room.setId(0);
					room.setName(context.getResources().getString(
							R.string.global));
					fullData.getRooms().add(room);
					// The full download's data version is copied into userDataDataVersion, the
					// value later partial answers are compared against.
					fullData.setUserDataDataVersion(fullData.getDataVersion());

					// parent_id is set by reflection to link the data to the unit record before it
					// is saved.
					Field field = Model.class.getDeclaredField("parent_id");
					field.setAccessible(true);
					field.set(fullData, vera.get_ID());

					fullData.save();

					applyViewStates(fullData);

					vera.setUserData(fullData);
					vera.save(false);

					// remove the previous user data
					if (userData != null) {
						// The old record is deleted on a background thread only after the new data
						// is attached and saved.
						new Thread(new UserDataDeleter(this, userData)).start();
					}
				}
			} else if (RefreshMode.PARTIAL.equals(refreshType)) {
				urlParams = new String[] { "id=lu_status2",
						"DataVersion=" + vera.getUserData().getDataVersion(),
						"LoadTime=" + vera.getUserData().getLoadTime() };

				connection = openConnection(urlParams);

				UserData partialData = null;
				try {
					partialData = gson.fromJson(new JsonReader(
							new InputStreamReader(connection.getInputStream())),
							UserData.class);

				} catch (JsonSyntaxException e) {
					throw new VeraException(R.string.invalidUsernamePassword);
				}

				if (partialData == null && usedHttps) {
					failover(refreshType, vera);
				} else if (partialData == null) {
					throw new VeraException(R.string.refreshFailed);
				} else if (partialData.getUserDataDataVersion().equals(
						userData.getUserDataDataVersion())) {
					if (partialData.getDevices() != null) {
						for (Device d : partialData.getDevices()) {
							Device deviceToUpdate = userData
									.findDeviceById(d.getId());
							// Devices and states unknown locally, and services without a
							// DeviceAction, are skipped. Only existing State rows get new values.
							if (deviceToUpdate == null) {
								continue;
							}

							if (d.getStates() != null) {
								for (State s : d.getStates()) {
									DeviceAction action = DeviceAction.BY_SERVICE_ID
											.get(s.getService());

									if (action != null) {
										State st = deviceToUpdate.getStatus(
												action, s.getVariable());
										if (st == null) {
											continue;
										}
										st.setValue(s.getValue());
										st.save();
									}
								}
							}
						}
					}

					// LoadTime and DataVersion advance so the next partial request starts from
					// this answer.
					userData.setLoadTime(partialData.getLoadTime());
					userData.setDataVersion(partialData.getDataVersion());
					userData.save(false);
				} else {
					Log.d(HomeBuddy.TAG,
							"forcing full refresh. user_data: "
									+ userData.getUserDataDataVersion()
									+ ", lu_status: "
									+ partialData.getUserDataDataVersion());
					newRefreshMode = RefreshMode.FULL;
				}
			} else {
				// Reached for a null mode with data present. Stored data is reused, only view
				// states are attached, and PARTIAL is requested next.
				applyViewStates(userData);

				newRefreshMode = RefreshMode.PARTIAL;
			}
		} catch (VeraException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, runtime or checked, is wrapped, so callers see a plain
			// RuntimeException rather than a VeraException.
			throw new RuntimeException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

			// In a failover chain the innermost refresh finishes first. It records its own
			// connection's host and resets the counter before the outer calls reach this check.
			if (failoverAttempt > 0) {
				if (connection != null) {
					failoverHost = connection.getURL().getHost();
				}
				failoverAttempt = 0;
			}
		}

		return newRefreshMode;
	}

	/**
	 * Switches to the next forward server and retries the refresh, giving up
	 * once every forward server has been tried.
	 */
	private void failover(RefreshMode refreshType, VeraUnit vera) {
		// Example with two forward servers: attempts 1 and 2 retry refresh, and attempt 3 throws
		// failoverUnsuccessful with "2" as the retry count.
		failoverAttempt++;

		if (failoverAttempt <= vera.getForwardServers().size()) {
			Log.w(HomeBuddy.TAG, "lu status returned empty. failover attempt "
					+ failoverAttempt);

			refresh(refreshType);
		} else {
			String retries = String.valueOf(failoverAttempt - 1);
			failoverAttempt = 0;
			throw new VeraException(R.string.failoverUnsuccessful, retries);
		}
	}

	/**
	 * Attaches the stored view states of the current unit to the matching
	 * devices, scenes and rooms.
	 */
	private void applyViewStates(UserData userData) {
		// Reads view states by currentUnit's serial, so currentUnit must already be loaded, as
		// refresh does through getSelectedUnit.
		Set<ViewState> viewStates = HomeBuddy.getDbHelper(context).findWhere(ViewState.class,
				"veraSerial=?", currentUnit.getSerialNumber());
		for (ViewState state : viewStates) {
			// A positive device id takes priority over a scene id, and a state with neither is
			// matched against rooms. Each state attaches only to its first match.
			if (state.getDeviceId() > 0) {
				for (Device d : userData.getDevices()) {
					if (state.getDeviceId().equals(d.getId())) {
						d.setViewState(state);
						break;
					}
				}
			} else if (state.getSceneId() > 0) {
				for (Scene s : userData.getScenes()) {
					if (state.getSceneId().equals(s.getId())) {
						s.setViewState(state);
						break;
					}
				}
			} else {
				for (Room r : userData.getRooms()) {
					if (state.getRoomId().equals(r.getId())) {
						r.setViewState(state);
						break;
					}
				}
			}
		}
	}

	/**
	 * Opens a data request connection, trying the local address first and
	 * then the forward servers.
	 */
	private HttpURLConnection openConnection(String... urlParams) {
		VeraUnit vera = getSelectedUnit();
		List<String> urlsToTry = new ArrayList<String>();
		// Example: id=lu_status2 and DataVersion=5 give
		// /data_request?output_format=json&id=lu_status2&DataVersion=5, appended to each prefix.
		StringBuilder url = new StringBuilder("/data_request?output_format=json");

		for (String param : urlParams) {
			url.append("&" + param);
		}

		// -1 stands for no usable network and matches neither the Wi-Fi nor the mobile checks
		// below.
		int networkType = -1;

		// check for network connectivity
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()
					&& netInfo.isConnected()) {
				networkType = netInfo.getType();
			}
		}

		// dont add any addresses if this is a sample test
		if (sampleName == null) {
			// The local address is tried only on Wi-Fi with a parseable IP, and only on a listed
			// SSID when local SSIDs are set. Port 49451 is added unless the address already
			// contains a colon.
			if (NetworkUtils.parseAddress(vera.getIpAddress()) != null
					&& networkType == ConnectivityManager.TYPE_WIFI) {
				WifiManager wmgr = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				if (wmgr.getConnectionInfo() != null
						&& (vera.getLocalSSID() == null || vera
								.getLocalSSIDSet().contains(
										wmgr.getConnectionInfo().getSSID()))) {
					urlsToTry.add("http://"
							+ vera.getIpAddress()
							+ (!vera.getIpAddress().contains(":") ? ":49451"
									: ""));
				}
			}

			for (ForwardServer fs : vera.getForwardServers()) {
				// During failover every server's primary flag is inverted and saved, and each
				// server now primary is added. With A primary and B not, one flip leaves only B.
				// Otherwise only the first primary is used.
				if (failoverAttempt > 0) {
					fs.setPrimary(!fs.getPrimary());
					fs.save();
				}

				if (fs.getPrimary()) {
					urlsToTry.add("https://" + fs.getHostName() + "/"
							+ vera.getUsername() + "/" + vera.getPassword()
							+ "/" + vera.getSerialNumber());
					if (failoverAttempt == 0) {
						break;
					}
				}
			}
		} else {
			// In sample mode one placeholder prefix just runs the loop once, and the URL is
			// replaced below.
			urlsToTry.add("dummy");
		}

		HttpURLConnection conn = null;
		for (String urlPrefix : urlsToTry) {
			final boolean https = urlPrefix.startsWith("https");

			// Missing credentials fail immediately rather than trying the remaining prefixes,
			// because they are part of the https path.
			if (https) {
				if (vera.getUsername() == null) {
					throw new VeraException(R.string.usernameRequired);
				} else if (vera.getPassword() == null) {
					throw new VeraException(R.string.passwordRequired);
				}
			}

			try {
				String fullUrl = urlPrefix + url.toString();

				// override the url from the sample name
				if (sampleName != null) {
					StringBuilder sampleUrl = new StringBuilder(
							"http://10.0.2.2/homebuddy/samples/");
					// The sample URL adds _lu for lu_ requests and keeps the query, e.g. sample
					// name + "_lu.json?output_format=json&id=lu_status2".
					sampleUrl
							.append(sampleName)
							.append(urlParams[0].startsWith("id=lu_") ? "_lu"
									: "").append(".json")
							.append(url.substring(url.indexOf("?")));
					fullUrl = sampleUrl.toString();
				}

				// https URLs contain the password, so it is masked before logging.
				if (vera != null && vera.getPassword() != null) {
					Log.d(HomeBuddy.TAG,
							fullUrl.replace(vera.getPassword(), "***"));
				} else {
					Log.d(HomeBuddy.TAG, fullUrl);
				}

				URL urlObj = new URL(fullUrl);

				// On mobile network types the connection bypasses any proxy. Other types use the
				// default proxy selection.
				boolean mobile = (networkType == ConnectivityManager.TYPE_MOBILE
						|| networkType == ConnectivityManager.TYPE_MOBILE_DUN
						|| networkType == ConnectivityManager.TYPE_MOBILE_HIPRI
						|| networkType == ConnectivityManager.TYPE_MOBILE_MMS || networkType == ConnectivityManager.TYPE_MOBILE_SUPL);

				conn = (mobile ? (HttpURLConnection) urlObj
						.openConnection(Proxy.NO_PROXY)
						: (HttpURLConnection) urlObj.openConnection());

				conn.setRequestMethod("GET");
				conn.setConnectTimeout(HomeBuddy.getIntPreference(
						context, "connTimeout", 3000));
				conn.setReadTimeout(HomeBuddy.getIntPreference(
						context, "readTimeout", 10000));

				conn.connect();
				// usedHttps records the prefix that actually connected, which drives failover and
				// isRemote.
				usedHttps = https;
				return conn;
			} catch (Exception e) {
				String safePrefix = vera.getPassword() != null ? urlPrefix
						.replace(vera.getPassword(), "***") : urlPrefix;
				Log.w(HomeBuddy.TAG, "unable to connect to url: " + safePrefix, e);
			}
		}

		// no address could be opened
		if (conn == null) {
			throw new VeraException(R.string.notConnected);
		}
		return conn;
	}

	/**
	 * Sends a request to the unit and discards the response.
	 */
	private void sendRequest(String... urlParams) {
		HttpURLConnection connection = null;

		try {
			HomeBuddy.giveFeedback(context, HomeBuddy.FEEDBACK_COMMAND);
			connection = openConnection(urlParams);
			// Opening and closing the input stream completes the request without reading the body.
			connection.getInputStream().close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public List<VeraUnit> getUnits(String username) {
		String[] searchUrls = context.getResources().getStringArray(
				R.array.remoteServerUrls);
		List<VeraUnit> units = null;

		// Locator servers are tried in order, and the loop stops after the first one that answers
		// and parses.
		for (int i = 0; i < searchUrls.length; i++) {
			InputStreamReader is = null;

			try {
				Log.d(HomeBuddy.TAG, "locating vera for: " + username);

				String serverUrl = searchUrls[i];

				HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl
						+ "/locator_json.php?username=" + URLEncoder.encode(username, "UTF-8"))
						.openConnection();
				conn.setConnectTimeout(HomeBuddy.getIntPreference(context,
						"connTimeout", 3000));
				conn.setReadTimeout(HomeBuddy.getIntPreference(context,
						"readTimeout", 10000));
				conn.setRequestMethod("GET");
				conn.connect();

				is = new InputStreamReader(conn.getInputStream());

				Locator locator = gson.fromJson(new JsonReader(is), Locator.class);

				// An empty answer leaves locator null, so this throws, is logged, and the next
				// server is tried.
				units = locator.getUnits();
				break;
			} catch (Exception e) {
				Log.e(HomeBuddy.TAG, e.getMessage(), e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}

		if (units == null) {
			throw new VeraException(R.string.locateVeraUnsuccessful);
		}

		return units;
	}

	@Override
	public void applyScene(Scene scene) {

		sendRequest("id=lu_action",
				"serviceId=urn:micasaverde-com:serviceId:HomeAutomationGateway1",
				"action=RunScene", "SceneNum=" + scene.getId());
	}

	@Override
	public void sendCommand(Device device, DeviceAction deviceAction,
			String... extraParams) {

		List<String> params = new ArrayList<String>();
		params.add("id=lu_action");
		params.add("DeviceNum=" + device.getId());
		params.add("serviceId=" + deviceAction.getServiceId());
		// The random value makes each command URL differ from the previous one.
		params.add("rand=" + Math.random());
		params.addAll(Arrays.asList(extraParams));

		sendRequest(params.toArray(new String[params.size()]));
	}

	/**
	 * Reading the host clears it, so a failover is reported only once.
	 */
	@Override
	public String getFailoverHost() {
		String host = failoverHost;
		failoverHost = null;
		return host;
	}

	@Override
	public VeraUnit getUnit(String serialNumber) {
		Set<VeraUnit> units = HomeBuddy.getDbHelper(context).findWhere(VeraUnit.class, "serialNumber=?",
				serialNumber);
		// Assumes a unit with this serial exists. An empty result makes next() throw
		// NoSuchElementException.
		return loadUnit(units.iterator().next().get_ID());
	}

	@Override
	public VeraUnit getSelectedUnit() {
		int id = -1;

		if (sampleName == null) {
			try {
				// A missing or non-numeric veraId preference is reported as no unit selected.
				// Sample mode skips the lookup and uses id -1.
				id = Integer.valueOf(HomeBuddy.getStringPreference(context, "veraId", null));
			} catch (NumberFormatException e) {
				throw new VeraException(R.string.veraNotSelected);
			}
		}

		return loadUnit(id);
	}

	/**
	 * Loads the unit with the given id, reusing the cached one when it matches.
	 */
	private VeraUnit loadUnit(Integer id) {
		try {
			// A cached unit with the same id is returned without a database read.
			if (currentUnit == null
					|| !currentUnit.get_ID().equals(id)) {
				currentUnit = HomeBuddy.getDbHelper(context).loadById(VeraUnit.class, id);

				// create a dummy vera entity if the sample data flag is set
				if (currentUnit == null && sampleName != null) {
					Log.d(HomeBuddy.TAG, "creating dummy vera instance");
					currentUnit = new VeraUnit(context);
					currentUnit.setSerialNumber(id.toString());

					Field field = Model.class.getDeclaredField("_id");
					field.setAccessible(true);
					field.set(currentUnit, id);

					currentUnit.save();
				}
			}
		} catch (Exception e) {
			// Any failure is rethrown as a RuntimeException carrying the not-selected message.
			throw new RuntimeException(context.getResources().getString(
					R.string.veraNotSelected));
		}
		return currentUnit;
	}

	@Override
	public Boolean isRemote() {
		return usedHttps;
	}

	@Override
	public CameraInfo getCameraInfo(Device camera) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection("id=lu_camera_port",
					"DeviceNum=" + camera.getId());
			CameraInfo info = gson.fromJson(
					new JsonReader(new InputStreamReader(
							conn.getInputStream())),
					CameraInfo.class);
			// an empty answer gives no information
			if (info == null) {
				throw new VeraException();
			}
			return info;
		} catch (Exception e) {
			// Every failure, including the empty-answer VeraException above, ends as a
			// VeraException with this message.
			throw new VeraException("Unable to retrieve camera information");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public Bitmap getCameraImage(Device camera) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection("id=cam_image",
					"parameters=get_video_frame", "Device_Num=" + camera.getId());
			// The stream is decoded before finally disconnects. decodeStream returns null for data
			// it cannot decode.
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Exception e) {
			throw new VeraException("Unable to retrieve camera image");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
