/*
 * Checks the configuration panel. Its action resolves to AppConfigActivity, and the service URL
 * field starts with the current value. Choosing the third spinner entry and saving should finish
 * the panel and point both CmsApp's config and the Cms instance at the staging URL.
 */
package com.lanviro.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.miritix.cms.Cms;
import com.miritix.ui.AppConfigActivity;
import com.miritix.ui.CmsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppConfigActivityTest {

    @Test
    public void choosingAServiceUrlPointsTheAppAtIt() {
        Application app = RuntimeEnvironment.getApplication();
        String staging = app.getString(R.string.mirinoStagingUrl);
        // the panel's own intent (no menu leads to it)
        Intent intent = new Intent("com.miritix.ui.APP_CONFIG");
        // Resolving the bare action checks the manifest's intent filter, not merely that the class
        // exists.
        ResolveInfo panelInfo = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(panelInfo);
        assertEquals(AppConfigActivity.class.getName(), panelInfo.activityInfo.name);

        ActivityController<AppConfigActivity> panel = Robolectric.buildActivity(AppConfigActivity.class, intent).setup();
        assertEquals(CmsApp.config().svcUrl(), ((TextView) panel.get().findViewById(R.id.txtSvcUrl)).getText().toString());
        ((Spinner) panel.get().findViewById(R.id.spinner)).setSelection(2);
        panel.get().findViewById(R.id.btnSave).performClick();

        assertTrue(panel.get().isFinishing());
        assertEquals(staging, CmsApp.config().svcUrl());
        assertEquals(staging, Cms.instance().getSvcUrl());
    }
}
