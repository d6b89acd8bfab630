package com.miritix.ui.articles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.lanviro.ui.core.LaunchNews24App;
import com.miritix.Ui;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Rap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static com.lanviro.ui.core.ViewTexts.texts;
import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An article's comments from its menu: the stand-in's comments are listed, a reported comment
 * and a posted one reach the stand-in, the posted one shows after a refresh, and a refused post
 * shows the code's failure message and blocks no later post.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentsTest {

    @Test
    public void commentsListPostAndRefusedPost() throws Exception {
        // Reuses ArticleReadingTest's flow as a plain call on a new instance, running inside this
        // test's runner.
        WebView page = new ArticleReadingTest().openFirstArticle();
        // Relies on the page having been created with its host activity as context.
        FragmentViewActivity host = (FragmentViewActivity) page.getContext();
        Menu menu = shadowOf(host).getOptionsMenu();
        MenuItemImpl comments = null;
        for (int i = 0; i < menu.size(); i++) {
            // Found by title; if several items match, the last one is kept.
            if ("Comments".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                comments = (MenuItemImpl) menu.getItem(i);
            }
        }
        assertNotNull(comments);
        // invoke runs the item as a tap on it would.
        comments.invoke();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        final FragmentViewActivity screen = Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get();
        final View root = screen.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("How will this be paid for?"));
        assertTrue(texts(root).contains("The budget speech covered it."));

        // reporting a comment, once confirmed, reaches the stand-in
        root.findViewById(com.miritix.ui.R.id.comment_report).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server must record the report before the toast is checked.
        waitFor(() -> LaunchNews24App.server().commentActions().toString().contains("\"report\""));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Comment has been reported"));

        // the reader signs in with a Facebook session, opened from its access token as after FacebookLoginFrag's sign-in
        Rap.authenticate(Session.openActiveSessionWithAccessToken(screen,
                AccessToken.createFromExistingAccessToken("token-4242", null, null, null, null), null), "4242", "Reader One", new Ui.Callback<Rap.RapUser>(screen) {
            @Override
            public void success(Rap.RapUser result) {
            }
        });
        // the post button lies within the phone's window
        View post = root.findViewById(com.miritix.ui.R.id.postComment);
        // The button's left and right edges must lie within the root's width; the failure message
        // shows x and width.
        int[] at = new int[2];
        post.getLocationInWindow(at);
        assertTrue(at[0] + "+" + post.getWidth(), at[0] >= 0 && at[0] + post.getWidth() <= root.getWidth());
        EditText body = (EditText) root.findViewById(com.miritix.ui.R.id.commentBody);
        body.setText("Water for everyone in the province.");
        post.performClick();
        waitFor(() -> LaunchNews24App.server().postedComments().toString().contains("Water for everyone in the province."));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("successfully submitted"));
        // a pull-down refresh lists it
        ArticleComments fragment = (ArticleComments) screen.getSupportFragmentManager().getFragments().get(0);
        // Cleared first, so the new comment can only appear through the refreshed fetch.
        fragment.dataSource.clear();
        fragment.refresh();
        waitFor(() -> texts(root).contains("Water for everyone in the province."));

        // A body whose post is expected to be refused.
        body.setText("This is spam");
        root.findViewById(com.miritix.ui.R.id.postComment).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("posting comment failed"));
        // and does not block the next post
        body.setText("Water before roads.");
        root.findViewById(com.miritix.ui.R.id.postComment).performClick();
        waitFor(() -> LaunchNews24App.server().postedComments().toString().contains("Water before roads."));
    }
}
