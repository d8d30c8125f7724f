/*
 * Runs the nail-styling screen: tagged category buttons fill a scrolling strip with piece icons,
 * and tapping an icon either applies the piece to the figure through Player or, if the piece is
 * marked locked in the "reward_items" preference, opens a popup that offers a rewarded ad or a
 * purchase. A running tap count drives three periodic actions: an interstitial ad, a rate popup
 * and a save through DB. The time of the last ad, the rate-popup count and reward unlocks all live
 * in the "myPref" SharedPreferences, which onCreate, the ad callbacks and the helper methods read
 * and write. When BillingHelper reports the app unlocked, the banner is collapsed and no ads are
 * loaded.
 */
package com.mellevia.fashionbaby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NailActivity extends ParentActivity {

    private LinearLayout menuItems;
    private FrameLayout GirlLayout;
    private LinearLayout itemsList;
    private ImageView bg;
    /**
     * Counts applied-piece taps for this activity instance only, since it starts at zero; each
     * multiple of AD_AFTER_MOVES, RATE_POPUP_MOVES or SAVE_AFTER_MOVES triggers its action, e.g.
     * with the defaults tap 14 is checked for an interstitial (14 % 7 == 0) but reaches neither
     * the rate popup nor the save.
     */
    private int tap_count=0;
    /**
     * In-memory copy of the persisted "rate_popup_count"; showRatePopup reloads it before use and
     * writes it back after each change.
     */
    private int rate_popup_count=0;
    int REQUEST_STORAGE_PERMISSION=200;
    int SAVE_AFTER_MOVES = 10;
    int RATE_POPUP_MOVES = 13;
    int RATE_POPUP_MAX_ATTEMPTS = 3;
    /**
     * Defaults only; onCreate replaces this and AD_CAN_SHOW_SECS with Remote Config values when
     * those are positive.
     */
    int AD_AFTER_MOVES = 7;
    int AD_CAN_SHOW_SECS = 60;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private RelativeLayout rewardPopup;
    private AnimationButton rewardWatchButton;
    private RelativeLayout ratePopup;
    private AnimationButton rateButton;
    /**
     * Converts using the system display density, e.g. 10 dp at density 2.75 gives round(27.5) = 28
     * px.
     */
    public static int dpToPx(int dp) {
        return Math.round(
                dp * Resources.getSystem().getDisplayMetrics().density);
    }
    private RelativeLayout root;
    private RelativeLayout content;
    private InterstitialAd mInterstitialAd;

    AdView mAdView;
    /**
     * Consecutive failed rewarded-ad loads; createAndLoadRewardedAd stops starting loads once this
     * reaches 3.
     */
    private int reward_retries;
    private RewardedAd rewardedAd;
    /**
     * Times the reward popup was opened while the rewarded ad was not loaded; a locked-icon tap
     * with this at 2 or more resets both counters and reloads instead of opening the popup.
     */
    private int reward_attempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nail);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Both Remote Config strings are parsed as ints, and only values above zero replace the
        // defaults, so a value of 0 leaves AD_CAN_SHOW_SECS at 60.
        int can_ad_secs = Integer.parseInt(mFirebaseRemoteConfig.getString("AD_CAN_SHOW_SECS"));
        if(can_ad_secs>0) AD_CAN_SHOW_SECS=can_ad_secs;
        int ad_after_moves = Integer.parseInt(mFirebaseRemoteConfig.getString("AD_AFTER_MOVES"));
        if(ad_after_moves>0) AD_AFTER_MOVES=ad_after_moves;


        root = findViewById(R.id.root);
        content = findViewById(R.id.content);

        menuItems = this.findViewById(R.id.menuitems);
        GirlLayout = this.findViewById(R.id.girlLayout);
        itemsList = this.findViewById(R.id.itemsList);
        bg = this.findViewById(R.id.bg);

        rewardPopup = this.findViewById(R.id.rewardPopup);
        rewardWatchButton = this.findViewById(R.id.rewardWatchButton);
        ratePopup = this.findViewById(R.id.ratePopup);
        rateButton = this.findViewById(R.id.rateButton);

        reward_attempts=0;
        reward_retries=0;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        // Restores the persisted count so the cap on rate popups holds across launches.
        rate_popup_count = prefs.getInt("rate_popup_count", 0);
        //View ad banner
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();



        // Unlocked users get the banner collapsed to zero height and hidden instead of loaded, so
        // it takes up no space in the layout.
        if(!BillingHelper.isUnlocked()){
            mAdView.loadAd(adRequest);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mAdView.getLayoutParams();
            // Set new params
            params.height = 0;
            mAdView.setLayoutParams(params);
            mAdView.setVisibility(View.INVISIBLE);
        }
        final HorizontalScrollView itemsScroll = this.findViewById(R.id.items_scroll);
        //prepare interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        if(!BillingHelper.isUnlocked()){
            AdRequest interstitialadRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialadRequest);
            // On close, the close time is stored for canShowAd to measure from, and the next
            // interstitial is requested at once so isLoaded can be true by the next qualifying
            // tap.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    //set lastAdSeenDate
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("lastAdSeenDate",System.currentTimeMillis());
                    editor.apply();
                    AdRequest interstitialadRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(interstitialadRequest);
                }
            });

            //create rewarded ad
            rewardedAd = createAndLoadRewardedAd(reward_retries);
        }


        // The saved look is loaded from DB before UpdateLook draws the figure and background; 3 is
        // the same argument resetNail receives.
        DB db = new DB();
        db.LoadFromDB(getApplicationContext());
        Player.UpdateLook(GirlLayout, 3, bg);


        //Add listeners for rewardPopup
        ImageButton rewardCancelButton = this.findViewById(R.id.rewardCancelButton);
        rewardCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardPopup.setVisibility(View.GONE);
                // Detaching the watch listener on cancel means a later watch tap cannot unlock the
                // piece this popup was opened for; showRewardPopup attaches a fresh listener each
                // time.
                rewardWatchButton.setOnClickListener(null);
            }
        });

        //Add listeners for ratePopup
        ImageButton rateCancelButton = this.findViewById(R.id.rateCancelButton);
        rateCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratePopup.setVisibility(View.GONE);
                rateButton.setOnClickListener(null);
            }
        });


        //Add event onclick to back button
        AnimationButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //save to db
                if (Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0
                        || Player.Look.NailLook.size() != 0) {
                    DB db = new DB();
                    db.SaveAll(getApplicationContext());
                }
                NavUtils.navigateUpFromSameTask(NailActivity.this);
                overridePendingTransition(0,0);
                finish();


            }
        });

        AnimationButton resetBtn = findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Player.getInstance().resetNail(GirlLayout, 3, bg);
            }
        });

        // Only children with a tag become category buttons; the tag holds one or more
        // colon-separated category names, e.g. a tag "a:b" gathers the "nail" pieces of both "a"
        // and "b" through GetPieces into one list.
        for (int i = 0; i < menuItems.getChildCount(); i++) {
            if(menuItems.getChildAt(i).getTag()!=null) {
                //set on click for apply button
                menuItems.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clears the previous category's icons before the new list is built.
                        itemsList.removeAllViews();

                        List<Piece> pieces = new ArrayList<Piece>();
                        String[] tags = (view.getTag().toString()).split(":");
                        for(String ctag:tags){
                            pieces.addAll(Player.getInstance().GetPieces(ctag, "nail"));
                        }

                        for (int j = 0; j < pieces.size(); j++) {
                            Piece piece = pieces.get(j);

                            ImageView im = new ImageView(App.getContext());
                            // Picks the icon decoration: IDs in the first pattern that are still
                            // locked get the icon plus gold reward badge plus new badge; IDs in
                            // the second pattern that reach the next branch get only the new
                            // badge; other locked pieces get only the reward badge; the rest show
                            // the plain icon. matches requires the whole ID to equal one
                            // alternative.
                            if(piece.getPieceID().matches("hat4|tops0128|backgrounds015|bottom094|bottom093|dress02|hair5|shoe07|bottom092|dress03|hair6|tops0127|mask03|luggage03|head059|head058|necklace041|earring050|hand031") && rewardIsLocked(piece.getPieceID())) {
                                //is new and locked
                                Resources resources = getResources();
                                Drawable[] layers = new Drawable[3];
                                // getIdentifier looks up the drawable by the piece's icon name at
                                // runtime, so the icon name must match a drawable resource in this
                                // package.
                                layers[0] = resources.getDrawable(App.getContext().getResources().getIdentifier(piece.getIconID(), "drawable", getPackageName()));
                                layers[1] = resources.getDrawable(R.drawable.reward_gold);
                                layers[2] = resources.getDrawable(R.drawable.newicon);
                                LayerDrawable layerDrawable =  new LayerDrawable(layers);
                                im.setImageDrawable(layerDrawable);
                            }else if(piece.getPieceID().matches("bottom092|dress03|hair6|tops0127|mask03|luggage03|head059|head058|necklace041|earring050|hand031")){
                                //is new
                                Resources resources = getResources();
                                Drawable[] layers = new Drawable[2];
                                layers[0] = resources.getDrawable(App.getContext().getResources().getIdentifier(piece.getIconID(), "drawable", getPackageName()));
                                layers[1] = resources.getDrawable(R.drawable.newicon);
                                LayerDrawable layerDrawable =  new LayerDrawable(layers);
                                im.setImageDrawable(layerDrawable);
                            }else if(rewardIsLocked(piece.getPieceID())){
                                //is locked
                                Resources resources = getResources();
                                Drawable[] layers = new Drawable[2];
                                layers[0] = resources.getDrawable(App.getContext().getResources().getIdentifier(piece.getIconID(), "drawable", getPackageName()));
                                layers[1] = resources.getDrawable(R.drawable.reward_gold);
                                LayerDrawable layerDrawable =  new LayerDrawable(layers);
                                im.setImageDrawable(layerDrawable);
                            }else {
                                //is not locked
                                im.setImageResource(App.getContext().getResources().getIdentifier(piece.getIconID(), "drawable", getPackageName()));
                            }
                            // The Piece stored as tag lets the click handler recover it and lets
                            // onUserEarnedReward find this exact view by identity.
                            im.setTag(piece);
                            im.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
                            im.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(80), dpToPx(80)));
                            itemsList.addView(im);

                            im.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Piece p = (Piece) v.getTag();
                                    // A locked piece opens the reward popup while fewer than two
                                    // popups were opened without a loaded ad; at two, the tap
                                    // instead resets both counters, starts a fresh ad load and
                                    // falls through to apply the piece like an unlocked one.
                                    if(rewardIsLocked(p.getPieceID()) && reward_attempts<2){
                                        showRewardPopup(p, v.getTag());
                                    }else{
                                        if(rewardIsLocked(p.getPieceID()) && reward_attempts>=2){
                                            //reset reward attempts
                                            reward_attempts=0;
                                            reward_retries=0;
                                            rewardedAd = createAndLoadRewardedAd(reward_retries);
                                        }
                                        tap_count++;
                                        // The interstitial needs all three: a tap count that is a
                                        // multiple of AD_AFTER_MOVES, an ad already loaded, and
                                        // canShowAd's interval elapsed; with the default 7, taps
                                        // 7, 14 and 21 qualify.
                                        if(tap_count % AD_AFTER_MOVES == 0  && mInterstitialAd.isLoaded()  && canShowAd())
                                        {
                                            mInterstitialAd.show();
                                        }
                                        // Also capped by the persisted count; showRatePopup
                                        // repeats a similar check against the stored value.
                                        if(tap_count % RATE_POPUP_MOVES == 0 && rate_popup_count < RATE_POPUP_MAX_ATTEMPTS)
                                        {
                                           showRatePopup();
                                        }

                                        Player.getInstance().AddCloth(GirlLayout, p, bg);

                                        // Every SAVE_AFTER_MOVES taps the look is written through
                                        // DB, provided some look list holds items.
                                        if (tap_count % SAVE_AFTER_MOVES == 0 && (Player.Look.DressupLook.size() != 0 ||
                                                Player.Look.MakeupLook.size() != 0 || Player.Look.NailLook.size() != 0)) {
                                            DB db = new DB();
                                            db.SaveAll(getApplicationContext());
                                        }

                                        //set analytics
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, p.getPieceID());
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, p.getPieceID());
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                    }
                                }
                            });
                        }
                        // Returns the strip to its start so a new category is shown from its first
                        // icon.
                        itemsScroll.scrollTo(0, 0);
                        itemsScroll.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            }
        }
        // Clicks the first menu child so the strip is filled when the screen opens; this only
        // works when that child has a tag and therefore a listener.
        menuItems.getChildAt(0).performClick();


        LinearLayout saveCnt = findViewById(R.id.saveCnt);

        // Raises views in this order so later calls sit on top; the rate popup is raised last and
        // covers the banner and everything else.
        saveCnt.bringToFront();
        menuItems.bringToFront();
        itemsScroll.bringToFront();
        rewardPopup.bringToFront();
        mAdView.bringToFront();

        ratePopup.bringToFront();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first, the reward popup taking precedence; only with neither
        // open does it leave the screen.
        if(rewardPopup.getVisibility()==View.VISIBLE){
            rewardPopup.setVisibility(View.GONE);
        }else if(ratePopup.getVisibility()==View.VISIBLE){
            ratePopup.setVisibility(View.GONE);
        }else{
            content.removeView(findViewById(R.id.adView));
            NavUtils.navigateUpFromSameTask(this);
            overridePendingTransition(0,0);
            finish();
        }
    }


    @Override
    public void onPause() {
        // Pauses the banner with the activity; onResume and onDestroy forward their events to it
        // the same way.
        mAdView.pause();
        super.onPause();
    }
    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
        App.activityResumed();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves whenever the screen leaves the foreground, so taps since the last periodic save
        // are kept.
        if (Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0
                || Player.Look.NailLook.size() != 0) {
            DB db = new DB();
            db.SaveAll(getApplicationContext());
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Unlocked users never see an ad; otherwise the seconds since "lastAdSeenDate" must reach
     * AD_CAN_SHOW_SECS, e.g. an ad closed 45 s ago with a limit of 60 gives false. With no stored
     * date the default 0 makes the elapsed time huge, so the first ad is allowed.
     */
    public boolean canShowAd() {
        if(BillingHelper.isUnlocked()){
            return false;
        }else{
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
            Date lastAdSeenDate =  new Date(prefs.getLong("lastAdSeenDate",0));
            //compare dates
            long diff = System.currentTimeMillis() - lastAdSeenDate.getTime();
            return TimeUnit.MILLISECONDS.toSeconds(diff) >= AD_CAN_SHOW_SECS;
        }
    }
    /**
     * Returns a new RewardedAd every time but only starts loading it when retries is below 3; at 3
     * the returned ad is never loaded and stays not loaded until a later call passes a lower
     * count. While loading, the watch button is dimmed and the text shows one of two strings
     * depending on billing availability.
     */
    public RewardedAd createAndLoadRewardedAd(int retries) {
        RewardedAd newRewardedAd = new RewardedAd(this, getString(R.string.reward_ad_unit_id));

        if(retries<3){
            rewardWatchButton.setAlpha(0.5f);
            if(!BillingHelper.isBillingAvailable()){
                ((TextView)findViewById(R.id.reward_text)).setText(getString(R.string.reward_text_fail));
            }else{
                ((TextView)findViewById(R.id.reward_text)).setText(getString(R.string.unlock_text));
            }
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // A successful load clears both counters, restores full opacity and swaps in
                    // text that depends on whether billing is available.
                    reward_attempts=0;
                    reward_retries=0;
                    rewardWatchButton.setAlpha(1.0f);
                    if(BillingHelper.isBillingAvailable()){
                        ((TextView)findViewById(R.id.reward_text)).setText(getString(R.string.reward_text_unlock));
                    }else{
                        ((TextView)findViewById(R.id.reward_text)).setText(getString(R.string.reward_text));
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // Each failure bumps the retry count and schedules another call 10 s later
                    // with it, so a run of failures makes three load attempts (counts 0, 1, 2) and
                    // then stops at 3.
                    reward_retries++;
                    //try again
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            rewardedAd = createAndLoadRewardedAd(reward_retries);
                        }
                    }, 10000);
                    rewardWatchButton.setAlpha(0.5f);
                    if(!BillingHelper.isBillingAvailable()){
                        ((TextView)findViewById(R.id.reward_text)).setText(getString(R.string.reward_text_fail));
                    }else{
                        ((TextView)findViewById(R.id.reward_text)).setText(getString(R.string.unlock_text));
                    }
                }
            };
            newRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
        return newRewardedAd;
    }
    /**
     * Does nothing for unlocked users; otherwise it shows the popup and binds the purchase and
     * watch buttons to this piece and tag.
     */
    public void showRewardPopup(Piece piece, Object tag){

        if (BillingHelper.isUnlocked()){
            return;
        }
        if(rewardPopup.getVisibility()==View.VISIBLE){
            rewardPopup.setVisibility(View.GONE);
        }
        rewardPopup.setVisibility(View.VISIBLE);

        // Counts popup openings that found no loaded ad; a loaded ad clears the count.
        if (! rewardedAd.isLoaded()) {
            //show reward is loading
            reward_attempts++;
        }else{
            reward_attempts=0;
        }
        AnimationButton unlockBtnInPopup = findViewById(R.id.unlock_btn_in_popup);
        // The purchase button appears only when billing is available and the app is not yet
        // unlocked; the tap is also logged to analytics.
        if(BillingHelper.isBillingAvailable()  && !BillingHelper.isUnlocked()) {
            unlockBtnInPopup.setVisibility(View.VISIBLE);
            unlockBtnInPopup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BillingHelper.launchPurchaseFlow(NailActivity.this);

                    //set analytics
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("unlock_tap", bundle);
                }
            });
        }else{
            unlockBtnInPopup.setVisibility(View.GONE);
        }

        // Replaces any previous watch listener, so the button always targets the piece of the
        // latest popup; a tap while the ad is not loaded does nothing.
        rewardWatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                                //set lastAdSeenDate
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("lastAdSeenDate",System.currentTimeMillis());
                            editor.apply();
                        }
                        @Override
                        public void onRewardedAdClosed() {
                            //recreate rewardedAd and retrys
                            rewardedAd = createAndLoadRewardedAd(0);
                            rewardPopup.setVisibility(View.GONE);
                            //set lastAdSeenDate
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("lastAdSeenDate",System.currentTimeMillis());
                            editor.apply();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            //find image view by tag
                            int cnt = itemsList.getChildCount();
                            for(int i=0;i<cnt;i++){
                                ImageView iv = (ImageView)itemsList.getChildAt(i);
                                // Compares by reference with the Piece stored on the icon, then
                                // replaces the layered badge drawable with the plain icon.
                                if(iv.getTag() == tag){
                                    iv.setImageDrawable(null);
                                    iv.setImageResource(App.getContext().getResources().getIdentifier(piece.getIconID(), "drawable", getPackageName()));
                                }
                            }

                            Player.getInstance().AddCloth(GirlLayout, piece, bg);

                            //store piece id to database
                            rewardUnlockItem(piece.getPieceID());
                        }
                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            // Ad failed to display.

                        }
                    };
                    rewardedAd.show(NailActivity.this, adCallback);
                }
            }
        });
    }

    /**
     * Rereads the stored count and returns once it exceeds 2, so the popup appears at most three
     * times (counts 0, 1, 2), and each showing is saved before the user responds.
     */
    public void showRatePopup(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        rate_popup_count = prefs.getInt("rate_popup_count", 0);
        if(rate_popup_count>2){
            return;
        }
        if(ratePopup.getVisibility()==View.VISIBLE){
            ratePopup.setVisibility(View.GONE);
        }
        ratePopup.setVisibility(View.VISIBLE);
        rate_popup_count++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rate_popup_count", rate_popup_count);
        editor.apply();

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Tries the store app's market URI first and falls back to the web page when
                    // no activity handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                //set max popup count to 10 to never see it again
                rate_popup_count=10;
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("rate_popup_count", rate_popup_count);
                editor.apply();
                ratePopup.setVisibility(View.GONE);
                rateButton.setOnClickListener(null);
            }
        });
    }

    /**
     * unlock locked item
     * @param pieceID
     */
    private void rewardUnlockItem(String pieceID){
        // Reads the JSON map (an empty map's JSON when the key is absent), sets the ID to false
        // and writes the whole map back; apply updates the in-memory preferences at once, so the
        // next rewardIsLocked sees the change.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        String json = prefs.getString("reward_items",  new Gson().toJson(new HashMap<String, Boolean>()));
        Type type = new TypeToken<HashMap<String, Boolean>>() {}.getType();
        HashMap<String, Boolean> reward_items = new Gson().fromJson(json, type);
        reward_items.put(pieceID, false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reward_items", new Gson().toJson(reward_items));
        editor.apply();
    }
    /**
     * check if pieceID is locked by reward
     * @param pieceID
     */
    private boolean rewardIsLocked(String pieceID){
        // Parses the full JSON map on every call, and the strip builder calls this up to twice per
        // piece.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        String json = prefs.getString("reward_items",  new Gson().toJson(new HashMap<String, Boolean>()));
        Type type = new TypeToken<HashMap<String, Boolean>>() {}.getType();
        HashMap<String, Boolean> reward_items = new Gson().fromJson(json, type);
        // Locked only when the ID has an entry equal to Boolean.TRUE; an ID with no entry or a
        // false entry counts as unlocked.
        return reward_items.containsKey(pieceID) && reward_items.get(pieceID)==Boolean.TRUE;
    }
}
