/*
 * Lists the selected unit's devices in the shared room-grouped list, and fills each row with a
 * type icon, status icon, name, favorite star, service controls and battery level. The icons and
 * the actions come from the DeviceTypeInfo entry for the device's type. Each DeviceAction binds to
 * the row and may add a control to its services panel. Tapping a device row shows or hides that
 * panel and saves the device's expanded flag, which bindView reads so a rebuilt row opens the same
 * way. Room expansion uses the ViewState's devices flag.
 */
package org.dralara.homebuddy.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.dralara.homebuddy.HomeBuddy;
import org.dralara.homebuddy.R;
import org.dralara.homebuddy.b.BaseDevice;
import org.dralara.homebuddy.b.DeviceAction;
import org.dralara.homebuddy.b.DeviceTypeInfo;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.ViewState;

public class DeviceListFragment
    extends BaseListFragment implements ExpandableListView.OnChildClickListener {

    // ************************************************************************
    // Fragment
    // ************************************************************************

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Listeners are set once the view exists; the group listener is the base class's
        // room-expansion handler.
        getListView().setOnGroupClickListener(this);
        getListView().setOnChildClickListener(this);
    }


    // ************************************************************************
    // BaseListFragment
    // ************************************************************************

    @Override
    final Set<? extends BaseDevice> getItems() {

        Set<? extends BaseDevice> allDevices = HomeBuddy.getController(getActivity()).getSelectedUnit().getUserData().getDevices();

        // With filtering off the unit's own set is returned; with it on, a new set holds only
        // devices that carry a ViewState, and the unit's set is left unchanged.
        if (isFilterFavorites()) {

            Set<BaseDevice> activeDevices = new HashSet<BaseDevice>();

            for (Device d : (Set<Device>)allDevices) {

                if (d.getViewState() != null) {
                    activeDevices.add(d);
                }
            }

            allDevices = activeDevices;
        }

        return allDevices;
    }


    @Override
    final int getLayoutResId() {
        return R.layout.list_device;
    }


    @Override
    final void bindView(BaseDevice item, View view) {

        final Device device = (Device)item;
        DeviceTypeInfo info = DeviceTypeInfo.BY_TYPE.get(device.getType());

        final ImageView iconType = (ImageView)view.findViewById(R.id.icon);
        final Drawable deviceDrawable = view.getResources().getDrawable(info.getIconResId(device));
        iconType.setImageDrawable(deviceDrawable);

        // Only a non-null status icon makes iconStatus visible; otherwise the view is left
        // untouched.
        final Integer statusDrawable = info.getStatusIconResId(device);

        if (statusDrawable != null) {

            final ImageView statusIcon = (ImageView)view.findViewById(R.id.iconStatus);
            statusIcon.setImageDrawable(view.getResources().getDrawable(statusDrawable));
            statusIcon.setVisibility(View.VISIBLE);
        }

        final TextView deviceName = (TextView)view.findViewById(R.id.name);
        deviceName.setText(device.getName());

        final ImageView favoriteImg = (ImageView)view.findViewById(R.id.favorite);

        // Only favorites get the filled star here; other rows keep whatever icon the layout gives.
        if (device.getViewState() != null) {
            favoriteImg.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_rating_important));
        }

        // Star clicks go to BaseListFragment.onClick, which toggles the favorite and swaps this
        // icon.
        favoriteImg.setOnClickListener(this);

        final LinearLayout serviceLayout = (LinearLayout)view.findViewById(R.id.services);

        for (DeviceAction action : info.getActions()) {

            // Each action of the type is looked up again by its service id, bound to the row, and
            // asked for a control; a null control adds nothing.
            DeviceAction dAction = DeviceAction.BY_SERVICE_ID.get(action.getServiceId());
            dAction.bind(view, device);

            View control = dAction.createView(view.getContext(), device);

            if (control != null) {
                serviceLayout.addView(control);
            }
        }

        // A device reports a battery only when its HaDevice status has a BatteryLevel; otherwise
        // the battery icon is left as the layout sets it.
        String batteryLevel = device.getStatusValue(DeviceAction.HaDevice, "BatteryLevel");

        if (batteryLevel != null) {

            final ImageView batteryIcon = (ImageView)view.findViewById(R.id.battery);
            batteryIcon.setVisibility(View.VISIBLE);

            try {

                // The parsed percent is replaced by a drawable id in the same variable: 40 becomes
                // mios_battery_50, 90 becomes mios_battery_100, and 10 becomes mios_battery_25. A
                // non-numeric value makes parseInt throw; the catch only logs, so the icon stays
                // visible without a level image.
                int batteryIntLevel = Integer.parseInt(batteryLevel);

                if (batteryIntLevel <= 25) {
                    batteryIntLevel = R.drawable.mios_battery_25;
                }
                else if (batteryIntLevel <= 50) {
                    batteryIntLevel = R.drawable.mios_battery_50;
                }
                else if (batteryIntLevel <= 75) {
                    batteryIntLevel = R.drawable.mios_battery_75;
                }
                else if (batteryIntLevel <= 100) {
                    batteryIntLevel = R.drawable.mios_battery_100;
                }

                batteryIcon.setImageDrawable(view.getResources().getDrawable(batteryIntLevel));
            }
            catch (Exception e) {
                Log.d(HomeBuddy.TAG, "unable to determine battery level");
            }
        }

        // Only an explicit true opens the services panel on a new row and fills it through
        // showServices; a null flag leaves it as the layout sets it.
        if (Boolean.TRUE.equals(device.getExpanded())) {

            serviceLayout.setVisibility(View.VISIBLE);
            showServices(view, device);
        }
    }


    // ************************************************************************
    // OnChildClickListener
    // ************************************************************************

    public boolean onChildClick(
            final ExpandableListView parent, final View view,
            final int groupPosition, final int childPosition, final long id) {

        final LinearLayout services = (LinearLayout)view.findViewById(R.id.services);

        // Rows with no service controls ignore the tap.
        if (services.getChildCount() > 0) {

            services.clearAnimation();
            final Device d = (Device)getListView().getExpandableListAdapter().getChild(groupPosition, childPosition);

            // The panel's current visibility decides the toggle; the new flag is saved on the
            // device so a rebuilt row opens the same way.
            if (services.getVisibility() == View.VISIBLE) {

                d.setExpanded(false);
                d.save(false);
                services.setVisibility(View.GONE);
            }
            else {

                d.setExpanded(true);
                d.save(false);
                services.setVisibility(View.VISIBLE);
                showServices(view, d);

                // When the opened row is the last child of the last group, the list scrolls to its
                // last visible position to help bring the new panel into view.
                if (parent.getExpandableListAdapter().getGroupCount() == groupPosition + 1) {

                    if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) == childPosition + 1) {
                        parent.smoothScrollToPosition(parent.getLastVisiblePosition());
                    }
                }
            }
        }

        // Returning false leaves the click to the list's default handling.
        return false;
    }


    @Override
    public final int getTitleResId() {
        return R.string.devices;
    }


    public final boolean isExpanded(final ViewState state) {
        // Only an explicit true counts as expanded; a null flag reads as collapsed.
        return Boolean.TRUE.equals(state.getExpandedInDevices());
    }


    public final void setExpanded(final ViewState state, final boolean expanded) {
        state.setExpandedInDevices(expanded);
    }

    // ************************************************************************
    // PRIVATE METHODS
    // ************************************************************************

    private static void showServices(final View view, final Device device) {

        // Passes the row and device to update for each action of the device's type.
        for (DeviceAction action : DeviceTypeInfo.BY_TYPE.get(device.getType()).getActions()) {
            action.update(view, device);
        }
    }
}
