/*
 * Application class that starts the app's services and reacts to config and version events sent
 * through App.events(). onCreate initializes Firebase, remote config, the notifier, IBM MCE,
 * Crashlytics, analytics, live scoring and Outbrain, and sets the article view class. It also
 * attaches a status-bar tint service to each new Activity and installs keyword-search settings
 * that create categories on demand. Listeners on config-update events add the favourites category
 * and a leading FragmentViewActivity route. The Firebase-config and forced-update listeners close
 * the current task and show the update screen, or return to MainActivity once no update is
 * required.
 */
package com.lanviro.ui.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.EventBus;
import app.StringUtils;
import app.lifecycle.LifecycleWrapper;
import app.lifecycle.UiLifecycleController;

import com.miritix.DeeplinkActivity;
import com.miritix.Helpers;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.cms.CategoryType;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsUtil;
import com.miritix.favourites.FavouritesCategory;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;
import com.miritix.ui.articles.KeywordSettings;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.ibm.mce.sdk.api.MceApplication;
import com.velnotor.livescoring.service.LiveScoringServiceHandler;
import com.lanviro.firebase.RemoteConfig;
import com.lanviro.forcedupdate.AppVersionManager;
import com.lanviro.forcedupdate.ForceUpdateActivity;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.OutbrainException;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.taldato.google360.Google360;
import com.taldato.notifier.Notifier;

import io.fabric.sdk.android.Fabric;

public class News24App extends CmsApp {
    public News24App() {
        super(News24Config.class);
        // Registered in the constructor, before onCreate, so a FavouritesCategory is added on
        // every completed config update.
        App.events().on("app.config.update.complete", new EventBus.Listener() {
            @Override
            public void onEvent(String name, Object data) {
                CmsApp.config().addCategory(
                        new FavouritesCategory()
                );
            }
        });

    }

    public static News24Config config() {
        // The cast assumes the config CmsApp holds is a News24Config, the class passed to the base
        // constructor.
        return (News24Config) CmsApp.config();
    }

