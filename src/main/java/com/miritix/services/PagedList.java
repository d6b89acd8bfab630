/*
 * Wraps one page of results: Items holds that page's values of type T and TotalUnPaged the count
 * before paging. Items starts null and stays so until set or filled from an "Items" JSON key.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PagedList<T extends Object> {

    @JsonProperty("TotalUnPaged")
    private Integer _TotalUnPaged;

    public void setTotalUnPaged(Integer value) {
        _TotalUnPaged = value;
    };

    public Integer getTotalUnPaged() {
        return _TotalUnPaged;
    }

    @JsonProperty("Items")
    private ArrayList<T> _Items = null;

    public void setItems(ArrayList<T> value) {
        _Items = value;
    }

    public ArrayList<T> getItems() {
        return _Items;
    }
}
