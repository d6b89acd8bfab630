/*
 * Horizontal bar of partner links, built only on tablets. There, construction inflates a
 * fixed-height layout, injects its views and requests a CMS component with this view as callback.
 * onResult sets the title and adds one clickable item per partner, and each item opens its URL in
 * a browser. On phones the bar stays empty and no request is made.
 */
package com.miritix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.ui.articles.ViewBinder;

public class KoosBar extends FrameLayout implements Callback<Component> {
	@InjectView
	private TextView koosbarTitle;
	@InjectView
	private LinearLayout koosBarItemContainer;

	private View mainContainer;

	public KoosBar(Context context) {
		super(context);
		init();
	}

	public KoosBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KoosBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (App.isTablet()) {
			inflateMainLayout();
			loadPartnerList();
		}
	}

	private void inflateMainLayout() {
		mainContainer = inflate(getContext(), R.layout.koosbar_layout, null);
		// Height is 36 dp rounded up to whole pixels, e.g. density 1.5 gives 54 px.
		int s = (int) Math.ceil(36 * (getResources().getDisplayMetrics().density));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, s);
		mainContainer.setLayoutParams(lp);
		addView(mainContainer);
		// Injection runs after addView, once the inflated children belong to this view.
		InjectionUtils.injectView(this);
	}
	
	private void loadPartnerList() {
		String componentId = getResources().getString(R.string.koosbarComponentID, false, true);
		Cms.instance().componentService().getComponent(componentId, this);
	}
	
	private View createItem(String postFix, String icon, final String url) {
		View v = inflate(getContext(), R.layout.koosbar_item, null);
		ViewBinder binder = new ViewBinder(v);
		// Each item binds its label and icon and keeps its URL for the click handler.
		binder.text(R.id.text, postFix).image(R.id.icon, icon).onClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CmsApp.instance().openBrowser(url, getContext());
			}
		});
		return v;
	}
	
	@Override
	public void onResult(Component koosbar ) {
		if(koosbar!=null && koosbar.getItems().size() > 1){
			// The component layout is positional: item 0 carries the bar title and item 1's
			// second-level items are the partner links; fewer than two items are ignored.
			ComponentItem mainConfig	= koosbar.getItems().get(0);
			koosbarTitle.setText(mainConfig.getText());
			for(ComponentItem item : koosbar.getItems().get(1).getSecondLevelItems()) {
				// The CDN URL is preferred as the icon, and an empty one falls back to property1.
				String pic = !StringUtils.isEmpty(item.getCdnUrl()) ? item.getCdnUrl() : item.getProperty1(); 
				koosBarItemContainer.addView(createItem(item.getName(), pic, item.getUrl()));
			}
		}
	}

	@Override
	public void onError(Throwable e) {
	}
}
