/*
 * A mutable holder that pairs an article with a context, both set in the constructor and
 * replaceable through setters; the fields are package-private.
 */
package com.miritix.ui.articles;

import android.content.Context;

import com.miritix.services.Article;

public class ArticleSelectedModel
{      
    public Article getArticle()
    {
        return article;
    }
    
    public void setArticle(Article article)
    {
        this.article = article;
    }
    
    public ArticleSelectedModel(Article mArticle, Context mContext)
    {
        this.article = mArticle;
        this.context = mContext;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    Article article;
    Context context;
}
