/*
 * Runs the makeup screen. onCreate reads ad limits from remote config, draws the model through
 * Player, sets up the banner and interstitial ads unless BillingHelper reports an unlock, and
 * wires the category buttons. Each category button fills itemsList with tappable icons for its
 * pieces, and each tap applies a piece through Player.AddCloth, logs an analytics event and may
 * show an interstitial. The tap count, the remote-config limits, and the "lastAdSeenDate"
 * preference written when an ad closes all feed canShowAd. The back button, onBackPressed and
 * onStop each call DB.SaveAll when either look list is non-empty.
 */
package com.mellevia.fashionbaby;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MakeupActivity extends ParentActivity {


    private ImageView bg;
    private RelativeLayout root, content;
    private LinearLayout menuItems;
    /**
     * Container the model is drawn into; its width also sets the size of every item icon.
     */
    private FrameLayout GirlLayout;
    /**
     * Rebuilt from scratch on each category tap, so it only ever holds one category's icons.
     */
    private LinearLayout itemsList;

    AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Counts icon taps across all categories for the life of this activity, so switching
     * categories does not restart the interstitial cadence.
     */
    private int tap_count = 0;
    /**
     * Default of 7 taps between interstitial attempts, replaced in onCreate by a positive
     * remote-config value.
     */
    int AD_AFTER_MOVES = 7;
    /**
     * Minimum seconds since the last closed interstitial before another may show; compared in
     * canShowAd.
     */
    int AD_CAN_SHOW_SECS = 60;

    /**
     * Uses the system display density, so at density 2.0 dpToPx(20) gives 40 px and at 1.5 it
     * gives 30.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Leaves the view untouched when its layout params do not support margins.
     */
    private void setMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A remote value only replaces the default when it is above zero, so zero or a negative
        // value keeps the defaults of 60 seconds and 7 taps.
        int ii = Integer.parseInt(mFirebaseRemoteConfig.getString("AD_CAN_SHOW_SECS"));
        if (ii > 0)
            AD_CAN_SHOW_SECS = ii;
        ii = Integer.parseInt(mFirebaseRemoteConfig.getString("AD_AFTER_MOVES"));
        if (ii > 0)
            AD_AFTER_MOVES = ii;


        overridePendingTransition(0, 0);
        Player.getInstance();
        root = findViewById(R.id.root);
        content = findViewById(R.id.content);
        menuItems = findViewById(R.id.menuitems);
        GirlLayout = findViewById(R.id.girlLayout);
        itemsList = findViewById(R.id.itemsList);
        bg = findViewById(R.id.bg);


        Player.UpdateLook(GirlLayout, 2, bg);

        mAdView = findViewById(R.id.adView);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int ads_height = (height / 10);

        AdRequest adRequest = new AdRequest.Builder().build();


        // For unlocked users the banner is collapsed to zero height and hidden, and no banner
        // request is sent.
        if(BillingHelper.isUnlocked()){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
            params.height = 0;
            mAdView.setLayoutParams(params);
            mAdView.setVisibility(View.INVISIBLE);
        }else {
            mAdView.loadAd(adRequest);
        }

        // The interstitial object is always created because the tap handlers call isLoaded on it,
        // but it is loaded only for users who have not unlocked.
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        if(!BillingHelper.isUnlocked()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Stores the close time in milliseconds under the key that canShowAd reads,
                    // which starts the cooldown.
                    SharedPreferences settings = getApplicationContext().getSharedPreferences("myPref",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("lastAdSeenDate", System.currentTimeMillis());
                    editor.apply();
                    // Requests the next interstitial right away so one can be ready when the tap
                    // count next reaches a multiple of AD_AFTER_MOVES.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        tap_count = 0;
        HorizontalScrollView tableView = findViewById(R.id.tableView);
        // Positions the item strip by screen fractions; on a 1080 by 1920 display the margins come
        // to 270 left, 1113 top, 140 right and 230 bottom pixels.
        setMargins(tableView, (int) (width * 0.25), (int) (height * 0.58), (int) (width * 0.13), (int) (height * 0.12));

        final List<AnimationButton> itemsBtns = new ArrayList<>();
        // Only children of menuItems with a tag are treated as category buttons, because the tag
        // later serves as the category name passed to Player.GetPieces.
        for (int i = 0; i < menuItems.getChildCount(); i++) {
            if (menuItems.getChildAt(i).getTag() != null)
                itemsBtns.add((AnimationButton) menuItems.getChildAt(i));

        }

        AnimationButton backButton = findViewById(R.id.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls SaveAll only when either look list holds something; the same check appears
                // in onStop and onBackPressed.
                if (Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0) {
                    DB db = new DB();
                    db.SaveAll(getApplicationContext());
                }

                // Goes to the parent activity declared for this one, then finish removes this
                // screen from the back stack.
                NavUtils.navigateUpFromSameTask(MakeupActivity.this);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        AnimationButton resetBtn = findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Player.getInstance().resetMakeup(GirlLayout, 2, bg);
            }
        });


        for (int i = 0; i < itemsBtns.size(); i++) {
            itemsBtns.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Clears the icons of the previously chosen category before building the new
                    // set.
                    itemsList.removeAllViews();


                    Player.getInstance();
                    List<Piece> pieces = Player.GetPieces(view.getTag().toString(), "makeup");
                    // eyeliner and mascara come in separate variants for the asian model
                    if (view.getTag().toString().equals("eyeliner") || view.getTag().toString().equals("mascara")) {
                        if (Player.getInstance().isAsianModel()) {
                            // After a removal the next piece shifts into index ii, so ii is
                            // decremented to test that index again; without it, runs of adjacent
                            // pieces would be skipped. The branch keeps only IDs containing
                            // "asian_" for the asian model and drops them otherwise.
                            for (int ii = 0; ii < pieces.size(); ii++) {
                                if (!pieces.get(ii).getPieceID().contains("asian_")) {
                                    pieces.remove(ii);
                                    ii--;
                                }
                            }

                        } else {
                            for (int ii = 0; ii < pieces.size(); ii++) {
                                if (pieces.get(ii).getPieceID().contains("asian_")) {
                                    pieces.remove(ii);
                                    ii--;
                                }
                            }
                        }

                    }


                    final List<View> imgs = new ArrayList<>();


                    // Twelve or more pieces are laid out as columns of three icons appended to
                    // itemsList; fewer pieces are laid out as centered rows of up to four.
                    if (pieces.size() >= 12) {
                        itemsList.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), 0);
                        itemsList.setGravity(Gravity.NO_GRAVITY);
                        for (int ii = 0; ii < pieces.size(); ii++) {
                            Piece piece = pieces.get(ii);
                            ImageView image = new ImageView(App.getContext());
                            int resourceId = App.getContext().getResources().getIdentifier(piece.getIconID(), "drawable", getPackageName());
                            image.setImageResource(resourceId);
                            image.setTag(piece);
                            image.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                            // Icons are square at 75/480 of the model width; with a 960 px wide
                            // model each icon is 150 px.
                            image.setLayoutParams(new LinearLayout.LayoutParams((GirlLayout.getWidth() * 75) / 480, (GirlLayout.getWidth() * 75) / 480));
                            imgs.add(image);
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    tap_count++;
                                    // An interstitial is only attempted on every AD_AFTER_MOVES-th
                                    // tap; with the default 7 that is taps 7, 14 and 21, and it
                                    // also needs a loaded ad and canShowAd to agree. If any check
                                    // fails, that tap gets no ad and the next chance comes
                                    // AD_AFTER_MOVES taps later.
                                    if ((tap_count % AD_AFTER_MOVES == 0) && mInterstitialAd.isLoaded() && canShowAd()) {
                                        mInterstitialAd.show();
                                    }
                                    Piece piece = (Piece) view.getTag();
                                    // The piece comes from the view's tag set when the icon was
                                    // built, so each icon applies its own piece.
                                    Player.getInstance().AddCloth(GirlLayout, piece, bg);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, piece.getPieceID());
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, piece.getPieceID());
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                }
                            });
                            // A column is closed when it has three icons or the last piece is
                            // reached; 13 pieces give columns of 3, 3, 3, 3 and 1.
                            if (ii == pieces.size() - 1 || imgs.size() == 3) {
                                LinearLayout linearLayout = new LinearLayout(App.getContext());
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                for (int jj = 0; jj < imgs.size(); jj++) {
                                    linearLayout.addView(imgs.get(jj));
                                }
                                itemsList.addView(linearLayout);
                                imgs.clear();
                            }
                        }

                    } else {
                        // In this branch imgs collects one row and page collects rows into a
                        // vertical block before it is added to itemsList.
                        itemsList.setPadding(0, dpToPx(-10), 0, 0);
                        itemsList.setGravity(Gravity.CENTER);
                        LinearLayout page = new LinearLayout(App.getContext());
                        for (int ii = 0; ii < pieces.size(); ii++) {

                            Piece piece = pieces.get(ii);
                            ImageView image = new ImageView(App.getContext());
                            int resourceId = App.getContext().getResources().getIdentifier(piece.getIconID(), "drawable", getPackageName());
                            image.setImageResource(resourceId);
                            image.setTag(piece);
                            image.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                            image.setLayoutParams(new LinearLayout.LayoutParams((GirlLayout.getWidth() * 75) / 480, (GirlLayout.getWidth() * 75) / 480));
                            imgs.add(image);

                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    tap_count++;
                                    if ((tap_count % AD_AFTER_MOVES == 0) && mInterstitialAd.isLoaded() && canShowAd()) {
                                        mInterstitialAd.show();
                                    }
                                    Piece piece = (Piece) view.getTag();
                                    Player.getInstance().AddCloth(GirlLayout, piece, bg);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, piece.getPieceID());
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, piece.getPieceID());
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                }
                            });

                            if (ii == pieces.size() - 1 || imgs.size() == 4) {
                                LinearLayout linearLayout = new LinearLayout(App.getContext());
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                // Each row is as wide as itemsList's parent, which must be a
                                // HorizontalScrollView or this cast throws.
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(((HorizontalScrollView)itemsList.getParent()).getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                                for (int jj = 0; jj < imgs.size(); jj++) {
                                    linearLayout.addView(imgs.get(jj));
                                }
                                page.addView(linearLayout);
                                imgs.clear();
                            }
                            // With fewer than 12 pieces there are at most three rows, so the page
                            // is always closed by the last piece; for example, 10 pieces give rows
                            // of 4, 4 and 2 in a single page.
                            if (ii == pieces.size() - 1 || page.getChildCount() == 4) {
                                page.setOrientation(LinearLayout.VERTICAL);
                                page.setGravity(Gravity.CENTER_HORIZONTAL);

                                itemsList.addView(page);
                                page = new LinearLayout(App.getContext());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses, matching the resume in onResume.
        mAdView.pause();
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
        App.activityResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves on every stop as well as on the back paths, so the look is also saved when the app
        // goes to the background.
        if (Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0) {
            DB db = new DB();
            db.SaveAll(getApplicationContext());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button's handler, so the system back key saves and navigates up the
        // same way.
        if (Player.Look.DressupLook.size() != 0 || Player.Look.MakeupLook.size() != 0) {
            DB db = new DB();
            db.SaveAll(getApplicationContext());
        }

        NavUtils.navigateUpFromSameTask(this);
        overridePendingTransition(0, 0);
        finish();

    }
    
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_makeup, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false for unlocked users. Otherwise it returns true once at least AD_CAN_SHOW_SECS
     * seconds have passed since the stored close time.
     */
    public boolean canShowAd(){

        if(BillingHelper.isUnlocked()){
            return false;
        }

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("myPref",
                MODE_PRIVATE);
        // With no stored value the time defaults to 0, so the difference is the full current epoch
        // time and the first interstitial is never blocked.
        Date lastAdDate = new Date(prefs.getLong("lastAdSeenDate", 0l));
        long diff = System.currentTimeMillis() - lastAdDate.getTime();

        // For example, with the default 60 seconds, an ad closed 45 seconds ago blocks the next
        // one and one closed 61 seconds ago allows it.
        if (TimeUnit.MILLISECONDS.toSeconds(diff) >= AD_CAN_SHOW_SECS) {
            return true;
        }

        return false;
    }
}
