/*
 * Loads pages of article collections through the base Request. Successful pages have each article
 * cleaned, and a collection-updated event is raised when a collection id is set. When page 1 is
 * cached, the previously cached page 1 is compared with the new one on a background thread. If
 * they differ, the later cached pages are removed so the pages stay consistent with each other.
 */
package com.miritix.cms;

import app.Callback;
import app.StringUtils;

import com.miritix.rest.Cache;
import com.miritix.rest.Request;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleCollectionRequest extends Request<EntityList<Article>> {

        private static final Logger log = LoggerFactory.getLogger(ArticleCollectionRequest.class);

        /**
         * Set only through the fluent collectionId(String) setter; while it is empty, no update
         * event is triggered.
         */
        String collectionId;
        private ArticleService.ArticleCacheKey articleCacheKey;

        public ArticleCollectionRequest(Callback<EntityList<Article>> callback, ArticleService.ArticleCacheKey cacheKey, long cacheTime, Cache cache) {
            // With a null key, the base request gets an empty string as its cache key and
            // articleCacheKey stays null, so no flushing happens.
            super(callback, cacheKey != null ? cacheKey.toString() : "", cacheTime, cache);
            this.articleCacheKey = cacheKey;
        }

        public ArticleCollectionRequest(Callback<EntityList<Article>> callback) {
            super(callback);
        }

        /**
         * cache.get runs on the calling thread before super.addToCache, so the flusher holds the
         * old page 1, not the result being stored now.
         */
        @Override
        protected void addToCache(EntityList<Article> result) {

            // if the key is null, we can't use it
            if (articleCacheKey != null && articleCacheKey.pageNo() == 1) {
                // when the first page differs from the cached one, flush the cached pages after it
                Cms.instance().runOnBackgroundThread(new ArticleCacheFlusher(cache,
                        articleCacheKey,
                        result,
                        cache.get(articleCacheKey.toString(),
                                new TypeReference<EntityList<Article>>() {
                                })));
            }

            super.addToCache(result);
        }

        public String collectionId() {
            return collectionId;
        }

        public ArticleCollectionRequest collectionId(String collectionId) {
            this.collectionId = collectionId;
            return this;
        }

        @Override
        public void success(EntityList<Article> result, Response response) {
            if (result == null || result.getEntities() == null) {
                // A missing list or null entity list is reported as a failure carrying the
                // response URL, so callers never see an empty success.
                super.failure(RetrofitError.unexpectedError(response.getUrl(), new Exception()));
            } else {
                // clean up articles...
                for (Article article : result.getEntities()) {
                    ArticleService.cleanArticle(article);
                }
                // Articles are cleaned in place before being handed to the base success handler.
                super.success(result, response);

                // let the interested parties know
                if (StringUtils.isNotEmpty(collectionId)) {
                    CmsEvents.ArticleCollection.UpdateEventArgs eventArgs =
                            new CmsEvents.ArticleCollection.UpdateEventArgs(collectionId, result);
                    // The event carries the same result object that was passed to super.success.
                    Cms.instance().events().trigger(CmsEvents.ArticleCollection.Updated, eventArgs);
                }
            }
        }

        /**
         * Compares old and new first-page results and, when they differ, removes cached later
         * pages; any exception inside flush is swallowed.
         */
        public static class ArticleCacheFlusher implements Runnable {
            /**
             * Used as the highest page number removed, not as a count. For a page-1 key the loop
             * removes at most pages 2 through 10, nine pages.
             */
            private static final int MAX_PAGES_TO_FLUSH = 10;
            final Cache cache;
            final ArticleService.ArticleCacheKey key;
            private EntityList<Article> newResults;
            private EntityList<Article> oldResults;

            public ArticleCacheFlusher(Cache cache, ArticleService.ArticleCacheKey key, EntityList<Article> newResults, EntityList<Article> oldResults) {
                this.cache = cache;
                this.key = key;
                this.newResults = newResults;
                this.oldResults = oldResults;
            }

            @Override
            public void run() {
                flush();
            }

            public void flush() {
                try {
                    log.debug("flushing collection: {}", key);
                    // A missing old page means nothing was cached, so there are no later pages to
                    // invalidate.
                    if (newResults == null || oldResults == null || newResults == oldResults)
                        return;

                    List<Article> newItems = newResults.getEntities();
                    List<Article> oldItems = oldResults.getEntities();
                    if (newItems == null || oldItems == null || newItems == oldItems)
                        return; // shouldn't happen

                    // A different size is enough to flush. Otherwise the article ids are compared
                    // position by position, so the same articles in a new order also trigger a
                    // flush.
                    boolean flushNeeded = newItems.size() != oldItems.size();
                    if (!flushNeeded) {
                        for (int i = 0; i < newItems.size(); ++i) {
                            if (!newItems.get(i).getArticleId().equals(oldItems.get(i).getArticleId())) {
                                flushNeeded = true;
                                break;
                            }
                        }
                    }

                    if (!flushNeeded) {
                        return;
                    }

                    // flush the cached pages following this one, stopping at the first missing page
                    // or after MAX_PAGES_TO_FLUSH
                    int pageToFlush = key.pageNo() + 1;
                    String cacheKey = key.key(pageToFlush);

                    // Example: pages 2 and 3 are cached and page 4 is not. Keys 2 and 3 are
                    // removed, and the loop returns when key 4 does not exist.
                    do {
                        if (!cache.exists(cacheKey)) {
                            return;
                        }
                        log.debug("flushing page: {} - {}", key, pageToFlush);
                        cache.remove(cacheKey);
                        cacheKey = key.key(++pageToFlush);
                    } while (pageToFlush <= MAX_PAGES_TO_FLUSH);
                } catch (Exception ex) {
                    // runs in the background, failures are ignored
                }
            }

        }
    }
