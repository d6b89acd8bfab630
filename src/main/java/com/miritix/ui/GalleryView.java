/*
 * Shows an article's gallery as a swipeable pager of image pages. The Builder packs the article
 * and an optional image list into the fragment arguments as serialized strings. afterViewCreated
 * either converts the embedded images into gallery items on a background thread, or asks the
 * article service for multimedia items with this fragment as callback. Both routes end in
 * onResult, which installs a GalleryAdapter that builds one ImageFrag per item. While visible, the
 * action bar is hidden in landscape.
 */
package com.miritix.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsType;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.ui.articles.ArticleFragment;
import com.taldato.articletemplates.GalleryImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Layout(name = "gallery_viewpager")
public class GalleryView extends ArticleFragment implements Callback<EntityList<GalleryItem>> {
	private Article article;
	private List<GalleryImage> images;
	private Builder args;

	@InjectView ViewPager pager;
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		args = new Builder(getArguments());
		article = args.getArticle();
		images = args.getImages();
		// Meta articles can point to an associated id; when it is set, the multimedia request uses
		// that id instead of the article's own.
		CmsType articleType = Cms.getArticleType(article);
		String articleId = article.getArticleId();
		if(articleType == CmsType.META && article.getMetaArticleAssociatedId()!=null){	
			articleId = article.getMetaArticleAssociatedId().toString();
		}
		// A non-empty embedded list skips the network fetch; a null or empty list falls through to
		// the service call.
		if(images != null && images.size() > 0){
			// The list conversion runs off the main thread, and onResult is then posted back to
			// the main thread to set the pager adapter.
			Ui.runOnBackgroundThread(new Runnable() {
				
				@Override
				public void run() {
					setEmbededImages();					
				}
			});
		}else{
			Cms.instance().articleService().getMultiMediaItem(articleId, 20, this );
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Analytics.setScreenName(getActivity(), "gallery" );
    }
	
	/**
	 * Wraps the embedded images as one page whose size and total both equal the image count, e.g.
	 * 4 images give pageNo 1, pageSize 4, total 4. The caption fills both caption and blurb, and
	 * the adapter shows the blurb as the title.
	 */
	private void setEmbededImages(){
		final EntityList<GalleryItem> list = new EntityList<GalleryItem>();
		ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
		list.setPageNo(1);
		list.setPageSize(images.size());
		list.setTotalEntities(images.size());
		for(GalleryImage image : images) {
			GalleryItem item = new GalleryItem();
			item.setCaption (image.getCaption() );
			item.setBlurb (image.getCaption() );
			item.setUrl (image.getUrl() );
			items.add(item);
		}
		list.setEntities(items);
		// View.post runs onResult on the main thread, since the adapter must be set from there and
		// not from the background thread that built the list.
		pager.post(new Runnable() {
			@Override
			public void run() {
				onResult(list);
			}
		});
	}
	
	@Override
	public void onResult(EntityList<GalleryItem> entities) {
		pager.setAdapter(new GalleryAdapter(getChildFragmentManager(), entities.getEntities()));
	}
	
	@Override
	public void onError(Throwable e) {
		// do nothing
	}

	/* 
	 * Fullscreen support!
	 */
	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		
		if (isVisible()) {
			// 2 is Configuration.ORIENTATION_LANDSCAPE, so the bar hides in landscape and shows
			// again otherwise.
			if (conf.orientation == 2) {
				((Activity) getActivity()).getSupportActionBar().hide();
			} else {
				((Activity) getActivity()).getSupportActionBar().show();
			}
		} 
	}

	@Override
	public Article getArticle() {
		return article;
	}

	@Override
	public void setArticle(Article article) {
		this.article = article;
		// Rebuilds the options menu so that it reflects the new article.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public boolean commentsEnabled() {
		return true;
	}

	@Override
	public boolean shareEnabled() {
		return true;
	}
	
	public class GalleryAdapter extends FragmentStatePagerAdapter{
		private ArrayList< GalleryItem > items;
		public GalleryAdapter (FragmentManager fm,ArrayList<GalleryItem > entities){
			super(fm);
			items = entities ;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// Pages are created on demand, and the counter is 1-based, e.g. position 0 of 5 items
			// reads "1/5".
			GalleryItem galleryItem = items.get(position);
			return new ImageFrag.Builder()
			.setImageUrl(galleryItem.getUrl())
			.setTitle(galleryItem.getBlurb())
			.setCounter((position + 1) + "/" + items.size()).build();
		}
		@Override
		public int getCount() {
			return items.size();
		}
	}
	
	public static class Builder extends Fragment.Builder<GalleryView> {
		private static final String KEY_ARTICLE_ID = "articleId";
		private static final String KEY_IMAGES = "images";
		public Builder() {
			super();
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}
		public Article getArticle() {
			// The whole serialized article is stored under KEY_ARTICLE_ID, not only its id.
			return App.deserialize(bundle.getString(KEY_ARTICLE_ID), Article.class);
		}
		public Builder setArticle(Article article) {
			bundle.putString(KEY_ARTICLE_ID, App.serialize(article));
			return this;
		}
		/**
		 * Returns null when no images were set, which sends GalleryView to the service fetch. The
		 * list comes from Arrays.asList, so it is fixed-size.
		 */
		public List<GalleryImage> getImages() {
			if (bundle.containsKey(KEY_IMAGES)) {
				Class<GalleryImage[]> classOfGalleyImages = getArrayClassName(GalleryImage.class);
				if(classOfGalleyImages != null ){
					return Arrays.asList(App.deserialize(bundle.getString(KEY_IMAGES), classOfGalleyImages ));
				}
			}
			return null;
		}
		
			public static <T> Class<T[]> getArrayClassName(Class<T> cls) {
				try {
					// Builds the JVM binary name of the array type, e.g.
					// "[Lcom.taldato.articletemplates.GalleryImage;", so that Class.forName yields
					// GalleryImage[].class for deserializing. It returns null if the class cannot
					// be loaded.
					String arrayClassName = "[L" + cls.getName() + ";";
					Class<T[]> ret = (Class<T[]>)Class.forName(arrayClassName);
				return ret;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return null;
				}

			}
		
		public Builder setImages(List<GalleryImage> images) {
			bundle.putString(KEY_IMAGES, App.serialize(images));
			return this;
		}
	}
}
