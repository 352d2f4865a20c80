/*
 * Runs a five-reel slot game whose rolls are written into a three-column score table, all inside
 * one full-screen activity. A fling on the lever spends a life and spins each reel not on hold
 * through a chain of delayed Handler runnables that call down() with ever longer steps. When the
 * last reel stops, writeToTable opens the table. Tapping an open cell scores the current reels
 * into stateColumn, may unlock another cell according to the level's column type, and calls
 * calculateBonus; that either hands out three more lives and respins, or ends the level through
 * showStats once every cell is filled. Levels come from levelPattern rows, with levelCount as the
 * player's level number and levelCountCorrect as its row; the unlocked level and per-level high
 * scores are kept in the CommonPrefs shared preferences.
 */
package com.lansatia.yiamba;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own gesture listener, so the GestureDetector built in onCreate delivers flings
 * straight to onFling; the other callbacks do nothing or return false.
 */
public class Main extends Activity implements OnGestureListener{

	
	// Level table, one row per level:
	// 0 - 2 column types (0 hidden, -1 all cells open, -2 opens top down, -3 opens bottom up, -4 random cells)
	// 3 score needed to pass the level
	// 4 total column score
	// 5 number of random open cells for columns of type -4
	// 6 theme / background image 0 - 8
	
	public static int[][] levelPattern = { {-1, -1, -1, 1200, 1750},
										{0, -1, 0, 1050, 1750, 0, 0}, //tutorial
										
										{-4, -1, 0, 2400, 3500, 5, 0}, 
										{0, -4, -4, 2400, 3500, 5, 0},
										{-4, -1, -4, 3600, 5250, 5, 0},
										

										{0, -4, 0, 1150, 1750, 3, 1}, 
										{-4, -1, 0, 2400, 3500, 3, 1}, 
										{-4, 0, -4, 2350, 3500, 3, 1},
										{-4, -1, -4, 3600, 5250, 3, 1},
										
										
										{0, -4, 0, 1050, 1750, 2, 2},
										{-4, -1, 0, 2400, 3500, 2, 2},
										{-4, 0, -4, 2300, 3500, 2, 2},
										{-4, -1, -4, 3600, 5250, 2, 2},

										{0, -2, 0, 1000, 1750, 5, 3},
										{-2, -1, 0, 2400, 3500, 5, 3}, 
										{-2, -4, 0, 2400, 3500, 5, 3},
										{-2, -4, -2, 3600, 5250, 5, 3},
										
										{0, -3, 0, 1000, 1750, 5, 4},
										{0, -1, -3, 2400, 3500, 5, 4}, 
										{-3, -4, 0, 2400, 3500, 5, 4},
										{-3, -1, -3, 3500, 5250, 5, 4},
										
										{0, -4, 0, 1000, 1750, 1, 5},
										{-1, -4, 0, 2400, 3500, 1, 5}, 
										{-4, 0, -4, 2100, 3500, 1, 5},
										{-4, -1, -4, 3600, 5250, 1, 5},

										{-4, -4, -4, 3600, 5250, 5, 6},
										{-4, -4, -4, 3400, 5250, 3, 6},
										{-4, -4, -4, 3200, 5250, 2, 6},
										{-4, -4, -4, 3100, 5250, 1, 6}
									 };
	
	
	/**
	 * Highest score one column can hold: six symbol rows of at most 5 × 20 = 100 each, plus 150 +
	 * 200 + 300 + 500 for the pattern rows, giving 600 + 1150 = 1750. The total-score value of a
	 * levelPattern row is this times the number of open columns, e.g. 3500 for two.
	 */
	public static int absoluteColumnTotalScore = 1750;
	
	static public Integer[] iconsSet1 = {R.drawable.slot_0, R.drawable.slot_1, R.drawable.slot_2, R.drawable.slot_3, R.drawable.slot_4, R.drawable.slot_5};
	static public Integer[] iconsSet2 = {R.drawable.slot_1, R.drawable.slot_11, R.drawable.slot_12, R.drawable.slot_13, R.drawable.slot_14, R.drawable.slot_15};
	static public Integer[] iconsSet3 = {R.drawable.slot_20, R.drawable.slot_21, R.drawable.slot_2, R.drawable.slot_23, R.drawable.slot_24, R.drawable.slot_15};
	static public Integer[] iconsSet4 = {R.drawable.slot_1, R.drawable.slot_31, R.drawable.slot_32, R.drawable.slot_33, R.drawable.slot_24, R.drawable.slot_15};
	
	/**
	 * Indexed by the seventh value of the level row; newGame falls back to the first image when
	 * that index is past the end.
	 */
	static public Integer[] background_images = {R.drawable.background_1, R.drawable.background_2, R.drawable.background_3, R.drawable.background_4, 
													R.drawable.background_5, R.drawable.background_6, R.drawable.background_7, R.drawable.background_8,
													R.drawable.background_9};


	
	
	/**
	 * One row per symbol theme, picked by setFlipperIconSet. Each row's seven images fill the
	 * seven children of every reel in order, so a reel's displayed child index is also its symbol.
	 * The seventh image appears only from level 29 on, because down() wraps to child 6 only then.
	 */
	static public Integer[][] fruitSets = {
										{R.drawable.slot_0, R.drawable.slot_1, R.drawable.slot_2, R.drawable.slot_3, R.drawable.slot_4, R.drawable.slot_5, R.drawable.slot_death},
										{R.drawable.slot_0, R.drawable.slot_11, R.drawable.slot_12, R.drawable.slot_13, R.drawable.slot_14, R.drawable.slot_15, R.drawable.slot_death},
										{R.drawable.slot_20, R.drawable.slot_21, R.drawable.slot_2, R.drawable.slot_23, R.drawable.slot_24, R.drawable.slot_15, R.drawable.slot_death},
										{R.drawable.slot_1, R.drawable.slot_31, R.drawable.slot_32, R.drawable.slot_33, R.drawable.slot_24, R.drawable.slot_15, R.drawable.slot_death}
									};
		
	
	private ScrollView SV_table;
	RelativeLayout RL_machine;
	/**
	 * The five reels. Scoring reads getDisplayedChild() directly, so the child order set from
	 * fruitSets is what identifies a symbol.
	 */
	private ViewFlipper[] mViewFlipper = new ViewFlipper[5];
	/**
	 * Hold markers, one per reel; each is visible exactly while mHold for that reel is true,
	 * because every toggle listener and startNewDrop change both together.
	 */
	private ImageView[] IV_hold = new ImageView[5];
	/**
	 * Ten life icons; updateLives shows the first lives of them, so any count above ten still
	 * shows ten.
	 */
	private ImageView[] IV_lives = new ImageView[10];
	/**
	 * Cells of the first table column. Rows 0 to 5 score one symbol each, row 6 five different
	 * symbols, row 7 a two-and-three, row 8 four of a kind and row 9 five of a kind; the other two
	 * columns use the same rows.
	 */
	private TextView[] TV_column1 = new TextView[10];
	private TextView[] TV_column2 = new TextView[10];
	private TextView[] TV_column3 = new TextView[10];
	/**
	 * Per-column totals written by calculateBonus and blanked by setupColumn.
	 */
	TextView[] TV_sum_column = new TextView[3];	
	/**
	 * Caps above the reels; they switch to the gold image while their reel is held, and tapping
	 * one also toggles the hold.
	 */
	private ImageView[] IV_slot_up = new ImageView[5];
	/**
	 * Symbol images beside the table rows; setLevel sizes all ten as square cells, but
	 * setFlipperIconSet only sets images on the first six.
	 */
	private ImageView[] IV_tableIcons = new ImageView[10];
	
	
	private ImageView[] IV_flipper1_fruits = new ImageView[7];
	private ImageView[] IV_flipper2_fruits = new ImageView[7];
	private ImageView[] IV_flipper3_fruits = new ImageView[7];
	private ImageView[] IV_flipper4_fruits = new ImageView[7];
	private ImageView[] IV_flipper5_fruits = new ImageView[7]; 
	
	ImageView IV_lever;
	ImageView IV_gameOver;
	ImageView IV_background;
	TextView TV_activeScore;
    TextView TV_highScore;
    TextView TV_levelInfo;
    
	/**
	 * Table state per column and row. A value of zero or more is a written score (hidden columns
	 * hold 0 from the start), -1 is an open cell that accepts the next tap, and -2 is a locked
	 * cell. calculateBonus treats any negative value as not yet written.
	 */
	private int[][] stateColumn = new int[3][10];  
	
