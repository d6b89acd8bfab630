/*
 * Names the event keys used with Cms events for articles, categories and article collections, and
 * defines the payload for collection updates.
 */
package com.miritix.cms;

import com.miritix.services.EntityList;

public class CmsEvents {

        public static class Article {
            public static String Click = "article.click";
            public static String View = "article.view";
            public static String Close = "article.close";
        }

        public static class Category {
            /**
             * Unlike the event names beside it, this is final and is a key, not an event name.
             */
            public static final String CATEGORY_KEY = "category";
            public static String Click = "category.click";
            public static String View = "category.view";
        }

        public static class ArticleCollection {
            public static String Updated = "articlecollection.updated";

            /**
             * Payload sent with ArticleCollection.Updated by ArticleCollectionRequest.success. It
             * pairs the collection id with the cleaned page that was just loaded.
             */
            public static class UpdateEventArgs {
                public final String collectionID;
                public final EntityList<com.miritix.services.Article> collection;

                public UpdateEventArgs(String collectionID, EntityList<com.miritix.services.Article> collection) {
                    this.collectionID = collectionID;
                    this.collection = collection;
                }
            }

        }

    }
