/*
 * Grouped list adapter for the scene shortcut screen whose child rows each show one device's name.
 * The device set and the highlighted set go straight to the base adapter; only the building of a
 * child row is overridden here.
 */
package org.dralara.homebuddy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Set;

import org.dralara.homebuddy.adapter.GroupedListAdapter;
import org.dralara.homebuddy.b.BaseDevice;

final class SceneChildAdapter extends GroupedListAdapter
{
    final SceneShortcut shortcut;
    
    SceneChildAdapter(SceneShortcut shortcut, Set devices, Set highlightedDevices)
    {
        super(devices, highlightedDevices);
        
        this.shortcut = shortcut;
    }
    
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        BaseDevice device = (BaseDevice) getChild(groupPosition, childPosition);
        
        // Each call inflates a new list_scene row and ignores any passed-in view; that layout must
        // hold a TextView with id name.
        convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_scene, null);
        
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(device.getName());
        
        return convertView;
    }
}
