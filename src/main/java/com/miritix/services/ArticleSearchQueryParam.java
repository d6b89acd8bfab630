/*
 * Search request body for articles, combining a search term, a list of Filter criteria, paging and
 * a date range. Jackson writes each field under the key named in its annotation. Values are sent
 * exactly as set; no defaults, ranges or date formats are applied here.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ArticleSearchQueryParam {

    @JsonProperty("SearchTerm")
    private String _SearchTerm;

    public void setSearchTerm(String SearchTerm) {
        _SearchTerm = SearchTerm;
    }

    public String getSearchTerm() {
        return _SearchTerm;
    }
    /**
     * The list reference is stored and returned as-is, so filters added to it after setting are
     * also sent.
     */
    @JsonProperty("FilterCriteria")
    private ArrayList<Filter> _FilterCriteria;

    public void setFilterCriteria(ArrayList<Filter> FilterCriteria) {
        _FilterCriteria = FilterCriteria;
    }

    public ArrayList<Filter> getFilterCriteria() {
        return _FilterCriteria;
    }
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
    /**
     * From and to dates travel as plain strings; the format and the order of the two are not
     * checked in this class.
     */
    @JsonProperty("FromDate")
    private String _FromDate;

    public void setFromDate(String FromDate) {
        _FromDate = FromDate;
    }

    public String getFromDate() {
        return _FromDate;
    }
    @JsonProperty("ToDate")
    private String _ToDate;

    public void setToDate(String ToDate) {
        _ToDate = ToDate;
    }

    public String getToDate() {
        return _ToDate;
    }
    /**
     * This key is lower-case siteName, while the other keys here start with capitals, so the JSON
     * contains SearchTerm alongside siteName.
     */
    @JsonProperty("siteName")
    private String _siteName;

    public void setSiteName(String siteName) {
        _siteName = siteName;
    }

    public String getSiteName() {
        return _siteName;
    }
}
