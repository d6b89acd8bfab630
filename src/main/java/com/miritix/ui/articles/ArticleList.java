/*
 * Shows the same category paging, refresh and click handling as ArticleGrid, but in a single
 * column of list rows. The nested Builder only re-types ArticleGrid.Builder, and the nested
 * Adapter binds image, title and relative time into the article_list_item layout, without the
 * overlay icon.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.StringUtils;
import app.data.DataSource;

import com.miritix.app.App;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;

public class ArticleList extends ArticleGrid {

    public static class Builder extends ArticleGrid.Builder {
        public Builder() {
            super();
        }

        public Builder(Bundle args) {
            super(args);
        }
    }

    public ArticleList() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.log().debug(this, "CREATE %s", savedInstanceState);
    }

    @Override
    public BaseAdapter createAdapter(DataSource<Article> dataSource) {
        return new Adapter(getActivity(), dataSource);
    }

    @Override
    protected int calcNumColumns() {
        //Always return 1
        return 1;
    }

    /**
     * Reuses ArticleGridAdapter's data source wiring but replaces its binding with a list-row
     * layout.
     */
    public static class Adapter extends ArticleGridAdapter {
        public Adapter(Context context, DataSource<Article> dataSource) {
            super(context, dataSource, R.layout.article_list_item);
        }

        @Override
        public void bindView(int position, View view, Article article) {
            String imageUrl = article.getThumbnailURL();
            // The image choice matches the grid cell: the first large image is used when the
            // config asks for it and one exists.
            if (CmsApp.config().loadLargeImagesInCategory()) {
                if (article.getImages() != null && article.getImages().size() > 0) {
                    imageUrl = article.getImages().get(0).getUrl();
                }
            }

            // When there is no image URL, the gallery icon is loaded instead. A recycled row
            // therefore never keeps the previous article's picture.
            if (StringUtils.isNotEmpty(imageUrl)) {
                CmsApp.imageLoader(getContext()).load(imageUrl).noFade().into((ImageView) view.findViewById(R.id.articleimage));
            } else {
                CmsApp.imageLoader(getContext()).load(R.drawable.article_type_gallery_icon).noFade().into((ImageView) view.findViewById(R.id.articleimage));
            }

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(article.getTitle());

            TextView pubdate = (TextView) view.findViewById(R.id.pubdate);
            pubdate.setText(DateFormatting.timeAgo(article.getDisplayDate()));
        }
    }
}
