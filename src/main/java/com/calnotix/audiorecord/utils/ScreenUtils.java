package com.calnotix.audiorecord.utils;

import android.content.res.Resources;

/**
 * Screen unit conversion with the system display density.
 */
public class ScreenUtils {

    public static int dp2px(int dp) {
        // Adding 0.5 rounds to nearest, so 3 dp at density 2.625 gives 8 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
