/*
 * Prepares data for an Oovvuu video embed in article templates. cacheOovvuuComponents fetches the
 * configured components in the background and stores each one, serialized, under a cache key built
 * from its config map key. populateOovvuuArgs later reads the entry for an article's site id and
 * finds the item named App. From it, it copies the script URL, the section visibility flags, the
 * body position and the ad keyword meta tags into the template data model. One shared timestamp in
 * preferences records the last successful fetch for all components.
 */
package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.services.Article;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.ui.CmsApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OovvuuUtils {
    private static final String OOVVUU_BODY_COMPONENT_NAME = "Body";
    private static final String OOVVUU_FOOTER_COMPONENT_NAME = "Footer";
    private static final String OOVVUU_HEADER_COMPONENT_NAME = "Header";
    private static final String OOVVUU_APP_COMPONENT_NAME = "App";
    private static final String OOVVUU_CACHE_COMP = "oovvuu_comp_";
    private static final String OOVVUU_CACHE_LAST_UPDATE = "oovvuu_comp.updated";
    /**
     * Read once when the class is loaded and not reassigned in this class.
     */
    private static Map<Integer, String> oovuuEntries = CmsApp.config().getOovuuMap();


    public static void cacheOovvuuComponents() {
        // All checks and fetch requests start on a background thread; results arrive later through
        // the component callbacks.
        Ui.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if(oovuuEntries != null && !oovuuEntries.isEmpty()) {

                    // Treated as milliseconds, since it is added to a currentTimeMillis timestamp;
                    // a non-numeric config value makes Long.valueOf throw NumberFormatException.
                    final long oovuuCacheInterval = Long.valueOf(CmsApp.config().getOovvuuCacheInterval());
                    long lastUpdate = App.prefs().get(OOVVUU_CACHE_LAST_UPDATE, 0L);

                    for(Map.Entry<Integer, String> entry : oovuuEntries.entrySet()) {
                        String cacheKey = OOVVUU_CACHE_COMP + entry.getKey();

                        // A component is refetched when nothing has ever been fetched, when the
                        // shared timestamp is older than the interval, or when its own cache entry
                        // is missing. For example, with an interval of 3600000 and a last update
                        // at time T, a check at T plus 3600001 refetches every entry.
                        if(lastUpdate == 0L || lastUpdate + oovuuCacheInterval < System.currentTimeMillis() || !Cache.exists(cacheKey)) {
                            String componentName = entry.getValue();
                            if(StringUtils.isNotEmpty(componentName))
                                fetchComponent(componentName, cacheKey, oovuuCacheInterval);
                        }
                    }
                }
            }
        });
    }

    private static void fetchComponent(final String componentName, final String cacheKey, final long oovuuCacheInterval) {
        // When offline, nothing is requested, and the existing cache entry and timestamp stay as
        // they are.
        if (App.isOnline()) {
            Cms.instance().componentService().getComponent(componentName, new Callback<Component>() {
                @Override
                public void onResult(Component result) {
                    Cache.add(cacheKey,
                            App.serialize(result),
                            null,
                            oovuuCacheInterval);

                    // One success moves the shared timestamp forward for every component, not just
                    // this one.
                    App.prefs().set(OOVVUU_CACHE_LAST_UPDATE, System.currentTimeMillis());
                }

                @Override
                public void onError(Throwable ex) {
                    App.log().error(OovvuuUtils.class.getSimpleName(), ex);
                }
            }, false, false);
        }
    }

    public static void populateOovvuuArgs(Article article, HashMap<String, Object> dataModel) {
        // The lookup uses the article's site id, which matches the config map keys used when
        // caching.
        String cacheKey = OOVVUU_CACHE_COMP + article.getSiteId();
        // Proceeds for type 2 articles, and for any article whose site has a cached component.
        if (article.getType().intValue() == 2
                || Cache.exists(cacheKey)) {
            String json = Cache.get(cacheKey, String.class);
            Component component = App.deserialize(json, Component.class);
            processOovvuuComponent(component, article, dataModel);
        }
    }

    private static void processOovvuuComponent(Component comp, Article a, HashMap<String, Object> dataModel) {
        if (comp != null) {
            List<ComponentItem> componentItems = comp.getItems();
            ComponentItem app = null;
            // The first item named App, ignoring case, is used; if there is none, nothing is added
            // to the data model.
            for (ComponentItem item : componentItems) {
                if (item.getName().equalsIgnoreCase(OOVVUU_APP_COMPONENT_NAME)) {
                    app = item;
                    break;
                }
            }

            insertTemplateVars(app, a, dataModel);
        }
    }

    private static void insertTemplateVars(ComponentItem app, Article a, HashMap<String, Object> dataModel) {
        if (app != null) {
            String scriptUrl = app.getUrl();
            // Without a script URL nothing is added, not even the keyword meta tags.
            if(StringUtils.isEmpty(scriptUrl))
                return;

            // Store the script URL and set any visibility flags
            dataModel.put("oovvuuScript", scriptUrl);

            List<ComponentItem> secondLevelItems = app.getSecondLevelItems();
            if (secondLevelItems != null) {
                for (ComponentItem item : secondLevelItems) {
                    if (item.getName().equalsIgnoreCase(OOVVUU_HEADER_COMPONENT_NAME))
                        dataModel.put("showOovvuuHeader", true);
                    else if (item.getName().equalsIgnoreCase(OOVVUU_BODY_COMPONENT_NAME)) {
                        dataModel.put("showOovvuuBody", true);
                        // property1 must hold an integer string; otherwise Integer.valueOf throws
                        // and the remaining items are not processed.
                        dataModel.put("oovuuBodyPosition", Integer.valueOf(item.getProperty1()));
                    } else if (item.getName().equalsIgnoreCase(OOVVUU_FOOTER_COMPONENT_NAME))
                        dataModel.put("showOovvuuFooter", true);
                }
            }

            insertOovvuuKeywordMetaTags(a, dataModel);
        }
    }

    private static void insertOovvuuKeywordMetaTags(Article a, HashMap<String, Object> dataModel) {
        Map<String, ArrayList<String>> keywords = a.getKeywords();
        if (keywords != null && !keywords.isEmpty()) {
            List<String> metaTags = new ArrayList<>();
            for (Map.Entry<String, ArrayList<String>> entry : keywords.entrySet()) {
                // Keys and values are escaped for use inside a double-quoted HTML attribute; a key
                // with an empty value list gets an empty content attribute.
                String keyMetaTag = "<meta name=\"ad:keyword:" + escapeAttribute(entry.getKey()) + "\" " + "content=\"";
                String separator = "";
                for (String value : entry.getValue()) {
                    // Values are joined with a comma, so a and b become content="a,b".
                    keyMetaTag += separator + escapeAttribute(value);
                    separator = ",";
                }
                keyMetaTag += "\"/>";
                metaTags.add(keyMetaTag);
            }

            if (metaTags != null && !metaTags.isEmpty())
                dataModel.put("oovvuuKeywordMetaTags", metaTags);
        }
    }

    private static String escapeAttribute(String value) {
        // String.valueOf turns a null value into the text null instead of failing. For example,
        // Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
