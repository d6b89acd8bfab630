/*
 * A Plugin in which every hook does nothing and both lifecycle getters return null, so subclasses
 * override only the hooks they need.
 */
package com.miritix.app;

import app.lifecycle.UiLifecycle;

import com.fasterxml.jackson.databind.ObjectMapper;

public class SimplePlugin implements Plugin{

	public SimplePlugin() {
		super();
	}

	@Override
	public void onCreateJsonMapper(App inst,  ObjectMapper mapper) {
		
	}

	@Override
	public void onCreateConfigJsonMapper(ObjectMapper mapper) {
		
	}

	@Override
	public void registerServices(App inst) {
		
	}

	@Override
	public UiLifecycle appLifecycle() {
		// Null means this plugin supplies no lifecycle listener.
		return null;
	}

	@Override
	public UiLifecycle activityLifecycle() {
		return null;
	}

}
