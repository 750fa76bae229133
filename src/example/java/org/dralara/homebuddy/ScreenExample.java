package org.dralara.homebuddy;

import static org.dralara.homebuddy.TestSupport.app;
import static org.dralara.homebuddy.TestSupport.idleUntil;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import net.peterkuterna.android.apps.swipeytabs.SwipeyTabs;

import org.dralara.homebuddy.model.VeraUnit;
import org.dralara.homebuddy.ui.BaseListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.VeraStandIn;

/**
 * Not a test: runs the app under Robolectric against the Vera stand-in as a user starts it, and
 * prints what the main screen shows. Robolectric plays the host: the phone is on Wi-Fi, and where
 * no unit is stored the stand-in's unit is added as the add dialog does.
 */
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class ScreenExample {

	@Test
	public void show() throws Exception {
		VeraStandIn.start(TestSupport.UNIT);
		TestSupport.wifi("HomeNet");
		if (HomeBuddy.getDbHelper(app()).loadAll(VeraUnit.class).isEmpty()) {
			SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
			Dialog add = setup.onCreateDialog(1);
			add.show();
			((EditText) add.findViewById(R.id.serial)).setText("35001234");
			((EditText) add.findViewById(R.id.ipAddress)).setText("127.0.0.1:3480");
			((EditText) add.findViewById(R.id.forwardServers)).setText("fwd1.mios.com, fwd2.mios.com");
			add.findViewById(R.id.ok).performClick();
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabsPagerAdapter tabs = (TabsPagerAdapter) main.pager.getAdapter();
		idleUntil(() -> main.refreshTask == null && list(tabs, 1) != null);

		System.out.println("\n" + main.getTitle() + " (" + main.getActionBar().getSubtitle() + ")");
		SwipeyTabs tabViews = (SwipeyTabs) main.findViewById(R.id.swipeyTabs);
		for (int tab = 0; tab < tabs.getCount(); tab++) {
			System.out.println("[" + ((TextView) tabViews.getChildAt(tab)).getText() + "]");
			ExpandableListAdapter list = list(tabs, tab);
			for (int room = 0; room < list.getGroupCount(); room++) {
				System.out.println("  " + list.getGroup(room));
				for (int item = 0; item < list.getChildrenCount(room); item++) {
					TextView reading = (TextView) list.getChildView(room, item, false, null, null).findViewById(R.id.reading);
					System.out.println("    " + list.getChild(room, item) + (reading == null ? "" : " " + reading.getText()));
				}
			}
		}
	}

	private static ExpandableListAdapter list(TabsPagerAdapter tabs, int tab) {
		return ((BaseListFragment) tabs.getItem(tab)).getListView().getExpandableListAdapter();
	}
}
