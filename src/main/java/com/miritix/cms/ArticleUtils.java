package com.miritix.cms;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared cache of categories keyed by breadcrumb or id. It is a synchronized map because it is
 * read and filled from several callers.
 */
public class ArticleUtils {
    public static Map<String, CmsCategory> categoryMap = Collections
            .synchronizedMap(new HashMap<String, CmsCategory>());

    /**
     * True when some category id extends this id as a prefix without being equal,
     * case-insensitively. For example "a|b" is a parent of "a|b|c". Any exception, including a
     * null id or list, is logged and gives false.
     */
    public static boolean isCategoryParent(String id, List<CmsCategory> categories) {
        try {
            for (CmsCategory category : categories) {
                String childId =
                        StringUtils.isNotEmpty(category.getId()) ?
                                category.getId().toLowerCase() : null;
                if (StringUtils.isNotEmpty(childId) &&
                        !childId.equals(id.toLowerCase()) &&
                        childId.startsWith(id.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
            App.log().error(ArticleUtils.class, e);
        }

        return false;
    }

    /**
     * Get the category string to display on the category button. It gets the category from the
     * breadcrumb and if a sub-category exists, it displays that instead of the category in some
     * cases
     *
     * @param defaultString default string to display on failure
     * @param article the article from which we will get the breadcrumb
     * @return the string to display on the category button
     */
    public static String getCategoryForButton(String defaultString, Article article) {
        // The breadcrumb is split on both '/' and '|'. The second segment is preferred because the
        // first is the site, e.g. "News24|Sport|Soccer" gives "Sport".
        CmsCategory category = getCategory(article.getCategoryBreadCrumb());
        String[] categories = StringUtils.isNotEmpty(article.getCategoryBreadCrumb()) ?
                article.getCategoryBreadCrumb().replace("/", "|").split("\\|") :
                new String[0];

        if (category != null) {
            if (StringUtils.isNotEmpty(category.getId())) {
                defaultString = category.getName();
            } else if(categories.length > 0) {
                defaultString = categories.length > 1 ? categories[1] : categories[0];
            }

            // A "tagName" extra overrides every other choice. Otherwise a parent category shows
            // its section name.
            if(category.getExtras() != null && category.getExtras().containsKey("tagName")){
                defaultString = (String) category.getExtras().get("tagName");
            } else if(category.getSection() != null &&
                    ArticleUtils.isCategoryParent(category.getId(),
                            category.getSection().getCategories()) &&
                    !defaultString.equals(category.getSection().getName())){
                defaultString = category.getSection().getName();
            }

        } else if(categories.length > 0) {
            defaultString = categories.length > 1 ? categories[1] : categories[0];
        }

        // The result is always upper-cased. If it is empty, the last breadcrumb segment is used
        // instead.
        if (StringUtils.isNotEmpty(defaultString)) {
            defaultString = defaultString.toUpperCase();
        } else {
            defaultString = getCategoryStringFromBc(article.getCategoryBreadCrumb())
                            .toUpperCase();
        }

        return defaultString;
    }

    /**
     * Will return a cached category, or null if not found
     *
     * @param breadCrumb a category breadcrumb
     * @return the category, or null
     */
    public static CmsCategory getCategory(String breadCrumb) {
        String id = breadCrumb;
        int i = 0;
        CmsCategory cachedCategory;
        CmsCategory category;
        do {

            // A null breadcrumb is passed to the map and the config as null and falls through to
            // returning null.
            cachedCategory = categoryMap.get(id);

            if (cachedCategory != null) {
                category = cachedCategory;
                if (!id.equals(breadCrumb)) {
                    categoryMap.put(breadCrumb, category);
                }
                return category;
            } else {
                category = CmsApp.config().category(id);
                if (category != null) {
                    categoryMap.put(id, category);
                    categoryMap.put(breadCrumb, category);
                } else if (id != null && id.contains("|")) {
                    /* we couldn't find this category, so we try and start cutting off the
                       breadcrumb at the back, until either we find something, or until we run out
                       of thing to try find that something in */
                    id = id.substring(0, id.lastIndexOf('|'));
                } else {
                    return category;
                }
            }
        } while (category == null && id != null && id.contains("|") && ++i < 5);

        return category;
    }

    /**
     * Gets the category name from the passed in breadcrumb
     *
     * @param breadCrumb category breadcrumb to convert to  category name
     * @return the category name or empty string
     */
    public static String getCategoryStringFromBc(String breadCrumb) {
        String problemArticleCategory;
        if (StringUtils.isEmpty(breadCrumb)) {
            return CmsApp.config().getSections().get(0).getName();
        }

        String[] split = breadCrumb.split("\\|");
        problemArticleCategory = split.length == 0 ? "" : split[split.length - 1];
        return problemArticleCategory;
    }

    /**
     * Returns the text before the first separator, with '|' treated like '/'. Empty input gives
     * "", and input without a separator is returned whole.
     */
    public static String getSiteNameFromBreadcrumb(String breadcrumb) {
        if (StringUtils.isEmpty(breadcrumb)) {
            return "";
        }

        breadcrumb = breadcrumb.replaceAll("\\|", "/"); //just incase they use the wrong format
        int indexOfSlash = breadcrumb.indexOf("/");
        if (indexOfSlash == -1) {
            return breadcrumb;
        } else {
            return breadcrumb.substring(0, indexOfSlash);
        }
    }

    /**
     * Drops the first segment and one trailing slash. "site/a/b/" gives "a/b". A site-only value
     * is returned as the site itself, not as "".
     */
    public static String removeSiteNameFromBreadcrumb(String breadcrumb) {
        if (StringUtils.isEmpty(breadcrumb)) {
            return "";
        }

        breadcrumb = breadcrumb.replaceAll("\\|", "/"); //just incase they use the wrong format
        int indexOfSlash = breadcrumb.indexOf("/");
        if (indexOfSlash == -1) {//breadcrumb is all site
            return breadcrumb;
        } else if (indexOfSlash == breadcrumb.length() - 1) {//breadcrumb is only site with slash
            return breadcrumb.substring(0, indexOfSlash);
        } else {
            breadcrumb = breadcrumb.substring(indexOfSlash+1, breadcrumb.length());
            if(breadcrumb.charAt(breadcrumb.length()-1) == '/'){
                breadcrumb = breadcrumb.substring(0, breadcrumb.length()-1);
            }
            return breadcrumb;
        }
    }

    /**
     * Returns the part before the first '|'. An id without '|' gives "".
     */
    public static String getSiteFromCategoryId(String category) {
        if (StringUtils.isEmpty(category)) {
            return "";
        }
        String retVal = "";
        int firstPipe = category.indexOf("|");
        if (firstPipe != -1) {
            retVal = category.substring(0, firstPipe);
        }
        return retVal;
    }

    /**
     * Returns everything after the first '|'. An id without '|' gives "", e.g. "s|a|b" gives
     * "a|b".
     */
    public static String removeSiteFromCategoryId(String category) {
        if (StringUtils.isEmpty(category)) {
            return "";
        }
        String retVal = "";
        int firstPipe = category.indexOf("|");
        if (firstPipe != -1) {
            retVal = category.substring(firstPipe + 1, category.length());
        }
        return retVal;
    }

    /**
     * Second segment of a category id, e.g. "s|a|b" gives "a". An id with no '|' gives "".
     */
    public static String getSectionFromCategoryId(String category) {
        if (StringUtils.isEmpty(category)) {
            return "";
        }
        String retVal = removeSiteFromCategoryId(category);
        int firstPipe = retVal.indexOf("|");
        if (firstPipe != -1) {
            retVal = retVal.substring(0, firstPipe);
        }
        return retVal;
    }

    /**
     * Last segment after the site is removed, only when at least two segments remain. "s|a|b"
     * gives "b", while "s|a" gives "".
     */
    public static String getSubCategoryFromCategoryId(String category) {
        if (StringUtils.isEmpty(category)) {
            return "";
        }
        String retVal = "";
        category = removeSiteFromCategoryId(category);
        int lastPipe = category.lastIndexOf("|");
        if (lastPipe != -1) {
            retVal = category.substring(lastPipe + 1, category.length());
        }
        return retVal;
    }
}
