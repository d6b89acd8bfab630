/*
 * Shows a category's articles one per page in a swipeable pager, tracking which article is open
 * and how far it was read. Setup reads its arguments through the nested Builder, then either uses
 * an article list passed in or fetches page 1 from the category; both routes end in onResult,
 * which installs the adapter and calls scrollToArticle. When the wanted article is absent,
 * scrollToArticle fetches further pages, and onResult appends them and retries. Page selection,
 * resume and pause emit paired view and close events, guarded by hasTracked, and static fields
 * expose the selected article and read percentage to other classes.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.miritix.ui.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Layout(name = "article_viewpager")
public class ArticleViewPager extends Fragment implements Callback<EntityList<Article>>,
	ViewPager.OnPageChangeListener {

	public static final String TAG = "ArticleViewPager";
	/**
	 * Fired by the adapter each time a page fragment is built, carrying a CreateEventArgs with the
	 * article, this pager and the position.
	 */
	private static final String EVENT_CREATE_ITEM = ArticleViewPager.class.getName() + ".create-item";
	public static final String ARTICLE_SELECTED = ArticleViewPager.class.getName() + ".article_selected";
	public static String ARTICLE_CLOSED = ArticleViewPager.class.getName() + ".article_closed";
	/**
	 * Read percentage per article ID, shared by all instances; setPercentage copies one entry into
	 * PERCENTAGE_READ, and onDestroyView empties the whole map.
	 */
	public static Map<String, Float> PERCENTAGES_READ = new HashMap<>();
	ArrayList<Article> articles = new ArrayList<>();
	@InjectView(name = "pager")
	CustomViewPager viewPager;

	/* article selected */
	public static String currentArticleId;
	public static String scrolledToArticleId;
	private Article currentArticle;
	private CmsCategory category;
	private ArticleViewPager.Builder args;
	/**
	 * True when the next onResult comes from a category fetch whose entities should be appended
	 * instead of replacing the list; it is set before each getArticles call.
	 */
	private boolean isCMSDataCallback = false;
	/**
	 * Index of the shown page, but during auto paging scrollToArticle stores the requested page
	 * number here until the article is found.
	 */
	private int currentPos = 0;
	public static boolean ARTICLE_SCROLLED = false;
	public static float PERCENTAGE_READ = 0.0F;
	private boolean hasTracked;
	/**
	 * Set while extra pages are fetched to find the selected article, so onResult retries
	 * scrollToArticle after appending.
	 */
	private boolean isAutoPaging = false;
	public static boolean didScrollToArticle = false;
	/**
	 * Auto paging stops once the stored current page reaches this value, and getPosForArticleId
	 * then falls back to position 0.
	 */
	private static final int MAX_AUTO_PAGE_PAGES = 3;

	@Override
	public void afterViewCreated(View container) {
		super.afterViewCreated(container);
		// Wraps the fragment arguments; page number, selection and the auto paging flag are all
		// read and written through this object from here on.
		args = new ArticleViewPager.Builder(getArguments());
		// Resets the stored read percentage so this viewing starts from zero.
		App.prefs().set(ArticleTemplateView.ARTICLE_PERCENTAGE, 0.0f);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(0);
		category = CmsApp.config().category(args.getCategory());
		articles = args.articles();
		// A passed-in list is wrapped as one complete page and handed to onResult directly; with
		// isCMSDataCallback false it replaces the list instead of being appended. With no list and
		// no category nothing loads, and the pager stays empty and hidden.
		if (articles != null && articles.size() > 0) {
			EntityList<Article> list = new EntityList<>();
			list.setEntities(articles);
			list.setPageNo(1);
			list.setPageSize(articles.size());
			list.setTotalEntities(articles.size());
			isCMSDataCallback = false;
			onResult(list);
		} else if (category != null){
			isCMSDataCallback = true;
			category.getArticles(1, true, this);
		}
		// Hidden here; the delayed task in scrollToArticle makes it visible after selecting the
		// page, and that task runs later even when onResult already ran synchronously above.
		viewPager.setVisibility(View.INVISIBLE);
		addAdSwipeEventListeners();

	}

	/**
	 * These listeners are registered on every view creation and removed when the fragment is
	 * destroyed.
	 */
	private void addAdSwipeEventListeners() {
		// These event names let other code switch swiping off and on; the null check covers events
		// that arrive while viewPager is not set.
		App.managedEvent(this, "swipe_disable", new EventBus.Listener() {
			@Override
			public void onEvent(String name, Object obj) {
				if(viewPager != null) {
					viewPager.setSwipeable(false);
					App.log().debug("EventBus advert", "setting swipe to false");
				}
			}
		});
		App.managedEvent(this, "swipe_enable", new EventBus.Listener() {
			@Override
			public void onEvent(String name, Object obj) {
				if(viewPager != null) {
					App.log().debug("EventBus advert", "setting swipe to true");
					viewPager.setSwipeable(true);
				}
			}
		});
	}

	@Override
	public void onResult(EntityList<Article> articleList) {
		// Follow-up page: append to the existing list and refresh the adapter. An empty current
		// list falls through and is replaced instead.
		if(isCMSDataCallback && articles != null && articles.size() > 0){
			articles.addAll(articleList.getEntities());
			viewPager.getAdapter().notifyDataSetChanged();
			// Auto paging: search the enlarged list again, which may fetch yet another page.
			if(isAutoPaging) {
				scrollToArticle(args.getSelected());
			}
			return;
		}

		articles = articleList.getEntities();

		// loadSingleArticle() returns true whatever was stored, so every non-empty fresh list is
		// cut down to the selected article, or to the first one when no ID is selected. If the
		// selected ID is not in the list, the list ends up empty.
		if (args.loadSingleArticle() && articles.size() > 0) {
			articles = new ArrayList<>();
			if (StringUtils.isNotEmpty(args.getSelected())) {
				String selectedArticleId = args.getSelected();
				for(Article article : articleList.getEntities()) {
					if (selectedArticleId.equals(article.getArticleId())) {
						articles.add(article);
						break;
					}
				}
			} else {
				articles.add(articleList.getEntities().get(0));
			}
		}

		// A new adapter is set for each fresh list; its getItem and getCount read the articles
		// field directly.
		viewPager.setAdapter(new Adapter(getChildFragmentManager()));
		scrollToArticle(args.getSelected());
	}

	/**
	 * Returns the article's index, 0 when the ID is empty or there is no list, and -1 only when
	 * the ID is missing and auto paging may continue. Example: auto paging on, stored page 2, ID
	 * absent gives -1; at page 3 it gives 0.
	 */
	public int getPosForArticleId(String id) {
		int pos = 0;
		if (StringUtils.isEmpty(id)) return pos;
		if (articles == null) return pos;

		pos = -1;
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).getArticleId().equals(id)) {
				pos = i;
				App.log().debug(this, "Position article with id %s in viewpager is %s", id, pos);
				break;
			}
		}

		// not found: -1 requests auto paging to the next page, otherwise fall back to the first article
		if (pos == -1 && (args.getAutoPageToScrollToArticle() == false || MAX_AUTO_PAGE_PAGES <= args.getCurrentPage())) {
			pos = 0;
		}

		return pos;
	}

	public void setCurrentArticle(int pos) {
		// Positions at or past the list end leave currentArticle unchanged.
		if(articles != null && articles.size() > pos)
			currentArticle = articles.get(pos);
	}

	/**
	 * Jumps to the article with this ID, or fetches the next category page when getPosForArticleId
	 * returns -1. It records the requested ID, and whether the target lies past the first page, in
	 * static fields.
	 */
	public void scrollToArticle(final String id) {
		final int pos = getPosForArticleId(id);
		//if article in viewpager
		ArticleViewPager.scrolledToArticleId = id;
		didScrollToArticle = (pos > 0);
		if (pos != -1) {
			currentPos = pos;
			isAutoPaging = false;
			setCurrentArticle(pos);
			// The page change runs 300 ms later on the pager's message queue.
			viewPager.postDelayed(new Runnable() {
				@Override
                public void run() {
                    App.log().debug(ArticleViewPager.this, "Selecting article %s", pos);
					int curr = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(pos);
                    // Setting the page that is already current reports no selection to the
                    // listener, so without this direct call the first article would never be
                    // tracked or announced.
                    if (pos == 0 && curr == 0) {
                        onPageSelected(0);
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    // Clears the auto paging request once the article is shown, so later lookups
                    // of a missing ID fall back to position 0.
                    args.setAutoPageToScrollToArticle(false);
                    // resetting the auto paging
                }
			}, 300);
		}else{ // call webservice for next page.
			// Not found yet: request the page after the stored one; onResult appends it and calls
			// back here. Example: stored page 1 becomes 2, and page 2 is fetched.
			isAutoPaging = true;
			isCMSDataCallback = true;
			currentPos = args.getCurrentPage()+1;
			args.setCurrentPage(currentPos);
			category.getArticles(args.getCurrentPage(), true, this);
		}
	}

	public static class CreateEventArgs {
		public Article article;
		public ArticleViewPager view;
		public int position = -1;

		public CreateEventArgs() {
		}

		public CreateEventArgs(Article article, ArticleViewPager view, int position) {
			this.article = article;
			this.view = view;
			this.position = position;
		}
	}
	@Override
	public void onError(final Throwable error) {
		Ui.toast("failed to load articles");
		Runnable task = new Runnable() {
			@Override
			public void run() {
				LoadErrorScreenUtil.loadErrorMessage(error);
			}
		};
		// getActivity() must not be null here, since the error screen is loaded through
		// runOnUiThread.
		getActivity().runOnUiThread(task);
		App.log().error(this, error);
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// The division is integer before ceil, so positions 0 to 8 give page 0 and 9 to 18
			// give page 1; this overwrites any page number stored during auto paging.
			int currPage = (int) Math.ceil((currentPos + 1) / 10);
			args.setCurrentPage(currPage);
			// loadSingleArticle() returns true, so every idle event stops here after storing the
			// page.
			if (args.loadSingleArticle()) // single article mode: don't load more articles
				return;

			// At the last article the page counter is advanced, and the next page is requested
			// only when infiniteScroll is on, which is the default; onResult appends it.
			if (currentPos >= articles.size() - 1) {
				App.log().info(this, "ArticleViewPager SCROLL_STATE_IDLE - Time to load more articles, Curr page: %s ,%s", args.getCurrentPage(), "");
				isCMSDataCallback = true;
				args.setCurrentPage(args.getCurrentPage() + 1);
				if (args.infiniteScroll()) {
					category.getArticles(args.getCurrentPage(), true, this);
				}
			}
			App.log().info(this, "ArticleViewPager SCROLL_STATE_IDLE  , Article Count: %s, Current Position: %s, Current Article: %s ", articles.size(), currentPos, args.getSelected());
		}
	}

	public Article getCurrentArticle() {
		return currentArticle;
	}

	@Override
	public void onPageSelected(int pos) {
		try {
			// A close event for the previous article is sent only when the position really changes
			// and its view was tracked.
			if (currentPos != pos) {
				// event for pos change completed
				if (currentArticle != null && hasTracked) {
					// track close of the previous article
					App.log().info(this, "Article previous scroll pos %s %s", currentArticle.getTitle(), PERCENTAGE_READ);
					App.events().trigger(CmsEvents.Article.Close, currentArticle);
					hasTracked = false;
				}
			}
			currentPos = pos;
			// A position past the list end, a null activity or a null category throws here, and
			// the catch below only logs it.
			currentArticle = articles.get(pos);
			currentArticleId = currentArticle.getArticleId();
			this.getActivity().setTitle(category.getName());
			App.log().info(this, "article view %s", currentArticle.getTitle());
			// Stores the selection back in the arguments, so a later getSelected returns this
			// article.
			this.args.setSelected(currentArticle.getArticleId());
			ArticleSelectedModel articleSelectedModel = new ArticleSelectedModel(currentArticle, getActivity());
			setPercentage(currentArticle);
			// Sends a view event only when none is outstanding, keeping view and close events
			// paired with onResume and onPause.
			if (!hasTracked) {
				// track open now
				App.events().trigger(CmsEvents.Article.View, articles.get(pos));
				hasTracked = true;
			}
			App.events().trigger(ARTICLE_SELECTED, articleSelectedModel);
		} catch (Exception err) {
			App.log().error(this, err);
		}
	}


	private void setPercentage(Article article) {
		// With no stored value for this article, PERCENTAGE_READ keeps whatever the previous
		// article set.
		if (article != null && PERCENTAGES_READ != null && PERCENTAGES_READ.get(article.getArticleId()) != null) {
			float percentageRead = PERCENTAGES_READ.get(article.getArticleId());
			PERCENTAGE_READ = percentageRead;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentArticle != null) {
			// Returning to the screen counts as a fresh view of the article that was open when it
			// was left.
			App.events().trigger(CmsEvents.Article.View, currentArticle);
			hasTracked = true;
		}

		if (null != this.getActivity()) Analytics.setScreenName(this.getActivity(), "article_detail");
	}

	@Override
	public void onPause() {
		super.onPause();
		// ARTICLE_CLOSED fires even with a null article; the tracked close event fires only when
		// there is one.
		App.events().trigger(ARTICLE_CLOSED, currentArticle);
		if (currentArticle != null) {
			App.events().trigger(CmsEvents.Article.Close, currentArticle);
			hasTracked = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != PERCENTAGES_READ) {
			// The map is static, so this also drops percentages recorded by any other instance.
			PERCENTAGES_READ.clear();
		}
	}
    @Override
    public void onStop() {
        super.onStop();
    }

	class Adapter extends FragmentStatePagerAdapter {

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int pos) {
			// The shared web view arguments are copied into a new Bundle per page, so each child
			// gets its own; a null bundle passes through as null.
			ArticleViewManager.Builder builder = new ArticleViewManager.Builder(args.articleWebViewArgs() == null ? null : new Bundle(args.articleWebViewArgs()));
			builder.setArticle(articles.get(pos))
					.setCategotyId(args.getCategory())
					.setStandAlone(false);
			App.log().debug(ArticleViewPager.this, "creating article fragment %s - %s", pos, articles.get(pos).getTitle());
			// The category's ad zone is used only when the copied arguments carry no ad URL of
			// their own.
			if (category != null && StringUtils.isNotEmpty(category.getAdZone()) && StringUtils.isEmpty(builder.adUrl())) {
				builder.adUrl(category.getAdZone());
			}
			App.events().trigger(EVENT_CREATE_ITEM, new CreateEventArgs(articles.get(pos), ArticleViewPager.this, pos));
			return ArticleViewManager.createArticleView(builder);
		}

		@Override
		public int getCount() {
			return articles.size();
		}
	}


	/**
	 * Reads and writes this fragment's arguments; run-time state such as the current page and
	 * selection is kept here too.
	 */
	public static class Builder extends Fragment.Builder<ArticleViewPager> {
		private static final String KEY_CAT_ID = "category";
		private static final String KEY_SEL = "selected";
		private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";
		private static final String KEY_SINGLE = "single";
		private static final String KEY_CURRENTPAGE = "currentpage";
		private static final String KEY_INFINITE_SCROLL = "infinite_scroll";
		private static final String KEY_AUTOPAGETOFINDARTICLE = "autopagetofindarticle";

		public Builder(Bundle args) {
			super(args);
		}

		public Builder() {}

		/**
		 * A list stored under a key is taken from the map once and then kept in the arguments as
		 * serialized JSON, so later reads get it from there. Without a key the list is read back
		 * from serialized JSON.
		 */
		public ArrayList<Article> articles() {
			ArrayList<Article> ret;
			String key = bundle.getString(KEY_ARTICLE_LIST_KEY, "");
			if (StringUtils.isEmpty(key)) {
				ret = (ArrayList<Article>) App.deserialize(bundle.getString(KEY_ARTICLES), App.listof(Article.class));
			} else {
				// If the key is no longer in the map, the articles field is returned, which is
				// never assigned and stays null, so the pager falls back to loading from the
				// category.
				if (articlesMap.containsKey(key)) {
					ret = articlesMap.get(key);
					articlesMap.remove(key);
					articles(ret);
					bundle.remove(KEY_ARTICLE_LIST_KEY);
				} else ret = articles;
			}
			return ret;
		}

		public Builder articles(ArrayList<Article> a) {
			bundle.putString(KEY_ARTICLES, App.serialize(a));
			return this;
		}

		private static final String KEY_ARTICLES = "articles";
		private ArrayList<Article> articles = null;

		private static final String KEY_ARTICLE_LIST_KEY = "KEY_ARTICLE_LIST_KEY";
		/**
		 * Static, so a list handed over by key stays in the process until articles() first reads
		 * it.
		 */
		private static HashMap<String, ArrayList<Article>> articlesMap = new HashMap<>();

		public Builder articles(String key, ArrayList<Article> articles) {
			articlesMap.put(key, articles);
			bundle.putString(KEY_ARTICLE_LIST_KEY, key);
			return this;
		}

		public Builder setCurrentPage(int currPage) {
			bundle.putInt(KEY_CURRENTPAGE, currPage);
			return this;
		}

		public int getCurrentPage() {
			return bundle.getInt(KEY_CURRENTPAGE);
		}

		public Builder setAutoPageToScrollToArticle(boolean autoPageToFindArticle) {
			bundle.putBoolean(KEY_AUTOPAGETOFINDARTICLE, autoPageToFindArticle);
			return this;
		}

		public boolean getAutoPageToScrollToArticle() {
			// Defaults to false, so auto paging happens only when a caller turned it on.
			return bundle.getBoolean(KEY_AUTOPAGETOFINDARTICLE, false);
		}

		public Builder setCategory(String category) {
			bundle.putString(KEY_CAT_ID, category);
			return this;
		}

		public Builder setSelected(String selectedArticle) {
			bundle.putString(KEY_SEL, selectedArticle);
			return this;
		}

		public String getCategory() {
			return bundle.getString(KEY_CAT_ID);
		}

		public String getSelected() {
			return bundle.getString(KEY_SEL);
		}

		public Bundle articleWebViewArgs() {
			return bundle.getBundle(KEY_WEBVIEWARGS);
		}

		public Builder articleWebViewArgs(Bundle args) {
			bundle.putBundle(KEY_WEBVIEWARGS, args);
			return this;
		}

		public Builder loadSingleArticle(boolean single) {
			bundle.putBoolean(KEY_SINGLE, single);
			return this;
		}

		/**
		 * @return if article list needs to load a single article
		 */
		public boolean loadSingleArticle() {
			// this option is always enabled
			return true;
		}
		public boolean infiniteScroll(){
			// Defaults to true when never set.
			return bundle.getBoolean(KEY_INFINITE_SCROLL, true);
		}
		public Builder infiniteScroll(boolean setScroll){
			bundle.putBoolean(KEY_INFINITE_SCROLL, setScroll);
			return this;
		}
	}
}
