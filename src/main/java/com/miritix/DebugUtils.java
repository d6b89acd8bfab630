/*
 * Maps the integer constants of a class to their names and back by reflection, and builds readable
 * device and OS descriptions from the Build fields. constName fills the shared static idMap
 * through getResources the first time it sees a class, so each class is reflected once and later
 * lookups read the cached map. getResources and getResourcesByName walk the same fields with the
 * same filter and differ only in which side becomes the key. setProxy changes JVM-wide system
 * properties rather than anything on this class.
 */
package com.miritix;

import android.annotation.SuppressLint;
import android.os.Build;

import com.miritix.app.App;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Lint suggests SparseArray for Integer keys; the warning is silenced because plain HashMaps keyed
 * by Integer are used here.
 */
@SuppressLint("UseSparseArrays")
public class DebugUtils {

    /**
     * Cache keyed by the inspected class; each value maps a constant's value to its field name, as
     * built by getResources.
     */
    static Map<Class<?>, Map<Integer,String>> idMap = new HashMap<Class<?>, Map<Integer,String>>();

	/**
	 * Returns the name of the static int field of clazz holding value, or "#NotFound#". When two
	 * constants share a value, whichever field the reflection loop visited last wins.
	 */
	public static String constName(int value, Class<?> clazz){
		
		// The map is stored even when empty, so a class with no int constants is not reflected
		// again on the next call.
		if(idMap.containsKey(clazz) == false) {
			Map<Integer, String> resources = getResources(clazz);
			idMap.put(clazz, resources);
		}
		
		Map<Integer, String> map = idMap.get(clazz);
		
		if(map.containsKey(value)) 
			return map.get(value);
		else
			return "#NotFound#";
	}
	
	/**
	 * Returns a mapping from resource integer id to its string name
	 * @param clazz
	 * @return
	 */
	public static Map<Integer, String> getResources(Class<?> clazz) {
		
		Map<Integer, String> resources = new HashMap<Integer, String>();
		
		// getDeclaredFields includes private fields but not inherited ones; a private field makes
		// get(null) throw IllegalAccessException, which is caught below, so that constant is left
		// out.
		Field[] fields = clazz.getDeclaredFields();
		for(int i = 0; i < fields.length; i++) {
            
        	try {
                // Only static integer fields are treated as constants.
                if ((fields[i].getModifiers() & Modifier.STATIC) == Modifier.STATIC && 
                        fields[i].getType() == Integer.TYPE)
                	resources.put((Integer)fields[i].get(null), fields[i].getName());
                else
					App.log().debug(DebugUtils.class, "invalid field %s %s %s", (fields[i].getModifiers() & Modifier.STATIC) == Modifier.STATIC, fields[i].getType() == Integer.TYPE, fields[i].getType());
                
        	} catch (IllegalArgumentException e) {
                // A failing field is printed and skipped, and the loop carries on with the rest.
                e.printStackTrace();
        	} catch (IllegalAccessException e) {
                e.printStackTrace();
        	}
		}
		
		return resources;
	}
	
	/**
	 * Returns a mapping from resource string name to its integer id
	 * @param clazz
	 * @return
	 */
	public static Map<String, Integer> getResourcesByName(Class<?> clazz) {
		
		// Field names are unique within a class, so each name appears once as a key here.
		Map<String, Integer> resources = new HashMap<String, Integer>();
		
		Field[] fields = clazz.getDeclaredFields();
		for(int i = 0; i < fields.length; i++) {
            
        	try {
                // Only static integer fields are treated as constants.
                if ((fields[i].getModifiers() & Modifier.STATIC) == Modifier.STATIC && 
                        fields[i].getType() == Integer.TYPE)
                	resources.put(fields[i].getName(),(Integer)fields[i].get(null));
                else
					App.log().debug(DebugUtils.class, "invalid field %s %s %s", (fields[i].getModifiers() & Modifier.STATIC) == Modifier.STATIC, fields[i].getType() == Integer.TYPE, fields[i].getType());
                
        	} catch (IllegalArgumentException e) {
                e.printStackTrace();
        	} catch (IllegalAccessException e) {
                e.printStackTrace();
        	}
		}
		
		return resources;
	}

    /**
     * Sets the system wide proxy to use for http requests
     */
    public static void setProxy(String host, String port){
        // The same host and port are used for both http and https, and the setting applies to
        // connections opened afterwards anywhere in the process.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        System.out.println("System Proxy set: " + host + ":" + port);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive; for example, manufacturer "samsung" and model
        // "SM-G900" yield "Samsung SM-G900 - " followed by the product, while a model already
        // starting with the manufacturer is not repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model) + " - " + Build.PRODUCT;
        } else {
            return capitalize(manufacturer) + " " + model + " - " +Build.PRODUCT;
        }
    }


    /**
     * Only the first character is uppercased and the rest is kept, so "lg" becomes "Lg"; null or
     * empty input gives "".
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    public static String getOsName(){

        StringBuilder info = new StringBuilder();
        info.append("android ");
        info.append(android.os.Build.VERSION.RELEASE);

        // VERSION_CODES exposes public static constants, so the object passed to getInt is
        // ignored.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            String fieldName = field.getName();
            // Starts at -1 so a field that cannot be read never matches SDK_INT, which is always
            // positive.
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            }
            catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }
            catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            }
            catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Every code name whose value equals the running SDK level is appended, for example "
            // KITKAT sdk19".
            if (fieldValue == Build.VERSION.SDK_INT) {

                info.append(" ");
                info.append(fieldName);
                info.append(" ");
                info.append("sdk");
                info.append(fieldValue);
            }
        }

        return info.toString();
    }

}
