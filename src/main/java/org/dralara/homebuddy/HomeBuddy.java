package org.dralara.homebuddy;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.b.VeraController;
import org.dralara.homebuddy.db.DbHelper;
import org.dralara.homebuddy.db.Model;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.ForwardServer;
import org.dralara.homebuddy.model.Room;
import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.State;
import org.dralara.homebuddy.model.UserData;
import org.dralara.homebuddy.model.VeraUnit;
import org.dralara.homebuddy.model.ViewState;

/**
 * The application: holds the one database helper and the one controller, and the helpers the
 * screens share for settings, messages and feedback. Crash reports stay on the device.
 */
@ReportsCrashes(formKey = "")
public final class HomeBuddy extends Application {

	public static final String TAG = "HomeBuddy";

	/**
	 * Vibration lengths in milliseconds: a command going out, and a command or scene that succeeded.
	 */
	public static final int FEEDBACK_COMMAND = 40;
	public static final int FEEDBACK_SUCCESS = 150;

	/**
	 * The persisted model classes, one table each.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static final Class<Model<?>>[] entityClasses = new Class[] { VeraUnit.class, ForwardServer.class,
			UserData.class, Room.class, Device.class, Scene.class, State.class, ViewState.class };

	private DbHelper dbHelper;

	private VeraController controller;

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}

	public static HomeBuddy getInstance(Context context) {
		return (HomeBuddy) context.getApplicationContext();
	}

	public VeraUnit getCurrentUnit() {
		return getController(this).getSelectedUnit();
	}

	public static DbHelper getDbHelper(Context context) {
		HomeBuddy app = getInstance(context);
		synchronized (app) {
			if (app.dbHelper == null) {
				app.dbHelper = new DbHelper(app, entityClasses, "homebuddy.db", 35);
			}
			return app.dbHelper;
		}
	}

	public static VeraController getController(Context context) {
		HomeBuddy app = getInstance(context);
		synchronized (app) {
			if (app.controller == null) {
				app.controller = new VeraConnector(app);
			}
			return app.controller;
		}
	}

	/**
	 * Numbers are stored as text by the settings screen.
	 */
	public static int getIntPreference(Context context, String key, int defaultValue) {
		try {
			return Integer.parseInt(getStringPreference(context, key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String getStringPreference(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static String formatString(Context context, int stringId, String[] args) {
		return context.getString(stringId, (Object[]) args);
	}

	public static void showMessage(Context context, int stringId, String... args) {
		showText(context, formatString(context, stringId, args));
	}

	public static void showText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showError(Context context, Exception e) {
		if (e instanceof VeraException && ((VeraException) e).getStringId() != null) {
			showMessage(context, ((VeraException) e).getStringId(), ((VeraException) e).getFormatArgs());
		} else {
			showText(context, e.getMessage());
		}
	}

	public static void giveFeedback(Context context, int feedback) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(feedback);
	}

	/**
	 * Refreshes the screen holding the view once the refreshDelay setting has passed since
	 * startTime.
	 */
	public static void refresh(View view, RefreshMode mode, long startTime) {
		new RefreshDelayTask(view, mode).execute(System.currentTimeMillis() - startTime);
	}
}
