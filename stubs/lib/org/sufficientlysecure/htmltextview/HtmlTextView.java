// Stand-in for org.sufficientlysecure:html-textview, which no registry here serves: only the
// members SessionActivity calls. Written from its callers.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows a piece of HTML through Android's own Html parser.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHtml(String html) {
        // Links in the HTML are not made clickable in this stub, unlike the library's
        // HtmlTextView, which sets a link movement method.
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
