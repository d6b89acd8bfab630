/*
 * Shows articles as a one-column grid fragment whose rows are sections built by a
 * CollectionViewAdapter. On create it registers itself in the adapter's UI context, routes
 * article-click events to onArticleClick, and supplies the category and the names used to resolve
 * templates. createAdapter seeds the data source with placeholder articles so rows appear before
 * data arrives, and onResult clears them when page 0 returns. On rotation it records the article
 * id of the first visible row. When the adapter reports a new template config, it re-sets the grid
 * adapter and scrolls back to the row holding that article. A click opens either a pager over all
 * loaded articles or, with no category, a single web view.
 */
package android24.ui.collectionview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import android24.ui.collectionview.templates.BinderSection;

import app.EventBus;
import app.data.DataSource;

import com.miritix.analytics.NativeAiTrackingUtil;
import com.miritix.app.App;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleGrid;
import com.miritix.ui.articles.ArticleViewPager;
import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleCollectionView extends ArticleGrid implements CollectionViewHeaderFooterProvider {

    public static final String TAG = "ArticleCollectionView";
    private static boolean POPUP_ADS_ENABLED;
    /**
     * The anonymous subclass only forwards the abstract callback to this fragment's method, so
     * subclasses of the fragment can override it.
     */
    protected CollectionViewAdapter collectionViewAdapter = new CollectionViewAdapter<Article>() {
        @Override
        protected void onTemplateConfigChange(CollectionViewAdapter adapter,
                                              SectionAdapter sectionAdapter,
                                              TemplateConfig config,
                                              TemplateConfig newConfig) {
            ArticleCollectionView.this.onTemplateConfigChange(adapter, sectionAdapter, config, newConfig);
        }
    };
    /**
     * Written in onConfigurationChanged and read in onTemplateConfigChange; an empty value skips
     * the scroll restore.
     */
    private String lastVisibleArticleId;


    /**
     * Created in createAdapter; null until then.
     */
    private SectionAdapter adapter;

    public CollectionViewAdapter getCollectionViewAdapter() {
        return collectionViewAdapter;
    }

    @Override
    protected int calcNumColumns() {
        // Each grid item is already a whole section built from a template, so the grid keeps one
        // column whatever the width.
        return 1;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void onTemplateConfigChange(CollectionViewAdapter adapter,
                                          SectionAdapter sectionAdapter,
                                          TemplateConfig config,
                                          TemplateConfig newConfig) {

        // Setting the adapter again resets the grid's scroll position, so the remembered article's
        // row is selected afterwards.
        gridView.setAdapter(sectionAdapter);
        if(!TextUtils.isEmpty(lastVisibleArticleId)) {
            gridView.setSelection(getRowIndexFromArticleId(lastVisibleArticleId));
        }
    }

    public RootUiContext getAdapterUiContext() {
        return collectionViewAdapter.getUiContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exposes this fragment, under the key "collectionView", to anything reading the adapter's
        // UI context.
        collectionViewAdapter.getUiContext().set("collectionView", this);

        // Clicks raised on the context's event bus reach onArticleClick, which ignores
        // placeholders.
        collectionViewAdapter.getUiContext().getEvents().on(CmsEvents.Article.Click, new EventBus.Listener<Article>() {

            @Override
            public void onEvent(String key, Article article) {
                ArticleCollectionView.this.onArticleClick(article);
            }
        });

        // The category comes from the fragment args and may be null when the config has no match.
        collectionViewAdapter.getUiContext().set("category", CmsApp.config().category(args().getCategory()));
        collectionViewAdapter.setHeaderFooterProvider(this);
        // These names go to the template service in CollectionViewAdapter.getTemplates, so a
        // template config can target this instance name, a subclass, or this base class.
        collectionViewAdapter.getNames().addAll(
                Arrays.asList(
                        getName(),
                        getClass().getSimpleName(),
                        getClass().getName(),
                        ArticleCollectionView.class.getSimpleName(),
                        ArticleCollectionView.class.getName()

                )
        );
        // The adapter needs start, stop, resume and destroy calls: it relays data changes only
        // while started and replays missed ones on resume.
        addLifecycleListener(collectionViewAdapter);
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        // getTemplates reads this view's measured width, so relayout cannot run until the grid is
        // set here.
        collectionViewAdapter.setView(gridView);

    }

    public SectionAdapter getAdapter() {
        return adapter;
    }

    @Override
    public BaseAdapter createAdapter(DataSource<Article> dataSource) {
        // A new SectionAdapter replaces the field on every call, and the collection adapter is
        // pointed at it below.
        adapter = new SectionAdapter(getActivity());
        adapter.registerAllLayouts();
        App.log().debug(this, "createAdapter");
        ArrayList<Article> initialArticles = new ArrayList<>();
        // One placeholder instance fills all nine slots. CollectionViewAdapter skips header and
        // footer sections while the first item is a placeholder, and onArticleClick ignores it.
        Article placeHolder = new PlaceHolderArticle();
        initialArticles.addAll(Arrays.asList(
                placeHolder,
                placeHolder,
                placeHolder,
                placeHolder,
                placeHolder,
                placeHolder,
                placeHolder,
                placeHolder,
                placeHolder
        ));
        // The update runs before setDataSource attaches the adapter's change listener, so no
        // change event reports it. Instead CollectionViewAdapter.onResume lays out a non-empty
        // source whose section adapter is still empty.
        dataSource.update(initialArticles);
        collectionViewAdapter.setDataSource(dataSource);
        collectionViewAdapter.setAdapter(adapter);
        return adapter;
    }

    /**
     * Loading is dropped and only other states reach the superclass, so the placeholder rows stay
     * in view while loading.
     */
    public void setState(AsyncFeedbackView.FeedbackState state, String message, String btnText) {
        if(state == AsyncFeedbackView.FeedbackState.Loading) {
            return;
        }
        super.setState(state, message, btnText);
    }

    /**
     * Same filter as the three-argument overload: Loading never reaches the superclass.
     */
    public void setState(AsyncFeedbackView.FeedbackState state) {
        if(state == AsyncFeedbackView.FeedbackState.Loading) {
            return;
        }
        super.setState(state);
    }

    @Override
    public void onResult(EntityList<Article> result) {
        // On page 0 the data source is emptied before the superclass handles the result, which
        // removes the placeholders or the previous first page.
        if(getCurrentPage() == 0) {
            dataSource.clear();
            App.log().debug(this, "clearing placeholders");
        }
        super.onResult(result);
    }

    /**
     * Treats the number of templates as one page of rows. With the last visible position 7 and 3
     * templates, 7 / 3 is 2 in integer division, so the result is page 3; Math.round gets an int
     * already. A page size of 0, or any other exception, falls back to getCurrentPage().
     */
    public Integer getVisiblePage() {
        try {
            Integer pageSize = getCollectionViewAdapter().getTemplates().size();
            Integer lastVisiblePos = pulltoRefresh.getRefreshableView().getLastVisiblePosition();
            Integer page = Math.round(lastVisiblePos / pageSize) + 1; // page starts from 1
            App.log().debug(this, "getVisiblePage: lastVisiblePos=%s / pageSize=%s = VisiblePage=%s", lastVisiblePos, pageSize, page);
            return page;
        } catch (Exception e) {
            App.log().error(this, e);
            return getCurrentPage();
        }
    }

    /**
     * Any exception from getUserVisibleHint is logged and reported as false.
     */
    public boolean getIsCurrentSection() {
        try {
            return getUserVisibleHint();
        }  catch (Exception e) {
            App.log().error(this, e);
            return false;
        }
    }

    public GridView getGridView() {
        return gridView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The id is captured before the superclass handles the change, so it names a row from the
        // pre-rotation layout.
        lastVisibleArticleId = getArticleIdNearRow(gridView.getFirstVisiblePosition());
        super.onConfigurationChanged(newConfig);
        App.log().debug(this, "onConfigurationChanged");
        // The width changes on rotation. The listener runs a relayout after the next layout pass,
        // which resolves templates again and may call onTemplateConfigChange to restore the scroll
        // position.
        collectionViewAdapter.attachLayoutListener();
        App.events().trigger(NativeAiTrackingUtil.SCREEN_ROTATION, newConfig.orientation);
    }

    /**
     * Only items whose class is exactly BinderSection count; subclasses do not match. A section
     * with null or empty data, a non-section row, or any exception (such as a null item) yields
     * "". Otherwise the id of the section's first article is returned.
     */
    private String getArticleIdNearRow(int rowIndex) {
        try {
            if(gridView.getItemAtPosition(rowIndex).getClass() == BinderSection.class){
                BinderSection section = (BinderSection) gridView.getItemAtPosition(rowIndex);
                List data = section.getData();
                if(data == null || data.isEmpty()) {
                    return "";
                }
                return ((Article) section.getData().get(0)).getArticleId();
            }
        } catch (Exception e){
            App.log().error(this,e, "getArticleIdNearRow");
        }
        return "";
    }

    /**
     * Scans rows from 0 until getItemAtPosition returns null and returns the first section holding
     * an article with this id. Not found, or any exception, gives 0, which scrolls to the top.
     */
    private int getRowIndexFromArticleId(final String articleId) {
        try {
            int index = 0;
            while(gridView.getItemAtPosition(index) != null) {
                if(gridView.getItemAtPosition(index).getClass() == BinderSection.class) {
                    BinderSection section = (BinderSection) gridView.getItemAtPosition(index);
                    for(Article article : ((List<Article>) (List) section.getData())) {
                        if(article.getArticleId().equals(articleId)) {
                            return index;
                        }
                    }
                }
                index++;
            }
        } catch(Exception ex) {
            App.log().error(this, "getRowIndexFromArticleId");
        }
        return 0;
    }

    /**
     * Adds nothing, so these grids have no header sections.
     */
    @Override
    public void createHeaderSection(ArrayList<Section> sections) {
    }

    /**
     * Adds nothing, so these grids have no footer sections.
     */
    @Override
    public void createFooterSection(ArrayList<Section> sections) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onArticleClick(Article article) {
        App.log().debug("onArticleClick", "name: " + article.getDisplayName() + " url: " + article.getArticleURL());
        // Placeholder rows are not clickable targets; only the log line runs for them.
        if(article instanceof PlaceHolderArticle) {
            return;
        }
        try {
            FragmentViewActivity.Builder build = new FragmentViewActivity.Builder();
            // With a category the click opens a pager over every loaded article; without one it
            // opens just this article.
            if(category != null) {
                // subList(0, size) covers the whole list, and the ArrayList constructor copies it
                // for the pager args.
                int numArticlesToShow = dataSource.data().size();
                // "logo" is a default marker: if neither category has a section logo it stays, and
                // the category name becomes the title below.
                String logo = "logo";
                // The clicked article's own category logo is preferred over the fragment
                // category's logo.
                CmsCategory articleCategory  = CmsApp.config().category(article.getCategoryBreadCrumb());

                if(articleCategory != null && articleCategory.getSection() != null) {
                    logo = articleCategory.getSection().getLogo();
                } else if(category != null && category.getSection() != null) {
                    logo = category.getSection().getLogo();
                }
                ArrayList<Article> articles = new ArrayList<Article>(
                        dataSource.data().subList(0, numArticlesToShow)
                );
                // slide back and forth to articles in same category
                ArticleViewPager.Builder builder = new ArticleViewPager.Builder()
                        .setCategory(category.getId())
                        .setCurrentPage(getCurrentPage())
                        .setSelected(article.getArticleId())
                        .articleWebViewArgs(createArticleWebViewArgs().bundle());

                builder.articles(category.getId(), articles);

                build.setFragmentClass(ArticleViewPager.class)
                        .setIcon(logo)
                        .setArgs(
                                builder.bundle()
                        );
                if(logo.equals("logo") && category != null && category.getName() != null) {
                    build.setTitle(category.getName());
                }
            } else {
                // open in the article web view instead, without paging
                build.setFragmentClass(ArticleWebView.class)
                    .setTitle(article.getTitle())
                    .setArgs(
                        createArticleWebViewArgs().setArticle(article).bundle()
                    );
            }

            build.start(getActivity());
        } catch (Throwable e) {
            App.log().error(this, e);
        }
    }

    public static class Builder extends ArticleGrid.Builder {

        public Builder(Bundle args) {
            super(args);
        }

        public Builder() {

        }


        @Override
        public ArticleCollectionView build() {
            // Narrows the return type; the cast throws if the superclass builds a different
            // fragment class.
            return (ArticleCollectionView) super.build();
        }
    }
}
