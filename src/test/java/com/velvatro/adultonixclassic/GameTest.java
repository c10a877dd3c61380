package com.velvatro.adultonixclassic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as its users do: the launcher Activity, with touches and keys dispatched to it and
 * the draw thread drawing on the display stand-in. The screen is 1280x720, so the board has 51 rows
 * and 74 columns of 14 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
	static final int ROWS = 51, COLUMNS = 74, MENU_GREEN = 0x2E7D32;
	static final String ONE_ENEMY = "[{\"i\":25,\"j\":60,\"directionX\":\"RIGHT\",\"directionY\":\"DOWN\"}]";

	ActivityController<MainActivity> controller;
	BoardView view;

	@After
	public void stopDrawThread() {
		if (view != null && view.thread != null) {
			view.playing = false;
			set("playingGame", false);
			view.pause();
		}
	}

	void start(Bundle savedState) {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(MainActivity.class);
		if (savedState == null) {
			controller.setup();
		} else {
			controller.setup(savedState);
		}
		findView();
	}

	void findView() {
		view = (BoardView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/* A game of the level at this index, restored with the dot at (i, j) moving in direction */
	static Bundle game(int level, int i, int j, BoardView.Direction direction, String insideEnemies, Cell[][] cells) {
		Bundle state = new Bundle();
		state.putInt("mWight", 1280);
		state.putInt("mHeight", 720);
		state.putInt("gamePhase", 0);
		state.putInt("currentLevel", level);
		state.putInt("iDot", i);
		state.putInt("jDot", j);
		state.putInt("mDirection", direction.ordinal());
		state.putString("insideEnemies", insideEnemies);
		state.putString("outsideEnemies", "[]");
		state.putString("mCells", new Gson().toJson(cells));
		return state;
	}

	/* A new board: the two-cell frame cleared, the rest painted */
	static Cell[][] board() {
		Cell[][] cells = new Cell[ROWS][COLUMNS];
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				cells[i][j] = new Cell();
				if (i < 2 || i >= ROWS - 2 || j < 2 || j >= COLUMNS - 2) {
					cells[i][j].value = Cell.cellValue.TRANSPARENT;
				}
			}
		}
		return cells;
	}

	/*
	 * A game one move from winning: columns 2 to 49 and all of column 52 but row 25 are cleared, so
	 * the dot's step down through (25, 52) cuts columns 50 and 51 off from the enemy, past 70%.
	 */
	static Bundle nearWin(int level) {
		Cell[][] cells = board();
		for (int i = 2; i < ROWS - 2; i++) {
			for (int j = 2; j < COLUMNS - 2; j++) {
				if (j < 50 || j == 52 && i != 25) {
					cells[i][j].value = Cell.cellValue.TRANSPARENT;
				}
			}
		}
		Bundle state = game(level, 24, 52, BoardView.Direction.DOWN, ONE_ENEMY, cells);
		state.putInt("countOfTransparentCells", 48 * 47 + 46);
		return state;
	}

	void touch(int action, float x, float y) {
		controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void key(int action, int keyCode) {
		controller.get().dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/* Taps Play in the menu, turns to the level's page and taps the level's Play button */
	void openLevel(int level) {
		tap(640, 120);
		for (int page = 0; page < level / 4; page++) {
			tap(1160, 360);
		}
		tap(260 + 640 * (level % 2), 180 + 360 * (level / 2 % 2));
	}

	/* Makes a browser answer web links, as on a device that has one */
	void installBrowser() {
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		ShadowPackageManager packageManager = shadowOf(controller.get().getPackageManager());
		packageManager.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("https");
		packageManager.addIntentFilterForActivity(browser, filter);
	}

	String openedLink() {
		return shadowOf(controller.get()).getNextStartedActivity().getDataString();
	}

	String phase() {
		return get("gamePhase").toString();
	}

	int number(String field) {
		return (Integer) get(field);
	}

	Object get(String field) {
		try {
			Field f = BoardView.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void set(String field, Object value) {
		try {
			Field f = BoardView.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(view, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int pixel(int x, int y) {
		return ((ShadowScreen) Shadow.extract(view)).screen.getPixel(x, y) & 0xFFFFFF;
	}

	static SharedPreferences preferences(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
