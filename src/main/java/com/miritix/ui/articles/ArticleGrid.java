/*
 * Pages a CMS category's articles into a pull-to-refresh grid and opens a viewer when an article
 * is tapped. loadArticles passes the startLoading guard, then asks the category for page
 * currentPage + 1, with this fragment as the callback. onResult either replaces the whole list
 * after a pull-down refresh or merges a new page into the shared dataSource, then derives hasMore
 * from whether the page came back full. The loading, isRefreshing and hasMore flags connect these
 * calls, so only one request runs at a time and paging stops once a short page arrives. The scroll
 * listener starts the next load near the end of the grid and broadcasts scroll-direction events.
 * The nested Builder writes the fragment arguments that onCreate reads back.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.Callback;
import app.StringUtils;
import app.data.DataSource;
import app.data.ListDataSource;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ReflectionUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.analytics.ScrollCognizantTextview;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.cms.CmsSection;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView.FeedbackState;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The fragment is its own article-loading callback, pull-to-refresh listener and item-click
 * listener, so every request it starts reports back through onResult or onError.
 */
@Layout(name = "article_grid_frag")
public class ArticleGrid extends AsyncFeedbackFragment implements Callback<EntityList<Article>>, PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener {
    public static final String TAG = ArticleGrid.class.getSimpleName();

    public static final String IN_VIEWPORT = "inViewport";
    public static final String OUT_VIEWPORT = "outViewport";

    protected boolean didPerformNativeAiTracking;
    /**
     * Highest last-visible position reached during a non-idle scroll. It only grows and is never
     * reset in this class.
     */
    protected int lastScrollIndexPosition;

    /**
     * These argument keys are written by Builder and read back in onCreate.
     */
    public static final String KEY_CAT_ID = "categoryId";
    private static final String KEY_NO_RESULTS_TITLE = "noResultsTitle";
    private static final String KEY_NO_RESULTS_MESSAGE = "noResultsMessage";
    public static final String KEY_PAGE_SIZE = "pageSize";

    /**
     * Only this key is written, in onSaveInstanceState.
     */
    private static final String SKEY_PAGE = "page";
    private static final String SKEY_ARTICLES = "articles";
    private static final String SKEY_HASMORE = "hasMore";

    @InjectView(name = "loading_articles_popup")
    private FrameLayout loadingArticles;

    @InjectView(name = "pull_refresh_grid")
    protected PullToRefreshGridView pulltoRefresh;

    protected GridView gridView;
    private BaseAdapter adapter;
    protected CmsCategory category;
    /**
     * The same instance is handed to the adapter and indexed by onItemClick, so a click position
     * and the grid rows refer to the same list.
     */
    protected DataSource<Article> dataSource = new ListDataSource<Article>();
    /**
     * Scratch list used inside onResult and cleared after each use.
     */
    protected List<Article> duplicateArticles = new ArrayList<>();
    /**
     * Number of the last page merged in. A value of 0 means nothing has been paged in yet, which
     * makes setUserVisibleHint and onResume start a first load.
     */
    private int currentPage = 0;
    /**
     * Single-request guard. startLoading and refresh set it, and loadingFinished clears it on both
     * result and error.
     */
    protected boolean loading = false;
    /**
     * Once this is false, startLoading refuses further page loads. Only a refresh result can turn
     * it back on.
     */
    private boolean hasMore = true;
    private String noResultsTitle;
    private String noResultsMessage;
    /**
     * Tells onResult to replace the list instead of appending to it.
     */
    private boolean isRefreshing;
    /**
     * A value of -1 means no override was given, so getPageSize falls back to the category's own
     * size.
     */
    int pageSize = -1;

    @InjectView
    protected ViewGroup topBar;
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;

    private int scrollState;

    /**
     * When false, onResult forces hasMore to false after every result, so only one page is ever
     * loaded. Pull-down refresh still works because refresh does not check hasMore.
     */
    private boolean infiniteScrollEnabled = true;
    public boolean isInfiniteScrollEnabled() {
        return infiniteScrollEnabled;
    }
    public void setInfiniteScrollEnabled(boolean infiniteScrollEnabled) {
        this.infiniteScrollEnabled = infiniteScrollEnabled;
    }
    public DataSource<Article> getDataSource() {
        return dataSource;
    }

    public CmsCategory getCategory() {
        return category;
    }

