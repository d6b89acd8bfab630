package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Source of a comment, with a fixed numeric code for each constant. The codes are what toString
 * writes out, so reordering the constants is harmless but changing a number is not.
 */
public enum CommentSourceType {

    /**
     * Comment was posted from the web.
     */
	
	Web(0),
    /**
     * Comment was posted from any mobile device.
     */
	Mobile(1),

    /**
     * Comment was posted from News24 iPhone app.
     */
	News24iPhoneApp(2),

    /**
     * Comment was posted from News24 iPad app.
     */
	News24iPadApp(3),

    /**
     * Comment was posted from News24 mobile site.
     */
	News24MobileSite(4),

    /**
     * Comment was posted from News24 Android app.
     */
	News24AndroidApp(5),

    /**
     * Comment was posted from News24 Blackberry app.
     */
	News24BlackberryApp(6),

    /**
     * Comment was posted from News24 Windows Phone app.
     */
	News24WindowsPhoneApp(7),

    /**
     * Comment was posted from Food24 iPhone app.
     */
	Food24iPhoneApp(8);
    private final int _value;

    private CommentSourceType(Integer z){ _value = z; }

    public int value(){ return _value; }

    /**
     * Linear search by code. A code that has no constant throws IllegalArgumentException rather
     * than returning null.
     */
    public static CommentSourceType fromInt(int from){
    for (CommentSourceType b : values()) {
      if (from == b.value()) {
        return b;
      }
    }
    throw new IllegalArgumentException();
  }

	/**
	 * Jackson builds the enum through this method, so JSON may hold either the name in any letter
	 * case or the numeric code. For example, "mobile" and "1" both give Mobile.
	 */
	@JsonCreator
    public static CommentSourceType fromString(String from){
    for (CommentSourceType b : values()) {
      if (b.name().equalsIgnoreCase(from)) {
        return b;
      }
    }
    
    // A null or non-numeric string, or a number with no constant, ends as an
    // IllegalArgumentException with no message. The original cause is discarded.
    try{
    	return fromInt(Integer.parseInt(from));
	}catch (Exception e) {
		throw new IllegalArgumentException();
	}
  }

  /**
   * Returns the numeric code, not the name, so Mobile prints as "1". fromString accepts that form
   * back.
   */
  @Override
  public String toString(){
  	return _value + "";
  }
}
