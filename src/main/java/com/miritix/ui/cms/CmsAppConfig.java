/*
 * Holds the deserialized CMS app configuration and builds lookup tables over it: sections by id,
 * categories by lowercased id, categories by section id plus url, and Oovvuu component ids by site
 * id. init builds the tables from whatever the fields hold when it runs. It maps sections first,
 * because the category pass reads sectionMap to attach cached categories to their sections. It
 * then fills the static section-category table and the Oovvuu map, and makes sure push settings
 * exist. addCategory writes the whole category list as a JSON array to SqlCache under the
 * categories key, and initCategoryMap merges that cached array back on the next init.
 */
package com.miritix.ui.cms;

import android.support.annotation.NonNull;
import android.util.Log;

import app.StringUtils;

import com.miritix.ads.AdConfig;
import com.miritix.analytics.CxensePlugin;
import com.miritix.app.App;
import com.miritix.app.config.AppConfigBase;
import com.miritix.cache.CacheEntry;
import com.miritix.cache.SqlCache;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.push.PushConfig;
import com.miritix.push.PushConfigSettingList;
import com.miritix.ui.R;
import com.miritix.ui.config.AnalyticsConfig;
import com.miritix.ui.config.Routes;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CmsAppConfig extends AppConfigBase {

	public static final String CACHE_KEY_CATEGORIES = "categories";
	private static final String TAG = "CmsAppConfig";
	private static final String PREF_CAT_LARGE_IMG = "cat.largeimage";
	private static final String PREF_ARTICLE_IMG = "article.img";

	private PushConfig pushConfig;
	private Routes routes;

	/**
	 * Keyed by section id exactly as given, unlike categoryMap, whose keys are lowercased category
	 * ids.
	 */
	Map<String, CmsSection> sectionMap = new HashMap<>();
	Map<String, CmsCategory> categoryMap = new HashMap<>();
	PushConfigSettingList pushSettings;

	private String siteName;
	String searchSiteFilter;
	private String baseUrl;
	private String version;
	private AnalyticsConfig analytics;
	private String commentLoginMessage;

	/**
	 * Ordered list behind categoryMap; initSectionsMap, initCategoryMap and addCategory append to
	 * it, and addCategory serializes all of it to the cache.
	 */
	private ArrayList<CmsCategory> categories = new ArrayList<>();

	Map<String, String> nativeAI = new HashMap<>();
	private boolean useNewArticleTemplate = true;

	AdConfig adConfig;
	List<CmsSection> sections = new ArrayList<>();

	/**
	 * Bound to the JSON key "site", not "sites".
	 */
	@JsonProperty("site")
	ArrayList<SiteEntry> sites = new ArrayList<>();

	private String cxensePersistedQueryId;
	private String cxenseRecommendationWidgetID;
	ArrayList<CxensePlugin.ConfigEntry> cxense = new ArrayList<>();

	/**
	 * Bound to the JSON key "oovvuu"; initOovuuMap turns these entries into oovuuMap.
	 */
	@JsonProperty("oovvuu")
	ArrayList<OovvuuEntry> oovuu = new ArrayList<>();

	/**
	 * Site id to Oovvuu component id; when two entries share a site id, the later one wins.
	 */
	Map<Integer, String> oovuuMap = new HashMap<>();

	private String oovvuuCacheInterval;

	public static class SiteEntry {
		String name;
		int siteId;
		String mobileUrl;
		String siteUrl;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getSiteId() {
			return siteId;
		}

		public void setSiteId(int siteId) {
			this.siteId = siteId;
		}

		public String getMobileUrl() {
			return mobileUrl;
		}

		public void setMobileUrl(String mobileUrl) {
			this.mobileUrl = mobileUrl;
		}

		public String getSiteUrl() {
			return siteUrl;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}

	public static class OovvuuEntry {
		String name;
		int siteId;
		String oovvuuComponentId;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getSiteId() {
			return siteId;
		}

		public void setSiteId(int siteId) {
			this.siteId = siteId;
		}

		public String getOovvuuComponentId() {
			return oovvuuComponentId;
		}

		public void setOovvuuComponentId(String oovvuuComponentId) {
			this.oovvuuComponentId = oovvuuComponentId;
		}
	}


	public abstract String serviceUsername();

	public abstract String servicePassword();

	// region Populate methods
	static Map<String, CmsCategory> sectionCategoryMap = Collections.synchronizedMap(new HashMap<>());

	public void init() {
		super.init();

		// Init our section/category maps
		initSectionsMap();
		// This clears categoryMap and then puts back the entries from the categories list before
		// reading the cached categories.
		initCategoryMap();
		// Must follow initSectionsMap because it walks sectionMap. The table is static and
		// synchronized, so every instance's init adds to the same keys, and getCategoryFromSection
		// can read it without an instance.
		mapAppConfigToSectionCategoryMap();
		initOovuuMap();

		try {
			// Makes getPushSettings non-null after init; any exception from the logging calls is
			// logged rather than thrown.
			if (pushSettings == null) {
				pushSettings = new PushConfigSettingList();
				App.log().warn(this, "push settings were null");
				App.log().warn(this, "push settings now %s", pushSettings.getItems().toString());
			} else {
				App.log().warn(this, "push settings currently %s", pushSettings.getItems());
			}
		} catch (Exception ex) {
			App.log().error(this, ex);
		}
	}

	public boolean isPhone() {
		return true;
	}

	public void initSectionsMap() {
		sectionMap.clear();

		for (CmsSection s : sections) {

			// Map the section to its ID
			sectionMap.put(s.getId(), s);

			// Map all categories to the section
			for (CmsCategory c : s.getCategories()) {
				c.setSection(s);

				// A category without an id gets one from its url with slashes turned into pipes,
				// e.g. "news/local" becomes "news|local".
				if (c.getId() == null) {
					c.setId(c.getUrl().replaceAll("/", "|"));
				}

				// Only the first category with a given lowercased id is mapped and appended. A
				// category listed under two sections therefore keeps its first copy in the map,
				// though setSection has already run on each copy.
				if (categoryMap.get(c.getId().toLowerCase()) == null) {
					categoryMap.put(c.getId().toLowerCase(), c);
					categories.add(c);
				}
			}
		}

	}

	public void initCategoryMap() {
		categoryMap.clear();
		// Rebuilds the map from the list first, so cached entries are compared against every id
		// already known.
		for (CmsCategory c : categories) {
			categoryMap.put(c.getId().toLowerCase(), c);
		}

		try {
			CacheEntry entry = SqlCache.get(CACHE_KEY_CATEGORIES);
			if (entry != null) {
				// Reads the array that addCategory writes.
				ArrayList<CmsCategory> newCats = App.deserialize(entry.data, new TypeReference<ArrayList<CmsCategory>>() {
				});
				if (newCats != null) {
					for (CmsCategory c : newCats) {
						// Skips ids already in the map, which holds the categories list and the
						// ids added in this pass.
						if (categoryMap.get(c.getId().toLowerCase()) == null) {
							// Attaches the cached category through sectionMap, so initSectionsMap
							// has to have run first; an unknown section id leaves the section
							// null.
							if (StringUtils.isNotEmpty(c.getSectionId()))
								c.setSection(sectionMap.get(c.getSectionId()));

							categoryMap.put(c.getId().toLowerCase(), c);
							categories.add(c);
						}
					}
				}
			}
		} catch (Exception ex) {
		}

		// In this final pass, a category with no ad zone falls back to its url. Re-putting every
		// entry means that of two list entries with the same lowercased id, the later one is kept
		// in the map.
		for (CmsCategory c : categories) {
			categoryMap.put(c.getId().toLowerCase(), c);
			if (StringUtils.isEmpty(c.getAdZone())) {
				c.setAdZone(c.getUrl());
			}
		}

	}

	private void mapAppConfigToSectionCategoryMap() {
		Set<String> sectionKeys = sectionMap.keySet();
		for (String key : sectionKeys) {
			CmsSection section = sectionMap.get(key);

			for (CmsCategory category : section.getCategories()) {
				// Keys are section id, a dot and the category url, lowercased; section "Sport"
				// with url "/Rugby" gives "sport./rugby". Keys are overwritten but never cleared.
				StringBuilder keyToInsert = new StringBuilder();
				keyToInsert.append(section.getId());
				keyToInsert.append(".");
				keyToInsert.append(category.getUrl());

				String key1 = keyToInsert.toString().toLowerCase();
				sectionCategoryMap.put(key1, category);
				Log.d(TAG, String.format("Adding %s as a key to sectionCategoryMap", key1));
			}
		}
	}

	private void initOovuuMap() {
		ArrayList<OovvuuEntry> entries = getOovuu();
		// Entries are added without clearing the map first, so pairs from an earlier init stay in
		// place.
		for (OovvuuEntry entry : entries) {
			oovuuMap.put(entry.getSiteId(), entry.getOovvuuComponentId());
		}
	}

	/**
	 * Builds the same lowercased key as mapAppConfigToSectionCategoryMap, so it returns null until
	 * some init has added that section and url pair.
	 */
	public static CmsCategory getCategoryFromSection(@NonNull String sectionId, @NonNull String categoryUrl) {
		StringBuilder keyToSearch = new StringBuilder();
		keyToSearch.append(sectionId);
		keyToSearch.append(".");
		keyToSearch.append(categoryUrl);

		String key1 = keyToSearch.toString().toLowerCase();
		return sectionCategoryMap.get(key1);
	}

	public void addCategory(CmsCategory cat) {
		// The category is appended even when its id is already present; the map entry for that id
		// is then replaced by the new one.
		categories.add(cat);

		if (cat.getId() == null) {
			cat.setId(cat.getUrl().replaceAll("/", "|"));
		}
		categoryMap.put(cat.getId().toLowerCase(), cat);

		try {
			// Builds a JSON array by hand holding every category in the list, each object ending
			// with extras. Null properties are written as JSON null and pageSize is written
			// unquoted.
			StringBuilder sb = new StringBuilder();
			if (categories != null && !categories.isEmpty()) {
				int index = 0;

				sb.append("[");
				for (CmsCategory item : categories) {
					index += 1;
					sb.append("{");
					if (item.getName() != null) {
						sb.append("\"name\": \"");
						sb.append(item.getName());
						sb.append("\", ");
					} else {
						sb.append("\"name\": null, ");
					}

					if (item.getId() != null) {
						sb.append("\"id\": \"");
						sb.append(item.getId());
						sb.append("\", ");
					} else {
						sb.append("\"id\": null, ");
					}

					if (item.getType() != null) {
						sb.append("\"type\": \"");
						sb.append(item.getType());
						sb.append("\", ");
					} else {
						sb.append("\"type\": null, ");
					}

					if (item.getBreadcrumb() != null) {
						sb.append("\"breadcrumb\": \"");
						sb.append(item.getBreadcrumb());
						sb.append("\", ");
					} else {
						sb.append("\"breadcrumb\": null, ");
					}

					if (item.getAdZone() != null) {
						sb.append("\"adZone\": \"");
						sb.append(item.getAdZone());
						sb.append("\", ");
					} else {
						sb.append("\"adZone\": null, ");
					}

					if (item.getFeatureAdUrl() != null) {
						sb.append("\"featuredAdUrl\": \"");
						sb.append(item.getFeatureAdUrl());
						sb.append("\", ");
					} else {
						sb.append("\"featuredAdUrl\": null, ");
					}

					if (item.getImageUrl() != null) {
						sb.append("\"imageUrl\": \"");
						sb.append(item.getImageUrl());
						sb.append("\", ");
					} else {
						sb.append("\"imageUrl\": null, ");
					}

					sb.append("\"pageSize\": ");
					sb.append(item.getPageSize());
					sb.append(", ");

					if (item.getSectionId() != null) {
						sb.append("\"sectionId\": \"");
						sb.append(item.getSectionId());
						sb.append("\", ");
					} else {
						sb.append("\"sectionId\": null, ");
					}

					if (item.getUrl() != null) {
						sb.append("\"url\": \"");
						sb.append(item.getUrl());
						sb.append("\", ");
					} else {
						sb.append("\"url\": null, ");
					}

					// Only String, Integer, Long, Double, Float and Boolean extras values are
					// written; Strings are quoted and the rest are emitted bare.
					if (item.getExtras() != null && !item.getExtras().isEmpty()) {
						sb.append("\"extras\": {");

						int xIndex = 0;
						for (String extrasKey : item.getExtras().keySet()) {
							xIndex += 1;

							// Supporting primitive types for the extras
							if (item.getExtras().get(extrasKey) instanceof String) {
								sb.append("\"");
								sb.append(extrasKey);
								sb.append("\": ");
								sb.append("\"");
								sb.append(item.getExtras().get(extrasKey).toString());
								sb.append("\"");
							} else if (item.getExtras().get(extrasKey) instanceof Integer || item.getExtras().get(extrasKey) instanceof Long
									|| item.getExtras().get(extrasKey) instanceof Double || item.getExtras().get(extrasKey) instanceof Float
									|| item.getExtras().get(extrasKey) instanceof Boolean) {
								sb.append("\"");
								sb.append(extrasKey);
								sb.append("\": ");

								sb.append(item.getExtras().get(extrasKey));
							}

							// Apply comma if there are more elements in extras
							if (xIndex < item.getExtras().keySet().size()) {
								sb.append(", ");
							}
						}
						sb.append("}");
					} else {
						sb.append("\"extras\": null");
					}

					sb.append("}");

					// Apply comma if there are more categories
					if (index < categories.size()) {
						sb.append(", ");
					}
				}
				sb.append("]");
			}

			String value = sb.toString();
			if (StringUtils.isNotEmpty(value)) {
				// Stored with the largest int as its lifetime, so the list stays until
				// overwritten. An empty list yields an empty string and nothing is stored.
				SqlCache.put(CACHE_KEY_CATEGORIES, value, Integer.MAX_VALUE);
			}
		} catch (Exception ex) {
			App.log().error(this, ex);
		}
	}

	public PushConfigSettingList getPushSettings() {
		return pushSettings;
	}

	public void setPushSettings(PushConfigSettingList pushSettings) {
		this.pushSettings = pushSettings;
	}

	public CmsSection section(String sectionId) {
		return sectionMap.get(sectionId);
	}
	// endregion

	public String svcUrl() {
		// The service url comes from a string resource, not from baseUrl.
		return App.string(R.string.mirinoUrl);
	}

	public CmsCategory category(String catSlug) {
		if (StringUtils.isEmpty(catSlug)) {
			return null;
		}
		// Exact match on the lowercased slug comes first; an empty slug returns null before any
		// lookup.
		CmsCategory returnCat = categoryMap.get(catSlug.toLowerCase());
		if (returnCat == null) {
			// Otherwise it returns the first category, in the map's iteration order, whose
			// lowercased id or url contains the slug; "rugby" would match id "sport|rugby".
			for (CmsCategory c : categoryMap.values()) {
				if (c != null) {
					if (c.getId() != null && c.getId().toLowerCase().contains(catSlug.toLowerCase())) {
						returnCat = c;
						break;
					} else if (c.getUrl() != null && c.getUrl().toLowerCase().contains(catSlug.toLowerCase())) {
						returnCat = c;
						break;
					}
				}
			}
		}
		return returnCat;
	}

	public ArrayList<CmsCategory> categories(ArrayList<String> ids) {
		ArrayList<CmsCategory> catList = new ArrayList<>();
		for (String id : ids) {
			// A null is added for each id with no match, so the result has one entry per id, in
			// the same order.
			catList.add(category(id));
		}
		return catList;
	}

	// region Getters/Setters
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSearchSiteFilter() {
		return searchSiteFilter;
	}

	public void setSearchSiteFilter(String searchSiteFilter) {
		this.searchSiteFilter = searchSiteFilter;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<CmsSection> getSections() {
		return sections;
	}

	public void setSections(List<CmsSection> sections) {
		this.sections = sections;
	}

	public String getCommentLoginMessage() {
		return commentLoginMessage;
	}

	public void setCommentLoginMessage(String commentLoginMessage) {
		this.commentLoginMessage = commentLoginMessage;
	}

	public boolean loadLargeImagesInCategory() {
		// Both image toggles read preferences and default to true when the key is unset.
		return App.prefs().get(PREF_CAT_LARGE_IMG, true);
	}

	public boolean loadArticleImages() {
		return App.prefs().get(PREF_ARTICLE_IMG, true);
	}

	public ArrayList<CmsCategory> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<CmsCategory> categories) {
		this.categories = categories;
	}

	public boolean getUseNewArticleTemplate() {
		return useNewArticleTemplate;
	}

	public void setUseNewArticleTemplate(boolean useNewArticleTemplate) {
		this.useNewArticleTemplate = useNewArticleTemplate;
	}
	// endregion

	public PushConfig getPushConfig() {
		return pushConfig;
	}

	public void setPushConfig(PushConfig pushConfig) {
		this.pushConfig = pushConfig;
	}

	public Map<String, String> getNativeAI() {
		return nativeAI;
	}

	public void setNativeAI(Map<String, String> nativeAI) {
		this.nativeAI = nativeAI;
	}

	public AnalyticsConfig getAnalytics() {
		return analytics;
	}

	public void setAnalytics(AnalyticsConfig analytics) {
		this.analytics = analytics;
	}

	public Routes getRoutes() {
		return routes;
	}

	public void setRoutes(Routes routes) {
		this.routes = routes;
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public void setAdConfig(AdConfig adConfig) {
		this.adConfig = adConfig;
	}

	public void setCxense(ArrayList<CxensePlugin.ConfigEntry> cxense) {
		this.cxense = cxense;
	}

	public String getCxenseRecommendationWidgetID() {
		return cxenseRecommendationWidgetID;
	}

	public void setCxenseRecommendationWidgetID(String cxenseRecommendationWidgetID) {
		this.cxenseRecommendationWidgetID = cxenseRecommendationWidgetID;
	}

	public void setCxensePersistedQueryId(String cxensePersistedQueryId) {
		this.cxensePersistedQueryId = cxensePersistedQueryId;
	}

	public String getCxensePersistedQueryId() {
		return cxensePersistedQueryId;
	}

	public ArrayList<CxensePlugin.ConfigEntry> getCxense() {
		return cxense;
	}

	public ArrayList<SiteEntry> getSites() {
		return sites;
	}

	public void setSites(ArrayList<SiteEntry> sites) {
		this.sites = sites;
	}

	public SiteEntry getSiteEntryForCategory(String categoryName) {
		final List<SiteEntry> sites = getSites();
		if (sites == null || sites.size() == 0 || StringUtils.isEmpty(categoryName)) {
			return null;
		}

		for (final SiteEntry siteEntry : sites) {
			// Compares names exactly, and also after removing every "24" from the category name,
			// so "Sport24" finds a site named "Sport"; the first site that matches is returned.
			if (StringUtils.isNotEmpty(siteEntry.getName()) && StringUtils.isNotEmpty(categoryName))
				if (siteEntry.getName().equals(categoryName) || siteEntry.getName().equals(categoryName.replace("24", "")))
					return siteEntry;
		}
		return null;
	}

	/**
	 * The interval is kept as a string; a null or empty configured value returns the default,
	 * which is in milliseconds.
	 */
	public String getOovvuuCacheInterval() {
		// 24 hours
		return StringUtils.isEmpty(oovvuuCacheInterval) ? "86400000" : oovvuuCacheInterval;
	}

	public void setOovvuuCacheInterval(String oovvuuCacheInterval) {
		this.oovvuuCacheInterval = oovvuuCacheInterval;
	}

	public ArrayList<OovvuuEntry> getOovuu() {
		return oovuu;
	}

	public Map<Integer, String> getOovuuMap() {
		return oovuuMap;
	}
}
