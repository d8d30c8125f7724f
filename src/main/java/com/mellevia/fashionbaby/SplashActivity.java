package com.mellevia.fashionbaby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class SplashActivity extends Activity {

    private final int SPLASH_DISPLAY_LENGTH = 2500;

    private AppOpenAd appOpenAd = null;

    private Handler mHandler;
    private Runnable mRunnable;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private FullScreenContentCallback fullScreenContentCallback;

    private boolean canShowAd = true;
    /**
     * True only between onStart and onStop.
     */
    static boolean CurrentlyRunning;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);

        Player.getInstance();

        fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        appOpenAd = null;
                        // Both the dismissed and failed-to-show paths continue, so an ad never
                        // leaves the splash stuck.
                        dismissSplash();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        dismissSplash();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                    }
                };


        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Cancels the fallback timer so it cannot open MainActivity underneath the
                        // ad.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler = null;
                        // The timer will not dismiss once it sees an ad, so a late ad is shown
                        // while this activity is started, or by onStart when it comes back, unless
                        // the timeout has already moved on. It is shown once.
                        if(CurrentlyRunning && canShowAd) { //only show if this activity is active
                            canShowAd = false;
                            appOpenAd.show(SplashActivity.this, fullScreenContentCallback);
                        }
                    }

                    // Nothing to do here: the pending timer still dismisses the splash.
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };


        SharedPreferences sharedPreferences = getApplicationContext().
                getSharedPreferences("myPref", 0);
        int purchasesKey = sharedPreferences.getInt("launchCount", 0);
        // No ad on the very first launch (launchCount still 0) or once unlocked.
        if(purchasesKey > 0 && !BillingHelper.isUnlocked()) { //only show after first launch
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    this, getString(R.string.app_open_unit_id), request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }

        mHandler = new Handler();
        /* New Handler to start the Menu-Activity
         * and close this Splash-Screen after some seconds.*/
        mRunnable = new Runnable(){
            @Override
            public void run() {
                // This method will be executed once the timer is over
                if (appOpenAd == null) {
                    canShowAd = false;
                    loadCallback = null;
                    dismissSplash();
                }
            }
        };
        // Fallback after 2500 ms (2.5 s) if no ad has loaded.
        mHandler.postDelayed(mRunnable, SPLASH_DISPLAY_LENGTH);
    }

    public void dismissSplash() {
        Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(0,0);
        SplashActivity.this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        CurrentlyRunning = true;
        if (appOpenAd != null && canShowAd) { // loaded while this activity was stopped
            canShowAd = false;
            appOpenAd.show(this, fullScreenContentCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CurrentlyRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving during the delay must not open the title screen afterwards.
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
    }
}
