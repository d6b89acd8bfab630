/*
 * Colour helpers that darken a colour by scaling its channels and classify lightness with a
 * luma-weighted darkness score. They also resolve a section's or category's primary and
 * contrasting colour strings, falling back to the first configured section. String inputs go
 * through Color.parseColor, which throws IllegalArgumentException on formats it does not
 * recognise.
 */
package com.miritix.ui;

import android.graphics.Color;

import app.StringUtils;

import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;

import java.util.List;

public class ColorUtil
{

    /**
     * Alpha is kept and each RGB channel is scaled, truncated and floored at 0. For example, red
     * 200 with factor 0.8 gives 160.
     */
    public static int darker(int color, float factor)
    {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    public static boolean isLightColor(String color)
    {
        return isLightColor(Color.parseColor(color));
    }

    public static boolean isWhite(String color)
    {
        return isWhite(Color.parseColor(color));
    }

    public static boolean isWhite(int color)
    {
        return getDarkness(color) < 0.05;
    }

    public static boolean isLightColor(int color)
    {
        return getDarkness(color) < 0.15;

    }

    private static double getDarkness(int color)
    {
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);

        // The score is 0 for white and 1 for black, and grey 128 gives about 0.498. Yellow
        // (255,255,0) scores about 0.114, so it counts as light (below 0.15) but not white (below
        // 0.05).
        return 1 - (0.299 * R + 0.587 * G + 0.114 * B) / 255;
    }

    public static String getColor(CmsSection section)
    {
        String color = null;

        if(section != null)
            color = section.getColor();

        if(StringUtils.isNotEmpty(color))
        {
            return color;
        }
        else
        {
            List<CmsSection> sections = CmsApp.config().getSections();
            // Requires at least one configured section. An empty list throws
            // IndexOutOfBoundsException.
            return sections.get(0).getColor();
        }
    }

    public static String getSecondaryColor(CmsSection section)
    {

        String color = getColor(section);

        String secondary = section != null ? section.getSecondaryColor() : null;

        // An explicit secondary colour wins. Otherwise it is black on a light primary and white on
        // a dark one, and the primary is returned only when it is null.
        if(secondary != null)
            return secondary;
        else if(color != null && isLightColor(color))
            return "#000000";
        else if(color != null && !isLightColor(color))
            return "#FFFFFF";


        return color;
    }

    public static String getSecondaryColor(CmsCategory category)
    {
        CmsSection section = null;

        // A null category uses the first section. A category whose section is null passes null on,
        // and getSecondaryColor then resolves the primary from the first section.
        if(category != null)
            section = category.getSection();
        else
        {
            List<CmsSection> sections = CmsApp.config().getSections();
            section = sections.get(0);
        }


        return getSecondaryColor(section);
    }

    public static String getColor(CmsCategory category)
    {

        CmsSection section = null;

        if(category != null)
            section = category.getSection();


        if(section == null)
        {
            List<CmsSection> sections = CmsApp.config().getSections();
            section = sections.get(0);
        }


        return getColor(section);
    }

    public static String getSecondaryColor()
    {

        {

            // Constant black, independent of any section.
            return "#000000";
        }

    }
}
