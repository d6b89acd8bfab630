/*
 * Extends an article list fragment with impression tracking through NativeAiTrackingUtil, plus
 * analytics events for article clicks and for how far the list was scrolled. Listing-track calls
 * with true start tracking and calls with false stop it. They are driven by visibility hints,
 * hidden changes, resume and stop, loaded results, clicks and screen rotation, and the inherited
 * didPerformNativeAiTracking flag records whether a start is outstanding. A rotation listener on
 * the app event bus is added while the fragment is shown and removed when it is hidden or its view
 * is destroyed. The static currentCategoryId is taken from the "categoryId" argument and shared by
 * all instances.
 */
package android24.ui.collectionview.templates;

import android.os.Bundle;
import android.view.View;

import android24.ui.collectionview.ArticleCollectionView;
import android24.ui.collectionview.CollectionViewAdapter;

import app.EventBus;
import app.StringUtils;

import com.miritix.Ui;
import com.miritix.analytics.NativeAiTrackingUtil;
import com.miritix.app.App;
import com.miritix.cms.ArticleUtils;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.Analytics;
import com.miritix.ui.BaseSectionView;
import com.miritix.ui.CmsApp;

import java.util.List;

public class TrackableArticleCollectionView extends ArticleCollectionView {
    public static final String TAG = "TrackableArticleCollectionView";

    /**
     * Static, so it holds the category id of whichever instance wrote it last, or "" when that
     * instance had no arguments.
     */
    public static String currentCategoryId;
    /**
     * Set on every visibility hint and cleared once the scroll position has been reported on
     * becoming invisible.
     */
    private boolean isCurrentFragmentVisible;
    /**
     * The last known orientation, compared with the payload of each rotation event.
     */
    private int orientation;
    public static String param_item_brand = "item_brand";
    public static String param_item_category = "item_category";
    /**
     * Static switch for every instance: true derives the brand and category from the section and
     * subcategory, false from the site name and the breadcrumb.
     */
    public static Boolean replaceBrandWithCategory = false;

    public TrackableArticleCollectionView() {
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        App.log().debug(TAG, "Scroll Pos - SetUserVisibleHint Is visible %s %s", isVisibleToUser,
                getArguments()!=null? getArguments().getString("categoryId"):"");
        this.isCurrentFragmentVisible = true;
        currentCategoryId = getArguments() != null ? getArguments().getString("categoryId") : "";
        // Hints can arrive before the view exists. While gridView is null only the flag and the
        // category id above are updated.
        if (gridView != null) {
            if (isVisibleToUser) {
                setRotationListener(true);
                NativeAiTrackingUtil.getInstance().setNativeAiKey(category);
                // Starts tracking only once per visible period and not while loading; onResult
                // covers the case where loading finishes later.
                if (!didPerformNativeAiTracking && !loading) {
                    NativeAiTrackingUtil.getInstance().performListingTrack(gridView, true, CmsApp.section, getCurrentSection(), category);
                    didPerformNativeAiTracking = true;
                }
            } else {
                setRotationListener(false);
                // Sends the stop only when a start was recorded, so starts and stops stay paired.
                if (didPerformNativeAiTracking) {
                    NativeAiTrackingUtil.getInstance().performListingTrack(gridView, false, CmsApp.section, getCurrentSection(), category);
                    didPerformNativeAiTracking = false;
                }
                if (isCurrentFragmentVisible) {
                    performArticleListScrollPositionTracking();
                    isCurrentFragmentVisible = false;
                }
            }

        }
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        if (getActivity() != null) {
            // Records the starting orientation so the first rotation event can tell whether it
            // really changed.
            orientation = getActivity().getResources().getConfiguration().orientation;
        }
        // Listens from view creation; hiding removes the listener again, and destroying the view
        // releases it.
        setRotationListener(true);
    }

    @Override
    public void onDestroyView() {
        // Removes the bus listener before the view is torn down, since the listener works on
        // gridView.
        setRotationListener(false);
        super.onDestroyView();
    }

    @Override
    public CollectionViewAdapter getCollectionViewAdapter() {
        return super.getCollectionViewAdapter();
    }

    private void setRotationListener(boolean shouldListen) {
        if (shouldListen) {
            // Removing before adding means back-to-back calls, such as afterViewCreated followed
            // by a visibility hint, do not depend on the bus ignoring a second registration.
            App.events().un(NativeAiTrackingUtil.SCREEN_ROTATION, rotationListener);
            App.events().on(NativeAiTrackingUtil.SCREEN_ROTATION, rotationListener);
        } else {
            App.events().un(NativeAiTrackingUtil.SCREEN_ROTATION, rotationListener);
        }
    }

