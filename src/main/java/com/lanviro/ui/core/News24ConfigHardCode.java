/*
 * Builds fixed configuration objects and installs them on a News24Config through its setters.
 * apply is the single entry point and calls the five builders in a fixed order. Each builder
 * creates a fresh object and sets it, so calling apply again replaces the earlier values. The
 * largest part defines collection-view templates: two named components, each holding
 * TemplateConfigs keyed by a dp width, and each config listing section templates together with the
 * binders that fill them.
 */
package com.lanviro.ui.core;

import android24.ui.collectionview.TemplateConfig;
import android24.ui.collectionview.TemplateService;
import android24.ui.collectionview.templates.ArticleBinder;
import android24.ui.collectionview.templates.SectionBinderTemplate;
import android24.ui.collectionview.templates.ads.AdBinder;
import android24.ui.collectionview.templates.ads.AdTemplate;

import com.miritix.ads.AdConfig;
import com.miritix.ui.config.AnalyticsConfig;
import com.miritix.ui.config.Expression;
import com.lanviro.widgets.WidgetConfig;
import com.evsalin.WeatherConfig;

import java.util.Arrays;

public class News24ConfigHardCode {
    public static void apply(News24Config appCfg) {
        applyWeather(appCfg);
        applyAnalytics(appCfg);
        applyAdConfig(appCfg);
        applyWidgetConfig(appCfg);
        applyTemplateService(appCfg);
    }


    /**
     * The width tiers for ArticleCollectionView are 0, 480, 800 and 1280 dp, added in increasing
     * order; FavouriteCollectionView has only 0 and 480. In every template here, itemCount equals
     * the number of ArticleBinders. For example, the staggered-four layouts have four article
     * binders and itemCount 4, and the ad cell has none and itemCount 0.
     */
    private static void applyTemplateService(News24Config appCfg) {
        TemplateService templateService = new TemplateService();
        TemplateService.TemplateSet articleCollView = new TemplateService.TemplateSet();
        templateService.getComponents().put("ArticleCollectionView", articleCollView);

        TemplateConfig defaultTemplateConfig = new TemplateConfig();
        defaultTemplateConfig.setDpWidth(0);

        // A one-article list row with a small image, used as the prototype for the default tier's
        // rows.
        SectionBinderTemplate tplArticleList = new SectionBinderTemplate.Builder()
            .layout("collectionview_article_list_item")
            .itemCount(1)
            .addBinder(new ArticleBinder.Builder().addStyle("small-image").build())
            .build();

        // Each slot gets its own clone instead of sharing the tplArticleList instance. The default
        // list ends up as 3 rows, one ad template, then 6 more rows, for 10 templates in all.
        defaultTemplateConfig.getTemplates().addAll(Arrays.asList(tplArticleList.clone(), tplArticleList.clone(), tplArticleList.clone()));


        // An ad slot offering three candidate sizes, each written as width x height.
        AdTemplate tplMRec = new AdTemplate.Builder()
            .addSize("320x50").addSize("300x50").addSize("300x250").build();
        defaultTemplateConfig.getTemplates().add(tplMRec);
        defaultTemplateConfig.getTemplates().addAll(Arrays.asList(tplArticleList.clone(),
            tplArticleList.clone(),
            tplArticleList.clone(),
            tplArticleList.clone(),
            tplArticleList.clone(),
            tplArticleList.clone()
        ));
        articleCollView.add(defaultTemplateConfig);


        // Mobile tier, in order: a two-column pair whose first item has no image, a text-only
        // single, a single with the default style, and an ad slot with two sizes.
        TemplateConfig mobileTemplateConfig = new TemplateConfig();
        mobileTemplateConfig.setDpWidth(480);
        articleCollView.add(mobileTemplateConfig);

        mobileTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_two_col")
            .itemCount(2)
            .addBinder(new ArticleBinder.Builder().viewId("item1").addStyle("no-image").build())
            .addBinder(new ArticleBinder.Builder().viewId("item2").build())
            .build()
        );

        mobileTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_one_col")
            .itemCount(1)
            .addBinder(new ArticleBinder.Builder().addStyle("no-image").build())
            .build()
        );

        mobileTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_one_col")
            .itemCount(1)
            .addBinder(new ArticleBinder.Builder().build())
            .build()
        );

        AdTemplate mrecTemplate = new AdTemplate.Builder()
                .addSize("468x60").addSize("468x120").build();

        mobileTemplateConfig.getTemplates().add(mrecTemplate);


        // Tablet tier, in order: a large-title single (text size 36), a three-column row, a
        // staggered three, and an ad-only cell.
        TemplateConfig tabletTemplateConfig = new TemplateConfig();
        tabletTemplateConfig.setDpWidth(800);
        articleCollView.add(tabletTemplateConfig);
        tabletTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_one_col_with_ad")
            .itemCount(1)
            .addBinder(new ArticleBinder.Builder()
                .titleTextSize(36)
                .build())
            .build()
        );

        tabletTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_three_col")
            .itemCount(3)
            .addBinder(new ArticleBinder.Builder().viewId("item1").addStyle("no-image").build())
            .addBinder(new ArticleBinder.Builder().viewId("item2").addStyle("no-image").build())
            .addBinder(new ArticleBinder.Builder().viewId("item3").build())
            .build()
        );

        tabletTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_staggered_three")
            .itemCount(3)
            .addBinder(new ArticleBinder.Builder().viewId("item1").build())
            .addBinder(new ArticleBinder.Builder().viewId("item2").build())
            .addBinder(new ArticleBinder.Builder().viewId("item3").build())
            .build()
        );

        // The ad cell binds no articles, so itemCount is 0 and its only binder is an AdBinder with
        // one size.
        tabletTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("adcell")
            .itemCount(0)
            .addBinder(new AdBinder.Builder().addSize("728x90").build())
            .build()
        );


        // The widest tier follows the tablet lead but uses title size 38 and adds an ad binder on
        // view adCt in the same layout. Two four-item staggered rows follow, and their image and
        // no-image styles alternate in opposite order.
        TemplateConfig tablet10TemplateConfig = new TemplateConfig();
        tablet10TemplateConfig.setDpWidth(1280);
        articleCollView.add(tablet10TemplateConfig);
        tablet10TemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_one_col_with_ad")
            .itemCount(1)
            .addBinder(new ArticleBinder.Builder()
                .titleTextSize(38)
                .build())
            .addBinder(new AdBinder.Builder().viewId("adCt").addSize("300x250").build())
            .build()
        );

        tablet10TemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_staggered_four")
            .itemCount(4)
            .addBinder(new ArticleBinder.Builder().viewId("item1").addStyle("no-image").build())
            .addBinder(new ArticleBinder.Builder().viewId("item2").build())
            .addBinder(new ArticleBinder.Builder().viewId("item3").addStyle("no-image").build())
            .addBinder(new ArticleBinder.Builder().viewId("item4").build())
            .build()
        );

        tablet10TemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_staggered_four_alt")
            .itemCount(4)
            .addBinder(new ArticleBinder.Builder().viewId("item1").build())
            .addBinder(new ArticleBinder.Builder().viewId("item2").addStyle("no-image").build())
            .addBinder(new ArticleBinder.Builder().viewId("item3").build())
            .addBinder(new ArticleBinder.Builder().viewId("item4").addStyle("no-image").build())
            .build()
        );

        // Favourites use a simpler set: a default list row and, from 480 dp, a one-column card,
        // both with default article styling.
        TemplateService.TemplateSet favCollView = new TemplateService.TemplateSet();
        templateService.getComponents().put("FavouriteCollectionView", favCollView);
        TemplateConfig favCollViewDefault = new TemplateConfig();
        favCollViewDefault.setDpWidth(0);
        favCollViewDefault.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_list_item")
            .itemCount(1)
            .addBinder(new ArticleBinder.Builder()
            .build()).build()
        );
        favCollView.add(favCollViewDefault);

        TemplateConfig favMobileTemplateConfig = new TemplateConfig();
        favMobileTemplateConfig.setDpWidth(480);
        favMobileTemplateConfig.getTemplates().add(new SectionBinderTemplate.Builder()
            .layout("collectionview_article_one_col")
            .itemCount(1)
            .addBinder(new ArticleBinder.Builder().build())
            .build());
        favCollView.add(favMobileTemplateConfig);

        // The service is handed over only after every tier of both components is populated.
        appCfg.setTemplateService(templateService);
    }


    /**
     * Only the top-stories category id is set; every other widget field keeps the value a new
     * WidgetConfig starts with.
     */
    private static void applyWidgetConfig(News24Config appCfg) {
        WidgetConfig widgetConfig = new WidgetConfig();

        widgetConfig.setTopStoriesCategoryId("News24|TopStories");
        appCfg.setWidgetConfig(widgetConfig);
    }


    /**
     * Only the root ad zone path is set here; the weather ad unit names are set separately in
     * applyWeather.
     */
    private static void applyAdConfig(News24Config appCfg) {
        AdConfig adConfig = new AdConfig();
        adConfig.setRootAdZone("/NETWORK_CODE/ads.example/Mobile-App-Test/");
        appCfg.setAdConfig(adConfig);
    }


    /**
     * Defines two analytics events, each labelled by an Expression containing #{...} references.
     * Category views are labelled by section name and name, and article views by category
     * breadcrumb and title.
     */
    private static void applyAnalytics(News24Config appCfg) {
        AnalyticsConfig analyticsConfig = new AnalyticsConfig();

        AnalyticsConfig.AnalyticsEvent evt = new AnalyticsConfig.AnalyticsEvent();
        evt.setEvent("category.view");
        evt.setLabel(new Expression("#{section.name}/#{name}"));
        analyticsConfig.add(evt);

        evt = new AnalyticsConfig.AnalyticsEvent();
        evt.setEvent("article.view");
        evt.setLabel(new Expression("#{article.categoryBreadCrumb}/#{title}"));
        analyticsConfig.add(evt);

        appCfg.setAnalytics(analyticsConfig);
    }


    /**
     * The daily and seven-day weather screens share one ad unit name, and the country and locale
     * fix the region the weather settings describe.
     */
    private static void applyWeather(News24Config appCfg) {
        WeatherConfig weatherConfig = new WeatherConfig();
        weatherConfig.setAdUnitDaily("Weather");
        weatherConfig.setAdUnitSevenDay("Weather");
        weatherConfig.setWeatherCountry("South Africa");
        weatherConfig.setLocale("en_za");
        appCfg.setWeatherConfig(weatherConfig);
    }
}
