/*
 * Reflection helpers that read manifest meta-data, test type relationships, list fields, call
 * methods, and read or write fields by name. Most methods catch every exception, print it, and
 * return null or false, so a failure looks the same as a null result. The create method is the one
 * that lets exceptions propagate.
 */
package com.miritix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.miritix.app.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {

	/**
	 * The cast is unchecked, so a wrong T fails at the caller's assignment, not here. It returns
	 * null when there is no meta-data bundle, the key is absent, or the lookup throws.
	 */
	public static <T> T getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return (T) ai.metaData.get(key);
			}
		} catch (Exception e) {
      App.log().error(ReflectionUtils.class, e);
		}
		return null;
	}

	public static boolean instanceOf(Object obj, Class<?> class1) {
		return obj != null && class1.isAssignableFrom(obj.getClass());
	}

	/**
	 * Strict test: a class is never a subclass of itself. Example: String against Object returns
	 * true after one step.
	 */
	public static boolean isSubclassOf(Class<?> clazz, Class<?> superclass) {
		if (clazz.getSuperclass() != null) {
			if (clazz.getSuperclass().equals(superclass)) {
				return true;
			}
			return isSubclassOf(clazz.getSuperclass(), superclass);
		}

		return false;
	}
	
	/**
	 * Stops before Object and skips synthetic fields. Static fields are included.
	 */
	public static List<Field> getAllFields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		Class<?> cls = clazz;
		while (cls != null && cls != Object.class) {
			for(Field f : cls.getDeclaredFields()) {
				if (!f.isSynthetic()) {
					list.add(f);
				}
			}
			cls = cls.getSuperclass();
		}
		return list;
	}
	
	/**
	 * Parameter types come from the runtime classes of args, and getMethod needs an exact match. A
	 * method declared with a supertype or primitive parameter is therefore not found, and a null
	 * argument throws before the search.
	 */
	public static Object call(Class<?> clazz, Object object, String method, Object... args) {
		Class<?>[] Class_args = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			Class_args[i] = args[i].getClass();
		}
		Method me = null;
		// Climbs the chain until a public method matches, giving up before Object. If nothing
		// matches, me stays null and the exception raised next is caught below, returning null.
		while(clazz != null) {
			try {
				me = clazz.getMethod(method, Class_args);
				break;
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
				if(clazz==Object.class) {
					break;
				}
			}
		}
		try {
			me.setAccessible(true);
			return me.invoke(object, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * getDeclaredMethod searches only clazz itself, at any visibility. The null receiver means
	 * only static methods can be invoked.
	 */
	public static Object callStatic(Class<?> clazz, String method, Object... args) {
		Class<?>[] Class_args = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			Class_args[i] = args[i].getClass();
		}
		try {
			Method me = clazz.getDeclaredMethod(method, Class_args);
			me.setAccessible(true);
			return me.invoke(null, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Object privateStaticField(Class<?> clazz, String name) {
		// The null object means this works only for static fields.
		return getField(clazz, null, name);
	}
	
	public static Object getField(Class<?> clazz, Object object, String name) {
		try {
			// Declared fields of any visibility are searched up the class chain, then public ones.
			Field f = findField(clazz, name);
			f.setAccessible(true);
			return f.get(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Object create(String className, Class<?> clazz, Class<?>secondClazz,  Object object, Object second) throws Exception {
		// Needs a public two-argument constructor with exactly these parameter types; every
		// exception reaches the caller.
		return Class.forName(className).getConstructor(clazz, secondClazz).newInstance(object, second);
	}

	public static boolean setPrivateField(Object object, String name, Object value) {
		try {
			// Any failure, including a type mismatch, returns false.
			Field f = findField(object.getClass(), name);
			f.setAccessible(true);
			f.set(object, value);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Searches declared fields of any visibility from clazz upward. The final getField also finds
	 * public fields from interfaces, and throws if none exists.
	 */
	private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// continue with the superclass
			}
		}
		return clazz.getField(name);
	}
}
