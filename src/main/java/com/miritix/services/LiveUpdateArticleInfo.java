/*
 * Holds one live-update post exchanged as JSON. Jackson binds each capitalised key, such as
 * "PostId" or "EmbedHtml", to the matching private field through @JsonProperty. Every value sits
 * behind a setter and getter that store and return it with no checks. All fields are boxed types
 * or references, so any key absent from the JSON leaves its field null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class LiveUpdateArticleInfo   {
	@JsonProperty("PostId")
	private Integer _PostId;
	public void setPostId(Integer value)
	{
		_PostId = value;
	}
	public Integer getPostId()
	{
		return _PostId;
	}
	
	@JsonProperty("CmsArticleId")
	private UUID _CmsArticleId;
	public void setCmsArticleId(UUID value)
	{
		_CmsArticleId = value;
	}
	public UUID getCmsArticleId()
	{
		return _CmsArticleId;
	}

	
	@JsonProperty("EventType")
	private Integer _EventType;
	public void setEventType(Integer value)
	{
		_EventType = value;
	}
	public Integer getEventType()
	{
		return _EventType;
	}

	@JsonProperty("RelatedText")
	private String _RelatedText;
	public void setRelatedText(String value)
	{
		_RelatedText = value;
	}
	public String getRelatedText()
	{
		return _RelatedText;
	}
	@JsonProperty("RelatedUrl")
	private String _RelatedUrl;
	public void setRelatedUrl(String value)
	{
		_RelatedUrl = value;
	}
	public String getRelatedUrl()
	{
		return _RelatedUrl;
	}
	@JsonProperty("PostedText")
	private String _PostedText;
	public void setPostedText(String value)
	{
		_PostedText = value;
	}
	public String getPostedText()
	{
		return _PostedText;
	}
	@JsonProperty("LargeRepositoryItemCdnUrl")
	private String _LargeRepositoryItemCdnUrl;
	public void setLargeRepositoryItemCdnUrl(String value)
	{
		_LargeRepositoryItemCdnUrl = value;
	}
	public String getLargeRepositoryItemCdnUrl()
	{
		return _LargeRepositoryItemCdnUrl;
	}
	@JsonProperty("SmallRepositoryItemCdnUrl")
	private String _SmallRepositoryItemCdnUrl;
	public void setSmallRepositoryItemCdnUrl(String value)
	{
		_SmallRepositoryItemCdnUrl = value;
	}
	public String getSmallRepositoryItemCdnUrl()
	{
		return _SmallRepositoryItemCdnUrl;
	}
	@JsonProperty("PostedOn")
	private String _PostedOn;
	public void setPostedOn(String value)
	{
		_PostedOn = value;
	}
	public String getPostedOn()
	{
		return _PostedOn;
	}
	@JsonProperty("State")
	private Integer _State;
	public void setState(Integer value)
	{
		_State = value;
	}
	public Integer getState()
	{
		return _State;
	}
	
	@JsonProperty("EmbedUrl")
	private String _EmbedUrl;
	public void setEmbedUrl(String value)
	{
		_EmbedUrl = value;
	}
	public String getEmbedUrl()
	{
		return _EmbedUrl;
	}
	
	@JsonProperty("EmbedType")
	private Integer _EmbedType;
	public void setEmbedType(Integer value)
	{
		_EmbedType = value;
	}
	public Integer getEmbedType()
	{
		return _EmbedType;
	}
	
	@JsonProperty("EmbedHtml")
	private String _EmbedHtml;
	public void setEmbedHtml(String value)
	{
		_EmbedHtml = value;
	}
	public String getEmbedHtml()
	{
		return _EmbedHtml;
	}
}
