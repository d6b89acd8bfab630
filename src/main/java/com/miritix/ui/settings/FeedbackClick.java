/*
 * Sends a feedback email when a settings entry is clicked. It logs an analytics event named after
 * the feedback type and builds a body from device details and push identifiers. It then tries to
 * zip the log files to attach them and passes recipient, subject, body and file to EmailUtil. The
 * recipient falls back to the configured support address, and the subject adds the build number
 * only when one was given.
 */
package com.miritix.ui.settings;

import android.view.View;

import app.StringUtils;

import com.miritix.DebugUtils;
import com.miritix.EmailUtil;
import com.miritix.app.App;
import com.miritix.logging.FileErrorLogger;
import com.miritix.push.GcmUtil;
import com.miritix.pushwoosh.PushWooshManager;
import com.miritix.ui.Analytics;

import java.io.File;

public class FeedbackClick implements View.OnClickListener {

    String type;

    /**
     * -1 means no build number; the one-argument constructor keeps it, so the subject gets no
     * "(Build …)" suffix.
     */
    int versionCode = -1;
    String email;

    public FeedbackClick(String type) {
        this.type = type;
    }

    public FeedbackClick(String type, String email, int versionCode ) {
        this.type = type;
        this.email = email;
        this.versionCode = versionCode;
    }

    @Override
    public void onClick(View v) {
        // Example: type "Bug" produces the event name "app_menu_feedback_bug".
        Analytics.trackEvent(String.format("%s%s", "app_menu_", "feedback_"+type.toLowerCase()), null);

        final String body = "\n\n\n\n--------------\n"
                + "Device Info:\n"
                + DebugUtils.getDeviceName() + "\n"
                + DebugUtils.getOsName()
                + "\n"
                + PushWooshManager.getPushToken()
                + "\n"
                + GcmUtil.getDeviceId(v.getContext());

        File logFile = null;
        try{
            logFile = FileErrorLogger.logger.zipLogs();
            App.log().debug(this, "log file: %s %s", logFile.getAbsolutePath(), logFile.length());
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        if (StringUtils.isEmpty(email)) {
            // The fallback is written back into the field, so later clicks reuse it.
            email = App.config().supportEmail();
        }
        String subject = type + " - "+App.appName()+" v" + App.versionName();

        if(versionCode != -1) {
            subject = subject + " (Build "+versionCode+")";
        }
        EmailUtil.sendEMail(email, subject, body, logFile);
    }
}
