package com.miritix.app;

import com.miritix.app.config.AppConfig;

/**
 * Receives the result of a configuration update, success or failure.
 */
public interface ConfigUpdateListener {

	/**
	 * Called when the update is finished and successfully handled.
	 */
	void onConfigUpdate(AppConfig config);

	/**
	 * Will be executed when the update wasn't successful
	 */
	void onUnsuccessfulUpdate();

}
