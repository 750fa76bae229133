package org.dralara.homebuddy.b;

import android.graphics.Bitmap;

import java.util.List;

import org.dralara.homebuddy.model.CameraInfo;
import org.dralara.homebuddy.model.Device;
import org.dralara.homebuddy.model.Scene;
import org.dralara.homebuddy.model.VeraUnit;

/**
 * Operations the app performs against the controller.
 */
public interface VeraController {

	Boolean isRemote();

	/**
	 * Takes the requested refresh mode and returns a RefreshMode.
	 */
	RefreshMode refresh(RefreshMode mode);

	/**
	 * Отправляет команду на контроллер
	 * @param device для которого выполняем действие
	 * @param action какое действие
	 * @param commandParams какие параметры действия указываем
	 */
	void sendCommand(Device device, DeviceAction action, String... commandParams);

	List<VeraUnit> getUnits(String username);

	VeraUnit getSelectedUnit();

	VeraUnit getUnit(String serialNumber);

	String getFailoverHost();

	Bitmap getCameraImage(Device device);

	CameraInfo getCameraInfo(Device device);

	void applyScene(Scene scene);
}
