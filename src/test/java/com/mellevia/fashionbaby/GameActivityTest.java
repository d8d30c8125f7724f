/*
 * Robolectric tests of the dress-up screen: drawing the saved look, category lists and badges,
 * reward-locked pieces, interstitial and rate-popup pacing, the unlock purchase flows, saving and
 * sharing, reset, scrolling and back handling, storing the look, and music. Most tests start the
 * title screen first so remote config and billing are ready, then build GameActivity and drive it
 * by tapping views found through AppTestBase's helpers. Pacing is checked through preferences such
 * as lastAdSeenDate and rate_popup_count. The look is checked through Player's static lists and
 * the Realm rows.
 */
package com.mellevia.fashionbaby;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameActivityTest extends AppTestBase {

    /**
     * The title goes first because it sets up the remote config and billing that the game screen
     * reads.
     */
    private GameActivity startGame() {
        startTitle();
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void tapTimes(GameActivity game, String pieceId, int times) {
        for (int i = 0; i < times; i++) pieceButton(game, pieceId).performClick();
    }

    @Test
    public void playOpensTheDressUpScreen() {
        MainActivity main = startTitle();
        main.findViewById(R.id.playButton).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLookIsDrawnInZOrderWithTheBackgroundOnBg() {
        GameActivity game = startGame();
        List<LookItem> look = Player.Look.DressupLook;
        for (int i = 1; i < look.size(); i++) {
            // Look items are ordered by non-decreasing zIndex, so later items are drawn on top.
            assertTrue(look.get(i - 1).Piece.getzIndex() <= look.get(i).Piece.getzIndex());
        }
        FrameLayout girl = game.findViewById(R.id.girlLayout);
        // One look item, the background, is drawn on the bg view instead of girlLayout, so
        // girlLayout holds one child fewer than the look has items.
        assertEquals(look.size() - 1, girl.getChildCount());
        assertNotNull(((ImageView) game.findViewById(R.id.bg)).getDrawable());
    }

    @Test
    public void categoryListsItsPiecesWithBadgesAndATapPutsOne() {
        GameActivity game = startGame();
        tapCategory(game, "dress");
        LinearLayout items = game.findViewById(R.id.itemsList);
        assertEquals(Player.GetPieces("dress", "dressup").size(), items.getChildCount());
        // Layer counts show which pieces carry badges: dress024 has three layers, dress023 and
        // dress02 have two, and dress01 has a plain drawable.
        assertEquals(3, ((LayerDrawable) ((ImageView) pieceButton(game, "dress024")).getDrawable()).getNumberOfLayers());
        assertEquals(2, ((LayerDrawable) ((ImageView) pieceButton(game, "dress023")).getDrawable()).getNumberOfLayers());
        assertEquals(2, ((LayerDrawable) ((ImageView) pieceButton(game, "dress02")).getDrawable()).getNumberOfLayers());
        assertFalse(((ImageView) pieceButton(game, "dress01")).getDrawable() instanceof LayerDrawable);

        tapCategory(game, "nail_color:nail_ready");
        // A tag with a colon names a category and a type together; this one lists five pieces.
        assertEquals(5, items.getChildCount());

        tapCategory(game, "top");
        pieceButton(game, "top022").performClick();
        // Putting on a top takes the default dress01 off.
        assertTrue(ids(Player.Look.DressupLook).contains("top022"));
        assertFalse(ids(Player.Look.DressupLook).contains("dress01"));
    }

    @Test
    public void watchingTheRewardedAdUnlocksThePieceForGood() {
        GameActivity game = startGame();
        // Gives the rewarded ad time to load, unlike the no-ad test below, so watching goes
        // through the ad.
        idle(1000);
        tapCategory(game, "dress");
        pieceButton(game, "dress02").performClick();
        View popup = game.findViewById(R.id.rewardPopup);
        assertEquals(View.VISIBLE, popup.getVisibility());

        game.findViewById(R.id.rewardWatchButton).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(ids(Player.Look.DressupLook).contains("dress02"));
        assertFalse(((ImageView) pieceButton(game, "dress02")).getDrawable() instanceof LayerDrawable);
        // The stored false keeps dress02 unlocked on later starts.
        assertTrue(prefs().getString("reward_items", "").contains("\"dress02\":false"));
    }

    @Test
    public void withNoAdLoadedTheThirdTapPutsTheLockedPieceOnWithoutUnlocking() {
        GameActivity game = startGame();
        tapCategory(game, "dress");
        View popup = game.findViewById(R.id.rewardPopup);
        // With no ad loaded, the first two taps each show the popup and are cancelled; the third
        // tap puts the piece on without the popup.
        for (int i = 0; i < 2; i++) {
            pieceButton(game, "dress04").performClick();
            assertEquals(View.VISIBLE, popup.getVisibility());
            game.findViewById(R.id.rewardCancelButton).performClick();
            assertEquals(View.GONE, popup.getVisibility());
        }
        pieceButton(game, "dress04").performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(ids(Player.Look.DressupLook).contains("dress04"));
        // The piece is worn, but its entry stays true, so it is still locked.
        assertTrue(prefs().getString("reward_items", "").contains("\"dress04\":true"));
    }

    @Test
    public void interstitialEverySeventhTapNoSoonerThanSixtySecondsAfterTheLast() {
        GameActivity game = startGame();
        idle(1000);
        tapCategory(game, "shoes");
        // Taps one to six show no interstitial; the seventh shows one and stores its time in
        // lastAdSeenDate.
        tapTimes(game, "shoes016", 6);
        assertEquals(0, prefs().getLong("lastAdSeenDate", 0));
        tapTimes(game, "shoes016", 1);
        long shown = prefs().getLong("lastAdSeenDate", 0);
        assertNotEquals(0, shown);

        idle(1000);
        // Seven more taps within about a second of that ad fall inside the 60-second gap, so the
        // stored time stays the same.
        tapTimes(game, "shoes016", 7);
        assertEquals(shown, prefs().getLong("lastAdSeenDate", 0));

        // Moving the stored time back 60000 ms counts as a full minute since the last ad, so the
        // next seventh tap shows one again.
        prefs().edit().putLong("lastAdSeenDate", shown - 60_000).commit();
        tapTimes(game, "shoes016", 7);
        assertNotEquals(shown, prefs().getLong("lastAdSeenDate", 0));
    }

    @Test
    public void ratePopupOpensTheStorePageAndStopsForGood() {
        GameActivity game = startGame();
        tapCategory(game, "shoes");
        // Thirteen taps bring up the rate popup; rating opens the store and sets the count to 10,
        // so the popup never returns.
        tapTimes(game, "shoes016", 13);
        View popup = game.findViewById(R.id.ratePopup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(game.getString(R.string.rate_text), ((TextView) game.findViewById(R.id.rate_text)).getText().toString());

        game.findViewById(R.id.rateButton).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.mellevia.fashionbaby", store.getDataString());
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(10, prefs().getInt("rate_popup_count", 0));
    }

    @Test
    public void ratePopupShowsAtMostThreeTimes() {
        // Starting from 2 shows, one more show makes 3, and a further 13 taps do not raise the
        // count.
        prefs().edit().putInt("rate_popup_count", 2).commit();
        GameActivity game = startGame();
        tapCategory(game, "shoes");
        View popup = game.findViewById(R.id.ratePopup);
        tapTimes(game, "shoes016", 13);
        assertEquals(View.VISIBLE, popup.getVisibility());
        game.findViewById(R.id.rateCancelButton).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        tapTimes(game, "shoes016", 13);
        assertEquals(3, prefs().getInt("rate_popup_count", 0));
    }

    @Test
    public void unlockFlowsAnswerUnpaidAndTheAdsStay() {
        GameActivity game = startGame();
        // Clearing the log means only the three flows started below are counted.
        ShadowLog.clear();
        View unlock = game.findViewById(R.id.unlockBtn);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        // First flow comes from the unlock button; idle(0) runs the async SKU query callback so
        // the flow actually launches.
        unlock.performClick();
        idle(0);

        tapCategory(game, "dress");
        pieceButton(game, "dress02").performClick();
        // Second flow comes from the reward popup's unlock button.
        game.findViewById(R.id.unlock_btn_in_popup).performClick();
        idle(0);
        game.findViewById(R.id.rewardCancelButton).performClick();

        tapCategory(game, "shoes");
        // After 20 taps the popup shows the unlock text instead of the rate text, and its button
        // starts the third flow.
        tapTimes(game, "shoes016", 20);
        assertEquals(game.getString(R.string.unlock_popup_text), ((TextView) game.findViewById(R.id.rate_text)).getText().toString());
        game.findViewById(R.id.rateButton).performClick();
        idle(0);

        int flows = 0;
        // Each flow is found in the BillingClient log by the SKU and the USER_CANCELED answer;
        // since none buys the unlock, the ads and the unlock button stay.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            if (item.msg.contains(BillingHelper.UNLOCK_SKU) && item.msg.contains("USER_CANCELED")) flows++;
        }
        assertEquals(3, flows);
        assertFalse(BillingHelper.isUnlocked());
        assertEquals(View.VISIBLE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, unlock.getVisibility());
    }

    @Test
    public void savePutsThePictureInTheGalleryAndShareOffersIt() {
        GameActivity game = startGame();
        View box = game.findViewById(R.id.shareBox);
        // The first open is cancelled to check that the box hides; the second open saves.
        game.findViewById(R.id.saveOrShareButton).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        game.findViewById(R.id.saveCancelButton).performClick();
        assertEquals(View.GONE, box.getVisibility());

        game.findViewById(R.id.saveOrShareButton).performClick();
        game.findViewById(R.id.saveButton).performClick();
        assertEquals("Image Saved To Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, box.getVisibility());
        // After the save, the media store holds exactly one image row.
        try (Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }

        game.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void resetBringsTheDefaultLookBackAndSavesIt() {
        List<String> defaults = ids(Player.Look.DressupLook);
        // The default look holds nail_color01_full exactly once, and the reset must not add it
        // twice.
        assertEquals(1, Collections.frequency(defaults, "nail_color01_full"));
        GameActivity game = startGame();
        tapCategory(game, "head_accessory");
        pieceButton(game, "hat1").performClick();
        game.findViewById(R.id.resetBtn).performClick();
        assertEquals(defaults, ids(Player.Look.DressupLook));
        // Reset stores one row for each item across the three look lists.
        assertEquals(Player.Look.DressupLook.size() + Player.Look.MakeupLook.size() + Player.Look.NailLook.size(), storedRows());
    }

    @Test
    public void menuScrollsAndBackClosesPopupsThenGoesUp() {
        GameActivity game = startGame();
        ScrollView menu = game.findViewById(R.id.scrollview);
        game.findViewById(R.id.scroll_down).performClick();
        // Each scroll button moves the menu by 100 dp.
        assertEquals(GameActivity.dpToPx(100), menu.getScrollY());
        game.findViewById(R.id.scroll_up).performClick();
        assertEquals(0, menu.getScrollY());

        game.findViewById(R.id.saveOrShareButton).performClick();
        tapCategory(game, "dress");
        pieceButton(game, "dress02").performClick();
        // Back closes one popup at a time, the share box first and then the reward popup, and only
        // after that finishes the screen.
        game.onBackPressed();
        assertEquals(View.GONE, game.findViewById(R.id.shareBox).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.rewardPopup).getVisibility());
        game.onBackPressed();
        assertEquals(View.GONE, game.findViewById(R.id.rewardPopup).getVisibility());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void lookIsStoredEveryTenthTapAndOnLeavingAndComesBackOnTheNextStart() {
        startTitle();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        tapCategory(game, "shoes");
        // Nine taps store nothing; the tenth writes the look to Realm.
        tapTimes(game, "shoes016", 9);
        assertEquals(0, storedRows());
        tapTimes(game, "shoes016", 1);
        assertNotEquals(0, storedRows());

        tapCategory(game, "head_accessory");
        pieceButton(game, "hat2").performClick();
        // Stopping the screen stores the latest look, including hat2.
        controller.pause().stop();
        List<String> worn = ids(Player.Look.DressupLook);

        // The in-memory look is reset before a new screen starts, so a matching look must come
        // from storage; hat2back is in the worn list along with hat2.
        Player.getInstance().resetLook(new FrameLayout(context), 1, new ImageView(context));
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(worn, ids(Player.Look.DressupLook));
        assertTrue(worn.contains("hat2back"));
    }

    @Test
    public void musicButtonAndScreensSwitchTheMusic() throws Exception {
        startTitle();
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
        android.media.MediaPlayer player = (android.media.MediaPlayer) getStatic(Music.class, "mediaPlayer");
        // Music starts off here; each tap of the button toggles between song and music_off in
        // prefs and in the player, and the third tap turns it back on.
        assertFalse(player.isPlaying());
        first.get().findViewById(R.id.musicBtn).performClick();
        assertEquals("song", prefs().getString("music", null));
        assertTrue(player.isPlaying());
        first.get().findViewById(R.id.musicBtn).performClick();
        assertEquals("music_off", prefs().getString("music", null));
        assertFalse(player.isPlaying());
        first.get().findViewById(R.id.musicBtn).performClick();

        ActivityController<MakeupActivity> second = Robolectric.buildActivity(MakeupActivity.class).setup();
        // Music keeps playing while any game screen is started, stops when the last one stops, and
        // resumes when one starts again.
        first.pause().stop();
        assertTrue(player.isPlaying());
        second.pause().stop();
        assertFalse(player.isPlaying());
        first.start();
        assertTrue(player.isPlaying());
    }
}
