/*
 * Fills one article item view: title, synopsis, thumbnail, multimedia icon, comment count, date or
 * live badge, sponsor block, and a click that fires CmsEvents.Article.Click. Whether the image and
 * body show depends on the styles, the article type, the global image setting and whether a
 * thumbnail URL exists. Placeholder articles get animated loading backgrounds. Subclasses react to
 * image loading through the empty protected hooks.
 */
package android24.ui.collectionview.templates;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.ArticleSponsorLogoUtil;
import android24.ui.collectionview.PlaceHolderArticle;
import android24.ui.collectionview.R;
import android24.ui.collectionview.UiContext;

import app.StringUtils;

import com.miritix.Units;
import com.miritix.analytics.ScrollCognizantTextview;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsEvents;
import com.miritix.cms.CmsType;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.articles.CollectionSettings;
import com.miritix.ui.articles.ViewBinder;
import com.squareup.picasso.Callback;

import java.util.List;

public class ArticleBinder extends Binder {
	
	private boolean isVisible = false;
	public static final String STYLE_NO_IMAGE = "no-image";
	public static final String STYLE_SMALL_TITLE = "small-title";
	public static final String STYLE_SMALL_IMAGE="small-image";
	/**
	 * The count is shown only when it is strictly greater than this, so 50 stays hidden and 51
	 * shows.
	 */
	public static final int MIN_COMMENT_COUNT = 50;
	
	/**
	 * A value of -1 or any other value that is not positive keeps the layout's own title size.
	 */
	int titleTextSize = -1;
	
	/**
	 * Each Builder wraps its own new ArticleBinder. The inherited field b is cast back to
	 * ArticleBinder to set its extra options.
	 */
	public static class Builder extends Binder.Builder<Builder> {
		
		public Builder() {
			super(new ArticleBinder());
		}

		/**
		 * Returns a fresh Builder with a new binder; nothing is copied from this one.
		 */
		public Builder newInstance() {
			return new Builder();
		}
		
		public Builder titleTextSize(int textSize) {
			((ArticleBinder)b).setTitleTextSize(textSize);
			return this;
		}
		
	}

	/**
	 * Picks the item at dataIndex when it exists and is an Article; otherwise it passes null,
	 * which hides the view. For example, with two items and dataIndex 2 the view is set to GONE.
	 * The base bind runs afterwards.
	 */
	@Override
	public void bind(UiContext context, View view, List<? extends Object> data) {
		App.log().debug(this, "bind - viewId:%s, dataIndex:%s, data.size:%s", getViewResId(), dataIndex, data.size());
		bind(context, view, data.size() > dataIndex && data.get(dataIndex) instanceof Article ? (Article)data.get(dataIndex) : null);
		super.bind(context, view, data);
	}

