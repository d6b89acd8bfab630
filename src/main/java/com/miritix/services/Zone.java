/*
 * Describes one zone and where it lies, as Jackson maps it from JSON whose keys are capitalised,
 * for example "ZoneId" and "ProvinceName". It gathers zone, main place, province, supplier and
 * suburb details with a schedule-last-updated value, all stored as given with no checks or
 * lookups.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Zone
{
    /**
     * The numeric ids are Integer wrappers, so each stays null when its key is missing, and
     * unboxing such a value throws NullPointerException.
     */
    @JsonProperty("EskomId")
    private Integer _EskomId;
    @JsonProperty("MainPlaceId")
    private Integer _MainPlaceId;
    @JsonProperty("MainPlaceName")
    private String _MainPlaceName;
    @JsonProperty("ProvinceName")
    private String _ProvinceName;
    /**
     * This field maps into DateUTC rather than a string, so its accepted JSON form is set by that
     * type's own mapping. A value DateUTC cannot read makes deserialization of the whole Zone
     * fail.
     */
    @JsonProperty("ScheduleLastUpdated")
    private DateUTC _ScheduleLastUpdated;
    /**
     * Suburbs is one string, not a list; nothing here splits it into single suburbs.
     */
    @JsonProperty("Suburbs")
    private String _Suburbs;
    @JsonProperty("SupplierId")
    private Integer _SupplierId;
    @JsonProperty("SupplierName")
    private String _SupplierName;
    @JsonProperty("SupplierUrl")
    private String _SupplierUrl;
    /**
     * UrlSegment is kept as given; it is not encoded or checked for characters that are invalid in
     * a URL.
     */
    @JsonProperty("UrlSegment")
    private String _UrlSegment;
    @JsonProperty("ZoneId")
    private Integer _ZoneId;
    @JsonProperty("ZoneName")
    private String _ZoneName;

    public void setZoneId(Integer zoneId){
        this._ZoneId = zoneId;
    }
    public Integer getZoneId(){
        return this._ZoneId;
    }

    public void setZoneName(String zoneName){
        this._ZoneName = zoneName;
    }
    public String getZoneName(){
        return this._ZoneName;
    }

    public void setMainPlaceId(Integer mainPlaceId){
        this._MainPlaceId = mainPlaceId;
    }
    public Integer getMainPlaceId(){
        return this._MainPlaceId;
    }

    public void setSupplierId(Integer supplierId){
        this._SupplierId = supplierId;
    }
    public Integer getSupplierId(){
        return this._SupplierId;
    }

    public void setSupplierName(String supplierName){
        this._SupplierName = supplierName;
    }
    public String getSupplierName(){
        return this._SupplierName;
    }

    public void setSuburbs(String suburbs){
        this._Suburbs = suburbs;
    }
    public String getSuburbs(){
        return this._Suburbs;
    }

    public void setSupplierUrl(String supplierUrl){
        this._SupplierUrl = supplierUrl;
    }
    public String getSupplierUrl(){
        return this._SupplierUrl;
    }

    public void setMainPlaceName(String mainPlaceName){
        this._MainPlaceName = mainPlaceName;
    }
    public String getMainPlaceName(){
        return this._MainPlaceName;
    }

    public void setProvinceName(String provinceName){
        this._ProvinceName = provinceName;
    }
    public String getProvinceName(){
        return this._ProvinceName;
    }

    public void setScheduleLastUpdated(DateUTC scheduleLastUpdated){
        this._ScheduleLastUpdated = scheduleLastUpdated;
    }
    public DateUTC getScheduleLastUpdated(){
        return this._ScheduleLastUpdated;
    }

    public void setEskomId(Integer eskomId){
        this._EskomId = eskomId;
    }
    public Integer getEskomId(){
        return this._EskomId;
    }

    public void setUrlSegment(String urlSegment){
        this._UrlSegment = urlSegment;
    }
    public String getUrlSegment(){
        return this._UrlSegment;
    }
}
