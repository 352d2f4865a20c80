/*
 * Checks the game menu opened from the IV_game view and where each of its four items leads,
 * driving Main through Player's static helpers that act on the latest shown dialog. Tests set up
 * saved progress by writing the "userlevel1" and "highScore1<level>" preferences before or during
 * a launch. They then read the level list, start dialogs, About and Help dialogs and toasts back
 * through Robolectric's shadows.
 */
package com.lansatia.yiamba;

import static com.lansatia.yiamba.Player.dialog;
import static com.lansatia.yiamba.Player.list;
import static com.lansatia.yiamba.Player.rowText;
import static com.lansatia.yiamba.Player.tapInDialog;
import static com.lansatia.yiamba.Player.tapRow;
import static com.lansatia.yiamba.Player.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuListsItsFourItems() {
        Player p = Player.firstLevel();
        p.tap(R.id.IV_game);
        assertTrue(list().getAdapter() instanceof ListAdapterText);
        assertEquals(4, list().getAdapter().getCount());
        String[] items = {"New game", "About", "Help", "Exit"};
        for (int i = 0; i < 4; i++) assertEquals(items[i], rowText(i, R.id.text));
    }

    @Test
    public void newGameOpensLevelOneOrTheLevelList() {
        // With no "userlevel1" saved, New game opens the level 1 start dialog directly; once 3 is
        // saved, the same item opens a list of 3 levels instead.
        Player p = Player.firstLevel();
        p.menu(0);
        assertEquals("1", text(dialog(), R.id.level_number));

        Player.prefs().edit().putInt("userlevel1", 3).commit();
        p.menu(0);
        assertEquals(3, list().getAdapter().getCount());
    }

    @Test
    public void levelListShowsBestsAndStartsRepeatedLevels() {
        // These keys end in the level number, so "highScore12" feeds row 1 (Level 2) and
        // "highScore156" feeds row 55 (Level 56).
        Player.prefs().edit().putInt("highScore12", 1750).putInt("highScore156", 2625).commit();
        Player.prefs().edit().putInt("userlevel1", 56).commit();
        Player p = Player.launch();
        p.menu(0);
        assertEquals(56, list().getAdapter().getCount());
        assertEquals("Level 2", rowText(1, R.id.text));
        assertEquals("Top score: 1750", rowText(1, R.id.points));
        assertEquals("50%", rowText(1, R.id.pososto));
        assertEquals("50%", rowText(55, R.id.pososto));

        // Row 28 is level 29. The asserts show it replays level 1's layout, a single middle column
        // with the left column shrunk to width 1, at a target 50 above level 1's 1050.
        tapRow(28);
        assertEquals("29", text(dialog(), R.id.level_number));
        assertEquals("1100", text(dialog(), R.id.level_points));
        tapInDialog(R.id.IV_start);
        assertEquals("Level 29", p.text(R.id.TV_levelInfo));
        assertEquals(1, p.cell(0, 0).getLayoutParams().width);
        assertTrue(p.isOpen(1, 0));

        p.menu(0);
        tapRow(55);
        assertEquals("56", text(dialog(), R.id.level_number));
        assertEquals("3150", text(dialog(), R.id.level_points));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Player p = Player.firstLevel();
        p.menu(1);
        Dialog about = dialog();
        String shown = text(about, R.id.TV_about);
        assertTrue(shown.contains("Yiamba"));
        assertTrue(shown.contains("1.5.2"));
        assertFalse(shown.contains("<b>"));
        tapInDialog(R.id.IV_ok);
        assertFalse(about.isShowing());
    }

    @Test
    public void helpOpensFromMenuAndFromLevelOneButton() {
        Player p = Player.firstLevel();
        p.menu(2);
        Dialog help = dialog();
        assertNotNull(help.findViewById(R.id.IV_ok));
        tapInDialog(R.id.IV_ok);
        assertFalse(help.isShowing());

        p.tap(R.id.IV_tutorial_help);
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.IV_ok));

        p = Player.playLevel(2);
        assertEquals(View.INVISIBLE, p.view(R.id.IV_tutorial_help).getVisibility());
    }

    @Test
    public void progressSurvivesNewLaunch() {
        Player.firstLevel().writeLevelOne(Player.ALL_BEST);
        // Counting the dialogs shown so far lets the relaunch be checked to open no start dialog
        // of its own, since a saved unlocked level skips it.
        int shown = ShadowDialog.getShownDialogs().size();

        Player p = Player.launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        p.menu(0);
        // Passing level 1 saved two unlocked levels, and row 0 now carries the 1750 that ALL_BEST
        // scores.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Top score: 1750", rowText(0, R.id.points));
        assertEquals("100%", rowText(0, R.id.pososto));
    }

    @Test
    public void hiddenButtonUnlocksHundredLevels() {
        Player p = Player.firstLevel();
        // The button is invisible but still takes a click through performClick.
        assertEquals(View.INVISIBLE, p.view(R.id.button1).getVisibility());
        p.tap(R.id.button1);
        assertEquals("level 28", ShadowToast.getTextOfLatestToast());
        p.menu(0);
        assertEquals(100, list().getAdapter().getCount());
    }
}
