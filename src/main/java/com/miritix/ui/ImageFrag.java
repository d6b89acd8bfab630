/*
 * Shows one gallery image with an optional title and a loading indicator, taking the URL and the
 * title from its arguments. Title visibility is a static flag shared by all instances. A tap
 * toggles the title, stores the new state and triggers an event so that other listening instances
 * apply it. Resume, hidden changes and visibility hints apply the flag again, so pages the pager
 * creates or brings back match the last toggle.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.squareup.picasso.Callback;

@Layout(name = "imagefrag")
public class ImageFrag extends Fragment {
	
	/**
	 * The class-name prefix keeps this event name apart from other events on the same bus.
	 */
	private static final String EVENT_TITLE_VIS_CHANGE = ImageFrag.class.getName() + ".TITLE_VIS_CHANGE";
	
	static boolean titleVisibile = true;
	@InjectView ImageView image;
	@InjectView View loading;
	@InjectView TextView title;
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		App.managedEvent(this, EVENT_TITLE_VIS_CHANGE, new EventBus.Listener() {
			@Override
			public void onEvent(String evt, Object obj) {
				if (title != null) {
					title.setVisibility(titleVisibile ? View.VISIBLE : View.GONE);
				}
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				hideViews();
				App.events().trigger(EVENT_TITLE_VIS_CHANGE, titleVisibile);
			}
		});
		
		Builder args = new Builder(getArguments());
		// The title is hidden only when the shared flag is off and the title is empty. A non-empty
		// title always shows, e.g. flag off with title "Beach" gives VISIBLE.
		title.setVisibility(!titleVisibile && StringUtils.isEmpty(args.getTitle()) ? View.GONE : View.VISIBLE);
		title.setText(args.getTitle());
		
		String imageUrl = args.getUrl();
		// The loading indicator is hidden on both success and error, and a failed load shows the
		// gallery icon drawable.
		CmsApp.imageLoader(getActivity()).load(imageUrl)
				.error(R.drawable.article_type_gallery_icon).into(image, new Callback() {

					@Override
					public void onSuccess() {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						loading.setVisibility(View.GONE);
					}
				});
	}
	
	public void hideViews() {
		// Toggles from the view's current visibility, not from the flag, then sets the flag from
		// the result.
		title.setVisibility(title.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		titleVisibile = title.getVisibility() == View.VISIBLE;
	}
	
	public View getLoading() {
		return loading;
	}
		
	public TextView getTitle() {
		return title;
	}
	
	public ImageView getImage() {
		return image;
	}
	public static void setTitleVisibile(boolean titleVisibile) {
		ImageFrag.titleVisibile = titleVisibile;
	}
	
	public static boolean isTitleVisibile() {
		return titleVisibile;
	}
	
	@Override
	public void onHiddenChanged (boolean hidden){
		super.onHiddenChanged(hidden);
		title.setVisibility(titleVisibile ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // The pager can call this before the views are injected, so title may still be null.
	    if(title!=null){
			title.setVisibility(titleVisibile? View.VISIBLE : View.GONE);	    	
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		title.setVisibility(titleVisibile? View.VISIBLE : View.GONE);
	}

	public static class Builder extends Fragment.Builder<ImageFrag> {
		private static final String KEY_TITLE = "title";
		private static final String KEY_URL = "url";
		private static final String KEY_COUNT = "count";

		public Builder() {
			super();
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}
		
		/**
		 * Exposes the key used by setCounter, which this class never reads back.
		 */
		public static String getKeyCount() {
			return KEY_COUNT;
		}
		
		public Builder setImageUrl(String url) {
			bundle.putString(KEY_URL, url);
			return this;
		}
		
		public String getUrl() {
			return bundle.getString(KEY_URL);
		}
			
		public Builder setTitle(String title) {
			bundle.putString(KEY_TITLE, title);
			return this;
		}
		
		public Builder setCounter(String count) {
			bundle.putString(KEY_COUNT, count);
			return this;
		}
		
		public String getTitle() {
			return bundle.getString(KEY_TITLE);
		}
	}
}
