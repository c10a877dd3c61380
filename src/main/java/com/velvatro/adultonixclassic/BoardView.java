package com.velvatro.adultonixclassic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Implements Runnable so that run() is the body of the thread made in resume(). That thread and
 * the input handlers share the fields below, and the synchronized methods guard changes to the
 * fingers list against direction().
 */
public class BoardView extends SurfaceView implements Runnable {

	/**
	 * Cell size in pixels is the smaller of two values, divided by this: the width left after a
	 * four-radius button strip, or the height. Example: 1920x1080 with radius 60 leaves 1680 of
	 * width, which is not below 1080, so mBlockSide is 1080 / 50 = 21.
	 */
	private static final int BLOCKSIDE_DIVISOR = 50;
	private static final int SPEED_DIVISOR = 30;
	/**
	 * Frames per spawn. runGame adds one outside enemy each time mIteration reaches this count,
	 * and the time bar fills as mIteration / 800. With the 30 ms sleep, one spawn takes at least
	 * 24 seconds.
	 */
	private static final int SPAWN_TIME = 800;

	/**
	 * Private preferences file with three entries: the control layout, the number of leading
	 * passed levels and the Gson JSON of the whole levels list.
	 */
	public static final String APP_PREFERENCES = "settings";
	public static final String APP_PREFERENCES_CONTROLS = "controlVariant";
	public static final String APP_PREFERENCES_LEVEL = "currentLevel";
	public static final String APP_PREFERENCES_SCORES = "scores";

	/**
	 * Second preferences file. This view both reads and writes the consent flag under result_gdpr,
	 * but only reads the isEea flag.
	 */
	public static final String APPODEAL = "appodeal";
	public static final String APPODEAL_RESULT_GDPR = "result_gdpr";
	public static final String APPODEAL_IS_EEA = "isEea";

	/**
	 * Used for preferences, string resources, toasts and starting the link intent.
	 */
	private Context mContext;
	/**
	 * Shown as the pressed state of the ads tracking button. settingsButtonClick flips it only
	 * when isEea is true, and saveSettings stores it.
	 */
	private boolean gdprConsent;

	/**
	 * Taken in initialization(). Every run* method locks and posts its canvas through it, and
	 * run() keeps polling until its surface is valid.
	 */
	SurfaceHolder holder;
	/**
	 * Set by renewBoard during a frame. runGame reads it right after the hero moves and switches
	 * to the win screen, and initializationWin clears it after scoring the bonus.
	 */
	private boolean win;
	/**
	 * Set by moveDot when the hero steps on its own trail and by either enemy mover on a hit.
	 * runGame reads it at the top of the next pass, so an enemy hit ends the game one frame later.
	 */
	private boolean gameOver;
	/**
	 * True while the player's own pause is on. pause() and resume() check it, so lifecycle calls
	 * leave a player pause paused instead of restarting runGame.
	 */
	private boolean paused = false;
	/**
	 * Loop condition of runGame. Clearing it is what ends that inner loop, because runGame never
	 * checks playing.
	 */
	private boolean playingGame = true;
	private boolean isEea;
	/**
	 * Sized from the current level. These enemies move inside the uncleared area, and their cells
	 * seed the flood fill in checkAreas.
	 */
	private Enemy[] insideEnemies;
	/**
	 * The value 2 selects the vertical layout, with all controls in a right-hand strip. Every
	 * other value, including the default 0 and the 1 set in settings, selects the horizontal
	 * layout with arrows on both sides.
	 */
	private int controlVariant;
	/**
	 * Four levels per page, so page p shows indices 4p to 4p + 3.
	 */
	private int currentLevelsPage;//текущая страница на странице выбора уровней
	/**
	 * Starts with the level's count and grows by one per spawn in runGame. These enemies travel
	 * over TRANSPARENT cells.
	 */
	private ArrayList<Enemy> outsideEnemies = new ArrayList<>();

	/**
	 * UpRight and DownRight mirror Up and Down on the right edge. They are laid out, tested and
	 * drawn only in the horizontal layout.
	 */
	private ButtonGroup mButtonUp, mButtonDown, mButtonLeft, mButtonRight, mButtonUpRight, mButtonDownRight;
	private ButtonGroup mButtonPause, mButtonPauseVertical;
	private ButtonGroup mButtonSettings, mButtonInfo, mButtonPlay, mButtonPlayVertical, mButtonBack, mButtonBackVertical, mButtonReplay;
	private ButtonGroup mButtonVerticalBoard, mButtonHorizontalBoard, mButtonAdsTracking, mButtonLink, mButtonView, mButtonPrivacy, mButtonClose;

	/**
	 * Shared by the hero and by each axis of an enemy; NODIRECTION means no step on that axis.
	 */
	public enum Direction {
		UP, DOWN, LEFT, RIGHT, NODIRECTION
	}
	/**
	 * The hero's current direction. direction() replaces it only while some finger or key is held,
	 * so the hero keeps moving after release, and renewBoard resets it so the hero stops after
	 * each closed area.
	 */
	private Direction mDirection;

	/**
	 * Chooses which run* method draws and which onTouchEvent* method handles input.
	 */
	private enum GamePhase {
		GAME, LEVELS, MENU, SETTINGS, WIN, GAMEOVER, INFO, PAUSE, ADV
	}

	private GamePhase gamePhase = GamePhase.MENU;

	/**
	 * Frames since the last spawn. It is reset to 0 at SPAWN_TIME and drawn as the time bar.
	 */
	private int mIteration;

	/**
	 * Hero row (i_dot) and column (j_dot) in mCells.
	 */
	private int i_dot,j_dot;
	private int mWidth, mHeight;
	/**
	 * Cleared cells inside the frame, recounted from scratch by renewBoard. It drives the progress
	 * bar, the score for each closed area and the win test.
	 */
	private int countOfTransparentCells;
	private int cellsCountHeight,cellsCountWidth;
	/**
	 * A cell at row i, column j is drawn from x = j * mBlockSide + mMarginLeft and y = i *
	 * mBlockSide + mMarginUp.
	 */
	private int mBlockSide, mMarginLeft, mMarginUp;
	private int heightCenter;

	/**
	 * rect is the crop taken from the level picture, where null means the whole bitmap. rectF is
	 * where that crop lands: the grid area minus the two-cell frame on each side.
	 */
	private Rect rect;
	private RectF rectF;
	/**
	 * Replaced by each screen's initialization method with the menu picture, the logo, the extra
	 * screen or the current level's picture.
	 */
	private Bitmap boardBitmap;
	private Paint mPaint = new Paint();
	/**
	 * Indexed [row][column]; initCells builds the frame.
	 */
	private Cell[][] mCells;

	private ArrayList<Level> levels;
	private Level currentLevel;
	private int score;//результат в текущей доске
	private int gameScore;//результат в игре
	/**
	 * Equals the count of leading passed levels. A level without a score requirement is playable
	 * when its index is at most this value.
	 */
	private int passedLevel;//дошёл до этого уровня
	/**
	 * Held pointers and keys, newest last. The input handlers change it on the caller's thread,
	 * while the draw thread reads it in direction() and pressedButtons.
	 */
	private ArrayList<FingerTouch> fingers;
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * Half the height of the up-arrow image. Button positions, bar sizes, the text size and the
	 * block size are all derived from it.
	 */
	private int mButtonRadius;
	/**
	 * Per-screen button lists that pressedButtons walks to set the pressed flags.
	 */
	private ArrayList<ButtonGroup> levelsButtons, gameButtons, menuButtons, settingsButtons, infoButtons, pauseButtons, gameOverButtons, advButtons;
	/**
	 * One play copy and one view copy per level, indexed like levels.
	 */
	private ArrayList<ButtonGroup> levelPlayButtons, levelViewButtons;
	/**
	 * Gradients built in initializationGame. shaderButtons is built and used only in the vertical
	 * layout.
	 */
	private Shader shaderButtons, shaderBarEmpty, shaderBarFill;
	private int colorBackground, colorBoard, colorButtonsStart, colorButtonsEnd, colorHero, colorHeroStroke, colorHeroWay, colorRed, colorInsideEnemy, colorOutsideEnemyBody, colorOutsideEnemyBorder;
	private int colorProgressBarEmptyStart, colorProgressBarEmptyEnd, colorProgressBarFillStart, colorProgressBarFillEnd;
	private int colorGameScore, colorScore, colorScoreShadow, colorLevelNumber, colorLevelScore;
	private float textSize;

	/**
	 * Only calls the superclass, so none of the state below is set up.
	 */
	public BoardView(Context context) {
		super(context);
	}

	/**
	 * Order matters here. initialization needs mWidth and mHeight for the block size, createLevels
	 * must fill the list before defineSettings copies saved scores into it by position, and the
	 * page can be chosen only once passedLevel is known.
	 */
	public BoardView(Context context, int width, int height) {
		super(context);

		mContext = context;
		mWidth = width;
		mHeight = height;

		initialization();
		createLevels();
		defineSettings();

		// Example with 40 levels: passedLevel 9 gives min(2, 9) = 2, the page holding indices 8 to
		// 11. passedLevel 40 gives min(10, 9) = 9, the last page.
		currentLevelsPage = Math.min(passedLevel / 4, (levels.size() - 1)/ 4);
		//здесь мы устанавливаем страницу, где последний открытый уровень, как самый первый

		initializationMenu();
	}

