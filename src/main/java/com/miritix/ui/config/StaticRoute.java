/*
 * Routes a fixed url to a fragment class, optionally with a title given as Expression text.
 */
package com.miritix.ui.config;

import com.miritix.app.Fragment;

public class StaticRoute extends BaseRoute {

	public StaticRoute(String url, Class<? extends Fragment> fragmentClass, String text){
		setFragmentClass(fragmentClass);
		setRoute(url);		
		setTitle(new Expression(text));
		
	}
	
	public StaticRoute(String url, Class<? extends Fragment> fragmentClass){
		setFragmentClass(fragmentClass);
		setRoute(url);
	}
}
