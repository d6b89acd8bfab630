package com.miritix.services.cxense.recommendedContent;

public class CxenseUser
{
    private CxenseIds ids;

    public CxenseIds getIds() {
        return ids;
    }

    public void setIds(CxenseIds ids) {
        this.ids = ids;
    }

    @Override
    public String toString()
    {
        // Prints the ids object through its own toString.
        return "ClassPojo [ids = "+ids+"]";
    }
}
