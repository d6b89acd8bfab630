package com.taldato.articletemplates;

/**
 * An image embedded in an article's body, handed from the page to the native gallery.
 */
public class GalleryImage {

    /**
     * Filled by Jackson from the page's images JSON, objects with url and caption.
     */
    private String url;
    private String caption;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
