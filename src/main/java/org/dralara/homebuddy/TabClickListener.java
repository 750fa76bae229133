/*
 * Tab header click handler that switches the main activity's view pager to the page at this tab's
 * fixed position.
 */
package org.dralara.homebuddy;

import android.view.View;

final class TabClickListener implements View.OnClickListener
{
    final TabsPagerAdapter pagerAdapter;
    final int position;
    
    TabClickListener(TabsPagerAdapter pagerAdapter, int position)
    {
        this.pagerAdapter = pagerAdapter;
        this.position = position;
    }
    
    @Override
    public final void onClick(View v)
    {
        pagerAdapter.activity.pager.setCurrentItem(position);
    }
}
