/*
 * Converts density-independent pixels to pixels using the system display density, truncating.
 */
package com.obnevel.paperrace2;

import android.content.res.Resources;

public class DpToPx {
    public int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
