package org.dralara.homebuddy.b;

/**
 * Режим обновления состояния контроллера
 */
public enum RefreshMode {

	/**
	 * PARTIAL is what CommandSendTask requests after a command.
	 */
	PARTIAL,
	FULL
}
