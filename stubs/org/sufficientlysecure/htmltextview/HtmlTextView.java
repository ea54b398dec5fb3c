package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the HtmlTextView library, which no registry here serves: a TextView that shows
 * HTML rendered by android.text.Html.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        // Plain Html.fromHtml here, without the library's own tag handling, such as for lists.
        setText(Html.fromHtml(html));
    }
}
