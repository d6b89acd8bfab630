/*
 * Base fragment for article screens that adds menu items once an article is set, and polls the
 * article body every 30 seconds while a live-update article is playing and on screen. setArticle
 * decides live-update status from the CMS type, rebuilds the menu and fires the show event. onShow
 * starts playback, while onPause and onHiddenChanged stop it. Subclasses decide whether share and
 * comments are offered, and they receive refreshed bodies through onLiveUpdate on the UI thread.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.Callback;

import com.miritix.DateUtils;
import com.miritix.SocialUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsType;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ArticleFragment extends com.miritix.app.Fragment {
    private Article article;
    private boolean isLiveUpdate;
    private boolean isShowing;
    public static final int PLAY = 1, PAUSE = 0;
    private MenuItem playMenuItem, pauseMenuItem;

    public boolean isLiveUpdate() {
        return isLiveUpdate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public Article getArticle() {
        return article;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getArticle() != null) {
            if (isLiveUpdate()) {
                App.log().debug(this, "Init Liveupdate menu items");
                playMenuItem = menu.add("play");
                playMenuItem.setIcon(R.drawable.ic_action_av_play);
                MenuItemCompat.setShowAsAction(playMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Only one of play and pause is visible; setPlayMode invalidates the menu, so it
                // is rebuilt with the other item showing.
                playMenuItem.setVisible(playMode == PAUSE);
                pauseMenuItem = menu.add("pause");
                pauseMenuItem.setIcon(R.drawable.ic_action_av_pause);
                MenuItemCompat.setShowAsAction(pauseMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                pauseMenuItem.setVisible(playMode == PLAY);
                MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The shared listener tells the two items apart by their titles.
                        setPlayMode(item.getTitle().equals("play") ? PLAY : PAUSE);
                        return true;
                    }
                };
                playMenuItem.setOnMenuItemClickListener(listener);
                pauseMenuItem.setOnMenuItemClickListener(listener);
            }
            if (shareEnabled()) {
                MenuItem item = menu.add("share");
                item.setIcon(R.drawable.ic_action_social_share);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        SocialUtils.shareItem(getActivity(), getArticle().getTitle(), getArticle().getArticleURL(), null, "");
                        return true;
                    }
                });
            }
            // The comments item needs both the subclass flag and a comment status that
            // ArticleCommentStatus.canView accepts.
            if(commentsEnabled() && ArticleCommentStatus.canView(getArticle().getCommentStatus())){
                MenuItem item = menu.add("comments");
                item.setIcon(R.drawable.ic_comments);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Opens the comments in their own activity in default mode, since the
                        // arguments set no mode.
                        new FragmentViewActivity.Builder().setLayout(R.layout.activity_limited_width)
                                .setFragmentClass(ArticleComments.class)
                                .setTitle(getArticle().getTitle())
                                .setArgs(new ArticleComments.Builder().setArticle(getArticle()).bundle())
                                .start(getActivity());
                        return true;
                    }
                });
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public abstract boolean shareEnabled();

    public abstract boolean commentsEnabled();

    private Timer timer;
    int playMode = PAUSE;
    private static final int LIVEUPDATE_INTERVAL = 30000;

    /**
     * Always records the mode and rebuilds the menu, but timers are managed only for a live-update
     * article. Any old timer is cancelled first, so at most one runs. A new timer starts only
     * while showing, and first fires 30000 ms from now and then every 30000 ms.
     */
    protected void setPlayMode(int play) {
        playMode = play;
        getActivity().supportInvalidateOptionsMenu();
        App.log().debug(this, "setPlayMode %s", play == PLAY ? "play" : "pause");
        if (getArticle() == null || !isLiveUpdate()) return;
        if (timer != null) {
            App.log().debug(this, "cancelling timer");
            timer.cancel();
            timer = null;
        }
        if (playMode == PLAY) {
            if (isShowing) {
                timer = new Timer();
                App.log().debug(this, "starting timer");
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        App.log().debug(ArticleFragment.this, "refreshing live article");
                        refreshLiveUpdate();
                    }
                }, DateUtils.fromNow(Calendar.MILLISECOND, LIVEUPDATE_INTERVAL), LIVEUPDATE_INTERVAL);
            } else {
                App.log().debug(this, "not showing");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setPlayMode(PAUSE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setPlayMode(PAUSE);
        // Cleared after pausing, so a later PLAY does not start the timer until onShow marks the
        // fragment visible again.
        isShowing = false;
    }

    protected void onLiveUpdate(ArticleBody result) {
    }

    /**
     * Called from the timer's background thread; the result is posted to the UI thread before
     * onLiveUpdate sees it.
     */
    protected void refreshLiveUpdate() {
        if (getArticle() == null || !isLiveUpdate()) return;
        Cms.instance().articleService().getArticleBody(CmsApp.config().getSiteName(), getArticle().getArticleId(), false, new Callback<ArticleBody>() {
            @Override
            public void onResult(final ArticleBody articleBody) {
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLiveUpdate(articleBody);
                    }
                });

            }

            @Override
            public void onError(Throwable throwable) {
                App.log().error(ArticleFragment.class, throwable);
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        isShowing = true;
        if (getArticle() != null && isLiveUpdate()) {
            setPlayMode(PLAY);
        }
    }

    @Override
    public boolean isOnShowEventReady() {
        // Holds back the show event until an article is set; setArticle then fires it.
        return getArticle() != null && super.isOnShowEventReady();
    }

    public void setArticle(Article article) {
        this.article = article;
        // Live-update status is recomputed on every set, and the menu is rebuilt so the play and
        // pause items follow it.
        this.isLiveUpdate = com.miritix.cms.Cms.getArticleType(article) == CmsType.LIVEUPDATE;
        getActivity().supportInvalidateOptionsMenu();
        fireOnShowEvent();
    }
}
