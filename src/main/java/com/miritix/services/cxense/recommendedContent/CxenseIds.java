/*
 * Holds one usi string as a bean with a getter and setter, and toString prints it in brackets.
 */
package com.miritix.services.cxense.recommendedContent;

public class CxenseIds
{
    private String usi;

    public String getUsi() {
        return usi;
    }

    public void setUsi(String usi) {
        this.usi = usi;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [usi = "+usi+"]";
    }
}
