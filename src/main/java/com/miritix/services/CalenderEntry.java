/*
 * Holds one calendar entry for JSON transfer: zone, stage and its display name, supplier, and the
 * date with start and end times. Each field carries an explicit JSON key, and the accessors only
 * read or replace that field.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CalenderEntry {

    /**
     * The key is the capitalised "ZoneId", and Jackson matches keys case-sensitively by default.
     * The boxed Integer means a missing key leaves the field null rather than 0.
     */
    @JsonProperty("ZoneId")
	private java.lang.Integer _ZoneId;
    
	public void setZoneId(Integer value){_ZoneId = value;}
    public Integer getZoneId(){ return _ZoneId;}

    @JsonProperty("Stage")
	private Stage _Stage;
    
	public void setStage(Stage value){_Stage = value;}
    public Stage getStage(){ return _Stage;}

    @JsonProperty("Supplier")
	private SupplierEnum _Supplier;
    
	public void setSupplier(SupplierEnum value){_Supplier = value;}
    public SupplierEnum getSupplier(){ return _Supplier;}


    @JsonProperty("StageDisplayName")
	private java.lang.String _StageDisplayName;
    
	public void setStageDisplayName(String value){_StageDisplayName = value;}
    public String getStageDisplayName(){ return _StageDisplayName;}

    @JsonProperty("Date")
	private DateUTC _Date;
    
	public void setDate(DateUTC value){_Date = value;}
    public DateUTC getDate(){ return _Date;}


    @JsonProperty("StartTime")
	private DateUTC _StartTime;
    
	public void setStartTime(DateUTC value){_StartTime = value;}
    public DateUTC getStartTime(){ return _StartTime;}

    @JsonProperty("EndTime")
	private DateUTC _EndTime;
    
	public void setEndTime(DateUTC value){_EndTime = value;}
    public DateUTC getEndTime(){ return _EndTime;}



}
