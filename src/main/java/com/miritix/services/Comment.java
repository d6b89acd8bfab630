/*
 * Carries one reader comment as JSON. It is the element type of the comment listing replies and
 * also the body sent when a comment is posted. Each field maps to the camel-case key in its
 * annotation, and every accessor simply reads or replaces its field. Numbers are boxed Integers,
 * so absent keys stay null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Comment {

    @JsonProperty("id")
	private java.lang.String _id;

    @JsonProperty("creationDate")
	private java.lang.String _creationDate;

    @JsonProperty("author")
	private java.lang.String _author;

    @JsonProperty("rapUserId")
	private java.lang.String _rapUserId;

    @JsonProperty("email")
	private java.lang.String _email;

    @JsonProperty("body")
	private java.lang.String _body;

    @JsonProperty("rating")
	private Integer _rating;

    @JsonProperty("status")
	private Integer _status;

    /**
     * Replies nest recursively as full Comment objects, forming a tree. The getter returns the
     * held list itself, so changes made through it change this comment.
     */
    @JsonProperty("childComments")
	private ArrayList<Comment> _childComments;

    /**
     * parentId points to another comment by its id string, a flat link alongside the nested
     * childComments.
     */
    @JsonProperty("parentId")
	private java.lang.String _parentId;

    @JsonProperty("profileType")
	private Integer _profileType;

        
    @JsonProperty("profilePic")
	private java.lang.String _profilePic;

    @JsonProperty("profileUrl")
	private java.lang.String _profileUrl;

    /**
     * Read through CommentSourceType.fromString, which accepts a constant name in any letter case
     * or the constant's number as text. For example "mobile" and "1" both give Mobile, and any
     * other text throws IllegalArgumentException.
     */
    @JsonProperty("source")
	private CommentSourceType _source;

    @JsonProperty("appName")
	private java.lang.String _appName;

    @JsonProperty("token")
	private java.lang.String _token;

    @JsonProperty("likes")
	private Integer _likes;

    @JsonProperty("dislikes")
	private Integer _dislikes;

    public void setId(String value){_id = value;}
    public String getId(){ return _id;}


    public void setCreationDate(String value){_creationDate = value;}
    public String getCreationDate(){ return _creationDate;}


    public void setAuthor(String value){_author = value;}
    public String getAuthor(){ return _author;}


    public void setRapUserId(String value){_rapUserId = value;}
    public String getRapUserId(){ return _rapUserId;}


    public void setEmail(String value){_email = value;}
    public String getEmail(){ return _email;}


    public void setBody(String value){_body = value;}
    public String getBody(){ return _body;}


    public void setRating(Integer value){_rating = value;}
    public Integer getRating(){ return _rating;}


    public void setStatus(Integer value){_status = value;}
    public Integer getStatus(){ return _status;}


    public void setChildComments(ArrayList<Comment> value){_childComments = value;}
    public ArrayList<Comment> getChildComments(){ return _childComments;}


    public void setParentId(String value){_parentId = value;}
    public String getParentId(){ return _parentId;}


    public void setProfileType(Integer value){_profileType = value;}
    public Integer getProfileType(){ return _profileType;}

    public void setProfilePic(String value){_profilePic = value;}
    public String getProfilePic(){ return _profilePic;}


    public void setProfileUrl(String value){_profileUrl = value;}
    public String getProfileUrl(){ return _profileUrl;}


    public void setSource(CommentSourceType value){_source = value;}
    public CommentSourceType getSource(){ return _source;}


    public void setAppName(String value){_appName = value;}
    public String getAppName(){ return _appName;}


    public void setToken(String value){_token = value;}
    public String getToken(){ return _token;}

    public void setLikes(Integer value){_likes = value;}
    public Integer getLikes(){ return _likes;}

    public void setDislikes(Integer value){_dislikes = value;}
    public Integer getDislikes(){ return _dislikes;}
}
