/*
 * Drives the dress-up game screen. Menu buttons fill a list with piece buttons, and a tap on a
 * piece either opens the reward popup for a reward-locked piece or puts the piece on the girl
 * through Player. Applied taps are counted, and that count paces interstitial ads, the rate popup,
 * the unlock popup and periodic DB saves. Persistent state sits in the "myPref" preferences: the
 * last ad time gates interstitials, rate_popup_count caps the rate popup, and a JSON map under
 * "reward_items" marks pieces still locked behind a rewarded ad. Save and share both snapshot the
 * girl layout over a background image, crop it and insert it through CapturePhotoUtils, asking for
 * storage permission first below API 29.
 */
package com.mellevia.fashionbaby;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Activity holding the game screen's views, both ad objects and the per-session tap and retry
 * counters; these fields reset with each new instance, while anything that must outlast it is
 * written to the "myPref" preferences.
 */
public class GameActivity extends ParentActivity {

    private RelativeLayout root;
    private RelativeLayout content;
    private LinearLayout menuItems;
    private FrameLayout GirlLayout;
    private LinearLayout itemsList;
    private RelativeLayout ShareBox;
    private ImageView bg;
    /**
     * Current rewarded ad; it is replaced by a fresh instance on every load or reload, and the
     * popup and watch button always read whichever instance the field holds at tap time.
     */
    private RewardedAd rewardedAd;
    private RelativeLayout rewardPopup;
    private AnimationButton rewardWatchButton;
    /**
     * Counts reward-popup openings made while no rewarded ad was loaded; it returns to 0 when a
     * popup opens with a loaded ad or a load succeeds, and at 2 the piece tap handler applies a
     * locked piece without the popup.
     */
    private int reward_attempts;
    /**
     * Consecutive failed rewarded-ad loads; it is passed to createAndLoadRewardedAd, which stops
     * loading once the value reaches 3, and a successful load sets it back to 0.
     */
    private int reward_retries;
    /**
     * Counts only the taps that actually apply a piece, not taps that open the reward popup; it is
     * not persisted, so a new activity instance starts again from 0.
     */
    private int tap_count = 0;
    private RelativeLayout ratePopup;
    private AnimationButton rateButton;
    /**
     * Times the rate popup has been shown, restored from preferences in onCreate and re-read in
     * showRatePopup; the rate button sets it to 10 to switch the popup off.
     */
    private int rate_popup_count = 0;
    /**
     * onBackPressed leaves the activity only while this equals "home"; for any other value it
     * calls goBackHome, which sets it back to "home".
     */
    private String section;
    private InterstitialAd mInterstitialAd;
    AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Save and share ask for the same permission under separate request codes, so
     * onRequestPermissionsResult can tell which action to continue after a grant.
     */
    int REQUEST_STORAGE_PERMISSION = 200;
    int REQUEST_SHARE_PERMISSION = 201;

    //constants
    int SAVE_AFTER_MOVES = 10;
    /**
     * Tap thresholds: with 13, the rate popup is considered on applied taps 13, 26, 39 and so on,
     * and RATE_POPUP_MAX_ATTEMPTS limits it to three showings across launches because the count is
     * stored in preferences.
     */
    int RATE_POPUP_MOVES = 13;
    int RATE_POPUP_MAX_ATTEMPTS = 3;
    /**
     * With 7, an interstitial is considered on taps 7, 14, 21 and so on; onCreate replaces this
     * default with a positive value from remote config.
     */
    int AD_AFTER_MOVES = 7;
    /**
     * Minimum number of seconds since the last ad was recorded before canShowAd allows an
     * interstitial; remote config can also override it with a positive value.
     */
    int AD_CAN_SHOW_SECS = 60;

