/*
 * Lists the load-shedding stages None to Four, tied to the ints 0 to 4. Lookups work by int or by
 * name, and toString writes the int, so Four prints as "4".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum Stage
    {
        None(0),
        //
        // Summary:
        //     The stage 1.
        One(1),
        //
        // Summary:
        //     The stage 2.
        Two(2),
        //
        // Summary:
        //     The stage 3.
        Three(3),
        //
        // Summary:
        //     The stage 4.
        Four(4);
    	
        private final int _value;
        
    	Stage(Integer value){
    		_value = value;
    	}
    	
    	public int value() {
    		return _value;
    	}
    	
    	/**
    	 * Returns the constant with that value; an int outside 0 to 4 throws
    	 * IllegalArgumentException.
    	 */
    	public static Stage fromInt(int value){
    		for (Stage stage : values())
    	    {
    	        if (value == stage.value()) return stage;
    	    }
    		throw new IllegalArgumentException();
    	}
    	
        // Accepts either the stage name or its numeric value.
        @JsonCreator
        public static Stage fromString(String value){
        	// Names match case-insensitively, so "three" gives Three; otherwise "3" is parsed as
        	// an int and also gives Three.
        	for (Stage stage : values())
    	    {
    	        if (stage.name().equalsIgnoreCase(value)) return stage;
    	    }
        	// Null, non-numeric or out-of-range text all end in IllegalArgumentException.
        	try
        	{
        		return fromInt(Integer.parseInt(value));
        	}
        	catch (Exception e)
        	{
        		throw new IllegalArgumentException();
        	}
    	}
        
        @Override
        public String toString() {
        	return "" + _value;
        }
    }
