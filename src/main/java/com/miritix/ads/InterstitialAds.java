/*
 * Requests a full-screen interstitial ad targeted by a keyword and shows it once it loads, but
 * only if the fragment that asked is still on screen at that moment. The listener holds the
 * fragment and the optional callback through weak references, and it calls the callback after
 * showing the ad. A failed load is only logged.
 */
package com.miritix.ads;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.CmsApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.lang.ref.WeakReference;

public class InterstitialAds {

    public interface InterstitialAdLoadCallback {
        void onInterstitialAdvertShow();
    }

    public static void request(String adAddress, String keyword, Fragment fragment) {
        request(adAddress, keyword, fragment, null);
    }

    public static void request(String adAddress, String keyword, Fragment fragment, InterstitialAdLoadCallback callback) {
        // The ad is built with the application instance, not with the fragment's activity.
        final PublisherInterstitialAd mPublisherInterstitialAd = new PublisherInterstitialAd(CmsApp.instance());
        mPublisherInterstitialAd.setAdUnitId(AdManager.getAdZone(adAddress));

        Bundle extras = new Bundle();
        extras.putString("kw", keyword);

        AdMobExtras adMobExtras = new AdMobExtras(extras);

        mPublisherInterstitialAd.setAdListener(new InterstitialListener(mPublisherInterstitialAd, fragment, callback));

        // This request is built directly, without createReq, so it carries neither the test device
        // nor the ad_group targeting.
        mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder()
                .addNetworkExtras(adMobExtras)
                .addKeyword(keyword)
                .build());
    }

    private static class InterstitialListener extends AdListener implements AppEventListener {
        PublisherInterstitialAd interstitialAd;
        WeakReference<Fragment> fragmentRef;
        /**
         * Held weakly: a callback that nothing else references can be collected before the ad
         * loads, and then it is not called.
         */
        WeakReference<InterstitialAdLoadCallback> interstitialAdLoadCallback;


        /**
         * Leaves the callback reference null; onAdLoaded checks for that before using it.
         */
        InterstitialListener(PublisherInterstitialAd interstitialAd, Fragment fragment) {
            this.interstitialAd = interstitialAd;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        InterstitialListener(PublisherInterstitialAd interstitialAd, Fragment fragment,
                             InterstitialAdLoadCallback callback) {
            this.interstitialAd = interstitialAd;
            this.fragmentRef = new WeakReference<>(fragment);
            // A null callback gives a weak reference whose get returns null, which onAdLoaded also
            // handles.
            this.interstitialAdLoadCallback = new WeakReference<>(callback);

        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            App.log().debug(InterstitialAds.class, "Interstitial failed to load: %s %s",
                    AdManager.errorCodes.get(i), i);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            App.log().debug(this, "INTERSTITIAL: Loaded");
            // If the fragment has been collected, the loaded ad is not shown.
            if (fragmentRef != null && fragmentRef.get() != null) {
                Fragment fragment = fragmentRef.get();
                // The ad is shown only while the fragment is visible and resumed and is neither
                // being removed nor detached; otherwise the load is dropped without showing.
                if (this.interstitialAd.isLoaded() &&
                        fragment != null &&
                        fragment.isVisible() &&
                        fragment.isResumed() &&
                        !fragment.isRemoving() &&
                        !fragment.isDetached()) {
                    this.interstitialAd.show();
                    // The callback runs right after show is called.
                    if (interstitialAdLoadCallback != null && interstitialAdLoadCallback.get() != null) {
                        interstitialAdLoadCallback.get().onInterstitialAdvertShow();
                    }
                }
            }
        }

        @Override
        public void onAppEvent(String s, String s1) {

        }
    }
}
