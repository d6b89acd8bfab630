/*
 * Supplies the weather pager's pages: position 0 builds a WeerFragment, position 1 a
 * SeetoestandeFragment, and the page count is the tab count given to the constructor.
 */
package com.evsalin.Weather24New;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public WeatherPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return (new WeerFragment());
            case 1:
                return (new SeetoestandeFragment());

            default:
                // Any other position returns null, so the count passed in must not exceed two.
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
