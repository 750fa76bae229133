package org.dralara.homebuddy.b;

import android.view.View;
import android.widget.SeekBar;

import org.dralara.homebuddy.model.Device;

final class DimmerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final DimmerRow owner;
	final Device device;
	final View view;

	DimmerSeekBarListener(DimmerRow owner, Device device, View view) {
		this.owner = owner;
		this.device = device;
		this.view = view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// ничего не делаем, так как устанавливаем уровень лишь после окончания перемещения ползунка
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// оповещаем контроллер после окончания перемещения ползунка
		DeviceAction.send(device, DeviceAction.Dimming, view, true,
				"action=SetLoadLevelTarget",
				"newLoadlevelTarget=" + seekBar.getProgress());
	}
}
