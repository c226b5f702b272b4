package com.calnotix.audiorecord.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builders of styled text.
 */
public class SpannableUtils {

    //start到end之间的文字着色
    public static SpannableString ColorSpan(String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // start is inclusive and end exclusive. A range outside text throws
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    //整段文字可点击
    public static CharSequence ClickSpan(String text, ClickableSpan clickableSpan) {
        SpannableString span = new SpannableString(text);
        // The TextView needs a movement method such as LinkMovementMethod for clicks to reach the
        // span.
        span.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
