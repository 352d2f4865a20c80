/*
 * Checks the first moments of play. A fresh launch shows the level 1 start dialog, and a saved
 * unlocked level skips it. Tapping Start sets up level 1 with its saved best, three pulls, one
 * open middle column and the lever hint.
 */
package com.lansatia.yiamba;

import static com.lansatia.yiamba.Player.dialog;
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

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsLevelOneStartDialog() {
        Player.launch();
        Dialog start = dialog();
        assertTrue(start.isShowing());
        assertEquals("1", text(start, R.id.level_number));
        assertEquals("1050", text(start, R.id.level_points));

        // The count stays at 1, the first launch's dialog, so the relaunch with level 2 saved
        // opens none.
        Player.prefs().edit().putInt("userlevel1", 2).commit();
        Player.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startButtonBeginsLevelOne() {
        Player.prefs().edit().putInt("highScore11", 700).commit();
        Player p = Player.launch();
        Dialog start = dialog();
        Player.tapInDialog(R.id.IV_start);

        assertFalse(start.isShowing());
        assertEquals("Level 1", p.text(R.id.TV_levelInfo));
        assertEquals("700", p.text(R.id.TV_hightScore));
        assertEquals(3, p.visibleLives());
        for (int row = 0; row <= 9; row++) {
            assertTrue(p.isOpen(1, row));
            // Level 1 plays only the middle column; both side columns are shrunk to width 1.
            assertEquals(1, p.cell(0, row).getLayoutParams().width);
            assertEquals(1, p.cell(2, row).getLayoutParams().width);
        }
        assertEquals(View.VISIBLE, p.view(R.id.IV_tutorial_lever).getVisibility());

        p.run(5000);
        for (int i = 0; i < 5; i++) assertNotNull(p.reel(i).getInAnimation());
        // Once the reels stop, a tap on row 0 writes some score, whatever the reels show, and
        // leaves the side sums at 0.
        p.cell(1, 0).performClick();
        assertFalse(p.cell(1, 0).getText().toString().isEmpty());
        assertEquals("0", p.text(R.id.TV_sum_column1));
        assertEquals("0", p.text(R.id.TV_sum_column3));

        // The lever hint, shown right after Start, is gone 6 s later.
        p.run(1000);
        assertEquals(View.INVISIBLE, p.view(R.id.IV_tutorial_lever).getVisibility());
    }
}
