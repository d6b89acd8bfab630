/*
 * Describes one linked article: its numeric type, title, synopsis, thumbnail URL, id, publish date
 * and site name, bound from the JSON keys named in the annotations. It has no behaviour beyond
 * field access, so every value is stored exactly as set.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RelatedArticle
{
    public RelatedArticle()
    {

    }

    /**
     * Type is a boxed Integer, so it stays null when the JSON omits it, and unboxing getType()
     * into an int would then throw NullPointerException.
     */
    @JsonProperty("type")
    private Integer _type;
    public void setType( Integer type )
    {
        _type = type;
    }
    public Integer getType()
    {
        return _type;
    }

    @JsonProperty("synopsis")
    private String _synopsis;
    public void setSynopsis( String synopsis )
    {
        _synopsis = synopsis;
    }
    public String getSynopsis()
    {
        return _synopsis;
    }

    @JsonProperty("thumbnailURL")
    private String _thumbnailURL;
    public void setThumbnailURL( String thumbnailURL )
    {
        _thumbnailURL = thumbnailURL;
    }
    public String getThumbnailURL()
    {
        return _thumbnailURL;
    }

    @JsonProperty("articleId")
    private String _articleId;
    public void setArticleId( String articleId )
    {
        _articleId = articleId;
    }
    public String getArticleId()
    {
        return _articleId;
    }

    @JsonProperty("title")
    private String _title;
    public void setTitle( String title )
    {
        _title = title;
    }
    public String getTitle()
    {
        return _title;
    }

    /**
     * The publish date is text; no format is enforced.
     */
    @JsonProperty("publishedDate")
    private String _publishedDate;
    public void setPublishedDate( String publishedDate )
    {
        _publishedDate = publishedDate;
    }
    public String getPublishedDate()
    {
        return _publishedDate;
    }

    @JsonProperty("siteName")
    private String _siteName;
    public void setSiteName( String siteName )
    {
        _siteName = siteName;
    }
    public String getSiteName()
    {
        return _siteName;
    }
}
