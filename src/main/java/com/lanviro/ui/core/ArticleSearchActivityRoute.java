/*
 * Handles the search route in one of two ways. When the arguments hold a non-empty query, the
 * results open straight away; otherwise a dialog with one text field is shown, and its search
 * button opens them. Results open through FragmentViewActivity with ArticleSearchView as the
 * fragment and the query as both title and argument.
 */
package com.lanviro.ui.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import app.StringUtils;

import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleSearchView;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;

/**
 * Route "search": asks for the search text (unless the arguments carry a query) and opens the
 * results, ArticleSearchView, in its own activity.
 */
public class ArticleSearchActivityRoute extends BaseRoute implements TransientRoute {
    public static final String ROUTE = "search";

    @Override
    public Class<?> getFragmentClass() {
        return ArticleSearchView.class;
    }

    @Override
    public boolean route(NavigationController nav, String route, Bundle args) throws Exception {
        // Final so the dialog's click listener can use it.
        final Context context = nav.getContext();
        String query = args != null ? new ArticleSearchView.Builder(args).query() : null;
        if (StringUtils.isNotEmpty(query)) {
            openResults(context, query);
            return true;
        }
        // Final so the click listener can capture it; the listener reads its text only when the
        // button is pressed.
        final EditText input = new EditText(context);
        input.setId(R.id.search_query);
        input.setSingleLine(true);
        new AlertDialog.Builder(context)
                .setTitle(R.string.search_articles)
                .setView(input)
                .setPositiveButton(R.string.search_articles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, and a blank entry such as "   " opens
                        // nothing.
                        String text = input.getText().toString().trim();
                        if (StringUtils.isNotEmpty(text)) {
                            openResults(context, text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Reports the route as handled even though the results may open later, or not at all if
        // the dialog is cancelled.
        return true;
    }

    static void openResults(Context context, String query) {
        new FragmentViewActivity.Builder()
                .setTitle(query)
                .setFragmentClass(ArticleSearchView.class)
                .setArgs(new ArticleSearchView.Builder().query(query).bundle())
                .start(context);
    }

    @Override
    public boolean hasUi() {
        return false;
    }
}