	/**
	 * Per-reel step duration in ms; it starts at mFactor and grows by mFactor on each down() call.
	 */
	private int[] mSpeed = {0, 0, 0, 0, 0};
	/**
	 * Steps left for each reel; the reel's runnable stops rescheduling once down() brings this
	 * below one.
	 */
	private int[] mCount = {0, 0, 0, 0, 0};
	/**
	 * Per-reel increment of 300 / step count, computed once in runFlipper.
	 */
	private int[] mFactor = {0, 0, 0, 0, 0};
	/**
	 * Held reels are skipped by fling spins; startNewDrop clears every hold.
	 */
	private boolean[] mHold = {false, false, false, false, false};
	/**
	 * True while a reel has a further step queued. The runnable sets it only when it reschedules,
	 * so it stays false during the delay before a reel's first step.
	 */
	private boolean[] mAnimating = new boolean[5];
	
	/**
	 * Table cells accept a click only while this is true. It is set when the last reel stops and
	 * cleared whenever a reel starts to spin.
	 */
	private boolean writeToTable = false;
	
	/**
	 * Added to the target score once per full pass of the 28 rows via (levelCount - 1) / 28 × 50.
	 * For example, level 29 uses row 1 and needs 1050 + 50 = 1100.
	 */
	private int extralevelBonus = 50;
	
	/**
	 * Help button; setLevel shows it only on level 1.
	 */
	private ImageView IV_tutorial_help;

	/**
	 * Lever hint, shown by the start dialog while the stored level is at most 1.
	 */
	private ImageView IV_tutorial_lever;
	/**
	 * Hint shown when a fling is refused because no spins are left.
	 */
	private ImageView IV_tutorial_write;
	/**
	 * Banner that slides in when the stopped reels show five of a kind.
	 */
	private ImageView IV_yiamba_win;
	
	/**
	 * Receives every touch the activity gets through onTouchEvent; only onFling acts on the
	 * result.
	 */
	private GestureDetector mDetector;
	/**
	 * Set by onPause and onResume to track whether the activity is in the foreground.
	 */
	private boolean activityinFront = true;
	
	/**
	 * Zero while no level is in play (at start and after the last cell is written), and one after
	 * newGame; onFling ignores flings while it is zero.
	 */
	int state = 0;
	/**
	 * Frame index of the lever animation, 0 to 4, reset to 0 after the last frame.
	 */
	int leverPos = 0;
	/**
	 * The level number shown to the player. It keeps growing past 28 and picks the fruit set, the
	 * bonus and the high-score key.
	 */
	int levelCount = 1;
	/**
	 * Row of levelPattern for levelCount, kept in 1 to 28. Levels above 28 wrap through levelCount
	 * % 28, with 0 mapped to 28, so level 30 uses row 2 and level 56 uses row 28.
	 */
	int levelCountCorrect = 1;
	int tutorialPos = 0;
	/**
	 * Best score of the current level, loaded in newGame and then raised and saved by
	 * calculateBonus.
	 */
	int levelHighScore;
	/**
	 * Sum of all written cells, recomputed from stateColumn on every calculateBonus call.
	 */
	int levelActiveScore;
	/**
	 * Spins left. Each fling costs one and each written cell adds three through startNewDrop, so
	 * unused spins carry over.
	 */
	int lives;
	/**
	 * Display size in pixels, read once in onCreate; setupColumn gives open columns a quarter of
	 * the width, and onCreate uses the width to place the machine.
	 */
	int screenWidth, screenHeight;
	
	
    /**
     * Hides the no-spins hint; onFling posts this two seconds after showing it.
     */
    private Runnable tutorialWriteRunnable = new Runnable() {
        public void run() { 
			IV_tutorial_write.setVisibility(ImageView.INVISIBLE);
        }
    };
    /**
     * Hides the lever hint six seconds after the start dialog shows it.
     */
    private Runnable tutorialLeverRunnable = new Runnable() {
        public void run() { 
			IV_tutorial_lever.setVisibility(ImageView.INVISIBLE);
        }
    };
    /**
     * Posted two seconds after the five-of-a-kind banner slides in.
     */
    private Runnable yiambaWinRunnable = new Runnable() {
        public void run() { 
			// The slide-out starts before the banner is hidden. A parent still draws a child that
			// has a running animation, so the banner visibly leaves before it disappears.
			IV_yiamba_win.startAnimation(outToRightAnimation());
			IV_yiamba_win.setVisibility(ImageView.INVISIBLE);
        }
    };
    
    
    
    
    /**
     * Plays the lever pull as five frames (1, 2, 3, 2, 1), reposting itself every 50 ms, so the
     * pull lasts about 200 ms after the first frame. leverPos then returns to 0 for the next pull.
     */
    private Runnable leverRunnable = new Runnable() {
        public void run() { 

        	switch (leverPos) {
                case 0:	IV_lever.setImageResource(R.drawable.lever1);
                		break;
                case 1:	IV_lever.setImageResource(R.drawable.lever2); 
                		break;
                case 2:	IV_lever.setImageResource(R.drawable.lever3);
        				break;
                case 3:	IV_lever.setImageResource(R.drawable.lever2);
        				break;
                case 4:	IV_lever.setImageResource(R.drawable.lever1);
        				break;
        	}

            leverPos++;
            // new Handler() binds to the calling thread's looper, so each frame runs on the main
            // thread like the first one.
            if (leverPos <= 4) new Handler().postDelayed(leverRunnable, 50);
            else leverPos = 0;
        }
    };
    
    
    /**
     * One step of reel 0. After down(), the step either stops the reel or queues the next step
     * after mSpeed, which down() has just lengthened. Only the last reel to stop sees
     * animationRun() return false, and it opens the table and checks for the banner; reels that
     * stop earlier keep the table closed.
     */
    private Runnable flipper0Runnable = new Runnable() {
        public void run() { 
			down(0);
			if(mCount[0] < 1) {
				mAnimating[0] = false; 
				// Checked after clearing this reel's own flag, so the reel that stops last is the
				// one that unlocks the table.
				if(!animationRun()) {
	        		writeToTable = true;
	        		ifYiambaShowEffect();
	        	}
	        	else writeToTable = false;
			} else {
				Handler handler = new Handler();
				mAnimating[0] = true;
				handler.postDelayed(flipper0Runnable, mSpeed[0]);
			}
        }
    };
    
    /**
     * Same stepping as reel 0's runnable, applied to reel 1.
     */
    private Runnable flipper1Runnable = new Runnable() {
        public void run() { 
			down(1);
			if(mCount[1] < 1) {
				mAnimating[1] = false; 
				if(!animationRun()) {
					writeToTable = true;
	        		ifYiambaShowEffect();
	        	} else writeToTable = false;
			} else  {
				Handler handler = new Handler();
				mAnimating[1] = true;
				handler.postDelayed(flipper1Runnable, mSpeed[1]);
			}
        }
    };
    
    /**
     * Same stepping as reel 0's runnable, applied to reel 2.
     */
    private Runnable flipper2Runnable = new Runnable() {
        public void run() { 
			down(2);
			if(mCount[2] < 1) {
				mAnimating[2] = false; 
				if(!animationRun()) {
	        		writeToTable = true;
	        		ifYiambaShowEffect();
	        	} else writeToTable = false;
			} else  {
				Handler handler = new Handler();
				mAnimating[2] = true;
				handler.postDelayed(flipper2Runnable, mSpeed[2]);
			}
        }
    };
    
    /**
     * Same stepping as reel 0's runnable, applied to reel 3.
     */
    private Runnable flipper3Runnable = new Runnable() {
        public void run() { 
			down(3);
			if(mCount[3] < 1) {
				mAnimating[3] = false; 
				if(!animationRun()) {
					writeToTable = true;
	        		ifYiambaShowEffect();
	        	} else writeToTable = false;
			} else  {
				Handler handler = new Handler();
				mAnimating[3] = true;
				handler.postDelayed(flipper3Runnable, mSpeed[3]);
			}
        }
    };
    
