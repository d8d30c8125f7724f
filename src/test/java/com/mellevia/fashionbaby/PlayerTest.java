/*
 * Unit tests of the wearing rules in Player.AddCloth, each tapping pieces and reading the ids of
 * the shared Player.Look lists. They cover swapping within a category and toggling off, sets
 * spanning the dressup, makeup and nail lists, companion pieces (hat backs, _right for nails,
 * _full for makeup), connected and conflicting categories, z-order, UpdateMakeup and a save and
 * load through DB. The tests rely on a starting look that already wears dress01.
 */
package com.mellevia.fashionbaby;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayerTest extends AppTestBase {

    /**
     * Created on the first tap of a test and reused by later taps, so girl ends up holding every
     * piece drawn during that test.
     */
    private FrameLayout girl;
    private ImageView bg;

    private void tap(String category, String type, String pieceId) {
        if (girl == null) {
            girl = new FrameLayout(context);
            bg = new ImageView(context);
        }
        Player.getInstance().AddCloth(girl, piece(category, type, pieceId), bg);
    }

    private List<String> dressup() {
        return ids(Player.Look.DressupLook);
    }

    @Test
    public void removablePieceTogglesOffAndAnotherOfItsCategorySwapsInPlace() {
        // dress02 must land at the index dress01 held, so a swap keeps the piece's place in the
        // list.
        int at = dressup().indexOf("dress01");
        tap("dress", "dressup", "dress02");
        assertEquals(at, dressup().indexOf("dress02"));
        assertFalse(dressup().contains("dress01"));
        tap("dress", "dressup", "dress02");
        assertFalse(dressup().contains("dress02"));

        tap("hairstyle", "dressup", "hairstyle01");
        assertTrue(dressup().contains("hairstyle01"));
    }

    @Test
    public void multiTypeSetIsSwappedWholeInEveryList() {
        // One skin tap changes all three lists: the dressup skin, the makeup face and the nail
        // hand.
        tap("skin", "dressup", "skin07");
        assertTrue(dressup().contains("skin07"));
        assertFalse(dressup().contains("skin01"));
        assertEquals(Arrays.asList("skin07_face"), ids(Player.Look.MakeupLook));
        assertTrue(ids(Player.Look.NailLook).contains("skin07_hand"));
        assertFalse(ids(Player.Look.NailLook).contains("skin01_hand"));

        // Makeup pieces also put an id_full copy into DressupLook, and a swap within the category
        // removes both the old piece and its copy.
        tap("lipstick", "makeup", "lipstick02");
        assertTrue(ids(Player.Look.MakeupLook).contains("lipstick02"));
        assertTrue(dressup().contains("lipstick02_full"));
        tap("lipstick", "makeup", "lipstick05");
        assertFalse(ids(Player.Look.MakeupLook).contains("lipstick02"));
        assertFalse(dressup().contains("lipstick02_full"));
        assertTrue(dressup().contains("lipstick05_full"));
    }

    @Test
    public void hatBringsItsBackCompanionAndTakesItAway() {
        // Hats bring a companion named id plus back; swapping or toggling the hat takes the
        // companion with it, and head031's companion goes when hat024 replaces it.
        tap("head_accessory", "dressup", "hat1");
        assertTrue(dressup().containsAll(Arrays.asList("hat1", "hat1back")));
        tap("head_accessory", "dressup", "hat2");
        assertTrue(dressup().containsAll(Arrays.asList("hat2", "hat2back")));
        assertFalse(dressup().contains("hat1back"));
        tap("head_accessory", "dressup", "hat2");
        assertFalse(dressup().contains("hat2"));
        assertFalse(dressup().contains("hat2back"));

        tap("head_accessory", "dressup", "head031");
        assertTrue(dressup().contains("head031back"));
        tap("head_accessory", "dressup", "hat024");
        assertFalse(dressup().contains("head031back"));
    }

    @Test
    public void nailsBringOneRightHandCompanion() {
        // Nail pieces add an id_right copy to DressupLook; a piece of the other nail category
        // still replaces the earlier copy.
        tap("nail_color", "nail", "nail_color02");
        assertTrue(ids(Player.Look.NailLook).contains("nail_color02"));
        assertTrue(dressup().contains("nail_color02_right"));
        tap("nail_ready", "nail", "nail_ready01");
        assertTrue(dressup().contains("nail_ready01_right"));
        assertFalse(dressup().contains("nail_color02_right"));
    }

    @Test
    public void connectionPutsTheSecondaryOnAndRefusesItsCategoryWhileThePrimaryIsWorn() {
        // dress015 brings headband025; while dress015 is worn a headband tap is refused and
        // headband025 stays, and once dress015 is tapped off headband01 goes on.
        tap("dress", "dressup", "dress015");
        assertTrue(dressup().containsAll(Arrays.asList("dress015", "headband025")));
        tap("headband", "dressup", "headband01");
        assertFalse(dressup().contains("headband01"));
        assertTrue(dressup().contains("headband025"));

        tap("dress", "dressup", "dress015");
        tap("headband", "dressup", "headband01");
        assertTrue(dressup().contains("headband01"));
    }

    @Test
    public void conflictRemovesTheOtherCategoryBothWays() {
        // Top and bottom push out the dress, the jumpsuit pushes out both tops and the bottom, and
        // the dress pushes out the jumpsuit.
        tap("top", "dressup", "top022");
        tap("bottom", "dressup", "bottom04");
        assertFalse(dressup().contains("dress01"));
        assertTrue(dressup().containsAll(Arrays.asList("top022", "bottom04")));
        // A stored look may hold two tops side by side: both go.
        Player.Look.DressupLook.add(dressup().indexOf("top022") + 1, new LookItem(piece("top", "dressup", "top07")));
        tap("jumpsuit", "dressup", "jumpsuit02");
        assertFalse(dressup().contains("top07"));
        assertFalse(dressup().contains("top022"));
        assertFalse(dressup().contains("bottom04"));
        tap("dress", "dressup", "dress04");
        assertFalse(dressup().contains("jumpsuit02"));
        assertTrue(dressup().contains("dress04"));
    }

    @Test
    public void lookIsDrawnInZOrderAndMakeupFollowsTheDressupPieces() {
        tap("head_accessory", "dressup", "hat1");
        tap("shoes", "dressup", "shoes07");
        List<Integer> z = new ArrayList<>();
        // z-indexes along DressupLook must never fall, so list order is drawing order; girl holds
        // one view fewer than the list.
        for (LookItem item : Player.Look.DressupLook) z.add(item.Piece.getzIndex());
        List<Integer> sorted = new ArrayList<>(z);
        sorted.sort(null);
        assertEquals(sorted, z);
        assertEquals(Player.Look.DressupLook.size() - 1, girl.getChildCount());

        Player.Look.MakeupLook.add(new LookItem(piece("lipstick", "makeup", "lipstick07")));
        Player.Look.DressupLook.add(new LookItem(piece("mascara", "dressup", "mascara02_full")));
        // UpdateMakeup makes MakeupLook follow the _full pieces in DressupLook: lipstick07 has no
        // lipstick07_full there and goes, while mascara02_full brings in mascara02.
        Player.Look.UpdateMakeup();
        assertFalse(ids(Player.Look.MakeupLook).contains("lipstick07"));
        assertTrue(ids(Player.Look.MakeupLook).contains("mascara02"));
    }

    @Test
    public void storedLookComesBackWithEveryField() {
        tap("skin", "dressup", "skin06");
        tap("head_accessory", "dressup", "hat3");
        List<String> dressup = dressup();
        List<String> makeup = ids(Player.Look.MakeupLook);
        List<String> nail = ids(Player.Look.NailLook);
        new DB().SaveAll(context);

        // Resetting before the load means the lists compared below come from the stored rows; the
        // skin's fields and the Asian-model flag must survive too.
        Player.getInstance().resetLook(girl, 1, bg);
        new DB().LoadFromDB(context);
        assertEquals(dressup, dressup());
        assertEquals(makeup, ids(Player.Look.MakeupLook));
        assertEquals(nail, ids(Player.Look.NailLook));
        Piece skin = Player.Look.DressupLook.get(dressup.indexOf("skin06")).Piece;
        assertTrue(skin.isMultiType());
        assertEquals("skin", skin.getCategoryName());
        assertEquals("skin06_icon", skin.getIconID());
        assertEquals(2, skin.getzIndex());
        assertFalse(skin.isRemovable());
        assertTrue(Player.getInstance().isAsianModel());
    }
}
