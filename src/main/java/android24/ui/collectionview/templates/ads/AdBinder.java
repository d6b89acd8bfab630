/*
 * Binds a row container view to a Google Publisher ad and reuses ad views across rebinds. bind
 * works out the ad unit (the configured value, or else the category's ad zone) and a position
 * number from the row and template count. It joins them into an identifier. That identifier is
 * both the view tag that cuts short repeated binds of the same slot and the key into a
 * PublisherAdView map that getViews keeps in the UiContext. On a cache miss a new ad view is
 * configured and loaded with posno and segment extras; on a hit the cached view is moved into the
 * container.
 */
package android24.ui.collectionview.templates.ads;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.R;
import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.Binder;

import app.StringUtils;

import com.miritix.ads.AdManager;
import com.miritix.analytics.CxensePlugin;
import com.miritix.app.App;
import com.miritix.ui.config.Expression;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
@JsonTypeName("ad")
public class AdBinder extends Binder {
    /**
     * Recomputed at the start of every bind; used as the view tag, the cache key and a listener
     * argument.
     */
    public String identifier;
    Expression page;
    /**
     * When non-empty, replaces the computed position only in the posno extra; the request keyword
     * still uses the computed value.
     */
    String posNoOverride = "";
    List<Size> sizes = new ArrayList<Size>();
    /**
     * When empty, bind falls back to the category ad zone, but the identifier and the listener
     * still receive this raw field value.
     */
    String adUnit = "";
    private List<String> cxenseSegments;

    public AdBinder() {
    }

    public String getPosNoOverride() {
        return posNoOverride;
    }

    public void setPosNoOverride(String posNoOverride) {
        this.posNoOverride = posNoOverride;
    }

    /**
     * Returns the cache of ad views kept in the context, creating it if absent.
     */
    public Map<String, PublisherAdView> getViews(UiContext context) {
        // The map is stored in the UiContext under a fixed key, so every binder sharing that
        // context shares one cache; the first call stores an empty map that later calls return.
        if (context.get("TABLET_CONTEXT_VIEWS") != null) {
            return (Map<String, PublisherAdView>) context.get("TABLET_CONTEXT_VIEWS");
        } else {
            Map<String, PublisherAdView> views = new HashMap<String, PublisherAdView>();
            context.set("TABLET_CONTEXT_VIEWS", views);
            return views;
        }
    }

    @Override
    public void bind(final UiContext context, final View view, final List<? extends Object> data) {
        super.bind(context, view, data);
        page = new Expression("#{collectionView.visiblePage}").bind(context);
        String posno = page.eval();
        Object n = context.get("rowNumber");
        Object t = context.get("templateCount");

        if (t != null && t instanceof Integer && n != null && n instanceof Integer) {
            Integer x = (Integer) n;
            // Rows are grouped in blocks of templateCount: row 7 with 3 templates gives 7 / 3 + 1
            // = 3, and row 0 or below gives 1.
            posno = String.valueOf(x > 0 ? (x / ((Integer) t) + 1) : 1);
        }
        identifier = adUnit + "&row=" + context.get("rowNumber") + "&posno=" + posno;
        App.log().debug(this, "AdBinder bind Method. Page :%s", posno);

        String adUnit = this.adUnit;
        if (StringUtils.isEmpty(adUnit)) {
            adUnit = (String) context.eval("#{category.adZone}");
        }
        // Empty units, or units starting with "#", end the bind before the container is touched.
        if (StringUtils.isEmpty(adUnit) || adUnit.startsWith("#")) {
            App.log().debug(this, "ad binder failed invalid adunit: %s", adUnit);
            return;
        }
        App.log().debug(this, "bind %s %s", adUnit, view.findViewById(R.id.ad));

        // If the container already shows this slot, the rest is skipped so the ad is not detached
        // and reloaded on every rebind.
        if (view.getTag(R.id.ad_template_position) != null && view.getTag(R.id.ad_template_position).equals(identifier)) {
            return;
        }

        final ViewGroup root = (ViewGroup) view;
        root.removeAllViews();

        // The tag is set before loading, so a rebind with the same identifier takes the early
        // return above.
        view.setTag(R.id.ad_template_position, identifier);
        PublisherAdView adview = getViews(context).get(identifier);
        if (adview == null) {
            App.log().debug(this, "View Cache miss  - Create %s ", identifier);
            adview = new PublisherAdView(view.getContext());
            adview.setId(R.id.ad);
            adview.setAdUnitId(AdManager.getAdZone(adUnit));
            AdSize[] sizes = new AdSize[this.sizes.size()];
            for (int i = 0; i < this.sizes.size(); i++) {
                sizes[i] = this.sizes.get(i).toAdSize();
            }
            adview.setAdSizes(sizes);
            TemplateAdListener adlistener = new TemplateAdListener(this.adUnit, root, adview, identifier);

            adview.setAppEventListener(adlistener);
            adview.setAdListener(adlistener);

            String posNoOvr;
            if (StringUtils.isNotEmpty(getPosNoOverride())) {
                posNoOvr = getPosNoOverride();
            } else {
                posNoOvr = posno;
            }

            Bundle extras = new Bundle();
            extras.putString("posno", posNoOvr);
            // Segmentation plugin extra parameter in ad requests
            cxenseSegments = CxensePlugin.getCxenseUserSegments();
            extras.putString("CxSegments", StringUtils.join(",", cxenseSegments));
            App.log().debug(this, "Adding cxense segments to ad request %s", cxenseSegments);


            AdMobExtras admobextras = new AdMobExtras(extras);
            adview.loadAd(AdManager.createReq().addKeyword(posno).addNetworkExtras(admobextras).build());
            // Cached only after loadAd, so later binds with the same identifier reuse this view
            // instead of issuing a new request.
            getViews(context).put(identifier, adview);
            App.log().debug(this, "loading ad %s %s index=%s", this.adUnit, StringUtils.join(this.sizes), posNoOvr);
        } else {
            App.log().debug(this, "View cache hit - reusing %s", identifier);
            if (view instanceof ViewGroup) {
                // An Android view can have only one parent, so the cached ad is detached from its
                // last container before it is added here.
                if (adview.getParent() != null) {
                    ((ViewGroup) adview.getParent()).removeView(adview);
                }
                root.addView(adview);
            }
        }
    }

    public List<Size> getSizes() {
        return sizes;
    }

    public void setSizes(List<Size> sizes) {
        this.sizes = sizes;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public Binder newInstance() {
        return new AdBinder();
    }

    @Override
    public Binder clone() {
        // The sizes list is copied, so adding sizes to the clone leaves the original's list
        // unchanged; the Size objects themselves are shared.
        AdBinder b = (AdBinder) super.clone();
        b.setAdUnit(getAdUnit());
        b.setSizes(new ArrayList<Size>(getSizes()));
        return b;
    }

    public static class Builder extends Binder.Builder<Builder> {

        public Builder() {
            super(new AdBinder());
        }

        public Builder newInstance() {
            return new Builder();
        }

        public Builder adUnit(String unit) {
            ((AdBinder) b).setAdUnit(unit);
            return this;
        }

        /**
         * Each call appends one Size, so the order of calls is the order of sizes passed to
         * setAdSizes.
         */
        public Builder addSize(String size) {
            ((AdBinder) b).getSizes().add(new Size(size));
            return this;
        }
    }
}
