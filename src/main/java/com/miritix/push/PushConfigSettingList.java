/*
 * Holds the push topics and reports the identifiers of those marked subscribed as the subscription
 * list; the items are supplied through setItems.
 */
package com.miritix.push;

import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.taldato.notifier.PushTopic;

import java.util.ArrayList;
import java.util.List;

public class PushConfigSettingList implements PushManager.PushSubscriptionPlugin, ConfigInit {

    List<PushTopic> items = new ArrayList<PushTopic>();

    public List<PushTopic> getItems() {
        return items;
    }

    public void setItems(List<PushTopic> items) {
        this.items = items;
    }

    @Override
    public void init(AppConfig config) {
    }

    @Override
    public List<String> getSubscriptions() {
        List<String> list = new ArrayList<String>();
        // Keeps list order and duplicates; an empty item list yields an empty result.
        for( PushTopic setting : getItems() ){
            if(setting.isSubscribed()) {
                list.add(setting.getIdentifier());
            }
        }
        return list;
    }
}
