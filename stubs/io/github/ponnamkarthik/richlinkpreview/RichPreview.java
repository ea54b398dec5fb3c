package io.github.ponnamkarthik.richlinkpreview;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Stand-in for the rich link preview library, which no registry here serves: fetches a page with
 * jsoup and reads its og:title (else its title), og:description (else "") and og:image. As with the
 * library, getPreview returns at once and the listener is called later on the main thread.
 */
public class RichPreview {
    private final ResponseListener listener;

    public RichPreview(ResponseListener listener) {
        this.listener = listener;
    }

    public void getPreview(final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Document page;
                try {
                    page = Jsoup.connect(url).get();
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                    return;
                }
                String title = og(page, "title");
                // Only title, description and image are filled; the library's preview also fills
                // fields such as url and site name.
                final MetaData data = new MetaData(title.isEmpty() ? page.title() : title, og(page, "description"),
                        page.select("meta[property=og:image]").attr("abs:content"));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onData(data);
                    }
                });
            }
        }).start();
    }

    private static String og(Document page, String property) {
        return page.select("meta[property=og:" + property + "]").attr("content");
    }
}
