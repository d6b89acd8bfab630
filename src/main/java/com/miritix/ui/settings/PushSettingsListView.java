/*
 * Shows push notification topics as on/off switches and keeps subscriptions in step with the
 * notifier. init copies the given topics into a sorted list, wraps each one in a PushSetting row
 * and installs the rows as the section's data. Toggling a row updates the topic object and sends
 * the preference to Notifier. It then logs a subscribe or unsubscribe analytics event with the
 * lowercased row text.
 */
package com.miritix.ui.settings;

import android.content.Context;
import android.widget.CompoundButton;

import app.StringUtils;

import com.miritix.ui.Analytics;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.SectionAdapter;
import com.taldato.notifier.Notifier;
import com.taldato.notifier.PushTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PushSettingsListView extends HeaderFooterDataSection {

    private SectionAdapter data;

    private Set<PushTopic> topics;

    public PushSettingsListView(Context context) {
        super(context);
    }

    public PushSettingsListView init(Set<PushTopic> topics) {
        // A null or empty set leaves topics and data unset, and the call still returns this for
        // chaining.
        if(topics != null && !topics.isEmpty()) {
            this.topics = topics;
            data = new SectionAdapter(getContext());
            List<PushTopic> sortedTopics = new ArrayList<>(topics);
            // Rows follow PushTopic's natural ordering rather than the set's iteration order.
            Collections.sort(sortedTopics);
            for(PushTopic topic : sortedTopics) {
                data.add(new PushSetting(topic));
            }
            setData(data);
        }
        return this;
    }

    public static class PushSetting extends SwitchSetting {

        private PushTopic pushTopic;

        public PushSetting(PushTopic pushTopic) {
            // The switch starts from the topic's current subscription state and shows its name as
            // the row text.
            super(pushTopic.getName(), pushTopic.isSubscribed());
            this.pushTopic = pushTopic;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            super.onCheckedChanged(buttonView, isChecked);
            pushTopic.setSubscribed(isChecked);
            Notifier.getInstance().setUserTopicPreference(pushTopic, isChecked);
            firebasePushTopicTracking(getText(), isChecked);
        }
    }

    public static void firebasePushTopicTracking(String text, boolean isChecked)
    {
        if (isChecked && StringUtils.isNotEmpty(text)) {
            Analytics.trackEvent("push_topic_subscribed",
                    new Analytics.AnalyticsBuilder()
                            .addTrackingParam("push_topic", text.toLowerCase())
                            .bundle());
        } else {
            Analytics.trackEvent("push_topic_unsubscribed",
                    new Analytics.AnalyticsBuilder()
                            .addTrackingParam("push_topic", text.toLowerCase())
                            .bundle());
        }
    }
}
