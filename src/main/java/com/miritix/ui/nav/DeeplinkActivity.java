package com.miritix.ui.nav;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.miritix.InjectView;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.R;
import com.miritix.ui.config.WebViewFragment;

/**
 * Sits between incoming deeplink urls and the app: each url from the launching intent, or one intercepted
 * from the web view, is passed to {@link #resolveUrl(android.net.Uri)}. How urls are resolved is left to
 * subclasses, which is why this class is abstract.
 */
public abstract class DeeplinkActivity extends Activity implements WebViewFragment.UrlInterceptor {
    @InjectView
    public AsyncFeedbackView asyncFeedback;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The intent data may be null when no url came with the intent; resolveUrl receives it as
        // is.
        resolveUrl(intent.getData());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resolveUrl(getIntent().getData());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        App.log().debug(this, "shouldOverrideUrlLoading: %s", url);
        if (isDomainResolvable(url)) {
            resolveUrl(Uri.parse(url));
            return true;
        }
        return false;
    }

    public void loadExternalUrl(Uri url) {
        // Checked after building the fragment, so a missing view or a finishing or destroyed
        // activity reports onError and no fragment transaction is attempted.
        WebViewFragment frag = new WebViewFragment.Builder().url(url.toString()).build();
        if (!checkIfViewFound()) {
            return;
        }
        setFragment(R.id.content, frag, "content");
        onSuccess();
    }

    public boolean checkIfViewFound() {
        View v = findViewById(R.id.content);
        // isDestroyed() only exists from JELLY_BEAN_MR1 on; on older versions the activity is
        // taken as not destroyed.
        boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : false;
        if (v == null || isFinishing() || destroyed) {
            onError();
            return false;
        }
        return true;
    }

    public void onSuccess() {
        asyncFeedback.setState(AsyncFeedbackView.FeedbackState.Hidden);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        if (i.getItemId() == android.R.id.home) {
            // When this activity is the task root, finishing alone would leave the app, so the
            // launch activity is started first to give up a place to return to.
            if (isTaskRoot()) {
                Intent restart = getPackageManager().getLaunchIntentForPackage(App.packageName());
                restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(restart);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(i);
    }

    /**
     * Decides where a deeplink url is shown, e.g. via {@link #loadArticle(String)} or
     * {@link #loadExternalUrl(android.net.Uri)}.
     *
     * @param url the url to resolve
     */
    public abstract void resolveUrl(Uri url);

    /**
     * Loads the given article url inside the app.
     *
     * @param url the article url
     */
    public abstract void loadArticle(String url);

    public abstract void onError();

    /**
     * Whether a url loaded in the web view should be taken over and passed to {@link #resolveUrl(android.net.Uri)}.
     *
     * @param url the url being loaded
     * @return true if the url is resolved by the app
     */
    public abstract boolean isDomainResolvable(String url);
}
