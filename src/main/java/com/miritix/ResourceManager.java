package com.miritix;

import com.miritix.app.App;

public class ResourceManager {

	public static boolean isImageResource(String path) {
		return path != null && path.startsWith("drawable://");
	}

	/**
	 * Returns 0 for null or non-drawable paths; the prefix is stripped before name lookup.
	 */
	public static int getImageResource(String path) {
		if(path != null && path.startsWith("drawable://")) {
			return App.resByName("drawable", path.replace("drawable://", ""));
		}
		return 0;
				
	}
}
