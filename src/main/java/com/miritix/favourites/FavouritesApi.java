/*
 * Static entry point for favourites. Every call forwards to one shared FavouritesApiImpl, which is
 * a FavouriteCacheImpl unless setApi replaces it. toggleFavourite uses isFavourite to choose
 * between remove and add.
 */
package com.miritix.favourites;

import app.Callback;

import com.miritix.services.Article;

import java.util.ArrayList;

public class FavouritesApi
{
    private static FavouritesApiImpl api = new FavouriteCacheImpl();

    public static void setApi(FavouritesApiImpl api)
    {
        FavouritesApi.api = api;
    }

    public static boolean isFavourite(String articleId)
    {
        return api.isFavourite(articleId);
    }

    public static void toggleFavourite(Article a)
    {
        // Matching is by article id, so a different Article object with the same id still counts
        // as a favourite.
        if (api.isFavourite(a.getArticleId())) {
            api.remove(a.getArticleId());
        } else {
            api.add(a);
        }
    }

    public static void list(Callback<ArrayList<Article>> callback) {
        api.list(callback);
    }

    public interface FavouritesApiImpl
    {
       public boolean isFavourite(String articleId);
       public Article get(String articleId);
       public boolean add(Article a);
       public boolean remove(String id);
       public void list(Callback<ArrayList<Article>> callback);
    }
}
