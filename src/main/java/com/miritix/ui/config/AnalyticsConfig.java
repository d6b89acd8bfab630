/*
 * Holds a list of analytics event descriptions read from configuration through Jackson, and on
 * init registers each one as a listener on the app event bus under its own event name. An entry
 * whose "@type" is "route" becomes a RouteEvent bound to the navigate event, which goes on to the
 * base handler only when the navigated route's name matches its own. The base handler does
 * nothing. Registration happens once per process because the guard flag is static and shared by
 * every instance.
 */
package com.miritix.ui.config;

import app.EventBus;

import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;

public class AnalyticsConfig extends ArrayList<AnalyticsConfig.AnalyticsEvent> implements ConfigInit {
    /**
     * Static, so once any instance has run init, a later AnalyticsConfig instance returns early
     * and its events are not registered.
     */
    private static boolean isInit=false;
    @Override
    public void init(AppConfig config) {
        if(isInit)
            return;
        isInit =true;
        App.log().debug(this,"init");
        // Each listener is registered under its own event name, so one list can mix listeners for
        // different bus events.
        for(AnalyticsEvent event1:this)
        {
            App.events().un(event1.getEvent(), event1);
            App.events().on(event1.getEvent(), event1);
        }
    }

    @JsonTypeInfo(use= JsonTypeInfo.Id.NAME,include= JsonTypeInfo.As.PROPERTY,property="@type", defaultImpl=AnalyticsConfig.AnalyticsEvent.class)
    @JsonSubTypes({
            @JsonSubTypes.Type(value=AnalyticsConfig.RouteEvent.class, name="route"),

    })
    public static class AnalyticsEvent implements EventBus.Listener<Object>
    {

        private String event;
        private String type;
        // Category, action and label start as Expression.Empty, so they are not null when the
        // configuration leaves them out.
        private Expression category = Expression.Empty;
        private Expression action = Expression.Empty;
        private Expression label  = Expression.Empty;

        // Defaults to SCREEN when the configuration gives no analytics type.
        private AnalyticsEventType analyticsType = AnalyticsEventType.SCREEN;

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Expression getLabel() {
            return label;
        }

        public void setLabel(Expression label) {
            this.label = label;
        }

        public AnalyticsEventType getAnalyticsType() {
            return analyticsType;
        }

        public void setAnalyticsType(AnalyticsEventType analyticsType) {
            this.analyticsType = analyticsType;
        }

        public Expression getCategory() {
            return category;
        }

        public void setCategory(Expression category) {
            this.category = category;
        }

        public Expression getAction() {
            return action;
        }

        public void setAction(Expression action) {
            this.action = action;
        }

        // Empty in the base class, so a plain AnalyticsEvent receives its events and ignores them.
        // RouteEvent calls this only after its filter passes.
        @Override
        public void onEvent(String s, Object o) {

        }
    }

    public static class RouteEvent extends AnalyticsEvent
    {

        /**
         * The event name is fixed to the navigate event at construction. Jackson sets configured
         * properties after the constructor, so a configured "event" value would replace it.
         */
        public RouteEvent()
        {
            setEvent(NavigationController.EVENT_NAVIGATE);
        }

        private String route;

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        @Override
        public void onEvent(String s, Object o) {
            // Payloads that are not a BaseRoute are dropped. The name comparison ignores case, so
            // a configured "Article" matches a navigated "article".
            if(o instanceof BaseRoute)
            {
                BaseRoute r = (BaseRoute)o;
                if(!route.equalsIgnoreCase(r.getRoute()))
                    return;
                super.onEvent(s, o);
            }
        }
    }

    public enum AnalyticsEventType
    {
        SCREEN, Event
    }

}
