/*
 * Checks that models read from JSON through TestSupport.parse are saved to and loaded back from
 * the app's database with all their children, that deleting a unit removes the child rows, and
 * that an old database file is upgraded. saveUnit builds a unit with two forward servers and user
 * data holding one room, two devices and one scene, then saves it. Stored rows are then read
 * through DbHelper, and raw SQL checks parent_id and the notificationOnly column.
 */
package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.dralara.homebuddy.b.DeviceAction;
import org.dralara.homebuddy.db.DbHelper;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.ForwardServer;
import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.State;
import org.dralara.homebuddy.model.UserData;
import org.dralara.homebuddy.model.VeraUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * The service id the lamp's states use, so getStatusValue with SwitchPower finds them.
	 */
	private static final String SWITCH = DeviceAction.SwitchPower.getServiceId();

	private VeraUnit saveUnit() {
		VeraUnit unit = parse("{serialNumber:'S1',forwardServers:[{hostName:'fwd1',primary:true},"
				+ "{hostName:'fwd2',primary:false}]}", VeraUnit.class);
		// The lamp has two states and the fan none, so loading must keep each state with its own
		// device.
		unit.setUserData(parse("{DataVersion:7,LoadTime:1700000000,rooms:[{id:1,name:'Hall'}],devices:["
				+ "{id:3,name:'Lamp',room:1,device_type:'t',states:[{service:'" + SWITCH + "',variable:'Status',value:'1'},"
				+ "{service:'" + SWITCH + "',variable:'Target',value:'0'}]},{id:4,name:'Fan',room:1,device_type:'t'}],"
				+ "scenes:[{id:2,name:'Night',room:1}]}", UserData.class));
		unit.save();
		return unit;
	}

	@Test
	public void unitIsSavedAndLoadedBackWhole() {
		VeraUnit saved = saveUnit();
		assertEquals(2, saved.getUserData().getDevices().size());

		VeraUnit unit = HomeBuddy.getDbHelper(app()).loadById(VeraUnit.class, saved.get_ID());
		// A unit's string form is its serial number.
		assertEquals("S1", unit.toString());
		assertEquals(2, unit.getForwardServers().size());
		UserData data = unit.getUserData();
		assertEquals(Long.valueOf(1700000000L), data.getLoadTime());
		assertEquals(1, data.getRooms().size());
		assertEquals("Night", data.getScenes().iterator().next().getName());
		assertEquals(2, data.getDevices().size());
		Device lamp = data.findDeviceById(3);
		assertEquals(2, lamp.getStates().size());
		assertEquals("1", lamp.getStatusValue(DeviceAction.SwitchPower, "Status"));
		assertEquals("0", lamp.getStatusValue(DeviceAction.SwitchPower, "Target"));
		// A service with no stored state gives null instead of a value.
		assertNull(lamp.getStatusValue(DeviceAction.Dimming, "Status"));

		// a unit has no parent, and saving it again keeps it so
		unit.save(false);
		// Counts rows with a null parent_id, so exactly one row means the save kept the unit with
		// no parent.
		assertEquals(1, HomeBuddy.getDbHelper(app()).getReadableDatabase()
				.rawQuery("select _id from VeraUnit where parent_id is null", null).getCount());
	}

	@Test
	public void deletingUnitDeletesItsChildren() {
		DbHelper db = HomeBuddy.getDbHelper(app());
		// The unit is loaded fresh before delete, then each model type is checked for no rows,
		// with the type name as the failure message.
		db.loadById(VeraUnit.class, saveUnit().get_ID()).delete();
		for (Class<?> type : new Class<?>[] { VeraUnit.class, ForwardServer.class, UserData.class, Device.class,
				State.class, Scene.class }) {
			assertTrue(type.getSimpleName(), db.loadAll(type).isEmpty());
		}
	}

	@Test
	public void upgradeFrom34AddsNotificationOnly() {
		File file = app().getDatabasePath("homebuddy.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Writes a version 34 database file whose Scene table has no notificationOnly column,
		// before the app opens it.
		old.execSQL("create table Scene (_id integer primary key autoincrement, parent_id integer, id integer, name text, roomId integer)");
		old.setVersion(34);
		old.close();

		// The JSON key notification_only fills the model's field; a count of 1 shows that the
		// opened database has a notificationOnly column holding the saved 9.
		Scene scene = parse("{id:5,name:'Alert',notification_only:9}", Scene.class);
		scene.save();
		assertEquals(1, HomeBuddy.getDbHelper(app()).getReadableDatabase()
				.rawQuery("select _id from Scene where notificationOnly = 9", null).getCount());
	}
}
