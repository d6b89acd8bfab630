/*
 * Shows one article grid per category as tabs, plus a search action that opens a results screen.
 * The Builder stores only category IDs in the arguments, and getCategories resolves them through
 * CmsApp.config() each time the view is created; the adapter then builds an ArticleGrid per
 * category and passes on the shared web view arguments. Searching asks for a query in a dialog and
 * starts a FragmentViewActivity hosting ArticleSearchView with that query.
 */
package com.miritix.ui.articles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.StringUtils;

import com.miritix.cms.CmsCategory;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.TabbedViewPager;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabs extends TabbedViewPager implements ViewPager.OnPageChangeListener {
    private Builder args;
    private ArrayList<CmsCategory> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so args set here stays valid for
        // later view creations.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        args = new Builder(getArguments());
    }

    @Override
    public void afterViewCreated(View contentView) {
        super.afterViewCreated(contentView);

        // Keeps up to seven tabs on each side of the current one alive, so switching to a nearby
        // category does not rebuild its grid.
        getPager().setOffscreenPageLimit(7);
        getPager().setOnPageChangeListener(this);

        // Resolved again on each view creation; the adapter methods below index into this list, so
        // it must be set before the adapter is attached.
        categories = new Builder(getArguments()).getCategories();
        setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Fragment getItem(int pos) {
                // Each grid gets its own category ID and the same web view arguments this fragment
                // received.
                return new ArticleGrid.Builder()
                        .setCategory(categories.get(pos).getId())
                        .articleWebViewArgs(args.articleWebViewArgs())
                        .build();
            }

            @Override
            public CharSequence getPageTitle(int pos) {
                return categories.get(pos).getName();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu.add("Search");
        menuItem.setIcon(R.drawable.icon_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final EditText input = new EditText(getActivity());
                new AlertDialog
                        .Builder(getActivity())
                        .setTitle("Search for")
                        .setView(input)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       String query = input.getText().toString();
                                       // An empty query closes the dialog without starting a
                                       // search.
                                       if (StringUtils.isNotEmpty(query)) {
                                           new FragmentViewActivity.Builder()
                                                   .setTitle("Results for " + query)
                                                   .setFragmentClass(ArticleSearchView.class)
                                                   .setArgs(new ArticleSearchView.Builder().query(query).bundle())
                                                   .start(getActivity());
                                       }
                                   }
                              }
                        )
                        .show();
                // Returning true marks the click as handled.
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public static class Builder extends com.miritix.app.Fragment.Builder<CategoryTabs> {
        private static final String KEY_CAT_IDS = "categoryIds";
        private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";

        public Builder() {
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }

        /**
         * Only IDs are stored, so the categories must still be known to the app config when
         * getCategories reads them back.
         */
        public CategoryTabs.Builder setCategories(List<CmsCategory> categories) {
            ArrayList<String> ids = new ArrayList<String>();
            for (CmsCategory category : categories) {
                ids.add(category.getId());
            }
            bundle.putStringArrayList(KEY_CAT_IDS, ids);
            return this;
        }

        public ArrayList<CmsCategory> getCategories() {
            return CmsApp.config().categories(bundle.getStringArrayList(KEY_CAT_IDS));
        }

        public Bundle articleWebViewArgs() {
            return bundle.getBundle(KEY_WEBVIEWARGS);
        }

        public CategoryTabs.Builder articleWebViewArgs(Bundle args) {
            bundle.putBundle(KEY_WEBVIEWARGS, args);
            return this;
        }
    }

}
