/*
 * Builds collection-view sections that each show one custom-template native ad. create() gets or
 * makes a map of cached ad views for the category's ad zone, stored on the root UiContext, and
 * gives it to a new AdSection whose identifier combines ad unit, template name and row number.
 * When a section is bound, it decides whether to show the ad (cached per identifier in the static
 * showHistory and combined with the current-section expression). It then reuses the cached view
 * for that identifier, or inflates a hidden view, caches it and starts an asynchronous load. The
 * load callback fills that same view from the ad's assets and only then makes it visible.
 */
package android24.ui.collectionview.templates.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.R;
import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.BaseTemplate;

import app.StringUtils;

import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.Expression;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SimpleSection;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Names this template for Jackson polymorphic typing, so a config entry with this type name
 * deserializes into this class.
 */
@JsonTypeName("nativeAd")
public class NativeAdTemplate extends BaseTemplate
{
	/**
	 * Template id handed to forCustomTemplateAd; the loader reports only custom template ads of
	 * this id to the loaded listener.
	 */
	public static final String CUSTOM_TEMPLATE_AD_ID = "10130830";
	/**
	 * An empty value makes create() fall back to the category ad zone from the context.
	 */
	String adUnit = "";
	String name;

	// Static so the show decision per section identifier is shared across all instances.
	public static Map<String, Boolean> showHistory = new HashMap<String, Boolean>();
	
	/**
	 * One list row holding a native ad; the ad view itself lives in the shared views map, not in
	 * the row container.
	 */
	class AdSection extends SimpleSection
	{
		/**
		 * Key into the views map and showHistory, and the value written to the container's view
		 * tag for reuse checks.
		 */
		public String identifier;
		public String adUnit;
		/**
		 * Shared by every section created for the same ad zone, because create() takes it from the
		 * root context.
		 */
		Map<String, ViewGroup> views;
		Expression page;
		Expression isCurrentSectionExp;
		Map<String, Object> data;
		UiContext context;
		
		public Map<String, Object> getData()
		{
			return data;
		}

		public void setData(Map<String, Object> data)
		{
			this.data = data;
		}
		
		public UiContext getContext()
		{
			return context;
		}

		public AdSection(Map<String, ViewGroup> views, UiContext context)
		{
			super(R.layout.adcell, -1);
			this.views = views;
			this.context = context;
			// Both expressions are bound to this section so that #{context...} resolves through
			// getContext().
			page = new Expression("#{context.collectionView.visiblePage}").bind(this);
			isCurrentSectionExp = new Expression("#{context.collectionView.isCurrentSection}").bind(this);
		}

		@Override
		protected View createView(LayoutInflater inflater, ViewGroup parent)
		{
			ViewGroup ll = (ViewGroup) super.createView(inflater, parent);
			App.log().debug(this, "creating ad view container %s", identifier);
			return ll;
		}
		
		public boolean equalInt(int lhs, int rhs)
		{
			App.log().debug(this, "equalInt( %s, %s )", lhs, rhs);
			return lhs == rhs;
		}
		
		public boolean greaterThan(int lhs, int rhs)
		{
			App.log().debug(this, "greaterThan( %s, %s )", lhs, rhs);
			return lhs > rhs;
		}
		
		/**
		 * The first call per identifier evaluates the template's visible expression, treating a
		 * null expression as "true", and caches the result. Later calls reuse the cache. The
		 * isCurrentSection expression is evaluated on every call and ANDed in, so a cached true
		 * still yields false when that expression gives "false", and the cache stays true.
		 */
		private boolean shouldShowAdvert()
		{
			boolean shouldRender = true;
			if (showHistory.containsKey(identifier))
				shouldRender = showHistory.get(identifier);
			else
			{
				shouldRender = (NativeAdTemplate.this.getVisible() != null ? NativeAdTemplate.this.getVisible().eval(this) : "true").equals("true");
				showHistory.put(identifier, shouldRender);
			}
			
			shouldRender = isCurrentSectionExp.eval(this).equals("true") && shouldRender;
			App.log().debug(this, "ShouldRender(%s): %s", identifier, String.valueOf(shouldRender));
			
			return shouldRender;
		}
		
