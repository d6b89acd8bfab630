/*
 * Fills fields marked with InjectView with views found by id, and fields marked with InjectService
 * with objects from a ServiceContainer. Each inject method asks getAnnotatedFields for the
 * annotated fields of the object's class and its superclasses, stopping before a given class. It
 * resolves each view id with getLayoutId and then writes the field by reflection. A failure on one
 * field is logged and the loop goes on, so an object can end up partly injected.
 */
package com.miritix;

import android.view.View;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InjectionUtils {

	/**
	 * Views are looked up with the activity's own findViewById, so the content view must already
	 * be set. Otherwise the fields receive null.
	 */
	public static void injectActivity(Activity activity) {
		Field[] fields = getAnnotatedFields(activity.getClass(), InjectView.class, Activity.class);
		for (Field f : fields) {
			// Starts at -1 so the failure log still has a value when getLayoutId itself throws.
			int viewId = -1;
			try {
				viewId = getLayoutId(f);
				// Lets private fields be written.
				f.setAccessible(true);
				f.set(activity, activity.findViewById(viewId));
			} catch (Throwable thr) {
				App.log().debug(activity, "Activity Injection Failed! field:%s, viewId:%s", f.getName(), viewId);
				App.log().error(InjectionUtils.class, thr);
			}
		}

	}
	
	/**
	 * Fields declared in Fragment and its ancestors are never scanned; parentView is the root that
	 * the lookups search under.
	 */
	public static void injectFragment(Fragment fragment,View parentView){
		injectClass(fragment, parentView,Fragment.class);
	}

	/**
	 * stopAt bounds the superclass walk. Each successful lookup is logged along with the view
	 * found, which is null when parentView holds no view with that id.
	 */
	public static void injectClass(Object object, View parentView,Class<?> stopAt) {
		Field[] fields = getAnnotatedFields(object.getClass(), InjectView.class, stopAt);
		for (Field f : fields) {
			int viewId = -1;
			try {
				viewId = getLayoutId(f);
				f.setAccessible(true);
				View ret = parentView.findViewById(viewId);
				App.log().debug(object, "Inject! field:%s %s, viewId:%s %s", f.getName(), f.getType().getName() , viewId , ret);
				f.set(object, ret);
			} catch (Throwable thr) {
				App.log().debug(object, "Injection Failed! field:%s, viewId:%s", f.getName(), viewId);
				App.log().error(InjectionUtils.class, thr);
			}
		}

	}

	/**
	 * A value other than -1 wins. Otherwise the annotation's name, or the field name when that is
	 * empty, is looked up as an "id" resource. Example: a field named title with neither set
	 * resolves to the id resource "title" in App.packageName(). getIdentifier returns 0 when
	 * nothing matches.
	 */
	private static int getLayoutId(Field f) {
		InjectView attrib = f.getAnnotation(InjectView.class);
		if(attrib.value()==-1) {
			String name = f.getName();
			if(!"".equals(attrib.name())){
				name = attrib.name();
			}
			return App.res().getIdentifier(name, "id", App.packageName());
		} else {
			return attrib.value();
		}
	}
	
	/**
	 * Same rule, but for the "layout" resource type. With neither value nor name set there is no
	 * field name to fall back on, so it throws.
	 */
	public static int getLayoutId(Layout attrib) {
		if(attrib.value()==-1) {
			if(!"".equals(attrib.name())){
				return App.res().getIdentifier(attrib.name(), "layout", App.packageName());
			} else {
				throw new RuntimeException("Layout Attribute requires a name or an id");
			}
		} else {
			return attrib.value();
		}
	}

	/**
	 * Searches only the view's own subtree. The walk stops before View, so View's own fields are
	 * skipped.
	 */
	public static void injectView(View view) {
		Field[] fields = getAnnotatedFields(view.getClass(), InjectView.class, View.class);
		for (Field f : fields) {
			int viewId = -1;
			try {
				viewId = getLayoutId(f);
				f.setAccessible(true);
				f.set(view, view.findViewById(viewId));
			} catch (Throwable thr) {
				App.log().debug(view, "View Injection Failed! field:%s, viewId:%s", f.getName(), viewId);
				App.log().error(InjectionUtils.class, thr);
			}
		}
	}

	/**
	 * Keeps declared order: the subclass's fields come first, then each ancestor's.
	 */
	public static Field[] getAnnotatedFields(Class<?> clazz, Class<? extends Annotation> annotation,  Class<?> stopAt) {
		Field[] fields = getDeclaredFields(clazz, stopAt);
		List<Field> result = new LinkedList<Field>();
		for (Field f : fields) {
			if (f.isAnnotationPresent(annotation)) {
				result.add(f);
			}
		}
		return result.toArray(new Field[result.size()]);
	}

	/**
	 * Returns the first annotation found walking up from the given class, checking stopAt itself
	 * last. stopAt must be that class or one of its ancestors, because the walk does not stop at a
	 * null superclass.
	 */
	public static <T extends Annotation> T getAnnotation(Class<?> object, Class<T> annotation, Class<?> stopAt) {
		Class<?> clazz = object;
		T an = clazz.getAnnotation(annotation);
		while (an == null && clazz != stopAt) {
			clazz = clazz.getSuperclass();
			an = clazz.getAnnotation(annotation);
		}
		return an;
	}

	/**
	 * Collects fields of any visibility, static ones included, level by level. clazz's own fields
	 * are always taken, even if clazz equals stopAt. stopAt's fields are excluded, and recursion
	 * ends at a null superclass.
	 */
	public static Field[] getDeclaredFields(Class<?> clazz, Class<?> stopAt) {
		List<Field> result = new LinkedList<Field>();
		App.log().debug("getDeclaredFields", "class: %s", clazz.getName());
		Collections.addAll(result, clazz.getDeclaredFields());
		// Climb the inheritance chain
		Class<?> superclass = clazz.getSuperclass();
		if (superclass != null && superclass != stopAt) {
			Field[] superfields = getDeclaredFields(superclass, stopAt);
			if (superfields.length > 0) {
				Collections.addAll(result, superfields);
			}
		}
		return result.toArray(new Field[result.size()]);
	}

	/**
	 * The field's declared type is the key passed to service(). The outer catch covers failures in
	 * the field scan itself; the inner one covers each field.
	 */
	public static void injectServices(Object object, ServiceContainer serviceContainer, Class<?> stopAt) {
		try {
			Field[] fields = getAnnotatedFields(object.getClass(), InjectService.class, stopAt);
			for (Field f : fields) {
				try {
					f.setAccessible(true);
					
					Object service = serviceContainer.service(f.getType());
					f.set(object, service);
				} catch (Throwable thr) {
					App.log().debug(object, "Service Injection Failed! field:%s - %s", f.getName(), f.getType().getName());
					App.log().error(InjectionUtils.class, thr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
