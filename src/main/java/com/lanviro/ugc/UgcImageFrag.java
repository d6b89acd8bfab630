/*
 * One gallery page: it shows a picture loaded from its URL, with its display name as the title,
 * and hides the spinner whether the load succeeds or fails. A tap toggles the title. The choice is
 * kept in the static titleVisibile and broadcast on an event channel so every live page applies
 * it, and pages apply it again when resumed, shown or made the current page.
 */
package com.lanviro.ugc;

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
import com.miritix.services.Picture;
import com.miritix.ui.CmsApp;
import com.squareup.picasso.Callback;

@Layout(name = "ugc_image_frag")
public class UgcImageFrag extends Fragment {
	
	public static class Builder extends Fragment.Builder<UgcImageFrag> {
		private static final String KEY_URL = "url";
		private static final String KEY_TITLE = "title";

		public Builder() {
		}
		
		public Builder(Bundle bundle) {
			super(bundle);
		}
		
		public Builder setPicture(Picture value) {
			return (Builder) put("picture", value);
		}
		
		public Picture getPicture() {
			return getObject("picture", Picture.class);
		}
	}
	
	private Picture picture;
	
	@InjectView
	ImageView image;
	
	@InjectView
	TextView title;
	
	@InjectView
	View loading;
	
	private static final String EVENT_TITLE_VIS_CHANGE = UgcImageFrag.class.getName() + ".TITLE_VIS_CHANGE";
	
	/**
	 * Shared by all instances and kept for the life of the process, so a hidden title stays hidden
	 * on other pages and in later galleries.
	 */
	static boolean titleVisibile = true;

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);

		// Registered through App.managedEvent with this fragment as owner; title may be null when
		// an event arrives, hence the check.
		App.managedEvent(this, EVENT_TITLE_VIS_CHANGE, new EventBus.Listener() {
			@Override
			public void onEvent(String channel, Object value) {
				if (title != null) {
					title.setVisibility(titleVisibile ? View.VISIBLE : View.GONE);
				}
			}
		});
		
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setVisibility(title.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				titleVisibile = title.getVisibility() == View.VISIBLE;
				// This page has already changed above; the other pages update through the
				// listener.
				App.events().trigger(EVENT_TITLE_VIS_CHANGE, titleVisibile);
			}
		});
		
		picture = new Builder(getArguments()).getPicture();	
		
		// Hidden only when titles are toggled off and the name is empty; onResume and the
		// visibility hooks below then apply titleVisibile alone.
		title.setVisibility(!titleVisibile && StringUtils.isEmpty(picture.getDisplayName()) ? View.GONE : View.VISIBLE);
		title.setText(picture.getDisplayName());
		
		CmsApp.imageLoader(getActivity())
				.load(picture.getUrl())
				.into(image, new com.squareup.picasso.Callback() {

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
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		title.setVisibility(titleVisibile ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * May run before the views are injected, hence the null check.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (title != null) {
			title.setVisibility(titleVisibile ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		title.setVisibility(titleVisibile ? View.VISIBLE : View.GONE);
	}

}
