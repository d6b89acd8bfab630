package com.miritix.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsSection;
import com.miritix.ui.cms.CmsAppConfig;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;

/**
 * The application base of a CMS app: the config is a CmsAppConfig, and the Cms (content
 * services) is created with the app's services.
 */
public class CmsApp extends App {

    /** Triggered once the app and its Cms are set up. */
    public static final String EVENT_LOADED = "cms.app.loaded";

    /** The section the user is in. */
    public static CmsSection section;

    /**
     * Created lazily by imageLoader(Context) and then shared by every caller for the life of the
     * process.
     */
    private static Picasso imageLoader;

    public CmsApp(Class<? extends CmsAppConfig> configClass) {
        super(configClass);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fired only after super.onCreate has returned, so listeners see the app already set up.
        App.events().trigger(EVENT_LOADED, this);
    }

    /**
     * The Cms is created first, so the plugins' services can use it.
     */
    @Override
    protected void registerServices() {
        // The instance is set before registerService and super.registerServices, so services
        // registered after it can call Cms.instance().
        Cms.setInstance(new AndroidCmsImpl());
        registerService(Cms.instance());
        super.registerServices();
    }

    @Override
    public String configSvcUrl() {
        return config().svcUrl();
    }

    public static CmsApp instance() {
        return (CmsApp) App.instance();
    }

    public static CmsAppConfig config() {
        return (CmsAppConfig) App.config();
    }

    /**
     * synchronized so two threads asking at once still build one Picasso; only the application
     * context is used, so the static field holds no activity.
     */
    public static synchronized Picasso imageLoader(Context context) {
        if (imageLoader == null) {
            Context app = context.getApplicationContext();
            imageLoader = new Picasso.Builder(app).downloader(new ImageDownloader(app)).build();
        }
        return imageLoader;
    }

    /**
     * The Facebook application id from the manifest's meta-data, or "" when none is set.
     */
    public static String facebookId() {
        try {
            ApplicationInfo info = App.instance().getPackageManager()
                    .getApplicationInfo(App.packageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data; the value may be of any type,
            // so String.valueOf turns it into text.
            if (info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null) {
                return String.valueOf(info.metaData.get("com.facebook.sdk.ApplicationId"));
            }
        } catch (Exception e) {
            // A missing package or any other failure is only logged, and the caller gets "".
            App.log().warn(CmsApp.class, e);
        }
        return "";
    }

    /**
     * True for errors that mean no network: an OfflineError or a network failure of a request.
     */
    public static boolean isOfflineError(Throwable error) {
        // OfflineError from both packages counts; a RetrofitError counts only for kind NETWORK,
        // not for HTTP or conversion errors.
        return error instanceof com.miritix.rest.OfflineError
                || error instanceof com.miritix.errors.OfflineError
                || (error instanceof RetrofitError && ((RetrofitError) error).getKind() == RetrofitError.Kind.NETWORK);
    }
}