    @Override
    public void openBrowser(String url, Context context) {
        App.log().debug(this, "open browser for url %s", url);
        if (StringUtils.isNotEmpty(url)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, DeeplinkActivity.class));
        }
    }

    @Override
    public void onCreate() {
        // Start time for the startup duration logged under x-perf further down.
        long start = System.currentTimeMillis();

        super.onCreate();

        FirebaseApp.initializeApp(this);
        RemoteConfig.init();
        Notifier.init(this, News24NotifierHelper.getInstance());
        // IBM MCE: its configuration comes from the manifest meta-data (mceAppKey, mceSenderId, mceServer).
        MceApplication.init(this, null);
        Fabric.with(this, new Crashlytics());
        Google360.init(this, "UA-XXXXXXXX-X", Helpers.getUUID(), "3.13.4");

        ArticleViewManager.setArticleViewClass(News24ArticleTemplateView.class);

        // Credentials and the service url are read from the config available at startup, and later
        // config updates do not repeat this call.
        LiveScoringServiceHandler.init(News24App.config().serviceUsername(),
                App.versionName(), News24App.config().servicePassword(),
                News24App.config().svcUrl());

        // Each Activity created from now on gets its own SystemBarTintManager registered as a
        // service, and other lifecycle controllers are skipped.
        getActivityListener().add(new LifecycleWrapper() {
            @Override public void onCreate(UiLifecycleController controller) {
                super.onCreate(controller);
                if (controller instanceof Activity) {
                    Activity self = (Activity) controller;
                    SystemBarTintManager tintManager = new SystemBarTintManager(self);

                    self.registerService(tintManager);
                }
            }
        });

        //Configure keywords settings.
        KeywordSettings.setInstance(new KeywordSettings.Api() {

            @Override public Class listingViewClass() {
                return KeywordSearchCollectionView.class;
            }

            // The category id joins kw, type and alias with a dash, and its url is the article's
            // site name followed by /type/alias. A category with that id is reused if one exists.
            // Otherwise one is created, given the article's root-category section when there is
            // one, and added to the config so later calls find it.
            @Override public Bundle listingViewArgs(String type, String alias, Article article) {

                String catId = StringUtils.join("-", "kw", type, alias);
                CmsCategory cmsCategory = CmsApp.config().category(catId);
                if (cmsCategory == null) {
                    cmsCategory = new CmsCategory();
                    cmsCategory.setId(catId);
                    cmsCategory.setType(CategoryType.KeywordSearch);
                    cmsCategory.setUrl(CmsUtil.getSiteName(article) + "/" + type + "/" + alias);
                    App.log().debug(this, "created cat with url: %s    %s %s", cmsCategory.getUrl(), CmsUtil.getSiteName(article), article != null ? article.getCategoryBreadCrumb() : "null");

                    if (article != null) {
                        CmsCategory rootCat =  CmsApp.config().category(article.getCategoryBreadCrumb());
                        if (rootCat != null) {
                            cmsCategory.setSection(rootCat.getSection());
                        }

                    }

                    config().addCategory(cmsCategory);
                }

                return new KeywordSearchCollectionView.Builder().setCategory(cmsCategory.getId()).bundle();
            }
        });

        App.log().debug("x-perf", "News24.onCreate %s", (System.currentTimeMillis() - start));

        App.events().on("app.config.update.complete", new EventBus.Listener() {
            @Override public void onEvent(String name, Object data) {
                // Inserted at index 0 so this route comes before all others in the updated route
                // list.
                config().getRoutes().add(0, new FragmentViewActivity.Route());
            }
        });

        App.events().on("firebase.config.update.complete", new EventBus.Listener() {
            @Override public void onEvent(String name, Object data) {
               // Checks the forced update again once Firebase config arrives. If an update is
               // required and the update screen is not current, the task is finished and the
               // update screen shown. If no update is required while the update screen is up,
               // MainActivity is started.
               if (AppVersionManager.getInstance().shouldShowForceUpdate()) {
                   if (!(News24App.currentActivity() instanceof ForceUpdateActivity)) {
                       if (News24App.currentActivity() != null) {
                           News24App.currentActivity().finishAffinity();
                       }
                       AppVersionManager.getInstance().showForceUpdate(News24App.this.getApplicationContext());
                   }
               } else {
                   if (News24App.currentActivity() instanceof ForceUpdateActivity) {
                       Intent openMainActivity = new Intent(News24App.this.getApplicationContext(), MainActivity.class);
                       // The start uses the application object, so the intent needs
                       // FLAG_ACTIVITY_NEW_TASK.
                       openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       News24App.this.startActivity(openMainActivity);
                   }
               }
            }
        });

        App.events().on("display.forced.update", new EventBus.Listener() {
            @Override public void onEvent(String name, Object data) {
                // Like the required branch above, except that it does not check whether the update
                // screen is already the current activity.
                if (AppVersionManager.getInstance().shouldShowForceUpdate()) {
                    if (News24App.currentActivity() != null) {
                        News24App.currentActivity().finishAffinity();
                    }
                    AppVersionManager.getInstance().showForceUpdate(News24App.this.getApplicationContext());
                }
            }
        });

        // A failed Outbrain registration is caught and logged, and startup continues.
        try {
            Outbrain.register(this, getString(R.string.outbrain_app_key));
            Outbrain.setTestMode(false);
        } catch (OutbrainException e) {
            App.log().debug("x-perf", "News24.onCreate %s", e.getMessage());
        }
    }

    @Override
    protected void registerServices() {
        super.registerServices();
        // If registering one of the three config services fails, the error is logged and not
        // rethrown; services registered before the failure stay registered.
        try {
            this.registerService(config().getTemplateService());
            this.registerService(config().getWeatherConfig());
            this.registerService(config().getWidgetConfig());
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    @Override
    public void onConfigUpdate(AppConfig config) {
        // Copies the template service from the incoming config into the current one and registers
        // it before the base class applies the update.
        config().setTemplateService(((News24Config) config).getTemplateService());
        this.registerService(config().getTemplateService());

        super.onConfigUpdate(config);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches remote config again on each resume.
        RemoteConfig.fetchConfig();

    }

}
