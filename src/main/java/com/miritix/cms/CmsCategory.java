package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

/**
 * Category from configuration. The transient fields are runtime caches and are excluded from JSON.
 */
public class CmsCategory {

    private final static long FEATURE_AD_UPDATE_TIME = 1000 * 60 * 10; // 10 mins

    public static final int PAGE_SIZE = 10;
    /**
     * Tracks the largest maxPages ever requested; it only grows.
     */
    private int maxPages = 0;

    private CategoryType type = CategoryType.Article;

    private String url;
    private String name;
    private String id;
    private String breadcrumb;
    private String adZone;
    private String sectionId;
    private Map<String,Object> extras;
    private String featureAdUrl;

    @JsonIgnore
    private transient CmsFeaturedAd featuredAd;

    @JsonIgnore
    @Deprecated
    private transient long featuredAdLastCheck = 0;

    @JsonIgnore
    private transient CmsSection section;
    private int pageSize = PAGE_SIZE;
    private String imageUrl;

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Setting the URL also sets the ad zone, but only if no ad zone is set yet. The order in which
     * JSON properties are applied therefore decides the ad zone.
     */
    public void setUrl(String path) {
        this.url = path;

        if (StringUtils.isEmpty(adZone)) {
            adZone = path;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonIgnore
    public CmsSection getSection() {
        if (section == null && StringUtils.isNotEmpty(getSectionId())) {
            section = Cms.instance().section(getSectionId());
        }
        return section;
    }

    @JsonIgnore
    public void setSection(CmsSection section) {
        this.section = section;

        if (section != null) {
            sectionId = section.getId();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeatureAdUrl() {
        return featureAdUrl;
    }

    public void setFeatureAdUrl(String featureAdUrl) {
        this.featureAdUrl = featureAdUrl;
    }

    public String getBreadcrumb() {
        return breadcrumb;
    }

    public void setBreadcrumb(String breadcrumb) {
        this.breadcrumb = breadcrumb;
    }

    public CategoryType getType() {
        return type;
    }

    public void setType(final CategoryType type) {
        this.type = type;
    }

    /**
     * This will fetch the category's featured ad (if one).
     *
     * We call the callback with the ad. The category will cache the feature ad, and only
     * checks for one once every FEATURE_AD_UPDATE_TIME.
     *
     * @param callback receives the featured ad
     */
    @Deprecated
    public void getFeaturedAd(final Callback<CmsFeaturedAd> callback) {
        // return cached ad
        if (this.featuredAd != null) {
            callback.onResult(this.featuredAd);
            return;
        }

        if (StringUtils.isEmpty(featureAdUrl)) {
            // no featured ad url, so don't bother doing anything
            return;
        }

        if (System.currentTimeMillis() - featuredAdLastCheck < FEATURE_AD_UPDATE_TIME) {
            // only check once every 10 mins or so
            return;
        }

        // do the actual check
        featuredAdLastCheck = System.currentTimeMillis();
        Cms.getFeaturedAd(featureAdUrl, new Callback<CmsFeaturedAd>() {
            @Override
            public void onResult(final CmsFeaturedAd result) {
                // The first result is cached for the object's lifetime, including a null result,
                // which will trigger a fetch again later.
                CmsCategory.this.featuredAd = result;
                callback.onResult(result);
            }

            @Override
            public void onError(final Throwable err) {
                callback.onError(err);
            }
        });
    }

    /**
     * Get articles for this category, using the category's page size.
     *
     * If maxPages is increased, then it will get at least those many pages.
     *
     * @param maxPages max pages to get
     * @param fromCacheOnly only load cache results
     * @param callback callback
     */
    public void getArticles(int maxPages, boolean fromCacheOnly, Callback<EntityList<Article>> callback) {
        getArticles(maxPages, getPageSize(), fromCacheOnly, callback);
    }

    /**
     * Get articles for this category.
     *
     * If maxPages is increased, then it will get at least those many pages.
     *
     * @param maxPages max pages to get
     * @param pageSize the amount of articles to brings back per page
     * @param fromCacheOnly only load cache results
     * @param callback callback
     */
    public void getArticles(int maxPages, int pageSize, boolean fromCacheOnly, Callback<EntityList<Article>> callback) {
        if (maxPages > this.maxPages) {
            this.maxPages = maxPages;
        }

        // The requested maxPages is passed on, not the stored maximum.
        Cms.getArticles(type, getCmsUrl(), maxPages, pageSize, fromCacheOnly, callback);
    }

    /**
     * Multimedia categories add their breadcrumb as a query parameter to the URL; other types use
     * the URL as set.
     */
    private String getCmsUrl(){
        return type != CategoryType.Multimedia ? getUrl() :
                getUrl() + "?breadcrumb=" + getBreadcrumb();
    }

    public String getAdZone() {
        return adZone;
    }

    public void setAdZone(String adZone) {
        this.adZone = adZone;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
