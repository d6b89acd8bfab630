/*
 * Gson-mapped push topic whose subscription flag Notifier merges, saves in preferences and sends
 * as a tag. Equality and hashing use identifier and name only, so topics that differ just in
 * subscription, description or position count as one in sets. Both identifier and name must be
 * non-null when equals or hashCode runs. Topics sort by position in ascending order.
 */
package com.taldato.notifier;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushTopic implements Comparable<PushTopic> {
    @SerializedName("identifier")
    @Expose
    private String identifier;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("mappedFromCategory")
    @Expose
    private String mappedFromCategory;
    @SerializedName("autoOptIn")
    @Expose
    private Boolean autoOptIn;
    @SerializedName("isSubscribed")
    @Expose
    private Boolean isSubscribed;
    /**
     * Primitive, so a missing key leaves 0.
     */
    @SerializedName("position")
    @Expose
    private int position;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMappedFromCategory() {
        return mappedFromCategory;
    }

    public void setMappedFromCategory(String mappedFromCategory) {
        this.mappedFromCategory = mappedFromCategory;
    }

    public Boolean getAutoOptIn() {
        return autoOptIn;
    }

    public void setAutoOptIn(Boolean autoOptIn) {
        this.autoOptIn = autoOptIn;
    }

    /**
     * The flag is boxed and may be null on a freshly parsed topic; Notifier replaces null with
     * false.
     */
    public Boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        isSubscribed = subscribed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        // Needs an exact class match, so an instance of a subclass never equals a PushTopic.
        if (o == null || o.getClass() != PushTopic.class) {
            return false;
        }
        PushTopic topic = (PushTopic) o;
        return topic.identifier.equals(identifier) && topic.name.equals(name);
    }

    @Override
    public int hashCode() {
        // The sum of the two hashes, built from the same fields as equals, so equal topics get
        // equal hashes.
        return identifier.hashCode() + name.hashCode();
    }

    @Override
    public int compareTo(PushTopic topic) {
        // Subtraction gives a negative value when this topic comes first; for example, positions 2
        // and 5 give -3.
        int compare = topic.getPosition();
        return this.position - compare;
    }

}
