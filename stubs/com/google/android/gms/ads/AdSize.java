// Stand-in for AdMob's AdSize (not served here): the banner size, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    int getHeightPx(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density);
    }
}
