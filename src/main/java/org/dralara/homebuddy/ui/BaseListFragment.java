/*
 * Shared base for fragments that list a selected unit's items in an expandable list grouped by
 * room. updateList either builds a new RoomAdapter from the unit's rooms and the subclass's
 * getItems and then reopens groups from saved room states, or keeps the adapter and asks it to
 * redraw. onClick creates or deletes a per-item ViewState to toggle a favorite. onGroupClick and
 * setAllExpanded store the room expansion flag through the subclass's setExpanded. getListView
 * needs the fragment's view, so these calls only work after onCreateView has run.
 */
package org.dralara.homebuddy.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.Set;

import org.acra.ErrorReporter;
import org.dralara.homebuddy.HomeBuddy;
import org.dralara.homebuddy.R;
import org.dralara.homebuddy.b.BaseDevice;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.adapter.GroupedListAdapter;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.Room;
import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.ViewState;

public abstract class BaseListFragment extends Fragment implements View.OnClickListener, ExpandableListView.OnGroupClickListener {

    GroupedListAdapter adapter;


    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list_layout, container, false);
    }


    public final void updateList(final RefreshMode mode) {

        // A missing adapter forces a full build even when a partial refresh is asked for, since
        // there is nothing to reset yet.
        if (adapter == null || RefreshMode.FULL.equals(mode)) {

            adapter = new RoomAdapter(this, HomeBuddy.getController(getActivity()).getSelectedUnit().getUserData().getRooms(),
                                      getItems());

            getListView().setAdapter(adapter);
            // expandSavedGroups reads the adapter back from the list view, so it must run after
            // setAdapter.
            expandSavedGroups();
        }
        else {

            try {

                // A partial refresh keeps the adapter and its room groups and only redraws; any
                // failure here is logged rather than thrown.
                adapter.reset();
                adapter.notifyDataSetChanged();
            }
            catch (Exception e) {
                Log.w(HomeBuddy.TAG, "unable to notifyDataSetChanged.  list may not be in view.", e);
            }
        }
    }


    @Override
    public void onClick(final View view) {

        try {

            final ExpandableListView listView = getListView();
            // The clicked view is the favorite icon inside a row; its position in the list finds
            // the row's item.
            final BaseDevice device = (BaseDevice)listView.getItemAtPosition(listView.getPositionForView(view));

            // An item's ViewState doubles as its favorite marker: the first click creates and
            // saves one, and the next click deletes it.
            if (device.getViewState() == null) {

                ViewState state = new ViewState(view.getContext());
                state.setVeraSerial(HomeBuddy.getController(getActivity()).getSelectedUnit().getSerialNumber());

                // True when the item's runtime class is Device itself or a supertype of it; the
                // state then records the device id, and the next branch does the same for Scene.
                if (device.getClass().isAssignableFrom(Device.class)) {
                    state.setDeviceId(device.getId());
                }
                else if (device.getClass().isAssignableFrom(Scene.class)) {
                    state.setSceneId(device.getId());
                }
                // The state is saved before it is attached, so the item only shows as a favorite
                // once the state is stored.
                state.save();
                device.setViewState(state);
            }
            else {
                device.getViewState().delete();
                device.setViewState(null);
            }

            ((ImageView)view).setImageDrawable(view.getResources().getDrawable(
                    device.getViewState() != null ? R.drawable.ic_rating_important : R.drawable.ic_rating_not_important));
        }
        catch (NullPointerException e) {
            // A null anywhere along the lookup is reported with a source tag instead of crashing
            // the click handler.
            ErrorReporter.getInstance().putCustomData("source", "onClick setting favorite");
            ErrorReporter.getInstance().handleException(e);
        }
    }


    @Override
    public boolean onGroupClick(
            final ExpandableListView parent, final View view,
            final int groupPosition, final long id) {

        final Room room = (Room)parent.getExpandableListAdapter().getGroup(groupPosition);

        // A room with no stored state gets a fresh collapsed one, so the first click flips it to
        // expanded.
        final ViewState state = getRoomViewState(room);
        setExpanded(state, !isExpanded(state));

        state.save();
        // Returning false lets the list view still open or close the group itself; the saved flag
        // only mirrors that.
        return false;
    }


    public final void setAllExpanded(final boolean expanded) {

        // Only the stored flags change here; expandSavedGroups is what applies them to the groups
        // on screen.
        for (Room room : HomeBuddy.getController(getActivity()).getSelectedUnit().getUserData().getRooms()) {

            ViewState state = getRoomViewState(room);
            setExpanded(state, expanded);
            state.save();
        }
    }


    /**
     * Returns the room's existing state, or attaches a new unsaved one with the unit serial, the
     * room id and expansion off; callers save it after setting the flag.
     */
    private ViewState getRoomViewState(final Room room) {

        ViewState state = room.getViewState();

        if (state == null) {

            state = new ViewState(getActivity());
            state.setVeraSerial(HomeBuddy.getController(getActivity()).getSelectedUnit().getSerialNumber());
            state.setRoomId(room.getId());
            setExpanded(state, false);

            room.setViewState(state);
        }

        return state;
    }


    /**
     * Opens each room whose stored flag is true and closes every other room, including rooms with
     * no state yet.
     */
    public final void expandSavedGroups() {

        ExpandableListAdapter adapter = getListView().getExpandableListAdapter();

        for (int i = 0; i < adapter.getGroupCount(); i++) {

            Room room = (Room)adapter.getGroup(i);

            if (room != null) {

                ViewState state = room.getViewState();

                if (state != null && Boolean.TRUE.equals(isExpanded(state))) {
                    getListView().expandGroup(i);
                }
                else {
                    getListView().collapseGroup(i);
                }
            }
        }
    }


    /**
     * Reads the "filterFavorites" preference, false when unset; the subclasses then keep only
     * items with a ViewState, and RoomAdapter hides the star icon.
     */
    protected final boolean isFilterFavorites() {

        return PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getBoolean("filterFavorites", false);
    }


    public abstract int getTitleResId();


    /**
     * The device and scene lists store this in separate ViewState flags, so one room can be open
     * in one list and closed in the other.
     */
    public abstract void setExpanded(ViewState state, boolean expanded);


    public abstract boolean isExpanded(ViewState state);


    /**
     * Fills a newly inflated row from getLayoutResId for one item; RoomAdapter calls it only when
     * it has no cached row for that item.
     */
    abstract void bindView(BaseDevice item, View view);


    abstract int getLayoutResId();


    abstract Set<? extends BaseDevice> getItems();


    public final ExpandableListView getListView() {
        // getView is null before onCreateView and after the view is destroyed, so a call reaching
        // here then throws.
        return (ExpandableListView)getView().findViewById(R.id.list);
    }
}
