/*
 * Handles load results and app events for one ad unit and decides whether its container shows the
 * ad or is hidden. App events set two flags that onAdLoaded reads. A tracking-pixel event makes
 * the load hide the container. The swipe flag makes the load attach touch handlers to the ad's
 * WebView, so carousel swiping is turned off while the ad is being touched.
 */
package com.velnotor.livescoring.ads;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.StringUtils;

import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Listen to ad events and handle accordingly
 */
public class TemplateAdListener extends AdListener implements AppEventListener {
    private final String adUnit;
    private final ViewGroup view;
    private final PublisherAdView adView;
    private boolean trackingPixel;
    private boolean isSwipeableAdvert;
    public static final String SWIPE_DISABLE = "swipe_disable";
    public static final String SWIPE_ENABLE = "swipe_enable";
    public static final String SWIPE_AD_LOADED = "swipe_ad_enable";

    public TemplateAdListener(String adUnit, ViewGroup view, PublisherAdView adView) {
        this.adUnit = adUnit;
        this.view = view;
        this.adView = adView;
    }

    @Override
    public void onAppEvent(String name, String info) {
        if (AdManager.isTrackingPixel(name, info)) {
            App.log().debug(this, "Tracking pixel - %s", adUnit);
            trackingPixel = true;
            adView.destroy();
            adView.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(name) && name.equals(SWIPE_AD_LOADED)){
           // Only the swipe_ad_enable event changes this flag, and any info other than "true"
           // clears it.
           isSwipeableAdvert = info.equals("true");
        }
    }

    private void setupCarouselAdListener() {
        ViewGroup viewGroup = view;
        // Follows only the first child at each level and stops at a leaf. Every WebView on that
        // chain gets the listener. A first child that is not a ViewGroup throws
        // ClassCastException, which the catch in onAdLoaded logs.
        while (viewGroup != null && viewGroup.getChildCount() > 0) {
            viewGroup = (ViewGroup) viewGroup.getChildAt(0);
            if (viewGroup instanceof WebView) {
                attachTouchListener(viewGroup);
            }
        }
    }

    private void attachTouchListener(final ViewGroup webView) {
        if(webView == null ){
            return ;
        }
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                App.log().debug("advert",motionEvent.toString());
                // Down turns carousel swiping off. Up and cancel both turn it back on, so swiping
                // returns however the gesture ends.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    App.events().trigger(SWIPE_DISABLE, null);
                    App.log().debug("advert", "action_down");
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    App.log().debug("advert", "action_up");
                    webView.performClick();
                    App.events().trigger(SWIPE_ENABLE, null);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    App.log().debug("advert", "action_cancel");
                    App.events().trigger(SWIPE_ENABLE, null);
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // takes clicks as usual.
                return false;
            }
        });
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        App.log().debug(this, "Ad - failed to load ad %s %s", errorCode, adUnit);
        adView.destroy();
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        if (trackingPixel) {
            view.setVisibility(View.GONE);
        } else {
            // Clearing first makes the ad view the only child and avoids adding it a second time
            // on a reload.
            view.removeAllViews();
            view.addView(adView);
            view.setVisibility(View.VISIBLE);
            // Runs after addView because the walk starts at the container and has to reach the
            // ad's WebView.
            if(isSwipeableAdvert) {
                try {
                    setupCarouselAdListener();
                }catch(Exception ex){
                    App.log().debug(this, "Ad - failed to set touch listener on swipeable advert webview");
                }
            }
        }
    }
}
