/*
 * Handles a click on a partition's arm button by asking for a PIN in a dialog instead of sending
 * at once. Both dialog buttons go to one PinDialogClickListener. On confirm it reads the PIN field
 * and this listener's device and modes fields.
 */
package org.dralara.homebuddy.b;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.dralara.homebuddy.R;
import org.dralara.homebuddy.model.Device;

final class ArmClickListener implements View.OnClickListener {

	final PartitionRow owner;
	final View view;
	final Device device;
	final SparseArray modes;

	ArmClickListener(PartitionRow owner, View view, Device device, SparseArray modes) {
		this.owner = owner;
		this.view = view;
		this.device = device;
		this.modes = modes;
	}

	@Override
	public void onClick(View v) {

		// поле ввода PIN-кода для диалога
		final EditText pinField = new EditText(view.getContext());
		pinField.setMaxLines(1);
		// A numeric keyboard, with the typed characters masked by the transformation on the next
		// line.
		pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pinField.setGravity(Gravity.CENTER);
		pinField.setEllipsize(TextUtils.TruncateAt.END);

		// The clicked button v goes to the dialog listener, not the stored view, because its id
		// later selects the arm state.
		final PinDialogClickListener armListener = new PinDialogClickListener(this, v, pinField);
		// The positive button reuses the clicked button's text, so v must be a Button or the cast
		// throws.
		new AlertDialog.Builder(view.getContext())
				.setTitle(view.getResources().getString(R.string.pin))
				.setView(pinField)
				.setPositiveButton(((Button) v).getText(), armListener)
				.setNegativeButton(v.getResources().getString(android.R.string.cancel), armListener)
				.show();
	}
}
