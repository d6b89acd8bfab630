/*
 * Registers WeatherCell.SidebarItem as a JSON subtype so config entries named "weather" become
 * weather sidebar items; it adds no services.
 */
package com.evsalin;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.fasterxml.jackson.databind.ObjectMapper;

public class WeatherPlugin extends SimplePlugin {

	@Override
	public void registerServices(App app) {
	}

	@Override
	public void onCreateConfigJsonMapper(ObjectMapper jsonMapper) {
		jsonMapper.registerSubtypes(WeatherCell.SidebarItem.class);
	}
}
