/*
 * Stand-in for the SwipeyTabs widget's adapter interface, which no registry serves: it gives the
 * tab view of each page.
 */
package net.peterkuterna.android.apps.swipeytabs;

import android.widget.TextView;

public interface SwipeyTabsAdapter {

	TextView getTab(int position, SwipeyTabs root);
}
