/*
 * Creates the article screen fragment and carries its options. createArticleView instantiates the
 * configured view class by reflection and passes it the Builder's bundle as arguments, so every
 * option set on the Builder reaches the fragment through that bundle. When a key is absent, the
 * getters fall back to a default from ArticleSettings or the CMS config.
 */
package com.miritix.ui.articles;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;

public class ArticleViewManager {

	/**
	 * This is the class that createArticleView instantiates. Any replacement must be a Fragment
	 * subclass with an accessible no-argument constructor, or creation fails.
	 */
	private static Class<?> articleViewClass=ArticleTemplateView.class;
	
	public static Class<?> getArticleViewClass() {
		return articleViewClass;
	}

	public static void setArticleViewClass(Class<?> articleViewClass) {
		ArticleViewManager.articleViewClass = articleViewClass;
	}

	/**
	 * Reflection errors and a failed cast to Fragment are both printed and rethrown as a
	 * RuntimeException.
	 */
	public static Fragment createArticleView(Builder builder){
		try {
			Fragment f=(Fragment)getArticleViewClass().newInstance();
			f.setArguments(builder.bundle());
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Each setter writes into the inherited bundle and returns this for chaining; the keys below
	 * name the bundle entries.
	 */
	public static class Builder extends Fragment.Builder<ArticleTemplateView>{
		
		private static final String KEY_ARTICLE = "article";

		private static final String KEY_CATID = "categoryId";

		private static final String KEY_PUSH_NOTIFICATION = "pushNotification";
		
		private static final String KEY_PGNO="pgNo";
		private static final String KEY_PGSZ="pageSize";
		private static final String KEY_RELATED="related";
		private static final String KEY_FEATURED_AD="featuredAd";		
		private static final String KEY_COMMENTS_ENABLED="commentsEnabled";
		private static final String KEY_SHARE_ENABLED="shareEnabled";
		private static final String KEY_PAGE_TEMPLATE = "usePageTemplate";
		private static final String KEY_ARTICLE_ID = "articleId";
		private static final String KEY_ADURL = "adUrl";
		private static final String KEY_STAND_ALONE="standAlone";
		private static final String KEY_SHOWKEYWORDS="showKeywords";
		private static final String KEY_DATE_STAMP_ENABLED = "dateStampEnabled";
		private static final String KEY_FAVOURITE_ENABLED = "favouritesEnabled";
		

		
		
		/**
		 * A new builder is stand-alone by default. A builder that wraps an existing bundle gets no
		 * such default, so isStandAlone reads false when the key is absent.
		 */
		public Builder(){
			setStandAlone(true);
		}
		
		public boolean isStandAlone(){
			return bundle.getBoolean(KEY_STAND_ALONE);
		}
		
		public Builder setStandAlone(boolean isStandAlone){
			bundle.putBoolean(KEY_STAND_ALONE, isStandAlone);
			return this;
		}
		
		/**
		 * Cache of the deserialized article: setArticle fills it and also stores the serialized
		 * form, while getArticle deserializes from the bundle on first use, as happens for a
		 * builder that wraps a restored bundle.
		 */
		private Article article;
		public Article getArticle(){
			if(article!=null)return article;
			return article=App.deserialize(bundle.getString(KEY_ARTICLE), Article.class); 
		}
		
		public Builder setArticle(Article article){
			this.article=article;
			bundle.putString(KEY_ARTICLE, App.serialize(article));
			return this;
		}
		
		public String getCategotyId(){
			return bundle.getString(KEY_CATID);
		}
		
		public Builder setCategotyId(String id){
			bundle.putString(KEY_CATID, id);
			return this;
		}
		
		public boolean isPushNotification(){
			return bundle.getBoolean(KEY_PUSH_NOTIFICATION);
		}
		
		public Builder setPushNotification(boolean isPush){
			bundle.putBoolean(KEY_PUSH_NOTIFICATION, isPush);
			return this;
		}
		
		/**
		 * Returns -1 when no page number has been set; getPageSize does the same for the page
		 * size.
		 */
		public int getPageNo(){
			return bundle.getInt(KEY_PGNO,-1);
		}

		public Builder setPageNo(int no){
			bundle.putInt(KEY_PGNO, no);
			return this;
		}
		
		public int getPageSize(){
			return bundle.getInt(KEY_PGSZ,-1);
		}

		public Builder setPageSize(int size){
			bundle.putInt(KEY_PGSZ, size);
			return this;
		}
		
		/**
		 * When unset, the feature flags fall back to the ArticleSettings values read at call time,
		 * so a builder without them follows the global defaults.
		 */
		public boolean relatedEnabled(){
			return bundle.getBoolean(KEY_RELATED,ArticleSettings.relatedEnabled);
		}
		
		public Builder relatedEnabled(boolean enabled){
			bundle.putBoolean(KEY_RELATED,enabled);
			return this;
		}
		
		public boolean featuredAdEnabled(){
			return bundle.getBoolean(KEY_FEATURED_AD,ArticleSettings.featuredAdEnabled);
		}
		
		public Builder featuredAdEnabled(boolean enabled){
			bundle.putBoolean(KEY_FEATURED_AD,enabled);
			return this;
		}
		
		public boolean commentsEnabled(){
			return bundle.getBoolean(KEY_COMMENTS_ENABLED,ArticleSettings.commentsEnabled);
		}
		
		public Builder commentsEnabled(boolean enabled){
			bundle.putBoolean(KEY_COMMENTS_ENABLED,enabled);
			return this;
		}

		public boolean shareEnabled(){
			return bundle.getBoolean(KEY_SHARE_ENABLED,ArticleSettings.shareEnabled);
		}
		
		public Builder shareEnabled(boolean enabled){
			bundle.putBoolean(KEY_SHARE_ENABLED,enabled);
			return this;
		}
		
		/**
		 * When unset, defaults to the CMS config's new-template setting.
		 */
		public boolean usePageTemplate(){
			return bundle.getBoolean(KEY_PAGE_TEMPLATE, CmsApp.config().getUseNewArticleTemplate());
		}
		
		public Builder usePageTemplate(boolean enabled){
			bundle.putBoolean(KEY_PAGE_TEMPLATE,enabled);
			return this;
		}
		
		public String articleId(){
			return bundle.getString(KEY_ARTICLE_ID);
		}
		
		public Builder articleId(String pageNo){
			bundle.putString(KEY_ARTICLE_ID, pageNo);
			return this;
		}
		
		/**
		 * Wraps an existing bundle, such as fragment arguments, so the getters read back the saved
		 * options.
		 */
		public Builder(Bundle bundle) {
			super(bundle);
		}
		
		public String adUrl(){
			return bundle.getString(KEY_ADURL);
		}
		
		public Builder adUrl(String adUrl){
			bundle.putString(KEY_ADURL, adUrl);
			return this;
		}
		
		public boolean showKeywords(){
			return bundle.getBoolean(KEY_SHOWKEYWORDS,ArticleSettings.showKeywords);
		}
		
		public Builder showKeywords(boolean enabled){
			bundle.putBoolean(KEY_SHOWKEYWORDS,enabled);
			return this;
		}
		
		
		public Builder dateStampEnabled(boolean enabled){
			bundle.putBoolean(KEY_DATE_STAMP_ENABLED, enabled);
			return this;
		}
		
		public boolean dateStampEnabled(){
			return bundle.getBoolean(KEY_DATE_STAMP_ENABLED,ArticleSettings.dateStampEnabled);
		}
		
		public boolean favouritesEnabled(){
			return bundle.getBoolean(KEY_FAVOURITE_ENABLED,ArticleSettings.favouritesEnabled);
		}
		
		public Builder favouritesEnabled(boolean enabled){
			bundle.putBoolean(KEY_FAVOURITE_ENABLED,enabled);
			return this;
		}
		
		/**
		 * Always throws; fragments must be created through createArticleView, which uses the
		 * configured class.
		 */
		@Deprecated
		@Override
		public ArticleTemplateView build() {
			throw new RuntimeException("This method should not be called. Rather call ArticleViewManager.createArticleView");
		}
		
		
		
	}
	
	
	
}
