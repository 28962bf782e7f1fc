// Stand-in for Google Mobile Ads' AdView: an empty banner view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad comes: the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
