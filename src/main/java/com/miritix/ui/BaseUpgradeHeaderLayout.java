/*
 * Shows an app-upgrade header whose layout, texts, store image and URLs all come from a subclass.
 * It asks an upgrade service whether this build should be upgraded. Each constructor runs init,
 * which inflates and adds the layout, injects the three annotated fields, binds texts and the
 * store click, and then starts the asynchronous version check. This class makes the header visible
 * only when the service answers true, then calls onUpgradeResponse. Because init runs from the
 * superclass constructor, the abstract getters are called before any subclass instance fields are
 * assigned.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.cms.Cms;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tfr.UpgradeResponse;
import tfr.UpgradeService;

public abstract class BaseUpgradeHeaderLayout extends FrameLayout {

    @InjectView
    ImageButton store_button;
    @InjectView
    TextView titleText;
    @InjectView
    TextView subTitleText;

    public BaseUpgradeHeaderLayout(Context context) {
        super(context);
        init();
    }

    public BaseUpgradeHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseUpgradeHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseUpgradeHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // The layout is inflated against this view for its layout parameters but attached by
        // addView. This happens before injectClass fills the annotated fields that the next lines
        // use.
        addView(LayoutInflater.from(getContext()).inflate(getUpgradeHeaderLayout(), this, false));
        InjectionUtils.injectClass(this, this, FrameLayout.class);

        titleText.setText(getUpdateHeaderTitleText());
        subTitleText.setText(getUpdateHeaderSubTitleText());

        store_button.setImageResource(getStoreButtonImage());
        store_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("app_upgrade_header_tapped",
                        new Analytics.AnalyticsBuilder().addTrackingParam("app_version", CmsApp.versionName()).bundle());

                try{
                    // The market-scheme URL is tried first, and the web store URL is used only if
                    // no activity handles it. If neither has a handler, the second startActivity
                    // throws out of the click.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketStoreSchemaUrl())));
                } catch (ActivityNotFoundException activityNotFound){
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getGooglePlayStoreUrl())));
                }
            }
        });

        checkForNewAppVersion();
    }

    public abstract int getUpgradeHeaderLayout();

    public abstract String getMarketStoreSchemaUrl();

    public abstract String getGooglePlayStoreUrl();

    public abstract String getUpdateHeaderTitleText();

    public abstract String getUpdateHeaderSubTitleText();

    public abstract int getStoreButtonImage();

    public abstract String getBuildConfigVersionName();

    public abstract String getCmsAppName();

    public void checkForNewAppVersion() {
        // The answer arrives through a Retrofit callback. A failure is only logged, and the
        // header's visibility is left unchanged.
        Cms.instance().svc("", UpgradeService.class).CheckVersion(getCmsAppName(), getBuildConfigVersionName(), new Callback<UpgradeResponse>() {
            @Override
            public void success(UpgradeResponse upgradeResponse, Response response) {
                if (upgradeResponse != null) {
                    // shouldUpgrade returns a Boolean, so null and false both leave the header as
                    // it is. The displayed event is tracked only when it is shown.
                    if (upgradeResponse.shouldUpgrade() != null && upgradeResponse.shouldUpgrade()) {
                        setVisibility(View.VISIBLE);
                        Analytics.trackEvent("app_upgrade_header_displayed",
                                new Analytics.AnalyticsBuilder().addTrackingParam("app_version", CmsApp.versionName()).bundle());
                        onUpgradeResponse();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                App.log().error(this, retrofitError);
            }
        });
    }

    /**
     * Called after the header has been made visible, for subclass-specific work.
     */
    public abstract void onUpgradeResponse();
}
