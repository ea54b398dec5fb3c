package io.github.ponnamkarthik.richlinkpreview;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Stand-in for the rich link preview library, which no registry here serves: fetches a page with
 * jsoup and reads its og:title (else its title), og:description (else "") and og:image. The
 * listener is called on the calling thread before getPreview returns.
 */
public class RichPreview {
    private final ResponseListener listener;

    public RichPreview(ResponseListener listener) {
        this.listener = listener;
    }

    public void getPreview(String url) {
        Document page;
        try {
            page = Jsoup.connect(url).get();
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        String title = og(page, "title");
        listener.onData(new MetaData(title.isEmpty() ? page.title() : title, og(page, "description"),
                page.select("meta[property=og:image]").attr("abs:content")));
    }

    private static String og(Document page, String property) {
        return page.select("meta[property=og:" + property + "]").attr("content");
    }
}
