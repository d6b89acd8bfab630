/*
 * On each resume, activates Facebook app-event logging with the configured Facebook id. It logs a
 * warning instead when the id is empty or when the controller is not a Context.
 */
package com.miritix.analytics;

import android.content.Context;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.facebook.AppEventsLogger;

public class FacebookInstallTracker extends SimpleLifecycle
{
	@Override
	public void onResume(UiLifecycleController controller)
	{
		// Only Context controllers are used, and they are cast to Activity for activateApp.
		if(controller instanceof Context)
		{
			if(StringUtils.isEmpty(CmsApp.facebookId()))
			{
				App.log().warn(this, "CmsApp.facebookId() is empty");
			}
			else
			{
				App.log().info(this, "activateApp");
				AppEventsLogger.activateApp((Activity) controller, CmsApp.facebookId());
			}
		}
		else
		{
			App.log().warn(this, "FacebookInstallTracker tracker should only be added to activities..");
		}
	}
}
