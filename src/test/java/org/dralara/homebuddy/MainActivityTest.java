/*
 * Drives MainActivity under Robolectric, with VeraStandIn answering as the unit, and checks its
 * tabs, refresh flow, connection status, scene runs, launch intents, favourites, remembered
 * expansion and settings results. Before each test the unit restarts from its data file, a unit
 * with the demo login is saved and selected, and a full refresh through the controller stores its
 * data before any screen opens. Tests open the screen through start, which waits until the menu
 * exists, no refresh task runs and a refresh timer is set. After each test, tearDown waits out
 * background AsyncTask work so that none of it reaches the next test.
 */
package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.addUnit;
import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.idleUntil;
import static org.dralara.homebuddy.TestSupport.setting;
import static org.dralara.homebuddy.TestSupport.tapChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.peterkuterna.android.apps.swipeytabs.SwipeyTabs;

import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.model.ViewState;
import org.dralara.homebuddy.ui.BaseListFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VeraStandIn;

// a tall screen shows every row
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by start; a test that calls start again replaces it, and the helpers below always read
	 * the latest one.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startUnit();
		addUnit("demo", "demo123");
		// Stores the unit's data ahead of the screen, so the first test can see room and scene
		// names before any refresh of its own ends.
		HomeBuddy.getController(app()).refresh(RefreshMode.FULL);
		// setting writes every value as a string through toString, so both numbers are stored as
		// text, and they hold for every test in this class.
		setting("refreshInterval", "600000");
		setting("refreshDelay", "0");
	}

	@After
	public void tearDown() throws Exception {
		// TestSupport.settle runs six rounds of queueing a marker on AsyncTask.SERIAL_EXECUTOR,
		// waiting up to 30 s for it and idling the main looper.
		TestSupport.settle();
	}

	private void start(Intent intent) throws Exception {
		activity = TestSupport.startMain(intent);
	}

	/** The list of a tab, and the names of its groups. */
	private ExpandableListView list(int tab) {
		// Asks TabsPagerAdapter for the tab's fragment on each call and casts it to
		// BaseListFragment to reach its ExpandableListView.
		return ((BaseListFragment) ((TabsPagerAdapter) activity.pager.getAdapter()).getItem(tab)).getListView();
	}

	/**
	 * Joins each group's string form with a trailing ';', so four rooms give
	 * "Garage;Global;Kitchen;Living room;" and an empty list gives "".
	 */
	private String groups(int tab) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list(tab).getExpandableListAdapter().getGroupCount(); i++) {
			names.append(list(tab).getExpandableListAdapter().getGroup(i)).append(';');
		}
		return names.toString();
	}

	private String subtitle() {
		// String.valueOf turns a null subtitle into "null" and a CharSequence into a String that
		// assertEquals can compare with a literal.
		return String.valueOf(activity.getActionBar().getSubtitle());
	}

	@Test
	public void startShowsTabsAndStoredDataThenRefreshesFromUnit() throws Exception {
		// A stored index of 1 makes the second tab the selected one and pager item 1 the current
		// page.
		setting("defaultTabIndex", 1);
		start(new Intent());
		SwipeyTabs tabs = (SwipeyTabs) activity.findViewById(R.id.swipeyTabs);
		assertEquals("Devices", ((TextView) tabs.getChildAt(0)).getText());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals(1, activity.pager.getCurrentItem());
		assertEquals("Garage;Global;Kitchen;Living room;", groups(0));
		// Child 0 of group 1 on the second tab is expected to be the scene "All off".
		assertEquals("All off", list(1).getExpandableListAdapter().getChild(1, 0).toString());
		assertEquals("Remote", subtitle());
	}

	@Test
	public void refreshActionRunsFullRefreshAndAsksWhenUnitChanged() throws Exception {
		start(new Intent());
		// The refresh item uses an action view; clicking it starts a full refresh, and its image
		// animates only while the task runs.
		View action = activity.menu.findItem(R.id.refresh).getActionView();
		action.performClick();
		assertNotNull(action.findViewById(R.id.refreshImage).getAnimation());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		// Once refreshTask is cleared, the refresh image is expected to have no animation left.
		idleUntil(() -> activity.refreshTask == null);
		assertNull(action.findViewById(R.id.refreshImage).getAnimation());

		// Changing the unit's data makes the next partial refresh ask, in an alert with the
		// fullRefreshConfirm text, whether to run a full one.
		VeraStandIn.changeUserData();
		activity.refresh(RefreshMode.PARTIAL);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.fullRefreshConfirm), shadowOf(prompt).getMessage());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		fullRefreshRuns(prompt);

		// With bypassRefreshPrompt set, a partial refresh after changed data runs a full refresh
		// with no question. The dialog shown before is kept, so fullRefreshRuns can tell a new
		// progress dialog from the old one.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("bypassRefreshPrompt", true).commit();
		VeraStandIn.changeUserData();
		Dialog last = ShadowDialog.getLatestDialog();
		activity.refresh(RefreshMode.PARTIAL);
		fullRefreshRuns(last);

		// a refresh that starts while the screen closes ends without its refresh image
		activity.finish();
		activity.refresh(RefreshMode.PARTIAL);
		idleUntil(() -> activity.refreshTask == null);
	}

	/** Waits for a full refresh, the one kind that shows a progress dialog, to run after the given dialog. */
	private void fullRefreshRuns(Dialog before) throws Exception {
		// Compares dialogs by identity and also waits for refreshTask to clear, so the check below
		// sees the dialog of the refresh that has just ended.
		idleUntil(() -> ShadowDialog.getLatestDialog() != before && activity.refreshTask == null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	private RefreshMode lastRefresh() {
		// Gives the mode of a refresh that is still running, and null once it has ended, so
		// callers must check before the main looper is idled.
		return activity.refreshTask == null ? null : activity.refreshTask.requestedType;
	}

	@Test
	public void connectionStatusAndErrorsShow() throws Exception {
		// Same local SSID on the unit and on the joined Wi-Fi network, so the subtitle is expected
		// to read "Local".
		HomeBuddy.getController(app()).getSelectedUnit().setLocalSSID("HomeNet");
		TestSupport.wifi("HomeNet");
		start(new Intent());
		assertEquals("Local", subtitle());

		// On another network and with a wrong password, a partial refresh is expected to end with
		// the subtitle "Not connected" and a login toast.
		TestSupport.wifi("Cafe");
		HomeBuddy.getController(activity).getSelectedUnit().setPassword("wrong");
		activity.refresh(RefreshMode.PARTIAL);
		idleUntil(() -> "Not connected".equals(subtitle()));
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());

		HomeBuddy.getController(activity).getSelectedUnit().setPassword("demo123");
		// VeraStandIn now reports fwd2.mios.com as its server, so after a refresh the subtitle
		// reads "Remote" and a toast names the switch.
		VeraStandIn.connectedServer = "fwd2.mios.com";
		activity.refresh(RefreshMode.PARTIAL);
		idleUntil(() -> "Remote".equals(subtitle()));
		assertEquals("Switched to the forward server fwd2.mios.com", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingSceneRunsItThenRefreshes() throws Exception {
		start(new Intent());
		// The unit's data changes first, so the refresh that follows the scene raises an alert
		// dialog the test can wait on.
		VeraStandIn.changeUserData();
		activity.pager.setCurrentItem(1);
		// Taps the first child of the third group on the scenes tab; its action is expected to end
		// in SceneNum=1.
		tapChild(list(1), 2, 0);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(VeraStandIn.actions.get(0).endsWith("action=RunScene&SceneNum=1"));
		assertEquals("Scene Good night activated", ShadowToast.getTextOfLatestToast());
		// Passes if the vibrator shadow is still vibrating or has recorded a nonzero duration.
		assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating()
				|| shadowOf((android.os.Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE))
						.getMilliseconds() > 0);
	}

	@Test
	public void launchIntentAsksToRunSceneAndCountsDown() throws Exception {
		// A launch URI names scene 3 and a unit serial; the screen asks before it runs the scene.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("homebuddy://scene?scene=3&vera=35001234")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits 1.5 s in real time after "No" before checking that VeraStandIn recorded no action.
		Thread.sleep(1500);
		assertTrue(VeraStandIn.actions.isEmpty());

		start(new Intent(Intent.ACTION_VIEW, Uri.parse("homebuddy://scene?scene=3&vera=35001234")));
		Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
		// No button is clicked: the positive button shows a "Yes (" countdown, and the scene
		// action is expected to reach the unit once the countdown ends.
		idleUntil(() -> yes.getText().toString().startsWith("Yes ("));
		idleUntil(() -> !VeraStandIn.actions.isEmpty());
		assertTrue(VeraStandIn.actions.get(0).endsWith("SceneNum=3"));
	}

	@Test
	public void favoritesAreMarkedAndFiltered() throws Exception {
		start(new Intent());
		// Marking the first device in the first room stores one ViewState row.
		TestSupport.row(list(0), 0, 0).findViewById(R.id.favorite).performClick();
		assertEquals(1, HomeBuddy.getDbHelper(app()).loadAll(ViewState.class).size());

		// With the favourites filter on, the devices tab shows only the Garage group and the
		// scenes tab shows no groups.
		shadowOf(activity).clickMenuItem(R.id.filterFavorites);
		assertEquals("Garage;", groups(0));
		assertEquals(0, list(1).getExpandableListAdapter().getGroupCount());
		// The filter is turned off again before unmarking, and unmarking removes the ViewState
		// row.
		shadowOf(activity).clickMenuItem(R.id.filterFavorites);
		TestSupport.row(list(0), 0, 0).findViewById(R.id.favorite).performClick();
		assertTrue(HomeBuddy.getDbHelper(app()).loadAll(ViewState.class).isEmpty());
	}

	@Test
	public void roomsAndServicesStayOpenAcrossRestarts() throws Exception {
		start(new Intent());
		// Tapping the header at flat position 0 toggles the first room; expandAll then opens the
		// rest of the current tab.
		list(0).performItemClick(null, 0, 0);
		shadowOf(activity).clickMenuItem(R.id.expandAll);
		assertTrue(list(0).isGroupExpanded(2));
		View row = tapChild(list(0), 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.services).getVisibility());
		// collapseAll acts only on the tab on show, so after the restart the first tab keeps its
		// groups open while the second tab's stay closed.
		activity.pager.setCurrentItem(1);
		shadowOf(activity).clickMenuItem(R.id.collapseAll);
		activity.finish();

		start(new Intent());
		assertTrue(list(0).isGroupExpanded(1));
		assertFalse(list(1).isGroupExpanded(1));
		// Builds the row without a view to reuse, so the visible services panel must come from
		// stored state rather than from the earlier row.
		row = list(0).getExpandableListAdapter().getChildView(0, 0, false, null, list(0));
		assertEquals(View.VISIBLE, row.findViewById(R.id.services).getVisibility());
	}

	@Test
	public void settingsResultRunsRequestedRefresh() throws Exception {
		start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.settings);
		// Settings opens SetupActivity for a result; the result below carries the ordinal of the
		// refresh mode it asks for.
		Intent setup = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
		shadowOf(activity).receiveResult(setup, Activity.RESULT_OK,
				new Intent().putExtra("refreshType", RefreshMode.FULL.ordinal()));
		// lastRefresh reads the task still running, so this checks that receiving the result
		// started a full refresh right away.
		assertEquals(RefreshMode.FULL, lastRefresh());
	}
}
