/*
 * Full-screen pager over a list of pictures, one UgcImageFrag per page. A caller fills a Builder
 * with the pictures, serialized into the arguments bundle, and a start position; afterViewCreated
 * reads both back and opens the pager on that page. While the fragment is visible, turning to
 * landscape hides the action bar and any other orientation shows it.
 */
package com.lanviro.ugc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.services.Picture;

import java.util.ArrayList;

@Layout(name = "ugc_gallery_viewpager")
public class UgcGalleryView extends com.miritix.app.Fragment {

	@InjectView
	ViewPager pager;
	private Article article;
	private Builder args;
	
	public static class Builder extends Fragment.Builder<UgcGalleryView> {

		public Builder() {
			super();
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}

		/**
		 * The list is stored as one serialized string; getImages reads it back through getList
		 * with Picture as the element type.
		 */
		public Builder setImages(ArrayList<Picture> value) {
			bundle.putString("pictures", App.serialize(value));
			return this;
		}

		public ArrayList<Picture> getImages() {
			return getList("pictures", Picture.class);
		}
		
		public Builder selected(int position) {
			return (Builder) put("selected", position);
		}
		
		/**
		 * Returns 0, the first page, when no position was set.
		 */
		public int selected() {
			return bundle.getInt("selected");
		}
	}
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		
		args = new Builder(getArguments());
		// The child fragment manager makes the page fragments belong to this fragment instead of
		// to the activity.
		pager.setAdapter(new GalleryAdapter(getChildFragmentManager(), args.getImages()));
		pager.setCurrentItem(args.selected());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The cast requires the hosting activity to be a com.miritix.app.Activity.
		if (isVisible()) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((Activity) getActivity()).getSupportActionBar().hide();
			} else {
				((Activity) getActivity()).getSupportActionBar().show();
			}
		}
	}
	
	/**
	 * A state pager adapter lets off-screen pages be destroyed with their state saved, which keeps
	 * memory bounded for long galleries.
	 */
	public class GalleryAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Picture> items;

		public GalleryAdapter(FragmentManager fm, ArrayList<Picture> items) {
			super(fm);
			this.items = items;
		}
		
		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			Picture picture = items.get(position);
			return new UgcImageFrag.Builder().setPicture(picture ).build();
		}

		@Override
		public int getCount() {
			return items.size();
		}
	}
}
