// A stand-in for Google Mobile Ads' banner AdView, which is not served here: an empty frame that
// the layout holds. There is no ad service, so loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the library, no throw when ad size or unit id are unset.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
