package com.miritix.cms;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the app (a brand or topic) from the config: its look and its categories.
 */
public class CmsSection {

    private String id;
    private String name;
    private String logo;
    private String color;
    private String secondaryColor;
    /**
     * A string, not a boolean: only the text "true" turns the logo on.
     */
    private String showLogo;
    private String twitterHandle;
    private String site;
    /**
     * Starts empty, but setCategories can replace it with null.
     */
    private List<CmsCategory> categories = new ArrayList<CmsCategory>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A drawable name or image URL.
     */
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * A colour as "#rrggbb".
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    /**
     * "true" when the article screen shows the section's logo.
     */
    public String getShowLogo() {
        return showLogo;
    }

    public void setShowLogo(String showLogo) {
        this.showLogo = showLogo;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    /**
     * The site (brand) name the section's content comes from.
     */
    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /**
     * The held list itself, so changes to it change the section.
     */
    public List<CmsCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<CmsCategory> categories) {
        this.categories = categories;
    }
}