    /**
     * Converts dp to pixels with the system display density and rounds to the nearest pixel. For
     * example, at density 2.0, dpToPx(70) gives 140 and dpToPx(-100) gives -200, which is how the
     * scroll-up button moves upward.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Builds the screen in a fixed order: config values, view references, ads, local data and
     * look, button listeners, and last the z-order of the overlays. The view fields must be bound
     * before createAndLoadRewardedAd runs, because it sets the alpha of rewardWatchButton and the
     * text of reward_text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        section = "home";

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //remote config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        //load values
        int c = Integer.parseInt(mFirebaseRemoteConfig.getString("AD_CAN_SHOW_SECS"));
        // Integer.parseInt throws NumberFormatException on any string that is not a plain integer;
        // a parsed value of 0 or below leaves the local default in place.
        if(c > 0) {AD_CAN_SHOW_SECS = c;}
        c = Integer.parseInt(mFirebaseRemoteConfig.getString("AD_AFTER_MOVES"));
        if(c > 0) {AD_AFTER_MOVES = c;}

        root = findViewById(R.id.root);
        content = findViewById(R.id.content);
        menuItems = findViewById(R.id.menuitems);
        GirlLayout = findViewById(R.id.girlLayout);
        itemsList = findViewById(R.id.itemsList);
        ShareBox = findViewById(R.id.shareBox);
        bg = findViewById(R.id.bg);
        rewardPopup = findViewById(R.id.rewardPopup);
        rewardWatchButton = findViewById(R.id.rewardWatchButton);
        ratePopup = findViewById(R.id.ratePopup);
        rateButton = findViewById(R.id.rateButton);
        // Both reward counters start at 0, so the first rewarded load below is not blocked by the
        // retry cap.
        reward_attempts = 0;
        reward_retries = 0;

        SharedPreferences settings = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        // Restores the persisted count, so the three-showing cap on the rate popup survives
        // restarts.
        rate_popup_count = settings.getInt("rate_popup_count", 0);

        //banner ad and layout sizes
        mAdView = findViewById(R.id.adView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // The banner area is taken as one tenth of the screen height. For example, with 1920 px,
        // adHeight is 192 and the two item containers below get 187 px of bottom padding, so their
        // last rows can scroll clear of the banner.
        int adHeight = height / 10;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads only while the app is not unlocked; otherwise it is removed from layout
        // with GONE.
        if(!BillingHelper.isUnlocked()){
            mAdView.loadAd(adRequest);
        }else {
            mAdView.setVisibility(View.GONE);
        }
        ScrollView items_scroll = findViewById(R.id.items_scroll);
        items_scroll.setPadding(0, 0, 0, adHeight - 5);
        itemsList.setPadding(0, 0, 0, adHeight - 5);
        ScrollView s = findViewById(R.id.scrollview);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)s.getLayoutParams();
        // The main scroll view is set to half the screen height, e.g. 960 px on a 1920 px display.
        p.height = height / 2;
        s.setLayoutParams(p);

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Interstitial and rewarded ads are set up only while the app is not unlocked, so
        // rewardedAd stays null for an unlocked start; showRewardPopup returns before touching it
        // in that case.
        if(!BillingHelper.isUnlocked()){
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    SharedPreferences settings = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // lastAdSeenDate feeds canShowAd. Closing an interstitial here, and opening or
                    // closing a rewarded ad, all write it, so any of them restarts the cooldown
                    // before the next interstitial.
                    editor.putLong("lastAdSeenDate", System.currentTimeMillis());
                    editor.apply();
                    // Preloads the next interstitial as soon as this one closes, so a later
                    // threshold tap can find it loaded.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

            //Rewarded Ad
            rewardedAd = createAndLoadRewardedAd(reward_retries);
        }

        //init local database
        DB db = new DB();
        // Local data is loaded before Player.UpdateLook draws the girl below.
        db.LoadFromDB(getApplicationContext());

        //init player and update look
        Player.UpdateLook(GirlLayout, 1, bg);

        //init unlock button
        AnimationButton unlockButton = findViewById(R.id.unlockBtn);
        // The unlock button appears only when billing is available and the app is not yet
        // unlocked; goBackHome and showRewardPopup apply the same test to their own unlock
        // buttons.
        if(BillingHelper.isBillingAvailable() && !BillingHelper.isUnlocked()) {
            unlockButton.setVisibility(View.VISIBLE);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingHelper.launchPurchaseFlow(GameActivity.this);
                    Bundle params = new Bundle();
                    // Logs a custom "unlock_tap" event with no parameters each time the purchase
                    // flow is started.
                    mFirebaseAnalytics.logEvent("unlock_tap", params);
                }
            });
        }else{
            unlockButton.setVisibility(View.GONE);
        }

        //init share button
        AnimationButton saveOrShareButton = findViewById(R.id.saveOrShareButton);
        saveOrShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save/share button only toggles the share box; the actual save or share runs
                // from the two buttons inside it.
                if (ShareBox.getVisibility() == View.VISIBLE) {
                    ShareBox.setVisibility(View.GONE);
                }else{
                    ShareBox.setVisibility(View.VISIBLE);
                }
            }
        });

        //share button click
        AnimationButton shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        //save button click
        AnimationButton saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        //cancel reward popup button click
        ImageButton rewardCancelButton = findViewById(R.id.rewardCancelButton);
        rewardCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardPopup.setVisibility(View.GONE);
                // Dropping the watch listener stops a hidden popup from acting on its old piece;
                // showRewardPopup installs a fresh listener each time it opens.
                rewardWatchButton.setOnClickListener(null);
            }
        });

        //cancel save popup button click
        ImageButton saveCancelButton = findViewById(R.id.saveCancelButton);
        saveCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareBox.setVisibility(View.GONE);
            }
        });

        //cancel rate popup button click
        ImageButton rateCancelButton = findViewById(R.id.rateCancelButton);
        rateCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratePopup.setVisibility(View.GONE);
                // The rate button's listener is cleared because showRatePopup and showUnlockPopup
                // each set their own listener on this shared button.
                rateButton.setOnClickListener(null);
            }
        });

        //scroll up button click
        AnimationButton scrollUpButton = findViewById(R.id.scroll_up);
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrollView s = findViewById(R.id.scrollview);
                // Scrolls the main scroll view up by 100 dp; the down button below uses +100 dp.
                s.scrollBy(0, dpToPx(-100));
            }
        });

        //scroll down button click
        AnimationButton scrollDownButton = findViewById(R.id.scroll_down);
        scrollDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrollView s = findViewById(R.id.scrollview);
                s.scrollBy(0, dpToPx(100));
            }
        });

        //reset button click
        AnimationButton resetBtn = findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset saves right away, even when the look is now empty, whereas the tap, stop
                // and rate paths save only when a look list is non-empty.
                Player.getInstance().resetLook(GirlLayout, 1, bg);
                DB db = new DB();
                db.SaveAll(getApplicationContext());
            }
        });

        //music button
        AnimationButton musicBtn = findViewById(R.id.musicBtn);
        musicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                // A missing "music" preference counts as off, and any stored value other than
                // "music_off" counts as playing. The toggle stores the opposite state first, then
                // stops the music or plays "song" to match it.
                boolean playing = !"music_off".equals(prefs.getString("music", "music_off"));
                prefs.edit().putString("music", playing ? "music_off" : "song").apply();
                if (playing) Music.stop(); else Music.play("song");
            }
        });

        //items menu click
        for(int i=0; i < menuItems.getChildCount(); i++) {
            // Only tagged children become category buttons; a tag may hold several queries
            // separated by colons, and untagged children get no listener.
            if (menuItems.getChildAt(i).getTag() != null) { //tagged items only
                menuItems.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the previous category's buttons so the list shows only the tapped
                        // category.
                        itemsList.removeAllViews();

                        List<Piece> pieces = new ArrayList<Piece>();
                        String q = view.getTag().toString();
                        // A tag such as "top:dress" yields GetPieces("top", "dressup") followed by
                        // GetPieces("dress", "dressup"); results are appended in that order and
                        // duplicates are kept.
                        String[] arr = q.split(":");
                        for (String query : arr) {
                            pieces.addAll(Player.getInstance().GetPieces(query, "dressup"));
                        }

                        for (int i = 0; i < pieces.size(); i++) {
                            final Piece p = pieces.get(i);
                            // Each piece gets its own button, so a tap on a category rebuilds
                            // every button from scratch.
                            final AnimationButton pieceButton = new AnimationButton(App.getContext());
                            // String.matches must match the whole ID, so only these exact IDs
                            // qualify. A listed ID that is still reward-locked gets three layers:
                            // the icon, the reward badge and the "new" badge. LayerDrawable draws
                            // the array in order, so later layers sit on top of the icon. Every
                            // call to rewardIsLocked parses the JSON map again.
                            if(p.getPieceID().matches("sunglasses03|backgrounds08|dress024|headband029|toy010") && rewardIsLocked(p.getPieceID())){ //new and reward locked items
                                Resources res = getResources();
                                Drawable drawable[] = new Drawable[3];
                                // getIdentifier returns 0 when no drawable has the piece's icon
                                // name, and getDrawable(0) then throws
                                // Resources.NotFoundException, so every icon ID must name a
                                // drawable resource.
                                drawable[0] = res.getDrawable(App.getContext().getResources().getIdentifier(p.getIconID(), "drawable", getPackageName()));
                                drawable[1] = res.getDrawable(R.drawable.reward_gold);
                                drawable[2] = res.getDrawable(R.drawable.newicon);
                                LayerDrawable layerDrawable = new LayerDrawable(drawable);
                                pieceButton.setImageDrawable(layerDrawable);
                            }
                            else if(p.getPieceID().matches("sunglasses01|sunglasses02|sunglasses03|sunglasses04|shoes016|bag07|bottom019|dress023|headband028|jumpsuit013|top022|toy08|toy09")){
                                Resources res = getResources();
                                Drawable drawable[] = new Drawable[2];
                                drawable[0] = res.getDrawable(App.getContext().getResources().getIdentifier(p.getIconID(), "drawable", getPackageName()));
                                drawable[1] = res.getDrawable(R.drawable.newicon);
                                LayerDrawable layerDrawable = new LayerDrawable(drawable);
                                pieceButton.setImageDrawable(layerDrawable);
                            }
                            else if(rewardIsLocked(p.getPieceID())){
                                Resources res = getResources();
                                Drawable drawable[] = new Drawable[2];
                                drawable[0] = res.getDrawable(App.getContext().getResources().getIdentifier(p.getIconID(), "drawable", getPackageName()));
                                drawable[1] = res.getDrawable(R.drawable.reward_gold);
                                LayerDrawable layerDrawable = new LayerDrawable(drawable);
                                pieceButton.setImageDrawable(layerDrawable);
                            }else {
                                pieceButton.setImageResource(App.getContext().getResources().getIdentifier(p.getIconID(), "drawable", getPackageName()));
                            }
                            // The tag carries the Piece object itself. The click handler reads it
                            // back, and onUserEarnedReward finds this button by comparing the same
                            // object reference.
                            pieceButton.setTag(p);
                            pieceButton.setPadding(dpToPx(5), dpToPx(15), dpToPx(5), dpToPx(15));
                            // Fixed 70 dp square buttons, with 5 dp side padding and 15 dp top and
                            // bottom padding set just above.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(70), dpToPx(70));
                            pieceButton.setLayoutParams(lp);
                            itemsList.addView(pieceButton);

                            pieceButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final Piece p = (Piece) view.getTag();

                                    // A locked piece opens the reward popup for its first two
                                    // tries while no ad is loaded. For example: first popup with
                                    // no ad sets reward_attempts to 1, second sets it to 2, and
                                    // the third tap skips the popup and falls through to the apply
                                    // path below.
                                    if(rewardIsLocked(p.getPieceID()) && reward_attempts < 2 ) { //show reward popup
                                        showRewardPopup(p, view.getTag());
                                    }else{

                                        // On that fallthrough the counters reset and a fresh
                                        // rewarded load starts with zero retries, even after an
                                        // earlier run hit the cap. The piece is applied but
                                        // rewardUnlockItem is not called, so it stays locked in
                                        // preferences.
                                        if(rewardIsLocked(p.getPieceID()) && reward_attempts >= 2) {
                                            reward_attempts = 0;
                                            reward_retries = 0;
                                            rewardedAd = createAndLoadRewardedAd(reward_retries);
                                        }

                                        // Counted before the threshold checks, so the first tap is
                                        // 1 and the modulo tests fire on exact multiples.
                                        tap_count++;
                                        // Needs all three conditions on the same tap: a multiple
                                        // of AD_AFTER_MOVES, a loaded ad and an expired cooldown.
                                        // A missed multiple is not carried over to the next tap.
                                        if (tap_count % AD_AFTER_MOVES == 0 && mInterstitialAd.isLoaded() && canShowAd() ) { //show ad
                                            mInterstitialAd.show();
                                        }
                                        // Both this check and showRatePopup test the count, and
                                        // showRatePopup also re-reads it from preferences before
                                        // deciding.
                                        if (tap_count % RATE_POPUP_MOVES == 0 && rate_popup_count < RATE_POPUP_MAX_ATTEMPTS) { //show rate popup
                                            showRatePopup();
                                        }
                                        // The unlock popup fires only on exactly the 20th and 40th
                                        // applied taps, and it reuses the rate popup view.
                                        if (BillingHelper.isBillingAvailable() &&  !BillingHelper.isUnlocked() && (tap_count == 20 || tap_count == 40) ) { //show unlock popup
                                            showUnlockPopup();
                                        }
                                        // The piece is applied before the save check, so a save on
                                        // a multiple of SAVE_AFTER_MOVES includes it.
                                        Player.getInstance().AddCloth(GirlLayout, p, bg); //add item
                                        // Saves on every tenth applied tap, and only if either
                                        // look list holds something.
                                        if(tap_count % SAVE_AFTER_MOVES == 0 && (Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0)) { //save to db
                                            DB db = new DB();
                                            db.SaveAll(getApplicationContext());
                                        }
                                        Bundle params = new Bundle();
                                        params.putString(FirebaseAnalytics.Param.ITEM_ID, p.getPieceID());
                                        // The piece ID is sent as both item ID and item name of
                                        // the analytics select-content event.
                                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, p.getPieceID());
                                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                                    }
                                }
                            });
                        }
                        // A newly opened category starts at the top of the list, tinted with 50%
                        // black; goBackHome sets this back to transparent.
                        ScrollView items_scroll = findViewById(R.id.items_scroll);
                        items_scroll.scrollTo(0, 0);
                        items_scroll.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            }
        }

        LinearLayout saveCnt = findViewById(R.id.saveCnt);
        ScrollView scroll = findViewById(R.id.scrollview);
        AnimationButton scrollUp = findViewById(R.id.scroll_up);
        AnimationButton scrollDown = findViewById(R.id.scroll_down);
        ScrollView itemsScrollView = findViewById(R.id.items_scroll);
        RelativeLayout shareBox = findViewById(R.id.shareBox);

        saveCnt.bringToFront();
        scroll.bringToFront();
        scrollUp.bringToFront();
        scrollDown.bringToFront();
        itemsScrollView.bringToFront();
        shareBox.bringToFront();
        rewardPopup.bringToFront();
        mAdView.bringToFront();
        ratePopup.bringToFront();
    }

    //back key
    @Override
    public void onBackPressed() {
        // Back closes the first visible popup in the order share, reward, rate; only when none is
        // open does it change section or leave the screen.
        if(ShareBox.getVisibility() == View.VISIBLE) { //close share popup
            ShareBox.setVisibility(View.GONE);
        }
        else if(rewardPopup.getVisibility() == View.VISIBLE) { //close reward popup
            rewardPopup.setVisibility(View.GONE);
        }
        else if(ratePopup.getVisibility() == View.VISIBLE) { //close rate popup
            ratePopup.setVisibility(View.GONE);
        }
        else if(section != "home") { //go back to home page
            goBackHome();
        }else { //leave the game screen
            // The banner view is taken out of its parent before navigating up, then the activity
            // finishes without a transition animation.
            content.removeView(findViewById(R.id.adView));
            NavUtils.navigateUpFromSameTask(this);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Returns the menu to its home state. Children tagged with one of the ten listed categories
     * are hidden, and all other children, untagged ones included, are shown. It also clears the
     * item list, scrolls both views to the top, hides the back button and refreshes the unlock
     * button.
     */
    private void goBackHome(){
        for(int i=0; i < menuItems.getChildCount(); i++) { //show or hide items
            if (menuItems.getChildAt(i).getTag() != null && //tagged items only
                    (
                            menuItems.getChildAt(i).getTag().equals("bracelet") ||
                                    menuItems.getChildAt(i).getTag().equals("earrings") ||
                                    menuItems.getChildAt(i).getTag().equals("necklaces") ||
                                    menuItems.getChildAt(i).getTag().equals("top") ||
                                    menuItems.getChildAt(i).getTag().equals("bottom") ||
                                    menuItems.getChildAt(i).getTag().equals("dress") ||
                                    menuItems.getChildAt(i).getTag().equals("coat") ||
                                    menuItems.getChildAt(i).getTag().equals("wedding") ||
                                    menuItems.getChildAt(i).getTag().equals("tights") ||
                                    menuItems.getChildAt(i).getTag().equals("pajama")
                    )
            ){
                // Clears any running animation on the button before hiding it.
                menuItems.getChildAt(i).clearAnimation();
                menuItems.getChildAt(i).setVisibility(View.GONE);
            }else{
                menuItems.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        itemsList.removeAllViews();
        ScrollView s = findViewById(R.id.items_scroll);
        s.scrollTo(0, 0);
        // Undoes the 50% black tint that opening a category sets on this scroll view.
        s.setBackgroundColor(Color.parseColor("#00000000"));
        ScrollView scrollView = findViewById(R.id.scrollview);
        scrollView.scrollTo(0, 0);
        findViewById(R.id.saveOrShareButton).setVisibility(View.VISIBLE);

        AnimationButton backButton = findViewById(R.id.backButton); //hide back button
        backButton.clearAnimation();
        backButton.setVisibility(View.GONE);
        // Dropping the listener leaves the hidden back button with no action.
        backButton.setOnClickListener(null);
        section = "home";

        AnimationButton unlockButton = findViewById(R.id.unlockBtn); //show or hide unlock button
        // The billing test is repeated here rather than reused from onCreate, so a purchase made
        // during the session hides the button on the next return home.
        if(BillingHelper.isBillingAvailable() && !BillingHelper.isUnlocked()) {
            unlockButton.setVisibility(View.VISIBLE);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingHelper.launchPurchaseFlow(GameActivity.this);
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("unlock_tap", params);
                }
            });
        }else{
            unlockButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause(){
        // The banner is paused before the superclass call here and resumed after it in onResume.
        mAdView.pause();
        super.onPause();

    }

    @Override
    public void onDestroy(){
        // Releases the banner's resources as the activity is destroyed.
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();

        App.activityResumed();
        //update girl
        Player.UpdateLook(GirlLayout, 1, bg);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();

        //save to db
        if(Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0){
            // Saves on stop only when at least one look list is non-empty, so an empty look does
            // not trigger a write here.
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
            // The settings item is consumed without any action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //check if an ad can be shown
    public boolean canShowAd() {
        // Returns false while the app is unlocked. Otherwise it returns true once at least
        // AD_CAN_SHOW_SECS seconds have passed since lastAdSeenDate. A missing key reads as 0, the
        // epoch, so the first ad is allowed.
        if(BillingHelper.isUnlocked()){
            return false;
        }else{
            //load the last ad date
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
            Date lastAdSeenDate = new Date(prefs.getLong("lastAdSeenDate", 0));
            //get current
            Date currentDate = new Date(System.currentTimeMillis());

            long diff = currentDate.getTime() - lastAdSeenDate.getTime();
            // toSeconds truncates, so 59,999 ms counts as 59 s and fails a 60 s limit. For
            // example, an ad seen 45 s ago gives false, and one seen 75 s ago gives true. A clock
            // set back makes diff negative, which also gives false.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            if(seconds >= AD_CAN_SHOW_SECS) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates a fresh RewardedAd and starts loading it, unless r is 3 or more, in which case it
     * returns the instance without loading. On failure the callback bumps reward_retries and calls
     * this again 10 s later. Starting from 0, that allows three loads: r=0, 1 and 2; the call with
     * r=3 returns an unloaded ad, and the watch button stays dimmed until a later path restarts
     * loading.
     */
    public RewardedAd createAndLoadRewardedAd(int r) {
        RewardedAd rewardedAd = new RewardedAd(this, getString(R.string.reward_ad_unit_id));
        if(r >= 3) return rewardedAd;
        // Dims the watch button to half opacity while a load is pending; a successful load
        // restores it to 1.
        rewardWatchButton.setAlpha(.5f);
        // While loading, the popup text depends only on billing availability: reward_text_fail
        // without billing, unlock_text with it.
        if(!BillingHelper.isBillingAvailable()){
            TextView rewardText = findViewById(R.id.reward_text);
            rewardText.setText(getString(R.string.reward_text_fail));
        }else{
            TextView rewardText = findViewById(R.id.reward_text);
            rewardText.setText(getString(R.string.unlock_text));
        }
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // A successful load clears both counters, so later failures start a fresh
                // three-load budget.
                reward_attempts = 0;
                reward_retries = 0;
                // Ad successfully loaded.
                rewardWatchButton.setAlpha(1f);
                if(BillingHelper.isBillingAvailable()) {
                    TextView rewardText = findViewById(R.id.reward_text);
                    rewardText.setText(getString(R.string.reward_text_unlock));
                }else{
                    TextView rewardText = findViewById(R.id.reward_text);
                    rewardText.setText(getString(R.string.reward_text));
                }
            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                reward_retries++;
                //retry 10secs later
                Handler handler = new Handler();
                // Create a new Runnable to be executed when the delay elapses
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The retry replaces the field, so the popup and watch button use the
                        // newest instance.
                        GameActivity.this.rewardedAd = createAndLoadRewardedAd(reward_retries);
                    }
                };
                handler.postDelayed(runnable, 10000);

                // Ad failed to load.
                rewardWatchButton.setAlpha(.5f);
                if(!BillingHelper.isBillingAvailable()){
                    TextView rewardText = findViewById(R.id.reward_text);
                    rewardText.setText(getString(R.string.reward_text_fail));
                }else{
                    TextView rewardText = findViewById(R.id.reward_text);
                    rewardText.setText(getString(R.string.unlock_text));
                }
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Shows the reward popup for piece p and installs a watch-button listener that captures p and
     * the tapped button's tag. It does nothing when the app is unlocked, which also covers the
     * case where rewardedAd was never created.
     */
    public void showRewardPopup(Piece p, Object tag){
        if(BillingHelper.isUnlocked()){
            return;
        }
        if(rewardPopup.getVisibility() == View.VISIBLE) { //close reward popup
            rewardPopup.setVisibility(View.GONE);
        }
        // show
        rewardPopup.setVisibility(View.VISIBLE);

        // Each opening without a loaded ad moves the piece tap handler one step toward its
        // fallthrough at two attempts; an opening with a loaded ad resets that progress.
        if (!rewardedAd.isLoaded()) {
            reward_attempts++;
        }else{
            reward_attempts = 0;
        }
        AnimationButton unlock_btn_in_popup = findViewById(R.id.unlock_btn_in_popup);
        // The in-popup purchase button uses the same billing test as the other unlock buttons.
        if(BillingHelper.isBillingAvailable() && !BillingHelper.isUnlocked()) {
            unlock_btn_in_popup.setVisibility(View.VISIBLE);
            unlock_btn_in_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingHelper.launchPurchaseFlow(GameActivity.this);
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent("unlock_tap", params);
                }
            });
        }else{
            unlock_btn_in_popup.setVisibility(View.GONE);
        }
        rewardWatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while no ad is loaded does nothing; the button is dimmed to half opacity
                // in that state.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                            //save last ad seen date
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                            // Records the ad time when the rewarded ad opens, so the interstitial
                            // cooldown starts even if the user leaves before it closes.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("lastAdSeenDate", System.currentTimeMillis());
                            editor.apply();
                        }
                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            rewardedAd = createAndLoadRewardedAd(0);
                            // A new load (started on the line above with zero retries) replaces
                            // the used ad, and the time is written again on close.
                            rewardPopup.setVisibility(View.GONE);

                            //save last ad seen date
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("lastAdSeenDate", System.currentTimeMillis());
                            editor.apply();
                        }
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem reward) {
                            // Finds the list button whose tag is the same Piece object captured
                            // when the popup opened, and swaps its badged layer icon for the plain
                            // icon. If the list was rebuilt in the meantime, no button matches and
                            // only the apply and unlock steps below take effect.
                            final int childCount = itemsList.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                ImageView childAt = (ImageView) itemsList.getChildAt(i);
                                if (childAt.getTag() == tag) {
                                    // Clearing the drawable first drops the LayerDrawable before
                                    // the plain resource is set.
                                    childAt.setImageDrawable(null);
                                    childAt.setImageResource(App.getContext().getResources().getIdentifier(p.getIconID(), "drawable", getPackageName()));
                                }
                            }
                            Player.getInstance().AddCloth(GirlLayout, p, bg);
                            // Stores false for the piece, so rewardIsLocked reports it unlocked
                            // from then on and list rebuilds show it without the reward badge.
                            rewardUnlockItem(p.getPieceID());
                        }
                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            // Ad failed to display.
                        }
                    };
                    // The callback above handles opening, closing, reward and show failure; a
                    // failure to show changes nothing.
                    rewardedAd.show(GameActivity.this, adCallback);
                }
            }
        });
    }

    /**
     * Reuses the rate popup view as an unlock offer by swapping the button background and text.
     * Its button starts the purchase flow but leaves the popup open; the rate popup's cancel
     * button or back closes it.
     */
    public void showUnlockPopup(){
        if(ratePopup.getVisibility() == View.VISIBLE) { //close rate popup
            ratePopup.setVisibility(View.GONE);
        }
        ratePopup.setVisibility(View.VISIBLE);
        rateButton.setBackground(ContextCompat.getDrawable(this, R.drawable.unlock_btn));
        TextView rateText = findViewById(R.id.rate_text);
        rateText.setText(getString(R.string.unlock_popup_text));

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingHelper.launchPurchaseFlow(GameActivity.this);
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent("unlock_tap", params);
            }
        });
    }

    /**
     * Re-reads the stored count and returns once it is above 2, so the popup can show at counts 0,
     * 1 and 2. The count is incremented and stored on showing, so a popup dismissed with cancel
     * still uses up one of the three showings.
     */
    public void showRatePopup() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        rate_popup_count = prefs.getInt("rate_popup_count", 0);
        if(rate_popup_count > 2) return;

        if(ratePopup.getVisibility() == View.VISIBLE) { //close rate popup
            ratePopup.setVisibility(View.GONE);
        }
        ratePopup.setVisibility(View.VISIBLE);
        rate_popup_count++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rate_popup_count", rate_popup_count);
        editor.apply();

        rateButton.setBackground(ContextCompat.getDrawable(this, R.drawable.send_love));

        TextView rateText = findViewById(R.id.rate_text);
        rateText.setText(getString(R.string.rate_text));
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves a non-empty look before leaving for the store.
                if(Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0) { //save to db
                    DB db = new DB();
                    db.SaveAll(getApplicationContext());
                }

                try {
                    // Tries the market: scheme first; if no activity handles it,
                    // ActivityNotFoundException triggers the web store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                //disable for another time
                rate_popup_count = 10;
                // Stores 10, which is above the cap checked in showRatePopup, so after one tap on
                // the rate button the popup stops appearing.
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
     * Reads the "reward_items" JSON map, using an empty map when the key is missing, sets pieceID
     * to false, and writes the whole map back. Entries for other pieces are kept.
     */
    private void rewardUnlockItem(String pieceID) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        String serializedObject = prefs.getString("reward_items", new Gson().toJson(new HashMap<String, Boolean>()));
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
        HashMap<String, Boolean> rewardItems = new Gson().fromJson(serializedObject, type);
        rewardItems.put(pieceID, false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reward_items", new Gson().toJson(rewardItems));
        editor.apply();
    }

    /**
     * A piece counts as locked only when the map holds true for its ID; a missing ID or a stored
     * false means unlocked. The JSON is parsed again on each call.
     */
    private boolean rewardIsLocked(String pieceID) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        String serializedObject = prefs.getString("reward_items", new Gson().toJson(new HashMap<String, Boolean>()));
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
        HashMap<String, Boolean> rewardItems = new Gson().fromJson(serializedObject, type);
        if(rewardItems.containsKey(pieceID)){
            if(rewardItems.get(pieceID) == Boolean.TRUE) return true;
        }
        return false;
    }

    //save image to gallery
    public void save(){
        // On API 29+ call writeImage directly; the image is inserted through the
        // ContentResolver without requesting WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the image is inserted without the storage permission; below that, the
            // permission is checked or requested first, and the grant continues in
            // onRequestPermissionsResult.
            writeImage();
        } else {
            // Check the permission for the lower API levels to determine if we need to request or not.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted, request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            } else{
                // Permission already granted, run the writeImage function
                writeImage();
            }
        }
    }

    public void writeImage(){
        // Puts the drawable named after the current background plus "sv" behind the girl for the
        // capture. getIdentifier returns 0 when no such drawable exists.
        int id = getResources().getIdentifier(Player.getInstance().getBg()+"sv", "drawable", getPackageName());
        GirlLayout.setBackgroundResource(id);
        GirlLayout.setDrawingCacheEnabled(true);
        GirlLayout.buildDrawingCache();
        Bitmap bitmap = GirlLayout.getDrawingCache();
        // Drops the bottom tenth using integer math. For example, a height of 800 gives 800 - 80 =
        // 720, and 555 gives 555 - 44400/800 = 555 - 55 = 500.
        int GirlLayoutHeight = GirlLayout.getHeight() - ((GirlLayout.getHeight() * 80) / 800);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, GirlLayout.getWidth(), GirlLayoutHeight); //crop the bottom tenth
        Random rand = new Random();
        // Random 0 to 9999 in the title, e.g. FG-4821.png; two saves can get the same number.
        int number = rand.nextInt(10000);
        String s = CapturePhotoUtils.insertImage(App.getContext().getContentResolver(), bitmap1, "FG-" + number+".png", " Fashion Baby");
        // Only a non-null result from insertImage shows the toast; a failed insert shows nothing,
        // and the share box is hidden either way.
        if (s!=null) {
            Toast toast = Toast.makeText(App.getContext(),
                    "Image Saved To Gallery", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        findViewById(R.id.shareBox).setVisibility(View.GONE);

        GirlLayout.setDrawingCacheEnabled(false);
        // Turns the drawing cache off again and sets the layout back to transparent after the
        // capture.
        GirlLayout.setBackgroundColor(Color.TRANSPARENT);
    }



    //share image and content
    public void share(){
        // On API 29+ call shareImage directly; the image is inserted through the
        // ContentResolver without requesting WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            shareImage();

        } else {
            // Check the permission for the lower API levels to determine if we need to request or not.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted, request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_SHARE_PERMISSION);
            } else{
                // Permission already granted, run the shareImage function
                shareImage();
            }
        }
    }

    /**
     * Same capture and crop as writeImage, but with the fixed title "girl.png". A non-null result
     * is shared through a chooser; this path shows no toast and leaves the share box open.
     */
    public void shareImage(){
        int id = getResources().getIdentifier(Player.getInstance().getBg()+"sv", "drawable", getPackageName());
        GirlLayout.setBackgroundResource(id);
        GirlLayout.setDrawingCacheEnabled(true);
        GirlLayout.buildDrawingCache();
        Bitmap bitmap = GirlLayout.getDrawingCache();

        int GirlLayoutHeight = GirlLayout.getHeight() - ((GirlLayout.getHeight() * 80) / 800);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, GirlLayout.getWidth(), GirlLayoutHeight);

        //save image and capture path
        String path = CapturePhotoUtils.insertImage(App.getContext().getContentResolver(), bitmap1, "girl.png", " Fashion Baby");

        if(path!=null) {
            //share & browse intent
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/png");
            // The string returned by insertImage is parsed as a URI and passed as the stream the
            // receiving app reads.
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "My new Look");
            sendIntent.putExtra(Intent.EXTRA_TITLE, "My new Look");
            startActivity(Intent.createChooser(sendIntent, "Share image using"));
            overridePendingTransition(0, 0);
        }

        GirlLayout.setDrawingCacheEnabled(false);
        GirlLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Writes bmp as girl.png in a fixed folder under the external storage root, deleting any older
     * file first. It returns true only if compress, flush and close all finish without an
     * exception. PNG is lossless, so the quality value of 100 has no effect.
     */
    private boolean saveImageToExternalStorage(Bitmap bmp) {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Fashion Baby/";
        File dir = new File(path);
        dir.mkdirs();

        String fileName = "girl.png";
        File file = new File(dir, fileName);

        if (file.exists()) {
            file.delete();
        }

        boolean success = false;
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // create a fileOutputStream with a file object
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }
    /**
     * A grant continues with shareImage or writeImage according to the request code. A denial,
     * including an empty result array, either explains the need and asks again, or opens the
     * settings dialog when the system says no explanation should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Save and share request with their own codes, so a grant carries on with the right one.
        if (requestCode == REQUEST_STORAGE_PERMISSION || requestCode == REQUEST_SHARE_PERMISSION) {
            // Check if permission was granted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted. Call the writeImage or shareImage function
                if (requestCode == REQUEST_SHARE_PERMISSION) shareImage();
                else writeImage();
            } else if (grantResults.length == 0
                    || grantResults[0] == PackageManager.PERMISSION_DENIED){
                // See if the user had checked the box "never show again" when declining the permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show Permission is required dialog to the user in a popup
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The rationale dialog re-requests with the original requestCode, so a later
                    // grant still continues the action the user started, whether save or share.
                    builder.setMessage("The storage permission is required to save the image.")
                            .setTitle("Permission Required");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //re-request
                            ActivityCompat.requestPermissions(GameActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                } else {
                    // "never show again" is checked so display a custom dialog which will
                    // take the user to the Settings screen of the app to manually update permission
                    displayNeverAskAgainDialog();
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose OK button opens this app's system details screen, where
     * the storage permission can be granted by hand; Cancel only closes the dialog.
     */
    private void displayNeverAskAgainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("The storage permission is required to save the image. Please enable the permission through the Settings screen.")
                .setTitle("Permission Required");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK so direct them to Settings screen for the app
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", GameActivity.this.getPackageName(), null);
                intent.setData(uri);
                GameActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

}
