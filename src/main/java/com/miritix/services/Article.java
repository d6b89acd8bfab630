/*
 * Jackson-mapped article model. Each private field is bound by @JsonProperty to a camel-case JSON
 * key and exposed through a plain getter and setter. Scalars are boxed types, so a key missing
 * from the JSON leaves the field null rather than zero or false. Identity is defined by articleId
 * alone: equals and hashCode ignore every other field. Articles with the same id therefore
 * collapse in sets and map keys even when title or body differ.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Article {
    /**
     * Numeric article type kept as an Integer; nothing in this class interprets its values.
     */
    @JsonProperty("type")
    private  Integer _type;

    /**
     * The only field used by equals and hashCode, so changing it on an article already in a
     * HashSet or HashMap key strands that entry under its old hash.
     */
    @JsonProperty("articleId")
    private String _articleId;

    public void setType(Integer type) {
        _type = type;
    }

    public Integer getType() {
        return _type;
    }

    public void setArticleId(String articleId) {
        _articleId = articleId;
    }

    public String getArticleId() {
        return _articleId;
    }
    @JsonProperty("title")
    private String _title;

    public void setTitle(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }
    @JsonProperty("author")
    private String _author;

    public void setAuthor(String author) {
        _author = author;
    }

    public String getAuthor() {
        return _author;
    }
    /**
     * Dates are kept as the raw JSON strings; no parsing or format check happens here.
     */
    @JsonProperty("publishedDate")
    private String _publishedDate;

    public void setPublishedDate(String publishedDate) {
        _publishedDate = publishedDate;
    }

    public String getPublishedDate() {
        return _publishedDate;
    }
    @JsonProperty("synopsis")
    private String _synopsis;

    public void setSynopsis(String synopsis) {
        _synopsis = synopsis;
    }

    public String getSynopsis() {
        return _synopsis;
    }

    @JsonProperty("source")
    private String _source;

    public void setSource(String source) {
        _source = source;
    }

    public String getSource() {
        return _source;
    }
    @JsonProperty("body")
    private String _body;

    public void setBody(String body) {
        _body = body;
    }

    public String getBody() {
        return _body;
    }
    @JsonProperty("siteId")
    private Integer _siteId;

    public void setSiteId(Integer siteId) {
        _siteId = siteId;
    }

    public Integer getSiteId() {
        return _siteId;
    }
    @JsonProperty("thumbnailURL")
    private String _thumbnailURL;

    public void setThumbnailURL(String thumbnailURL) {
        _thumbnailURL = thumbnailURL;
    }

    public String getThumbnailURL() {
        return _thumbnailURL;
    }
    @JsonProperty("articleURL")
    private String _articleURL;

    public void setArticleURL(String articleURL) {
        _articleURL = articleURL;
    }

    public String getArticleURL() {
        return _articleURL;
    }
    @JsonProperty("mobileURL")
    private String _mobileURL;

    public void setMobileURL(String mobileURL) {
        _mobileURL = mobileURL;
    }

    public String getMobileURL() {
        return _mobileURL;
    }
    /**
     * Getters and setters for this and the other collections store and return the same list or map
     * reference, so changes through a getter affect this article directly.
     */
    @JsonProperty("images")
    private ArrayList<ArticleImage> _images;

    public void setImages(ArrayList<ArticleImage> images) {
        _images = images;
    }

    public ArrayList<ArticleImage> getImages() {
        return _images;
    }
    /**
     * Maps each keyword key to a list of strings, as delivered in the JSON object.
     */
    @JsonProperty("keywords")
    private HashMap<String, ArrayList<String>> _keywords;

    public void setKeywords(HashMap<String, ArrayList<String>> keywords) {
        _keywords = keywords;
    }

    public HashMap<String, ArrayList<String>> getKeywords() {
        return _keywords;
    }

    @JsonProperty("userId")
    private String _userId;

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getUserId() {
        return _userId;
    }
    @JsonProperty("commentStatus")
    private Integer _commentStatus;

    public void setCommentStatus(Integer commentStatus) {
        _commentStatus = commentStatus;
    }

    public Integer getCommentStatus() {
        return _commentStatus;
    }
    @JsonProperty("commentCount")
    private Integer _commentCount;

    public void setCommentCount(Integer commentCount) {
        _commentCount = commentCount;
    }

    public Integer getCommentCount() {
        return _commentCount;
    }
    /**
     * Free-form string-to-string properties; keys and values are whatever the JSON object holds.
     */
    @JsonProperty("extendedProperties")
    private HashMap<String,String> _extendedProperties;

    public void setExtendedProperties(HashMap<String,String> extendedProperties) {
        _extendedProperties = extendedProperties;
    }

    public HashMap<String,String> getExtendedProperties() {
        return _extendedProperties;
    }

    /**
     * Related articles are nested RelatedArticle objects, deserialized by Jackson along with this
     * article.
     */
    @JsonProperty("relatedArticleLinks")
    private ArrayList<RelatedArticle> _relatedArticleLinks;

    public void setRelatedArticleLinks(ArrayList<RelatedArticle> relatedArticleLinks) {
        _relatedArticleLinks = relatedArticleLinks;
    }

    public ArrayList<RelatedArticle> getRelatedArticleLinks() {
        return _relatedArticleLinks;
    }

    @JsonProperty("metaArticleAssociationType")
    private Integer _metaArticleAssociationType;

    public void setMetaArticleAssociationType(Integer metaArticleAssociationType) {
        _metaArticleAssociationType = metaArticleAssociationType;
    }

    public Integer getMetaArticleAssociationType() {
        return _metaArticleAssociationType;
    }

    @JsonProperty("metaArticleAssociatedURL")
    private String _metaArticleAssociatedURL;

    public void setMetaArticleAssociatedURL(String metaArticleAssociatedURL) {
        _metaArticleAssociatedURL = metaArticleAssociatedURL;
    }

    public String getMetaArticleAssociatedURL() {
        return _metaArticleAssociatedURL;
    }

    @JsonProperty("metaArticleAssociatedArticleType")
    private Integer _metaArticleAssociatedArticleType;

    public void setMetaArticleAssociatedArticleType(Integer metaArticleAssociatedArticleType) {
        _metaArticleAssociatedArticleType = metaArticleAssociatedArticleType;
    }

    public Integer getMetaArticleAssociatedArticleType() {
        return _metaArticleAssociatedArticleType;
    }

    /**
     * Jackson converts the JSON string into a java.util.UUID, so a value not in UUID form makes
     * deserialization of the whole article fail.
     */
    @JsonProperty("metaArticleAssociatedId")
    private UUID _metaArticleAssociatedId;

    public void setMetaArticleAssociatedId(UUID metaArticleAssociatedId) {
        _metaArticleAssociatedId = metaArticleAssociatedId;
    }

    public UUID getMetaArticleAssociatedId() {
        return _metaArticleAssociatedId;
    }

    @JsonProperty("displayDate")
    private String _displayDate;

    public void setDisplayDate(String displayDate) {
        _displayDate = displayDate;
    }

    public String getDisplayDate() {
        return _displayDate;
    }

    @JsonProperty("displayName")
    private String _displayName;

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    @JsonProperty("userName")
    private String _userName;

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getUserName() {
        return _userName;
    }

    @JsonProperty("avatarUrl")
    private String _avatarUrl;

    public void setAvatarUrl(String avatarUrl) {
        _avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return _avatarUrl;
    }

    @JsonProperty("accreditationLogoURL")
    private String _accreditationLogoURL;

    public void setAccreditationLogoURL(String accreditationLogoURL) {
        _accreditationLogoURL = accreditationLogoURL;
    }

    public String getAccreditationLogoURL() {
        return _accreditationLogoURL;
    }

    @JsonProperty("categoryBreadCrumb")
    private String _categoryBreadCrumb;

    public void setCategoryBreadCrumb(String categoryBreadCrumb) {
        _categoryBreadCrumb = categoryBreadCrumb;
    }

    public String getCategoryBreadCrumb() {
        return _categoryBreadCrumb;
    }

    @JsonProperty("aggregationLabels")
    private ArrayList<String> _aggregationLabels;

    public void setAggregationLabels(ArrayList<String> aggregationLabels) {
        _aggregationLabels = aggregationLabels;
    }

    public ArrayList<String> getAggregationLabels() {
        return _aggregationLabels;
    }

    @JsonProperty("categoryBreadCrumbs")
    private ArrayList<String> _categoryBreadCrumbs;

    public void setCategoryBreadCrumbs(ArrayList<String> categoryBreadCrumbs) {
        _categoryBreadCrumbs = categoryBreadCrumbs;
    }

    public ArrayList<String> getCategoryBreadCrumbs() {
        return _categoryBreadCrumbs;
    }

    @JsonProperty("videoURL")
    private String _videoURL;

    public void setVideoURL(String videoURL) {
        _videoURL = videoURL;
    }

    public String getVideoURL() {
        return _videoURL;
    }
    /**
     * Nested AdSettings object, null when the JSON has no adSettings key.
     */
    @JsonProperty("adSettings")
    private AdSettings _adSettings;

    public void setAdSettings(AdSettings aAdSettings) {
        _adSettings = aAdSettings;
    }

    public AdSettings getAdSettings() {
        return _adSettings;
    }

    /**
     * Nested sponsor block; getter and setter are written on one line but behave like the others.
     */
    @JsonProperty("articleSponsor")
    private ArticleSponsor _articleSponsor;

    public void setArticleSponsor(ArticleSponsor articleSponsor) { _articleSponsor = articleSponsor; }

    public ArticleSponsor getArticleSponsor() { return _articleSponsor; }

    @JsonProperty("thumbnailMediumURL")
    private String _thumbnailMediumURL;

    public void setThumbnailMediumURL(String thumbnailMediumURL) {
        _thumbnailMediumURL = thumbnailMediumURL;
    }

    public String getThumbnailMediumURL() {
        return _thumbnailMediumURL;
    }

    @JsonProperty("thumbnailLargeURL")
    private String _thumbnailLargeURL;

    public void setThumbnailLargeURL(String thumbnailLargeURL) {
        _thumbnailLargeURL = thumbnailLargeURL;
    }

    public String getThumbnailLargeURL() {
        return _thumbnailLargeURL;
    }

    @JsonProperty("strapHead")
    private String _strapHead;

    public void setStrapHead(String strapHead) {
        _strapHead = strapHead;
    }

    public String getStrapHead() {
        return _strapHead;
    }

    @JsonProperty("shortHeading")
    private String _shortHeading;

    public void setShortHeading(String shortHeading) {
        _shortHeading = shortHeading;
    }

    public String getShortHeading() {
        return _shortHeading;
    }

    /**
     * Getter and setter are named getIsLocked and setIsLocked so the bean property name matches
     * the isLocked JSON key; renaming them to isLocked style would change the mapped name.
     */
    @JsonProperty("isLocked")
    private Boolean _isLocked;

    public void setIsLocked(Boolean locked) { _isLocked = locked; }

    public Boolean getIsLocked() { return _isLocked; }

    /**
     * Same naming pattern as isLocked; a Boolean that stays null when the key is absent.
     */
    @JsonProperty("isTrialLocked")
    private Boolean _isTrialLocked;

    public Boolean getIsTrialLocked() { return _isTrialLocked; }

    public void setIsTrialLocked(Boolean trialLocked) { _isTrialLocked = trialLocked; }

    /**
     * Two articles are equal when their articleId strings are equal; for example two objects with
     * id abc but different titles compare equal.
     */
    @Override
    public boolean equals(Object o) {
        // Exact class comparison means an instance of any subclass is never equal to an Article,
        // and null is handled before the cast.
        if(o == null || o.getClass() != Article.class)
            return false;
        Article otherArticle = ((Article)o);

        // Requires this article's id to be non-null; calling equals on an article whose id was
        // never set throws NullPointerException.
        return this._articleId.equals(otherArticle._articleId);
    }

    /**
     * Consistent with equals: hashes only articleId, returning 0 when the id is null.
     */
    @Override
    public int hashCode() {
        return _articleId == null ? 0 : _articleId.hashCode();
    }
}
