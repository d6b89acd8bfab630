/*
 * Maps the three sports to fixed integer codes and back, and lets Jackson read either a name or a
 * code.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum SportType
{
    Rugby( 0 ),
    Cricket( 1 ),
    Football( 2 );

    private final int _value;

    private SportType( Integer value )
    {
        _value = value;
    }

    public int value()
    {
        return _value;
    }

    /**
     * Linear scan over values(); an unknown code such as 7 throws IllegalArgumentException.
     */
    public static SportType fromInt( int value )
    {
        for( SportType type : SportType.values() )
        {
            if( value == type.value() )
            {
                return type;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Tries a case-insensitive name first, so "cricket" gives Cricket; otherwise parses a number,
     * so "2" gives Football; any other input, null included, ends in IllegalArgumentException.
     */
    @JsonCreator
    public static SportType fromString( String s )
    {
        for( SportType type : SportType.values() )
        {
            if( type.name().equalsIgnoreCase( s ) )
            {
                return type;
            }
        }

        try
        {
            return fromInt( Integer.parseInt( s ) );
        }
        catch( Exception ex )
        {
        }

        throw new IllegalArgumentException();
    }

    /**
     * Returns the code, not the name: Rugby prints as "0".
     */
    @Override
    public String toString()
    {
        return "" + _value;
    }
}
