/*
 * Keeps favourite articles in a list that is loaded lazily from the service cache and written back
 * after every add or remove. Lookups scan that list. list hands out the same list object, so edits
 * made inside a callback change the stored state.
 */
package com.miritix.favourites;

import app.Callback;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.rest.Cache;
import com.miritix.services.Article;

import java.util.ArrayList;

public class FavouriteCacheImpl implements FavouritesApi.FavouritesApiImpl
{
    private static final String CACHE_KEY = FavouriteCacheImpl.class.getName();
    ArrayList<Article> _favs = null;

    @Override
    public boolean isFavourite(String articleId) {
        return get(articleId) != null;
    }

    private Cache cache() {
        return Cms.instance().getServiceCache();
    }

    public ArrayList<Article> favs()
    {
        if (_favs == null) {
            // The cached copy is read once per instance; later calls reuse _favs even if the cache
            // changes.
            _favs = (ArrayList<Article>) cache().getNoExpire(CACHE_KEY, App.listof(Article.class));
        }

        if (_favs == null) {
            _favs = new ArrayList<>();
        }

        return _favs;
    }

    @Override
    public Article get(String articleId)
    {
        for (Article article : favs()) {
            if (article.getArticleId().equals(articleId)) {
                return article;
            }
        }
        return null;
    }

    @Override
    public boolean add(Article a)
    {
        // Inserted at index 0 so the newest favourite comes first; no duplicate check is made
        // here, because FavouritesApi.toggleFavourite tests isFavourite first.
        favs().add(0, a);
        save();
        return true;
    }

    @Override
    public boolean remove(String id)
    {
        Article a = get(id);
        favs().remove(a);
        save();
        return false;
    }

    private void save()
    {
        // stored without expiry
        cache().add(CACHE_KEY, favs(), 4, -1L);
    }

    @Override
    public void list(final Callback<ArrayList<Article>> callback) {
        callback.onResult(favs());
    }

}