	public void bind(final UiContext context, final View view, final Article article) {
		try {
		
			if (view == null) {
				App.log().debug(this, "view was null for article: %s (%s)", article.getTitle(), article.getArticleId());
				return;
			}

			// A view hidden by an earlier bind is made visible again before any other work.
			if (article == null) {
				view.setVisibility(View.GONE);
				return;
			} else {
				view.setVisibility(View.VISIBLE);
			}
			
			// Avoid rebinding an already bound article
			if(article.getArticleId().equals(view.getTag(R.id.article_binder_id))) {
				App.log().debug(this, "reuse binder %s (%s)", article.getTitle(), article.getArticleId());
				return;
			}
			view.setTag(R.id.article_binder_id, article.getArticleId());
			
			boolean hideImage = getStyles() != null && getStyles().contains(ArticleBinder.STYLE_NO_IMAGE);
			
			final boolean isPlaceholder = article instanceof PlaceHolderArticle;
			final CmsType articleType = Cms.getArticleType(article);
			
			// Galleries, videos and meta articles whose associated type is 20 or 21 count as
			// multimedia.
			boolean isMultimedia = articleType == CmsType.GALLERY
					|| articleType == CmsType.VIDEO
					|| (articleType == CmsType.META &&  article.getMetaArticleAssociatedArticleType() != null
							&& (article.getMetaArticleAssociatedArticleType() == 20 || article.getMetaArticleAssociatedArticleType() == 21));
			
			App.log().debug(this, "bind %s (%s) - hideImage: %s, type: %s, isMultimedia: %s", article.getTitle(), article.getArticleId(), hideImage, articleType, isMultimedia);

			// The order matters: multimedia overrides the no-image style, but the global setting
			// checked next still hides images.
			if(isMultimedia) {
				// Force showImage
				hideImage = false;
			}
			
			// Check the Category settings if images should be hidden.
			if(!CollectionSettings.showImages()) {
				hideImage = true;
			}
			
			// Passed to visibility() of the body view
			boolean hideBody = hideImage;

			// When large images are enabled the URL is chosen in this order: large, then medium,
			// then the first image in the list, and otherwise the regular thumbnail.
			if (hideImage == false) {
				beforeImageLoad(view, article);
				String thumbnailURL = article.getThumbnailURL();
				
				// does user wants large images?
				if(CmsApp.config().loadLargeImagesInCategory()){
					if(StringUtils.isNotEmpty(article.getThumbnailLargeURL())){
						thumbnailURL = article.getThumbnailLargeURL();
					}
					else if(StringUtils.isNotEmpty(article.getThumbnailMediumURL())){
						thumbnailURL = article.getThumbnailMediumURL();
					}
					else if(article.getImages()!= null && article.getImages().size()>0){
						thumbnailURL = article.getImages().get(0).getUrl();
					}
					
				}

				// The small-image style always uses the regular thumbnail; a null style list
				// is tolerated as in the earlier check.
				if(getStyles() != null && getStyles().contains(STYLE_SMALL_IMAGE)){
					thumbnailURL = article.getThumbnailURL();
				}
				
				// The image loads in the background, and the callbacks run the success or error
				// hooks later. beforeImageLoad has already run by then.
				if (StringUtils.isNotEmpty(thumbnailURL)) {
					
					ViewBinder viewBinder = new ViewBinder(view);
					viewBinder.image(R.id.articleimage, thumbnailURL, new Callback() {								
						@Override
						public void onSuccess() {
							onImageLoadedSuccessfully(view, article);
						}
						
						@Override
						public void onError() {
							onImageLoadError(view, article);
						}
					});
					
					hideBody = false;
				}
				else {
					// If article has no url
					hideImage = !isPlaceholder;
					hideBody = true;
					if(!isPlaceholder) {
						onNoArticleImageFound(view, article);
					}
				}
			}
			else if(hideImage) {
					// If image is hidden.
					hideBody = true;
					if(!isPlaceholder) {
						onNoArticleImageFound(view, article);
					}
				}
			
			// The body shows more or fewer lines, taken from integer resources, depending on
			// whether the image is hidden. The click posts the article on the context's event bus.
			ViewBinder viewBinder = new ViewBinder(view)
				.visibility(R.id.articleimage, !hideImage)
				.visibility(R.id.imageWrap, !hideImage)
				.text(R.id.title, article.getTitle())
				.onClick(new ClickTrigger(context, CmsEvents.Article.Click, article))
				.child(R.id.body)
					.text(article.getSynopsis())
					.visibility(hideBody)
					.maxLines(hideImage ? App.res().getInteger(R.integer.collectionview_noimg_body_lines) : App.res().getInteger(R.integer.collectionview_body_lines))
				.end();
			// The article is stored under the default tag, which is separate from the
			// article_binder_id tag used for the rebind check.
			viewBinder.view().setTag(article);
			
			View bodyView =  view.findViewById(R.id.body);
			
			if(bodyView!= null) {
				// Placeholders get an animated loading background. Real articles clear it, so a
				// reused view does not keep the animation. setBackground is used from API 16 up,
				// and the older setBackgroundDrawable below that.
				if(isPlaceholder) {
					bodyView.setBackgroundResource(R.drawable.text_loading_anim);
					AnimationDrawable frameAnimation = (AnimationDrawable) bodyView.getBackground();
					frameAnimation.start();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						bodyView.setBackground(null);
					}
					else {
						bodyView.setBackgroundDrawable(null);
					}
				}
			}
			
			View titleView = view.findViewById(R.id.title);
			
			if(titleView instanceof ScrollCognizantTextview){
				// set Article in the title view for scroll analyics
				((ScrollCognizantTextview)titleView).setArticle(article);
			}
			
			if(titleView != null) {
				if(isPlaceholder) {
					titleView.setBackgroundResource(R.drawable.text_loading_anim);
					AnimationDrawable frameAnimation = (AnimationDrawable) titleView.getBackground();
					frameAnimation.start();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						titleView.setBackground(null);
					}
					else {
						titleView.setBackgroundDrawable(null);
					}
				}
			}
			// Only a positive size overrides the size from the layout.
			if(getTitleTextSize() > 0) {
				viewBinder.textSize(R.id.title, getTitleTextSize());
			}
			
