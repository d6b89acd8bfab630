/*
 * Maps one recommended item from the widget-data response through Jackson. Each @JsonProperty
 * pairs a response key, some with hyphens or underscores, with a field. Any other key is stored in
 * additionalProperties through the any-setter and written back out by the any-getter. Null fields
 * are left out when the object is serialized, and the property order applies only to serialized
 * output.
 */
package com.miritix.services.cxense.recommendedContent;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys that appear in the order list but have no field here, such as og-url, publishtime and
 * kw-category, still arrive in additionalProperties when the item is read, because the any-setter
 * receives unknown keys before ignoreUnknown is consulted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true) // ignore any other unknown response-parameters
@JsonPropertyOrder({
        "og-url",
        "recs-rawtitle",
        "publishtime",
        "dominantthumbnail",
        "description",
        "kw-category",
        "body",
        "dominantthumbnaildimensions",
        "title",
        "click_url",
        "url"
})
public class CxenseRecommendedArticle {
    // recs-rawtitle is not a valid Java name, so the annotation maps it to recsRawtitle; the
    // getter and setter carry the same key so reading and writing agree.
    @JsonProperty("recs-rawtitle")
    private String recsRawtitle;
    @JsonProperty("dominantthumbnail")
    private String dominantthumbnail;
    @JsonProperty("description")
    private String description;
    // Stays null rather than empty when the response has no body key, and under NON_NULL it is
    // then left out of the output.
    @JsonProperty("body")
    private List<String> body = null;
    @JsonProperty("dominantthumbnaildimensions")
    private String dominantthumbnaildimensions;
    @JsonProperty("title")
    private String title;
    // The response key click_url maps to clickUrl here, and the same key is used in both
    // directions.
    @JsonProperty("click_url")
    private String clickUrl;
    @JsonProperty("url")
    private String url;
    // @JsonIgnore keeps the map from being written as a property named additionalProperties; its
    // entries are exposed only through the any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     *
     */
    public CxenseRecommendedArticle() {
    }

    /**
     *
     * @param recsRawtitle
     * @param publishtime
     * @param dominantthumbnail
     * @param description
     * @param kwCategory
     * @param body
     * @param dominantthumbnaildimensions
     * @param title
     * @param clickUrl
     * @param url
     */
    public CxenseRecommendedArticle(String recsRawtitle, String publishtime, String dominantthumbnail, String description, List<String> kwCategory, List<String> body, String dominantthumbnaildimensions, String title, String clickUrl, String url) {
        this.recsRawtitle = recsRawtitle;
        this.dominantthumbnail = dominantthumbnail;
        this.description = description;
        this.body = body;
        this.dominantthumbnaildimensions = dominantthumbnaildimensions;
        this.title = title;
        this.clickUrl = clickUrl;
        this.url = url;
    }

    @JsonProperty("recs-rawtitle")
    public String getRecsRawtitle() {
        return recsRawtitle;
    }

    @JsonProperty("recs-rawtitle")
    public void setRecsRawtitle(String recsRawtitle) {
        this.recsRawtitle = recsRawtitle;
    }

    @JsonProperty("dominantthumbnail")
    public String getDominantthumbnail() {
        return dominantthumbnail;
    }

    @JsonProperty("dominantthumbnail")
    public void setDominantthumbnail(String dominantthumbnail) {
        this.dominantthumbnail = dominantthumbnail;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("body")
    public List<String> getBody() {
        return body;
    }

    @JsonProperty("body")
    public void setBody(List<String> body) {
        this.body = body;
    }

    @JsonProperty("dominantthumbnaildimensions")
    public String getDominantthumbnaildimensions() {
        return dominantthumbnaildimensions;
    }

    @JsonProperty("dominantthumbnaildimensions")
    public void setDominantthumbnaildimensions(String dominantthumbnaildimensions) {
        this.dominantthumbnaildimensions = dominantthumbnaildimensions;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("click_url")
    public String getClickUrl() {
        return clickUrl;
    }

    @JsonProperty("click_url")
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    // Returns the live map and not a copy, so changes a caller makes show up in later
    // serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unknown key, and a repeated key overwrites the earlier
    // value because HashMap.put replaces it.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