    /**
     * Same stepping as reel 0's runnable, applied to reel 4.
     */
    private Runnable flipper4Runnable = new Runnable() {
        public void run() { 
			down(4);
			if(mCount[4] < 1) {
				mAnimating[4] = false; 
				if(!animationRun()) {
					writeToTable = true;
					ifYiambaShowEffect();
	        	}
				else writeToTable = false;
			}		
			else
			{
				Handler handler = new Handler();
				mAnimating[4] = true;
				handler.postDelayed(flipper4Runnable, mSpeed[4]);
			}
        }
    };
    
    
    /**
     * Slides a view in from one parent width to the left over 500 ms, accelerating; used for the
     * five-of-a-kind banner.
     */
    private Animation inFromLeftAnimation()
    {
      Animation inFromLeft = new TranslateAnimation(
      Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, 
      Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
      inFromLeft.setDuration(500);
      inFromLeft.setInterpolator(new AccelerateInterpolator());
      return inFromLeft;
    }
    
    /**
     * Mirror of inFromLeftAnimation: moves a view from its place to one parent width to the right.
     */
    private Animation outToRightAnimation()
    {
      Animation outToRight = new TranslateAnimation(
      Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
      Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
      outToRight.setDuration(500);
      outToRight.setInterpolator(new AccelerateInterpolator());
      return outToRight;
    }
    
    /**
     * Builds the screen and wires every listener, then opens level 1 directly on a first run and
     * shifts the machine on narrow screens.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting them after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Set content
	    setContentView(R.layout.main_slot);
	    
	    SV_table = (ScrollView) findViewById(R.id.SV_table);
	    RL_machine = (RelativeLayout) findViewById(R.id.RL_machine);
	    
	    // Reel lookups; the array index is the reel number used by every per-reel array in this
	    // class.
	    mViewFlipper[0] = (ViewFlipper) findViewById(R.id.view_flipper1);
	    mViewFlipper[1] = (ViewFlipper) findViewById(R.id.view_flipper2);
	    mViewFlipper[2] = (ViewFlipper) findViewById(R.id.view_flipper3);
	    mViewFlipper[3] = (ViewFlipper) findViewById(R.id.view_flipper4);
	    mViewFlipper[4] = (ViewFlipper) findViewById(R.id.view_flipper5);
	    
	    IV_hold[0] = (ImageView) findViewById(R.id.IV_hold_1);
	    IV_hold[1] = (ImageView) findViewById(R.id.IV_hold_2);
	    IV_hold[2] = (ImageView) findViewById(R.id.IV_hold_3);
	    IV_hold[3] = (ImageView) findViewById(R.id.IV_hold_4);
	    IV_hold[4] = (ImageView) findViewById(R.id.IV_hold_5);
	    
	    IV_slot_up[0] = (ImageView) findViewById(R.id.IV_slot_up1);
	    IV_slot_up[1] = (ImageView) findViewById(R.id.IV_slot_up2);
	    IV_slot_up[2] = (ImageView) findViewById(R.id.IV_slot_up3);
	    IV_slot_up[3] = (ImageView) findViewById(R.id.IV_slot_up4);
	    IV_slot_up[4] = (ImageView) findViewById(R.id.IV_slot_up5);
	    

	    TV_column1[0] = (TextView) findViewById(R.id.TV_column1_0);
	    TV_column1[1] = (TextView) findViewById(R.id.TV_column1_1);
	    TV_column1[2] = (TextView) findViewById(R.id.TV_column1_2);
	    TV_column1[3] = (TextView) findViewById(R.id.TV_column1_3);
	    TV_column1[4] = (TextView) findViewById(R.id.TV_column1_4);
	    TV_column1[5] = (TextView) findViewById(R.id.TV_column1_5);
	    TV_column1[6] = (TextView) findViewById(R.id.TV_column1_6);
	    TV_column1[7] = (TextView) findViewById(R.id.TV_column1_7);
	    TV_column1[8] = (TextView) findViewById(R.id.TV_column1_8);
	    TV_column1[9] = (TextView) findViewById(R.id.TV_column1_9);
	    
	    TV_column2[0] = (TextView) findViewById(R.id.TV_column2_0);
	    TV_column2[1] = (TextView) findViewById(R.id.TV_column2_1);
	    TV_column2[2] = (TextView) findViewById(R.id.TV_column2_2);
	    TV_column2[3] = (TextView) findViewById(R.id.TV_column2_3);
	    TV_column2[4] = (TextView) findViewById(R.id.TV_column2_4);
	    TV_column2[5] = (TextView) findViewById(R.id.TV_column2_5);
	    TV_column2[6] = (TextView) findViewById(R.id.TV_column2_6);
	    TV_column2[7] = (TextView) findViewById(R.id.TV_column2_7);
	    TV_column2[8] = (TextView) findViewById(R.id.TV_column2_8);
	    TV_column2[9] = (TextView) findViewById(R.id.TV_column2_9);
	    
	    TV_column3[0] = (TextView) findViewById(R.id.TV_column3_0);
	    TV_column3[1] = (TextView) findViewById(R.id.TV_column3_1);
	    TV_column3[2] = (TextView) findViewById(R.id.TV_column3_2);
	    TV_column3[3] = (TextView) findViewById(R.id.TV_column3_3);
	    TV_column3[4] = (TextView) findViewById(R.id.TV_column3_4);
	    TV_column3[5] = (TextView) findViewById(R.id.TV_column3_5);
	    TV_column3[6] = (TextView) findViewById(R.id.TV_column3_6);
	    TV_column3[7] = (TextView) findViewById(R.id.TV_column3_7);
	    TV_column3[8] = (TextView) findViewById(R.id.TV_column3_8);
	    TV_column3[9] = (TextView) findViewById(R.id.TV_column3_9);
	    
	    IV_lives[0] = (ImageView) findViewById(R.id.IV_lives_0);
	    IV_lives[1] = (ImageView) findViewById(R.id.IV_lives_1);
	    IV_lives[2] = (ImageView) findViewById(R.id.IV_lives_2);
	    IV_lives[3] = (ImageView) findViewById(R.id.IV_lives_3);
	    IV_lives[4] = (ImageView) findViewById(R.id.IV_lives_4);
	    IV_lives[5] = (ImageView) findViewById(R.id.IV_lives_5);
	    IV_lives[6] = (ImageView) findViewById(R.id.IV_lives_6);
	    IV_lives[7] = (ImageView) findViewById(R.id.IV_lives_7);
	    IV_lives[8] = (ImageView) findViewById(R.id.IV_lives_8);
	    IV_lives[9] = (ImageView) findViewById(R.id.IV_lives_9);
	    
	    TV_sum_column[0] = (TextView) findViewById(R.id.TV_sum_column1);
	    TV_sum_column[1] = (TextView) findViewById(R.id.TV_sum_column2);
	    TV_sum_column[2] = (TextView) findViewById(R.id.TV_sum_column3);
	    
	    IV_gameOver = (ImageView) findViewById(R.id.IV_gameOver);
	    IV_background = (ImageView) findViewById(R.id.IV_background);
	    IV_lever = (ImageView) findViewById(R.id.IV_lever);
	    TV_activeScore = (TextView) findViewById(R.id.TV_activeScore);
	    TV_highScore = (TextView) findViewById(R.id.TV_hightScore);	    
	    
	    IV_tutorial_lever = (ImageView) findViewById(R.id.IV_tutorial_lever);
	    IV_tutorial_write = (ImageView) findViewById(R.id.IV_tutorial_write);
	    IV_tutorial_help = (ImageView) findViewById(R.id.IV_tutorial_help);
	    
	    IV_yiamba_win = (ImageView) findViewById(R.id.IV_yiamba_win);
	  
	    IV_tableIcons[0] = (ImageView) findViewById(R.id.IV_column0_0);
	    IV_tableIcons[1] = (ImageView) findViewById(R.id.IV_column0_1);
	    IV_tableIcons[2] = (ImageView) findViewById(R.id.IV_column0_2);
	    IV_tableIcons[3] = (ImageView) findViewById(R.id.IV_column0_3);
	    IV_tableIcons[4] = (ImageView) findViewById(R.id.IV_column0_4);
	    IV_tableIcons[5] = (ImageView) findViewById(R.id.IV_column0_5);
	    IV_tableIcons[6] = (ImageView) findViewById(R.id.IV_column0_6);
	    IV_tableIcons[7] = (ImageView) findViewById(R.id.IV_column0_7);
	    IV_tableIcons[8] = (ImageView) findViewById(R.id.IV_column0_8);
	    IV_tableIcons[9] = (ImageView) findViewById(R.id.IV_column0_9);
	    
	    
	    IV_flipper1_fruits[0] = (ImageView) findViewById(R.id.fruit_f1_1);
	    IV_flipper1_fruits[1] = (ImageView) findViewById(R.id.fruit_f1_2);
	    IV_flipper1_fruits[2] = (ImageView) findViewById(R.id.fruit_f1_3);
	    IV_flipper1_fruits[3] = (ImageView) findViewById(R.id.fruit_f1_4);
	    IV_flipper1_fruits[4] = (ImageView) findViewById(R.id.fruit_f1_5);
	    IV_flipper1_fruits[5] = (ImageView) findViewById(R.id.fruit_f1_6);
	    IV_flipper1_fruits[6] = (ImageView) findViewById(R.id.fruit_f1_7);
	    
	    IV_flipper2_fruits[0] = (ImageView) findViewById(R.id.fruit_f2_1);
	    IV_flipper2_fruits[1] = (ImageView) findViewById(R.id.fruit_f2_2);
	    IV_flipper2_fruits[2] = (ImageView) findViewById(R.id.fruit_f2_3);
	    IV_flipper2_fruits[3] = (ImageView) findViewById(R.id.fruit_f2_4);
	    IV_flipper2_fruits[4] = (ImageView) findViewById(R.id.fruit_f2_5);
	    IV_flipper2_fruits[5] = (ImageView) findViewById(R.id.fruit_f2_6);
	    IV_flipper2_fruits[6] = (ImageView) findViewById(R.id.fruit_f2_7);
	    
	    IV_flipper3_fruits[0] = (ImageView) findViewById(R.id.fruit_f3_1);
	    IV_flipper3_fruits[1] = (ImageView) findViewById(R.id.fruit_f3_2);
	    IV_flipper3_fruits[2] = (ImageView) findViewById(R.id.fruit_f3_3);
	    IV_flipper3_fruits[3] = (ImageView) findViewById(R.id.fruit_f3_4);
	    IV_flipper3_fruits[4] = (ImageView) findViewById(R.id.fruit_f3_5);
	    IV_flipper3_fruits[5] = (ImageView) findViewById(R.id.fruit_f3_6);
	    IV_flipper3_fruits[6] = (ImageView) findViewById(R.id.fruit_f3_7);
	    
	    IV_flipper4_fruits[0] = (ImageView) findViewById(R.id.fruit_f4_1);
	    IV_flipper4_fruits[1] = (ImageView) findViewById(R.id.fruit_f4_2);
	    IV_flipper4_fruits[2] = (ImageView) findViewById(R.id.fruit_f4_3);
	    IV_flipper4_fruits[3] = (ImageView) findViewById(R.id.fruit_f4_4);
	    IV_flipper4_fruits[4] = (ImageView) findViewById(R.id.fruit_f4_5);
	    IV_flipper4_fruits[5] = (ImageView) findViewById(R.id.fruit_f4_6);
	    IV_flipper4_fruits[6] = (ImageView) findViewById(R.id.fruit_f4_7);
	    
	    IV_flipper5_fruits[0] = (ImageView) findViewById(R.id.fruit_f5_1);
	    IV_flipper5_fruits[1] = (ImageView) findViewById(R.id.fruit_f5_2);
	    IV_flipper5_fruits[2] = (ImageView) findViewById(R.id.fruit_f5_3);
	    IV_flipper5_fruits[3] = (ImageView) findViewById(R.id.fruit_f5_4);
	    IV_flipper5_fruits[4] = (ImageView) findViewById(R.id.fruit_f5_5);
	    IV_flipper5_fruits[5] = (ImageView) findViewById(R.id.fruit_f5_6);
	    IV_flipper5_fruits[6] = (ImageView) findViewById(R.id.fruit_f5_7);
	    
	    TV_levelInfo = (TextView) findViewById(R.id.TV_levelInfo);
	    
	    // Full display size in pixels, which the later layout math depends on.
	    Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    screenWidth = size.x;
	    screenHeight = size.y;
	    
	    
	   
		
	    // Show menu
        ImageView IV_game = (ImageView) this.findViewById(R.id.IV_game);
        // The game image opens the main menu.
        IV_game.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		    	showMenu();
			}
        });
        
	    // Show help
        IV_tutorial_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		    	showHelp();
			}
        });
	    
	    
		// Tap handler for column 1 cells; the handlers for columns 2 and 3 repeat it with their
		// own stateColumn row and column type.
		for (int i=0; i <= 9; i++)
		{
			final int index = i;
			TV_column1[index].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// Taps are ignored while the table is closed, which covers reels still moving
					// and the respin a write triggers. They are also ignored for locked, written
					// or hidden cells.
					if(!writeToTable) return;
					if(stateColumn[0][index] != -1) return;
					
					// Rows 0 to 5 score 20 points per reel showing that symbol. For example, three
					// reels on symbol 2 give 60 in row 2, and no matching reel gives 0.
					if(index <= 5)
					{
						int counter = 0;
						for(int y = 0; y <= 4; y++)
						{
							if(index == mViewFlipper[y].getDisplayedChild()) counter++;
						}
						stateColumn[0][index] = counter*20;
					} 
					else
					
					if(index == 6)
					{
						// Pattern rows score a fixed 150, 200, 300 or 500 when the reels match;
						// otherwise the cell is still used up and written as 0.
						if(differentCheck() == true) stateColumn[0][index] = 150;
						else stateColumn[0][index] = 0; 
					}
					else 
					
					if(index == 7)
					{
						if(twoThreeCheck() == true) stateColumn[0][index] = 200;
						else stateColumn[0][index] = 0; 
					}
					
					if(index == 8)
					{
						if(fourCheck() == true) stateColumn[0][index] = 300;
						else stateColumn[0][index] = 0; 
					}
					
					if(index == 9)
					{
						if(yiambaCheck() == true) stateColumn[0][index] = 500;
						else stateColumn[0][index] = 0; 
					}
					
					// The written cell is drawn inactive, and since its state is now zero or more
					// it cannot be tapped again.
					TV_column1[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_inactive_1));
					TV_column1[index].setText("" + stateColumn[0][index]); 
					
					// The column type decides which cell opens next. A top-down column opens the
					// row below, a bottom-up column the row above, and a random column a random
					// locked row. The last row of a top-down column and the first row of a
					// bottom-up column open nothing, which leaves that column complete.
					if(levelPattern[levelCountCorrect][0] == -2)
					{						
						if(index < 9)
						{
							stateColumn[0][index+1] = -1;
							TV_column1[index+1].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
						}
					} else if(levelPattern[levelCountCorrect][0] == -3)
					{
						if(index > 0)
						{
							stateColumn[0][index-1] = -1;
							TV_column1[index-1].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
						}
					} else if(levelPattern[levelCountCorrect][0] == -4)
					{
						// Does nothing when no locked cell remains.
						setRandomEmptyCell(0);	
					}
					
					// Zero means cells remain, so the player gets three spins and a fresh roll.
					// startNewDrop clears every hold first, so all five reels spin here. When the
					// table is full, calculateBonus has already opened the results dialog.
					if( calculateBonus() == 0) 
					{
						startNewDrop();
						for (int i=0; i <= 4; i++) if(!mHold[i]) runFlipper(i, 4000); 
					}
				}
			});
		}
		
		// Column 2 handler, following the same rules with stateColumn row 1 and the level row's
		// second value.
		for (int i=0; i <= 9; i++)
		{
			final int index = i;
			TV_column2[index].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if(!writeToTable) return;
					if(stateColumn[1][index] != -1) return;
					
					if(index <= 5)
					{
						int counter = 0;
						for(int y = 0; y <= 4; y++)
						{
							if(index == mViewFlipper[y].getDisplayedChild()) counter++;
						}
						stateColumn[1][index] = counter*20;
					}
					else 
					
					if(index == 6)
					{
						if(differentCheck() == true) stateColumn[1][index] = 150;
						else stateColumn[1][index] = 0; 
					}
					else 
					
					if(index == 7)
					{
						if(twoThreeCheck() == true) stateColumn[1][index] = 200;
						else stateColumn[1][index] = 0; 
					}
					
					if(index == 8)
					{
						if(fourCheck() == true) stateColumn[1][index] = 300;
						else stateColumn[1][index] = 0; 
					}
					
					if(index == 9)
					{
						if(yiambaCheck() == true) stateColumn[1][index] = 500;
						else stateColumn[1][index] = 0; 
					}
					
					TV_column2[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_inactive_1));
					TV_column2[index].setText("" + stateColumn[1][index]); 
					
					if(levelPattern[levelCountCorrect][1] == -2)
					{
						if(index < 9)
						{
							stateColumn[1][index+1] = -1;
							TV_column2[index+1].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
						}
					} else if(levelPattern[levelCountCorrect][1] == -3)
					{
						if(index > 0)
						{
							stateColumn[1][index-1] = -1;
							TV_column2[index-1].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
						}
					} else if(levelPattern[levelCountCorrect][1] == -4)
					{
						setRandomEmptyCell(1);
						Log.d("error", "setRandomEmptyCell(1)");
					}
					
					if( calculateBonus() == 0) 
					{
						startNewDrop();
						for (int i=0; i <= 4; i++) if(!mHold[i]) runFlipper(i, 4000); 
					}
				}
			});
		}
		
		// Column 3 handler, following the same rules with stateColumn row 2 and the level row's
		// third value.
		for (int i=0; i <= 9; i++)
		{
			final int index = i;
			TV_column3[index].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if(!writeToTable) return;
					if(stateColumn[2][index] != -1) return;
					
					if(index <= 5)
					{
						int counter = 0;
						for(int y = 0; y <= 4; y++)
						{
							if(index == mViewFlipper[y].getDisplayedChild()) counter++;
						}
						stateColumn[2][index] = counter*20;
					}
					else 
					
					if(index == 6)
					{
						if(differentCheck() == true) stateColumn[2][index] = 150;
						else stateColumn[2][index] = 0; 
					}
					else 
					
					if(index == 7)
					{
						if(twoThreeCheck() == true) stateColumn[2][index] = 200;
						else stateColumn[2][index] = 0; 
					}
					
					if(index == 8)
					{
						if(fourCheck() == true) stateColumn[2][index] = 300;
						else stateColumn[2][index] = 0; 
					}
					
					if(index == 9)
					{
						if(yiambaCheck() == true) stateColumn[2][index] = 500;
						else stateColumn[2][index] = 0; 
					}
					
					TV_column3[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_inactive_1));
					TV_column3[index].setText("" + stateColumn[2][index]); 
					
					if(levelPattern[levelCountCorrect][2] == -2)
					{
						if(index < 9)
						{
							stateColumn[2][index+1] = -1;
							TV_column3[index+1].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
							Log.d("error", "--------- 2");
						}
					} else if(levelPattern[levelCountCorrect][2] == -3)
					{
						if(index > 0)
						{
							stateColumn[2][index-1] = -1;
							TV_column3[index-1].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
						}
					} else if(levelPattern[levelCountCorrect][2] == -4)
					{
						setRandomEmptyCell(2);
					}
					
					if( calculateBonus() == 0) 
					{
						startNewDrop();
						for (int i=0; i <= 4; i++) if(!mHold[i]) runFlipper(i, 4000); 
					}
				}
			});
		}
		
		// flippers
		for(int i=0; i <= 4; i++)
		{
			final int index = i;
			// Tapping a reel toggles its hold. The cap and marker listeners below do the same,
			// keeping mHold, the marker and the cap image in step.
			mViewFlipper[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if(mHold[index]) 
					{
						IV_hold[index].setVisibility(ImageView.INVISIBLE);
						IV_slot_up[index].setImageResource(R.drawable.slot_up);
						mHold[index] = false;
					}
					else 
					{
						IV_hold[index].setVisibility(ImageView.VISIBLE);
						IV_slot_up[index].setImageResource(R.drawable.slot_up_gold);
						mHold[index] = true;
					}
				}
				
			});
		}
		
		// slot_up
		for(int i=0; i <= 4; i++)
		{
			final int index = i;
			// Same hold toggle as tapping the reel itself.
			IV_slot_up[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if(mHold[index]) 
					{
						IV_hold[index].setVisibility(ImageView.INVISIBLE);
						IV_slot_up[index].setImageResource(R.drawable.slot_up);
						mHold[index] = false;
					}
					else 
					{
						IV_hold[index].setVisibility(ImageView.VISIBLE);
						IV_slot_up[index].setImageResource(R.drawable.slot_up_gold);
						mHold[index] = true;
					}
				}
				
			});
		}
		
		// hold
		for(int i=0; i <= 4; i++)
		{
			final int index = i;
			// Same hold toggle as tapping the reel itself.
			IV_hold[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if(mHold[index]) 
					{
						IV_hold[index].setVisibility(ImageView.INVISIBLE);
						IV_slot_up[index].setImageResource(R.drawable.slot_up);
						mHold[index] = false;
					}
					else 
					{
						IV_hold[index].setVisibility(ImageView.VISIBLE);
						IV_slot_up[index].setImageResource(R.drawable.slot_up_gold);
						mHold[index] = true;
					}
				}
				
			});
		}
    
		// detektor                  
				mDetector = new GestureDetector(this);
				
				
				// hidden button that unlocks all levels
				Button button1 = (Button) findViewById(R.id.button1);
				// Hidden at start; a click stores 100 as the unlocked level, so the level list
				// then offers levels 1 to 100.
				button1.setVisibility(Button.INVISIBLE);
				
				button1.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						saveUserLevel(100);
						Toast.makeText(Main.this, "level 28", Toast.LENGTH_SHORT).show();
					}
				});
				
				
				
				// Zero means nothing has been saved yet, i.e. a first launch, so level 1 starts
				// directly; otherwise the player starts from the menu.
				if(loadUserLevel() == 0) 
				{
					levelCount = 1;
					levelCountCorrect = 1;
					showStartLevel();	
				}
				
				float machineWidth = dpToPx(276);
				float machineStartX = dpToPx(24);
				
				// Centres a 276 dp machine. When the margin on each side is under 50 dp, the
				// machine and lever are moved left by the shortfall. For example, a 320 px screen
				// at density 1 leaves (320 - 276) / 2 = 22, so both move to x = -28.
				float machineStartMinus = (screenWidth - machineWidth)/2;
				if(machineStartMinus < dpToPx(50))
				{
					RL_machine.setX(-(dpToPx(50)-machineStartMinus));
					IV_lever.setX(-(dpToPx(50)-machineStartMinus));
				}
    }
    
    
    protected void onPause()
    {
      super.onPause();
      activityinFront = false;
    }
    protected void onResume()
    {  
      super.onResume();     
      activityinFront = true;
    }
    
    
    
    /**
     * Chooses the symbol theme from the player's level, four levels per theme: 1–4 use row 0, 5–8
     * row 1, 9–12 row 2 and 13–16 row 3. From 17 on the index exceeds 3 and falls back to row 0
     * (level 20 gives 19 / 4 = 4). Every reel gets all seven images, while the table icons get
     * only the first six.
     */
    private void setFlipperIconSet(int levelCount)
    {
    	int levelSet = ((levelCount-1)/4);
    	if(levelSet > 3) levelSet=0;
    	for(int i = 0; i <= 6; i++)
    	{
    		IV_flipper1_fruits[i].setImageResource(fruitSets[levelSet][i]);
    		IV_flipper2_fruits[i].setImageResource(fruitSets[levelSet][i]);
    		IV_flipper3_fruits[i].setImageResource(fruitSets[levelSet][i]);
    		IV_flipper4_fruits[i].setImageResource(fruitSets[levelSet][i]);
    		IV_flipper5_fruits[i].setImageResource(fruitSets[levelSet][i]);
    	}
    	
    	for(int i = 0; i <= 5; i++)
    	{
    		IV_tableIcons[i].setImageResource(fruitSets[levelSet][i]);
    	}
    	
    	
    	
    }
    
    
    
    
    
    /**
     * Lays out one table column for a levelPattern column type and resets its stateColumn row.
     * Hidden columns (type 0) shrink to 1 px wide and hold 0 in every cell, so they count as
     * written and can't be tapped; the other types are a quarter of the screen wide. Only open
     * cells get the active border. The sum is cleared, and a random-cells column then opens as
     * many cells as the level row's sixth value says.
     */
    private void setupColumn(int column, int type)
    {
    	TextView TV;
    	
    	for(int i = 0; i <= 9; i++)
    	{
    		TV = null;
    		switch (column)
			{
    			case 0: TV = TV_column1[i]; break; 
    			case 1: TV = TV_column2[i]; break;
    			case 2: TV = TV_column3[i]; break;
			}
    		
    		if (type == 0) 
    		{
    			stateColumn[column][i] = 0; // inaktiven stolpec
    			TV.getLayoutParams().width = 1;
    			TV.requestLayout();
    		} else if (type == -1) 
    		{
    			stateColumn[column][i] = -1; // aktiven stolpec
    			TV.getLayoutParams().width = screenWidth/4;
    			TV.requestLayout();
    		} else if (type == -2) 
    		{
    			if(i == 0) stateColumn[column][i] = -1; // open cell
    			else stateColumn[column][i] = -2; // locked cell
    			TV.getLayoutParams().width = screenWidth/4;
    			TV.requestLayout();
    		} else if (type == -3) 
    		{
    			if(i == 9) stateColumn[column][i] = -1; // open cell
    			else stateColumn[column][i] = -2; // locked cell
    			TV.getLayoutParams().width = screenWidth/4;
    			TV.requestLayout();
    		} else if (type == -4) 
    		{
    			stateColumn[column][i] = -2; // locked cell
    			TV.getLayoutParams().width = screenWidth/4;
    			TV.requestLayout();
    		} 
    		if(stateColumn[column][i] == -1) TV.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
    		else TV.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_inactive_1));
    	}
    	TV_sum_column[column].setText(""); 
    	
    	// Runs after the loop, because setRandomEmptyCell picks among cells already marked -2.
    	if (type == -4) 
		{
			int randomOpenCells = levelPattern[levelCountCorrect][5];
			for(int i = 0; i < randomOpenCells ; i++)
			{
				setRandomEmptyCell(column);
			}
		} 
    }
    
