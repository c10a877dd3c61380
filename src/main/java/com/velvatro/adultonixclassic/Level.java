/*
 * Level settings: background bitmap id, enemy counts and unlock threshold. Score starts at zero
 * and passed starts false.
 */
package com.velvatro.adultonixclassic;

class Level {
    int bitmapID;
    int score;
    int scoreToOpen;
    int countInsideEnemies;
    int countOutsideEnemies;

    boolean passed;

    Level(int bitmapID, int countInsideEnemies, int countOutsideEnemies, int scoreToOpen) {
        this.bitmapID = bitmapID;
        this.countInsideEnemies = countInsideEnemies;
        this.countOutsideEnemies = countOutsideEnemies;
        this.score = 0;
        this.scoreToOpen = scoreToOpen;

        this.passed = false;
    }

    /**
     * A zero threshold never opens; with threshold 500, a score of 500 or more opens it.
     */
    boolean enoughToOpen(int currentScore) {
        return scoreToOpen != 0 &&
                currentScore >= scoreToOpen;
    }
}
