// Stand-in for AdMob's AdView (not served here): a plain banner view that loads at once and
// tells its listener so.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        setText("Ad " + adUnitId);
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight(adSize.getHeightPx(getContext()));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) adListener.onAdLoaded();
    }

    public void destroy() {
        adListener = null;
    }
}
