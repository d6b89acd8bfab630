/*
 * An Article with an empty title and body and a random id, used to fill rows before real articles
 * load.
 */
package android24.ui.collectionview;

import com.miritix.services.Article;

import java.util.UUID;

public class PlaceHolderArticle extends Article {
    public PlaceHolderArticle() {
        this.setCommentCount(0);
        this.setArticleId(UUID.randomUUID().toString());
        this.setType(2);
        this.setBody("");
        this.setTitle("");
    }
}
