package com.lansatia.yiamba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives Main as a player does: launches it, taps its views, dialogs and list rows, flings the
 * lever and lets the reels run on the main looper.
 */
class Player {
    static final int[] REELS = {R.id.view_flipper1, R.id.view_flipper2, R.id.view_flipper3,
            R.id.view_flipper4, R.id.view_flipper5};

    /** Reels for each row of a column that score its most, 1750 in all. */
    static final int[][] ALL_BEST = {{0, 0, 0, 0, 0}, {1, 1, 1, 1, 1}, {2, 2, 2, 2, 2},
            {3, 3, 3, 3, 3}, {4, 4, 4, 4, 4}, {5, 5, 5, 5, 5}, {0, 1, 2, 3, 4}, {1, 1, 2, 2, 2},
            {3, 3, 3, 3, 0}, {4, 4, 4, 4, 4}};

    final Main main;

    private Player(Main main) {
        this.main = main;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CommonPrefs", 0);
    }

    static Player launch() {
        return new Player(Robolectric.buildActivity(Main.class).setup().get());
    }

    /** A first launch: taps Start on the level 1 dialog and lets the reels stop. */
    static Player firstLevel() {
        Player p = launch();
        tapInDialog(R.id.IV_start);
        p.run(5000);
        return p;
    }

    /** Launches with levels up to this one (2 or more) unlocked, and starts it from the level list. */
    static Player playLevel(int level) {
        prefs().edit().putInt("userlevel1", level).commit();
        Player p = launch();
        p.menu(0);
        tapRow(level - 1);
        tapInDialog(R.id.IV_start);
        p.run(5000);
        return p;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) main.findViewById(id);
    }

    void tap(int id) {
        view(id).performClick();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void tapInDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The drawable resource this ImageView shows. */
    int image(int id) {
        return drawn(((ImageView) view(id)).getDrawable());
    }

    static int drawn(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Runs the main looper for ms, in 10 ms steps so that chained posts keep their times. */
    void run(long ms) {
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * A downward fling whose first event is at (x, y), moving dy px every 10 ms, so 40 gives 4000
     * px/s. It is sent through the activity's touch path.
     */
    void fling(float x, float y, int dy) {
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            int action = i < 12 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, y + dy * i, 0));
        }
    }

    /** Flings from the middle of the lever at 4000 px/s. */
    void pull() {
        pull(40);
    }

    void pull(int dy) {
        View lever = view(R.id.IV_lever);
        fling(lever.getX() + lever.getWidth() / 2f, lever.getHeight() / 2f, dy);
    }

    ViewFlipper reel(int i) {
        return view(REELS[i]);
    }

    void setReels(int... children) {
        for (int i = 0; i < 5; i++) reel(i).setDisplayedChild(children[i]);
    }

    int visibleLives() {
        int n = 0;
        for (int i = 0; i <= 9; i++) {
            int id = main.getResources().getIdentifier("IV_lives_" + i, "id", main.getPackageName());
            if (view(id).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    /** The score cell of column 0, 1 or 2 at row 0 to 9. */
    TextView cell(int column, int row) {
        return view(main.getResources().getIdentifier(
                "TV_column" + (column + 1) + "_" + row, "id", main.getPackageName()));
    }

    boolean isOpen(int column, int row) {
        return drawn(cell(column, row).getBackground()) == R.drawable.border_cell_active_1;
    }

    /** Sets the reels, then taps the cell. */
    void write(int column, int row, int... reels) {
        setReels(reels);
        cell(column, row).performClick();
    }

    /** Writes the ten cells of level 1's one column, from the top, letting the reels stop first. */
    void writeLevelOne(int[][] reelsByRow) {
        for (int row = 0; row <= 9; row++) {
            run(5000);
            write(1, row, reelsByRow[row]);
        }
    }

    void menu(int item) {
        tap(R.id.IV_game);
        tapRow(item);
    }

    static ListView list() {
        return (ListView) dialog().findViewById(R.id.LV_list);
    }

    static void tapRow(int position) {
        ListView list = list();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String rowText(int position, int id) {
        ListView list = list();
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
