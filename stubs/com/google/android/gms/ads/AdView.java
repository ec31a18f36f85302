// Stand-in for Google Mobile Ads (not served by Maven Central): a banner view that stays empty.
// The real class is a ViewGroup; a plain View is enough for layouts and findViewById here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
