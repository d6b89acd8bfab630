/*
 * Shows a list of articles held in a ListDataSource through a DataSourceAdapter, with this
 * fragment acting as that adapter's view proxy: it inflates each row and binds an article's title,
 * relative publish time and first image to it. The list view is injected from the annotated
 * layout, and the adapter is attached once the view exists.
 */
package com.miritix.ui.articles;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import app.data.DataSource;
import app.data.ListDataSource;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.R;
import com.miritix.widgets.AdapterViewProxy;
import com.miritix.widgets.DataSourceAdapter;

@Layout(name="keyword_article_list_frag")
public class KeywordArticleListFragment extends AsyncFeedbackFragment 
        implements AdapterViewProxy<Article>
{
    /**
     * Set in afterViewCreated; createView relies on it, so rows cannot be built before then.
     */
    private LayoutInflater            inflator;
    
    @InjectView(name="list") 
    ListView                        list;

    DataSource<Article>             dataSource = new ListDataSource<Article>();
    
    @Override
    public void afterViewCreated(View view)
    {
        super.afterViewCreated(view);
        DataSourceAdapter<Article> adapter = new DataSourceAdapter<Article>(dataSource, this);
        inflator = LayoutInflater.from(getActivity());
        // The adapter is attached only after the inflater is ready, since attaching it can start
        // row creation.
        list.setAdapter(adapter);
    }
    
    @Override
    public boolean showFeedbackAsOverlay()
    {
        // Overlay mode is reported only while the data source holds at least one article.
        return dataSource.size() > 0;
    }

    @Override
    public View createView(int position, Article data)
    {
        // Every row is inflated fresh from the item layout with no parent view.
        return inflator.inflate(R.layout.article_list_item, null);
    }

    @Override
    public void bindView(int pos, View view, Article item)
    {
        // Uses the URL of the first image, or an empty string when the list is null or empty.
        String image = (item.getImages() == null || item.getImages().size() <=0 ) ? "" : item.getImages().get(0).getUrl();
        
        new ViewBinder(view)
        .text(R.id.text, item.getTitle())
        .text(R.id.date, DateFormatting.timeAgo(item.getPublishedDate()))
        .image(R.id.icon, image);
    }

}
