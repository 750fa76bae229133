package org.dralara.homebuddy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dralara.homebuddy.b.BaseDevice;

/**
 * Groups items under the rooms that hold them, both sorted by name; an item belongs to the room
 * whose id is its room id, and id 0 is the "global" room. Subclasses build the item rows.
 */
public abstract class GroupedListAdapter extends BaseExpandableListAdapter {

	private final Set<? extends BaseDevice> rooms;

	private final Set<? extends BaseDevice> items;

	private final List<BaseDevice> groups = new ArrayList<BaseDevice>();

	private final List<List<BaseDevice>> children = new ArrayList<List<BaseDevice>>();

	private final Map<Integer, View> viewCache = new HashMap<Integer, View>();

	@SuppressWarnings("unchecked")
	public GroupedListAdapter(Set rooms, Set items) {
		this.rooms = rooms;
		this.items = items;
		reset();
	}

	/**
	 * Groups the items again, as they are now, and drops the cached rows so each is bound afresh.
	 */
	public void reset() {
		groups.clear();
		children.clear();
		viewCache.clear();
		List<BaseDevice> sortedRooms = new ArrayList<BaseDevice>(rooms);
		Collections.sort(sortedRooms);
		for (BaseDevice room : sortedRooms) {
			List<BaseDevice> roomItems = new ArrayList<BaseDevice>();
			for (BaseDevice item : items) {
				if (room.getId().equals(item.getRoomId() == null ? 0 : item.getRoomId())) {
					roomItems.add(item);
				}
			}
			if (!roomItems.isEmpty()) {
				Collections.sort(roomItems);
				groups.add(room);
				children.add(roomItems);
			}
		}
	}

	protected View getCachedView(Integer id) {
		return viewCache.get(id);
	}

	protected void cacheView(Integer id, View view) {
		viewCache.put(id, view);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
				.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		view.setText(groups.get(groupPosition).getName());
		return view;
	}
}
