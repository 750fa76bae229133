/*
 * Robolectric tests of the device rows in MainActivity's Devices tab. Each test opens a row by
 * name as a user tap would, then drives its buttons, seek bars, spinners or dialogs. It checks the
 * query that reached the unit through VeraStandIn.actions. setUp adds the unit, fetches its data
 * and sets the refresh settings before starting the activity; tearDown settles pending work after
 * each test.
 */
package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.addUnit;
import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.dralara.homebuddy.b.DeviceAction;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.ui.BaseListFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.VeraStandIn;

// a tall screen shows every row
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class DeviceControlsTest {

	private MainActivity activity;

	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.startUnit();
		addUnit("demo", "demo123");
		HomeBuddy.getController(app()).refresh(RefreshMode.FULL);
		TestSupport.setting("refreshInterval", "600000");
		TestSupport.setting("refreshDelay", "0");
		activity = TestSupport.startMain(new Intent());
		// The list is the ExpandableListView of the pager's first tab, and every row lookup goes
		// through its adapter.
		list = ((BaseListFragment) ((TabsPagerAdapter) activity.pager.getAdapter()).getItem(0)).getListView();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/** The device's group and child in the Devices tab. */
	private int[] place(String name) {
		// Searches every group and child by the child's toString and returns the first match; an
		// unknown name fails the test with that name as its message.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(adapter.getChild(g, c).toString())) {
					return new int[] {g, c};
				}
			}
		}
		throw new AssertionError(name);
	}

	/** Opens the device's row in the Devices tab, as a user taps it. */
	private View open(String name) {
		int[] place = place(name);
		return TestSupport.tapChild(list, place[0], place[1]);
	}

	/** Presses a button of the service's control and checks what reached the unit. */
	private void press(View row, DeviceAction action, int buttonId, String sent) throws Exception {
		// The control is found by its service tag first, so in a row with several services the
		// button id is looked up inside the right control.
		click(row.findViewWithTag(action).findViewById(buttonId), action, sent);
	}

	private void click(View button, DeviceAction action, String sent) throws Exception {
		// The count is taken before the click and only the first new action is checked, so
		// commands sent earlier in the same test don't affect the check.
		int before = VeraStandIn.actions.size();
		button.performClick();
		received(before, action, sent);
	}

	private static void received(int before, DeviceAction action, String sent) throws Exception {
		idleUntil(() -> VeraStandIn.actions.size() > before);
		String query = VeraStandIn.actions.get(before);
		// The query must name the service and end with sent, so sent can be a whole action or only
		// its last parameter.
		assertTrue(query, query.contains("serviceId=" + action.getServiceId()) && query.endsWith(sent));
	}

	private void slide(View row, int barId, int progress, DeviceAction action, String sent) throws Exception {
		SeekBar bar = (SeekBar) row.findViewById(barId);
		bar.setProgress(progress);
		// The count is taken after setProgress, so the action checked is the one sent when
		// onStopTrackingTouch runs, as it does when a finger lifts.
		int before = VeraStandIn.actions.size();
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		received(before, action, sent);
	}

	@Test
	public void switchAndDimmer() throws Exception {
		press(open("Floor lamp"), DeviceAction.SwitchPower, R.id.on, "action=SetTarget&newTargetValue=1");
		// Waits for the confirmation toast before opening the next row.
		idleUntil(() -> "Command sent".equals(ShadowToast.getTextOfLatestToast()));
		View dimmer = open("Ceiling light");
		// The dimmer's bar starts at the level the unit reported.
		assertEquals(60, ((SeekBar) dimmer.findViewById(R.id.level)).getProgress());
		press(dimmer, DeviceAction.Dimming, R.id.off, "action=SetLoadLevelTarget&newLoadlevelTarget=0");
		slide(dimmer, R.id.level, 40, DeviceAction.Dimming, "newLoadlevelTarget=40");
	}

	@Test
	public void partialRefreshAfterCommandShowsNewState() throws Exception {
		int[] lamp = place("Floor lamp");
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		press(TestSupport.tapChild(list, lamp[0], lamp[1]), DeviceAction.SwitchPower, R.id.on, "newTargetValue=1");
		// Polls until the refresh after the command has updated both the status icon and the on
		// button in the row as it is shown now.
		idleUntil(() -> {
			View row = TestSupport.row(list, lamp[0], lamp[1]);
			ImageView status = (ImageView) row.findViewById(R.id.iconStatus);
			return shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.status_on
					&& row.findViewWithTag(DeviceAction.SwitchPower).findViewById(R.id.on).isSelected();
		});
		// a partial refresh keeps the adapter
		assertSame(adapter, list.getExpandableListAdapter());
	}

	@Test
	public void thermostat() throws Exception {
		View row = open("Thermostat");
		press(row, DeviceAction.HVAC_UserOperatingMode, R.id.heat, "action=SetModeTarget&NewModeTarget=HeatOn");
		// Selecting the third item of the fan spinner sends PeriodicOn; the count is taken first,
		// so the check looks at the spinner's command.
		int before = VeraStandIn.actions.size();
		((Spinner) row.findViewWithTag(DeviceAction.HVAC_FanOperatingMode)).setSelection(2);
		received(before, DeviceAction.HVAC_FanOperatingMode, "action=SetMode&NewMode=PeriodicOn");

		View heat = row.findViewWithTag(DeviceAction.TemperatureSetpoint_Heat);
		// Two taps on heat up in a row produce one command whose setpoint is 22, checked through
		// click after the second tap.
		heat.findViewById(R.id.up).performClick();
		click(heat.findViewById(R.id.up), DeviceAction.TemperatureSetpoint_Heat, "NewCurrentSetpoint=22");
		press(row, DeviceAction.TemperatureSetpoint_Cool, R.id.down, "action=SetCurrentSetpoint&NewCurrentSetpoint=24");
		// The sleep lets any late command arrive. Exactly three new actions (fan, heat and cool)
		// mean the two heat taps went out as one.
		Thread.sleep(1200);
		assertEquals(before + 3, VeraStandIn.actions.size());
	}

	@Test
	public void doorSensorAndWindowCovering() throws Exception {
		View door = open("Garage door");
		press(door, DeviceAction.SecuritySensor, R.id.on, "action=SetArmed&newArmedValue=1");
		press(door, DeviceAction.SecuritySensor, R.id.off, "newArmedValue=0");
		View blind = open("Kitchen blind");
		press(blind, DeviceAction.WindowCovering, R.id.up, "action=Up");
		press(blind, DeviceAction.WindowCovering, R.id.stop, "action=Stop");
		press(blind, DeviceAction.WindowCovering, R.id.down, "action=Down");
	}

	@Test
	public void alarmPartition() throws Exception {
		View row = open("Alarm");
		// Stay opens a PIN dialog whose negative button cancels; armed then opens another, and
		// confirming it with 1234 sends the mode with the PIN.
		row.findViewById(R.id.stay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		row.findViewById(R.id.armed).performClick();
		AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(pin).getView()).setText("1234");
		click(pin.getButton(AlertDialog.BUTTON_POSITIVE), DeviceAction.AlarmPartition,
				"action=RequestArmMode&State=Armed&PINCode=1234");
		// A count of one proves that the cancelled stay sent nothing.
		assertEquals(1, VeraStandIn.actions.size());
		// Quick arm and panic send at once, with no PIN dialog in between.
		press(row, DeviceAction.AlarmPartition, R.id.quickArm, "action=RequestQuickArmMode&State=Armed");
		press(row, DeviceAction.AlarmPartition, R.id.panic, "action=RequestPanicMode&State=Police");
	}

	@Test
	public void receiverWakeOnLanAndHoliday() throws Exception {
		View receiver = open("Receiver");
		press(receiver, DeviceAction.Volume, R.id.mute, "action=Mute&newTargetValue=1");
		press(receiver, DeviceAction.Volume, R.id.up, "action=Up");
		slide(receiver, R.id.volume, 50, DeviceAction.DenonReceiver, "action=SetVolumeTarget&newTargetValue=50");

		View wake = open("Wake on LAN");
		((Spinner) wake.findViewById(R.id.hosts)).setSelection(1);
		// The spinner's second host, at position 1, is sent as index=2 because WakeOnLanRow
		// numbers hosts from 1.
		press(wake, DeviceAction.WakeOnLan, R.id.wake, "action=Wake&index=2");

		View holiday = open("Holiday switch");
		assertEquals("2026-12-24", ((TextView) holiday.findViewById(R.id.expiry)).getText().toString());
		// Up and down both send ExtendExpiryDate, with one day added or taken away.
		press(holiday, DeviceAction.HolidayVirtualSwitch, R.id.up, "action=ExtendExpiryDate&Days=1");
		press(holiday, DeviceAction.HolidayVirtualSwitch, R.id.down, "Days=-1");
	}

	@Test
	public void cameraRowLoadsThumbnailAndOpensLiveView() throws Exception {
		// With no username the thumbnail request fails, and a toast reports the error.
		HomeBuddy.getController(app()).getSelectedUnit().setUsername(null);
		View row = open("Driveway camera");
		TextView label = (TextView) row.findViewById(R.id.label);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error: Unable to retrieve camera image", ShadowToast.getTextOfLatestToast());

		HomeBuddy.getController(app()).getSelectedUnit().setUsername("demo");
		// The label captured from the first open is still the one checked below, so the row reuses
		// its view across these taps while the thumbnail loads again with the username set.
		open("Driveway camera");
		open("Driveway camera");
		idleUntil(() -> label.getCompoundDrawables()[1] != null);
		// The thumbnail is the label's top compound drawable, sized to the label's width.
		assertEquals(label.getWidth(), label.getCompoundDrawables()[1].getIntrinsicWidth());
		// Tapping the label starts CameraActivity for a result, with the device's database id as
		// the ID extra.
		label.performClick();
		Intent live = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(HomeBuddy.getController(app()).getSelectedUnit().getUserData().findDeviceById(8).get_ID(),
				live.getExtras().get("ID"));
	}

	/**
	 * Returns the drawable's resource id, or 0 when the view isn't visible, so hidden icons
	 * compare as 0.
	 */
	private static int icon(View row, int id) {
		ImageView view = (ImageView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void rowsShowIconsReadingsAndNoControlsForUnknownTypes() throws Exception {
		View lamp = open("Floor lamp");
		assertEquals(R.drawable.device_light, icon(lamp, R.id.icon));
		// The lamp starts off and has no battery icon.
		assertEquals(R.drawable.status_off, icon(lamp, R.id.iconStatus));
		assertEquals(0, icon(lamp, R.id.battery));
		View sensor = open("Outdoor temperature");
		// The sensor shows a battery level and a reading instead of a status icon.
		assertEquals(R.drawable.mios_battery_50, icon(sensor, R.id.battery));
		assertEquals("18°", ((TextView) sensor.findViewById(R.id.reading)).getText().toString());
		assertEquals(0, icon(sensor, R.id.iconStatus));
		assertEquals(R.drawable.mios_battery_100, icon(open("Garage door"), R.id.battery));

		// A device of an unknown type gets the unknown icon and no service controls at all.
		View gizmo = open("Gizmo");
		assertEquals(R.drawable.device_unknown, icon(gizmo, R.id.icon));
		assertEquals(0, ((ViewGroup) gizmo.findViewById(R.id.services)).getChildCount());
	}
}
