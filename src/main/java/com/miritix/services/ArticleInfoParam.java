/*
 * Paging and filter parameters for an article listing, serialized by Jackson under capitalized
 * keys: PageSize, PageNumber, Category and SiteName. All fields are nullable boxed or String
 * values, and nothing here checks ranges such as a positive page size or page number.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleInfoParam {

    @JsonProperty("PageSize")
    private Integer _PageSize;

    public void setPageSize(Integer PageSize) {
        _PageSize = PageSize;
    }

    public Integer getPageSize() {
        return _PageSize;
    }
    @JsonProperty("PageNumber")
    private Integer _PageNumber;

    public void setPageNumber(Integer PageNumber) {
        _PageNumber = PageNumber;
    }

    public Integer getPageNumber() {
        return _PageNumber;
    }
    @JsonProperty("Category")
    private String _Category;

    public void setCategory(String Category) {
        _Category = Category;
    }

    public String getCategory() {
        return _Category;
    }
    @JsonProperty("SiteName")
    private String _SiteName;

    public void setSiteName(String SiteName) {
        _SiteName = SiteName;
    }

    public String getSiteName() {
        return _SiteName;
    }
}
