package io.github.ponnamkarthik.richlinkpreview;

/**
 * Stand-in for the rich link preview library, which no registry here serves: receives the result
 * of RichPreview.getPreview.
 */
public interface ResponseListener {

    void onData(MetaData metaData);

    void onError(Exception e);
}
