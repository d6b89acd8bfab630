/*
 * Builds the options-menu items for an article screen: a favourite toggle, a share action and a
 * comment-count action. Each item is gated by a flag that starts true and can be switched off
 * through the chained setters before build is called. build adds the items in that order and
 * attaches one listener object per item, carrying the activity and article it needs. The favourite
 * listener toggles the stored state and calls invalidateOptionsMenu so the menu is rebuilt with
 * the other label and icon. The comments icon is a bitmap drawn at runtime with the count printed
 * over a drawable.
 */
package com.miritix.ui.articles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import app.StringUtils;

import com.miritix.BitmapUtils;
import com.miritix.SocialUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.ArticleUtils;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.favourites.FavouritesApi;
import com.miritix.services.Article;
import com.miritix.ui.Analytics;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;

public class ArticleMenuBuilder
{
    public final Article article;

    public Activity getActivity()
    {
        return activity;
    }

    public Article getArticle()
    {
        return article;
    }

    public final Activity activity;

    /**
     * The fragment is only handed to FavouriteClick, which looks up the views with ids animBg and
     * animFavourite in its view when a favourite is added, so that view must contain both.
     */
    public ArticleMenuBuilder(final Article article, final Activity activity, final Fragment fragment)
    {
        this.article = article;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Each setter returns this so calls chain, e.g. new ArticleMenuBuilder(a, act,
     * f).share(false).build(menu) adds only the favourite and comment items.
     */
    public ArticleMenuBuilder comments(final boolean commentsEnabled)
    {
        this.commentsEnabled = commentsEnabled;
        return this;
    }

    public ArticleMenuBuilder share(final boolean shareEnabled)
    {
        this.shareEnabled = shareEnabled;
        return this;
    }

    public ArticleMenuBuilder favourites(final boolean favouritesEnabled)
    {
        this.favouritesEnabled = favouritesEnabled;
        return this;
    }

    /**
     * Items are added in a fixed order (favourite, share, comments), which sets their order in the
     * menu; nothing already in the menu is removed.
     */
    public void build(final Menu menu)
    {
        final Article article = getArticle();
        final Activity activity = getActivity();
        
        if (favouritesEnabled)
        {
            final MenuItem menuItem;
            // The label and icon reflect the favourite state at build time; after a toggle,
            // invalidateOptionsMenu causes a rebuild, so the item flips between +Favourite and
            // -Favourite.
            if (FavouritesApi.isFavourite(article.getArticleId()))
            {
                menuItem = menu.add("-Favourite");
                menuItem.setIcon(R.drawable.ic_action_favourites_added);
            }
            else
            {
                menuItem = menu.add("+Favourite");
                menuItem.setIcon(R.drawable.ic_action_favourites);
            }
            // IF_ROOM lets the action bar move this item to the overflow when space runs out,
            // unlike the comments item below.
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setOnMenuItemClickListener(new FavouriteClick(activity, article, fragment));
        }
        
        if (shareEnabled)
        {
            final MenuItem menuItem = menu.add("Share");
            menuItem.setIcon(R.drawable.ic_action_social_share);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setOnMenuItemClickListener(new ShareClick(activity, article));
        }
        
        // Both the builder flag and the article's own comment status must allow it; either one
        // alone hides the item.
        if (commentsEnabled && ArticleCommentStatus.canView(article.getCommentStatus()))
        {
            final MenuItem menuItem = menu.add("Comments");
            final int commentCount = article.getCommentCount();
            // The count is capped so the drawn text never exceeds three digits, e.g. 1500 comments
            // show as 999.
            final int commentCountDisplay = commentCount > 999 ? 999 : commentCount;
            // The icon is a 40dp square with the count drawn in white on top of the comments
            // drawable.
            menuItem.setIcon(new BitmapDrawable(App.res(), createTextIcon(
                    "" + commentCountDisplay,
                    App.drawable(R.drawable.ic_comments),
                    Color.WHITE,
                    Units.dp(40),
                    Units.dp(40))));
            
            // ALWAYS keeps the comment count visible in the action bar instead of the overflow.
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new CommentsClick(activity, article));
        }
    }

