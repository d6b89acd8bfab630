/*
 * Jackson model of the URL resolve answer, in which type decides whether articleId or category is
 * read. Properties absent from the JSON stay null, and unknown ones are ignored at both levels, so
 * extra fields from the service do not break parsing.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of {@link UrlResolverService#ResolveUrl}: type "article" with its articleId, "category"
 * with the category, anything else for a URL the app does not show itself.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResolveResponse {

    @JsonProperty("type")
    private String type;

    @JsonProperty("articleId")
    private String articleId;

    @JsonProperty("category")
    private Category category;

    public String getType() {
        return type;
    }

    public String getArticleId() {
        return articleId;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Section data of a "category" answer: its id, name, web and mobile URLs and ad zone, all
     * strings as sent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Category {

        @JsonProperty("id")
        private String id;

        @JsonProperty("name")
        private String name;

        @JsonProperty("url")
        private String url;

        @JsonProperty("mobileUrl")
        private String mobileUrl;

        @JsonProperty("adZone")
        private String adZone;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getMobileUrl() {
            return mobileUrl;
        }

        public String getAdZone() {
            return adZone;
        }
    }
}
