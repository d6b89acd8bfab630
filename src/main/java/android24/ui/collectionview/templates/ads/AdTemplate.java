/*
 * Turns an ad template into a list section whose cell hosts a Google Publisher ad. create looks up
 * or creates a PublisherAdView cache in the root UiContext, keyed by the category ad zone. It
 * passes that cache to a new AdSection with a resolved ad unit and a per-row identifier.
 * AdSection.bind first decides visibility through shouldShowAdvert, then uses the identifier as
 * view tag and cache key. A tag match skips the work, a cache hit re-parents the existing view,
 * and a miss creates, configures and loads a new ad.
 */
package android24.ui.collectionview.templates.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.R;
import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.BaseTemplate;

import app.StringUtils;

import com.miritix.ads.AdManager;
import com.miritix.analytics.CxensePlugin;
import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.config.Expression;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SimpleSection;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Template used to show ads.
 */
@JsonTypeName("ad")
public class AdTemplate extends BaseTemplate {

    /**
     * Static, so it is shared by every template and section; once an identifier has an entry, its
     * visible expression is not evaluated again.
     */
    public static Map<String, Boolean> showHistory = new HashMap<String, Boolean>();

    List<Size> sizes = new ArrayList<Size>();

    String adUnit = "";

    String name;

    String posNoOverride = "";


    /**
     * Fetched in create and shared by all sections this template creates; bind fetches it again
     * only while it is still null.
     */
    private List<String> cxenseSegments;