    /**
     * Draws icon stretched over a width by height ARGB bitmap, then draws text centred on it; the
     * passed drawable's bounds are changed as a side effect. Text size is 12 times the display
     * density, i.e. 12dp.
     */
    public static Bitmap createTextIcon(final String text, final Drawable icon, final int iconColor, final int width, final int height)
    {
        App.log().debug(BitmapUtils.class, "creating text iconfor: %s (%sx%s)", text, width, height);
        final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);

        final Paint iconColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconColorPaint.setColor(iconColor);
        int fontSize = (int) (12 * App.instance().getResources().getDisplayMetrics().density);
        iconColorPaint.setTextSize(fontSize);
        Rect bounds = new Rect();
        iconColorPaint.getTextBounds(text, 0, text.length(), bounds);
        // x centres the text width and the baseline sits half the text height below the middle, so
        // the text box is vertically centred; e.g. a 120px square with 30x20 text bounds gives
        // x=45 and baseline y=70, using integer division.
        canvas.drawText(text, (bmp.getWidth() - bounds.width()) / 2, (bmp.getHeight() + bounds.height()) / 2, iconColorPaint);
        return bmp;
    }

    /**
     * On click, records a share analytics event, fires ARTICLE_SHARE_EVENT with the article id,
     * then opens the share flow with the title, URL and an optional social handle.
     */
    public static class ShareClick implements MenuItem.OnMenuItemClickListener
    {
        private final Activity activity;
        private final Article article;

        public ShareClick(Activity activity, Article article)
        {
            this.activity = activity;
            this.article = article;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            Analytics.trackEvent(
                    "share",
                    new Analytics.AnalyticsBuilder()
                            .addTrackingParam("content_type", "article")
                            .addTrackingParam("item_id", article.getArticleId())
                            .bundle()
            );
            App.events().trigger(ARTICLE_SHARE_EVENT, article.getArticleId());
            // The handle stays empty unless the article's breadcrumb resolves to a category whose
            // section reports a non-empty handle.
            String twitterHandle = "";
            
            final CmsCategory category =  ArticleUtils.getCategory(article.getCategoryBreadCrumb());
            if (category != null)
            {
                App.log().debug("Share click", category.getName());
                final CmsSection section = category.getSection();
                if (section != null)
                {
                    twitterHandle = (section.getTwitterHandle());
                    // An empty handle from the section is normalised back to the empty string
                    // before sharing.
                    if (StringUtils.isEmpty(twitterHandle))
                    {
                        twitterHandle = "";
                    }
                }
            }

            SocialUtils.shareItem(activity, article.getTitle(), article.getArticleURL(), null, twitterHandle);
            // Returning true marks the click as consumed.
            return true;
        }
    }

    /**
     * Toggles the article's favourite state, rebuilds the menu, shows a toast, logs an analytics
     * event, and on adding plays a short pop animation over the fragment.
     */
    public static class FavouriteClick implements MenuItem.OnMenuItemClickListener
    {
        private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
        private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

        private final Activity activity;
        private final Article article;
        private final Fragment container;
        /**
         * Both animation views are looked up once, on the first add, and cached for later runs.
         */
        private View animBg;
        private View animIcon;

        public FavouriteClick(Activity activity, Article article, Fragment container)
        {
            this.activity = activity;
            this.article = article;
            this.container = container;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            // The toggle runs first, so the isFavourite check below sees the new state: true means
            // the article was just added.
            FavouritesApi.toggleFavourite(article);
            activity.invalidateOptionsMenu();
            final String eventName;
            // Brand and category both come from the breadcrumb and are lower-cased before being
            // sent as tracking parameters.
            final String itemBrand = ArticleUtils.getSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase();
            final String itemCat = ArticleUtils.removeSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase();
            if (FavouritesApi.isFavourite(article.getArticleId()))
            {
                eventName = "favourite_add";
                runAnim();
                Ui.toast(App.string(R.string.favourites_toast_add));
            }
            else
            {
                eventName = "favourite_remove";
                Ui.toast(App.string(R.string.favourites_toast_remove));
            }
            
            Analytics.trackEvent(
                        eventName,
                        new Analytics.AnalyticsBuilder()
                            .addTrackingParam("item_id", article.getArticleId())
                            .addTrackingParam("item_url", article.getArticleURL())
                            .addTrackingParam("item_brand", itemBrand)
                            .addTrackingParam("item_category", itemCat)
                            .addTrackingParam("content_type", "favourite")
                            .bundle()
            );
            
            return true;
        }
        
        /**
         * Timeline: the background grows from 0.1 to 1 over 200ms and fades from 150ms to 350ms;
         * the icon grows over 300ms, then shrinks to 0 from 300ms to 600ms, after which both views
         * are hidden.
         */
        private void runAnim()
        {
            if (animBg == null)
            {
                animBg = container.getView().findViewById(R.id.animBg);
            }

            if (animIcon == null)
            {
                animIcon = container.getView().findViewById(R.id.animFavourite);
            }

            // Views must be made visible here because the end listener sets them to GONE after
            // each run.
            animBg.setVisibility(View.VISIBLE);
            animIcon.setVisibility(View.VISIBLE);

            // Reset the views
            animBg.setScaleY(0.1f);
            animBg.setScaleX(0.1f);
            animBg.setAlpha(1f);
            animIcon.setScaleY(0.1f);
            animIcon.setScaleX(0.1f);

            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(animBg, "scaleY", 0.1f, 1f);
            bgScaleYAnim.setDuration(200);
            bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
            ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(animBg, "scaleX", 0.1f, 1f);
            bgScaleXAnim.setDuration(200);
            bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
            ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(animBg, "alpha", 1f, 0f);
            bgAlphaAnim.setDuration(200);
            bgAlphaAnim.setStartDelay(150);
            bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(animIcon, "scaleY", 0.1f, 1f);
            imgScaleUpYAnim.setDuration(300);
            imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
            ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(animIcon, "scaleX", 0.1f, 1f);
            imgScaleUpXAnim.setDuration(300);
            imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(animIcon, "scaleY", 1f, 0f);
            imgScaleDownYAnim.setDuration(300);
            imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
            ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(animIcon, "scaleX", 1f, 0f);
            imgScaleDownXAnim.setDuration(300);
            imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
            // after(imgScaleUpYAnim) starts the shrink only once the grow finishes, giving the
            // pop-then-vanish sequence.
            animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

            // Hiding the views at the end stops the finished animation layer from covering the
            // content.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    resetLikeAnimationState();
                }
            });

            animatorSet.start();
        }

        /**
         * Sets the visibility of the like Animation views to View.GONE.
         */
        private void resetLikeAnimationState()
        {
            animBg.setVisibility(View.GONE);
            animIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the comments fragment in a new FragmentViewActivity, using the limited-width layout,
     * titled with the article title, with the article passed in its argument bundle.
     */
    private static class CommentsClick implements MenuItem.OnMenuItemClickListener {
        private final Activity activity;
        private final Article article;

        private CommentsClick(Activity activity, Article article)
        {
            this.activity = activity;
            this.article = article;
        }

        @Override
        public boolean onMenuItemClick(final MenuItem menuItem)
        {
            new FragmentViewActivity.Builder()
                    .setFragmentClass(ArticleComments.class)
                    .setLayout(R.layout.activity_limited_width)
                    .setTitle(article.getTitle())
                    .setArgs(new ArticleComments.Builder().setArticle(article).bundle())
                    .start(activity);
            return true;
        }
    }

    /********************************************************************
     * Fields
     ********************************************************************/
    public static final String ARTICLE_SHARE_EVENT = "share-app";
    /**
     * All three flags default to true, so every item is shown unless a setter turns it off.
     */
    public boolean shareEnabled = true;
    public boolean commentsEnabled = true;
    public boolean favouritesEnabled = true;
    /**
     * Only used to give FavouriteClick access to the fragment's view for the animation.
     */
    public Fragment fragment;
}
