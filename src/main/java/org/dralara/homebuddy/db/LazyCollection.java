/*
 * A HashSet of a parent's child models that fills itself on first use. iterator() and size() call
 * load(). load() takes the element class from the field's generic type and asks the owning
 * DbHelper's loadByParentId for the children of key.
 */
package org.dralara.homebuddy.db;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class LazyCollection extends HashSet<Object> {
	final DbHelper owner;
	final Field field;
	final Integer key;
	private boolean loaded = false;

	LazyCollection(DbHelper helper, Field field, Integer key) {
		this.owner = helper;
		this.field = field;
		this.key = key;
	}

	private void load() {
		if (!loaded) {
			// The field must be declared with a plain class as its type argument, such as
			// Set<Device>, or these casts fail.
			ParameterizedType collectionType = (ParameterizedType) field.getGenericType();
			Class childClass = (Class) collectionType.getActualTypeArguments()[0];

			List children = owner.loadByParentId(childClass, key);
			super.addAll(children);

			// Set only after a successful load, so a failed load is retried on the next call.
			loaded = true;
		}
	}

	@Override
	public Iterator<Object> iterator() {
		load();
		return super.iterator();
	}

	@Override
	public int size() {
		load();
		return super.size();
	}
}