		@Override
		public void bind(int position, View view)
		{
			// pg defaults to the visible page; when rowNumber and templateCount are both Integers
			// it becomes rowNumber / templateCount + 1, e.g. row 7 with 3 templates gives 7/3+1 =
			// 3, and row 0 gives 1. It is only logged here.
			String pg = page.eval();
			Object rowSize = context.get("rowNumber");
			Object templateCount = context.get("templateCount");
			if (templateCount != null && templateCount instanceof Integer && rowSize != null && rowSize instanceof Integer)
			{
				Integer rSize = (Integer) rowSize;
				pg = String.valueOf(rSize > 0 ? (rSize / (Integer) templateCount) + 1 : 1);
			}
			
			ViewGroup vg;
			ViewGroup adView = null;

			App.log().debug(this, "adName=%s, rowSize=%s, templateCount=%s, pg=%s", NativeAdTemplate.this.getName(), String.valueOf(rowSize), String.valueOf(templateCount), pg);
			
			// Clearing the tag as well as the children keeps a later bind from treating this
			// container as already holding the ad.
			if (!shouldShowAdvert())
			{
				((ViewGroup) view).removeAllViews();
				view.setTag(R.id.nativead_template_position, null);
				return;
			}

			// check view cache
			boolean reuse = false;
			// A container already tagged with this identifier still holds this ad's view, so bind
			// leaves it untouched.
			if (view.getTag(R.id.nativead_template_position) != null)
			{
				if (view.getTag(R.id.nativead_template_position).equals(identifier))
				{
					reuse = true;
				}
			}

			// recycle view if possible
			if (!reuse)
			{
				vg = (ViewGroup) view;
				vg.removeAllViews();
				// The tag is written before any fetch, so a rebind of the same container with the
				// same identifier takes the reuse path.
				view.setTag(R.id.nativead_template_position, identifier);
				adView = views.get(identifier);

				// attempt to fetch view
				if (adView == null)
				{
					App.log().debug(this, "View Cache miss  - Create %s ", identifier);
					// The view stays GONE until bindTemplateData succeeds. Caching it before the
					// load starts lets later binds of the same identifier reuse it instead of
					// sending a second request.
					adView = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.collectionview_article_list_item, vg, false);
					adView.setVisibility(View.GONE);
					vg.addView(adView);
					
					views.put(identifier, adView);
					
					// The position number for the request comes from calculatePosNo with the ad
					// unit and the rowNumber value.
					String pos = NativeAdTemplate.this.calculatePosNo(adUnit, (Integer) rowSize);					
					fetchCustomAd(view.getContext(), adView,AdManager.getAdZone(adUnit), pos);
					App.log().debug(this, "Loading nativeAd(page=%s) %s, posno=%s %s", pg, adUnit, pos, identifier);
				}
				else
				{
					App.log().debug(this, "View cache hit - reusing %s", identifier);
					// A View can have only one parent, so the cached ad view is detached from its
					// previous container before it is added here; otherwise addView throws
					// IllegalStateException.
					if (view instanceof ViewGroup)
					{
						if (adView.getParent() != null)
						{
							((ViewGroup)adView.getParent()).removeView(adView);
						}
						((ViewGroup) view).addView(adView);
					}
				}
			}
		}
	}
	
	public String getAdUnit()
	{
		return adUnit;
	}

	public void setAdUnit(String adUnit)
	{
		this.adUnit = adUnit;
	}

	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public NativeAdTemplate()
	{
		super(0);
		App.log().debug(this, "Constructor");
	}
	
	/**
	 * Wraps a single instance: each build() call returns that same template, with only adUnit set.
	 */
	public static class Builder
	{
		NativeAdTemplate tpl = new NativeAdTemplate();
		
		public Builder adUnit(String adUnit)
		{
			tpl.setAdUnit(adUnit);
			return this;
		}
		
		public NativeAdTemplate build()
		{
			return tpl;
		}
	}

	@Override
	public Section create(UiContext context, List<Article> items)
	{		
		App.log().debug(this, "createSection");
		// The cache key is "AdViews-" plus the category ad zone, set on the root context, so
		// sections from any child context in the same zone share one map.
		Map<String, ViewGroup> views = (Map<String, ViewGroup>) getRootContext(context).get("AdViews-" + context.eval("#{category.adZone}"));
		App.log().debug(this, "Section create: %s", "AdViews-" + context.eval("#{category.adZone}"));

		if (views == null)
		{
			views = new HashMap<String, ViewGroup>();
			getRootContext(context).set("AdViews-" + context.eval("#{category.adZone}"), views);
		}
		
		AdSection ad = new AdSection(views, context);
		ad.setData(getData());
		
		// look up ad zone from context if not explicitly set.
		if (StringUtils.isEmpty(adUnit))
		{
			App.log().debug(this, "setting adZone: %s", context.eval("#{category.adZone}"));
			ad.adUnit = (String) context.eval("#{category.adZone}"); 
		}
		else
			ad.adUnit = adUnit;
			
		// For ad unit "zone", template name "top" and row 4 this yields
		// "zone?&templateName=top&row=4".
		ad.identifier = ad.adUnit + "?&templateName=" + this.getName() + "&row=" + context.get("rowNumber");
		configure(ad);
		
		return ad;
	}
	
	/**
	 * Follows getParent() recursively until it reaches a context that has no parent.
	 */
	private UiContext getRootContext(UiContext context)
	{
		return context.getParent() != null ? getRootContext(context.getParent()) : context;
	}

	/**
	 * Builds a loader that accepts only the custom template above and sends posNo as the "posno"
	 * custom targeting value. The callbacks capture adView, so the result always fills the view
	 * cached at request time, whichever container shows it later.
	 */
	private void fetchCustomAd(final Context context,final ViewGroup adView, String adUnit, final String posNo)
	{
		new AdLoader.Builder(context, adUnit)
	       .forCustomTemplateAd(CUSTOM_TEMPLATE_AD_ID,
	           new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
	               @Override
	               public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
	            	   App.log().debug(this, "CustomTemplateAd Loaded");
	            	   // The impression is recorded as soon as the ad arrives, before its assets
	            	   // are bound.
	            	   ad.recordImpression();
	            	   
	            	   bindTemplateData(adView, ad);
	               }
	       }, new NativeCustomTemplateAd.OnCustomClickListener() {
	           @Override
	           public void onCustomClick(NativeCustomTemplateAd ad,
	                   String assetName) {
	                   // Handle the click action.
	        	  App.log().debug(this, "CustomTemplateAd clicked");
	        	   
	        	  try
	        	  {
	        	      // Any failure here, such as a missing "URL" asset, is caught and only
	        	      // logged, so the click then does nothing.
	        	      String articleUrl = ad.getText("URL").toString();
	        	      CmsApp.instance().openBrowser(articleUrl, adView.getContext());
	        	  }
	        	  catch (Exception ex)
	        	  {
	        		  App.log().debug(this, "Exception %s ", ex.getLocalizedMessage() + ", " + "failed to open article url");		        		  
	        	  }
	           }
	       }).withAdListener(new AdListener()
		{
			// These overrides only log; after a failure the cached view stays GONE.
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);
				App.log().debug(this, "onAdFailedToLoad");
			}
			
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				App.log().debug(this, "onAdLoaded");
			}
		}).build().loadAd(new PublisherAdRequest.Builder().addCustomTargeting("posno", posNo).build());
	}
	
	/**
	 * Visibility is set last, so if any asset read or bind step throws, the catch logs it and the
	 * view stays hidden.
	 */
	private void bindTemplateData(ViewGroup adView, final NativeCustomTemplateAd nativeCustomTemplateAd)
	{
		try
		{
			Drawable articleImage = nativeCustomTemplateAd.getImage("Image").getDrawable();
			String title = nativeCustomTemplateAd.getText("Headline").toString();
			String sponsoredBy = nativeCustomTemplateAd.getText("PartnerTitle").toString();
			NativeAd.Image sponsoredByLogo = nativeCustomTemplateAd.getImage("PartnerLogo");
			// pubDate is null when the "Date" text does not match the expected pattern.
			Date pubDate = formatNativeAdDate(nativeCustomTemplateAd.getText("Date").toString());

			ViewBinder binder = new ViewBinder(adView)
			.text(R.id.title, title)
			.text(R.id.pubdate, DateFormatting.timeAgo(pubDate))
			.text(R.id.sponsored_by, sponsoredBy)
			.image(R.id.articleimage, articleImage)
			.visibility(R.id.multimediaType, false)
			.visibility(R.id.sponsored_by_label, false)
			.visibility(R.id.commentCount, false)
			.visibility(R.id.body, false)
			.view(R.id.articlebg_alt)
			.onClick(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					nativeCustomTemplateAd.performClick("Image");
				}
			});
			
			// The partner logo is optional: it is shown only when both the image and its drawable
			// are present, and hidden otherwise.
			if (sponsoredByLogo != null && sponsoredByLogo.getDrawable() != null)
			{
				binder.image(R.id.sponsored_by_logo, sponsoredByLogo.getDrawable());
				binder.visibility(R.id.sponsored_by_logo, true);
			}
			else
			{
				binder.visibility(R.id.sponsored_by_logo, false);
			}
			
			adView.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			App.log().debug(this, "Exception %s ", e.getLocalizedMessage() + " Failed to bind CustomTemplateAd");
		}
	}
	
	/**
	 * Parses minute-precision text with no seconds or zone, in the device's default time zone.
	 * DateFormat.parse reads from the start of the string and ignores trailing text, so seconds or
	 * a zone suffix do not cause a failure. A string that does not match returns null.
	 */
	private Date formatNativeAdDate(String dateValue){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
		Date dateObj = null;

		try {
			dateObj = formatter.parse(dateValue);
		} catch (ParseException e) {
			App.log().debug(this, "failed to parse date - %s ", dateValue);
		}
		return dateObj;
	}
		
}