    public AdTemplate() {
        super(0);
        App.log().debug(this, "Constructor");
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosNoOverride() {
        return posNoOverride;
    }

    public void setPosNoOverride(String posNoOverride) {
        this.posNoOverride = posNoOverride;
    }


    @Override
    public Section create(UiContext context, List<Article> articles) {
        // Looking in the root context means all sections whose category has the same ad zone share
        // one view cache, even across nested contexts.
        Map<String, PublisherAdView> adviews = (Map<String, PublisherAdView>) getRootContext(context).get("AdViews-" + context.eval("#{category.adZone}"));
        App.log().debug(this, "Section create: %s", "AdViews-" + context.eval("#{category.adZone}"));

        if (adviews == null) {
            adviews = new HashMap<String, PublisherAdView>();
            getRootContext(context).set("AdViews-" + context.eval("#{category.adZone}"), adviews);
        }
        AdSection section = new AdSection(adviews, context);
        section.setData(getData());
        // An explicit ad unit wins; otherwise the category's ad zone is evaluated and used with no
        // further checks.
        if (StringUtils.isEmpty(this.adUnit)) {
            App.log().debug(this, "setting adZone: %s", new Object[]{context.eval("#{category.adZone}")});
            section.adUnit = (String) context.eval("#{category.adZone}");
        } else {
            section.adUnit = this.adUnit;
        }

        cxenseSegments = CxensePlugin.getCxenseUserSegments();
        // The row number makes the identifier unique per row
        section.identifier = section.adUnit + "?" + "&templateName=" + this.getName() + "&row=" + context.get("rowNumber") + "&posNoOverride=" + this.getPosNoOverride();


        configure(section);
        return section;
    }

    /**
     * Recurses through getParent until it reaches a context with no parent, which holds the shared
     * view caches.
     */
    private UiContext getRootContext(UiContext context) {
        if (context.getParent() != null) {
            return getRootContext(context.getParent());
        }
        return context;
    }

    public static class Builder {
        AdTemplate tpl = new AdTemplate();

        public Builder adUnit(String unit) {
            tpl.setAdUnit(unit);
            return this;
        }

        public Builder addSize(String size) {
            tpl.getSizes().add(new Size(size));
            return this;
        }


        public AdTemplate build() {
            return tpl;
        }
    }

    class AdSection extends SimpleSection {
        Map<String, PublisherAdView> views;
        UiContext context;
        public String identifier;
        public String adUnit;
        Map<String, Object> data;
        Expression page;
        Expression isCurrentSectionExp;

        public Map<String, Object> getData() {
            return data;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }

        public UiContext getContext() {
            return context;
        }

        public AdSection(Map<String, PublisherAdView> views, UiContext context) {
            super(R.layout.adcell, -1);
            this.views = views;
            this.context = context;
            // Both expressions are bound to the section itself; bind and shouldShowAdvert evaluate
            // them on every call.
            page = new Expression("#{context.collectionView.visiblePage}").bind(this);
            isCurrentSectionExp = new Expression("#{context.collectionView.isCurrentSection}").bind(this);
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            // Returns the inflated adcell layout as is; bind later fills it with the ad view.
            ViewGroup layout = (ViewGroup) super.createView(inflater, parent);
            App.log().debug(this, "creating ad view container %s", identifier);
            return layout;
        }

        public boolean equalInt(int a, int b) {
            App.log().debug(this, "equalInt( %s, %s )", a, b);
            return a == b;
        }

        public boolean greaterThan(int a, int b) {
            App.log().debug(this, "greaterThan( %s, %s )", a, b);
            return a > b;
        }

        private boolean shouldShowAdvert() {
            boolean shouldRender = true;
            // The first decision for an identifier is stored and reused, so later changes in the
            // visible expression have no effect for that identifier; a template with no visible
            // expression counts as visible.
            if (showHistory.containsKey(identifier)) {
                shouldRender = showHistory.get(identifier);
            } else {
                String evaluation = AdTemplate.this.getVisible() != null ? AdTemplate.this.getVisible().eval(this) : "true";
                shouldRender = evaluation.equals("true");
                showHistory.put(identifier, shouldRender);
            }
            // Only render in the current section
            if (!isCurrentSectionExp.eval(this).equals("true")) {
                // This check is evaluated on every call and never stored, so an ad hidden now can
                // still be shown on a later bind.
                shouldRender = false;
            }
            App.log().debug(this, "ShouldRender(%s): %s", identifier, String.valueOf(shouldRender));

            return shouldRender;
        }


        @Override
        public void bind(final int position, final View view) {
            // Only create ads if context allows
            if (!shouldShowAdvert()) {
                // Clearing the tag matters: without it, a later visible bind with the same
                // identifier would hit the tag check below and return with an empty container.
                ViewGroup root = (ViewGroup) view;
                root.removeAllViews();
                view.setTag(R.id.ad_template_position, null);
                return;
            }

            String posno = page.eval();
            Object n = context.get("rowNumber");
            Object t = context.get("templateCount");


            // Rows are grouped into blocks of templateCount: row 5 with 2 templates gives 5 / 2 +
            // 1 = 3, and row 0 gives 1.
            if (t != null && t instanceof Integer && n != null && n instanceof Integer) {
                Integer x = (Integer) n;
                posno = String.valueOf(x > 0 ? (x / ((Integer) t) + 1) : 1);
            }

            App.log().debug(this, "adName=%s, rowSize=%s, templateCount=%s, pg=%s", AdTemplate.this.getName(), String.valueOf(n), String.valueOf(t), posno);

            // A container already tagged with this identifier still holds the right ad, so it is
            // left untouched.
            if (view.getTag(R.id.ad_template_position) != null && view.getTag(R.id.ad_template_position).equals(identifier)) {
                return;
            }

            final ViewGroup root = (ViewGroup) view;
            root.removeAllViews();

            view.setTag(R.id.ad_template_position, identifier);
            PublisherAdView adview = views.get(identifier);
            if (adview == null) {
                App.log().debug(this, "View Cache miss  - Create %s ", identifier);
                adview = new PublisherAdView(view.getContext());
                adview.setId(R.id.ad);
                adview.setAdUnitId(AdManager.getAdZone(adUnit));
                AdSize[] sizes = new AdSize[AdTemplate.this.sizes.size()];
                for (int i = 0; i < AdTemplate.this.sizes.size(); i++) {
                    sizes[i] = AdTemplate.this.sizes.get(i).toAdSize();
                }
                adview.setAdSizes(sizes);
                TemplateAdListener adlistener = new TemplateAdListener(adUnit, root, adview, identifier);

                adview.setAppEventListener(adlistener);
                adview.setAdListener(adlistener);

                // The posno extra carries the row number, while the request keyword below uses the
                // page-based posno.
                String posNo = calculatePosNo(adUnit, (Integer) n);

                Bundle extras = new Bundle();
                extras.putString("posno", posNo);
                // Segmentation plugin extra parameter
                if (cxenseSegments == null) {
                    cxenseSegments = CxensePlugin.getCxenseUserSegments();
                } else {
                    App.log().debug(this, "cxense user segments for ad request: %s", cxenseSegments);
                }
                // The segments are joined with commas and sent under CxSegments.
                extras.putString("CxSegments", StringUtils.join(",", cxenseSegments));
                App.log().debug(this, "Adding cxense segments to ad request %s", cxenseSegments);

                AdMobExtras admobextras = new AdMobExtras(extras);
                // The request also carries an ad_group custom targeting value taken from
                // AdManager.
                adview.loadAd(AdManager.createReq()
                        .addKeyword(posno)
                        .addCustomTargeting("ad_group", AdManager.adomikSplitAdGroup())
                        .addNetworkExtras(admobextras).build());
                // Stored after loadAd, so binds in other containers with the same identifier reuse
                // this view.
                views.put(identifier, adview);
                App.log().debug(this, "Loading ad(page=%s) %s %s posno=%s %s", posno, adUnit, StringUtils.join(AdTemplate.this.sizes), posNo, identifier);

            } else {
                App.log().debug(this, "View cache hit - reusing %s", identifier);
                if (view instanceof ViewGroup) {
                    // A view may have only one parent, so the cached ad is removed from its
                    // previous container first.
                    if (adview.getParent() != null) {
                        ((ViewGroup) adview.getParent()).removeView(adview);
                    }
                    root.addView(adview);
                }
            }

        }
    }

    // Position number sent with the ad request; currently the row number.
    private String calculatePosNo(String adUnit, Integer rowNumber) {
        // adUnit does not affect the result; row 4 gives "4", and a null row gives "null".
        return rowNumber + "";
    }
}
