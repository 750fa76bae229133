/*
 * Stand-in for the change-log viewer library, which no registry serves: a dialog that shows the
 * app's change log, the raw resource named "changelog".
 */
package lib.changelog.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class ChangeLogViewer {
	private final Context context;

	public ChangeLogViewer(Context context) {
		this.context = context;
	}

	public Dialog createDialog() {
		int id = context.getResources().getIdentifier("changelog", "raw", context.getPackageName());
		InputStream in = context.getResources().openRawResource(id);
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return new AlertDialog.Builder(context)
				.setTitle("Change log")
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
