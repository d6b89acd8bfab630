/*
 * Builds Ad Manager banner views for a placeholder container view, resolves their ad unit ids from
 * the configured zones, and moves each loaded ad into the layout. The create overloads all lead to
 * createAdView, while createStickyBannerAd adds keyword, article id and a random ad_group
 * targeting value. Once an ad loads, Listener puts the ad view in the container's place within its
 * parent, while StickyAdListener puts the ad inside the container. Both listeners hide the views
 * when a tracking pixel app event arrives. The container's context is cast to Activity, so it must
 * belong to an Activity.
 */
package com.miritix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.Callback;
import app.StringUtils;

import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class AdManager {

    /**
     * Labels for the request error codes, used to build the failure messages; a code not listed
     * here gives a null label.
     */
    public static final Map<Integer, String> errorCodes = new HashMap<>();

    static {
        errorCodes.put(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Internal Error");
        errorCodes.put(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid Request");
        errorCodes.put(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network Error");
        errorCodes.put(AdRequest.ERROR_CODE_NO_FILL, "No Fill");
    }

    public static final String AD_POS_TOP = "top";
    public static final String AD_POS_BOTTOM = "Bottom";
    public static final String AD_POS_BACKGROUND = "Middle";

    /**
     * Uses a standard banner size and no callback.
     */
    public static View create(View adContainerView, String adAddress) {
        return create(adContainerView, adAddress, AdSize.BANNER);
    }

    public static View create(View adContainerView, String adAddress, AdSize banner) {
        return create(adContainerView, adAddress, banner, null);
    }

    public static View create(View adContainerView, String adAddress, AdSize banner, Callback<Listener> callback) {
        return createAdView(adContainerView, adAddress, banner, createReq().build(), callback);
    }

    private static PublisherAdView createAdView(View adContainerView, String adAddress, AdSize banner, PublisherAdRequest adRequest, Callback<Listener> callback) {
        // Throws ClassCastException if the container's context is not an Activity.
        PublisherAdView adView = new PublisherAdView((Activity) adContainerView.getContext());
        adView.setAdSizes(banner);
        adView.setAdUnitId(getAdZone(adAddress));
        // One listener object receives both the app events and the load events, so a tracking
        // pixel event can hide the same views that the load handler would show.
        Listener listener = new Listener(adContainerView, adView, adAddress, callback);
        adView.setAppEventListener(listener);
        adView.setAdListener(listener);
        // Loading is asynchronous, so the view is returned before it is attached anywhere;
        // Listener.onAdLoaded inserts it into the layout later.
        adView.loadAd(adRequest);
        return adView;
    }

    public static PublisherAdRequest.Builder createReq() {
        return new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
    }

    /**
     * Gives true only when name equals adtype and value equals tracking_pixel, with case ignored;
     * a null for either gives false.
     */
    public static boolean isTrackingPixel(String name, String value) {
        if (name == null || !"adtype".equalsIgnoreCase(name)) return false;
        if (value == null || !"tracking_pixel".equalsIgnoreCase(value)) return false;
        return true;
    }

    /**
     * Any failure while reading the config, such as a missing ad config, gives an empty root, so
     * addresses are used without a prefix.
     */
    public static String rootAdZone() {
        try {
            return CmsApp.config().getAdConfig().getRootAdZone();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives null for an unknown key and an empty string if the lookup throws.
     */
    private static String adZoneForZone(String adAddress) {
        try {
            return CmsApp.config().getAdConfig().getZoneFor(adAddress);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAdZone(String adAddress) {
        if (adAddress == null)
            adAddress = rootAdZone();
        else if (!adAddress.startsWith("/8900")) {
            if (adAddress.startsWith("zone://"))
                adAddress = getAdZone(adZoneForZone(adAddress));
            else
                adAddress = rootAdZone() + adAddress;
        }

        // Removes only one trailing slash; the null check covers a root that has been set to null.
        if (adAddress != null && adAddress.length() > 0 && adAddress.lastIndexOf("/") == (adAddress.length() - 1))
            adAddress = adAddress.substring(0, adAddress.length() - 1);
        return adAddress;
    }

    public static View createStickyBannerAd(View adContainerView, String adAddress, String keyword) {
        return createStickyBannerAd(adContainerView, adAddress, keyword, null);
    }

    /**
     * The keyword is sent both as a kw network extra and as a request keyword; artid is added only
     * when the article id is non-empty. The size is always a standard banner, and no callback is
     * passed to the listener.
     */
    public static View createStickyBannerAd(View adContainerView, String adAddress, String keyword, String articleId) {

        Bundle extras = new Bundle();
        extras.putString("kw", keyword);
        if (StringUtils.isNotEmpty(articleId)){
            extras.putString("artid", articleId);
        }
        AdMobExtras adMobExtras = new AdMobExtras(extras);

        PublisherAdRequest.Builder builder = createReq()
                .addKeyword(keyword)
                .addCustomTargeting("ad_group", adomikSplitAdGroup())
                .addNetworkExtras(adMobExtras);

        PublisherAdView adView = new PublisherAdView((Activity) adContainerView.getContext());
        adView.setAdSizes(AdSize.BANNER);
        adView.setAdUnitId(getAdZone(adAddress));
        StickyAdListener listener = new StickyAdListener(adContainerView, adView, adAddress, null);
        adView.setAppEventListener(listener);
        adView.setAdListener(listener);
        adView.loadAd(builder.build());

        return adView;
    }

    /**
     * Draws an integer from 0 to 97 and divides it by 100. The values 0 to 8 give ad_ex followed
     * by that number (5 gives 0.05 and ad_ex5), 9 gives ad_bc, and 10 to 97 give ad_opt. The odds
     * are therefore 9, 1 and 88 in 98.
     */
    public static String adomikSplitAdGroup() {
        double ranVal;

        // ThreadLocalRandom is used on Lollipop and later; older versions draw from a new Random
        // with the same exclusive bound of 98.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ranVal = (double) ThreadLocalRandom.current().nextInt(0, 98) / 100;
        } else {
            ranVal = (double) (new Random().nextInt(98)) / 100;
        }

        if (ranVal < 0.09) {
            return "ad_ex" + (int) Math.floor((100 * ranVal));
        } else if (ranVal < 0.10) {
            return "ad_bc";
        }

        return "ad_opt";
    }

    /**
     * Puts the loaded ad inside the container instead of replacing the container. It remembers
     * whether the last app event was a tracking pixel so that the next load is skipped.
     */
    public static class StickyAdListener extends Listener {
        private boolean isTrackingPixel;

        StickyAdListener(View adContainerView, PublisherAdView adView, String url, Callback<Listener> callback) {
            super(adContainerView, adView, url, callback);
        }

        @Override
        public void onAppEvent(String name, String info) {
            App.log().debug(this, "onAppEvent( %s, %s, %s)", name, info, url);
            // Every app event overwrites the flag, so a later non-pixel event clears it again.
            isTrackingPixel = isTrackingPixel(name, info);
            if (isTrackingPixel) {
                App.log().debug(this, "tracking pixel detected %s", adContainerView.getId());
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }
                // The container is hidden but, unlike in Listener, left in its parent.
                if (adContainerView != null) {
                    adContainerView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            App.log().debug(this, "ad recieved %s: %s", App.res().getResourceName(adContainerView.getId()), url);
            // The flag is reset so that only the load that follows a pixel event is skipped; a
            // later load is shown normally.
            if (isTrackingPixel) {
                isTrackingPixel = false;
                return;
            }

            try {
                ViewGroup parent = (ViewGroup) adContainerView.getParent();
                // The parent is checked only to confirm that the container is attached; the ad
                // goes inside the container, not into the parent.
                if (parent != null) {

                    adContainerView.setVisibility(View.VISIBLE);
                    adView.setLayoutParams(adContainerView.getLayoutParams());
                    adView.setId(adContainerView.getId());
                    adView.setVisibility(View.VISIBLE);

                    // The ad view is detached from any earlier parent first, because addView
                    // throws when a child already has a parent. A container that is not a
                    // ViewGroup fails the cast here and ends in the catch below.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    ((ViewGroup) adContainerView).removeAllViews();
                    ((ViewGroup) adContainerView).addView(adView);

                    // An exception thrown by the callback is logged and does not undo the
                    // insertion.
                    if (callback != null) {
                        try {
                            callback.onResult(this);
                        } catch (Exception e) {
                            App.log().warn(this, "Callback failed %s", e.getMessage());
                        }
                    }
                } else {
                    App.log().warn(this, "ad failed: replaceView wasnt attached to  view heirarchy: %s %s", App.res().getResourceName(adContainerView.getId()), url);
                }
            } catch (Exception e) {
                // On any failure while inserting, the container is hidden so no empty slot stays
                // visible.
                App.log().warn(this, "Ad processing failed. %s %s", App.res().getResourceName(adContainerView.getId()), url);
                if (adContainerView != null) {
                    adContainerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Default banner listener that replaces the placeholder container with the ad view, reports
     * the result or the error to an optional callback, and removes both views on a tracking pixel
     * event.
     */
    @SuppressLint("NewApi")
    public static class Listener extends AdListener implements AppEventListener {

        protected View adContainerView;
        protected PublisherAdView adView;
        protected String url;
        protected Callback<Listener> callback;

        public Listener(View adContainerView, PublisherAdView adView, String url, Callback<Listener> callback) {
            this.adContainerView = adContainerView;
            this.url = url;
            this.adView = adView;
            this.callback = callback;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            App.log().debug(this, "ad recieved %s: %s", App.res().getResourceName(adContainerView.getId()), url);

            ViewGroup parent = (ViewGroup) adContainerView.getParent();
            if (parent != null) {

                // The index is read before the container is removed, so the ad takes the same
                // position among its siblings; a container at index 2 is replaced by the ad at
                // index 2.
                int i = parent.indexOfChild(adContainerView);
                // The ad view takes over the container's layout params and id, so layout rules and
                // lookups by that id now find the ad.
                adView.setLayoutParams(adContainerView.getLayoutParams());
                adView.setId(adContainerView.getId());
                adView.setVisibility(View.VISIBLE);

                parent.removeView(adContainerView);
                parent.addView(adView, i);

                if (callback != null) {
                    try {
                        callback.onResult(this);
                    } catch (Exception e) {
                        //ignoring
                    }
                }
            } else {
                // If the container is detached, the ad is dropped and the callback is not called.
                App.log().warn(this, "ad failed: replaceView wasnt attached to  view heirarchy: %s %s", App.res().getResourceName(adContainerView.getId()), url);
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            try {
                App.log().debug(this, "ad failed %s: %s [error: %s]", App.res().getResourceName(adContainerView.getId()), url, i);
                super.onAdFailedToLoad(i);
                if (callback != null) {
                    callback.onError(new Exception(String.format("error code: %s - %s", i, errorCodes.get(i))));
                }
            } catch (Exception e) {
                App.log().error(this, e);
            }
            try {
                if (adView != null)
                    adView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAppEvent(String name, String info) {
            App.log().debug(this, "onAppEvent( %s, %s )", name, info);
            // Unlike the sticky variant, this hides both the ad view and the container and removes
            // each from its parent.
            if (isTrackingPixel(name, info)) {
                App.log().debug(this, "tracking pixel detected");

                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }

                if (adContainerView != null) {
                    adContainerView.setVisibility(View.GONE);
                    if (adContainerView.getParent() != null) {
                        ((ViewGroup) adContainerView.getParent()).removeView(adContainerView);
                    }
                }
            }
        }
    }

}
