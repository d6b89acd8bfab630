/*
 * Wraps one page of results of any type T together with its page number, page size and total
 * count, as Jackson maps them from JSON.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * T is erased at run time, so Jackson fills the entities with T only when the caller supplies the
 * full generic type, for example through a TypeReference; otherwise the elements arrive as maps.
 */
public class EntityList<T>
{
    @JsonProperty("pageNo")
    private Integer _pageNo;
    @JsonProperty("pageSize")
    private Integer _pageSize;
    @JsonProperty("totalEntities")
    private Integer _totalEntities;
    @JsonProperty("Entities")
    private ArrayList<T> _Entities;

    public void setPageNo(Integer pageNo){
        this._pageNo = pageNo;
    }
    public Integer getPageNo(){
        return this._pageNo;
    }

    public void setPageSize(Integer pageSize){
        this._pageSize = pageSize;
    }
    public Integer getPageSize(){
        return this._pageSize;
    }

    public void setTotalEntities(Integer totalEntities){
        this._totalEntities = totalEntities;
    }
    public Integer getTotalEntities(){
        return this._totalEntities;
    }

    public void setEntities(ArrayList<T> entities){
        this._Entities = entities;
    }
    public ArrayList<T> getEntities(){
        return this._Entities;
    }

}
