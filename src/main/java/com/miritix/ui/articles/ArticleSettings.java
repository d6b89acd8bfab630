/*
 * Global feature switches for article screens, each public, static, mutable and true by default,
 * so any code can toggle them.
 */
package com.miritix.ui.articles;

public class ArticleSettings {

    public static boolean commentsEnabled = true;
    public static boolean dateStampEnabled = true;
    public static boolean favouritesEnabled = true;
    public static boolean featuredAdEnabled = true;
    public static boolean relatedEnabled = true;
    public static boolean shareEnabled = true;
    public static boolean showKeywords = true;
}
