/*
 * Starts games from hand-made boards and saved scores, then checks what the rules did with them:
 * which cells were cleared, when a game ends, which levels open and which score is kept as best.
 * Each board is the 51 by 74 grid from board(), with the dot, the enemies and the trail placed
 * through the Bundle.
 */
package com.velvatro.adultonixclassic;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

/** The rules that the jobs rest on. */
public class RulesTest extends GameTest {

	@Test
	public void closedAreaWithoutAnInsideEnemyIsClearedAndTheEnemysAreaStays() {
		// The dot runs down column 3 from the top frame to the bottom one; columns 2 and 3, 47
		// rows each, lie on the side away from the enemy at column 60, so 2 * 47 cells are
		// cleared.
		start(game(0, 0, 3, BoardView.Direction.DOWN, ONE_ENEMY, board()));
		// renewBoard counts the cleared cells one by one and sets the score after the count
		waitFor(() -> number("score") > 0);
		Cell[][] cells = (Cell[][]) get("mCells");
		assertEquals(Cell.cellValue.TRANSPARENT, cells[25][2].value);
		assertEquals(Cell.cellValue.TRANSPARENT, cells[25][3].value);
		assertEquals(Cell.cellValue.PAINTED, cells[25][4].value);
		assertEquals(2 * 47, number("countOfTransparentCells"));
		assertEquals(12, number("score"));
		assertEquals("GAME", phase());
	}

	@Test
	public void anEnemyOnTheTrailOrAnOutsideEnemyOnTheDotEndsTheGame() {
		Cell[][] cells = board();
		cells[11][11].value = Cell.cellValue.HERO;
		// The inside enemy at (10, 10) moving right and down steps onto the trail cell at (11,
		// 11).
		start(game(0, 0, 0, BoardView.Direction.NODIRECTION, "[{\"i\":10,\"j\":10,\"directionX\":\"RIGHT\",\"directionY\":\"DOWN\"}]", cells));
		waitFor(() -> phase().equals("GAMEOVER"));

		Bundle state = game(0, 1, 4, BoardView.Direction.NODIRECTION, ONE_ENEMY, board());
		// The outside enemy at (0, 5) moving left and down steps onto the dot at (1, 4), which has
		// no direction.
		state.putString("outsideEnemies", "[{\"i\":0,\"j\":5,\"directionX\":\"LEFT\",\"directionY\":\"DOWN\"}]");
		start(state);
		waitFor(() -> phase().equals("GAMEOVER"));
	}

	@Test
	public void levelOpensByThePassedLevelBeforeItOrByTheTotalScore() {
		// Level 1 is open, its best being 99999, one short of the total that opens level 14.
		saveScores(1, 99999);
		start(null);
		// Level 2 needs level 1 passed, which no saved entry records.
		openLevel(2);
		assertEquals("LEVELS", phase());
		start(null);
		// openLevel(14) turns three pages and taps (260, 540).
		openLevel(14);
		assertEquals("LEVELS", phase());
		start(null);
		openLevel(1);
		assertEquals("GAME", phase());

		saveScores(1, 100000);
		start(null);
		openLevel(14);
		assertEquals("GAME", phase());
		// The level opened is the 15th in the levels list, index 14.
		assertEquals(14, ((List<?>) get("levels")).indexOf(get("currentLevel")));
	}

	@Test
	public void gameOverKeepsAHigherBestAndAWinRaisesItAndTheTotal() {
		saveScores(0, 800);
		Cell[][] cells = board();
		cells[2][3].value = Cell.cellValue.HERO;
		Bundle state = game(0, 1, 3, BoardView.Direction.DOWN, ONE_ENEMY, cells);
		state.putInt("score", 500);
		start(state);
		waitFor(() -> phase().equals("GAMEOVER"));
		// The game ends at 500, below the best of 800, so the saved best stays 800.
		assertEquals(800, savedBest());
		assertEquals(800, number("gameScore"));

		saveScores(0, 300);
		start(nearWin(0));
		waitFor(() -> phase().equals("WIN"));
		// 13 for the area the last move cleared, and a bonus of 1151 for the 893 cells left painted
		assertEquals(1164, number("score"));
		assertEquals(1164, savedBest());
		assertEquals(1164, number("gameScore"));
	}

	/**
	 * Writes one entry, level 0's, marked passed only when passedLevel is above 0.
	 */
	static void saveScores(int passedLevel, int firstLevelBest) {
		preferences(BoardView.APP_PREFERENCES).edit().putInt(BoardView.APP_PREFERENCES_LEVEL, passedLevel)
				.putString(BoardView.APP_PREFERENCES_SCORES, "[{\"score\":" + firstLevelBest + ",\"passed\":" + (passedLevel > 0) + "}]").commit();
	}

	/**
	 * Parses the saved scores as Level objects and returns the first one's score, which is level
	 * 0's.
	 */
	static int savedBest() {
		String scores = preferences(BoardView.APP_PREFERENCES).getString(BoardView.APP_PREFERENCES_SCORES, null);
		return new Gson().fromJson(scores, Level[].class)[0].score;
	}
}
