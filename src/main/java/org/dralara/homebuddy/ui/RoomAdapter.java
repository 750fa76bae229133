package org.dralara.homebuddy.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Set;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.b.BaseDevice;
import org.dralara.homebuddy.adapter.GroupedListAdapter;

/**
 * Expandable adapter grouped by room that builds child rows through the owning fragment and reuses
 * one view per item.
 */
final class RoomAdapter extends GroupedListAdapter {

    final BaseListFragment fragment;

    // ************************************************************************
    // CONSTRUCTORS
    // ************************************************************************

    RoomAdapter(final BaseListFragment fragment, final Set rooms, final Set items) {

        super(rooms, items);
        this.fragment = fragment;
    }

    // ************************************************************************
    // GroupedListAdapter
    // ************************************************************************

    @Override
    public final View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, final View convertView,
                             final ViewGroup parent) {

        final BaseDevice item = (BaseDevice)getChild(groupPosition, childPosition);
        // Rows are cached by item id and the convertView passed in is ignored, so each item keeps
        // its own bound view until the adapter is reset or replaced.
        View view = getCachedView(item.get_ID());

        if (view == null) {

            // Binding happens when the view is created; later changes to an item show up once a
            // refresh resets the adapter and the row is built again.
            view = ((LayoutInflater)fragment.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(fragment.getLayoutResId(), null);
            ((ImageView)view.findViewById(R.id.favorite)).setVisibility(
                    fragment.isFilterFavorites() ? View.GONE : View.VISIBLE);
            fragment.bindView(item, view);
            cacheView(item.get_ID(), view);
        }

        return view;
    }
}
