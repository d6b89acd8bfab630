/*
 * Holds the ad settings that AdManager reads through the app config: a root ad unit path, a map
 * from zone keys to ad unit paths, and on/off flags with keywords for listing and article
 * interstitials. It is a plain mutable holder; its getters return the stored values and do no
 * validation.
 */
package com.miritix.ads;

import java.util.Map;

public class AdConfig {

    public Map<String, String> zones;

    /**
     * Starts as an empty string, so AdManager prepends nothing when no root is configured.
     */
    String rootAdZone = "";

    private boolean enableListingInterstitial;

    private boolean enableArticleInterstitial;

    private String listingInterstitialKeyword;

    private String articleInterstitialKeyword;


    public String getRootAdZone() {
        return rootAdZone;
    }

    public void setRootAdZone(String rootAdZone) {
        this.rootAdZone = rootAdZone;
    }

    public void setZones(Map<String, String> zones) {
        this.zones = zones;
    }

    /**
     * Returns null for a key that is not in the map, and throws NullPointerException if setZones
     * was never called; AdManager.adZoneForZone turns that exception into an empty string.
     */
    public String getZoneFor(String key) {
        return zones.get(key);
    }

    public Map<String, String> getZones() {
        return zones;
    }

    public boolean isEnableListingInterstitial() {
        return enableListingInterstitial;
    }

    public void setEnableListingInterstitial(boolean enableListingInterstitial) {
        this.enableListingInterstitial = enableListingInterstitial;
    }

    public boolean isEnableArticleInterstitial() {
        return enableArticleInterstitial;
    }

    public void setEnableArticleInterstitial(boolean enableArticleInterstitial) {
        this.enableArticleInterstitial = enableArticleInterstitial;
    }

    public String getListingInterstitialKeyword() {
        return listingInterstitialKeyword;
    }

    public void setListingInterstitialKeyword(String listingInterstitialKeyword) {
        this.listingInterstitialKeyword = listingInterstitialKeyword;
    }

    public String getArticleInterstitialKeyword() {
        return articleInterstitialKeyword;
    }

    public void setArticleInterstitialKeyword(String articleInterstitialKeyword) {
        this.articleInterstitialKeyword = articleInterstitialKeyword;
    }
}
