/*
 * Stand-in for the SwipeyTabs widget, which no registry serves: a row with one tab per page of a
 * ViewPager whose adapter is a SwipeyTabsAdapter; the pager's current page is marked selected and
 * bold.
 */
package net.peterkuterna.android.apps.swipeytabs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeyTabs extends LinearLayout implements ViewPager.OnPageChangeListener {

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		removeAllViews();
		SwipeyTabsAdapter adapter = (SwipeyTabsAdapter) pager.getAdapter();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			addView(adapter.getTab(i, this), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pager.setOnPageChangeListener(this);
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
