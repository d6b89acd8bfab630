/*
 * Bundles the identifiers for an action on a comment (comment id, user, parent, token, site and
 * breadcrumb) with an action string and a flag for decrementing likes, for JSON transfer. Each
 * field maps to the key in its annotation through plain accessors.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommentParam {

    @JsonProperty("id")
	private java.lang.String _id;
    
	public void setId(String value){_id = value;}
    public String getId(){ return _id;}

    @JsonProperty("rapUserId")
	private java.lang.String _rapUserId;
    
	public void setRapUserId(String value){_rapUserId = value;}
    public String getRapUserId(){ return _rapUserId;}

    @JsonProperty("parentId")
	private java.lang.String _parentId;
    
	public void setParentId(String value){_parentId = value;}
    public String getParentId(){ return _parentId;}

    /**
     * The key is the all lower-case "decrementlikes", unlike the camel-case keys around it. As a
     * Boolean it stays null when absent.
     */
    @JsonProperty("decrementlikes")
	private Boolean _decrementlikes;
    
	public void setDecrementlikes(Boolean value){_decrementlikes = value;}
    public Boolean getDecrementlikes(){ return _decrementlikes;}

    @JsonProperty("token")
	private java.lang.String _token;
    
	public void setToken(String value){_token = value;}
    public String getToken(){ return _token;}

    @JsonProperty("action")
	private java.lang.String _action;
    
	public void setAction(String value){_action = value;}
    public String getAction(){ return _action;}

    @JsonProperty("site")
	private java.lang.String _site;
    
	public void setSite(String value){_site = value;}
    public String getSite(){ return _site;}

    /**
     * The key is "breadCrumb" with a capital C and must appear in the JSON exactly as written.
     */
    @JsonProperty("breadCrumb")
	private java.lang.String _breadCrumb;
    
	public void setBreadCrumb(String value){_breadCrumb = value;}
    public String getBreadCrumb(){ return _breadCrumb;}



}
