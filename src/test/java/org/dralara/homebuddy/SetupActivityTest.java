/*
 * Drives SetupActivity's preference screen with VeraStandIn answering lookups, and checks how
 * units are located, added by hand, edited, switched and removed, and which refreshType each
 * change puts in the activity's result. setUp restarts the unit and keeps the app's DbHelper so
 * that stored rows can be read back. start builds the activity and hands Robolectric an add dialog
 * that is already prepared. tap, edit and choose open a preference's dialog by clicking its list
 * row and confirm it, idling the main looper after each step; summary reads a preference's summary
 * and refresh reads the result.
 */
package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.addUnit;
import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;

import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.db.DbHelper;
import org.dralara.homebuddy.model.ForwardServer;
import org.dralara.homebuddy.model.UserData;
import org.dralara.homebuddy.model.VeraUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.VeraStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

	private SetupActivity activity;
	private DbHelper db;

	@Before
	public void setUp() throws Exception {
		TestSupport.startUnit();
		db = HomeBuddy.getDbHelper(app());
	}

	/** Robolectric's showDialog prepares a dialog before building it: the add dialog is built as Android does. */
	private void start() {
		activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		Dialog add = activity.onCreateDialog(1);
		add.create();
		activity.onPrepareDialog(1, add);
		// Puts the prepared dialog in the shadow's dialogForId map under id 1, so a later request
		// for that dialog finds it built.
		ReflectionHelpers.<Map<Integer, Dialog>>getField(shadowOf(activity), "dialogForId").put(1, add);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static VeraUnit saveOtherUnit() {
		VeraUnit other = new VeraUnit(app());
		// A second serial, so tests can switch to this unit or fall back to it after a removal.
		other.setSerialNumber("35009999");
		other.save();
		return other;
	}

	/** Taps the setting's row in the screen's list. */
	private void tap(String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares rows with the preference by identity; a key with no row taps nothing.
			if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, 0);
			}
		}
		idle();
	}

	private void edit(String key, String text) {
		tap(key);
		EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
		// The text is set in the dialog's field and committed by the positive button, as a user
		// would.
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void choose(String key, String value) {
		tap(key);
		ListPreference preference = (ListPreference) activity.findPreference(key);
		// Clicks the entry at the index of the given value.
		shadowOf((AlertDialog) preference.getDialog()).clickOnItem(preference.findIndexOfValue(value));
		idle();
	}

	private String summary(String key) {
		return String.valueOf(activity.findPreference(key).getSummary());
	}

	private int refresh() {
		// Gives -1 when the result intent carries no refreshType extra.
		return shadowOf(activity).getResultIntent().getIntExtra("refreshType", -1);
	}

	/** Types the username into the locate dialog and waits for the lookup's answer. */
	private AlertDialog locate(String username) throws Exception {
		tap("locateVera");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(username);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ends once the latest dialog is neither the username prompt nor a progress dialog still
		// showing; a dismissed progress dialog also ends it, which is how a lookup that only shows
		// a toast finishes.
		idleUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != ask && !(latest instanceof ProgressDialog && latest.isShowing());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void locateSavesPickedUnitOrOffersToAddOne() throws Exception {
		start();
		// The username is entered with spaces around it and is expected to be stored as "demo";
		// item 0 picks the first unit listed.
		shadowOf(locate(" demo ")).clickOnItem(0);
		idle();
		VeraUnit saved = db.loadAll(VeraUnit.class).get(0);
		assertEquals("demo", saved.getUsername());
		assertEquals("35001234", summary("veraId"));
		assertEquals(saved.get_ID(), activity.selectedUnit.get_ID());
		// Picking a located unit asks for a full refresh.
		assertEquals(RefreshMode.FULL.ordinal(), refresh());

		// An empty username finds no units; the positive button of the noInstancesFound dialog
		// then opens the add dialog, which has a serial field.
		AlertDialog none = locate("");
		assertEquals(app().getString(R.string.noInstancesFound), shadowOf(none).getTitle());
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.serial));
	}

	@Test
	public void locatorFailureShowsMessage() throws Exception {
		TestSupport.startUnitWithoutLocators();
		start();
		locate("demo");
		assertEquals(app().getString(R.string.locateVeraUnsuccessful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addByHandNeedsEveryField() {
		start();
		tap("addVera");
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.serial)).setText("35001234");
		((EditText) add.findViewById(R.id.forwardServers)).setText("fwd2.mios.com, ,fwd1.mios.com");
		add.findViewById(R.id.ok).performClick();
		assertEquals(app().getString(R.string.allFieldsRequired), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing() && db.loadAll(VeraUnit.class).isEmpty());

		((EditText) add.findViewById(R.id.ipAddress)).setText("127.0.0.1:3480");
		add.findViewById(R.id.ok).performClick();
		assertFalse(add.isShowing());
		VeraUnit saved = db.loadAll(VeraUnit.class).get(0);
		// The blank entry is dropped, leaving two servers, and the forwardServers summary shows
		// fwd2.mios.com, the first one typed.
		assertEquals(2, saved.getForwardServers().size());
		assertEquals("35001234", summary("veraId"));
		assertEquals("fwd2.mios.com", summary("forwardServers"));
	}

	@Test
	public void unitSettingsAreStoredAndAskForRefresh() {
		VeraUnit other = saveOtherUnit();
		// The other unit is saved first, but addUnit selects this one, so the screen opens on
		// serial 35001234.
		VeraUnit unit = addUnit(null, null);
		start();
		assertEquals("35001234", summary("veraId"));
		edit("username", " joe ");
		edit("password", "secret");
		edit("ipAddress", "10.0.0.2");
		edit("localSSID", "HomeNet");
		choose("forwardServers", "fwd2.mios.com");
		choose("defaultTabIndex", "1");
		assertEquals("joe", summary("username"));
		// The password summary shows the passwordSet text instead of the password.
		assertEquals(app().getString(R.string.passwordSet), summary("password"));
		assertEquals("Scenes", summary("defaultTabIndex"));
		// Editing login, address, SSID, server or default tab asks only for a partial refresh.
		assertEquals(RefreshMode.PARTIAL.ordinal(), refresh());

		// Switching to the other unit asks for a full refresh, and the earlier edits stay stored
		// on the first unit.
		choose("veraId", other.get_ID().toString());
		assertEquals("35009999", summary("veraId"));
		assertEquals(RefreshMode.FULL.ordinal(), refresh());
		VeraUnit stored = db.loadById(VeraUnit.class, unit.get_ID());
		assertEquals(Arrays.asList("joe", "secret", "10.0.0.2", "HomeNet"), Arrays.asList(stored.getUsername(),
				stored.getPassword(), stored.getIpAddress(), stored.getLocalSSID()));
		// Only the chosen server is marked primary.
		for (ForwardServer server : stored.getForwardServers()) {
			assertEquals(server.getHostName().equals("fwd2.mios.com"), server.getPrimary());
		}
	}

	@Test
	public void changeLogOpens() {
		start();
		tap("changelog");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void removeSelectsFirstRemainingUnitThenEmpties() throws Exception {
		// Both units exist and the full refresh stores user data, so the first removal checks both
		// the fallback to the remaining unit and that every UserData row is gone.
		addUnit("demo", "demo123");
		HomeBuddy.getController(app()).refresh(RefreshMode.FULL);
		VeraUnit other = saveOtherUnit();
		start();
		shadowOf(activity).clickMenuItem(R.id.removeInstance);
		idleUntil(() -> db.loadAll(VeraUnit.class).size() == 1 && other.get_ID().equals(activity.selectedUnit.get_ID()));
		assertTrue(db.loadAll(UserData.class).isEmpty());
		assertEquals("35009999", summary("veraId"));
		assertEquals(RefreshMode.FULL.ordinal(), refresh());

		// Removing the last unit leaves none selected and disables the unit and login preferences.
		shadowOf(activity).clickMenuItem(R.id.removeInstance);
		idleUntil(() -> activity.selectedUnit == null);
		assertTrue(db.loadAll(VeraUnit.class).isEmpty());
		assertFalse(activity.findPreference("veraId").isEnabled() || activity.findPreference("username").isEnabled());
	}
}
