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

/**
 * Lists scenes grouped by room. Tapping a row runs the scene.
 */
public class SceneListFragment extends BaseListFragment
    implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    // ************************************************************************
    // Fragment
    // ************************************************************************

    @Override
    public void onActivityCreated(final Bundle paramBundle) {

        super.onActivityCreated(paramBundle);

        getListView().setOnGroupClickListener(this);
        getListView().setOnChildClickListener(this);
    }


    // ************************************************************************
    // BaseListFragment
    // ************************************************************************

    @Override
    final Set<? extends BaseDevice> getItems() {

        Set<? extends BaseDevice> allScenes = HomeBuddy.getController(getActivity()).getSelectedUnit().getUserData().getScenes();

        if (isFilterFavorites()) {

            Set<BaseDevice> activeScenes = new HashSet<BaseDevice>();

            // The cast assumes getScenes returns only Scene objects.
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


    /**
     * A scene row shows only its name and favorite star.
     */
    @Override
    final void bindView(final BaseDevice paramDevice, final View paramView) {

        final TextView sceneName = (TextView)paramView.findViewById(R.id.name);
        sceneName.setText(paramDevice.getName());

        final ImageView favoriteImg = (ImageView)paramView.findViewById(R.id.favorite);

        if (paramDevice.getViewState() != null) {
            favoriteImg.setImageDrawable(paramView.getResources().getDrawable(R.drawable.ic_rating_important));
        }

        favoriteImg.setOnClickListener(this);
    }


    // ************************************************************************
    // OnChildClickListener
    // ************************************************************************

    public boolean onChildClick(
            final ExpandableListView paramExpandableListView, final View paramView,
            final int paramInt1, final int paramInt2, final long paramLong) {

        // Returning true marks the click as handled, so the list does no more with it.
        activateScene((Scene)paramExpandableListView.getExpandableListAdapter().getChild(paramInt1, paramInt2), paramView);
        return true;
    }

    // ************************************************************************
    // SceneListFragment
    // ************************************************************************

    public static void activateScene(final Scene paramScene, final View paramView) {

        new SceneActivationTask(paramView, paramScene).execute();
    }


    @Override
    public final int getTitleResId() {
        return R.string.scenes;
    }


    public final boolean isExpanded(final ViewState paramViewState) {
        return Boolean.TRUE.equals(paramViewState.getExpandedInScenes());
    }


    public final void setExpanded(final ViewState paramViewState, final boolean paramBoolean) {
        paramViewState.setExpandedInScenes(paramBoolean);
    }
}
