/*
 * Robolectric tests that drive the makeup and nail screens through their views and check the
 * shared Player.Look lists, the app preferences and the stored rows. A test may first put a piece
 * on through Player, then calls startTitle before building MakeupActivity or NailActivity, so the
 * screen opens on that look. The checks cover item lists, reset, ad timing read from
 * lastAdSeenDate, the reward and rate popups, and saving on back or on the tenth tap.
 */
package com.mellevia.fashionbaby;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MakeupNailTest extends AppTestBase {

    /**
     * Wears a piece through Player.AddCloth, drawing it into a new FrameLayout and ImageView that
     * belong to no screen, so a test can change the look before or while an activity is open.
     */
    private void wear(String category, String type, String pieceId) {
        Player.getInstance().AddCloth(new FrameLayout(context), piece(category, type, pieceId), new ImageView(context));
    }

    @Test
    public void makeupScreenListsAppliesResetsAndSavesOnBack() {
        wear("skin", "dressup", "skin06");
        startTitle();
        MakeupActivity makeup = Robolectric.buildActivity(MakeupActivity.class).setup().get();
        FrameLayout girl = makeup.findViewById(R.id.girlLayout);
        // The girl layout holds one child per makeup item plus two more views.
        assertEquals(Player.Look.MakeupLook.size() + 2, girl.getChildCount());

        LinearLayout items = makeup.findViewById(R.id.itemsList);
        // The lipstick list then holds 4 children; the first is a vertical column of 3.
        tapCategory(makeup, "lipstick");
        assertEquals(4, items.getChildCount());
        assertEquals(3, ((LinearLayout) items.getChildAt(0)).getChildCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) items.getChildAt(0)).getOrientation());

        // After a one-second idle, six taps on one piece leave lastAdSeenDate at 0 and the seventh
        // sets it.
        idle(1000);
        for (int i = 0; i < 6; i++) pieceButton(makeup, "lipstick03").performClick();
        assertEquals(0, prefs().getLong("lastAdSeenDate", 0));
        pieceButton(makeup, "lipstick03").performClick();
        assertNotEquals(0, prefs().getLong("lastAdSeenDate", 0));
        // A makeup piece is worn twice: under its id in MakeupLook and as id plus _full in
        // DressupLook.
        assertTrue(ids(Player.Look.MakeupLook).contains("lipstick03"));
        assertTrue(ids(Player.Look.DressupLook).contains("lipstick03_full"));

        // Reset keeps only the skin's face piece; a piece chosen afterwards goes after it, and the
        // old lipstick's _full copy has left DressupLook.
        makeup.findViewById(R.id.resetBtn).performClick();
        assertEquals(Collections.singletonList("skin06_face"), ids(Player.Look.MakeupLook));
        pieceButton(makeup, "lipstick05").performClick();
        assertEquals(Arrays.asList("skin06_face", "lipstick05"), ids(Player.Look.MakeupLook));
        assertFalse(ids(Player.Look.DressupLook).contains("lipstick03_full"));

        // Leaving by back finishes the screen and stores rows.
        makeup.onBackPressed();
        assertTrue(makeup.isFinishing());
        assertNotEquals(0, storedRows());
    }

    @Test
    public void makeupListsRowsOfFourAndTheAsianVariantsForTheAsianModel() {
        startTitle();
        MakeupActivity makeup = Robolectric.buildActivity(MakeupActivity.class).setup().get();
        LinearLayout items = makeup.findViewById(R.id.itemsList);
        tapCategory(makeup, "eyeliner");
        LinearLayout page = (LinearLayout) items.getChildAt(0);
        // Pages of the eyeliner list are made of horizontal rows whose children carry their Piece
        // as view tag.
        LinearLayout row = (LinearLayout) page.getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertEquals(Arrays.asList("eyeliner01", "eyeliner02"),
                Arrays.asList(((Piece) row.getChildAt(0).getTag()).getPieceID(), ((Piece) row.getChildAt(1).getTag()).getPieceID()));

        pieceButton(makeup, "eyeliner01").performClick();
        // Wearing skin07 while the screen is open replaces the makeup with skin07_face and drops
        // eyeliner01_full; the mascara row then lists two asian_ pieces.
        wear("skin", "dressup", "skin07");
        assertEquals(Collections.singletonList("skin07_face"), ids(Player.Look.MakeupLook));
        assertFalse(ids(Player.Look.DressupLook).contains("eyeliner01_full"));
        tapCategory(makeup, "mascara");
        row = (LinearLayout) ((LinearLayout) items.getChildAt(0)).getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertTrue(((Piece) row.getChildAt(0).getTag()).getPieceID().startsWith("asian_"));
    }

    @Test
    public void nailScreenShowsTheHandOfTheWornSkinAndResetsToTheNailDefaults() {
        wear("skin", "dressup", "skin06");
        startTitle();
        NailActivity nail = Robolectric.buildActivity(NailActivity.class).setup().get();
        assertTrue(ids(Player.Look.NailLook).contains("skin06_hand"));
        assertEquals(Player.Look.NailLook.size(), ((FrameLayout) nail.findViewById(R.id.girlLayout)).getChildCount());
        assertEquals(Player.GetPieces("nail_color", "nail").size(), ((LinearLayout) nail.findViewById(R.id.itemsList)).getChildCount());

        pieceButton(nail, "nail_color02").performClick();
        assertTrue(ids(Player.Look.NailLook).contains("nail_color02"));
        nail.findViewById(R.id.resetBtn).performClick();
        // Reset brings back nail_color01 ahead of the skin's hand and removes both the _full and
        // _right copies of the tapped color.
        assertEquals(Arrays.asList("nail_color01", "skin06_hand"), ids(Player.Look.NailLook));
        assertFalse(ids(Player.Look.DressupLook).contains("nail_color02_full"));
        assertFalse(ids(Player.Look.DressupLook).contains("nail_color02_right"));

        tapCategory(nail, "nail_ready");
        pieceButton(nail, "nail_ready01").performClick();
        // A ready-made nail replaces nail_color01 and goes after the hand.
        assertEquals(Arrays.asList("skin06_hand", "nail_ready01"), ids(Player.Look.NailLook));
    }

    @Test
    public void nailScreenHasRewardRatePopupsAdsAndSavesEveryTenthTap() {
        // reward_items marks nail_color02 true, so tapping it opens the reward popup.
        prefs().edit().putString("reward_items", "{\"nail_color02\":true}").commit();
        startTitle();
        NailActivity nail = Robolectric.buildActivity(NailActivity.class).setup().get();
        View reward = nail.findViewById(R.id.rewardPopup);
        View rate = nail.findViewById(R.id.ratePopup);
        pieceButton(nail, "nail_color02").performClick();
        assertEquals(View.VISIBLE, reward.getVisibility());
        nail.findViewById(R.id.rewardCancelButton).performClick();
        assertEquals(View.GONE, reward.getVisibility());

        // Idling 1000 ms matches the load delay of the rewarded-ad stub, so the watch button finds
        // an ad; the watched reward wears the piece and turns its flag to false.
        idle(1000);
        pieceButton(nail, "nail_color02").performClick();
        nail.findViewById(R.id.rewardWatchButton).performClick();
        assertTrue(ids(Player.Look.NailLook).contains("nail_color02"));
        assertTrue(prefs().getString("reward_items", "").contains("\"nail_color02\":false"));

        // Over 13 taps of one piece, rows are not stored by the ninth tap but are by the tenth,
        // and the rate popup is up after the last.
        for (int i = 1; i <= 13; i++) {
            pieceButton(nail, "nail_color03").performClick();
            if (i == 7) assertNotEquals(0, prefs().getLong("lastAdSeenDate", 0));
            if (i == 9) assertEquals(0, storedRows());
            if (i == 10) assertNotEquals(0, storedRows());
        }
        assertEquals(View.VISIBLE, rate.getVisibility());
        // The first back only closes the rate popup; the second finishes the screen.
        nail.onBackPressed();
        assertEquals(View.GONE, rate.getVisibility());
        assertFalse(nail.isFinishing());
        nail.onBackPressed();
        assertTrue(nail.isFinishing());
    }
}
