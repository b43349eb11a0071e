// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: a plain view that
// layouts hold. It has no network and shows nothing, so loadAd loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No network here: the request is not sent and the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
