// Stand-in for the ads SDK, which is not served here: a banner that never fills, so it takes no
// room and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden at once here, whereas the SDK's AdView starts visible.
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
