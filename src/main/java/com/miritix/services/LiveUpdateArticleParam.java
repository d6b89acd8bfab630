/*
 * Carries the paging and article selection for a live-update request: PageSize and PageNumber as
 * boxed Integers and ArticleId as a UUID, each left null until set.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class LiveUpdateArticleParam   {
	@JsonProperty("PageSize")
	private Integer _PageSize;
	public void setPageSize(Integer value)
	{
		_PageSize = value;
	}
	public Integer getPageSize()
	{
		return _PageSize;
	}
	@JsonProperty("PageNumber")
	private Integer _PageNumber;
	public void setPageNumber(Integer value)
	{
		_PageNumber = value;
	}
	public Integer getPageNumber()
	{
		return _PageNumber;
	}
	@JsonProperty("ArticleId")
	private UUID _ArticleId;
	public void setArticleId(UUID value)
	{
		_ArticleId = value;
	}
	public UUID getArticleId()
	{
		return _ArticleId;
	}	
}
