/*
 * Layout that fills its sign-in and learn-more text views with HTML from string resources and
 * turns each link into a callback. onFinishInflate finds both text views, enables link taps and
 * converts the HTML. setTextViewHTML replaces every URL span with a clickable span that passes the
 * link's URL to the registered listener instead of opening it. Each tap reads the listener again,
 * so it can be set or replaced at any time.
 */
package au.com.nordario.digital.virginaust.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.R;

/**
 * In the library, information about signing in and how to download folios is provided to the user.
 * A link is available for each of these messages.
 */
public class LibraryInfoView extends LinearLayout {
    /**
     * Null until set; link taps do nothing while it is null.
     */
    private OnLinkClickListener _onLinkClickListener;
    private TextView _signInTextView;
    private TextView _learnMoreTextView;
    
    public interface OnLinkClickListener {
        /**
         * Receives the raw URL of the tapped link.
         */
        public void onClick(String url);
    }
    
    public LibraryInfoView(Context context) {
        super(context);
    }

    public LibraryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LibraryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOnLinkClickListener(OnLinkClickListener listener) {
        _onLinkClickListener = listener;
    }
    
    @Override
    protected void onFinishInflate() {
        _signInTextView = (TextView) findViewById(R.id.textViewSignIn);
        // Either text view may be absent from the inflated layout, and a missing one is simply
        // skipped.
        if (_signInTextView != null) {
            // LinkMovementMethod is what makes clickable spans in the text respond to taps.
            _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String signInHTML = getResources().getString(R.string.library_info_sign_in_html);
            setTextViewHTML(_signInTextView, signInHTML);
        }
        
        _learnMoreTextView = (TextView) findViewById(R.id.textViewLearnMore);
        if (_learnMoreTextView != null) {
            _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String learnMoreHTML = getResources().getString(R.string.library_info_learn_more_html);
            setTextViewHTML(_learnMoreTextView, learnMoreHTML);
        }
    }
    
    // Add an arbitrary callback on click event for the links
    protected void setTextViewHTML(TextView text, String html)
    {
        // The parsed text is copied into a mutable builder so its spans can be replaced; for
        // example, one anchor around the words Sign in yields one URL span over those words.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);    
        for(final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // The new span takes the old span's exact range and flags, so it covers the same text.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (_onLinkClickListener != null) {
                    _onLinkClickListener.onClick(span.getURL());
                }
            }
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link text keeps its normal drawing but loses the underline.
                ds.setUnderlineText(false);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URL span stops its own click action, which would open the URL, from also
        // running.
        strBuilder.removeSpan(span);
    }    
}
