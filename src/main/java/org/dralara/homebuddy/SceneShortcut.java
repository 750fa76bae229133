package org.dralara.homebuddy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.UserData;
import org.dralara.homebuddy.model.VeraUnit;

/**
 * Answers a launcher's request for a shortcut: lists the selected unit's scenes by room and
 * returns a shortcut that runs the picked one through SceneActivate.
 */
public final class SceneShortcut extends Activity implements ExpandableListView.OnChildClickListener {

	private VeraUnit unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		unit = HomeBuddy.getController(this).getSelectedUnit();
		UserData data = unit.getUserData();
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		list.setAdapter(new SceneChildAdapter(this, data.getRooms(), data.getScenes()));
		list.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Scene scene = (Scene) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		// the form SceneActivateTask and MainActivity read
		Uri data = Uri.parse("homebuddy://scene?scene=" + scene.getId() + "&vera=" + unit.getSerialNumber());
		Intent result = new Intent();
		result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, data, this, SceneActivate.class));
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, scene.getName());
		setResult(RESULT_OK, result);
		finish();
		return true;
	}
}
