/*
 * Gson instance creator that builds model entities through a constructor taking a Context. Each
 * deserialized model therefore receives the connector's context.
 */
package org.dralara.homebuddy;

import android.content.Context;
import android.util.Log;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

import org.dralara.homebuddy.db.Model;

/**
 * This class is used to create {@link Model} instances, using GSON
 * deserialization.
 */
final class EntityInstanceCreator implements InstanceCreator<Object> {
	final VeraConnector controller;
	final Context context;

	EntityInstanceCreator(VeraConnector controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	@Override
	public Object createInstance(Type type) {
		return createEntity(type);
	}

	private Model<?> createEntity(Type type) {
		Model<?> entity = null;
		try {
			Class<?> cl = (Class<?>) type;
			// Requires a public constructor taking exactly a Context. Any failure, including a
			// type that is not a Class, is logged and null is returned.
			Constructor<?> con = cl.getConstructor(Context.class);
			entity = (Model<?>) con.newInstance(context);
		} catch (Exception e) {
			Log.e(HomeBuddy.TAG, "Unable to create BaseEntity instance.", e);
		}

		return entity;
	}
}
