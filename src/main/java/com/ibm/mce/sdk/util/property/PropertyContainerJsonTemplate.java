/*
 * Converts values to and from a tagged JSON form: each object carries a type code under type_data,
 * the runtime class name under class and the value under data. toJSON picks the code from the
 * runtime type and recurses into collection elements, array elements and fields marked with
 * Property. fromJSON reads the code back, rebuilds containers and annotated objects reflectively
 * and recurses into each child. Numbers, booleans and strings are stored directly, dates as epoch
 * milliseconds. Any failure while reading, and a field-access failure while writing, is logged and
 * gives null.
 */
package com.ibm.mce.sdk.util.property;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.json.JsonTemplate;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PropertyContainer type adapter.
 * 
 */
public class PropertyContainerJsonTemplate implements JsonTemplate<Object> {
	private final static String TAG = "PropertyContainerJsonTemplate";

	private static final String CLASS_KEY = "class";
	private static final String DATA_KEY = "data";
	private static final String TYPE_PREFIX_KEY = "type_";

	/**
	 * Single-letter codes stored under type_data; fromJSON returns null for a code it does not
	 * know.
	 */
	private static final String TYPE_STANDARD = "s";
	private static final String TYPE_COLLECTION = "c";
	private static final String TYPE_OBJECT = "o";
	private static final String TYPE_ARRAY = "a";
	private static final String TYPE_DATE = "d";

	/**
	 * Parses the text stored for an array's component type: primitive names map to their classes,
	 * a leading "class " is stripped before loading the named class, and anything else gives null.
	 */
	private Class getClassFromType(String name) throws ClassNotFoundException {
		if (boolean.class.getName().equals(name)) {
			return boolean.class;
		} else if (byte.class.getName().equals(name)) {
			return byte.class;
		} else if (short.class.getName().equals(name)) {
			return short.class;
		} else if (int.class.getName().equals(name)) {
			return int.class;
		} else if (long.class.getName().equals(name)) {
			return long.class;
		} else if (float.class.getName().equals(name)) {
			return float.class;
		} else if (double.class.getName().equals(name)) {
			return double.class;
		} else if (name.startsWith("class ")) {
			Class claz = Class.forName(name.substring(6), false, PropertyContainerJsonTemplate.class.getClassLoader());
			return claz;
		} else {
			return null;
		}
	}

	/**
	 * JSON keeps no numeric width, so the stored class name restores it; for example, a Long 5
	 * that parses back as an Integer becomes 5L again. Unknown names leave the number as parsed.
	 */
	private static Object toNumberType(Number number, String className) {
		if (Long.class.getName().equals(className)) {
			return number.longValue();
		} else if (Float.class.getName().equals(className)) {
			return number.floatValue();
		} else if (Double.class.getName().equals(className)) {
			return number.doubleValue();
		} else if (Integer.class.getName().equals(className)) {
			return number.intValue();
		} else if (Short.class.getName().equals(className)) {
			return number.shortValue();
		} else if (Byte.class.getName().equals(className)) {
			return number.byteValue();
		}
		return number;
	}

