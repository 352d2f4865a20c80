/*
 * Plays levels through Player and checks the slot-and-table rules. Flings on the lever take a pull
 * and spin the reels, and holds keep reels still. Tapping an open score cell writes a score and
 * starts a new drop, and written cells open others by column type. Five alike shows a banner, and
 * finishing a level shows a stats dialog that unlocks the next level or offers the same one again.
 * Time passes only when a test runs the main looper, so most steps wait 5000 ms for the reels to
 * stop before reading or writing them.
 */
package com.lansatia.yiamba;

import static com.lansatia.yiamba.Player.dialog;
import static com.lansatia.yiamba.Player.drawn;
import static com.lansatia.yiamba.Player.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Counts the open cells of one column over its ten rows; the tests use it to check that a
     * write keeps the open count of a column the same.
     */
    private static int openCells(Player p, int column) {
        int n = 0;
        for (int row = 0; row <= 9; row++) if (p.isOpen(column, row)) n++;
        return n;
    }

    @Test
    public void leverFlingTakesAPullAndSpinsEveryReel() {
        Player p = Player.firstLevel();
        // Clearing each reel's in-animation lets a later non-null value show which reels the pull
        // spun.
        for (int i = 0; i < 5; i++) p.reel(i).setInAnimation(null);

        p.pull();
        // The pull takes one of the three pulls a level starts with.
        assertEquals(2, p.visibleLives());
        Set<Integer> frames = new HashSet<>();
        // Samples the lever image every 10 ms for 300 ms to catch its pulled frames.
        for (int t = 0; t < 30; t++) {
            p.run(10);
            frames.add(p.image(R.id.IV_lever));
        }
        assertTrue(frames.containsAll(Arrays.asList(R.drawable.lever2, R.drawable.lever3)));
        assertEquals(R.drawable.lever1, p.image(R.id.IV_lever));
        p.run(5000);
        for (int i = 0; i < 5; i++) assertNotNull(p.reel(i).getInAnimation());

        // a slow fling (200 px/s) spins every reel too, whatever its random steps
        for (int row = 0; row < 10; row++) {
            // When pulls run out, a write on this pass's row starts a new drop and gives pulls
            // back. Each pass uses a fresh row because a written cell takes no second score.
            if (p.visibleLives() == 0) {
                p.write(1, row, 0, 1, 2, 3, 4);
                p.run(5000);
            }
            for (int i = 0; i < 5; i++) p.reel(i).setInAnimation(null);
            // pull(2) moves 2 px every 10 ms, a fling of 200 px/s.
            p.pull(2);
            p.run(5000);
            for (int i = 0; i < 5; i++) assertNotNull(p.reel(i).getInAnimation());
        }
    }

    @Test
    public void leverIgnoresFlingsItMustNotTake() {
        // no level running: not even the hint shows
        Player p = Player.launch();
        p.pull();
        assertEquals(View.INVISIBLE, p.view(R.id.IV_tutorial_write).getVisibility());

        // reels still spinning
        Player.tapInDialog(R.id.IV_start);
        // 500 ms after Start the first spin has not finished, so this pull is ignored and the
        // three pulls stay.
        p.run(500);
        p.pull();
        assertEquals(3, p.visibleLives());

        // starting left of the lever
        p.run(4500);
        View lever = p.view(R.id.IV_lever);
        // x is one pixel left of the lever and y starts 10 px below its height, so the fling
        // begins outside the lever.
        p.fling(lever.getX() - 1, lever.getHeight() + 10, 40);
        assertEquals(3, p.visibleLives());

        // no pulls left: the hint to write shows for 2 s
        for (int i = 0; i < 3; i++) {
            p.pull();
            p.run(5000);
        }
        // Three pulls, each followed by a full stop of the reels, use up every pull.
        assertEquals(0, p.visibleLives());
        p.pull();
        assertEquals(View.VISIBLE, p.view(R.id.IV_tutorial_write).getVisibility());
        p.run(2000);
        assertEquals(View.INVISIBLE, p.view(R.id.IV_tutorial_write).getVisibility());
    }

    @Test
    public void tapsToggleHoldAndHeldReelKeepsItsSymbol() {
        Player p = Player.firstLevel();
        // Clicking a reel toggles its hold mark and swaps its top slot image to the gold one and
        // back.
        p.reel(0).performClick();
        assertEquals(View.VISIBLE, p.view(R.id.IV_hold_1).getVisibility());
        assertEquals(R.drawable.slot_up_gold, p.image(R.id.IV_slot_up1));
        p.reel(0).performClick();
        assertEquals(View.INVISIBLE, p.view(R.id.IV_hold_1).getVisibility());
        assertEquals(R.drawable.slot_up, p.image(R.id.IV_slot_up1));

        // A reel's top slot image and its hold image both toggle the same hold.
        p.tap(R.id.IV_slot_up2);
        assertEquals(View.VISIBLE, p.view(R.id.IV_hold_2).getVisibility());
        p.tap(R.id.IV_hold_2);
        assertEquals(View.INVISIBLE, p.view(R.id.IV_hold_2).getVisibility());

        p.tap(R.id.IV_hold_3);
        int held = p.reel(2).getDisplayedChild();
        for (int i = 0; i < 5; i++) p.reel(i).setInAnimation(null);
        p.pull();
        p.run(5000);
        // The held third reel keeps its symbol and gets no in-animation, while an unheld reel gets
        // one.
        assertEquals(held, p.reel(2).getDisplayedChild());
        assertNull(p.reel(2).getInAnimation());
        assertNotNull(p.reel(1).getInAnimation());

        // a new drop clears every hold
        p.write(1, 0, 0, 0, 1, 2, 3);
        assertEquals(View.INVISIBLE, p.view(R.id.IV_hold_3).getVisibility());
        assertEquals(R.drawable.slot_up, p.image(R.id.IV_slot_up3));
    }

    @Test
    public void tapOnOpenCellWritesScoreAndStartsNewDrop() {
        Player p = Player.firstLevel();
        // Reels 2, 2, 2, 2, 0 written in row 2 score 60. That value also fills the column sum, the
        // running score, the shown best and level 1's saved best under "highScore11".
        p.write(1, 2, 2, 2, 2, 0, 1);

        assertEquals("60", p.cell(1, 2).getText().toString());
        assertFalse(p.isOpen(1, 2));
        assertEquals("60", p.text(R.id.TV_sum_column2));
        assertEquals("60", p.text(R.id.TV_activeScore));
        assertEquals("60", p.text(R.id.TV_hightScore));
        assertEquals(60, Player.prefs().getInt("highScore11", 0));
        assertEquals(6, p.visibleLives());

        // the reels spin again, so a tap now writes nothing
        p.write(1, 3, 3, 3, 3, 3, 3);
        assertEquals("", p.cell(1, 3).getText().toString());

        // a written cell takes no second score
        p.run(5000);
        p.write(1, 2, 2, 2, 2, 2, 2);
        assertEquals("60", p.cell(1, 2).getText().toString());

        // another pull in the same drop locks the table until its reels stop
        p.pull();
        p.run(200);
        p.write(1, 3, 3, 3, 3, 3, 3);
        assertEquals("", p.cell(1, 3).getText().toString());
        p.run(5000);
        p.write(1, 3, 3, 3, 3, 3, 3);
        assertEquals("100", p.cell(1, 3).getText().toString());
    }

    @Test
    public void writtenCellOpensNextCellByColumnType() {
        // level 13, middle column -2: the cell below opens
        Player p = Player.playLevel(13);
        assertEquals(1, openCells(p, 1));
        // Level 13's middle column starts with only row 0 open; writing it moves the open cell to
        // row 1, so one stays open.
        p.write(1, 0, 0, 1, 2, 3, 4);
        assertTrue(p.isOpen(1, 1));
        assertEquals(1, openCells(p, 1));

        // level 17, middle column -3: the cell above opens
        p = Player.playLevel(17);
        assertTrue(p.isOpen(1, 9));
        // Level 17 starts at the bottom row 9 and the open cell moves up.
        p.write(1, 9, 0, 1, 2, 3, 4);
        assertTrue(p.isOpen(1, 8));
        assertEquals(1, openCells(p, 1));

        // level 5, middle column -4 with three random cells: a locked one opens
        p = Player.playLevel(5);
        assertEquals(3, openCells(p, 1));
        // Finds the first open row among the three that level 5 opens.
        int row = 0;
        while (!p.isOpen(1, row)) row++;
        p.write(1, row, 0, 1, 2, 3, 4);
        assertFalse(p.isOpen(1, row));
        assertEquals(3, openCells(p, 1));
    }

    @Test
    public void fiveOfAKindShowsBannerForTwoSeconds() {
        Player p = Player.firstLevel();
        // Holds the first four reels so only the fifth spins.
        for (int i = 0; i < 4; i++) p.reel(i).performClick();
        p.pull();
        // keep the four held reels one symbol behind reel 5, so that its last step lands on five
        // alike
        ImageView banner = p.view(R.id.IV_yiamba_win);
        for (int task = 0; task < 1000 && banner.getVisibility() != View.VISIBLE; task++) {
            int shown = p.reel(4).getDisplayedChild();
            // With reel 5 on child 0 the held reels go to 5, and with it on 3 they go to 2.
            int next = shown == 0 ? 5 : shown - 1;
            for (int i = 0; i < 4; i++) p.reel(i).setDisplayedChild(next);
            // Running one task at a time resets the held reels before each step of reel 5. The
            // loop stops after 1000 tasks or once the banner shows.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        p.run(2000);
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void passedLevelUnlocksAndOffersTheNext() {
        Player p = Player.firstLevel();
        // ALL_BEST scores 1750 over the ten rows, above level 1's 1050 target.
        p.writeLevelOne(Player.ALL_BEST);

        Dialog stats = dialog();
        assertEquals(R.drawable.win, drawn(((ImageView) stats.findViewById(R.id.IV_win)).getDrawable()));
        assertEquals(R.drawable.continue_next, drawn(((ImageView) stats.findViewById(R.id.IV_ok)).getDrawable()));
        assertEquals("1750", text(stats, R.id.TV_userScore));
        assertEquals("1050", text(stats, R.id.TV_levelScore));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.TV_unlockLevel).getVisibility());
        // Passing level 1 saves 2 as the count of unlocked levels.
        assertEquals(2, Player.prefs().getInt("userlevel1", 0));

        // The continue button opens the next level's start dialog with that level's own target.
        Player.tapInDialog(R.id.IV_ok);
        assertEquals("2", text(dialog(), R.id.level_number));
        assertEquals("2400", text(dialog(), R.id.level_points));
    }

    @Test
    public void secondPassTargetsHaveFiftyMore() {
        Player p = Player.playLevel(29);
        // Level 29 is the second pass of level 1: its target 1100 is 1050 plus 50, and level 30's
        // 2450 is level 2's 2400 plus 50.
        p.writeLevelOne(Player.ALL_BEST);
        assertEquals("1100", text(dialog(), R.id.TV_levelScore));
        assertEquals(30, Player.prefs().getInt("userlevel1", 0));

        Player.tapInDialog(R.id.IV_ok);
        assertEquals("30", text(dialog(), R.id.level_number));
        assertEquals("2450", text(dialog(), R.id.level_points));
    }

    @Test
    public void failedLevelOffersItAgain() {
        // Every row gets reels 0 to 4, all different, which scores 250 in all, below the 1050
        // target.
        int[][] weak = new int[10][];
        for (int row = 0; row <= 9; row++) weak[row] = new int[] {0, 1, 2, 3, 4};
        Player p = Player.firstLevel();
        p.writeLevelOne(weak);

        Dialog stats = dialog();
        assertEquals(R.drawable.lost, drawn(((ImageView) stats.findViewById(R.id.IV_win)).getDrawable()));
        assertEquals(R.drawable.again, drawn(((ImageView) stats.findViewById(R.id.IV_ok)).getDrawable()));
        assertEquals("250", text(stats, R.id.TV_userScore));
        assertEquals(View.GONE, stats.findViewById(R.id.TV_unlockLevel).getVisibility());
        // A failed level saves nothing, so "userlevel1" keeps its unset default 0.
        assertEquals(0, Player.prefs().getInt("userlevel1", 0));

        // The again button reopens level 1's start dialog.
        Player.tapInDialog(R.id.IV_ok);
        assertEquals("1", text(dialog(), R.id.level_number));
        assertEquals("1050", text(dialog(), R.id.level_points));
    }
}
