/*
 * Collects routes as a list of BaseRoute and merges in routes from the Routes instances passed to
 * the constructor. init first runs the resgisterRoutes hook, then initializes each contribution
 * and copies its routes in, and last calls init on every route in the list.
 */
package com.miritix.ui.config;

import com.miritix.app.Fragment;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class Routes extends ArrayList<BaseRoute> implements ConfigInit {

	private static final long serialVersionUID = -6102673936191014976L;
	

	private ArrayList<Routes> routeManagers = new ArrayList<>();

	public Routes() {
	}

	public Routes(Routes...contributions) {		
		for(Routes rm: contributions){
			routeManagers.add(rm);
		}
	}

	public static void registerTypes(ObjectMapper objectMapper) {
	}

	@Override
	public void init(AppConfig appConfig) {
		
		resgisterRoutes();
		
		for(Routes rm : routeManagers){
			rm.init(appConfig);
			addRoute(rm.getRoutes().toArray(new Route[]{}));
		}
		
		for(BaseRoute r: this){
			r.init();
		}
	}
	
	public void resgisterRoutes(){
		// override on subclass
	}

	public List<Route> getRoutes(){
		return new ArrayList<Route>(this);
	}

	public void addRoute(Route...routes){
		for(Route r : routes){
			// Each route must be a BaseRoute, or the cast throws.
			add((BaseRoute)r);
		}
	}
	
	public void register(Class<? extends Fragment> c) {		
		// The fragment's class name serves as the route url.
		addRoute(new StaticRoute(c.getName(), c));
	}
}