	/**
	 * An object class is accepted only if it declares at least one Property field;
	 * getDeclaredFields does not include inherited fields.
	 */
	private static boolean hasPropertyFields(Class claz) {
		for (Field field : claz.getDeclaredFields()) {
			if (field.getAnnotation(Property.class) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object fromJSON(JSONObject properties) throws JSONException {

		try {
			String type = null;
			if (properties.has(TYPE_PREFIX_KEY + DATA_KEY))
				type = properties.getString(TYPE_PREFIX_KEY + DATA_KEY);
			else {
				return null;
			}
			if (TYPE_STANDARD.equals(type)) {
				Object value = properties.get(DATA_KEY);
				if (value instanceof Number) {
					return toNumberType((Number) value, properties.optString(CLASS_KEY));
				}
				return value;
			} else if (TYPE_DATE.equals(type)) {
				return new Date(properties.getLong(DATA_KEY));
			} else if (TYPE_COLLECTION.equals(type)) {
				String className = properties.getString(CLASS_KEY);
				// The class is loaded without being initialised and must be a Collection with a
				// no-argument constructor, since newInstance is used.
				Class claz = Class.forName(className, false, PropertyContainerJsonTemplate.class.getClassLoader());
				if (!Collection.class.isAssignableFrom(claz)) {
					throw new IllegalArgumentException("Unsupported collection class: " + className);
				}

				Collection collection = (Collection) claz.newInstance();
				JSONArray jsonArray = properties.getJSONArray(DATA_KEY);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject childJSONObject = jsonArray.getJSONObject(i);
					collection.add(fromJSON(childJSONObject));
				}
				return collection;
			} else if (TYPE_ARRAY.equals(type)) {
				String className = properties.getString(CLASS_KEY);
				Class claz = getClassFromType(className);

				JSONArray jsonArray = properties.getJSONArray(DATA_KEY);
				// Array.newInstance with a primitive component type builds a primitive array, and
				// Array.set unwraps each boxed child.
				Object instance = Array.newInstance(claz, jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject childJSONObject = jsonArray.getJSONObject(i);
					Array.set(instance, i, fromJSON(childJSONObject));
				}
				return instance;
			} else if (TYPE_OBJECT.equals(type)) {
				String className = properties.getString(CLASS_KEY);
				Class claz = Class.forName(className, false, PropertyContainerJsonTemplate.class.getClassLoader());
				if (!hasPropertyFields(claz)) {
					throw new IllegalArgumentException("Unsupported property class: " + className);
				}

				Object instance = claz.newInstance();

				JSONObject jsonObject = properties.getJSONObject(DATA_KEY);
				Field[] fields = claz.getDeclaredFields();
				for (Field field : fields) {
					Property property = field.getAnnotation(Property.class);
					if (property != null) {
						String name = property.name();
						// An empty Property name falls back to the field name, matching toJSON.
						if (name.equals("")) {
							name = field.getName();
						}
						field.setAccessible(true);
						if (jsonObject.has(name)) {
							JSONObject childJSONObject = jsonObject.getJSONObject(name);
							field.set(instance, fromJSON(childJSONObject));
						} else {
							field.set(instance, null);
						}
					}
				}
				return instance;
			}
		} catch (Exception e) {
			Logger.e(TAG, "Failed to read from JSON:  " + properties, e);
		}
		return null;
	}

	@Override
	public JSONObject toJSON(Object object) throws JSONException {
		try {
			JSONObject elem = new JSONObject();

			if (object == null) {
				return elem;
			}

			// Recorded for every value so that numbers and collections can be rebuilt with their
			// exact class; arrays overwrite it below.
			elem.put(CLASS_KEY, object.getClass().getName());
			String type;
			if (object instanceof Number || object instanceof Boolean || object instanceof String) {
				elem.put(DATA_KEY, object);
				type = TYPE_STANDARD;
			} else if (object instanceof java.util.Date) {
				Date date = (Date) object;
				elem.put(DATA_KEY, date.getTime());
				type = TYPE_DATE;
			} else if (object instanceof Collection<?>) {
				Collection<?> collection = (Collection<?>) object;
				JSONArray jsonArray = new JSONArray();
				Iterator<?> iterator = collection.iterator();
				while (iterator.hasNext()) {
					Object obj = iterator.next();
					jsonArray.put(toJSON(obj));
				}
				elem.put(DATA_KEY, jsonArray);
				type = TYPE_COLLECTION;
			} else if (object.getClass().isArray()) {
				JSONArray jsonArray = new JSONArray();
				int length = Array.getLength(object);
				for (int i = 0; i < length; i++) {
					Object obj = Array.get(object, i);
					jsonArray.put(toJSON(obj));
				}
				elem.put(DATA_KEY, jsonArray);
				// Stores the Class object itself, whose text form is a primitive name such as int,
				// or "class " plus the name, which getClassFromType parses. For example, a
				// String[] records class java.lang.String.
				elem.put(CLASS_KEY, object.getClass().getComponentType());
				type = TYPE_ARRAY;
			} else {
				// Annotated objects set their own type code and return here, so the shared type
				// assignment below is skipped.
				elem.put(TYPE_PREFIX_KEY + DATA_KEY, TYPE_OBJECT);

				JSONObject jsonObject = new JSONObject();
				Class claz = object.getClass();
				Field[] fields = claz.getDeclaredFields();
				for (Field field : fields) {
					Property property = field.getAnnotation(Property.class);
					if (property != null) {
						String name = property.name();
						if (name.equals("")) {
							name = field.getName();
						}
						field.setAccessible(true);

						Object childObject = field.get(object);
						// Null fields are left out of the data object.
						if (childObject != null) {
							jsonObject.put(name, toJSON(childObject));
						}
					}
				}
				elem.put(DATA_KEY, jsonObject);
				return elem;
			}

			elem.put(TYPE_PREFIX_KEY + DATA_KEY, type);
			return elem;
		} catch (IllegalAccessException e) {
			Logger.e(TAG, "Failed to read from JSON:  " + object, e);
		}
		return null;
	}
}
