/*
 * Hosts a two-tab pager of latest photos and the user's photos under a sliding tab strip.
 * afterViewCreated wires the adapter to the pager and the strip, then recolors the strip's tab
 * labels, first to mark tab 0 and later on each page change. The strip's first child is treated as
 * the row of tab TextViews, so setUpTabStrip needs the strip bound to the pager first.
 */
package com.lanviro.ugc;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.astuetz.PagerSlidingTabStrip_2;

import java.util.ArrayList;

@Layout(name = "ugc_photo_tabs_frag") public class UgcPhotoTabsFragment extends Fragment {
  private static final String UGC_LATEST_PHOTOS = "Latest Photos";
  private static final String UGC_MY_PHOTOS = "My Photos";
  private static final String UGC_PHOTOS_SCREEN = "ugc_photos";
  private PagerAdapter adapter;
  @InjectView protected PagerSlidingTabStrip_2 indicator;
  @InjectView private ViewPager pager;
  @InjectView View adContainer;
  private LinearLayout mTabsLinearLayout;



  @Override public void afterViewCreated(View view) {
    super.afterViewCreated(view);
    view.setVisibility(View.VISIBLE);
    // The child fragment manager keeps the tab fragments scoped to this fragment.
    adapter = new UgcTabAdapter(getChildFragmentManager());
    pager.setAdapter(adapter);
    indicator.setViewPager(pager);
    // Must follow setViewPager, which builds the tab views this method recolors.
    setUpTabStrip();
    indicator.setIndicatorColor(getResources().getColor(R.color.ugc_tab_indicator));
    indicator.setDividerColor(getResources().getColor(R.color.ugc_tab_divider));
    indicator.setIndicatorHeight(Units.dp(4));
    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        // Recolors every label so only the tab at the selected position shows the selected color.
        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
          TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
          if(i == position) {
            tv.setTextColor(getResources().getColor(R.color.ugc_tab_text_selected));
          }
          else {
            tv.setTextColor(getResources().getColor(R.color.ugc_tab_text));
          }
        }
      }

      @Override public void onPageScrollStateChanged(int state) {

      }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }
    });
  }

  public void setUpTabStrip() {
    mTabsLinearLayout = (LinearLayout) indicator.getChildAt(0);
    for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
      TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
      // Tab 0 gets the selected color because the pager starts on the first page.
      if(i == 0) {
        tv.setTextColor(getResources().getColor(R.color.ugc_tab_text_selected));
      }
      else {
        tv.setTextColor(getResources().getColor(R.color.ugc_tab_text));
      }
    }
  }

  /**
   * Titles come from items, so its size sets the tab count; getItem builds a fresh fragment per
   * position, and the state adapter may call it again after destroying a page.
   */
  private final class UgcTabAdapter extends FragmentStatePagerAdapter {

    ArrayList<String> items = new ArrayList<>();
    private UgcTabAdapter(FragmentManager fm) {
      super(fm);
      items.add("LATEST PHOTOS");
      items.add("MY PHOTOS");
    }

    @Override public android.support.v4.app.Fragment getItem(int i) {
      App.log().debug(this, "getItem %s", i);
      switch (i) {
        case 0 : return new UgcLatestPhotosFrag.Builder().build();
        case 1 : return new UgcMyPhotosFrag.Builder().build();
      }
      // Any position other than 0 or 1 falls back to the latest-photos fragment.
      return new UgcLatestPhotosFrag.Builder().build();
    }

    @Override public int getCount() {
      return items.size();
    }

    @Override public CharSequence getPageTitle(int position) {
      return  items.get(position);
    }
  }
}
