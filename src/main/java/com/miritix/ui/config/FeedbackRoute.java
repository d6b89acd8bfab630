package com.miritix.ui.config;

import android.os.Bundle;
import android.view.View;

import com.miritix.app.App;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;
import com.miritix.ui.settings.FeedbackClick;

/**
 * Route "feedback": opens an email draft to support (with device details and the error logs)
 * and stays on the current screen.
 */
public class FeedbackRoute extends BaseRoute implements TransientRoute {

    private String feedbackType = "Feedback";
    private String email;

    public FeedbackRoute() {
        setRoute("feedback");
        setText("Feedback");
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        new FeedbackClick(feedbackType, email, App.versionCode()).onClick(new View(controller.getContext()));
        return true;
    }

    @Override
    public boolean hasUi() {
        return false;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
