/*
 * Checks the scene shortcut picker and the activity its shortcuts open, with VeraStandIn answering
 * as the unit. Before each test the unit restarts, a unit with the demo login is saved and
 * selected, and a full refresh stores scenes ahead of any screen. open builds SceneShortcut for
 * ACTION_CREATE_SHORTCUT and returns its list; pick taps through that list and returns the result
 * intent; run starts SceneActivate and returns the first toast. The tests check the rooms and
 * scenes listed, the shortcut's name and query parameters, and that opening a shortcut runs its
 * scene or reports it missing.
 */
package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.addUnit;
import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.dralara.homebuddy.b.RefreshMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.VeraStandIn;

@RunWith(RobolectricTestRunner.class)
public class SceneShortcutTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startUnit();
		addUnit("demo", "demo123");
		HomeBuddy.getController(app()).refresh(RefreshMode.FULL);
	}

	private static ExpandableListView open() {
		// setup() takes the activity through create, start and resume; the intent action asks for
		// a shortcut as its result.
		Activity shortcut = Robolectric.buildActivity(SceneShortcut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT))
				.setup().get();
		return (ExpandableListView) shortcut.findViewById(R.id.list);
	}

	/** Taps the first room, then its first scene; returns the shortcut the activity gave back. */
	private static Intent pick() {
		ExpandableListView list = open();
		// Opening group 0 and idling lets the list lay out its rows, so flat position 1 is then
		// the first scene in that room.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity shortcut = (Activity) list.getContext();
		// Picking a scene is expected to finish the activity with RESULT_OK straight away.
		assertTrue(shortcut.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
		return shadowOf(shortcut).getResultIntent();
	}

	private static String run(Intent shortcut) throws Exception {
		Robolectric.buildActivity(SceneActivate.class, shortcut).setup();
		// getTextOfLatestToast stays null until a toast shows, so this waits for the first outcome
		// message.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsScenesByRoom() {
		ExpandableListView list = open();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Three rooms in name order, each with one scene, and each row's name view shows that
		// scene.
		assertEquals(3, adapter.getGroupCount());
		String[] rooms = { "Garage", "Kitchen", "Living room" };
		String[] scenes = { "Leave home", "All off", "Good night" };
		for (int i = 0; i < 3; i++) {
			assertEquals(rooms[i], adapter.getGroup(i).toString());
			assertEquals(1, adapter.getChildrenCount(i));
			TextView row = (TextView) adapter.getChildView(i, 0, true, null, list).findViewById(R.id.name);
			assertEquals(scenes[i], row.getText().toString());
		}
	}

	@Test
	public void pickReturnsShortcutToScene() {
		Intent result = pick();
		assertEquals("Leave home", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SceneActivate.class.getName(), shortcut.getComponent().getClassName());
		// The shortcut carries the scene number and the unit serial as query parameters of its
		// data URI.
		assertEquals("3", shortcut.getData().getQueryParameter("scene"));
		assertEquals("35001234", shortcut.getData().getQueryParameter("vera"));
	}

	@Test
	public void openingShortcutRunsScene() throws Exception {
		Intent shortcut = pick().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("Scene Leave home activated", run(shortcut));
		assertTrue(VeraStandIn.actions.get(0).endsWith("action=RunScene&SceneNum=3"));
	}

	@Test
	public void unknownSceneIsNotFound() throws Exception {
		// Scene 99 is not in the stored data, so opening it shows "Scene not found" and sends no
		// action to the unit.
		Intent shortcut = new Intent(app(), SceneActivate.class)
				.setData(Uri.parse("homebuddy://scene?scene=99&vera=35001234"));
		assertEquals("Scene not found", run(shortcut));
		assertTrue(VeraStandIn.actions.isEmpty());
	}
}
