/*
 * Presents the favourites as a CMS category whose articles come from FavouritesApi.list and are
 * cut into one-based pages in memory. The constructor gives the category and its section the same
 * id.
 */
package com.miritix.favourites;

import app.Callback;

import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.services.Article;
import com.miritix.services.EntityList;

import java.util.ArrayList;

public class FavouritesCategory extends CmsCategory
{
    private static final String ID = "favourites";

    public FavouritesCategory()
    {
        setName("Favourites");
        setId(ID);

        CmsSection section = new CmsSection();
        section.setId(ID);
        section.setColor("#efefef");
        section.setLogo("ic_favourites");
        section.setName("Favourites");
        setSection(section);
    }

    @Override
    public void getArticles(final int page, final int pageSize, boolean refresh, final Callback<EntityList<Article>> callback)
    {
        FavouritesApi.list(new Callback<ArrayList<Article>>() {

            @Override
            public void onResult(final ArrayList<Article> favourites)
            {
                EntityList<Article> list = new EntityList<>();
                ArrayList<Article> articles = new ArrayList<>();
                list.setPageNo(page);
                list.setPageSize(pageSize);

                // Pages count from 1. Example: with 7 favourites, pageSize 5 and page 2, start is
                // 5 and remaining is 2.
                int start = (page - 1) * pageSize;
                int remaining = favourites.size() - start;

                // A page past the end returns an empty list with total 0; for example, page 3 of
                // those 7 gives start 10 and remaining -3.
                if (remaining < 1)
                {
                    list.setTotalEntities(0);
                    list.setEntities(articles);
                    callback.onResult(list);
                    return;
                }

                // A full page ends at start + pageSize, while a short last page ends at the list
                // size, so page 2 above copies indexes 5 and 6.
                int end = remaining >= pageSize ? start + pageSize : favourites.size();

                for (int i = start; i < end; i++) {
                    Article a = favourites.get(i);
                    articles.add(a);
                }

                // The total reported is the number of entries on this page, at most pageSize.
                list.setTotalEntities(remaining > pageSize ? pageSize : remaining);
                list.setEntities(articles);

                callback.onResult(list);
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public CmsSection getSection() {
        return super.getSection();
    }

}
