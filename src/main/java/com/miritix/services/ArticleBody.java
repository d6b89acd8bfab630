/*
 * Jackson-mapped pair of an article id and its body text, read from the JSON keys articleId and
 * body.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleBody {

    @JsonProperty("articleId")
    private String _articleId;

    public void setArticleId(String articleId) {
        _articleId = articleId;
    }

    public String getArticleId() {
        return _articleId;
    }

    @JsonProperty("body")
    private String _body;

    public void setBody(String body) {
        _body = body;
    }

    public String getBody() {
        return _body;
    }
}
