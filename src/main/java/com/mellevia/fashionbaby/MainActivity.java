/*
 * Builds the start screen. On creation it sets up Firebase Remote Config, makes sure the
 * "reward_items" map in shared preferences has an entry for each listed item ID, and shows or
 * collapses the banner ad according to BillingHelper.isUnlocked(). It also wires buttons to
 * GameActivity, the store and social pages. Each resume increments "launchCount" and has
 * BillingHelper check purchases, and the banner's resume, pause and destroy follow the activity
 * lifecycle. Two helpers build a notification and schedule it through AlarmManager as a broadcast
 * to MyNotificationPublisher.
 */
package com.mellevia.fashionbaby;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    AnimationButton playButton;
    AdView mAdView;
    private RelativeLayout root;
    private RelativeLayout content;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        root = findViewById(R.id.root);
        content = findViewById(R.id.content);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote Config fetches from the server at most once per 3600 seconds (one hour); fetches
        // inside that window return cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Applies values fetched in an earlier session at once, before the fetch below completes.
        mFirebaseRemoteConfig.activate();

        // BillingHelper.init runs from here only when the fetch succeeds and its result is true,
        // meaning newly fetched values were activated.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            if(updated)
                            {
                                BillingHelper.init(MainActivity.this);
                            }
                        }
                    }
                });

        Player.getInstance();
        // These IDs are the items that the reward_items map below must contain.
        List<String> ids = new ArrayList<>();
        ids.add("dress04");
        ids.add("dress02");
        ids.add("top07");
        ids.add("bottom04");
        ids.add("jumpsuit02");
        ids.add("headband06");
        ids.add("headband01");
        ids.add("headband09");
        ids.add("headband019");
        ids.add("shoes07");
        ids.add("toy03");
        ids.add("backgrounds01");
        ids.add("bottom09");
        ids.add("jumpsuit07");
        ids.add("shoes012");
        ids.add("hairstyle06");
        ids.add("wings01");

        ids.add("bottom010");
        ids.add("dress015");
        ids.add("bag01");
        ids.add("top016");
        ids.add("shoes015");
        ids.add("dress020");
        ids.add("tights01");
        ids.add("headband025");
        ids.add("coat01");
        ids.add("backgrounds08");
        ids.add("top021");
        ids.add("bottom017");
        ids.add("sunglasses03");
        ids.add("bag06");
        ids.add("dress024");
        ids.add("headband029");
        ids.add("toy010");



        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        Gson gson = new Gson();
        // The map is stored as JSON under "reward_items". When nothing is saved, the default is an
        // empty map's JSON, so fromJson yields an empty HashMap.
        String json = mPrefs.getString("reward_items", gson.toJson(new HashMap<String, Boolean>()));
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Boolean>>(){}.getType();
        HashMap<String, Boolean> itemsDict = gson.fromJson(json, type);
        for (String s:ids
             ) {
            // Only IDs missing from the map are added, so a value already stored is never
            // overwritten. A new ID gets false when BillingHelper.isUnlocked() is true and true
            // otherwise, and IDs stored earlier but no longer listed stay in the map.
            if (!itemsDict.containsKey(s)) {
                if (BillingHelper.isUnlocked()) {
                    itemsDict.put(s, false);
                }else {
                    itemsDict.put(s, true);
                }
            }

        }

        SharedPreferences.Editor editor = mPrefs.edit();
        // The whole map is written back on every creation, even when nothing was added; apply()
        // writes asynchronously.
        editor.putString("reward_items", new Gson().toJson(itemsDict));
        editor.apply();

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if(!BillingHelper.isUnlocked())
        {
            mAdView.loadAd(adRequest);
        }else {
           // Height 0 together with INVISIBLE matters, because INVISIBLE alone still reserves the
           // banner's space in the RelativeLayout.
           RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
            params.height = 0;
            mAdView.setLayoutParams(params);
            mAdView.setVisibility(View.INVISIBLE);
        }
        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GameActivity.class);
                startActivity(intent);
                // Passing 0 for both animations starts GameActivity with no transition.
                overridePendingTransition(0, 0);//0 for no animation
            }
        });
        ImageButton moreGames = findViewById(R.id.moreGamesButton);
        moreGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens the store app's publisher search. If no activity
                    // handles it, ActivityNotFoundException switches to the web page.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Example Studio")));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                }
            }
        });

        ImageButton sendLoveButton = findViewById(R.id.sendLoveButton);
        sendLoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own store listing, built from getPackageName(), and falls back
                // to the web listing when no store app handles the link.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        ImageButton joinUsButton = findViewById(R.id.joinUsButton);
        joinUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
            }
        });

        ImageButton instaButton = findViewById(R.id.instaButton);
        instaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 openInstaPage();
            }
        });
    }
    /**
     * Opens the page in the Facebook app when it is installed and enabled, and otherwise in a
     * browser. getApplicationInfo throws when the package is missing, and the disabled case throws
     * on purpose, so both reach the catch block and its web URL.
     */
    private void openFacebookPage() {
        try {
            if (!getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                throw
                        new Exception("Facebook is disabled");
            }
            String uri = "fb://page/" + "000000000000000";
            if (getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                uri = "fb://facewebmodal/f?href=" + "https://www.facebook.com/examplestudiopage";
            }

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudiopage")));
        }
    }
    private void openInstaPage()
    {
        Uri uri = Uri.parse("http://instagram.com/_u/example_studio");
        Intent instaIntent = new Intent(Intent.ACTION_VIEW, uri);

        // setPackage limits the intent to the Instagram app. When that app is absent,
        // startActivity throws ActivityNotFoundException and the catch opens the profile through
        // any handler.
        instaIntent.setPackage("com.instagram.android");

        try {
            startActivity(instaIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/example_studio")));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        // The count rises on every resume, including returns from GameActivity, and the first
        // resume stores 1.
        int existingCount = mPrefs.getInt("launchCount", 0);
        int newCount = existingCount + 1;
        editor.putInt("launchCount", newCount);
        editor.apply();

        BillingHelper.checkPurchases();
    }

    @Override
    public void onPause() {
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed with no other effect.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Set on built notifications through setChannelId, replacing the default channel passed to the
     * builder.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String default_notification_channel_id = "default" ;
    /**
     * Delivers the notification delay milliseconds after the call; for example, a delay of 5000
     * fires after five seconds. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
     * and updates its extras, so a new call replaces the earlier alarm. elapsedRealtime keeps
     * counting during deep sleep, and ELAPSED_REALTIME_WAKEUP wakes the device to fire.
     */
    private void scheduleNotification (Notification notification , int delay) {

        Intent notificationIntent = new Intent( this, MyNotificationPublisher. class ) ;
        notificationIntent.putExtra(MyNotificationPublisher. NOTIFICATION_ID , 1 ) ;
        notificationIntent.putExtra(MyNotificationPublisher. NOTIFICATION , notification) ;
        PendingIntent pendingIntent = PendingIntent. getBroadcast ( this, 0 , notificationIntent , PendingIntent. FLAG_UPDATE_CURRENT ) ;
        long futureInMillis = SystemClock. elapsedRealtime () + delay ;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context. ALARM_SERVICE ) ;
        alarmManager.set(AlarmManager. ELAPSED_REALTIME_WAKEUP , futureInMillis , pendingIntent) ;
    }
    /**
     * Uses content as the text. setAutoCancel dismisses the notification on tap, and the tap opens
     * MainActivity.
     */
    private Notification getNotification (String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, default_notification_channel_id );
        builder.setContentTitle( "Scheduled Notification" );
        builder.setContentText(content) ;
        builder.setAutoCancel( true );
        builder.setSmallIcon(R.mipmap. ic_launcher ) .setLargeIcon(BitmapFactory. decodeResource (getApplicationContext().getResources(), R.mipmap. ic_launcher ));
        builder.setChannelId( NOTIFICATION_CHANNEL_ID ) ;
        Intent intent = new Intent(this, MainActivity. class ) ;
        PendingIntent  activity = PendingIntent. getActivity ( this, 0 , intent , PendingIntent. FLAG_UPDATE_CURRENT ) ;
        builder.setContentIntent(activity) ;
        return builder.build() ;
    }



}
