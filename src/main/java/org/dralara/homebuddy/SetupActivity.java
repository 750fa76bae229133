/*
 * Backs the setup screen, where the selected Vera unit's settings are edited and units are
 * located, added or switched. populatePreferences copies a unit's fields into the shared
 * preferences and the widgets. Edits come back through onPreferenceChange, which writes them onto
 * selectedUnit; onPause and unit switches save that unit. Dialogs 0, 1 and 2 (locate, add, none
 * found) are built in onCreateDialog, and their listeners call the static helpers to save, list
 * and select a new unit. Every change records a refresh mode in the activity result so the caller
 * can tell how much to reload.
 */
package org.dralara.homebuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;
import java.util.Set;

import lib.changelog.viewer.ChangeLogViewer;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.util.NetworkUtils;
import org.dralara.homebuddy.model.ForwardServer;
import org.dralara.homebuddy.model.VeraUnit;

public class SetupActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Highest refresh mode requested during this screen's life, returned to the caller through
	 * setResult; null until the first request.
	 */
	private RefreshMode lastRefresh = null;
	VeraUnit selectedUnit;
	ListPreference veraIdPreference;
	private ListPreference forwardServersPreference;
	private ListPreference defaultTabPreference;

	// Lets the helper classes of this screen request a refresh.
	static void refresh(SetupActivity activity, RefreshMode mode) {
		activity.requestRefresh(mode);
	}

	// Saves a new unit, lists it and selects it.
	static void addUnit(SetupActivity activity, VeraUnit unit) {
		// The unit is saved before populateVeraList so the database query there includes it;
		// populatePreferences then finds its id among the list's entry values when it sets the
		// summary.
		unit.save(true);
		activity.populateVeraList();
		activity.populatePreferences(unit);
		activity.requestRefresh(RefreshMode.FULL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listeners can only be bound after the resource is inflated, since findPreference
		// searches that hierarchy.
		addPreferencesFromResource(R.xml.setup);
		bindClickListener("locateVera");
		bindClickListener("addVera");

		defaultTabPreference = (ListPreference) bindChangeListener("defaultTabIndex");
		// Passing null makes updateSummary read the stored tab index instead.
		updateSummary(defaultTabPreference, null);

		bindClickListener("changelog");

		veraIdPreference = (ListPreference) bindChangeListener("veraId");
		forwardServersPreference = (ListPreference) bindChangeListener("forwardServers");
		bindChangeListener("username");
		bindChangeListener("password");
		bindChangeListener("ipAddress");
		bindChangeListener("localSSID");

		// The list is filled before populatePreferences because the veraId summary lookup walks
		// these entry values.
		populateVeraList();
		// A stored veraId means a unit was chosen earlier, so HomeBuddy's current unit is shown.
		if (veraIdPreference.getValue() != null) {
			populatePreferences(HomeBuddy.getInstance(getApplicationContext()).getCurrentUnit());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.setup, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.removeInstance:
				new SetupTask(this).execute();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The key is the database id held as the veraId entry value.
	 */
	public final void loadVeraUnit(Integer key) {
		VeraUnit veraUnit = HomeBuddy.getDbHelper(getApplicationContext()).loadById(VeraUnit.class, key);
		populatePreferences(veraUnit);
	}

	public final void populatePreferences(VeraUnit unit) {
		selectedUnit = unit;

		String[] keys = new String[] { "veraId", "username", "password", "ipAddress", "localSSID" };
		String[] values = new String[keys.length];
		// Values go to the shared preferences as well as to the widgets, so stored state matches
		// the shown unit; serial has no widget here and is only stored.
		SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
		if (selectedUnit != null) {
			values[0] = selectedUnit.get_ID().toString();
			values[1] = selectedUnit.getUsername();
			values[2] = selectedUnit.getPassword();
			values[3] = selectedUnit.getIpAddress();
			values[4] = selectedUnit.getLocalSSID();
			editor.putString("serial", selectedUnit.getSerialNumber());
		} else {
			// clear() removes every key in this preferences file, defaultTabIndex included, and
			// dependent preferences are told to disable.
			editor.clear();
			getPreferenceScreen().notifyDependencyChange(true);
		}
		editor.commit();

		// With no unit every value is null, so the widgets are emptied and the summaries fall back
		// to hint strings.
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String value = values[i];
			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {
				((EditTextPreference) preference).setText(value);
			} else if (preference instanceof ListPreference) {
				((ListPreference) preference).setValue(value);
			}
			updateSummary(preference, value);
		}

		if (selectedUnit != null) {
			Set<ForwardServer> servers = selectedUnit.getForwardServers();
			String[] serverNames = new String[servers.size()];
			int idx = 0;
			String primaryServer = null;
			for (ForwardServer s : servers) {
				serverNames[idx] = s.getHostName();
				// The last server flagged primary wins; for servers a (not primary) and b
				// (primary) the value is "b", and with none flagged it stays null.
				primaryServer = Boolean.TRUE.equals(s.getPrimary()) ? s.getHostName() : primaryServer;
				idx++;
			}

			forwardServersPreference.setEntries(serverNames);
			forwardServersPreference.setEntryValues(serverNames);
			forwardServersPreference.setValue(primaryServer);
			forwardServersPreference.setSummary(primaryServer);
		} else {
			forwardServersPreference.setEntries(null);
			forwardServersPreference.setEntryValues(null);
			forwardServersPreference.setSummary(null);
		}
	}

	/**
	 * The veraId summary is the visible label at the index whose entry value matches, and it is
	 * left unchanged if none matches. The password summary only tells whether a password is set,
	 * never its text. Other null values fall back to a hint string.
	 */
	private void updateSummary(Preference preference, String value) {
		if (preference.equals(veraIdPreference)) {
			if (value != null) {
				int idx = 0;
				for (CharSequence v : veraIdPreference.getEntryValues()) {
					if (v.equals(value)) {
						preference.setSummary(veraIdPreference.getEntries()[idx]);
						break;
					}
					idx++;
				}
			} else {
				preference.setSummary(null);
			}
		} else if (preference.equals(defaultTabPreference)) {
			String v = value == null ? getPreferenceManager().getSharedPreferences().getString("defaultTabIndex", "0") : value;
			// defaultTabIndex must hold a numeric string within the entries' range; "2" shows the
			// third entry.
			preference.setSummary(defaultTabPreference.getEntries()[Integer.parseInt(v)]);
		} else if ("username".equals(preference.getKey())) {
			preference.setSummary(value == null ? getString(R.string.requiredForRemote) : value);
		} else if ("password".equals(preference.getKey())) {
			preference.setSummary(value != null ? getString(R.string.passwordSet) : getString(R.string.requiredForRemote));
		} else if ("ipAddress".equals(preference.getKey())) {
			preference.setSummary(value == null ? getString(R.string.requiredForLocal) : value);
		} else if ("localSSID".equals(preference.getKey())) {
			preference.setSummary(value == null ? getString(R.string.localSSIDSummary) : value);
		} else {
			preference.setSummary(value);
		}
	}

	private Preference bindClickListener(String key) {
		Preference preference = findPreference(key);
		preference.setOnPreferenceClickListener(this);
		return preference;
	}

	private Preference bindChangeListener(String key) {
		Preference preference = findPreference(key);
		preference.setOnPreferenceChangeListener(this);
		return preference;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Edits made on this screen live only on selectedUnit until this save.
		if (selectedUnit != null) {
			selectedUnit.save(false);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("locateVera".equals(preference.getKey())) {
			showDialog(0);
		} else if ("addVera".equals(preference.getKey())) {
			showDialog(1);
		} else if ("changelog".equals(preference.getKey())) {
			new ChangeLogViewer(this).createDialog().show();
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.equals(veraIdPreference)) {
			// The outgoing unit is saved before loadVeraUnit replaces selectedUnit; otherwise its
			// pending edits would be dropped.
			if (selectedUnit != null) {
				selectedUnit.save(false);
			}

			loadVeraUnit(Integer.valueOf((String) newValue));
			requestRefresh(RefreshMode.FULL);
		} else if (preference.equals(forwardServersPreference)) {
			// Only the server whose host name equals the chosen value is marked primary; all
			// others are cleared, and each one is saved.
			for (ForwardServer s : selectedUnit.getForwardServers()) {
				s.setPrimary(s.getHostName().equals(newValue));
				s.save(false);
			}
		} else if (isKeyEqual(preference, "username")) {
			selectedUnit.setUsername(NetworkUtils.trimToNull(newValue));
		} else if (isKeyEqual(preference, "password")) {
			selectedUnit.setPassword(NetworkUtils.trimToNull(newValue));
		} else if (isKeyEqual(preference, "ipAddress")) {
			selectedUnit.setIpAddress(NetworkUtils.trimToNull(newValue));
		} else if (isKeyEqual(preference, "localSSID")) {
			selectedUnit.setLocalSSID(NetworkUtils.trimToNull(newValue));
		}

		// The summary gets the same normalised value that was written to the unit.
		updateSummary(preference, NetworkUtils.trimToNull(newValue));
		requestRefresh(RefreshMode.PARTIAL);

		// Returning true lets the framework store the raw new value.
		return true;
	}

	private void requestRefresh(RefreshMode mode) {
		// A mode replaces the recorded one only if its ordinal is higher. An equal or lower
		// request changes nothing, so the result carries the highest mode asked for.
		if (lastRefresh == null || mode.ordinal() > lastRefresh.ordinal()) {
			lastRefresh = mode;
			Intent refreshIntent = new Intent();
			refreshIntent.putExtra("refreshType", lastRefresh.ordinal());
			setResult(RESULT_OK, refreshIntent);
		}
	}

	private static boolean isKeyEqual(Preference preference, String key) {
		return preference.getKey().equals(key);
	}

	/**
	 * Users see serial numbers while database ids are stored as values; the list is disabled when
	 * no units exist.
	 */
	final void populateVeraList() {
		List<VeraUnit> units = HomeBuddy.getDbHelper(getApplicationContext()).loadAll(VeraUnit.class);
		String[] serialNumbers = new String[units.size()];
		String[] unitIds = new String[units.size()];
		int idx = 0;
		for (VeraUnit v : units) {
			serialNumbers[idx] = v.getSerialNumber();
			unitIds[idx] = v.get_ID().toString();
			idx++;
		}

		veraIdPreference.setEntries(serialNumbers);
		veraIdPreference.setEntryValues(unitIds);
		veraIdPreference.setEnabled(!units.isEmpty());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 0:
				final EditText usernameInput = new EditText(this);
				usernameInput.setLines(1);

				// Dialog 0 asks for an optional username and passes the field to
				// SearchClickListener.
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.username) + "\n(" + getString(R.string.optional) + ")")
						.setView(usernameInput)
						.setPositiveButton(getString(android.R.string.yes), new SearchClickListener(this, usernameInput))
						.setNegativeButton(getString(android.R.string.no), new CancelClickListener(this))
						.create();
				break;
			case 1:
				View layout = getLayoutInflater().inflate(R.layout.add_vera, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.addVera)
						.setView(layout)
						.create();

				EditText serial = (EditText) layout.findViewById(R.id.serial);
				EditText ipAddress = (EditText) layout.findViewById(R.id.ipAddress);
				EditText forwardHosts = (EditText) layout.findViewById(R.id.forwardServers);
				// The OK button lives inside the layout, not among the dialog's buttons, so the
				// dialog stays open until AddVeraClickListener dismisses it after a valid entry.
				AddVeraClickListener clickListener = new AddVeraClickListener(this, serial, ipAddress, forwardHosts, dialog);
				((Button) layout.findViewById(R.id.ok)).setOnClickListener(clickListener);

				break;
			case 2:
				// Dialog 2's positive button leads to dialog 1 through NoInstancesListener.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.noInstancesFound)
						.setMessage("Would you like to manually add a Vera instance?")
						.setPositiveButton(android.R.string.ok, new NoInstancesListener(this))
						.setNegativeButton(android.R.string.cancel, null)
						.create();

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 1:
				// showDialog reuses a dialog once it is built, but this runs before every showing,
				// so the serial field gets focus each time.
				dialog.findViewById(R.id.serial).requestFocus();
				break;
		}
		super.onPrepareDialog(id, dialog);
	}
}
