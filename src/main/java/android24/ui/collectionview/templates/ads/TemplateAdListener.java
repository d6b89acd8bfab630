/*
 * Listens to one PublisherAdView that is placed into a container view. An app event marked as a
 * tracking pixel destroys and hides the ad and a tagged divider, then refreshes the AdapterView
 * parent; another app event marks the ad as swipeable. When the ad loads, a container tagged with
 * another key discards the result. Otherwise the ad moves into the container, small ads are
 * resized, and layout updates are posted to the UI thread. For swipeable ads, touch listeners go
 * on WebViews so that touches toggle swiping through app events. A failed load hides the ad and
 * the divider.
 */
package android24.ui.collectionview.templates.ads;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import android24.ui.collectionview.R;
import android24.ui.collectionview.templates.AdapterUtils;

import app.StringUtils;

import com.miritix.LParams;
import com.miritix.Ui;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class TemplateAdListener extends AdListener implements AppEventListener
{
	private final String adUnit;
	public final static String SWIPE_DISABLE = "swipe_disable";
	public final static String SWIPE_ENABLE = "swipe_enable";
	/**
	 * Name of the app event whose value sets isSwipeableAdvert.
	 */
	public final static String SWIPE_AD_LOADED = "swipe_ad_enable";
	private final ViewGroup view;
	private final PublisherAdView adView;
	/**
	 * When set before onAdLoaded runs, the load only hides the divider and never adds the ad to
	 * the container.
	 */
	private boolean trackingPixel;
	private boolean isSwipeableAdvert;
	/**
	 * Compared with the container's ad_template_position tag to detect that the container now
	 * belongs to another ad.
	 */
	private String key;
	private final int POLAR_LISTINGS_AD_HEIGHT = 81;
	/**
	 * Ads shorter than this height get resized to full width at POLAR_LISTINGS_AD_HEIGHT when they
	 * load.
	 */
	private final int DFP_LISTINGS_AD_HEIGHT = 250;
	
	public TemplateAdListener(String adUnit, ViewGroup view, PublisherAdView adView, String adkey)
	{
		this.adUnit = adUnit;
		this.view = view;
		this.adView = adView;
		this.key = adkey;
	}
	
	@Override
	public void onAppEvent(String eventName, String eventValue)
	{
		if (AdManager.isTrackingPixel(eventName, eventValue))
		{
			App.log().debug(this, "tracking pixel - %s", adUnit);
			trackingPixel = true;
			adView.destroy();
			adView.setVisibility(View.GONE);
			
			View rootView = this.view.getRootView();
			if(rootView != null){
				// findViewWithTag returns the first view tagged "adDivider" under the root view.
				View dividerView = rootView.findViewWithTag("adDivider");
				if(dividerView != null){
					dividerView.setVisibility(View.GONE);
				}
			}

			// The AdapterView refresh is posted to run on the UI thread.
			Ui.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (view.getParent() != null && view.getParent() instanceof AdapterView)
					{
						AdapterUtils.notifyChanged((AdapterView) view.getParent());
						App.log().debug(TemplateAdListener.this, "invalidated parent view %s", view.getParent().getClass().getSimpleName());
					}
					else
					{
						App.log().debug(TemplateAdListener.this, "ad - failed to invalid view parent");
					}
				}
			});
		}
		
		if (StringUtils.isNotEmpty(eventName) && eventName.equals(SWIPE_AD_LOADED))
		{
			// Any value other than "true" clears the flag.
			isSwipeableAdvert = eventValue.equals("true"); 
		}
	}
	
	/**
	 * Descends through the first child at each level and adds the touch listener to each WebView
	 * on that path. A first child that is not a ViewGroup throws ClassCastException, which
	 * onAdLoaded catches and logs.
	 */
	private void setupCarouselAdListener()
	{
		ViewGroup vg = view;
		while (vg != null && vg.getChildCount() > 0)
		{
			vg = (ViewGroup) vg.getChildAt(0);
			if (vg instanceof WebView)
			{
				attachTouchListener(vg);
			}
		}
	}
	
	private void attachTouchListener(final ViewGroup container)
	{
		if (container == null)
			return;
		
		container.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				App.log().debug("advert", event.toString());
				// A press disables swiping elsewhere and a release or cancel enables it again.
				// Returning false lets the WebView still handle the event.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					App.events().trigger(SWIPE_DISABLE, null);
					App.log().debug("advert", "action_down");
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					App.log().debug("advert", "action_up");
					container.performClick();
					App.events().trigger(SWIPE_ENABLE, null);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					App.log().debug("advert", "action_cancel");
					App.events().trigger(SWIPE_ENABLE, null);
				}

				return false;
			}
		});
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		App.log().debug(this, "ad - failed to load ad %s %s", errorCode, adUnit);
		View rootView = this.view.getRootView();
		if(rootView != null){
			View dividerView = rootView.findViewWithTag("adDivider");
			if(dividerView != null){
				dividerView.setVisibility(View.GONE);
			}
		}
		adView.destroy();
		adView.setVisibility(View.GONE);
	}
	
	@Override
	public void onAdLoaded()
	{
		if (trackingPixel)
		{
			View rootView = this.view.getRootView();
			if(rootView != null){
				View dividerView = rootView.findViewWithTag("adDivider");
				if(dividerView != null){
					dividerView.setVisibility(View.GONE);
				}
			}
		}
		else
		{			
			App.log().debug(this, " ad - loaded %s %s", adUnit, key);
			// only set centered layout params when the parent is a relative layout
			if (adView.getLayoutParams() == null && view instanceof RelativeLayout)
				adView.setLayoutParams(LParams.relative().CenterInParent().wrap().build());
					
			// check if dual async has occurred.
			// recorded onAdloaded variables may be from different adview 
			if (!(view.getTag(R.id.ad_template_position) == null) && !view.getTag(R.id.ad_template_position).equals(key))
			{
				App.log().debug(this, "ad - Dual async prevented for adunit: %s key:  %s", adUnit, key); 
				return;
			}
			
			if (adView.getParent() != null)
				((ViewGroup) adView.getParent()).removeView(adView);
				
			view.removeAllViews();

			// For example, a 50-high banner becomes FULL_WIDTH by 81, while a 250-high ad keeps
			// its size.
			if(adView.getAdSize().getHeight() < DFP_LISTINGS_AD_HEIGHT){
				// ads smaller than the listing height are resized to full width at the polar listing height
				adView.setAdSizes(new AdSize(AdSize.FULL_WIDTH, POLAR_LISTINGS_AD_HEIGHT));
			}
			
			view.addView(adView);
			view.setVisibility(View.VISIBLE);
			
			
			Ui.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The container is made to fill its parent and its R.id.ad child is shown
					// before the AdapterView parent is told to refresh.
					view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					final View adParent  = view.findViewById(R.id.ad);
					adParent.setVisibility(View.VISIBLE);
															
					if (view.getParent() != null && view.getParent() instanceof AdapterView)
					{
						AdapterUtils.notifyChanged((AdapterView) view.getParent());
						App.log().debug(TemplateAdListener.this, "invalidated parent view %s %s", view.getParent().getClass().getSimpleName(), key);
					}
					else
					{
						App.log().debug(TemplateAdListener.this, "ad - failed to invalidate view parent %s", key);
					}
				}
			});
						
			if (isSwipeableAdvert)
			{
				try
				{
					setupCarouselAdListener();
				}
				catch (Exception ex)
				{
					App.log().debug(this, "ad - failed to set touch listener on swipeable advert webview");
				}
			}
		}
	}
}
