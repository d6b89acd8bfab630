/*
 * Checks that the ad row in the first article list ends up hidden when its ad request fails. The
 * test starts MainActivity on a tall screen and finds the first view tagged with an ad template
 * position. It uses that tag to look up the matching PublisherAdView in the UI context of an
 * ArticleCollectionView fragment. adRow searches the view tree and adView searches the fragment
 * tree, both depth-first, and each returns its first match.
 */
package com.miritix.ui.articles;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.ArticleCollectionView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lanviro.ui.core.MainActivity;
import com.miritix.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.miritix.ui.articles.ArticleReadingTest.FIRST_TITLE;
import static com.lanviro.ui.core.ViewTexts.find;
import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertNotNull;

/** The ad row of the first article list, from the start (AdTemplate and its TemplateAdListener). */
@RunWith(RobolectricTestRunner.class)
public class ArticleListAdTest {

    /** The default feed's fourth row is an ad; its request can't reach an ad network here and the ad is hidden. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void adRowIsHiddenWhenItsRequestFails() throws Exception {
        // The h2000dp qualifier makes the screen 2000dp tall, so rows down to the ad row are laid
        // out without scrolling.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> find(root, FIRST_TITLE) != null);
        View row = adRow(root);
        assertNotNull(row);
        // The tag value is the key for the ad view. The part before its first '?' names the ad
        // zone.
        String identifier = (String) row.getTag(R.id.ad_template_position);
        // the section's ad views, kept by the list's context per ad zone
        PublisherAdView ad = adView(main.getSupportFragmentManager().getFragments(), identifier);
        waitFor(() -> ad.getVisibility() == View.GONE);
    }

    /**
     * Searches fragments and then their child fragments, and returns the first PublisherAdView
     * found. A null fragment list counts as empty. An identifier without '?' makes indexOf return
     * -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private static PublisherAdView adView(List<Fragment> fragments, String identifier) {
        for (Fragment f : fragments != null ? fragments : new ArrayList<Fragment>()) {
            // For an identifier such as zone?pos=4, the map looked up is the context entry
            // AdViews-zone.
            Object ads = f instanceof ArticleCollectionView ? ((ArticleCollectionView) f).getAdapterUiContext()
                    .get("AdViews-" + identifier.substring(0, identifier.indexOf('?'))) : null;
            // A fragment that has a map for the zone is searched only in that map. If the
            // identifier is absent there, that fragment's children are skipped and the loop moves
            // on to the next fragment.
            PublisherAdView ad = ads != null ? ((Map<String, PublisherAdView>) ads).get(identifier)
                    : adView(f.getChildFragmentManager().getFragments(), identifier);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Pre-order search: the view itself first, then each child in index order. Returns the first
     * view carrying an ad template position tag, or null.
     */
    private static View adRow(View view) {
        if (view.getTag(R.id.ad_template_position) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = adRow(((ViewGroup) view).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