    /**
     * The event payload is cast to Integer as the new orientation, so any other payload type
     * throws ClassCastException.
     */
    private EventBus.Listener rotationListener = new EventBus.Listener() {
        @Override
        public void onEvent(String name, Object data) {
            if (CmsApp.section == null) {
                return;
            }
            if (CmsApp.section.getId().equals(CmsApp.section.getId())) {
                // isCurrentPagerFragment is false when there is no BaseSectionView parent, so a
                // fragment without such a parent never reacts to rotation.
                if (!isCurrentPagerFragment()) {
                    return;
                }
                // With the stored value 1 and data 2, tracking is stopped for the old layout, 2 is
                // stored, and tracking restarts after the 1000 delay so the grid can lay out
                // again. A second event with 2 does nothing.
                if (orientation != (Integer) data) {
                    orientation = (Integer) data;
                    NativeAiTrackingUtil.getInstance().performListingTrack(gridView, false, CmsApp.section, getCurrentSection(), category);
                    didPerformNativeAiTracking = false;
                    Ui.runLater(new Runnable() {
                        @Override
                        public void run() {
                            NativeAiTrackingUtil.getInstance().performListingTrack(gridView, true, CmsApp.section, getCurrentSection(), category);
                            didPerformNativeAiTracking = true;
                        }
                    }, 1000);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Applies to a fragment with no parent, or to the page its pager currently shows.
        if (getParentFragment() == null || isCurrentPagerFragment()) {
            if (!didPerformNativeAiTracking && !loading) {
                didPerformNativeAiTracking = true;
                NativeAiTrackingUtil.getInstance().performListingTrack(gridView, true, CmsApp.section, getCurrentSection(), category);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CmsSection currentSection = getCurrentSection();
        // The stop is sent only when this fragment's section is the app-wide current section, and
        // the scroll depth is reported along with it.
        if ((getParentFragment() == null || isCurrentPagerFragment()) && currentSection != null && CmsApp.section != null && currentSection.getId().equals(CmsApp.section.getId())) {
            if (didPerformNativeAiTracking) {
                NativeAiTrackingUtil.getInstance().performListingTrack(gridView, false, CmsApp.section, getCurrentSection(), category);
                didPerformNativeAiTracking = false;
                performArticleListScrollPositionTracking();
            }
        }
    }


    /**
     * False when there is no parent or the parent is not a BaseSectionView.
     */
    private boolean isCurrentPagerFragment() {
        if (getParentFragment() != null && getParentFragment() instanceof BaseSectionView) {
            return ((BaseSectionView) getParentFragment()).isCurrentPagerFragment(this);
        }
        return false;
    }

    @Override
    public void onResult(EntityList<Article> results) {
        super.onResult(results);
        // Tracks again only when the list is at the top, after a delay.
        if (gridView.getFirstVisiblePosition() == 0) {
            Ui.runLater(new Runnable() {
                @Override
                public void run() {
                    // Reference comparison: the delayed start runs only if the utility's static
                    // category is still this fragment's category object.
                    if (NativeAiTrackingUtil.category != category) {
                        return;
                    }
                    NativeAiTrackingUtil.getInstance().performListingTrack(gridView, true, CmsApp.section, getCurrentSection(), category);
                    didPerformNativeAiTracking = true;
                }
            }, 1000);
        }
    }

    @Override
    public void onArticleClick(Article item) {
        super.onArticleClick(item);
        // A click stops the listing impression before navigating, then reports the click and the
        // scroll depth.
        NativeAiTrackingUtil.getInstance().performListingTrack(gridView, false, CmsApp.section, getCurrentSection(), category);

        didPerformNativeAiTracking = false;
        performAnalyticsTracking(item);
        performArticleListScrollPositionTracking();
    }

    private CmsCategory getFirstCategoryFromSection() {
        if (CmsApp.section != null) {
            List<CmsCategory> categories = CmsApp.section.getCategories();
            if (categories != null && !categories.isEmpty()) {
                return categories.get(0);
            }
        }
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        App.log().debug(TAG, "Scroll Pos - onHiddenChanged Is hidden %s %s", hidden,
                getArguments()!=null? getArguments().getString("categoryId"):"");
        // Errors while showing are logged and swallowed, so tracking failures do not escape
        // onHiddenChanged.
        if (!hidden) {
            try {
                if (getParentFragment() == null || isCurrentPagerFragment()) {
                    currentCategoryId = getArguments() != null ? getArguments().getString("categoryId") : "";
                    NativeAiTrackingUtil.getInstance().setNativeAiKey(category);
                    NativeAiTrackingUtil.getInstance().performListingTrack(gridView, true, CmsApp.section, getCurrentSection(), category);
                    didPerformNativeAiTracking = true;
                    setRotationListener(true);
                }
            } catch (Exception ex) {
                App.log().warn(this, ex);
            }
        } else {

            // Unlike setUserVisibleHint, the stop is sent here whatever the flag says.
            NativeAiTrackingUtil.getInstance().performListingTrack(gridView, false, CmsApp.section, getCurrentSection(), category);
            didPerformNativeAiTracking = false;
            setRotationListener(false);
            //check if the current pager fragment is same
            if (isCurrentPagerFragment()){
                //perform scroll tracking
                performArticleListScrollPositionTracking();
            }

        }
    }

    private void performArticleListScrollPositionTracking() {
        // A recorded index below 1 is replaced by the last visible row. For example, with 0
        // recorded and rows 0 to 7 showing, the index sent is 7.
        if (lastScrollIndexPosition < 1) {
            lastScrollIndexPosition = gridView.getLastVisiblePosition();
        }
        currentCategoryId = getArguments() != null ? getArguments().getString("categoryId") : "";
        // The brand and breadcrumb come from the fragment's category id, not from an article, and
        // are lowercased.
        String categoryBrand = getCategoryBrand(currentCategoryId).toLowerCase();
        String categoryBreadCrumb = getCategoryBreadCrumb(currentCategoryId).toLowerCase();
        Analytics.trackEvent("article_list_scroll_position",
                new Analytics.AnalyticsBuilder()
                        .addTrackingParam(param_item_brand, categoryBrand)
                        .addTrackingParam(param_item_category, categoryBreadCrumb)
                        .addTrackingParam("index", lastScrollIndexPosition)
                        .bundle());

        App.log().debug(TAG,"Scroll Pos - tracked scroll index %s for %s", lastScrollIndexPosition, currentCategoryId);
    }

    /**
     * Taken from the article's breadcrumb: the section when the flag is set, otherwise the site
     * name.
     */
    private String getArticleBrand(Article article) {
        if (replaceBrandWithCategory) {
            return ArticleUtils.getSectionFromCategoryId(article.getCategoryBreadCrumb()).toLowerCase();
        } else {
            return ArticleUtils.getSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase();
        }
    }

    private String getArticleCategory(Article article) {
        if (replaceBrandWithCategory) {
            CmsCategory category = ArticleUtils.getCategory(article.getCategoryBreadCrumb());
            // When no category matches the breadcrumb, the category name is "".
            return category != null ? category.getName().toLowerCase() : "";
        } else {
            return ArticleUtils.removeSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase();
        }
    }

    /**
     * Returns text as is; callers lowercase it.
     */
    private String getCategoryBrand(String categoryId) {
        if (replaceBrandWithCategory) {
            return ArticleUtils.getSectionFromCategoryId(categoryId);
        } else {
            return ArticleUtils.getSiteFromCategoryId(categoryId);
        }
    }

    private String getCategoryBreadCrumb(String categoryId) {
        if (replaceBrandWithCategory) {
            return ArticleUtils.getSubCategoryFromCategoryId(categoryId);
        } else {
            return ArticleUtils.removeSiteFromCategoryId(categoryId);
        }
    }


    /**
     * Sends two events: select_content describes the clicked article, and select_content_category
     * describes the listing's own category.
     */
    private void performAnalyticsTracking(Article article) {
        String articleBrand = getArticleBrand(article);
        String category = getArticleCategory(article);
        Analytics.trackEvent("select_content",
                new Analytics.AnalyticsBuilder()
                        .addTrackingParam("content_type", "article")
                        .addTrackingParam(param_item_brand, articleBrand)
                        .addTrackingParam(param_item_category, category)
                        .addTrackingParam("item_id", article.getArticleId())
                        .addTrackingParam("item_url", article.getArticleURL())
                        .addTrackingParam("item_list", StringUtils.isNotEmpty(article.getCategoryBreadCrumb()) ? article.getCategoryBreadCrumb().toLowerCase() : "")
                        .bundle());

        // `this.` is needed because the local `category` above shadows the field.
        String categoryId = this.category.getId();
        String categoryBrand = getCategoryBrand(categoryId);
        String categoryBreadCrumb = getCategoryBreadCrumb(categoryId);
        Analytics.trackEvent("select_content_category",
                new Analytics.AnalyticsBuilder()
                        .addTrackingParam(param_item_brand, StringUtils.isNotEmpty(categoryBrand) ? categoryBrand.toLowerCase() : "")
                        .addTrackingParam(param_item_category, StringUtils.isNotEmpty(categoryBreadCrumb) ? categoryBreadCrumb.toLowerCase() : "")
                        .addTrackingParam("item_id", article.getArticleId())
                        .bundle());
    }

    public static class Builder extends ArticleCollectionView.Builder {
        public Builder(Bundle bundle) {
            super(bundle);
        }

        public Builder() {
            super();
        }

        @Override
        public TrackableArticleCollectionView build() {
            // The cast throws ClassCastException if the parent builder creates a different
            // ArticleCollectionView type.
            return (TrackableArticleCollectionView) super.build();
        }
    }

}
