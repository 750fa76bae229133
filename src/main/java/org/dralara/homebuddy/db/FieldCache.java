/*
 * Splits a class's persistent fields into plain values, references to Model subtypes and
 * collections, and memoizes the split per class in a static map. of() builds an entry on first
 * request and returns that same instance afterwards.
 */
package org.dralara.homebuddy.db;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Поля класса разделенные на плоские, ссылки на модели и на коллекции моделей
 */
final class FieldCache {

	private static Map<Class<?>, FieldCache> cache = new HashMap<Class<?>, FieldCache>();

	private List<Field> plainFields = new ArrayList<Field>();
	private List<Field> referenceFields = new ArrayList<Field>();
	private List<Field> collectionFields = new ArrayList<Field>();

	private FieldCache(Class<?> cls) {
		List<Field> fields = DbHelper.collectFields(new ArrayList<Field>(), cls);

		for (Field field : fields) {
			if (DbHelper.isSkipped(field)) continue;

			// The Model check runs first, so a BaseDevice field is a reference, a List is a
			// collection and an Integer is plain.
			if (Model.class.isAssignableFrom(field.getType())) {
				referenceFields.add(field);
			} else if (Collection.class.isAssignableFrom(field.getType())) {
				collectionFields.add(field);
			} else {
				plainFields.add(field);
			}
		}
	}

	/**
	 * The getters hand out the cached lists themselves, shared by every caller for this class, so
	 * callers must not modify them.
	 */
	public List<Field> getPlainFields() {
		return plainFields;
	}

	public List<Field> getReferenceFields() {
		return referenceFields;
	}

	public List<Field> getCollectionFields() {
		return collectionFields;
	}

	public static FieldCache of(Class<?> cls) {
		FieldCache result = cache.get(cls);
		if (result == null) {
			result = new FieldCache(cls);
			cache.put(cls, result);
		}
		return result;
	}
}
