/*
 * Models one article record as Jackson maps it from JSON, with each private field bound to the key
 * named in its @JsonProperty and with plain getters and setters that read and replace the fields
 * directly. Nested JSON objects map into AdSettings, ArticleSponsor, ArticleImage and
 * RelatedArticle, and keywords and extendedProperties become maps. No method checks or converts a
 * value: dates and URLs stay strings, numeric codes stay plain Integers with no meaning attached,
 * and any key absent from the JSON leaves its field null. Collections are stored and returned by
 * reference, so a caller editing a returned list or map changes this article.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Article
{
    /**
     * The JSON key is the quoted annotation value, not the underscored field name. A field can be
     * renamed without changing the wire format, but editing the quoted text changes which key is
     * read.
     */
    @JsonProperty("accreditationLogoURL")
    private String _accreditationLogoURL;
    /**
     * Null when the JSON has no adSettings object; otherwise a separate AdSettings instance that
     * carries only the dfpZone string.
     */
    @JsonProperty("adSettings")
    private AdSettings _adSettings;
    /**
     * Stays null, not empty, when the key is missing, so code that iterates it must check for null
     * first.
     */
    @JsonProperty("aggregationLabels")
    private ArrayList<String> _aggregationLabels;
    /**
     * Kept as a string, so the id is neither parsed nor checked for format.
     */
    @JsonProperty("articleId")
    private String _articleId;
    /**
     * Null unless the JSON carries an articleSponsor object.
     */
    @JsonProperty("articleSponsor")
    private ArticleSponsor _articleSponsor;
    @JsonProperty("articleURL")
    private String _articleURL;
    @JsonProperty("author")
    private String _author;
    @JsonProperty("avatarUrl")
    private String _avatarUrl;
    @JsonProperty("body")
    private String _body;
    @JsonProperty("categoryBreadCrumb")
    private String _categoryBreadCrumb;
    /**
     * The single categoryBreadCrumb string and this list come from separate keys; nothing here
     * derives one from the other or keeps them in step.
     */
    @JsonProperty("categoryBreadCrumbs")
    private ArrayList<String> _categoryBreadCrumbs;
    /**
     * Integer rather than int, so a missing count stays null instead of becoming 0, and unboxing
     * it without a check throws NullPointerException.
     */
    @JsonProperty("commentCount")
    private Integer _commentCount;
    /**
     * A raw integer code; this class defines no meaning for its values.
     */
    @JsonProperty("commentStatus")
    private Integer _commentStatus;
    /**
     * displayDate and publishedDate are the strings exactly as received; any parsing or time-zone
     * handling is left to the caller.
     */
    @JsonProperty("displayDate")
    private String _displayDate;
    @JsonProperty("displayName")
    private String _displayName;
    /**
     * An open set of string keys with string values; nothing here restricts which keys appear.
     */
    @JsonProperty("extendedProperties")
    private HashMap<String, String> _extendedProperties;
    /**
     * Images keep the order of the JSON array; the Position and Rank inside each ArticleImage are
     * not used to sort them here.
     */
    @JsonProperty("images")
    private ArrayList<ArticleImage> _images;
    /**
     * A Boolean with three states: true, false, or null when the key is absent. In the null case,
     * using it directly in an if condition throws NullPointerException.
     */
    @JsonProperty("isLocked")
    private Boolean _isLocked;
    /**
     * Each key maps to a list of strings, so JSON such as {"a": ["x", "y"]} maps key "a" to a
     * two-element list.
     */
    @JsonProperty("keywords")
    private HashMap<String, ArrayList<String>> _keywords;
    /**
     * The four metaArticle fields are filled from their own keys independently, so any of them may
     * be null while the others hold values.
     */
    @JsonProperty("metaArticleAssociatedArticleType")
    private Integer _metaArticleAssociatedArticleType;
    /**
     * Jackson builds this UUID from the key's string form; a string that is not a valid UUID makes
     * deserialization of the whole Article fail.
     */
    @JsonProperty("metaArticleAssociatedId")
    private UUID _metaArticleAssociatedId;
    @JsonProperty("metaArticleAssociatedURL")
    private String _metaArticleAssociatedURL;
    @JsonProperty("metaArticleAssociationType")
    private Integer _metaArticleAssociationType;
    @JsonProperty("mobileURL")
    private String _mobileURL;
    @JsonProperty("publishedDate")
    private String _publishedDate;
    /**
     * Null when absent; otherwise the elements are RelatedArticle objects in the order given.
     */
    @JsonProperty("relatedArticleLinks")
    private ArrayList<RelatedArticle> _relatedArticleLinks;
    @JsonProperty("shortHeading")
    private String _shortHeading;
    /**
     * An Integer that stays null when missing; no range is checked.
     */
    @JsonProperty("siteId")
    private Integer _siteId;
    @JsonProperty("source")
    private String _source;
    @JsonProperty("strapHead")
    private String _strapHead;
    @JsonProperty("synopsis")
    private String _synopsis;
    /**
     * The three thumbnail sizes come from separate keys; none falls back to another when it is
     * null.
     */
    @JsonProperty("thumbnailLargeURL")
    private String _thumbnailLargeURL;
    @JsonProperty("thumbnailMediumURL")
    private String _thumbnailMediumURL;
    @JsonProperty("thumbnailURL")
    private String _thumbnailURL;
    @JsonProperty("title")
    private String _title;
    /**
     * Another raw integer code, with no mapping of its values defined here.
     */
    @JsonProperty("type")
    private Integer _type;
    @JsonProperty("userId")
    private String _userId;
    @JsonProperty("userName")
    private String _userName;
    @JsonProperty("videoURL")
    private String _videoURL;

    /**
     * Each setter stores the reference it is given, without copying or validation; passing null
     * clears the field.
     */
    public void setAccreditationLogoURL(String accreditationLogoURL){
        this._accreditationLogoURL = accreditationLogoURL;
    }
    public String getAccreditationLogoURL(){
        return this._accreditationLogoURL;
    }

    public void setAdSettings(AdSettings adSettings){
        this._adSettings = adSettings;
    }
    public AdSettings getAdSettings(){
        return this._adSettings;
    }

    public void setAggregationLabels(ArrayList<String> aggregationLabels){
        this._aggregationLabels = aggregationLabels;
    }
    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * article.
     */
    public ArrayList<String> getAggregationLabels(){
        return this._aggregationLabels;
    }

    public void setArticleId(String articleId){
        this._articleId = articleId;
    }
    public String getArticleId(){
        return this._articleId;
    }

    public void setArticleSponsor(ArticleSponsor articleSponsor){
        this._articleSponsor = articleSponsor;
    }
    public ArticleSponsor getArticleSponsor(){
        return this._articleSponsor;
    }

    public void setArticleURL(String articleURL){
        this._articleURL = articleURL;
    }
    public String getArticleURL(){
        return this._articleURL;
    }

    public void setAuthor(String author){
        this._author = author;
    }
    public String getAuthor(){
        return this._author;
    }

    public void setAvatarUrl(String avatarUrl){
        this._avatarUrl = avatarUrl;
    }
    public String getAvatarUrl(){
        return this._avatarUrl;
    }

    public void setBody(String body){
        this._body = body;
    }
    public String getBody(){
        return this._body;
    }

    public void setCategoryBreadCrumb(String categoryBreadCrumb){
        this._categoryBreadCrumb = categoryBreadCrumb;
    }
    public String getCategoryBreadCrumb(){
        return this._categoryBreadCrumb;
    }

    public void setCategoryBreadCrumbs(ArrayList<String> categoryBreadCrumbs){
        this._categoryBreadCrumbs = categoryBreadCrumbs;
    }
    public ArrayList<String> getCategoryBreadCrumbs(){
        return this._categoryBreadCrumbs;
    }

    public void setCommentCount(Integer commentCount){
        this._commentCount = commentCount;
    }
    public Integer getCommentCount(){
        return this._commentCount;
    }

    public void setCommentStatus(Integer commentStatus){
        this._commentStatus = commentStatus;
    }
    public Integer getCommentStatus(){
        return this._commentStatus;
    }

    public void setDisplayDate(String displayDate){
        this._displayDate = displayDate;
    }
    public String getDisplayDate(){
        return this._displayDate;
    }

    public void setDisplayName(String displayName){
        this._displayName = displayName;
    }
    public String getDisplayName(){
        return this._displayName;
    }

    public void setExtendedProperties(HashMap<String, String> extendedProperties){
        this._extendedProperties = extendedProperties;
    }
    public HashMap<String, String> getExtendedProperties(){
        return this._extendedProperties;
    }

    public void setImages(ArrayList<ArticleImage> images){
        this._images = images;
    }
    public ArrayList<ArticleImage> getImages(){
        return this._images;
    }

    public void setIsLocked(Boolean isLocked){
        this._isLocked = isLocked;
    }
    public Boolean getIsLocked(){
        return this._isLocked;
    }

    /**
     * Replaces the whole keyword map at once; nothing merges it with an existing one.
     */
    public void setKeywords(HashMap<String, ArrayList<String>> keywords){
        this._keywords = keywords;
    }
    public HashMap<String, ArrayList<String>> getKeywords(){
        return this._keywords;
    }

    public void setMetaArticleAssociatedArticleType(Integer metaArticleAssociatedArticleType){
        this._metaArticleAssociatedArticleType = metaArticleAssociatedArticleType;
    }
    public Integer getMetaArticleAssociatedArticleType(){
        return this._metaArticleAssociatedArticleType;
    }

    public void setMetaArticleAssociatedId(UUID metaArticleAssociatedId){
        this._metaArticleAssociatedId = metaArticleAssociatedId;
    }
    public UUID getMetaArticleAssociatedId(){
        return this._metaArticleAssociatedId;
    }

    public void setMetaArticleAssociatedURL(String metaArticleAssociatedURL){
        this._metaArticleAssociatedURL = metaArticleAssociatedURL;
    }
    public String getMetaArticleAssociatedURL(){
        return this._metaArticleAssociatedURL;
    }

    public void setMetaArticleAssociationType(Integer metaArticleAssociationType){
        this._metaArticleAssociationType = metaArticleAssociationType;
    }
    public Integer getMetaArticleAssociationType(){
        return this._metaArticleAssociationType;
    }

    public void setMobileURL(String mobileURL){
        this._mobileURL = mobileURL;
    }
    public String getMobileURL(){
        return this._mobileURL;
    }

    public void setPublishedDate(String publishedDate){
        this._publishedDate = publishedDate;
    }
    public String getPublishedDate(){
        return this._publishedDate;
    }

    public void setRelatedArticleLinks(ArrayList<RelatedArticle> relatedArticleLinks){
        this._relatedArticleLinks = relatedArticleLinks;
    }
    public ArrayList<RelatedArticle> getRelatedArticleLinks(){
        return this._relatedArticleLinks;
    }

    public void setShortHeading(String shortHeading){
        this._shortHeading = shortHeading;
    }
    public String getShortHeading(){
        return this._shortHeading;
    }

    public void setSiteId(Integer siteId){
        this._siteId = siteId;
    }
    public Integer getSiteId(){
        return this._siteId;
    }

    public void setSource(String source){
        this._source = source;
    }
    public String getSource(){
        return this._source;
    }

    public void setStrapHead(String strapHead){
        this._strapHead = strapHead;
    }
    public String getStrapHead(){
        return this._strapHead;
    }

    public void setSynopsis(String synopsis){
        this._synopsis = synopsis;
    }
    public String getSynopsis(){
        return this._synopsis;
    }

    public void setThumbnailLargeURL(String thumbnailLargeURL){
        this._thumbnailLargeURL = thumbnailLargeURL;
    }
    public String getThumbnailLargeURL(){
        return this._thumbnailLargeURL;
    }

    public void setThumbnailMediumURL(String thumbnailMediumURL){
        this._thumbnailMediumURL = thumbnailMediumURL;
    }
    public String getThumbnailMediumURL(){
        return this._thumbnailMediumURL;
    }

    public void setThumbnailURL(String thumbnailURL){
        this._thumbnailURL = thumbnailURL;
    }
    public String getThumbnailURL(){
        return this._thumbnailURL;
    }

    public void setTitle(String title){
        this._title = title;
    }
    public String getTitle(){
        return this._title;
    }

    public void setType(Integer type){
        this._type = type;
    }
    public Integer getType(){
        return this._type;
    }

    public void setUserId(String userId){
        this._userId = userId;
    }
    public String getUserId(){
        return this._userId;
    }

    public void setUserName(String userName){
        this._userName = userName;
    }
    public String getUserName(){
        return this._userName;
    }

    public void setVideoURL(String videoURL){
        this._videoURL = videoURL;
    }
    public String getVideoURL(){
        return this._videoURL;
    }

}
