/*
 * Lists the selected unit's scenes in the shared room-grouped list, with rows showing only a name
 * and a favorite star. Tapping a scene row starts a SceneActivationTask for that scene and
 * consumes the click. Room expansion is stored in the ViewState's scenes flag, apart from the
 * device list's.
 */
package org.dralara.homebuddy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.dralara.homebuddy.HomeBuddy;
import org.dralara.homebuddy.R;
import org.dralara.homebuddy.b.BaseDevice;
import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.ViewState;

public class SceneListFragment extends BaseListFragment
    implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    // ************************************************************************
    // Fragment
    // ************************************************************************

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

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

        Set<? extends BaseDevice> allScenes = HomeBuddy.getController(getActivity()).getSelectedUnit().getUserData().getScenes();

        // With filtering off the unit's own set is returned; with it on, a new set keeps only
        // scenes that carry a ViewState, and the unit's set is left unchanged.
        if (isFilterFavorites()) {

            Set<BaseDevice> activeScenes = new HashSet<BaseDevice>();

            for (Scene s : (Set<Scene>)allScenes) {

                if (s.getViewState() != null) {
                    activeScenes.add(s);
                }
            }

            allScenes = activeScenes;
        }

        return allScenes;
    }


    @Override
    final int getLayoutResId() {
        return R.layout.list_scene;
    }


    @Override
    final void bindView(final BaseDevice item, final View view) {

        final TextView sceneName = (TextView)view.findViewById(R.id.name);
        sceneName.setText(item.getName());

        final ImageView favoriteImg = (ImageView)view.findViewById(R.id.favorite);

        // Only favorites get the filled star here; other rows keep the layout's icon.
        if (item.getViewState() != null) {
            favoriteImg.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_rating_important));
        }

        // Star clicks go to BaseListFragment.onClick, which toggles the favorite.
        favoriteImg.setOnClickListener(this);
    }


    // ************************************************************************
    // OnChildClickListener
    // ************************************************************************

    public boolean onChildClick(
            final ExpandableListView parent, final View view,
            final int groupPosition, final int childPosition, final long id) {

        // Returning true marks the click as handled.
        activateScene((Scene)parent.getExpandableListAdapter().getChild(groupPosition, childPosition), view);
        return true;
    }

    // ************************************************************************
    // SceneListFragment
    // ************************************************************************

    public static void activateScene(final Scene scene, final View view) {

        // Each call builds a new task, since an AsyncTask instance can be executed only once; the
        // view supplies the context for the controller and the messages.
        new SceneActivationTask(view, scene).execute();
    }


    @Override
    public final int getTitleResId() {
        return R.string.scenes;
    }


    public final boolean isExpanded(final ViewState state) {
        // Only an explicit true counts as expanded; a null flag reads as collapsed.
        return Boolean.TRUE.equals(state.getExpandedInScenes());
    }


    public final void setExpanded(final ViewState state, final boolean expanded) {
        state.setExpandedInScenes(expanded);
    }
}
