/*
 * Deletes a replaced user data record. The connector runs it on its own thread after a full
 * refresh has saved the new data.
 */
package org.dralara.homebuddy;

import org.dralara.homebuddy.model.UserData;

final class UserDataDeleter implements Runnable {
	final VeraConnector controller;
	final UserData userData;

	UserDataDeleter(VeraConnector controller, UserData userData) {
		this.controller = controller;
		this.userData = userData;
	}

	@Override
	public void run() {
		userData.delete();
	}
}
