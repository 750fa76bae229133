/*
 * Applies a scene through the selected controller off the UI thread, then reports the result on
 * it. activate records the start time and stores any exception in error instead of throwing.
 * onPostExecute reads that field: on failure it tags the error report and shows the error; on
 * success it gives feedback, names the scene in a message and requests a partial refresh from the
 * root view.
 */
package org.dralara.homebuddy.ui;

import android.os.AsyncTask;
import android.view.View;

import org.acra.ErrorReporter;
import org.dralara.homebuddy.HomeBuddy;
import org.dralara.homebuddy.R;
import org.dralara.homebuddy.b.RefreshMode;
import org.dralara.homebuddy.model.Scene;

final class SceneActivationTask extends AsyncTask<Void, Void, Void> {

    // ************************************************************************
    // FIELDS
    // ************************************************************************

    final View  view;
    final Scene scene;
    /**
     * Written only on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has finished.
     */
    Exception   error;
    /**
     * Taken just before the scene is applied and passed to the refresh after success.
     */
    long        startTime;

    SceneActivationTask(final View view, final Scene scene) {

        this.view = view;
        this.scene = scene;
    }

    // ************************************************************************
    // AsyncTask
    // ************************************************************************

    @Override
    protected final Void doInBackground(final Void... params) {
        return activate();
    }


    @Override
    protected final void onPostExecute(final Void result) {

        if (error != null) {

            ErrorReporter.getInstance().putCustomData("source", "activating a scene");
            HomeBuddy.showError(view.getContext(), error);
        }
        else {

            HomeBuddy.giveFeedback(view.getContext(), HomeBuddy.FEEDBACK_SUCCESS);
            HomeBuddy.showMessage(view.getContext(), R.string.activatedScene, new String[]{scene.getName()});
            HomeBuddy.refresh(view.getRootView(), RefreshMode.PARTIAL, startTime);
        }
    }

    // ************************************************************************
    // PRIVATE METHODS
    // ************************************************************************

    private Void activate() {

        startTime = System.currentTimeMillis();

        try {
            // Any exception is kept for onPostExecute, since UI calls cannot be made from this
            // background thread.
            HomeBuddy.getController(view.getContext()).applyScene(scene);
        }
        catch (Exception e) {

            error = e;
        }

        return null;
    }
}