    public void setCategory(CmsCategory category) {
        this.category = category;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRefreshing(boolean refreshing) {
        this.isRefreshing = refreshing;
    }


    public boolean isLoadingPage() {
        return loading;
    }

    public void setNoResultsTitle(String title) {
        this.noResultsTitle = title;
    }

    public void setNoResultsMessage(String message) {
        this.noResultsMessage = message;
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder args() {
        return (Builder) super.args();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The category is looked up by id in the app config. Without the key, category stays null.
        if (args().has(KEY_CAT_ID)) {
            this.category = CmsApp.config().category(getArguments().getString(KEY_CAT_ID));
        }

        if (args().has(KEY_PAGE_SIZE)) {
            this.setPageSize(args().getPageSize());
        }

        if (args().has(KEY_NO_RESULTS_TITLE)) {
            setNoResultsTitle(args().getNoResultsTitle());
        }

        if (args().has(KEY_NO_RESULTS_MESSAGE)) {
            setNoResultsMessage(args().getNoResultsMessage());
        }

        if (category != null) {
            App.log().debug(this, "cat: %s", category.getName());
        } else {
            App.log().debug(this, "category not set: args: %s", args().bundle());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The first page is loaded here only after the view exists (gridView set) and before
        // anything has been paged in.
        if (isVisibleToUser && gridView != null && currentPage == 0) {
            loadArticles();
        }
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        pulltoRefresh.setOnRefreshListener(this);
        // Only pull-from-start is enabled, so pulling down refreshes. Loading more pages comes
        // from the scroll listener instead; the end-proxy labels set below apply to the end
        // loading layout.
        pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pulltoRefresh.getLoadingLayoutProxy(false, true).setPullLabel("Pull to load more");
        pulltoRefresh.getLoadingLayoutProxy(false, true).setReleaseLabel("Release to load more");

        gridView = pulltoRefresh.getRefreshableView();
        gridView.setNumColumns(calcNumColumns());
        adapter = createAdapter(dataSource);
        // The grid shows the wrapped adapter, while onResult and onItemClick work on dataSource
        // directly.
        gridView.setAdapter(CollectionSettings.wrapCollectionAdapter(adapter, gridView));

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, whether touch scroll or fling, marks the shared
                // ScrollCognizantTextview flag as scrolling.
                ArticleGrid.this.scrollState = scrollState;
                if(scrollState == SCROLL_STATE_IDLE){
                    ScrollCognizantTextview.isScrolling = false;
                }else{
                    ScrollCognizantTextview.isScrolling = true;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Direction is tracked only while a scroll is in progress, and only for this
                // grid's own id.
                if (ArticleGrid.this.scrollState != SCROLL_STATE_IDLE && view.getId() == gridView.getId()) {
                    final int firstVisiblePosition = gridView.getFirstVisiblePosition();

                    App.log().debug("First",String.valueOf(mLastFirstVisibleItem));

                    // When the first visible position has not changed, the previous direction is
                    // kept.
                    if (firstVisiblePosition > mLastFirstVisibleItem){
                        mIsScrollingUp = false;
                    }else if(firstVisiblePosition < mLastFirstVisibleItem){
                        mIsScrollingUp = true;
                    }

                    if (gridView.getLastVisiblePosition() > lastScrollIndexPosition) {
                        lastScrollIndexPosition = gridView.getLastVisiblePosition();
                    }
                    mLastFirstVisibleItem = firstVisiblePosition;

                    // listeners get a negative value when scrolling down, a positive one when scrolling up
                    float topMargin = 1;
                    // Worked example: scrolling up with firstVisibleItem 3 sends +3, scrolling up
                    // at item 8 sends +1, scrolling down at item 10 sends -1, and scrolling down
                    // at item 0 sends nothing.
                    if (firstVisibleItem <= 4 && mIsScrollingUp) {
                        topMargin = 3;
                    }

                    if (firstVisibleItem > 0 && !mIsScrollingUp) {
                        App.events().trigger("grid_view_scroll", -topMargin);
                    }

                    if (mIsScrollingUp) {
                        App.events().trigger("grid_view_scroll", topMargin);
                    }
                }

                App.log().debug("OnScroll","First: "+firstVisibleItem+" -- VisibleCount:"+visibleItemCount+" -- TotalCount:"+totalItemCount+" -- ScrollingUp:"+mIsScrollingUp);

                // Prefetch starts when fewer than three items remain below the view. For example,
                // with first 10, visible 6 and total 18, 16 > 15 triggers a load. Repeated calls
                // are absorbed by the startLoading guard.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
                    loadArticles();
                }
            }
        });

        gridView.setOnItemClickListener(this);

        App.log().debug(this, "afterViewCreated %s %s", category != null ? category.getName() : "{null}", dataSource.size());
    }

