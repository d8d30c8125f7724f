// Stand-in for the ad service's banner (the ad SDK is not served here): a plain view that a
// layout can hold; a load fills it with a grey placeholder a second later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> setBackgroundColor(Color.LTGRAY), 1000);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
