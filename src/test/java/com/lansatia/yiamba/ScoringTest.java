package com.lansatia.yiamba;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoringTest {

    @Test
    public void combinationRowRules() {
        Player p = Player.firstLevel();
        Main main = p.main;

        // row 6: all five reels differ, over every symbol a reel can show
        p.setReels(6, 5, 0, 1, 2);
        assertTrue(main.differentCheck());
        p.setReels(5, 5, 0, 1, 2);
        assertFalse(main.differentCheck());
        p.setReels(6, 0, 1, 6, 2);
        assertFalse(main.differentCheck());

        // row 7: a pair plus three alike, in any order
        p.setReels(1, 2, 1, 2, 2);
        assertTrue(main.twoThreeCheck());
        p.setReels(1, 1, 3, 2, 2);
        assertFalse(main.twoThreeCheck());
        p.setReels(1, 1, 1, 1, 2);
        assertFalse(main.twoThreeCheck());

        // row 8: four or five alike, the odd reel anywhere
        p.setReels(3, 1, 1, 1, 1);
        assertTrue(main.fourCheck());
        p.setReels(4, 4, 4, 4, 4);
        assertTrue(main.fourCheck());
        p.setReels(3, 3, 1, 1, 1);
        assertFalse(main.fourCheck());

        // row 9: five alike
        p.setReels(5, 5, 5, 5, 5);
        assertTrue(main.yiambaCheck());
        p.setReels(5, 5, 5, 5, 0);
        assertFalse(main.yiambaCheck());
    }
}
