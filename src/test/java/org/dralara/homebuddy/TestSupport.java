package org.dralara.homebuddy;

import android.app.Application;

import com.google.gson.GsonBuilder;

import org.robolectric.RuntimeEnvironment;

/** What the tests share. */
final class TestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Reads JSON into models the way VeraConnector does. */
	static <T> T parse(String json, Class<T> type) {
		GsonBuilder builder = new GsonBuilder();
		EntityInstanceCreator creator = new EntityInstanceCreator(null, app());
		for (Class<?> entityClass : HomeBuddy.entityClasses) {
			builder.registerTypeAdapter(entityClass, creator);
		}
		return builder.create().fromJson(json, type);
	}
}
