package io.github.ponnamkarthik.richlinkpreview;

/**
 * Stand-in for the rich link preview library, which no registry here serves: what a page says of
 * itself in its og: meta tags.
 */
public class MetaData {
    private final String title;
    private final String description;
    private final String imageurl;

    /**
     * Immutable here, unlike the library's MetaData, which has setters and more fields.
     */
    MetaData(String title, String description, String imageurl) {
        this.title = title;
        this.description = description;
        this.imageurl = imageurl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageurl() {
        return imageurl;
    }
}
