package com.velvatro.adultonixclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** One test for each job the game offers, through the launcher Activity. */
public class JobsTest extends GameTest {
	/**
	 * The colour sampled at (640, 650) once the other-games screen has been drawn.
	 */
	static final int OTHER_GAMES_OLIVE = 0x827717;

	@Test
	public void startDrawsTheMenu() {
		start(null);
		// Sampled where nothing but the menu's background lies, so it turns green only after the
		// draw thread has drawn a frame.
		waitFor(() -> pixel(200, 600) == MENU_GREEN);
		assertEquals("MENU", phase());
		assertTrue(view.thread.isAlive());
	}

	@Test
	public void levelListOpensOnlyOpenLevelsAndTurnsPages() {
		start(null);
		tap(640, 120);
		assertEquals("LEVELS", phase());
		// (900, 180) is level 1's Play button, and level 1 is not open on a fresh install.
		tap(900, 180);
		assertEquals("LEVELS", phase());
		tap(1160, 360);
		assertEquals(1, number("currentLevelsPage"));
		tap(120, 360);
		assertEquals(0, number("currentLevelsPage"));
		tap(120, 120);
		assertEquals("MENU", phase());
		openLevel(0);
		assertEquals("GAME", phase());
	}

	@Test
	public void dotMovesWithTheDpadAndTheTouchStrips() {
		start(null);
		openLevel(0);
		// Down held long enough to repeat, then released: a tap on Up keeps the dot going up.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		// Repeat counts 1 to 3 are dropped by MainActivity, so releasing Down removes the only
		// entry it added.
		for (int repeat = 1; repeat <= 3; repeat++) {
			controller.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, repeat));
		}
		waitFor(() -> number("i_dot") >= 6);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
		// Up is pressed and released before the dot moves two rows up, and it keeps going, so a
		// direction outlives its key.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> get("mDirection") == BoardView.Direction.UP);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
		int row = number("i_dot");
		waitFor(() -> number("i_dot") <= row - 2);
		// A held touch at the left strip steers the dot down until it is back at the row where Up
		// began.
		touch(MotionEvent.ACTION_DOWN, 90, 600);
		waitFor(() -> number("i_dot") >= row);
		touch(MotionEvent.ACTION_UP, 90, 600);
	}

	@Test
	public void dotMovesWithTheVerticalButtonColumn() {
		// Controls variant 2 puts the buttons in a column at the right edge; (1220, 480) steers
		// the dot down there.
		preferences(BoardView.APP_PREFERENCES).edit().putInt(BoardView.APP_PREFERENCES_CONTROLS, 2).commit();
		start(null);
		openLevel(0);
		touch(MotionEvent.ACTION_DOWN, 1220, 480);
		waitFor(() -> number("i_dot") >= 3);
		touch(MotionEvent.ACTION_UP, 1220, 480);
	}

	/**
	 * The timeout fails the test if pausing waits forever on a draw thread that does not stop.
	 */
	@Test(timeout = 10000)
	public void pauseThenPlayGoesOnAndTheActivityCanStillPause() {
		start(null);
		openLevel(0);
		tap(640, 120);
		assertEquals("PAUSE", phase());
		tap(640, 300);
		assertEquals("GAME", phase());
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		waitFor(() -> number("j_dot") >= 2);
		Thread thread = view.thread;
		controller.pause();
		// Pausing the Activity ends the draw thread before onPause returns.
		assertFalse(thread.isAlive());
		controller.resume();
		tap(640, 120);
		// (640, 120) pauses the game again and (640, 420) on the pause screen leads to the level
		// list.
		tap(640, 420);
		assertEquals("LEVELS", phase());
	}

	@Test
	public void gameOverGoesBackOrReplays() {
		Cell[][] cells = board();
		cells[2][3].value = Cell.cellValue.HERO;
		// The dot at (1, 3) moving down steps onto the HERO cell at (2, 3), which ends the game.
		Bundle state = game(0, 1, 3, BoardView.Direction.DOWN, ONE_ENEMY, cells);
		start(state);
		waitFor(() -> phase().equals("GAMEOVER"));
		tap(640, 300);
		assertEquals("LEVELS", phase());
		start(state);
		waitFor(() -> phase().equals("GAMEOVER"));
		tap(640, 420);
		// Replay starts the level afresh: score 0 and the HERO cell painted again.
		assertEquals("GAME", phase());
		assertEquals(0, number("score"));
		assertEquals(Cell.cellValue.PAINTED, ((Cell[][]) get("mCells"))[2][3].value);
	}

	@Test
	public void winShowsTheScoreSavesProgressAndLeadsToOtherGames() {
		start(nearWin(0));
		waitFor(() -> phase().equals("WIN"));
		assertEquals(1, preferences(BoardView.APP_PREFERENCES).getInt(BoardView.APP_PREFERENCES_LEVEL, 0));
		assertTrue(number("score") > 1000);
		tap(640, 360);
		assertEquals("ADV", phase());
	}

	@Test
	public void otherGamesScreenSurvivesRestoringOpensTheSiteAndCloses() {
		Bundle state = new Bundle();
		state.putInt("gamePhase", 8);
		start(state);
		// Restoring with nothing but phase 8 is enough to draw the other-games screen.
		waitFor(() -> pixel(640, 650) == OTHER_GAMES_OLIVE);
		installBrowser();
		tap(640, 650);
		assertEquals("https://www.example.com/", openedLink());
		tap(120, 120);
		assertEquals("LEVELS", phase());
	}

	@Test
	public void viewShowsAPassedLevelOnly() {
		// Level 1 counts as passed and level 0's best score is 777.
		preferences(BoardView.APP_PREFERENCES).edit().putInt(BoardView.APP_PREFERENCES_LEVEL, 1)
				.putString(BoardView.APP_PREFERENCES_SCORES, "[{\"score\":777,\"passed\":true}]").commit();
		start(null);
		tap(640, 120);
		// (1020, 180) is level 1's View button; with no score saved for level 1 it leaves the list
		// as it was.
		tap(1020, 180);
		assertEquals("LEVELS", phase());
		// (380, 180) is level 0's View button, which shows its win screen with the saved score.
		tap(380, 180);
		assertEquals("WIN", phase());
		assertEquals(777, number("score"));
	}

	@Test
	public void settingsSaveTheControls() {
		start(null);
		tap(900, 120);
		assertEquals("SETTINGS", phase());
		tap(960, 360);
		assertEquals(2, preferences(BoardView.APP_PREFERENCES).getInt(BoardView.APP_PREFERENCES_CONTROLS, 0));
		tap(320, 360);
		assertEquals(1, preferences(BoardView.APP_PREFERENCES).getInt(BoardView.APP_PREFERENCES_CONTROLS, 0));
		tap(120, 120);
		assertEquals("MENU", phase());
	}

	@Test
	public void infoOpensTheSiteAndPrivacyPolicyOrSaysWhyNot() {
		start(null);
		tap(1160, 120);
		assertEquals("INFO", phase());
		tap(640, 360);
		assertEquals("Your phone have no app open web pages", ShadowToast.getTextOfLatestToast());
		installBrowser();
		tap(640, 360);
		assertEquals("https://www.example.com/", openedLink());
		tap(1200, 50);
		assertEquals("https://www.example.com/privacy-policy", openedLink());
		tap(120, 120);
		assertEquals("MENU", phase());
	}

	@Test
	public void settingsAndProgressAreReadBackByANewActivity() {
		start(nearWin(0));
		waitFor(() -> phase().equals("WIN"));
		int score = number("score");
		// From the win screen through ADV, two taps on (120, 120) lead back to the level list and
		// then to the menu, where the controls are switched to variant 2.
		tap(640, 360);
		tap(120, 120);
		tap(120, 120);
		tap(900, 120);
		tap(960, 360);
		start(null);
		assertEquals(2, number("controlVariant"));
		// gameScore read back equals the one level's best, the score just won.
		assertEquals(score, number("gameScore"));
		openLevel(1);
		assertEquals("GAME", phase());
	}

	@Test
	public void gameRestoredMidPlayKeepsItsBoardDotAndEnemies() {
		start(null);
		openLevel(0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		waitFor(() -> number("j_dot") >= 3);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> number("i_dot") >= 4);
		controller.pause();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);

		// The restored Activity's state saved again must match key by key, so BoardView writes
		// back exactly what it read.
		ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).create(saved);
		Bundle again = new Bundle();
		restored.saveInstanceState(again);
		for (String key : new String[] {"gamePhase", "currentLevel", "score", "iDot", "jDot", "mDirection", "insideEnemies", "outsideEnemies", "mCells"}) {
			assertEquals(key, saved.get(key), again.get(key));
		}
		controller = restored.start().resume();
		findView();
		assertEquals("GAME", phase());
		assertTrue(view.thread.isAlive());
	}

	@Test
	public void pausedGameRestoredStaysPaused() throws InterruptedException {
		start(null);
		openLevel(0);
		tap(640, 120);
		controller.recreate();
		findView();
		// mIteration is the draw loop's counter; it staying the same over 300 ms shows the
		// restored game does not advance while paused.
		int iteration = number("mIteration");
		Thread.sleep(300);
		assertEquals("PAUSE", phase());
		assertEquals(iteration, number("mIteration"));
		tap(640, 300);
		waitFor(() -> number("mIteration") > iteration);
	}

	@Test
	public void leavingStopsTheDrawThreadAndClosingRecyclesBitmaps() {
		start(null);
		Thread thread = view.thread;
		controller.pause();
		assertFalse(thread.isAlive());
		controller.resume();
		assertNotSame(thread, view.thread);
		assertTrue(view.thread.isAlive());
		// Back is not a D-pad key, so MainActivity leaves it to the Activity, which finishes.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(((Bitmap) get("boardBitmap")).isRecycled());
	}
}
