/*
 * Static helpers that resolve site names from article site ids and detect live-update articles.
 * The id-to-name table is built on first use unless replaced through setCxenseSites. A null or
 * unknown id falls back to a configurable default name.
 */
package com.miritix.cms;

import com.miritix.services.Article;

import java.util.HashMap;

public class CmsUtil {

    private static String defaultSiteName = "News24";
    /**
     * Stays null until getCxenseSites builds the built-in table or setCxenseSites supplies one.
     * Setting it to null makes the next lookup rebuild the built-in table.
     */
    private static HashMap<Integer, String> mCxenseSites;//todo: don't hardcode this list

    private static String getDefaultCxenseSiteName(){
        return defaultSiteName;
    }

    public static void setDefaultCxenseSiteName(String defaultName){
        defaultSiteName = defaultName;
    }

    /**
     * Checks if a given article is a live update article
     * @param article the article to check
     * @return true if passed in article is a live update article
     */
    public static boolean isLiveUpdateArticle(Article article) {
        // Checks the "Live" key and then the "live" key, matching "updates" case-insensitively.
        // For example, {"live":"UPDATES"} gives true, while a null article or null properties give
        // false.
        return (article != null &&
                (article.getExtendedProperties() != null && article.getExtendedProperties().containsKey("Live")) &&
                        ("updates".equalsIgnoreCase(article.getExtendedProperties().get("Live")))) ||
                (article != null &&
                        (article.getExtendedProperties() != null && article.getExtendedProperties().containsKey("live")) &&
                                ("updates".equalsIgnoreCase(article.getExtendedProperties().get("live"))));
    }


    public static String getSiteName(Article article) {
        return getSiteName(article.getSiteId());
    }

    /**
     * Sets the cxense site list, replacing the built-in one.
     * @param cxenseSites list of sites configuration
     */
    public static void setCxenseSites(HashMap<Integer, String> cxenseSites) {
        mCxenseSites = cxenseSites;
    }

    /**
     * Example: id 6 has no entry in the built-in table, so the default name is returned, the same
     * as for a null id.
     */
    public static String getSiteName(Integer siteId) {
        if (siteId == null) return getDefaultCxenseSiteName();

        if (getCxenseSites().containsKey(siteId)) {
            return getCxenseSites().get(siteId);
        }
        return getDefaultCxenseSiteName();
    }

    public static HashMap<Integer, String> getCxenseSites() {
        if (mCxenseSites == null) {
            initCxenseSites();
        }
        return mCxenseSites;
    }

    /**
     * Replaces mCxenseSites with a new map. Ids with no entry here, such as 6 or 10, resolve to
     * the default name.
     */
    private static void initCxenseSites() {
        mCxenseSites = new HashMap<Integer, String>();

        mCxenseSites.put(1, "Wheels");
        mCxenseSites.put(2, "Parent");
        mCxenseSites.put(3, "Sport");
        mCxenseSites.put(4, "Channel");
        mCxenseSites.put(5, "News24");
        mCxenseSites.put(7, "Nuus24");
        mCxenseSites.put(8, "DieBurger");
        mCxenseSites.put(9, "Beeld");
        mCxenseSites.put(11, "CityPress");
        mCxenseSites.put(13, "Women24");
        mCxenseSites.put(15, "Food24");
        mCxenseSites.put(17, "Fin24");
        mCxenseSites.put(18, "Sake");
        mCxenseSites.put(19, "Health24");
        mCxenseSites.put(20, "Isizulu");
        mCxenseSites.put(21, "Kenya");
        mCxenseSites.put(23, "Nigeria");
        mCxenseSites.put(41, "Traveller24");

    }

}