			// multi media icon
			viewBinder.view(R.id.multimediaType)
				.visibility(!isPlaceholder && isMultimedia)
				.image(articleType == CmsType.VIDEO ? R.drawable.article_type_video : R.drawable.article_type_gallery);
			
			// comment count
			viewBinder.view(R.id.commentCount)
				.text(""+article.getCommentCount())
				.visibility(!isPlaceholder && article.getCommentCount() > MIN_COMMENT_COUNT);
			
			// Pubdate or liveupdate
			if(articleType == CmsType.LIVEUPDATE){
				viewBinder.view(R.id.pubdate)
				.text("")
				.bg(-1, R.drawable.article_type_live);
			} 
			else{
				viewBinder.view(R.id.pubdate)
				.text(formatArticleDate(article))
				.bg(-1, null);
			}
			viewBinder.bg(R.id.articlebg_alt, R.drawable.collectionview_item);
			viewBinder.bg(R.id.articlebg, R.drawable.shadow_box);
			// A set of device-specific sponsor images is shown at its natural height. A single
			// sponsor image is fixed at 20dp. The label is hidden when its text is empty.
			if (article.getArticleSponsor() != null) {
				viewBinder.view(R.id.article_sponsor).visibility(View.VISIBLE);
				if (article.getArticleSponsor().getArticleSponsorImages() != null) {
					String imageUrl = ArticleSponsorLogoUtil.fetchDeviceSpecificImageUrl(article.getArticleSponsor());
					viewBinder.image(R.id.sponsored_by_logo, imageUrl);

					ViewGroup.LayoutParams params = viewBinder.view().findViewById(R.id.sponsored_by_logo).getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					viewBinder.image(R.id.sponsored_by_logo, article.getArticleSponsor().getImageUrl());

					ViewGroup.LayoutParams params = viewBinder.view().findViewById(R.id.sponsored_by_logo).getLayoutParams();
					params.height = Units.dp(20);
				}

				viewBinder.text(R.id.sponsored_by_label, article.getArticleSponsor().getSponsorText());
				viewBinder.view(R.id.sponsored_by_label).visibility(StringUtils.isNotEmpty(article.getArticleSponsor().getSponsorText()) ? View.VISIBLE : View.GONE);

				// The sponsor URL and title are captured at bind time. The click opens them in a
				// WebBrowser fragment hosted by FragmentViewActivity.
				final String url = article.getArticleSponsor().getSponsorUrl();
				final String sponsortitle = article.getArticleSponsor().getTitle();

				viewBinder.view(R.id.article_sponsor).onClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new FragmentViewActivity.Builder()
								.setFragmentClass(WebBrowser.class)
								.setTitle(sponsortitle)
								.setArgs(new WebBrowser.Builder()
										.url(url)
										.bundle())
								.start(v.getContext());
					}
				});
			} else {
				viewBinder.view(R.id.article_sponsor).visibility(View.GONE);
			}
		} 
		catch(Exception ex) {
			App.log().error(this, ex, "articleId: %s", article!= null ? article.getArticleId() : "(article null)");
		}
	}

	/**
	 * Shows the display date as relative time. Subclasses can override it.
	 */
	public String formatArticleDate(Article article) {
		return DateFormatting.timeAgo(article.getDisplayDate());
	}
	
	/**
	 * The protected hooks are empty here and exist for subclasses. onNoArticleImageFound runs only
	 * for articles that are not placeholders.
	 */
	protected void onNoArticleImageFound(View view, Article article) {
		
	}
	
	protected void onImageLoadedSuccessfully(View view, Article article) {
		
	}
	
	protected void onImageLoadError(View view, Article article) {
		
	}
	
	protected void beforeImageLoad(View view, Article article) {
		
	}

	public int getTitleTextSize() {
		return titleTextSize;
	}

	public void setTitleTextSize(int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}
	
	/**
	 * Used by Binder.clone, so that clones keep the ArticleBinder type.
	 */
	@Override
	public Binder newInstance() {
		return new ArticleBinder();
	}
}
