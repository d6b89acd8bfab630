/*
 * Holds one supplier record that Jackson maps to and from JSON. Each private field is bound to a
 * capitalised JSON key by its @JsonProperty annotation and exposed through a plain getter and
 * setter pair. No field is validated or defaulted, so a key absent from the JSON leaves its field
 * null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Supplier {
    @JsonProperty("ScheduleLastUpdated")
    private String _ScheduleLastUpdated;
    @JsonProperty("SupplierId")
    private Integer _SupplierId;
    @JsonProperty("SupplierName")
    private String _SupplierName;
    @JsonProperty("SupplierUrl")
    private String _SupplierUrl;
    public void setSupplierId(Integer supplierId) {
        _SupplierId = supplierId;
    }
    public Integer getSupplierId() {
        return _SupplierId;
    }
    public void setSupplierName(String supplierName) {
        _SupplierName = supplierName;
    }
    public String getSupplierName() {
        return _SupplierName;
    }
    public void setSupplierUrl(String supplierUrl) {
        _SupplierUrl = supplierUrl;
    }
    public String getSupplierUrl() {
        return _SupplierUrl;
    }
    public void setScheduleLastUpdated(String scheduleLastUpdated) {
        _ScheduleLastUpdated = scheduleLastUpdated;
    }
    public String getScheduleLastUpdated() {
        return _ScheduleLastUpdated;
    }
}
