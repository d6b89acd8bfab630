/*
 * Binds one article into a grid cell: an image, the title, a relative publish time and a type
 * overlay icon. The image is the thumbnail, or the first large image when the config asks for
 * large images in categories.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.StringUtils;
import app.data.DataSource;

import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;
import com.miritix.widgets.DataSourceAdapter;

public class ArticleGridAdapter extends DataSourceAdapter<Article> {

    public ArticleGridAdapter(Context context, DataSource<Article> dataSource) {
        // The default cell layout is article_grid_cell. Subclasses can pass another layout through
        // the three-argument constructor.
        this(context, dataSource, R.layout.article_grid_cell);
    }

    public ArticleGridAdapter(Context context, DataSource<Article> dataSource, int cellResource) {
        super(context, cellResource);
        setDataSource(dataSource);
    }

    @Override
    public void bindView(int position, View view, Article article) {
        String imageUrl = article.getThumbnailURL();
        // The thumbnail is replaced only when the article has at least one image.
        if (CmsApp.config().loadLargeImagesInCategory()) {
            if (article.getImages() != null && article.getImages().size() > 0) {
                imageUrl = article.getImages().get(0).getUrl();
            }
        }
        ImageView articleImage = (ImageView) view.findViewById(R.id.articleimage);
        // With no URL, nothing is loaded and the image is cleared, so a recycled cell does not show
        // the previous article's image.
        if (StringUtils.isNotEmpty(imageUrl)) {
            CmsApp.imageLoader(getContext()).load(imageUrl).noFade().into(articleImage);
        } else {
            CmsApp.imageLoader(getContext()).cancelRequest(articleImage);
            articleImage.setImageDrawable(null);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(article.getTitle());

        TextView pubdate = (TextView) view.findViewById(R.id.pubdate);
        pubdate.setText(DateFormatting.timeAgo(article.getDisplayDate()));

        ImageView overlay = (ImageView) view.findViewById(R.id.overlay);

        // Only types 21 and 20 set a drawable. Type 2 hides the overlay. Any other type leaves the
        // overlay visible with whatever drawable the recycled view already had.
        if (article.getType().intValue() == 21) {
            overlay.setImageResource(R.drawable.article_type_video_icon);
        } else if (article.getType().intValue() == 20) {
            overlay.setImageResource(R.drawable.article_type_gallery_icon);
        }
        overlay.setVisibility(article.getType().intValue() == 2 ? View.GONE : View.VISIBLE);
    }
}
