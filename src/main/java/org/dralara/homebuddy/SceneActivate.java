package org.dralara.homebuddy;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a scene shortcut: runs the scene its data names and closes at once (no window).
 */
public final class SceneActivate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SceneActivateTask(this).execute();
		finish();
	}
}