	/**
	 * Loads the colours, decodes every button bitmap and derives the radius and block size.
	 * restoreInstanceState calls it again, so all of these buttons are then rebuilt from freshly
	 * decoded bitmaps.
	 */
	private void initialization() {
		holder =getHolder();
		Resources resources = getResources();

		colorBackground = resources.getColor(R.color.colorBackground);
		colorBoard = resources.getColor(R.color.colorBoard);
		colorButtonsStart = resources.getColor(R.color.colorButtonsStart);
		colorButtonsEnd = resources.getColor(R.color.colorButtonsEnd);
		colorHero = resources.getColor(R.color.colorHero);
		colorHeroStroke = resources.getColor(R.color.colorHeroStroke);
		colorHeroWay = resources.getColor(R.color.colorHeroWay);
		colorRed = resources.getColor(R.color.colorRed);
		colorInsideEnemy = resources.getColor(R.color.colorInsideEnemy);
		colorOutsideEnemyBody = resources.getColor(R.color.colorOutsideEnemyBody);
		colorOutsideEnemyBorder = resources.getColor(R.color.colorOutsideEnemyBorder);

		colorProgressBarEmptyStart = resources.getColor(R.color.colorProgressBarEmptyStart);
		colorProgressBarEmptyEnd = resources.getColor(R.color.colorProgressBarEmptyEnd);
		colorProgressBarFillStart = resources.getColor(R.color.colorProgressBarFillStart);
		colorProgressBarFillEnd = resources.getColor(R.color.colorProgressBarFillEnd);

		colorGameScore = resources.getColor(R.color.colorGameScore);
		colorScore = resources.getColor(R.color.colorScore);
		colorLevelScore = resources.getColor(R.color.colorLevelScore);
		colorLevelNumber = resources.getColor(R.color.colorLevelNumber);
		colorScoreShadow = resources.getColor(R.color.colorScoreShadow);

		mButtonUp = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.move_up), BitmapFactory.decodeResource(resources, R.mipmap.move_up_pressed));
		mButtonDown = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.move_down), BitmapFactory.decodeResource(resources, R.mipmap.move_down_pressed));
		// Decodes the same images as Up and Down but makes separate objects, each with its own
		// position and pressed state.
		mButtonUpRight = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.move_up), BitmapFactory.decodeResource(resources, R.mipmap.move_up_pressed));
		mButtonDownRight = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.move_down), BitmapFactory.decodeResource(resources, R.mipmap.move_down_pressed));
		mButtonLeft = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.move_left), BitmapFactory.decodeResource(resources, R.mipmap.move_left_pressed));
		mButtonRight = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.move_right), BitmapFactory.decodeResource(resources, R.mipmap.move_right_pressed));
		mButtonPause = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.pause), BitmapFactory.decodeResource(resources, R.mipmap.pause_pressed));
		mButtonPauseVertical = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.pause_vertical), BitmapFactory.decodeResource(resources, R.mipmap.pause_vertical_pressed));
		mButtonSettings = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.settings), BitmapFactory.decodeResource(resources, R.mipmap.settings_pressed));
		mButtonPlay = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.play), BitmapFactory.decodeResource(resources, R.mipmap.play_pressed), BitmapFactory.decodeResource(resources, R.mipmap.play_inactive));
		mButtonPlayVertical = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.play_vertical), BitmapFactory.decodeResource(resources, R.mipmap.play_vertical_pressed));
		mButtonInfo = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.info), BitmapFactory.decodeResource(resources, R.mipmap.info_pressed));
		mButtonBack = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.back), BitmapFactory.decodeResource(resources, R.mipmap.back_pressed));
		mButtonBackVertical = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.back_vertical), BitmapFactory.decodeResource(resources, R.mipmap.back_vertical_pressed));
		mButtonReplay = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.replay), BitmapFactory.decodeResource(resources, R.mipmap.replay_pressed));
		mButtonLink = new ButtonGroup(BitmapFactory.decodeResource(resources, R.drawable.site_adultonixclassic), BitmapFactory.decodeResource(resources, R.drawable.site_adultonixclassic_pressed));
		mButtonView = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.view), BitmapFactory.decodeResource(resources, R.mipmap.view_pressed), BitmapFactory.decodeResource(resources, R.mipmap.view_inactive));
		mButtonClose = new ButtonGroup(BitmapFactory.decodeResource(resources, R.mipmap.close), BitmapFactory.decodeResource(resources, R.mipmap.close_pressed));
		// Has no bitmaps. runInfo draws the privacy text itself, and this button only gets the
		// rectangle that initializationInfo places over that text.
		mButtonPrivacy = new ButtonGroup(null,null);
		fingers =new ArrayList<>();

		mButtonRadius = mButtonUp.getHeight() / 2;//радиус кружка кнопок
		textSize = mButtonRadius * 0.75f;

		// The board must leave four radii of width for the controls, so the block side comes from
		// whichever is smaller: that width or the full height.
		if (mWidth - mButtonRadius * 4 < mHeight){
			mBlockSide = (mWidth - mButtonRadius * 4) / BLOCKSIDE_DIVISOR;
		} else {
			mBlockSide = mHeight / BLOCKSIDE_DIVISOR;
		}
		heightCenter = mHeight / 2;
	}

	/**
	 * List order is level order. The index is what passedLevel, the saved JSON, the Bundle and the
	 * level buttons refer to, so inserting or moving an entry shifts saved scores onto other
	 * levels.
	 */
	private void createLevels() {
		levels = new ArrayList<>();
		levels.add(new Level(R.drawable.stage01, 1, 0, 0));
		levels.add(new Level(R.drawable.stage02, 1, 1, 0));
		levels.add(new Level(R.drawable.stage03, 2, 0, 0));
		levels.add(new Level(R.drawable.stage04, 2, 0, 0));
		levels.add(new Level(R.drawable.stage05, 2, 1, 0));
		levels.add(new Level(R.drawable.stage06, 2, 1, 0));
		levels.add(new Level(R.drawable.stage07, 3, 0, 0));
		levels.add(new Level(R.drawable.stage08, 3, 0, 0));
		levels.add(new Level(R.drawable.stage09, 3, 1, 0));
		levels.add(new Level(R.drawable.stage10, 3, 1, 0));
		levels.add(new Level(R.drawable.stage11, 3, 1, 0));
		levels.add(new Level(R.drawable.stage12, 4, 1, 0));
		levels.add(new Level(R.drawable.stage13, 4, 1, 0));
		levels.add(new Level(R.drawable.stage14, 4, 1, 0));
		levels.add(new Level(R.drawable.stage15, 2, 1, 100000));
		levels.add(new Level(R.drawable.stage16, 4, 2, 0));
		levels.add(new Level(R.drawable.stage17, 4, 2, 0));
		levels.add(new Level(R.drawable.stage18, 4, 2, 0));
		levels.add(new Level(R.drawable.stage19, 4, 3, 0));
		levels.add(new Level(R.drawable.stage20, 4, 3, 0));
		levels.add(new Level(R.drawable.stage21, 4, 3, 0));
		levels.add(new Level(R.drawable.stage22, 4, 3, 0));
		levels.add(new Level(R.drawable.stage23, 5, 1, 0));
		levels.add(new Level(R.drawable.stage24, 3, 0, 200000));
		levels.add(new Level(R.drawable.stage25, 5, 1, 0));
		levels.add(new Level(R.drawable.stage26, 5, 1, 0));
		levels.add(new Level(R.drawable.stage27, 5, 1, 0));
		levels.add(new Level(R.drawable.stage28, 5, 2, 0));
		levels.add(new Level(R.drawable.stage29, 5, 2, 0));
		levels.add(new Level(R.drawable.stage30, 5, 2, 0));
		levels.add(new Level(R.drawable.stage31, 5, 2, 0));
		levels.add(new Level(R.drawable.stage32, 5, 0, 260000));
		levels.add(new Level(R.drawable.stage33, 6, 1, 0));
		levels.add(new Level(R.drawable.stage34, 6, 1, 0));
		levels.add(new Level(R.drawable.stage35, 6, 1, 0));
		levels.add(new Level(R.drawable.stage36, 6, 1, 0));
		levels.add(new Level(R.drawable.stage37, 6, 1, 0));
		levels.add(new Level(R.drawable.stage38, 6, 2, 0));
		levels.add(new Level(R.drawable.stage39, 6, 3, 340000));
		levels.add(new Level(R.drawable.stage40, 1, 1, 0));
	}

	/**
	 * Prepares a level for play in the chosen layout: grid size, margins, control positions, HUD
	 * gradients and the picture crop. With true it keeps cells, enemies and counters for
	 * restoreInstanceState to fill in afterwards; with false it starts the level fresh.
	 */
	private void initializationGame(boolean continueExistGame) {
		gameOver = false;
		win = false;
		playingGame = true;
		// A new list drops any pointer still held from the previous screen.
		fingers =new ArrayList<>();

		boardBitmap = BitmapFactory.decodeResource(getResources(), currentLevel.bitmapID);

		// Example with 1920x1080, radius 60 and block 21: 1080 / 21 = 51 rows and 1680 / 21 = 80
		// columns. Integer division leaves spare pixels, which the margins below share out.
		cellsCountHeight = mHeight / mBlockSide;//количество ячеек по высоте поля
		cellsCountWidth = (mWidth - mButtonRadius * 4) / mBlockSide;//количество ячеек по ширине поля
		//Так как их количество при целочисленном выполнении вычисления не совпадет с mHeight и mWidth
		int rightFreeSpace;//Расчитываем рамки, в которые вписывается поле
		int bottomFreeSpace;

		// Vertical layout: the grid is centred in the space to the left of the control strip.
		if (controlVariant == 2) {
			i_dot = cellsCountHeight -1 ;
			// With the example, mMarginUp = (1080 - 1071) / 2 = 4 and bottomFreeSpace = 5.
			// mMarginLeft = (1680 - 1680) / 2 = 0, and rightFreeSpace = 240, which is the strip
			// itself.
			mMarginUp = (mHeight - cellsCountHeight * mBlockSide) / 2;
			bottomFreeSpace = mHeight - cellsCountHeight * mBlockSide - mMarginUp;
			mMarginLeft = (mWidth - mButtonRadius * 4 - cellsCountWidth * mBlockSide) / 2;//размер отступа слева
			rightFreeSpace = mWidth - cellsCountWidth * mBlockSide - mMarginLeft;

			// The arrows form a cross in the strip. Left sits four radii from the right edge, and
			// up, right and down sit two radii from it, stacked around heightCenter; pause sits at
			// the left edge.
			mButtonUp.init(mWidth - mButtonRadius *  2,heightCenter - mButtonRadius * 3);
			mButtonLeft.init(mWidth - mButtonRadius *  4, heightCenter - mButtonRadius);
			mButtonDown.init(mWidth - mButtonRadius *  2,heightCenter + mButtonRadius);
			mButtonRight.init(mWidth - mButtonRadius *  2, heightCenter - mButtonRadius);
			mButtonPauseVertical.init(mButtonRadius, heightCenter - mButtonRadius);

			gameButtons =new ArrayList<>();
			gameButtons.add(mButtonUp);
			gameButtons.add(mButtonLeft);
			gameButtons.add(mButtonDown);
			gameButtons.add(mButtonRight);
			gameButtons.add(mButtonPauseVertical);

			// Inner picture area, two cells in from the grid edges. Example: left 42, top 46,
			// right 1920 - 240 - 42 = 1638, bottom 1080 - 5 - 42 = 1033.
			rectF = new RectF(mMarginLeft + mBlockSide * 2,mMarginUp + mBlockSide * 2,mWidth - rightFreeSpace - mBlockSide * 2, mHeight - bottomFreeSpace - mBlockSide * 2);

			// These gradients run horizontally across the strip, from mWidth - 4 radii to mWidth.
			shaderButtons = new LinearGradient(mWidth - mButtonRadius * 4, 0, mWidth, 0, colorButtonsStart, colorButtonsEnd, Shader.TileMode.MIRROR);
			shaderBarEmpty = new LinearGradient(mWidth - mButtonRadius * 4, 0, mWidth, 0, colorProgressBarEmptyStart, colorProgressBarEmptyEnd, Shader.TileMode.MIRROR);
			shaderBarFill = new LinearGradient(mWidth - mButtonRadius * 4, 0, mWidth, 0, colorProgressBarFillStart, colorProgressBarFillEnd, Shader.TileMode.MIRROR);
		} else {
			// Horizontal layout: the grid is centred in the height less four radii, then pushed
			// down by two radii. The column count still leaves four radii of width, which
			// mMarginLeft splits into two radii on each side for the bars.
			mMarginUp = (mHeight - mButtonRadius *  4 - cellsCountHeight * mBlockSide) / 2 + mButtonRadius * 2;
			bottomFreeSpace = mHeight - cellsCountHeight * mBlockSide - mMarginUp;
			mMarginLeft = (mWidth - cellsCountWidth * mBlockSide) / 2;
			rightFreeSpace = mWidth - cellsCountWidth * mBlockSide - mMarginLeft;

			// Each side edge is cut into three bands (top, middle and bottom), each three radii
			// wide and a third of the height. Each band is passed to the matching arrow's init
			// together with its position.
			RectF distantButtonUporLeft = new RectF(0, 0, mButtonRadius * 3, mHeight / 3f);
			RectF distantButtonLeft = new RectF(0, mHeight / 3f, mButtonRadius * 3, mHeight / 3f * 2);
			RectF distantButtonDownorLeft = new RectF(0, mHeight / 3f * 2, mButtonRadius * 3, mHeight);
			RectF distantButtonUporRight = new RectF(mWidth - mButtonRadius * 3, 0, mWidth, mHeight / 3f);
			RectF distantButtonRight = new RectF(mWidth - mButtonRadius * 3, mHeight / 3f, mWidth, mHeight / 3f * 2);
			RectF distantButtonDownorRight = new RectF(mWidth - mButtonRadius * 3, mHeight / 3f * 2, mWidth, mHeight);

			mButtonLeft.init(mButtonRadius / 2, heightCenter - mButtonRadius, distantButtonLeft);
			mButtonRight.init(mWidth - mButtonRadius * 5 / 2, heightCenter - mButtonRadius, distantButtonRight);
			mButtonUp.init(mButtonRadius / 2, mHeight / 6 - mButtonRadius, distantButtonUporLeft);
			mButtonDown.init(mButtonRadius / 2, mHeight / 6 * 5 - mButtonRadius, distantButtonDownorLeft);
			// The right-hand copies mirror the left ones: x = mWidth - leftX - 2 radii, with the
			// same y.
			mButtonUpRight.init(mWidth - mButtonUp.x - mButtonRadius * 2, mButtonUp.y, distantButtonUporRight);
			mButtonDownRight.init(mWidth - mButtonDown.x - mButtonRadius * 2, mButtonDown.y, distantButtonDownorRight);
			// Pause is centred at the top, one radius down.
			mButtonPause.init(mWidth / 2 - mButtonRadius, mButtonRadius);

			gameButtons =new ArrayList<>();
			gameButtons.add(mButtonUp);
			gameButtons.add(mButtonLeft);
			gameButtons.add(mButtonDown);
			gameButtons.add(mButtonRight);
			gameButtons.add(mButtonUpRight);
			gameButtons.add(mButtonDownRight);
			gameButtons.add(mButtonPause);

			rectF = new RectF(mMarginLeft + mBlockSide * 2,mMarginUp + mBlockSide * 2,mWidth - rightFreeSpace - mBlockSide * 2, mHeight - bottomFreeSpace - mBlockSide * 2);

			// These gradients run vertically over the full height to suit the side bars.
			shaderBarEmpty = new LinearGradient(0, 0, 0, mHeight, colorProgressBarEmptyStart, colorProgressBarEmptyEnd, Shader.TileMode.MIRROR);
			shaderBarFill = new LinearGradient(0, 0, 0, mHeight, colorProgressBarFillStart, colorProgressBarFillEnd, Shader.TileMode.MIRROR);
		}

		//вычисляем параметры для отображения части бобового поля
		float surfaceRatio = (float)(mWidth - mMarginLeft - rightFreeSpace - mBlockSide * 4) / (mHeight - mMarginUp - bottomFreeSpace - mBlockSide * 4);	//мы оставляем рамочку для отображаемого игрового поля
		// surfaceRatio above is the inner area's width over its height. With the vertical example
		// that is 1596 / 987, about 1.62.
		bitmapWidth = boardBitmap.getWidth();
		bitmapHeight = boardBitmap.getHeight();
		float bitmapRatio = (float) bitmapWidth / bitmapHeight;

		// Exact float equality means the whole bitmap is used only on a perfect match; any other
		// ratio takes one of the crops below.
		if (bitmapRatio == surfaceRatio){
			rect = null;
		} else if (bitmapRatio > surfaceRatio){
			// The bitmap is wider than the inner area, so keep its full height and a centred strip
			// of width bitmapWidth * surfaceRatio / bitmapRatio. Example: 1000x500 (2.0) into a
			// 1.6 area keeps 800 px, rect 100..900.
			rect = new Rect((int)(bitmapWidth - (bitmapWidth / (bitmapRatio / surfaceRatio))) / 2, 0, (int)(bitmapWidth - (bitmapWidth - (bitmapWidth / (bitmapRatio / surfaceRatio))) / 2), bitmapHeight);
		} else {
			// The bitmap is taller, so keep its full width and a centred band of height
			// bitmapHeight * bitmapRatio / surfaceRatio.
			rect = new Rect(0, (int)(bitmapHeight - (bitmapHeight / (surfaceRatio / bitmapRatio))) / 2, bitmapWidth, (int)(bitmapHeight - (bitmapHeight - (bitmapHeight / (surfaceRatio / bitmapRatio))) / 2));
		}

		// Skipped on restore, where restoreInstanceState sets cells, counters and enemies from the
		// Bundle right after this call.
		if (!continueExistGame){
			initCells();
			countOfTransparentCells = 0;
			mIteration = 0;
			score = 0;
			// The hero starts in the top-left corner of the frame.
			i_dot = 0;
			j_dot = 0;
			mDirection = Direction.NODIRECTION;

			initInsideEnemies();
			initOutsideEnemies();
		}
	}

	/**
	 * Fills a two-cell frame on every side with TRANSPARENT and leaves the interior at a new
	 * Cell's starting value. Example: a 51x80 grid has an interior of 47 x 76 = 3572 cells, the
	 * maximum that renewBoard and the bars divide by.
	 */
	private void initCells(){
		mCells = new Cell[cellsCountHeight][cellsCountWidth];

		for (int i = 0; i< cellsCountHeight; i++){
			for (int j = 0; j< cellsCountWidth; j++){
				mCells[i][j] = new Cell();

				if (i < 2 || i >= cellsCountHeight -2 || j < 2 || j >= cellsCountWidth -2){
					mCells[i][j].value = Cell.cellValue.TRANSPARENT;
				}
			}
		}
	}

	/**
	 * One enemy per count from the level, each placed by Enemy's own constructor.
	 */
	private void initInsideEnemies(){
		insideEnemies = new Enemy[currentLevel.countInsideEnemies];
		for (int i = 0; i < insideEnemies.length; i++){
			insideEnemies[i] = new Enemy(cellsCountHeight, cellsCountWidth, true);
		}
	}

	/**
	 * clear() empties the list, so a replay does not keep enemies spawned during the last attempt.
	 */
	private void initOutsideEnemies(){
		outsideEnemies.clear();
		for (int i = 0; i < currentLevel.countOutsideEnemies; i++){
			outsideEnemies.add(new Enemy(cellsCountHeight, cellsCountWidth,false));
		}
	}

	/**
	 * Menu picture with play, settings and info across the top. Other screens move some of these
	 * buttons, so entering the menu places them again.
	 */
	private void initializationMenu(){
		boardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu);

		mButtonPlay.init(mWidth / 2 - mButtonRadius, mButtonRadius);
		mButtonSettings.init(mWidth / 2 + mWidth / 4 - mButtonRadius * 2, mButtonRadius);
		mButtonInfo.init(mWidth - mButtonRadius * 3, mButtonRadius);

		menuButtons =new ArrayList<>();
		menuButtons.add(mButtonPlay);
		menuButtons.add(mButtonSettings);
		menuButtons.add(mButtonInfo);
	}

	/**
	 * Rebuilds a play button and a view button for every level each time this screen opens. Index
	 * i lands in column i % 2 and row (i / 2) % 2 of a 2x2 grid of screen quarters, so the layout
	 * repeats every four levels: index 5 goes top right and index 6 bottom left. The play button
	 * sits two radii left of the quarter's centre, and the view button starts at that centre.
	 */
	private void initializationLevels(){
		boardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu);

		mButtonBack.init(mButtonRadius, mButtonRadius);
		// Back from the pause screen ends the player's pause.
		paused = false;

		levelsButtons = new ArrayList<>();
		levelsButtons.add(mButtonBack);

		levelPlayButtons = new ArrayList<>();
		levelViewButtons = new ArrayList<>();
		for (int i = 0; i < levels.size(); i++) {
			ButtonGroup buttonPlay = new ButtonGroup();
			buttonPlay.copy(mButtonPlay);
			buttonPlay.init(mWidth / 2 * (i % 2) - mButtonRadius * 2 + mWidth / 4, mHeight / 2 * (i / 2 % 2) - mButtonRadius + mHeight / 4);
			levelPlayButtons.add(buttonPlay);
			levelsButtons.add(buttonPlay);

			ButtonGroup buttonView = new ButtonGroup();
			buttonView.copy(mButtonView);
			buttonView.init(mWidth / 2 * (i % 2) + mWidth / 4, mHeight / 2 * (i / 2 % 2) - mButtonRadius + mHeight / 4);
			levelViewButtons.add(buttonView);
			levelsButtons.add(buttonView);
		}

		// The page arrows reuse the game's left and right buttons; initializationGame places them
		// back before play.
		mButtonRight.init(mWidth - mButtonRadius * 3, mHeight / 2 - mButtonRadius);
		levelsButtons.add(mButtonRight);
		mButtonLeft.init(mButtonRadius, mHeight / 2 - mButtonRadius);
		levelsButtons.add(mButtonLeft);
	}

	/**
	 * Lays out back and replay for the current layout, then folds this attempt into the totals.
	 * Example: best 50, this run 80 and gameScore 300 give 300 - 50 + 80 = 330 and a new best of
	 * 80, while a run of 30 changes nothing. Repeating the call with the same score changes
	 * nothing, so the restore path, which calls it again, does not count a run twice.
	 */
	private void initializationGameOver(){
		gameOverButtons =new ArrayList<>();

		if (controlVariant == 2){
			mButtonBackVertical.init(mWidth / 2 - mButtonRadius * 2, mHeight / 2 - mButtonRadius);
			mButtonReplay.init(mWidth / 2, mHeight / 2 - mButtonRadius);

			gameOverButtons.add(mButtonBackVertical);
			gameOverButtons.add(mButtonReplay);
		} else {
			mButtonBack.init(mWidth / 2 - mButtonRadius, mHeight / 2 - mButtonRadius * 2);
			mButtonReplay.init(mWidth / 2 - mButtonRadius, mHeight / 2);

			gameOverButtons.add(mButtonBack);
			gameOverButtons.add(mButtonReplay);
		}

		gameScore = gameScore - currentLevel.score + Math.max(currentLevel.score, score);
		currentLevel.score = Math.max(currentLevel.score, score);
		saveSettings();
	}

	/**
	 * Logo screen with the site button centred and a privacy link at the top right.
	 */
	private void initializationInfo(){
		boardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

		mButtonBack.init(mButtonRadius, mButtonRadius);

		int img_h = mButtonLink.getHeight();
		int img_w = mButtonLink.getWidth();
		RectF dest = new RectF(mWidth/2f - img_w/2f, heightCenter - img_h/2f, mWidth/2f + img_w/2f, heightCenter + img_h/2f);
		// The rectangle has the image's own size and position, centred on the screen.
		mButtonLink.init(mWidth / 2 - img_w / 2, heightCenter - img_h / 2, dest);

		String info = mContext.getString(R.string.privacy_policy);
		// Measured with whatever text size mPaint holds at this moment. runInfo measures again
		// after setting textSize and draws at mWidth - width - radius, so the two widths agree
		// when those sizes match.
		float widthText = mPaint.measureText(info);
		RectF privacy_link = new RectF(mWidth - widthText - mButtonRadius, 0,mWidth - mButtonRadius, textSize + mButtonRadius);
		mButtonPrivacy.init(0, 0, privacy_link);

		infoButtons =new ArrayList<>();
		infoButtons.add(mButtonBack);
		infoButtons.add(mButtonLink);
		infoButtons.add(mButtonPrivacy);
	}

	/**
	 * Decodes the two layout images and the ads tracking images each time settings open, then
	 * scales the layout images to fixed fractions of the screen.
	 */
	private void initializationSettings(){
		Resources resources = getResources();

		boardBitmap = BitmapFactory.decodeResource(resources, R.drawable.menu);

		mButtonVerticalBoard = new ButtonGroup(BitmapFactory.decodeResource(resources, R.drawable.board_vertical), BitmapFactory.decodeResource(resources, R.drawable.board_vertical_pressed));
		mButtonHorizontalBoard = new ButtonGroup(BitmapFactory.decodeResource(resources, R.drawable.board_horizontal), BitmapFactory.decodeResource(resources, R.drawable.board_horizontal_pressed));
		mButtonAdsTracking = new ButtonGroup(BitmapFactory.decodeResource(resources, R.drawable.ads_tracking_off), BitmapFactory.decodeResource(resources, R.drawable.ads_tracking_on));

		int hh = mButtonHorizontalBoard.getHeight();
		int hw = mButtonHorizontalBoard.getWidth();
		int vh = mButtonVerticalBoard.getHeight();
		int vw = mButtonVerticalBoard.getWidth();

		float height = (float)mHeight/4;
		float width = (float)mWidth/4;
		// Horizontal image: a quarter of the screen height tall, its width scaled by its aspect,
		// centred at (mWidth / 4, mHeight / 2). Example: a 200x100 image on a 1080 height becomes
		// 270 tall and 540 wide.
		RectF distantHorizontalBoard = new RectF((float)mWidth/4 - height/hh*hw/2,(float)mHeight/2 - height/2,(float)mWidth/4 + height/hh*hw/2,(float)mHeight/2 + height/2);
		// Vertical image: its height equals a quarter of the screen width and its width is scaled
		// by its aspect, centred at (3 * mWidth / 4, mHeight / 2). On a 1920 width it is 480 tall.
		RectF distantVerticalBoard = new RectF((float)mWidth/4*3 - width/vh*vw/2,(float)mHeight/2 - width/2,(float)mWidth/4*3 + width/vh*vw/2,(float)mHeight/2 + width/2);
		// The ads tracking button sits at the top-right corner, inset by one radius.
		RectF distantAdsTracking = new RectF(mWidth - mButtonAdsTracking.getWidth() - mButtonRadius,mButtonRadius,mWidth - mButtonRadius,mButtonAdsTracking.getHeight() + mButtonRadius);

		mButtonHorizontalBoard.init(mWidth/8, mHeight*3/8, distantHorizontalBoard);
		mButtonVerticalBoard.init(mWidth*5/8, mHeight*3/8, distantVerticalBoard);
		mButtonAdsTracking.init(mWidth - mButtonAdsTracking.getWidth() - mButtonRadius / 2, mButtonRadius / 2, distantAdsTracking);
		mButtonBack.init(mButtonRadius, mButtonRadius);

		settingsButtons =new ArrayList<>();
		settingsButtons.add(mButtonBack);
		settingsButtons.add(mButtonHorizontalBoard);
		settingsButtons.add(mButtonVerticalBoard);
		settingsButtons.add(mButtonAdsTracking);
	}

	/**
	 * Serves two paths. Right after a real win (win true) it adds a bonus for the uncleared rest
	 * and records progress. From the view button on the level screen (win false) it only shows the
	 * level's best score.
	 */
	private void initializationWin(){
		boardBitmap = BitmapFactory.decodeResource(getResources(), currentLevel.bitmapID);
		bitmapWidth = boardBitmap.getWidth();
		bitmapHeight = boardBitmap.getHeight();

		if (win){
			win = false;
			int maxCountOfTransparentCells = (cellsCountWidth - 4) * (cellsCountHeight - 4);
			// Bonus = (125 * uncleared / interior) squared, at least 1. Example: with 3572
			// interior cells and 2858 cleared, 714 are left, so 125 * 714 / 3572 is about 24.99
			// and the bonus is 624; a fully cleared interior gets the minimum of 1.
			float koef = 125f / maxCountOfTransparentCells;
			double additionalScore = koef * (double)(maxCountOfTransparentCells - countOfTransparentCells);
			score += Math.max(((int) (Math.pow(additionalScore,2))), 1);
			gameScore = gameScore - currentLevel.score + Math.max(currentLevel.score, score);
			currentLevel.score = Math.max(currentLevel.score, score);
			currentLevel.passed = true;
			// passedLevel becomes the count of leading passed levels. With indices 0 to 4 passed
			// and 5 not, it is 5, and passed levels after the first gap are not counted.
			for (Level level:levels) {
				if (level.passed){
					passedLevel = levels.indexOf(level) + 1;
				}else {
					break;
				}
			}
			currentLevelsPage = Math.min(passedLevel / 4, (levels.size() - 1)/ 4);//если открываются новые уровни переводим страницу на последний открытый уровень (выбор уровней)

			saveSettings();
		} else {
			// The viewing path shows the stored best score.
			score = currentLevel.score;
		}
	}

	/**
	 * Play and back sit side by side in the vertical layout and are stacked in the horizontal one,
	 * inside the square that runPause redraws.
	 */
	private void initializationPause(){
		pauseButtons =new ArrayList<>();

		if (controlVariant == 2){
			mButtonPlayVertical.init(mWidth / 2 - mButtonRadius * 2, mHeight / 2 - mButtonRadius);
			mButtonBackVertical.init(mWidth / 2, mHeight / 2  - mButtonRadius);

			pauseButtons.add(mButtonPlayVertical);
			pauseButtons.add(mButtonBackVertical);
		} else {
			mButtonPlay.init(mWidth / 2 - mButtonRadius, mHeight / 2 - mButtonRadius * 2);
			mButtonBack.init(mWidth / 2 - mButtonRadius, mHeight / 2);

			pauseButtons.add(mButtonPlay);
			pauseButtons.add(mButtonBack);
		}
	}

	/**
	 * Full-screen picture with a close button; advButtonClick opens the site on a release anywhere
	 * else.
	 */
	private void initializationAdv(){
		boardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.try_other_games);

		mButtonClose.init(mButtonRadius, mButtonRadius);

		advButtons =new ArrayList<>();
		advButtons.add(mButtonClose);
	}

	/**
	 * Writes both preference files with apply(), which updates memory at once and stores to disk
	 * asynchronously. It is called after each change of progress, layout or consent.
	 */
	private void saveSettings(){
		SharedPreferences settings = mContext.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(APP_PREFERENCES_CONTROLS, controlVariant);
		editor.putInt(APP_PREFERENCES_LEVEL, passedLevel);

		//Создаем строку в которой содержатся результаты игры (score) и то, пройден ли уровень(passed)
		// Every Level is written with Gson; defineSettings reads back only score and passed, by
		// position.
		editor.putString(APP_PREFERENCES_SCORES, new Gson().toJson(levels));
		editor.apply();

		SharedPreferences settingsAppodeal = mContext.getSharedPreferences(APPODEAL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorAppodeal = settingsAppodeal.edit();
		editorAppodeal.putBoolean(APPODEAL_RESULT_GDPR, gdprConsent);
		editorAppodeal.apply();
	}

	/**
	 * For each key, reads the stored value if present; otherwise it writes the current value so
	 * the key exists next time. gameScore is rebuilt as the sum of the saved best scores.
	 */
	private void defineSettings(){
		SharedPreferences settings = mContext.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

		if(settings.contains(APP_PREFERENCES_CONTROLS)){
			// controlVariant is still 0 on a first run, so the value stored then selects the
			// horizontal layout.
			controlVariant = settings.getInt(APP_PREFERENCES_CONTROLS, controlVariant);
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(APP_PREFERENCES_CONTROLS, controlVariant);
			editor.apply();
		}

		if(settings.contains(APP_PREFERENCES_LEVEL)){
			passedLevel = settings.getInt(APP_PREFERENCES_LEVEL, 0);
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(APP_PREFERENCES_LEVEL, passedLevel);
			editor.apply();
		}

		if (settings.contains(APP_PREFERENCES_SCORES)) {
			//Извлекаем строку в которой содержатся результаты (score) и пройденность (passed) для каждого уровня
			String jsonLevelsString = settings.getString(APP_PREFERENCES_SCORES, null);
			// Gson returns null for a null string, hence the check. Saved entries are applied in
			// order, the i-th saved entry to the i-th level.
			ArrayList<Level> scoreSettings = new Gson().fromJson(jsonLevelsString, new TypeToken<List<Level>>(){}.getType());
			if (scoreSettings != null) {
				int i = 0;
				for(Level level: scoreSettings) {
					levels.get(i).score = level.score;
					levels.get(i).passed = level.passed;
					gameScore += levels.get(i).score;
					i++;
				}
			}
		} else {
			// SharedPreferences treats a null string as removal, so this branch leaves no scores
			// entry and runs again on each start until saveSettings writes one.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(APP_PREFERENCES_SCORES, null);
			editor.apply();
		}

		SharedPreferences settingsAppodeal = mContext.getSharedPreferences(APPODEAL, Context.MODE_PRIVATE);
		if (settingsAppodeal.contains(APPODEAL_RESULT_GDPR)) {
			gdprConsent = settingsAppodeal.getBoolean(APPODEAL_RESULT_GDPR, false);
		}
		// MainActivity stores isEea before this view is made. When true, the toggle is drawn and accepted in
		// settings.
		if (settingsAppodeal.contains(APPODEAL_IS_EEA)) {
			isEea = settingsAppodeal.getBoolean(APPODEAL_IS_EEA, false);
		}
	}

	/**
	 * Set by resume(); pause() joins it and clears it.
	 */
	Thread thread = null;
	/**
	 * volatile because pause() and resume() write it on the caller's thread while run() reads it
	 * on the draw thread.
	 */
	volatile boolean playing = true;

	/**
	 * One pass per screen. Each run* method draws a single frame and returns, except runGame,
	 * which loops until playingGame goes false or a win or loss changes the phase. Screens other
	 * than the game redraw as fast as the loop spins, with no sleep.
	 */
	@Override
	public void run() {
		while (playing) {
			// There is no sleep here, so the loop keeps polling until the surface becomes valid.
			if (!holder.getSurface().isValid()) {
				continue;
			}

			switch (gamePhase){
				case MENU:
					runMenu();
					break;
				case GAME:
					runGame();
					break;
				case LEVELS:
					runLevels();
					break;
				case SETTINGS:
					runSettings();
					break;
				case GAMEOVER:
					runGameOver();
					break;
				case INFO:
					runInfo();
					break;
				case PAUSE:
					runPause();
					break;
				case WIN:
					runWin();
					break;
				case ADV:
					runAdv();
					break;
			}
		}
	}

	/**
	 * Frame order: end the game if the last frame set gameOver, refresh the pressed arrows, move
	 * the hero, lock the canvas, and leave for the win screen if that move won. Otherwise it draws
	 * the picture, cover and hero, moves and draws the enemies, draws the HUD, counts toward a
	 * spawn, posts and sleeps 30 ms. Enemies move after the hero, so their hits take effect only
	 * on the next pass.
	 */
	private void runGame() {
		while (playingGame) {
			if (gameOver){
				initializationGameOver();
				gamePhase = GamePhase.GAMEOVER;
				break;
			}

			// null means every held finger is tested rather than one point.
			pressedButtons(gameButtons, null);

			// At most one cell per frame, so the hero moves no faster than about 33 cells a
			// second.
			switch (direction()){
				case UP:
					moveDot(0,-1);
					break;
				case DOWN:
					moveDot(0,1);
					break;
				case LEFT:
					moveDot(-1,0);
					break;
				case RIGHT:
					moveDot(1,0);
					break;
				case NODIRECTION:
					break;
			}

			Canvas canvas = holder.lockCanvas();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(colorBackground);
			canvas.drawPaint(mPaint);

			// Posts the frame, cleared only to the background, so the canvas lock is released
			// before the loop is left.
			if (win){
				holder.unlockCanvasAndPost(canvas);

				initializationWin();
				gamePhase = GamePhase.WIN;
				break;
			}

			// The picture shows through wherever paintOverBoard leaves cells uncovered.
			canvas.drawBitmap(boardBitmap, rect, rectF, null);
			paintOverBoard(canvas);

			//далее рисуем точку
			mPaint.setColor(colorHeroStroke);
			// The hero is an outer square in the stroke colour with a square inset by a quarter
			// cell on each side in the hero colour.
			canvas.drawRect(j_dot * mBlockSide + mMarginLeft, i_dot * mBlockSide + mMarginUp, j_dot * mBlockSide + mBlockSide + mMarginLeft, i_dot * mBlockSide + mBlockSide + mMarginUp, mPaint);
			mPaint.setColor(colorHero);
			canvas.drawRect(j_dot * mBlockSide + mBlockSide / 4f + mMarginLeft, i_dot * mBlockSide + mBlockSide / 4f + mMarginUp, j_dot * mBlockSide + mBlockSide - mBlockSide / 4f + mMarginLeft, i_dot * mBlockSide + mBlockSide - mBlockSide / 4f + mMarginUp, mPaint);
			mPaint.setStyle(Paint.Style.FILL);

			moveInsideEnemies();//Двигаем врагов внутри игрового поля
			moveOutsideEnemies();//Двигаем врагов снаружи игрового поля

			paintEnemies(canvas);

			// Vertical HUD in the right-hand strip: a progress bar along the bottom, the score
			// written upward, a time bar along the top, then the arrows and a faint pause button.
			if (controlVariant == 2){
				mPaint.setShader(shaderButtons);
				canvas.drawRect(mWidth - mButtonRadius * 4, 0, mWidth, mHeight, mPaint);

				mPaint.setShader(shaderBarEmpty);
				canvas.drawRect(mWidth - mButtonRadius * 4, mHeight - mBlockSide - mMarginUp - mButtonRadius, mWidth, mHeight - mBlockSide - mMarginUp, mPaint);
				//рисуем шкалу выполнения
				if(countOfTransparentCells>0){
					mPaint.setShader(shaderBarFill);
					// The fill width is 4 radii * cleared / interior in integer arithmetic.
					// Example: radius 60 with 2500 of 3572 cleared gives 240 * 2500 / 3572 = 167
					// px.
					canvas.drawRect(mWidth - mButtonRadius * 4, mHeight - mBlockSide - mMarginUp - mButtonRadius, mWidth - mButtonRadius * 4 + mButtonRadius * 4 * countOfTransparentCells /((cellsCountHeight - 4) * (cellsCountWidth - 4)), mHeight - mBlockSide - mMarginUp, mPaint);
				}
				//рисуем отметки на шкале выполнения
				mPaint = new Paint();
				// The new Paint drops the gradient shader set above, so the mark and the text are
				// drawn in solid colour.
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(colorRed);
				// The red mark spans 68% to 72% of the bar, around the 70% of the interior that
				// renewBoard requires for a win.
				canvas.drawRect(mWidth - mButtonRadius * 4 * 32f /100f, mHeight - mBlockSide - mMarginUp - mButtonRadius, mWidth - mButtonRadius * 4 * 28f /100f, mHeight - mBlockSide - mMarginUp, mPaint);
				//рисуем результат выполнения. По вертикали, повернутым на 90 градусов
				mPaint.setColor(colorScore);
				mPaint.setTextSize(textSize);
				mPaint.setAntiAlias(true);//убираем зазубренность в надписи
				mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorScoreShadow);
				canvas.save();
				// Rotating by -90 degrees about the strip's lower-left area writes the score
				// upward along the strip.
				canvas.rotate(-90f, mWidth - mButtonRadius * 4, mHeight - mButtonRadius - mBlockSide);
				String textScore = "" + score;
				canvas.drawText(textScore, mWidth - mButtonRadius * 4 + mBlockSide, mHeight - mButtonRadius + mBlockSide, mPaint);
				canvas.restore();
				mPaint.setAntiAlias(false);
				mPaint.clearShadowLayer();
				//рисуем шкалу времени
				mPaint.setShader(shaderBarEmpty);
				canvas.drawRect(mWidth - mButtonRadius * 4, mBlockSide + mMarginUp, mWidth, mBlockSide + mMarginUp + mButtonRadius, mPaint);
				mPaint.setShader(shaderBarFill);
				// The fill is mIteration / SPAWN_TIME of the strip width in integers: at
				// mIteration 400 it is 240 * 400 / 800 = 120 px.
				canvas.drawRect(mWidth - mButtonRadius * 4, mBlockSide + mMarginUp, mWidth - mButtonRadius * 4 + mButtonRadius * 4 * mIteration/ SPAWN_TIME, mBlockSide + mMarginUp + mButtonRadius, mPaint);
				mPaint = new Paint();

				// The Paint was replaced again after the shaders, so the buttons are drawn without
				// a gradient.
				mPaint.setStyle(Paint.Style.FILL);
				mButtonUp.drawButton(canvas, mPaint);
				mButtonDown.drawButton(canvas, mPaint);
				mButtonLeft.drawButton(canvas, mPaint);
				mButtonRight.drawButton(canvas, mPaint);
				// The pause button is drawn at alpha 50, and the arrows stay fully opaque.
				mPaint.setAlpha(50);
				mButtonPauseVertical.drawButton(canvas, mPaint);
				mPaint.setAlpha(255);
			}else{
				// Horizontal HUD: a progress bar down the left column of two radii, a time bar
				// down the right column, the score rotated about the screen centre, then every
				// control at alpha 60.
				mPaint.setShader(shaderBarEmpty);
				canvas.drawRect(0, 0, mButtonRadius * 2, mHeight, mPaint);
				//рисуем шкалу выполнения
				if(countOfTransparentCells>0){
					mPaint.setShader(shaderBarFill);
					// The float cast keeps the division from truncating. With a 1080 height and
					// 2500 of 3572 cleared, the bar is about 756 px tall.
					canvas.drawRect(0, 0, mButtonRadius * 2, (float) mHeight * countOfTransparentCells /((cellsCountHeight - 4) * (cellsCountWidth - 4)), mPaint);
				}
				//рисуем отметки на шкале выполнения
				mPaint = new Paint();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(colorRed);
				// The red mark from 69% to 71% of the height marks the 70% win threshold.
				canvas.drawRect(0, mHeight * 69f/100f, mButtonRadius * 2, mHeight * 71f/100f, mPaint);
				//рисуем результат выполнения. По вертикали, повернутым на 90 градусов
				mPaint.setColor(colorScore);
				mPaint.setTextSize(textSize);
				mPaint.setAntiAlias(true);//убираем зазубренность в надписи
				mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorScoreShadow);
				canvas.save();
				canvas.rotate(-90f, mWidth/2f, mHeight / 2f);
				String textScore = "" + score;
				canvas.drawText(textScore, (mWidth - mHeight)/2f + mBlockSide, (mHeight - mWidth)/2f + mBlockSide * 2, mPaint);
				canvas.restore();
				mPaint.setAntiAlias(false);
				mPaint.clearShadowLayer();
				//рисуем шкалу времени
				mPaint.setShader(shaderBarEmpty);
				canvas.drawRect(mWidth - mButtonRadius * 2, 0, mWidth, mHeight, mPaint);
				mPaint.setShader(shaderBarFill);
				// mHeight * mIteration / SPAWN_TIME in integers: at 400 frames with a 1080 height
				// the fill is 540 px.
				canvas.drawRect(mWidth - mButtonRadius * 2, 0, mWidth, mHeight * mIteration/ SPAWN_TIME, mPaint);
				mPaint = new Paint();

				mPaint.setAlpha(60);
				mButtonUp.drawButton(canvas, mPaint);
				mButtonUpRight.drawButton(canvas, mPaint);
				mButtonDown.drawButton(canvas, mPaint);
				mButtonDownRight.drawButton(canvas, mPaint);
				mButtonLeft.drawButton(canvas, mPaint);
				mButtonRight.drawButton(canvas, mPaint);
				mButtonPause.drawButton(canvas, mPaint);
				mPaint.setAlpha(255);
				mPaint.setStyle(Paint.Style.FILL);
			}

			// mIteration is reset whenever it reaches SPAWN_TIME, so the modulo test fires exactly
			// at 800 and the counter restarts.
			mIteration++;
			if (mIteration % SPAWN_TIME == 0) {//порождаем нового внешнего врага
				outsideEnemies.add(new Enemy(cellsCountHeight, cellsCountWidth,false));
				mIteration = 0;
			}

			holder.unlockCanvasAndPost(canvas);

			try {
				// The sleep paces the game; an interruption is only printed, and the loop carries
				// on.
				Thread.sleep(30);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Menu frame: the cropped background, three buttons at alpha 180 and the total score at the
	 * top left.
	 */
	private void runMenu(){
		Canvas canvas = holder.lockCanvas();
		// fit true crops the picture so that it fills the screen (see drawBackground).
		drawBackground(canvas, boardBitmap, true);

		mPaint.setAlpha(180);
		mButtonPlay.drawButton(canvas, mPaint);
		mButtonSettings.drawButton(canvas, mPaint);
		mButtonInfo.drawButton(canvas, mPaint);
		mPaint.setAlpha(255);

		//рисуем общий результат в левом верхнем углу
		mPaint.setColor(colorGameScore);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);//убираем зазубренность в надписи
		mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorGameScore);
		String textScore = "" + gameScore;
		canvas.drawText(textScore, mButtonRadius, mButtonRadius, mPaint);
		mPaint.setAntiAlias(false);
		mPaint.clearShadowLayer();

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Level screen frame for the four levels of currentLevelsPage. A play button is active when a
	 * level with a score requirement has enoughToOpen(gameScore) true, or when a level without one
	 * has an index of at most passedLevel. A view button is active when the index is below
	 * passedLevel or the level is passed; for levels without a score requirement, passedLevel 5
	 * makes indices 0 to 5 playable and 0 to 4 viewable. These rules must stay in step with
	 * levelsButtonClick.
	 */
	private void runLevels(){
		Canvas canvas = holder.lockCanvas();
		drawBackground(canvas, boardBitmap, true);

		mPaint.setAlpha(180);
		mButtonBack.drawButton(canvas, mPaint);
		mPaint.setAlpha(255);

		int end = Math.min(levels.size(), (currentLevelsPage + 1) * 4);//целочисленным делением находим на какой странице, поэтому подходящая конечная позиция будет меньше или равна levels.size()
		mPaint.setTextSize(textSize);
		for (int i = currentLevelsPage * 4; i < end; i++) {
			if (levels.get(i).scoreToOpen > 0){
				if (levels.get(i).enoughToOpen(gameScore)){
					mPaint.setAlpha(180);
					levelPlayButtons.get(i).drawButton(canvas, mPaint);
					mPaint.setAlpha(255);
				} else {
					levelPlayButtons.get(i).drawButtonInactive(canvas, mPaint);
				}
			} else {
				if (i <= passedLevel){
					mPaint.setAlpha(180);
					levelPlayButtons.get(i).drawButton(canvas, mPaint);
					mPaint.setAlpha(255);
				} else {
					levelPlayButtons.get(i).drawButtonInactive(canvas, mPaint);
				}
			}

			if (i >= passedLevel && !levels.get(i).passed){
				levelViewButtons.get(i).drawButtonInactive(canvas, mPaint);
			} else {
				mPaint.setAlpha(180);
				levelViewButtons.get(i).drawButton(canvas, mPaint);
				mPaint.setAlpha(255);
			}

			//рисуем номер уровня в кружке для просмотра
			mPaint.setColor(colorLevelNumber);
			String textNumber = "" + (i+1);
			float textWidth = mPaint.measureText(textNumber);
			mPaint.setAntiAlias(true);//убираем зазубренность в надписи
			mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorScoreShadow);
			// The number is centred horizontally on the view button's x and drawn at its y.
			canvas.drawText(textNumber, levelViewButtons.get(i).x - textWidth/2, levelViewButtons.get(i).y, mPaint);
			mPaint.setAntiAlias(false);
			mPaint.clearShadowLayer();

			//рисуем сколько надо набрать, чтобы открыть уровень. Текст под кружком
			if (levels.get(i).scoreToOpen != 0){
				mPaint.setColor(colorLevelScore);
				String textScoreToOpen = ">" + levels.get(i).scoreToOpen;
				float textWidthScoreToOpen = mPaint.measureText(textScoreToOpen);
				mPaint.setAntiAlias(true);//убираем зазубренность в надписи
				mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorScoreShadow);
				canvas.drawText(textScoreToOpen, levelViewButtons.get(i).x - textWidthScoreToOpen/2, levelViewButtons.get(i).y + mButtonRadius * 2 + mPaint.getTextSize(), mPaint);
				mPaint.setAntiAlias(false);
				mPaint.clearShadowLayer();
			}
		}

		//рисуем стрелки, если есть соседние страницы
		mPaint.setAlpha(180);
		if (currentLevelsPage > 0){
			mButtonLeft.drawButton(canvas, mPaint);
		}
		// (levels.size() - 1) / 4 is the last page index, 9 for 40 levels.
		if (currentLevelsPage < (levels.size() - 1)/ 4){
			mButtonRight.drawButton(canvas, mPaint);
		}
		mPaint.setAlpha(255);

		//рисуем общий результат в левом верхнем углу
		mPaint.setColor(colorGameScore);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);//убираем зазубренность в надписи
		mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorGameScore);
		String textScore = "" + gameScore;
		canvas.drawText(textScore, mButtonRadius, mButtonRadius, mPaint);
		mPaint.setAntiAlias(false);
		mPaint.clearShadowLayer();

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Settings frame. The two layout buttons get their pressed flags from controlVariant on every
	 * frame, overriding the touch highlight, so the chosen layout shows as pressed. The consent
	 * button shows gdprConsent and is drawn only when isEea is true.
	 */
	private void runSettings(){
		Canvas canvas = holder.lockCanvas();
		drawBackground(canvas, boardBitmap, true);

		if (controlVariant ==2) {
			mButtonVerticalBoard.pressed = true;
			mButtonHorizontalBoard.pressed = false;
		} else {
			mButtonHorizontalBoard.pressed = true;
			mButtonVerticalBoard.pressed = false;
		}

		mButtonAdsTracking.pressed = gdprConsent;

		mPaint.setAlpha(180);
		mButtonBack.drawButton(canvas, mPaint);
		mButtonHorizontalBoard.drawButtonRect(canvas, mPaint);
		mButtonVerticalBoard.drawButtonRect(canvas, mPaint);
		if (isEea) mButtonAdsTracking.drawButtonRect(canvas, mPaint);
		mPaint.setAlpha(255);

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Win frame: the level picture is drawn whole, scaled into the full screen with its
	 * proportions kept, over the background colour, with the level score at the top left.
	 */
	private void runWin(){
		Canvas canvas = holder.lockCanvas();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(colorBackground);
		canvas.drawPaint(mPaint);

		//вычисляем параметры для отображения картинки на весь холст
		float surfaceRatio = (float) mWidth / mHeight;
		float bitmapRatio = (float) bitmapWidth / bitmapHeight;

		Rect rect;
		if (bitmapRatio == surfaceRatio) {
			rect = null;
		} else if (bitmapRatio > surfaceRatio) {
			// When the picture is wider than the screen, the source rectangle grows past its top
			// and bottom. Example: 1000x500 on 1920x1080 gives top -31 and bottom 531, a 1000x562
			// source with the screen's ratio, so the picture sits in a horizontal band.
			rect = new Rect(0, (int)(bitmapHeight - (bitmapHeight * (bitmapRatio / surfaceRatio))) / 2, bitmapWidth, bitmapHeight - ((int)(bitmapHeight - (bitmapHeight * (bitmapRatio / surfaceRatio))) / 2));
		} else {
			rect = new Rect((int)(bitmapWidth - (bitmapWidth * (surfaceRatio / bitmapRatio))) / 2, 0, bitmapWidth - ((int)(bitmapWidth - (bitmapWidth * (surfaceRatio / bitmapRatio))) / 2), bitmapHeight);
		}
		RectF dest = new RectF(0, 0, mWidth, mHeight);
		canvas.drawBitmap(boardBitmap, rect, dest, null);

		//рисуем результат уровня в левом верхнем углу
		mPaint.setColor(colorLevelScore);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);//убираем зазубренность в надписи
		mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorScoreShadow);
		String textScore = "" + score;
		canvas.drawText(textScore, mButtonRadius, mButtonRadius, mPaint);
		mPaint.setAntiAlias(false);
		mPaint.clearShadowLayer();

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Game over frame: the background, back and replay for the layout, and the attempt's score
	 * rotated about the screen centre, placed as in the horizontal HUD.
	 */
	private void runGameOver(){
		Canvas canvas = holder.lockCanvas();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(colorBackground);
		canvas.drawPaint(mPaint);

		if (controlVariant == 2){
			mButtonBackVertical.drawButton(canvas, mPaint);
			mButtonReplay.drawButton(canvas, mPaint);
		} else {
			mButtonBack.drawButton(canvas, mPaint);
			mButtonReplay.drawButton(canvas, mPaint);
		}

		//рисуем очки
		mPaint.setColor(colorScore);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);//убираем зазубренность в надписи
		mPaint.setShadowLayer(textSize / 10, textSize / 15, textSize / 15, colorScoreShadow);
		canvas.save();
		canvas.rotate(-90f, mWidth / 2f, mHeight / 2f);
		String textScore = "" + score;
		canvas.drawText(textScore, (mWidth - mHeight)/2f + mBlockSide, (mHeight - mWidth)/2f + mBlockSide * 2 , mPaint);
		canvas.restore();
		mPaint.setAntiAlias(false);
		mPaint.clearShadowLayer();

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Info frame: the logo letterboxed over the background, the site button, back, and the
	 * underlined privacy text at the position initializationInfo used for its rectangle.
	 */
	private void runInfo(){
		Canvas canvas = holder.lockCanvas();

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(colorBackground);
		canvas.drawPaint(mPaint);

		drawBackground(canvas, boardBitmap, false);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(colorBoard);
		mPaint.setAlpha(180);
		mButtonLink.drawButtonRect(canvas, mPaint);
		mPaint.setAlpha(255);

		mPaint.setAlpha(180);
		mButtonBack.drawButton(canvas, mPaint);
		mPaint.setAlpha(255);

		mPaint.setColor(colorBoard);
		mPaint.setTextSize(textSize);
		mPaint.setUnderlineText(true);
		mPaint.setAntiAlias(true);//убираем зазубренность в надписи
		String info = mContext.getString(R.string.privacy_policy);
		float widthText = mPaint.measureText(info);
		canvas.drawText(info, mWidth - widthText - mButtonRadius, mButtonRadius, mPaint);
		mPaint.setAntiAlias(false);
		mPaint.setUnderlineText(false);

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Locks only a square six radii wide around the centre. Pixels outside a dirty rectangle are
	 * kept from the previous frame, so the last game frame stays visible around the pause box.
	 */
	private void runPause(){
		Canvas canvas = holder.lockCanvas(new Rect(mWidth / 2 - mButtonRadius * 3,
				mHeight / 2 - mButtonRadius * 3,
				mWidth / 2 + mButtonRadius * 3,
				mHeight / 2 + mButtonRadius * 3));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(colorBackground);
		canvas.drawPaint(mPaint);

		mPaint.setColor(colorBoard);
		// A second fill in the board colour at alpha 200 tints the box over the background fill.
		mPaint.setAlpha(200);
		canvas.drawPaint(mPaint);
		mPaint.setAlpha(255);

		mPaint.setAlpha(150);
		if (controlVariant == 2){
			mButtonBackVertical.drawButton(canvas, mPaint);
			mButtonPlayVertical.drawButton(canvas, mPaint);
		} else {
			mButtonBack.drawButton(canvas, mPaint);
			mButtonPlay.drawButton(canvas, mPaint);
		}
		mPaint.setAlpha(255);

		holder.unlockCanvasAndPost(canvas);
	}

	private void runAdv(){
		Canvas canvas = holder.lockCanvas();

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(colorBackground);
		canvas.drawPaint(mPaint);

		drawBackground(canvas, boardBitmap, false);

		mPaint.setAlpha(180);
		mButtonClose.drawButton(canvas, mPaint);
		mPaint.setAlpha(255);

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Draws a bitmap over the whole screen through a source rectangle with the screen's ratio.
	 * With fit true the rectangle lies inside the bitmap and crops it to cover the screen; with
	 * fit false it extends past the bitmap, so the whole picture shows with bands. Example with
	 * fit true: 1000x1000 on 1920x1080 keeps rows 218 to 782.
	 */
	private void drawBackground(Canvas canvas, Bitmap bitmap, boolean fit){
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		float surfaceRatio = (float) mWidth / mHeight;
		float bitmapRatio = (float) bitmapW / bitmapH;

		Rect rect;
		if (bitmapRatio == surfaceRatio) {
			rect = null;
		} else if (bitmapRatio < surfaceRatio == fit) {
			rect = new Rect(0, (int)(bitmapH - (bitmapH * (bitmapRatio / surfaceRatio))) / 2, bitmapW, bitmapH - ((int)(bitmapH - (bitmapH * (bitmapRatio / surfaceRatio))) / 2));
		} else {
			rect = new Rect((int)(bitmapW - (bitmapW * (surfaceRatio / bitmapRatio))) / 2, 0, bitmapW - ((int)(bitmapW - (bitmapW * (surfaceRatio / bitmapRatio))) / 2), bitmapH);
		}
		RectF dest = new RectF(0, 0, mWidth, mHeight);
		canvas.drawBitmap(bitmap, rect, dest, null);
	}

	/**
	 * Lifecycle stop. Clearing playing ends run(), and clearing playingGame ends runGame's own
	 * loop, which ignores playing. A player pause already has playingGame false, so it is left
	 * alone; join() waits for the current frame to finish.
	 */
	public void pause() {
		playing = false;
		if (!paused)
			playingGame = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}
	/**
	 * Lifecycle start. It makes a new draw thread every time, so it must follow pause(), and the
	 * game loop restarts unless the player had paused.
	 */
	public void resume() {
		playing = true;
		if (!paused)
			playingGame=true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Writes the screen, the level index and the score. The grid, hero, counters and enemies are
	 * added as Gson JSON only in GAME or PAUSE, and levels.indexOf gives -1 when no level is
	 * current.
	 */
	public void saveInstanceState(Bundle outState) {
		outState.putInt("mWight", mWidth);
		outState.putInt("mHeight", mHeight);
		outState.putInt("gamePhase", gamePhase.ordinal());
		outState.putInt("currentLevel", levels.indexOf(currentLevel));
		outState.putInt("currentLevelsPage", currentLevelsPage);
		outState.putInt("score", score);

		if (gamePhase == GamePhase.GAME  || gamePhase == GamePhase.PAUSE) {
			outState.putInt("countOfTransparentCells", countOfTransparentCells);
			outState.putInt("mIteration", mIteration);
			outState.putInt("iDot", i_dot);
			outState.putInt("jDot", j_dot);
			outState.putInt("mDirection", mDirection.ordinal());
			outState.putString("insideEnemies", new Gson().toJson(insideEnemies));
			outState.putString("outsideEnemies", new Gson().toJson(outsideEnemies));
			outState.putString("mCells", new Gson().toJson(mCells));
		}
	}

	/**
	 * Restores in dependency order: the size, then the phase, then initialization() to rebuild the
	 * buttons for that size, then the level and score, which the phase set-ups read. Next comes
	 * the phase's own set-up, and last the game state from JSON over the fresh layout. It reads
	 * levels, so the list must already be filled.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		mWidth = savedInstanceState.getInt("mWight", mWidth);
		mHeight = savedInstanceState.getInt("mHeight", mHeight);
		// Phases and directions are saved by ordinal, so reordering GamePhase or Direction breaks
		// restoring.
		gamePhase = GamePhase.values()[savedInstanceState.getInt("gamePhase", GamePhase.MENU.ordinal())];
		initialization();

		if (gamePhase == GamePhase.GAME || gamePhase == GamePhase.WIN || gamePhase == GamePhase.GAMEOVER || gamePhase == GamePhase.PAUSE) {
			currentLevel = levels.get(savedInstanceState.getInt("currentLevel", 0));
			score = savedInstanceState.getInt("score", 0);
		}

		switch (gamePhase){
			case MENU:
				initializationMenu();
				break;
			case GAME:
				initializationGame(true);
				break;
			case LEVELS:
				initializationLevels();
				currentLevelsPage = savedInstanceState.getInt("currentLevelsPage", 0);
				break;
			case SETTINGS:
				initializationSettings();
				break;
			case GAMEOVER:
				initializationGameOver();
				break;
			case INFO:
				initializationInfo();
				break;
			case PAUSE:
				initializationGame(true);
				// After the game layout, the pause overlay is set up. With playingGame false and
				// paused true, runGame stays stopped, and resume() keeps it that way.
				initializationPause();
				playingGame = false;
				paused = true;
				break;
			case ADV:
				initializationAdv();
				break;
			case WIN:
				initializationWin();
		}

		if (gamePhase == GamePhase.GAME || gamePhase == GamePhase.PAUSE) {
			countOfTransparentCells = savedInstanceState.getInt("countOfTransparentCells", 0);
			mIteration = savedInstanceState.getInt("mIteration", 0);
			i_dot = savedInstanceState.getInt("iDot", 0);
			j_dot = savedInstanceState.getInt("jDot", 0);

			// Falls back to UP when no direction was saved.
			mDirection = Direction.values()[savedInstanceState.getInt("mDirection", Direction.UP.ordinal())];

			String jsonInsideEnemiesString = savedInstanceState.getString("insideEnemies");
			// A missing or empty string makes fresh enemies for the level instead.
			if (jsonInsideEnemiesString != null && !jsonInsideEnemiesString.isEmpty()) {
				insideEnemies = new Gson().fromJson(jsonInsideEnemiesString, new TypeToken<Enemy[]>() {
				}.getType());
			} else {
				initInsideEnemies();
			}

			String jsonOutsideEnemiesString = savedInstanceState.getString("outsideEnemies");
			if (jsonOutsideEnemiesString != null && !jsonOutsideEnemiesString.isEmpty()) {
				outsideEnemies = new Gson().fromJson(jsonOutsideEnemiesString, new TypeToken<List<Enemy>>() {
				}.getType());
			} else {
				initOutsideEnemies();
			}

			String jsonMCellsString = savedInstanceState.getString("mCells");
			if (jsonMCellsString != null && !jsonMCellsString.isEmpty()) {
				mCells = new Gson().fromJson(jsonMCellsString, new TypeToken<Cell[][]>(){}.getType());
			} else {
				initCells();
			}
		}
	}

	/**
	 * Frees the bitmaps of the board and the listed buttons. Frames that draw them afterwards
	 * would use recycled bitmaps, so call it only once drawing has stopped.
	 */
	public void destroy(){
		recycle();
	}

	private void recycle(){
		recycleBitmap(boardBitmap);
		recycleButton(mButtonUp);
		recycleButton(mButtonDown);
		recycleButton(mButtonLeft);
		recycleButton(mButtonRight);
		recycleButton(mButtonUpRight);
		recycleButton(mButtonDownRight);
		recycleButton(mButtonPause);
		recycleButton(mButtonPauseVertical);
		recycleButton(mButtonSettings);
		recycleButton(mButtonInfo);
		recycleButton(mButtonPlay);
		recycleButton(mButtonPlayVertical);
		recycleButton(mButtonBack);
		recycleButton(mButtonBackVertical);
		recycleButton(mButtonReplay);
		recycleButton(mButtonVerticalBoard);
		recycleButton(mButtonHorizontalBoard);
		recycleButton(mButtonLink);
		recycleButton(mButtonView);
	}

	/**
	 * Toggles between playing and the player's pause. Entering the pause builds the pause layout
	 * and switches the phase, which ends runGame's loop; resuming relies on the caller having set
	 * gamePhase back to GAME.
	 */
	private void pauseGame(){
		playingGame = !playingGame;
		// paused holds only while the player's pause does.
		paused = !playingGame;
		if (!playingGame) {
			initializationPause();
			gamePhase = GamePhase.PAUSE;
		}
	}

	/**
	 * Covers the picture with the board colour. Each row's consecutive PAINTED cells merge into
	 * one rectangle, and HERO cells are drawn one by one in the trail colour. Example with 80
	 * columns: PAINTED at 2 to 6, HERO at 7 and PAINTED from 8 onward give rectangle 2..6 when
	 * column 7 is reached, the trail cell, then rectangle 8..77 when frame column 78 is reached.
	 */
	private void paintOverBoard(Canvas canvas) {
		mPaint.setColor(colorBoard);
		//проходим по горизонтали
		for (int i = 2; i < cellsCountHeight -2; i++){
			int firstCol = -1;
			int lastCol = 0;
			// Column cellsCountWidth - 2 belongs to the frame and stays TRANSPARENT. Reaching it
			// flushes any run still open, so no draw is needed after the loop.
			for (int j = 2; j < cellsCountWidth -1; j++){	//в цикле исключаем последнюю границу, нужно для сокращения многократной перерисовки
				if (mCells[i][j].value == Cell.cellValue.PAINTED) {
					if (firstCol == -1) {
						firstCol = j;
						lastCol = j;
					} else {
						lastCol = j;
					}
				} else {
					if (firstCol != -1) {
						canvas.drawRect(firstCol * mBlockSide + mMarginLeft, i * mBlockSide + mMarginUp, lastCol * mBlockSide + mBlockSide + mMarginLeft, i * mBlockSide + mBlockSide + mMarginUp, mPaint);
					}
					if (mCells[i][j].value == Cell.cellValue.HERO) {
						mPaint.setColor(colorHeroWay);
						canvas.drawRect(j * mBlockSide + mMarginLeft, i * mBlockSide + mMarginUp, j * mBlockSide + mBlockSide + mMarginLeft, i * mBlockSide + mBlockSide + mMarginUp, mPaint);
						mPaint.setColor(colorBoard);
					}
					firstCol = -1;
				}
				// The marks set by checkNeighbors matter only inside renewBoard; this pass resets
				// them before the next fill.
				if (mCells[i][j].enemy) mCells[i][j].enemy = false;
			}
		}
	}

	/**
	 * Inside enemies are circles one cell across. Outside enemies are a cell-sized square with a
	 * circle of quarter-cell radius on top.
	 */
	private void paintEnemies(Canvas canvas) {
		mPaint.setColor(colorInsideEnemy);
		for(Enemy enemy : insideEnemies){
			canvas.drawCircle(enemy.j * mBlockSide + mMarginLeft + mBlockSide / 2f, enemy.i * mBlockSide + mMarginUp + mBlockSide / 2f, mBlockSide / 2f, mPaint);
		}
		for(Enemy enemy : outsideEnemies){
			mPaint.setColor(colorOutsideEnemyBorder);
			canvas.drawRect(enemy.j * mBlockSide + mMarginLeft, enemy.i * mBlockSide + mMarginUp, enemy.j * mBlockSide + mBlockSide + mMarginLeft, enemy.i * mBlockSide + mBlockSide + mMarginUp, mPaint);
			mPaint.setColor(colorOutsideEnemyBody);
			canvas.drawCircle(enemy.j * mBlockSide + mMarginLeft + mBlockSide / 2f, enemy.i * mBlockSide + mMarginUp + mBlockSide / 2f, mBlockSide / 4f, mPaint);
		}
	}

	/**
	 * Not an override of onTouchEvent, so Android's own dispatch does not call it; touches reach
	 * the game only where this method is called. It routes the event to the current phase's
	 * handler and reports it as consumed.
	 */
	public boolean TouchEvent(MotionEvent event){
		performClick();
		switch (gamePhase){
			case MENU:
				onTouchEventMenu(event);
				break;
			case GAME:
				onTouchEventGame(event);
				break;
			case LEVELS:
				onTouchEventLevels(event);
				break;
			case SETTINGS:
				onTouchEventSettings(event);
				break;
			case WIN:
				onTouchEventWin(event);
				break;
			case GAMEOVER:
				onTouchEventGameOver(event);
				break;
			case INFO:
				onTouchEventInfo(event);
				break;
			case PAUSE:
				onTouchEventPause(event);
				break;
			case ADV:
				onTouchEventAdv(event);
				break;
		}
		return true;
	}

	/**
	 * Keeps fingers in step with the pointers. A release checks the pause button and then removes
	 * that pointer, a press appends it, and a move replaces the stored entry with the same id.
	 * Synchronized with direction() and the key handlers, which share the list.
	 */
	private synchronized void onTouchEventGame(MotionEvent event){
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.id = pointerId;
		activeCoord.x = event.getX(pointerIndex);
		activeCoord.y = event.getY(pointerIndex);

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			checkPause(activeCoord);
			// Passing -1 as the key code limits the match to entries whose keyCode is -1; key
			// entries carry their own key code.
			int index = findElementByID(activeCoord.id, -1);
			if(index != -1){
				fingers.remove(index);
			}
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			fingers.add(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			int index = findElementByID(activeCoord.id, -1);
			if(index != -1){
				fingers.set(index, activeCoord);
			}
		}
	}

	/**
	 * The same pattern serves every screen except the game. Press and move highlight the button
	 * under the first pointer, and a release acts on the button under the release point, so
	 * sliding off a button before lifting cancels it.
	 */
	private void onTouchEventMenu(MotionEvent event){
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.x = event.getX();
		activeCoord.y = event.getY();

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			menuButtonClick(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			pressedButtons(menuButtons, activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			pressedButtons(menuButtons, activeCoord);
		}
	}

	/**
	 * Settings follow the menu's press, move and release pattern, with settingsButtons as the
	 * highlight list.
	 */
	private void onTouchEventSettings(MotionEvent event){
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.x = event.getX();
		activeCoord.y = event.getY();

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			settingsButtonClick(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			pressedButtons(settingsButtons, activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			pressedButtons(settingsButtons, activeCoord);
		}
	}

	private void onTouchEventLevels(MotionEvent event){
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.x = event.getX();
		activeCoord.y = event.getY();

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			levelsButtonClick(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			pressedButtons(levelsButtons, activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			pressedButtons(levelsButtons, activeCoord);
		}
	}

	/**
	 * Any release leaves the win screen. After level index 0 the extra screen follows; otherwise
	 * the level list does.
	 */
	private void onTouchEventWin(MotionEvent event){
		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			if (levels.indexOf(currentLevel) == 0) {
				initializationAdv();
				gamePhase = GamePhase.ADV;
			} else {
				initializationLevels();
				gamePhase = GamePhase.LEVELS;
			}
		}
	}

	private void onTouchEventGameOver(MotionEvent event){
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.x = event.getX();
		activeCoord.y = event.getY();

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			gameOverButtonClick(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			pressedButtons(gameOverButtons, activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			pressedButtons(gameOverButtons, activeCoord);
		}
	}

	private void onTouchEventInfo(MotionEvent event){
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.x = event.getX();
		activeCoord.y = event.getY();

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			infoButtonClick(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			pressedButtons(infoButtons, activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			pressedButtons(infoButtons, activeCoord);
		}
	}

	private void onTouchEventPause(MotionEvent event){
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.x = event.getX();
		activeCoord.y = event.getY();

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			pauseButtonClick(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			pressedButtons(pauseButtons, activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			pressedButtons(pauseButtons, activeCoord);
		}
	}

	private void onTouchEventAdv(MotionEvent event){
		FingerTouch activeCoord = new FingerTouch();
		activeCoord.x = event.getX();
		activeCoord.y = event.getY();

		if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			advButtonClick(activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
			pressedButtons(advButtons, activeCoord);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
			pressedButtons(advButtons, activeCoord);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Each key press becomes an entry whose id and keyCode are both the key code, so direction()
	 * treats the newest held key like the newest touch. Returning true consumes every key.
	 */
	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		FingerTouch activeKey = new FingerTouch();
		activeKey.id = keyCode;
		activeKey.keyCode = keyCode;
		fingers.add(activeKey);
		return true;
	}

	/**
	 * Removes the first entry stored for this key, if any.
	 */
	@Override
	public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
		int index = findElementByID(keyCode, keyCode);
		if(index != -1){
			fingers.remove(index);
		}
		return true;
	}

	/**
	 * The newest held finger or key decides. Later tests overwrite earlier ones, so a point inside
	 * several buttons resolves as Right, then Left, then Down, then Up. It runs on the draw thread,
	 * synchronized with the handlers that change fingers, so no entry is removed between the size
	 * read and get.
	 */
	private synchronized Direction direction(){
		int lastIndex = fingers.size() - 1;

		if (lastIndex >= 0){
			FingerTouch fingerTouch = fingers.get(lastIndex);
			// Resetting first means a held touch outside every arrow stops the hero, while
			// releasing everything leaves mDirection as it was.
			mDirection = Direction.NODIRECTION;
			// The vertical layout tests only Up and Down, because UpRight and DownRight are not
			// placed there.
			if (controlVariant == 2){
				if (mButtonUp.inButton(fingerTouch) || fingerTouch.keyCode == KeyEvent.KEYCODE_DPAD_UP){
					mDirection = Direction.UP;
				}
				if (mButtonDown.inButton(fingerTouch) || fingerTouch.keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
					mDirection = Direction.DOWN;
				}
			} else {
				if (mButtonUp.inButton(fingerTouch) || mButtonUpRight.inButton(fingerTouch)|| fingerTouch.keyCode == KeyEvent.KEYCODE_DPAD_UP){
					mDirection = Direction.UP;
				}
				if (mButtonDown.inButton(fingerTouch) || mButtonDownRight.inButton(fingerTouch)|| fingerTouch.keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
					mDirection = Direction.DOWN;
				}
			}
			if (mButtonLeft.inButton(fingerTouch) || fingerTouch.keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				mDirection = Direction.LEFT;
			}
			if (mButtonRight.inButton(fingerTouch) || fingerTouch.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				mDirection = Direction.RIGHT;
			}
		}
		return mDirection;
	}

	/**
	 * Runs on every pointer release during the game, so the pause happens on lift, and only if the
	 * lift point is inside the layout's pause button.
	 */
	private void checkPause(FingerTouch finger){
		ButtonGroup pauseButton;
		if (controlVariant == 2){
			pauseButton = mButtonPauseVertical;
		} else {
			pauseButton = mButtonPause;
		}

		if (pauseButton.inButton(finger)){
			if (playing) {
				pauseGame();
				paused = true;
			} else {
				paused = false;
				pauseGame();
			}
		}
	}

	/**
	 * Clears every flag, then sets the flag of each button under the given point, or, with null,
	 * under any held finger. It runs unsynchronized on the draw thread while the input thread may
	 * shrink fingers, so a failed get is caught and printed instead of escaping the frame.
	 */
	private void pressedButtons(ArrayList<ButtonGroup> buttons, FingerTouch finger) {
		for(ButtonGroup button: buttons){
			button.pressed = false;
		}
		for(ButtonGroup button: buttons){
			if (finger == null){
				for(int i = 0; i < fingers.size(); i++){
					try {
						if (button.inButton(fingers.get(i))){
							button.pressed = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				if (button.inButton(finger)){
					button.pressed = true;
				}
			}
		}
	}

	/**
	 * Linear scan returning the first index whose id and keyCode both match, or -1.
	 */
	private int findElementByID(int id, int keyCode) {
		int result = -1;
		for (int i=0; i< fingers.size(); i++) {
			if(fingers.get(i).id == id && fingers.get(i).keyCode == keyCode){
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * dj moves the column and di the row; a step off the grid is dropped. Stepping onto the trail
	 * ends the game, and a PAINTED cell joins the trail. Reaching a TRANSPARENT cell straight from
	 * the trail closes an area.
	 */
	private void moveDot(int dj, int di) {
		// The starting cell is kept so the TRANSPARENT test below can tell whether the step left
		// the trail.
		int i_dotPrev = i_dot;
		int j_dotPrev = j_dot;
		int j = j_dot + dj;
		int i = i_dot + di;
		// Each axis is clamped on its own: at an edge the step on that axis is dropped and the
		// hero stays.
		if (j >= 0 && j< cellsCountWidth) {
			j_dot = j;
		}
		if (i >= 0 && i< cellsCountHeight) {
			i_dot = i;
		}

		// Example on a 51-row grid: from frame cell (1,5), down to (2,5) marks it HERO, and steps
		// on down to (48,5) do the same. The step into frame row 49 then calls renewBoard, since
		// (48,5) is HERO. Reversing straight onto the last trail cell ends the game, and a move
		// between two TRANSPARENT cells changes nothing.
		if(mCells[i_dot][j_dot].value == Cell.cellValue.HERO){
			gameOver = true;
		}else if(mCells[i_dot][j_dot].value == Cell.cellValue.PAINTED){
			mCells[i_dot][j_dot].value = Cell.cellValue.HERO;
		}else if(mCells[i_dot][j_dot].value == Cell.cellValue.TRANSPARENT && mCells[i_dotPrev][j_dotPrev].value == Cell.cellValue.HERO){
			renewBoard();
		}
	}

	/**
	 * Diagonal bounce inside the uncleared area. Each enemy gets up to four tries: first a bounce
	 * back from a corner it would slip through, then a test of the vertical and the horizontal
	 * neighbour. Any flip clears breakThrough and forces another try, and after four tries both
	 * directions become NODIRECTION, so the enemy stays put this frame. An enemy standing on a
	 * HERO cell after its step ends the game.
	 */
	private void moveInsideEnemies(){
		for(Enemy enemy : insideEnemies){
			boolean breakThrough = false;
			int step = 0;
			while (!breakThrough && step < 4){
				//далее проверяем направление на угловую точку (при движение по диагонали), чтобы противник не протискивался через нее.
				if (enemy.directionY == Direction.UP && enemy.directionX == Direction.LEFT) {
					// Moving up-left reverses both axes only when the diagonal cell is TRANSPARENT
					// but neither side neighbour is, which is a single cleared corner.
					if (mCells[enemy.i - 1][enemy.j - 1].value != Cell.cellValue.TRANSPARENT || mCells[enemy.i - 1][enemy.j].value == Cell.cellValue.TRANSPARENT || mCells[enemy.i][enemy.j - 1].value == Cell.cellValue.TRANSPARENT) {
						breakThrough = true;
					} else {
						enemy.directionY = Direction.DOWN;
						enemy.directionX = Direction.RIGHT;
					}
				} else {
					if (enemy.directionY == Direction.DOWN && enemy.directionX == Direction.RIGHT) {
						if (mCells[enemy.i + 1][enemy.j + 1].value != Cell.cellValue.TRANSPARENT || mCells[enemy.i + 1][enemy.j].value == Cell.cellValue.TRANSPARENT || mCells[enemy.i][enemy.j + 1].value == Cell.cellValue.TRANSPARENT) {
							breakThrough = true;
						} else {
							enemy.directionY = Direction.UP;
							enemy.directionX = Direction.LEFT;
						}
					} else {
						breakThrough = true;
					}
				}

				if (enemy.directionY == Direction.UP && enemy.directionX == Direction.RIGHT) {
					if (mCells[enemy.i - 1][enemy.j + 1].value == Cell.cellValue.TRANSPARENT && mCells[enemy.i - 1][enemy.j].value != Cell.cellValue.TRANSPARENT && mCells[enemy.i][enemy.j + 1].value != Cell.cellValue.TRANSPARENT) {
						enemy.directionY = Direction.DOWN;
						enemy.directionX = Direction.LEFT;
						breakThrough = false;
					}
				} else {
					if (enemy.directionY == Direction.DOWN && enemy.directionX == Direction.LEFT) {
						if (mCells[enemy.i + 1][enemy.j - 1].value == Cell.cellValue.TRANSPARENT && mCells[enemy.i + 1][enemy.j].value != Cell.cellValue.TRANSPARENT && mCells[enemy.i][enemy.j - 1].value != Cell.cellValue.TRANSPARENT) {
							enemy.directionY = Direction.UP;
							enemy.directionX = Direction.RIGHT;
							breakThrough = false;
						}
					}
				}

				//далее проверяем по Y
				if(enemy.directionY == Direction.UP) {
					if (mCells[enemy.i - 1][enemy.j].value == Cell.cellValue.TRANSPARENT) {
						enemy.directionY = Direction.DOWN;
						breakThrough = false;
					}
				} else {
					if (mCells[enemy.i + 1][enemy.j].value == Cell.cellValue.TRANSPARENT) {
						enemy.directionY = Direction.UP;
						breakThrough = false;
					}
				}

				//далее проверяем по X
				if(enemy.directionX == Direction.LEFT) {
					if (mCells[enemy.i][enemy.j - 1].value == Cell.cellValue.TRANSPARENT) {
						enemy.directionX = Direction.RIGHT;
						breakThrough = false;
					}
				} else {
					if (mCells[enemy.i][enemy.j + 1].value == Cell.cellValue.TRANSPARENT) {
						enemy.directionX = Direction.LEFT;
						breakThrough = false;
					}
				}

				step++;
				if (step == 4){
					enemy.directionY = Direction.NODIRECTION;
					enemy.directionX = Direction.NODIRECTION;
				}
			}

			//перемещаем с учетом направления
			switch (enemy.directionY){
				case UP:
					enemy.i--;
					break;
				case DOWN:
					enemy.i++;
					break;
			}

			switch (enemy.directionX){
				case LEFT:
					enemy.j--;
					break;
				case RIGHT:
					enemy.j++;
					break;
			}

			//определяем наткнулись ли на Hero
			if (mCells[enemy.i][enemy.j].value == Cell.cellValue.HERO) {
				gameOver = true;
			}
		}
	}

	/**
	 * Bounces over the cleared area and the frame, turning away from PAINTED and HERO cells and
	 * from the grid edges, with the same four-try scheme as moveInsideEnemies. Unlike inside
	 * enemies, these end the game only by landing on the hero's own cell, not on its trail.
	 */
	private void moveOutsideEnemies(){
		for(Enemy enemy : outsideEnemies){
			boolean breakThrough = false;
			int step = 0;
			while (!breakThrough && step < 4){
				if (enemy.directionY == Direction.UP){
					// The bounds test before the lookup makes the top row act as a wall.
					if (enemy.i > 0 && mCells[enemy.i - 1][enemy.j].value != Cell.cellValue.PAINTED && mCells[enemy.i - 1][enemy.j].value != Cell.cellValue.HERO){
						breakThrough = true;
					}else {
						enemy.directionY = Direction.DOWN;
					}
				} else {
					if (enemy.i < cellsCountHeight - 1 && mCells[enemy.i + 1][enemy.j].value != Cell.cellValue.PAINTED && mCells[enemy.i + 1][enemy.j].value != Cell.cellValue.HERO){
						breakThrough = true;
					}else {
						enemy.directionY = Direction.UP;
					}
				}

				if (enemy.directionX == Direction.LEFT){
					if (enemy.j <= 0 || mCells[enemy.i][enemy.j - 1].value == Cell.cellValue.PAINTED || mCells[enemy.i][enemy.j - 1].value == Cell.cellValue.HERO){
						enemy.directionX = Direction.RIGHT;
						breakThrough = false;
					}
				} else {
					if (enemy.j >= cellsCountWidth - 1 || mCells[enemy.i][enemy.j + 1].value == Cell.cellValue.PAINTED || mCells[enemy.i][enemy.j + 1].value == Cell.cellValue.HERO){
						enemy.directionX = Direction.LEFT;
						breakThrough = false;
					}
				}

				//далее проверяем направление на угловую точку (при движение по диагонали), чтобы противник не протискивался через нее.
				if (enemy.directionY == Direction.UP && enemy.directionX == Direction.LEFT) {
					if ((mCells[enemy.i - 1][enemy.j - 1].value == Cell.cellValue.PAINTED || mCells[enemy.i - 1][enemy.j - 1].value == Cell.cellValue.HERO) && mCells[enemy.i - 1][enemy.j].value != Cell.cellValue.PAINTED && mCells[enemy.i - 1][enemy.j].value != Cell.cellValue.HERO && mCells[enemy.i][enemy.j - 1].value != Cell.cellValue.PAINTED && mCells[enemy.i][enemy.j - 1].value != Cell.cellValue.HERO) {
						enemy.directionY = Direction.DOWN;
						enemy.directionX = Direction.RIGHT;
						breakThrough = false;
					}
				} else {
					if (enemy.directionY == Direction.DOWN && enemy.directionX == Direction.RIGHT) {
						if ((mCells[enemy.i + 1][enemy.j + 1].value == Cell.cellValue.PAINTED || mCells[enemy.i + 1][enemy.j + 1].value == Cell.cellValue.HERO) && mCells[enemy.i + 1][enemy.j].value != Cell.cellValue.PAINTED && mCells[enemy.i + 1][enemy.j].value != Cell.cellValue.HERO && mCells[enemy.i][enemy.j + 1].value != Cell.cellValue.PAINTED && mCells[enemy.i][enemy.j + 1].value != Cell.cellValue.HERO) {
							enemy.directionY = Direction.UP;
							enemy.directionX = Direction.LEFT;
							breakThrough = false;
						}
					}
				}

				if (enemy.directionY == Direction.UP && enemy.directionX == Direction.RIGHT) {
					if ((mCells[enemy.i - 1][enemy.j + 1].value == Cell.cellValue.PAINTED || mCells[enemy.i - 1][enemy.j + 1].value == Cell.cellValue.HERO) && mCells[enemy.i - 1][enemy.j].value != Cell.cellValue.PAINTED && mCells[enemy.i - 1][enemy.j].value != Cell.cellValue.HERO && mCells[enemy.i][enemy.j + 1].value != Cell.cellValue.PAINTED && mCells[enemy.i][enemy.j + 1].value != Cell.cellValue.HERO) {
						enemy.directionY = Direction.DOWN;
						enemy.directionX = Direction.LEFT;
						breakThrough = false;
					}
				} else {
					if (enemy.directionY == Direction.DOWN && enemy.directionX == Direction.LEFT) {
						if ((mCells[enemy.i + 1][enemy.j - 1].value == Cell.cellValue.PAINTED || mCells[enemy.i + 1][enemy.j - 1].value == Cell.cellValue.HERO) && mCells[enemy.i + 1][enemy.j].value != Cell.cellValue.PAINTED && mCells[enemy.i + 1][enemy.j].value != Cell.cellValue.HERO && mCells[enemy.i][enemy.j - 1].value != Cell.cellValue.PAINTED && mCells[enemy.i][enemy.j - 1].value != Cell.cellValue.HERO) {
							enemy.directionY = Direction.UP;
							enemy.directionX = Direction.RIGHT;
							breakThrough = false;
						}
					}
				}

				step++;
				if (step == 4){
					enemy.directionY = Direction.NODIRECTION;
					enemy.directionX = Direction.NODIRECTION;
				}
			}

			//перемещаем с учетом направления
			switch (enemy.directionY){
				case UP:
					enemy.i--;
					break;
				case DOWN:
					enemy.i++;
					break;
			}

			switch (enemy.directionX){
				case LEFT:
					enemy.j--;
					break;
				case RIGHT:
					enemy.j++;
					break;
			}

			//определяем наткнулись ли на Hero
			if (enemy.i == i_dot && enemy.j == j_dot) {
				gameOver = true;
			}
		}
	}

	/**
	 * Closes an area. It flood-fills from each inside enemy through PAINTED cells, then turns
	 * every other interior cell that is not TRANSPARENT, the whole trail included, into
	 * TRANSPARENT and recounts. The gain is (125 * newly cleared / interior) squared, at least 1:
	 * with 3572 interior cells, clearing 500 gives about 17.5, so 306 points. The level is won
	 * once 70% is cleared, which is 2501 cells here.
	 */
	private void renewBoard() {
		int countOfTransparentCellsPrev = countOfTransparentCells;
		int maxCountOfTransparentCells = (cellsCountWidth - 4) * (cellsCountHeight - 4);
		float koef = 125f / maxCountOfTransparentCells;

		countOfTransparentCells = 0;
		mDirection = Direction.NODIRECTION;
		checkAreas();
		//проходим по полю
		for (int i = 2; i < cellsCountHeight - 2; i++){
			for (int j = 2; j < cellsCountWidth - 2; j++){
				// The fill follows PAINTED cells only and never marks trail cells, so the trail
				// always clears.
				if (!mCells[i][j].enemy && mCells[i][j].value != Cell.cellValue.TRANSPARENT){
					mCells[i][j].value = Cell.cellValue.TRANSPARENT;
				}
				if (mCells[i][j].value == Cell.cellValue.TRANSPARENT){
					countOfTransparentCells++;
				}
			}
		}
		float additionalScore = koef * (countOfTransparentCells - countOfTransparentCellsPrev);
		score += Math.max(((int) (Math.pow(additionalScore,2))), 1);
		if (countOfTransparentCells >= maxCountOfTransparentCells * 0.7){
			win = true;
		}
	}

	/**
	 * One fill per inside enemy. An enemy in a region another enemy has already marked adds
	 * nothing.
	 */
	private void checkAreas(){
		for(Enemy enemy : insideEnemies){
			checkNeighbors(enemy.i, enemy.j);
		}
	}

	/**
	 * Iterative flood fill with an explicit stack, so its depth does not grow with the region. It
	 * marks only unmarked PAINTED cells and spreads to the four neighbours. The TRANSPARENT frame
	 * and the HERO trail stop it, which keeps it inside the grid; the Enemy objects serve only as
	 * row and column pairs.
	 */
	private void checkNeighbors(int enemyI, int enemyJ){
		Stack<Enemy> enemies = new Stack<>();
		enemies.push(new Enemy(enemyI,enemyJ));
		do {
			Enemy neighbor = enemies.pop();
			if (!mCells[neighbor.i][neighbor.j].enemy && mCells[neighbor.i][neighbor.j].value == Cell.cellValue.PAINTED) {
				mCells[neighbor.i][neighbor.j].enemy = true;
				enemies.push(new Enemy(neighbor.i + 1,neighbor.j));
				enemies.push(new Enemy(neighbor.i,neighbor.j + 1));
				enemies.push(new Enemy(neighbor.i - 1,neighbor.j));
				enemies.push(new Enemy(neighbor.i,neighbor.j - 1));
			}
		} while (!enemies.empty());
	}

	/**
	 * A release over play, settings or info lays out that screen and then switches to it.
	 */
	private void menuButtonClick(FingerTouch finger){
		if(mButtonPlay.inButton(finger)){
			initializationLevels();
			gamePhase = GamePhase.LEVELS;
		}

		if(mButtonSettings.inButton(finger)){
			initializationSettings();
			gamePhase = GamePhase.SETTINGS;
		}

		if(mButtonInfo.inButton(finger)){
			initializationInfo();
			gamePhase = GamePhase.INFO;
		}
	}

	/**
	 * Back returns to the menu, and the site button and the privacy text each open their own link
	 * string.
	 */
	private void infoButtonClick(FingerTouch finger){
		if(mButtonBack.inButton(finger)){
			initializationMenu();
			gamePhase = GamePhase.MENU;
		}

		if(mButtonLink.inButton(finger)){
			openGameLink(R.string.site_name);
		}

		if(mButtonPrivacy.inButton(finger)){
			openGameLink(R.string.privacy_policy_site);
		}
	}

	/**
	 * Opens a link string when some activity can view it and shows a toast otherwise.
	 * FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity.
	 */
	private void openGameLink(int stringId){
		//Create a new Intent to send user to an app that can handle
		// my requested implicit intent.
		Uri webpage = Uri.parse(mContext.getString(stringId));
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		// We will then call a helper method to ensure
		// that it is safe to call startActivity passing it our Intent.
		if (isIntentSafe(intent)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext,
					"Your phone have no app open web pages",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True when at least one activity resolves the intent.
	 */
	private boolean isIntentSafe(Intent intent) {
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}

	/**
	 * A new layout is saved at once but takes effect from the next initializationGame. The consent
	 * toggle responds only when isEea is true and shows the appRestart message.
	 */
	private void settingsButtonClick(FingerTouch finger){
		if(mButtonBack.inButton(finger)){
			initializationMenu();
			gamePhase = GamePhase.MENU;
		}

		if(mButtonVerticalBoard.inButton(finger)){
			controlVariant = 2;
			saveSettings();
		}

		if(mButtonHorizontalBoard.inButton(finger)){
			controlVariant = 1;
			saveSettings();
		}

		if(isEea && mButtonAdsTracking.inButton(finger)){
			gdprConsent = !gdprConsent;
			Toast.makeText(mContext, R.string.appRestart, Toast.LENGTH_SHORT).show();
			saveSettings();
		}
	}

	/**
	 * Back goes to the level list, and replay restarts the same level from scratch.
	 */
	private void gameOverButtonClick(FingerTouch finger){
		if (controlVariant == 2){
			if(mButtonBackVertical.inButton(finger)){
				initializationLevels();
				gamePhase = GamePhase.LEVELS;
			}
		} else {
			if(mButtonBack.inButton(finger)){
				initializationLevels();
				gamePhase = GamePhase.LEVELS;
			}
		}

		if(mButtonReplay.inButton(finger)){
			initializationGame(false);
			gamePhase = GamePhase.GAME;
		}
	}

	/**
	 * Play sets the phase before pauseGame flips playingGame back on. Back leaves playingGame
	 * false until the next initializationGame sets it.
	 */
	private void pauseButtonClick(FingerTouch finger){
		if (controlVariant == 2) {
			if (mButtonBackVertical.inButton(finger)) {
				initializationLevels();
				gamePhase = GamePhase.LEVELS;
			}
			if (mButtonPlayVertical.inButton(finger)) {
				gamePhase = GamePhase.GAME;
				pauseGame();
			}
		} else {
			if (mButtonBack.inButton(finger)) {
				initializationLevels();
				gamePhase = GamePhase.LEVELS;
			}
			if (mButtonPlay.inButton(finger)) {
				gamePhase = GamePhase.GAME;
				pauseGame();
			}
		}
	}

	/**
	 * Back and the page arrows return at once. Otherwise the release is tested against the current
	 * page's play buttons, with the same unlock rules runLevels draws by, and then against its
	 * view buttons, which open the win screen in viewing mode.
	 */
	private void levelsButtonClick(FingerTouch finger){
		if(mButtonBack.inButton(finger)){
			initializationMenu();
			gamePhase = GamePhase.MENU;
			return;
		}

		if(mButtonRight.inButton(finger)){
			// Clearing the flag keeps the arrow from staying highlighted after the page changes.
			mButtonRight.pressed = false;
			if (currentLevelsPage < (levels.size() - 1)/ 4){
				currentLevelsPage++;
			}
			return;
		}

		if(mButtonLeft.inButton(finger)){
			mButtonLeft.pressed = false;
			if (currentLevelsPage > 0){
				currentLevelsPage--;
			}
			return;
		}

		//вычисляем сколько элементов на странице и откуда начать поиск среди них, для определения выбраного уровня
		int end = Math.min(levels.size(), (currentLevelsPage + 1) * 4);
		for (int i = currentLevelsPage * 4; i < end; i++) {
			if (levelPlayButtons.get(i).inButton(finger)){
				if (levels.get(i).scoreToOpen > 0){
					if (levels.get(i).enoughToOpen(gameScore)){
						currentLevel = levels.get(i);
						initializationGame(false);
						gamePhase = GamePhase.GAME;
						break;
					}
				} else {
					if (i <= passedLevel){
						currentLevel = levels.get(i);
						initializationGame(false);
						gamePhase = GamePhase.GAME;
						break;
					}
				}
			}
		}

		for (int i = currentLevelsPage * 4; i < end; i++) {
			if (levelViewButtons.get(i).inButton(finger)){
				if (i < passedLevel || levels.get(i).passed) {
					currentLevel = levels.get(i);
					boardBitmap = BitmapFactory.decodeResource(getResources(), currentLevel.bitmapID);
					initializationWin();
					gamePhase = GamePhase.WIN;
					break;
				}
			}
		}
	}

	/**
	 * Close returns to the level list; a release anywhere else opens the site link.
	 */
	private void advButtonClick(FingerTouch finger){
		if(mButtonClose.inButton(finger)){
			initializationLevels();
			gamePhase = GamePhase.LEVELS;
			return;
		}

		openGameLink(R.string.site_name);
	}

	/**
	 * Skips null and already recycled bitmaps, so a second call does nothing more.
	 */
	private void recycleBitmap(Bitmap bitmap){
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Same guard for buttons, using ButtonGroup's own recycled check.
	 */
	private void recycleButton(ButtonGroup button){
		if (button != null) {
			if (!button.isRecycled()) {
				button.recycle();
			}
		}
	}

	private static final Random RANDOM = new Random();
	private static final int RANDOM_CHANCE = 3;

	/**
	 * Returns 1 on a release over replay in game over, with a chance of 1 in 3. It returns 2 while
	 * the win screen shows a level other than index 0, and 0 otherwise. The answer depends on
	 * gamePhase at the time of the call, and the release handlers change it, so calling this
	 * before or after TouchEvent for the same release gives different results.
	 */
	public int showAdvertisement(FingerTouch fingerTouch) {
		// шанс 1 из 3
		if (gamePhase == GamePhase.GAMEOVER && mButtonReplay.inButton(fingerTouch)){
			if (RANDOM.nextInt(RANDOM_CHANCE) == 0){
				return 1;
			} else {
				return 0;
			}
		} else if (gamePhase == GamePhase.WIN) {
			if(levels.indexOf(currentLevel) != 0){
				return 2;
			} else return 0;
		} else {
			return 0;
		}
	}
}