    /**
     * The adapter class is built by reflection through its (Context, DataSource) constructor.
     * adapterClass defaults to ArticleGridAdapter's name, so the reflective path is taken even
     * without an override. Any failure is logged and a plain ArticleGridAdapter is used instead.
     */
    public BaseAdapter createAdapter(DataSource<Article> dataSource) {
        if (StringUtils.isNotEmpty(args().adapterClass())) {
            try {
                return (BaseAdapter) ReflectionUtils.create(args().adapterClass(), Context.class, DataSource.class, getActivity(), dataSource);
            } catch (Exception e) {
                App.log().error(this, e, "class: " + args().adapterClass());
            }
        }
        return new ArticleGridAdapter(getActivity(), dataSource);
    }

    protected int calcNumColumns() {
        // The display width is divided by the cell width, with a minimum of 2. For example, 1080 /
        // 300 gives 3 columns, and 500 / 300 gives 1, which is raised to 2.
        return Math.max(2, Units.displayWidth() / Units.dimen(R.dimen.gidCellWidth));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Only the page number is saved. The articles themselves are not put in the bundle.
            outState.putInt(SKEY_PAGE, currentPage);
        } catch (Throwable e) {
            App.log().error(this, e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // With saved state present, currentPage ends at 0 and loadArticles asks for page 1 again.
        if (savedInstanceState != null) {
            try {
                currentPage = savedInstanceState.getInt(SKEY_PAGE);
                currentPage = 0;
                loadArticles();
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        App.log().debug(this, "getUserVisibleHint: %s dataSource.size(): %s currentPage: %s", getUserVisibleHint(), dataSource.size(), currentPage);
        // If the fragment is visible and nothing has been paged in, the first load starts here.
        // Otherwise the view is only redrawn.
        if (getUserVisibleHint() && currentPage == 0) {
            loadArticles();
        }
        else
            getView().invalidate();

    }

    @Override
    public void onResults(Collection results) {
        super.onResults(results);
    }


    /**
     * Requests the page after currentPage. Example: with currentPage 2, page 3 is requested after
     * a 1000 ms delay and the loading popup is shown, while page 1 is requested at once with no
     * popup. startLoading blocks the call while another request runs or after the last page.
     */
    public void loadArticles() {
        try {
            if (startLoading()) {
                App.log().debug(this, "loadArticles %s", category != null ? category.getName() : "{null}");

                final int pageNumber = currentPage + 1;
                int delay = pageNumber > 1 ? 1000 : 0;
                showArticlesLoading(pageNumber > 1);

                Ui.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // category is read inside the delayed runnable. This runs on the UI thread,
                        // outside the try/catch around this block, so errors are caught here and
                        // passed to onError().
                        try {
                            category.getArticles(pageNumber, getPageSize(), true, ArticleGrid.this);
                        } catch (Exception e) {
                            onError(e);
                        }
                    }
                }, delay);
            } else {
                App.log().debug(this, "loadArticles ignored - already loading %s", category != null ? category.getName() : "{null}");
            }


        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * The popup view may be absent from the layout. Showing it with a known category also fires
     * the category View event and an articles_paged analytics event, whose URL is built as
     * localAppDomain/category URL.
     */
    protected void showArticlesLoading(boolean visible) {
        if (loadingArticles == null)
            return;

        loadingArticles.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && category != null) {
            App.events().trigger(CmsEvents.Category.View, category);

            Analytics.trackEvent("articles_paged", new Analytics.AnalyticsBuilder()
                    .addTrackingParam("item_full_url", String.format("%s/%s", App.string(R.string.localAppDomain), category.getUrl()))
                    .bundle());
        }
    }

    /**
     * Skips startLoading and its hasMore check, so a refresh still works after the last page was
     * reached. It always asks for page 1 and shows no paging popup. isRefreshing marks the answer
     * for onResult as a replacement.
     */
    public void refresh() {
        try {
            if (loading) {
                return;
            }

            loading = true;
            isRefreshing = true;
            setState(FeedbackState.Loading);

            category.getArticles(1, getPageSize(), false, this);
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Runs on every result and error, so the guard, the pull spinner and the popup are all reset
     * together.
     */
    private void loadingFinished() {
        loading = false;
        pulltoRefresh.onRefreshComplete();
        showArticlesLoading(false);
    }


    protected boolean startLoading() {
        // Page loads need both an idle guard and more pages remaining. Only when both hold are
        // loading and the Loading state set.
        if (loading || !hasMore) {
            return false;
        }

        loading = true;
        setState(FeedbackState.Loading);

        return true;
    }

    @Override
    public void onResult(EntityList<Article> result) {

        ArrayList<Article> incoming = result.getEntities();
        // The guard is cleared before the list changes, and the state is set to Hidden so that the
        // Empty branches below can override it.
        loadingFinished();
        setState(FeedbackState.Hidden);

        // A pull-to-refresh result replaces the whole list and resets currentPage to 0. hasMore is
        // set from the refreshed page, so paging resumes from page 1 when that page is full.
        if (isRefreshing) {
            isRefreshing = false;
            dataSource.update(incoming);
            currentPage = 0;
            // With a page size of 20, a refreshed page of 20 leaves paging on, and a page of 12
            // turns it off. currentPage 0 means the next scroll load asks for page 1.
            hasMore = infiniteScrollEnabled && incoming.size() == result.getPageSize();

            if (dataSource.size() == 0) {
                if (StringUtils.isNotEmpty(noResultsTitle) && StringUtils.isNotEmpty(noResultsMessage)) {
                    setState(FeedbackState.Empty, noResultsMessage, noResultsTitle);
                } else if (StringUtils.isNotEmpty(noResultsTitle)) {
                    setState(FeedbackState.Empty, noResultsTitle);
                } else {
                    setState(FeedbackState.Empty);
                }
            }
        } else {
            // currentPage takes the page number reported by the result, not the number that was
            // requested.
            currentPage = result.getPageNo();
            hasMore = result.getEntities().size() == result.getPageSize();

            if (!infiniteScrollEnabled) {
                hasMore = false;
            }

            App.log().debug(TAG, "HASMORE IS %s", hasMore);

            adapter.getCount();

            // Incoming articles already in the list (by DataSource.contains) are removed first and
            // then re-added with the new page. A repeated article therefore moves to its new
            // position instead of appearing twice.
            for (Article t : incoming) {
                if (dataSource.contains(t)) {
                    duplicateArticles.add(t);
                }
            }

            if (duplicateArticles.size() > 0) {
                dataSource.removeAll(duplicateArticles);
                duplicateArticles.clear();
            }


            dataSource.addAll(incoming);

            if (!hasMore || result.getEntities().size() == 0) {
                pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                // The Empty state is shown only when page 1 itself came back empty. An empty later
                // page just ends paging.
                if (currentPage == 1 && result.getEntities().size() == 0) {
                    if (StringUtils.isNotEmpty(noResultsTitle) && StringUtils.isNotEmpty(noResultsMessage)) {
                        setState(FeedbackState.Empty, noResultsMessage, noResultsTitle);
                    } else if (StringUtils.isNotEmpty(noResultsTitle)) {
                        setState(FeedbackState.Empty, noResultsTitle);
                    } else {
                        setState(FeedbackState.Empty);
                    }

                }
            }
        }

        if (getView() != null)
            getView().invalidate();
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);

        loadingFinished();
        // isRefreshing is cleared so that the next successful result is treated as a page append.
        isRefreshing = false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        loadArticles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Article article = dataSource.get(position);
            FragmentViewActivity.Builder builder = new FragmentViewActivity.Builder();
            if (article.getType().intValue() == 21) {
                builder
                        .setFragmentClass(ArticleWebView.class)
                        .setTitle(article.getTitle())
                        .setArgs(createArticleWebViewArgs()
                                .setArticle(article)
                                .bundle());
            } else if (article.getType().intValue() == 20) {
                builder
                        .setFragmentClass(GalleryView.class)
                        .setTitle(article.getTitle())
                        .setArgs(new GalleryView.Builder()
                                .setArticle(article)
                                .bundle());
            } else if (category != null) {

                // subList(0, size) covers the whole list, and the ArrayList copy gives the pager
                // its own snapshot.
                int sz = dataSource.data().size();
                builder
                        .setFragmentClass(ArticleViewPager.class)
                        .setTitle(category.getName())
                        .setArgs(new ArticleViewPager.Builder()
                                .setCategory(category.getId())
                                .setSelected(article.getArticleId())
                                .articles(category.getId(), new ArrayList<>(dataSource.data().subList(0, sz)))
                                .articleWebViewArgs(createArticleWebViewArgs()
                                        .bundle())
                                .bundle());
            } else {
                builder
                        .setFragmentClass(ArticleWebView.class)
                        .setTitle(article.getTitle())
                        .setArgs(createArticleWebViewArgs()
                                .setArticle(article)
                                .bundle());
            }
            builder.start(getActivity());
        } catch (Throwable err) {
            App.log().error(this, err);
        }
    }


    protected ArticleWebView.Builder createArticleWebViewArgs() {
        // The configured web-view arguments are copied into a new Bundle, so the caller's changes
        // do not alter this fragment's arguments.
        ArticleWebView.Builder args = new ArticleWebView.Builder(args().articleWebViewArgs() == null ? null : new Bundle(args().articleWebViewArgs()));

        // The category's ad zone fills in the ad URL only when none was already given.
        if (category != null && StringUtils.isNotEmpty(category.getAdZone()) && StringUtils.isEmpty(args.adUrl())) {
            args.adUrl(category.getAdZone());
        }

        return args;
    }

    protected CmsSection getCurrentSection() {
        CmsCategory cat = getCategory();
        return cat != null ? cat.getSection() : null;
    }

    /**
     * Every value lives in the argument bundle. The getters return the same defaults that onCreate
     * and createAdapter rely on.
     */
    public static class Builder extends Fragment.Builder<ArticleGrid> {

        public Builder() {
            super();
        }

        public Builder(Bundle args) {
            super(args);
        }

        @SuppressWarnings("unchecked")
        public Builder setCategory(String catId) {
            bundle.putString(KEY_CAT_ID, catId);
            return this;
        }

        public String getCategory() {
            return bundle.getString(KEY_CAT_ID);
        }

        public int getPageSize() {
            // The default of -1 matches the pageSize sentinel, which means the category's page
            // size is used.
            return bundle.getInt(KEY_PAGE_SIZE, -1);
        }

        public Builder setPageSize(int pageSize) {
            bundle.putInt(KEY_PAGE_SIZE, pageSize);
            return this;
        }

        public Builder setNoResultsTitle(String title) {
            bundle.putString(KEY_NO_RESULTS_TITLE, title);
            return this;
        }

        public String getNoResultsTitle() {
            return bundle.getString(KEY_NO_RESULTS_TITLE);
        }

        public Builder setNoResultsMessage(String message) {
            bundle.putString(KEY_NO_RESULTS_MESSAGE, message);
            return this;
        }

        public String getNoResultsMessage() {
            return bundle.getString(KEY_NO_RESULTS_MESSAGE);
        }

        private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";

        public Bundle articleWebViewArgs() {
            return bundle.getBundle(KEY_WEBVIEWARGS);
        }

        public Builder articleWebViewArgs(Bundle args) {
            bundle.putBundle(KEY_WEBVIEWARGS, args);
            return this;
        }

        private static final String KEY_ADAPTER_CLASS = "adapterClass";

        public String adapterClass() {
            return getString(KEY_ADAPTER_CLASS, ArticleGridAdapter.class.getName());
        }

        public Builder adapterClass(Class<? extends ListAdapter> clazz) {
            bundle.putString(KEY_ADAPTER_CLASS, clazz.getName());
            return this;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Returns true only when articles are already loaded.
        return dataSource.size() > 0;
    }

    @Override
    public void onDestroyView() {
        // The adapter and all listeners are detached before super runs. The two casts pick the
        // OnRefreshListener2 and OnRefreshListener overloads, so both are cleared.
        pulltoRefresh.setAdapter(null);
        pulltoRefresh.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
        pulltoRefresh.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
        pulltoRefresh.setOnItemClickListener(null);
        dataSource.onDestroy();
        super.onDestroyView();
    }

    public int getPageSize() {
        // The -1 fallback reads the category's page size, so it needs category to be set.
        return pageSize == -1 ? category.getPageSize() : pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