    /**
     * Opens one randomly chosen locked cell of a column and returns its row, or -1 when no locked
     * cell is left. Each locked row has an equal chance: with locked rows 2, 5 and 7, each is
     * picked a third of the time.
     */
    private int setRandomEmptyCell(int column)
    {
    	int index = -1;
		ArrayList<Integer> emptyCells = new ArrayList<Integer>(10);
    	for(int j = 0; j <= 9; j++)
		{
			if(stateColumn[column][j] == -2) emptyCells.add(j);
		}
		
		Log.d("error", "emptyCells.size()=" + emptyCells.size());
    	if(emptyCells.size() == 0) return -1;
		
		index = emptyCells.get(new Random().nextInt(emptyCells.size()));
		
		TextView TV = null;
		
		switch (column)
		{
			case 0: TV = TV_column1[index]; break; 
			case 1: TV = TV_column2[index]; break;
			case 2: TV = TV_column3[index]; break;
		}
		
		stateColumn[column][index] = -1;
		if ( TV != null) TV.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_cell_active_1));
    	
    	return index;
    }
    
    /**
     * Prepares the table and reels for levelCountCorrect's row. It configures the three columns,
     * shows the help button only on level 1, sizes the cells, sets the symbol theme and resets any
     * left shift of the machine.
     */
    private void setLevel()
    {
    	setupColumn(0, levelPattern[levelCountCorrect][0]);
    	setupColumn(1, levelPattern[levelCountCorrect][1]);
    	setupColumn(2, levelPattern[levelCountCorrect][2]);
    	
    	if(levelCount > 1) IV_tutorial_help.setVisibility(ImageView.INVISIBLE);
    	else IV_tutorial_help.setVisibility(ImageView.VISIBLE);
    	
		float  tableY = SV_table.getY();
    	// Cell height is a twelfth of the space from the table's top to the screen bottom, so the
    	// ten rows take ten twelfths of it. For example, (800 - 320) / 12 = 40 px. The table icons
    	// are made square at that size.
    	float  cellHeight = (screenHeight - tableY)/12;
    	
    	for (int i = 0; i <= 9; i++)
    	{	
    		TV_column1[i].getLayoutParams().height = (int)cellHeight;
			TV_column1[i].requestLayout();
			TV_column2[i].getLayoutParams().height = (int)cellHeight;
			TV_column2[i].requestLayout();
			TV_column3[i].getLayoutParams().height = (int)cellHeight;
			TV_column3[i].requestLayout();
			
			IV_tableIcons[i].getLayoutParams().height = (int)cellHeight;
			IV_tableIcons[i].getLayoutParams().width = (int)cellHeight;
			IV_tableIcons[i].requestLayout();
			
    	}
    	
    	
    	setFlipperIconSet(levelCount);
    	

    	// Undoes the left shift onCreate applies on narrow screens: the machine returns to x = 0
    	// and the lever is placed at the machine's right edge.
    	if(RL_machine.getX() < 0)
    	{
    		RL_machine.setX(0);
    		IV_lever.setX(RL_machine.getWidth());
    	}
    }
    
    
    
    /**
     * True while any reel has a further step queued. The reel runnables use it to find the last
     * reel to stop, and onFling uses it to refuse a new pull.
     */
    public boolean animationRun()
    {
    	for (int i = 0; i <=4; i++)
    	{
    		if(mAnimating[i]) {
    			return true;
    		}
    	}
    	return false;
    }

	/**
	 * Forwards every touch the activity receives to the gesture detector.
	 */
	public boolean onTouchEvent(MotionEvent me) 
	{
	    return mDetector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Starts a spin from a fling that begins at or right of the lever's left edge. It is refused
	 * when no level is running, when no spins are left (a hint then shows for two seconds), or
	 * while any reel is still queued to step. A spin plays the lever animation, spends one life
	 * and spins each reel not on hold.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		if(state == 0) return true;
		
		if(lives == 0)
		{
			IV_tutorial_write.setVisibility(ImageView.VISIBLE);
			new Handler().postDelayed(tutorialWriteRunnable, 2000);
			return true;
		}
		
		if(animationRun()) return true;
		
		// the fling has to start on the lever
		if(e1.getX() < IV_lever.getX()) return true;
		
		try
		{
			new Handler().postDelayed(leverRunnable, 0);
			lives--;
			updateLives();
			
			// Slow and upward flings are raised to 300 so that every reel steps at least once.
			if(velocityY < 300) velocityY = 300;
			
			// A faster downward fling gives more steps: 3000 yields 10 plus a random 0 to 5.
			for (int i=0; i <= 4; i++) if(!mHold[i]) runFlipper(i, velocityY);
		}
		catch (ArithmeticException ex) {}
		
	    return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}	
    
    
    
    /**
     * Sets up one reel's spin. The step count is |velocity| / 300 plus a random 0 to 5, so 4000
     * gives 13 to 18 steps. The step time starts at 300 / count ms and grows by that much each
     * step. For example, 15 steps give durations of 40, 60, … up to 320 ms. The table stays locked
     * until the reels stop.
     */
    public void runFlipper(int flipperIndex, float velocityY)
    {
    	// Closes the table at once, so no cell can be scored from a reel that is still turning.
    	writeToTable = false;
		int randomSteps = new Random().nextInt(6);
		
    	// The cast applies to the absolute value before the integer division, so 4000 gives 13.
    	// Any velocity of at least 300 gives a count of at least 1, which keeps the two divisions
    	// below from dividing by zero.
    	mCount[flipperIndex] = (int)Math.abs(velocityY)/300 + randomSteps;
    	mFactor[flipperIndex] = 300/mCount[flipperIndex];
    	mSpeed[flipperIndex] = 300/mCount[flipperIndex];
    	


    	
        // The first step waits the initial mSpeed, e.g. 20 ms for 15 steps.
        Handler handler = new Handler();
        switch(flipperIndex)
        {
        	case 0: handler.postDelayed(flipper0Runnable, mSpeed[flipperIndex]); break;
        	case 1: handler.postDelayed(flipper1Runnable, mSpeed[flipperIndex]); break;
        	case 2: handler.postDelayed(flipper2Runnable, mSpeed[flipperIndex]); break;
        	case 3: handler.postDelayed(flipper3Runnable, mSpeed[flipperIndex]); break;
        	case 4: handler.postDelayed(flipper4Runnable, mSpeed[flipperIndex]); break;
        }
    }
    
    
    
    
    
   
    
    /**
     * Advances a reel by one symbol. It counts a step off and lengthens the step time, then slides
     * the current symbol down out of view while the previous child drops in from above, both
     * taking the new mSpeed. Children run backwards (5, 4, …, 0, then 5 again); from level 29 on
     * the wrap goes to 6, so the seventh symbol joins the cycle.
     */
    private void down(int flipperIndex) {
    	mCount[flipperIndex] = mCount[flipperIndex]-1;
    	mSpeed[flipperIndex] = mSpeed[flipperIndex] + mFactor[flipperIndex];
    	Animation outDown = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.00f
    			);
    	outDown.setInterpolator(new AccelerateInterpolator());
    	outDown.setDuration(mSpeed[flipperIndex]);
    	
    	Animation inFromAbove = new TranslateAnimation(
    			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
    			Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f);
    	
    	inFromAbove.setInterpolator(new AccelerateInterpolator());
    	inFromAbove.setDuration(mSpeed[flipperIndex]); 	
    	
    	// Clears any animation left from the previous step before the new in and out animations
    	// are set.
    	mViewFlipper[flipperIndex].clearAnimation();
    	mViewFlipper[flipperIndex].setInAnimation(inFromAbove);
    	mViewFlipper[flipperIndex].setOutAnimation(outDown);
    	
    	if(mViewFlipper[flipperIndex].getDisplayedChild() == 0) 
    	{
    		if(levelCount < 29) mViewFlipper[flipperIndex].setDisplayedChild(5);
    		else mViewFlipper[flipperIndex].setDisplayedChild(6);
    	}
    	else
    	{
    		mViewFlipper[flipperIndex].showPrevious();
    	}
    }
    
    
    
    
    /**
     * Reads each reel's displayed child. For each symbol index 0 to 6 it counts the reels showing
     * it, and fails as soon as any count is above one.
     */
    public boolean differentCheck()
    {
    	int[] result = {0,0,0,0,0};
    	
    	for(int index = 0; index <= 4; index++) 
		{
			result[index] = mViewFlipper[index].getDisplayedChild();
		}
		
    	// Loops over all seven symbol indices, so the seventh symbol counts too. For example, 0,
    	// 1, 2, 3, 5 passes and 0, 1, 2, 2, 5 fails on symbol 2.
    	for(int y = 0; y <= 6; y++)
    	{
    		int counter1 = 0;
    		for(int i1 = 0; i1 <= 4; i1++)
    		{
    			if(y == result[i1]) counter1++;
    		}
    		if(counter1 > 1) return false;
    	}
    	
    	return true;
    }
    
    /**
     * Counts the reels equal to reel 0. The second value is the last reel that differs from reel
     * 0, and the two counts must make five. For example, 1,1,2,2,2 gives counts 2 and 3 and passes,
     * and 1,1,3,2,2 gives 2 and 2 and fails.
     */
    public boolean twoThreeCheck()
    {
    	int[] result = {0,0,0,0,0};
    	for(int index = 0; index <= 4; index++) result[index] = mViewFlipper[index].getDisplayedChild();
    	
		int counter1 = 0;
		int counter2 = 0;
		int otherSymbol = -1;
		
		for(int i = 0; i <= 4; i++)
		{
			if(result[0] == result[i]) counter1++;		
			else otherSymbol = result[i];
		}
		
		// Rejects a reel 0 symbol that appears alone, four times or five times; the remaining
		// reels must then all match the one other symbol.
		if(counter1 < 2 || counter1 > 3) return false;
		
		for(int i1 = 0; i1 <= 4; i1++) 
		{	
			if(otherSymbol == result[i1]) counter2++;
		}
		
		if(counter1 + counter2 != 5) return false;
		
		
    	return true;
    }
    
    /**
     * True when four or five reels agree. If reel 0 is among them, counter1 reaches 4 or 5.
     * Otherwise reel 0 is the odd one out, and the last differing reel's symbol must appear four
     * times; e.g. 3, 1, 1, 1, 1 gives counter1 = 1 and counter2 = 4.
     */
    public boolean fourCheck()
    {
    	int[] result = {0,0,0,0,0};
    	for(int index=0; index <= 4; index++) result[index] = mViewFlipper[index].getDisplayedChild();
    	
		int counter1 = 0;
		int counter2 = 0;
		int otherSymbol = -1;
		
		for(int i = 0; i <= 4; i++)
		{
			if(result[0] == result[i]) counter1++;
			else otherSymbol = result[i];
		}
		
		if(counter1 >= 4) return true;
		
		for(int i1 = 0; i1 <= 4; i1++) if(otherSymbol == result[i1]) counter2++;
		
		if(counter2 == 4) return true;
		
    	return false;
    }
    /**
     * True only when all five reels show reel 0's symbol; it decides both the 500-point row and
     * the banner.
     */
    public boolean yiambaCheck()
    {
    	int[] result = {0,0,0,0,0};
    	for(int index=0; index <= 4; index++) result[index] = mViewFlipper[index].getDisplayedChild();
    	
    	int counter = 0;
		for(int i = 0; i <= 4; i++)
		{
			if(result[0] == result[i]) counter++;
		}
		
		if(counter == 5) return true;
		
    	return false;
    }
    
    
	

    
    /**
     * Starts a level from a clean state. The high score is loaded after setLevel and before the
     * first calculateBonus, which compares against it. startNewDrop gives the first three spins
     * after lives was zeroed, and the opening spin at velocity 4000 means the table opens on
     * rolled reels before any fling.
     */
    public void newGame(int newLevelCount)
    {
    	levelActiveScore = 0;
    	lives = 0;
    	TV_levelInfo.setText(getResources().getString(R.string.level) + " " + newLevelCount);
    
    	setLevel();
    	
    	
    	levelHighScore = loadHighScore(newLevelCount);
    	
    	state = 1;
    	TV_activeScore.setText("");
		TV_highScore.setText("" + levelHighScore); 
    	
    	IV_gameOver.setVisibility(ImageView.INVISIBLE);
    	
    	for(int i=0; i <= 9; i++)
		{
    		TV_column1[i].setText("");
    		TV_column2[i].setText("");
    		TV_column3[i].setText("");
		}
    	
    	
    	int currentImageID = levelPattern[levelCountCorrect][6];
    	// Background index from the level row's seventh value, falling back to the first image
    	// when it is out of range.
    	if(currentImageID < background_images.length) IV_background.setImageResource(background_images[currentImageID]);
    	else IV_background.setImageResource(background_images[0]);
    	
    	
    	startNewDrop();
    	for (int i=0; i <= 4; i++) if(!mHold[i]) runFlipper(i, 4000); 
    }
    
    
    /**
     * Recomputes all three column sums from scratch, shows them with the level total, and saves a
     * new high score as soon as the total beats it. Any negative cell, open or locked, means the
     * table isn't full. When none remain, play stops (state 0), the results dialog opens and 1 is
     * returned; otherwise 0. High scores are keyed by levelCount, so a row replayed after level 28
     * keeps its own record.
     */
    public int calculateBonus()
    {
    	int column1 = 0;
    	int column2 = 0;
    	int column3 = 0;
    	
    	int writeAllCells = 1;
    	
    	for(int i = 0; i <= 9; i++)
    	{
    		if(stateColumn[0][i] >= 0) column1 = column1 + stateColumn[0][i];
    		else writeAllCells = 0;
    		
    		if(stateColumn[1][i] >= 0) column2 = column2 + stateColumn[1][i];
    		else writeAllCells = 0;
    		
    		if(stateColumn[2][i] >= 0) column3 = column3 + stateColumn[2][i];
    		else writeAllCells = 0;
    	}
    	
    	levelActiveScore = column1 + column2 + column3;
    	TV_sum_column[0].setText(""+column1); 
    	TV_sum_column[1].setText(""+column2); 
    	TV_sum_column[2].setText(""+column3); 
    	TV_activeScore.setText("" + levelActiveScore); 
    	
    	if(levelActiveScore > levelHighScore) 
    	{
    		levelHighScore = levelActiveScore;
    		TV_highScore.setText("" + levelHighScore); 
    		saveHighScore(levelCount, levelHighScore);
    	}
    	
    	if(writeAllCells == 1)
    	{
    		state = 0;
    		showStats();
    		return 1;
    	}
    	else return 0;
    }
    
    /**
     * Prepares the next roll: it adds three spins, clears every hold with its marker and cap
     * image, and closes the table until the reels stop. Each caller spins the reels right after
     * it.
     */
    public void startNewDrop()
    {
    	lives = lives + 3;
		updateLives();
		
    	for (int i=0; i <= 4; i++){
    		IV_hold[i].setVisibility(ImageView.INVISIBLE);
    		IV_slot_up[i].setImageResource(R.drawable.slot_up);
    		mHold[i] = false;	
    	}
    	
		writeToTable = false;
    }
    
    /**
     * Shows the first lives icons and hides the rest; e.g. 4 shows icons 0 to 3.
     */
    public void updateLives()
    {
    	for(int i = 0; i <= 9; i++)
    	{
    		if(i < lives) IV_lives[i].setVisibility(ImageView.VISIBLE);
    		else IV_lives[i].setVisibility(ImageView.INVISIBLE);
    	}
    }
    
    /**
     * Slides in the five-of-a-kind banner when the stopped reels all match, and schedules its exit
     * two seconds later. Only the runnable of the last reel to stop calls this.
     */
    private void ifYiambaShowEffect()
    {
    	if(yiambaCheck() == true)
		{
    		IV_yiamba_win.startAnimation(inFromLeftAnimation());
    		IV_yiamba_win.setVisibility(ImageView.VISIBLE);
    		new Handler().postDelayed(yiambaWinRunnable, 2000);
		}
    }
    
    
    // -----------------------------------
    // Dialogs
    // -----------------------------------
    public void showMenu()  {
		// Main menu dialog. The list position selects the action, so the four strings must stay in
		// this order. New game opens the level list once more than level 1 is unlocked, and
		// otherwise goes straight to level 1; exit ends the process.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main_menu_list);
        
        final ListView LV = (ListView) dialog.findViewById(R.id.LV_list);
        Resources res = getResources();
        ArrayList<String> menuItems = new ArrayList<String>();
        menuItems.add (res.getString(R.string.menu_new)); 
        menuItems.add (res.getString(R.string.menu_info));
        menuItems.add (res.getString(R.string.menu_help));
        menuItems.add (res.getString(R.string.menu_exit));
          
        
        ListAdapterText adapter = new ListAdapterText(this, menuItems);
        LV.setAdapter(adapter);
        
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        	{
        		dialog.dismiss();
		        switch(position) 
		        {
		        	case 0: 
		        		
		        		if(loadUserLevel() > 1)
						{
							showSelectLevel();	
						}
						else
						{
							levelCount = 1;
							levelCountCorrect = 1;
							showStartLevel();	
						}
		        		break;
		        	case 1: showAbout(); break;
					case 2: showHelp(); break;
		        	case 3: System.exit(0); break;
		        }
		 	}
		});
        dialog.show();
	}
    
    
    /**
     * Lists every unlocked level, from 1 up to the stored count, each with its saved high score.
     * Picking position p starts level p + 1 after mapping it to a row in 1 to 28; e.g. position 29
     * is level 30 and row 2.
     */
    public void showSelectLevel()  {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main_menu_list);
        
        final ListView LV = (ListView) dialog.findViewById(R.id.LV_list);
        
        ArrayList<ClassLevelSelect> levelSelectItems = new ArrayList<ClassLevelSelect>();
        
        int userLevel = loadUserLevel();
        
        for(int i = 1 ; i <= userLevel; i++) levelSelectItems.add(new ClassLevelSelect(i, loadHighScore(i))); 
        
        
        ListAdapterLevelSelect adapter = new ListAdapterLevelSelect(this, levelSelectItems);
        LV.setAdapter(adapter);
        
        
        
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        	{
        		dialog.dismiss();
        		levelCount = (position+1);
        		levelCountCorrect = levelCount;
        		
        		if(levelCount > 28) {	
            	
        			//correct level number according to levelPattern size
            		levelCountCorrect = (levelCount) % 28;	
            	}
        		
            	if(levelCountCorrect==0) levelCountCorrect = 28;
        		
        		showStartLevel();
		 	}
		});
        dialog.show();
    }
	
    /**
     * Results dialog after the table fills. The target is the row's pass score plus 50 per
     * completed pass of 28 levels, so level 30 needs 2400 + 50 = 2450. On a pass, levelCount
     * advances and its row is recomputed, so the button opens the next level; on a loss it reopens
     * the same level. Cancelling the dialog leaves state at 0, so no spin is possible until a
     * level is started from the menu.
     */
    public void showStats() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stats);
        dialog.setCancelable(true);
        
        ImageView IV_win = (ImageView) dialog.findViewById(R.id.IV_win);
        TextView TV_userScore = (TextView) dialog.findViewById(R.id.TV_userScore);
        TextView TV_levelScore = (TextView) dialog.findViewById(R.id.TV_levelScore);
        TextView TV_unlockLevel = (TextView) dialog.findViewById(R.id.TV_unlockLevel);
        ImageView IV_ok = (ImageView) dialog.findViewById(R.id.IV_ok);
        
        
        int bonus = ((levelCount-1)/28)*extralevelBonus;
        int score = levelPattern[levelCountCorrect][3] + bonus;
        if(levelActiveScore >= score) 
        {
        	IV_ok.setImageResource(R.drawable.continue_next);
        	IV_win.setImageResource(R.drawable.win);
        	
        	
        	levelCount++;
        	//unlock and save level
        	int count = loadUserLevel();
        	// Only raises the stored level, so finishing an older level never lowers the unlock.
        	if(count < levelCount) saveUserLevel(levelCount);
        	
        	levelCountCorrect = levelCount;
        	if(levelCount > 28) {	
            	
        		//correct level number according to levelPattern size
            	levelCountCorrect = (levelCount) % 28;	
            }
        
            if(levelCountCorrect==0) levelCountCorrect = 28;
        	
        }
        else
        {
        	IV_ok.setImageResource(R.drawable.again);
        	IV_win.setImageResource(R.drawable.lost);
        	TV_unlockLevel.setVisibility(TextView.GONE);
        }
        
        TV_levelScore.setText(""+score);
        TV_userScore.setText(""+levelActiveScore);
        
        
        IV_ok.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				showStartLevel();	
			}
		});
        dialog.show();
	}
    
    /**
     * Shows the about text parsed as HTML, with a close button.
     */
    public void showAbout()  {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);
        dialog.setCancelable(true);
        
        TextView TV_about = (TextView) dialog.findViewById(R.id.TV_about);
        ImageView IV_ok = (ImageView) dialog.findViewById(R.id.IV_ok);
        
        TV_about.setText(Html.fromHtml(getString(R.string.about)));  
        
        IV_ok.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
        dialog.show();
	}
    
    /**
     * Help dialog with only a close button.
     */
    public void showHelp()  {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help);
        
        ImageView IV_ok = (ImageView) dialog.findViewById(R.id.IV_ok);
        
        IV_ok.setOnClickListener(new OnClickListener()
		{
			public void onClick(View V)
			{
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
    /**
     * Start dialog for levelCount, showing its number and its target (the row's pass score plus
     * the per-pass bonus). The start button begins the level, and while the stored level is 1 or
     * less it also shows the lever hint for six seconds.
     */
    public void showStartLevel()  {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_start_level);
        dialog.setCancelable(true);
        
        
        TextView TV_levelNumber = (TextView) dialog.findViewById(R.id.level_number);
        TextView TV_levelScore = (TextView) dialog.findViewById(R.id.level_points);
       
        TV_levelNumber.setText(""+levelCount);
        
        
        int bonus = ((levelCount-1)/28)*extralevelBonus;
        int score = levelPattern[levelCountCorrect][3] + bonus;
        TV_levelScore.setText(""+score);
        
        TV_levelNumber.setText(""+levelCount);

        
        ImageView IV_start = (ImageView) dialog.findViewById(R.id.IV_start);
        IV_start.setOnClickListener(new OnClickListener()
		{
			public void onClick(View V)
			{
				dialog.dismiss();
				newGame(levelCount);
				
				 // ce je tutorial: ce je prvi level !!
				if(loadUserLevel() <= 1)
				{
					IV_tutorial_lever.setVisibility(ImageView.VISIBLE);
			    	new Handler().postDelayed(tutorialLeverRunnable, 6000);
				}
			}
		});
        dialog.show();
	}

    /**
     * Returns the best score for a level number, or 0 if none is saved. The key joins "highScore",
     * the format number and the level, so level 3 reads "highScore13".
     */
    private int loadHighScore(int levelNumber)        {
    	SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
    	
    	// version of the stored data format, part of the key
    	int tempVersion = 1;
    	
    	return prefs.getInt("highScore" + tempVersion + levelNumber, 0);
    }

   // Save highscore...
    public void saveHighScore(int levelNumber, int levelHighScore) {
 	   
       // version of the stored data format, part of the key
       int tempVersion = 1;
       
    	// commit() writes synchronously, so the score is stored before calculateBonus carries on.
    	SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("highScore" + tempVersion + levelNumber, levelHighScore);
        editor.commit();
    }
    
    
    // Load...
    private int loadUserLevel()        {
    	// Highest unlocked level, or 0 when never saved, which onCreate treats as a first launch.
    	SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
    	
    	// version of the stored data format, part of the key
    	int tempVersion = 1;
    	
		return prefs.getInt("userlevel" + tempVersion, 0);
    }

   // Save...
    public void saveUserLevel(int userLevel) {
 	   
       // version of the stored data format, part of the key
       int tempVersion = 1;
       
    	// Overwrites the unlocked level under the same key that loadUserLevel reads.
    	SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("userlevel" + tempVersion, userLevel);
        editor.commit();
    }
    
    /**
     * Converts density-independent pixels to pixels using the system display density, truncating
     * the result; e.g. 50 dp at density 1.5 gives 75.
     */
    public static int dpToPx(int dp)
    {
    	return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
