/*
 * Top-level response of the widget-data call as delivered to GetUserRecommendedContent's callback.
 * It holds an items array of CxenseRecommendedArticle and a template string, and keeps every other
 * key in additionalProperties through the any-setter and any-getter.
 */
package com.miritix.services.cxense.recommendedContent;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike CxenseRecommendedArticle there is no ignoreUnknown setting, yet unknown keys do not make
 * reading fail, because the any-setter takes them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "items",
        "template"
})
public class CxenseRecommendedList {

    // Stays null when the response lacks items, so callers must check for null before iterating.
    @JsonProperty("items")
    private List<CxenseRecommendedArticle> items = null;
    @JsonProperty("template")
    private String template;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     *
     */
    public CxenseRecommendedList() {
    }

    /**
     *
     * @param items
     * @param template
     */
    public CxenseRecommendedList(List<CxenseRecommendedArticle> items, String template) {
        this.items = items;
        this.template = template;
    }

    @JsonProperty("items")
    public List<CxenseRecommendedArticle> getItems() {
        return items;
    }

    @JsonProperty("items")
    public void setItems(List<CxenseRecommendedArticle> items) {
        this.items = items;
    }

    @JsonProperty("template")
    public String getTemplate() {
        return template;
    }

    @JsonProperty("template")
    public void setTemplate(String template) {
        this.template = template;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A duplicate key overwrites the earlier value, and the map is the same object that
    // getAdditionalProperties returns without copying.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
