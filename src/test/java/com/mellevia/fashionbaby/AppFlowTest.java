/*
 * Robolectric tests of how the app starts: the splash timing, the title screen's setup of ads,
 * rewards, remote config and billing, the outbound links, and the notification receiver. Each test
 * builds activities with Robolectric and calls idle to advance the main looper so posted delays
 * fire. Results are checked through the intents the activities start and the values stored in
 * preferences. AppTestBase resets static state before each test, so every test begins like a fresh
 * process.
 */
package com.mellevia.fashionbaby;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppFlowTest extends AppTestBase {

    @Test
    public void splashOpensTheTitleAfterTwoAndAHalfSecondsOrWhenItsAdIsDismissed() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 2400 ms; the next 100 ms reach the 2500 ms wait that a first
        // launch uses.
        idle(2400);
        assertNull(shadowOf(first).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Once a launch has been counted, the splash moves on within 1000 ms instead of 2500 ms.
        prefs().edit().putInt("launchCount", 1).commit();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());

        // The ad loads while the user is in another app: it shows on return, then the title opens.
        ActivityController<SplashActivity> away = Robolectric.buildActivity(SplashActivity.class).setup();
        // 3000 ms passes both the 1000 and 2500 ms waits, yet nothing starts while the splash is
        // stopped; only start() on return opens the title.
        away.pause().stop();
        idle(3000);
        assertNull(shadowOf(away.get()).getNextStartedActivity());
        away.start();
        assertEquals(MainActivity.class.getName(), shadowOf(away.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleScreenSetsUpAdsRewardsRemoteConfigAndBilling() {
        // In reward_items false means unlocked; the title screen must keep this entry and add
        // defaults such as toy010 as true, which means locked.
        prefs().edit().putString("reward_items", "{\"dress04\":false}").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(1000);

        assertNotNull(main.findViewById(R.id.adView).getBackground());
        String rewards = prefs().getString("reward_items", "");
        assertTrue(rewards.contains("\"dress04\":false"));
        assertTrue(rewards.contains("\"toy010\":true"));
        // Each resume counts one launch: setup resumes once for 1, and pause then resume makes 2.
        assertEquals(1, prefs().getInt("launchCount", 0));
        controller.pause().resume();
        assertEquals(2, prefs().getInt("launchCount", 0));

        // Remote config values come back as strings; 7 and 60 are the tap count and seconds that
        // GameActivityTest's interstitial pacing relies on.
        assertEquals("7", FirebaseRemoteConfig.getInstance().getString("AD_AFTER_MOVES"));
        assertEquals("60", FirebaseRemoteConfig.getInstance().getString("AD_CAN_SHOW_SECS"));
        // AppTestBase set billingAvailable to false, so true here shows the title screen called
        // init and setup reported OK; no owned purchase holds the unlock.
        assertTrue(BillingHelper.isBillingAvailable());
        assertFalse(BillingHelper.isUnlocked());

        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void linksOpenTheStoreAppOrFallBackToTheWeb() {
        // Makes started intents resolve against the package manager, so a link only opens a URI
        // that some registered app can handle.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String[] installed = {"market://details?id=com.mellevia.fashionbaby",
                "https://play.google.com/store/apps/developer?id=Example+Studio",
                "https://www.facebook.com/examplestudiopage", "http://instagram.com/example_studio"};
        // Registers a viewer for each of the four URIs, so every one of them resolves.
        for (String page : installed) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.viewer";
            app.activityInfo.name = "Viewer";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), app);
        }

        MainActivity main = startTitle();
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.moreGamesButton, R.id.sendLoveButton, R.id.joinUsButton, R.id.instaButton}) {
            main.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        // The order follows the button ids tapped above: more games, send love, join us,
        // Instagram.
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", opened.get(0));
        assertEquals("market://details?id=com.mellevia.fashionbaby", opened.get(1));
        assertEquals("https://www.facebook.com/examplestudiopage", opened.get(2));
        assertEquals("http://instagram.com/example_studio", opened.get(3));
    }

    @Test
    public void publisherPostsTheNotificationUnderItsIdOnItsChannel() {
        Notification notification = new NotificationCompat.Builder(context, MainActivity.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher).setContentText("New looks are waiting").build();
        Intent intent = new Intent(context, MyNotificationPublisher.class)
                .putExtra(MyNotificationPublisher.NOTIFICATION_ID, 5)
                .putExtra(MyNotificationPublisher.NOTIFICATION, notification);
        // The receiver reads the id and the notification from the extras and posts it; the channel
        // assertion shows it also creates channel 10001.
        new MyNotificationPublisher().onReceive(context, intent);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(notification, shadowOf(manager).getNotification(5));
        assertNotNull(manager.getNotificationChannel("10001"));
    }
}
