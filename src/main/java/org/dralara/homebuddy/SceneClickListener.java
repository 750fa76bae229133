/*
 * Dialog click handler that activates its scene with the stored view only on a positive click. It
 * dismisses the dialog for any button.
 */
package org.dralara.homebuddy;

import android.content.DialogInterface;
import android.view.View;

import org.dralara.homebuddy.ui.SceneListFragment;
import org.dralara.homebuddy.model.Scene;

final class SceneClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final Scene scene;
	final View view;

	SceneClickListener(MainActivity activity, Scene scene, View view) {
		this.activity = activity;
		this.scene = scene;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			SceneListFragment.activateScene(scene, view);
		}
		// A null dialog is accepted, and dismissal is then skipped.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
