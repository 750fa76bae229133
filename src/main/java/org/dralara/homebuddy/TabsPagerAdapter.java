/*
 * Pager adapter behind the main screen's swipeable tabs, holding a fixed array of fragments that
 * must each be a BaseListFragment. A page index maps directly into that array. Tab headers are
 * inflated text views titled from each fragment's title resource, and clicking a header moves the
 * pager to that page. clearAdapters and applyMode fan one action out to every fragment's list.
 */
package org.dralara.homebuddy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import net.peterkuterna.android.apps.swipeytabs.SwipeyTabs;
import net.peterkuterna.android.apps.swipeytabs.SwipeyTabsAdapter;

import org.dralara.homebuddy.ui.BaseListFragment;
import org.dralara.homebuddy.b.RefreshMode;

final class TabsPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter
{
    private Fragment[] fragments;
    final MainActivity activity;
    
    public TabsPagerAdapter(MainActivity activity, FragmentManager fm, Fragment... fragments)
    {
        super(fm);
        this.activity = activity;
        this.fragments = fragments;
    }
    
    @Override
    public final Fragment getItem(int position)
    {
        return fragments[position];
    }
    
    @Override
    public final int getCount()
    {
        return fragments.length;
    }
    
    @Override
    public final TextView getTab(int position, SwipeyTabs swipeyTabs)
    {
        // attachToRoot is false, so the inflated view is returned for the tab strip to add itself.
        TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.swipey_tab_indicator, swipeyTabs, false);
        // The cast throws ClassCastException if a fragment is not a BaseListFragment.
        textView.setText(activity.getString(((BaseListFragment) fragments[position]).getTitleResId()));
        
        textView.setOnClickListener(new TabClickListener(this, position));
        return textView;
    }
    
    public final void clearAdapters()
    {
        for (Fragment fragment : fragments)
        { 
            ((BaseListFragment) fragment).getListView().setAdapter((ExpandableListAdapter) null);
        }
    }
    
    public final void applyMode(RefreshMode mode)
    {
        // Each fragment refreshes its own list according to the mode, partial or full.
        for (Fragment fragment : fragments)
        {
            ((BaseListFragment) fragment).updateList(mode);
        }
    }
}
