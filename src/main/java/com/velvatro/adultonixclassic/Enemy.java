package com.velvatro.adultonixclassic;

import java.util.Random;

class Enemy {

    private static final Random RANDOM = new Random();

    int i;
    int j;

    BoardView.Direction directionX;
    BoardView.Direction directionY;

    /* Create enemy according to current level statistics */
    Enemy(int cellsCountHeight, int cellsCountWidth, boolean inside) {
        if (inside) {
            // Keeps inside enemies two cells from every edge; the board needs more than 4 cells
            // each way.
            this.i = RANDOM.nextInt(cellsCountHeight-4) + 2;
            this.j = RANDOM.nextInt(cellsCountWidth-4) + 2;
        } else {
            while (true) {
                // Outside enemies go in the two-cell border band. Here j is 0 or 1, or 2 and 3
                // become the last two columns, width-1 and width-2.
                this.i = RANDOM.nextInt(cellsCountHeight);
                if (this.i <= 1 || this.i >= cellsCountHeight - 2) {
                    this.j = RANDOM.nextInt(cellsCountWidth);
                } else {
                    this.j = RANDOM.nextInt(4);
                    if (this.j >= 2)
                        this.j = cellsCountWidth - this.j + 1;
                }

                /* Enemy can't be in Corner */
                if (!enemyInCorner(this.i, this.j, cellsCountHeight, cellsCountWidth)) {
                    // Also rejects every cell with i equal to j.
                    break;
                }
            }
        }

        // Depends on Direction's declaration order: indices 2–3 for X, 0–1 for Y.
        directionX = BoardView.Direction.values()[RANDOM.nextInt(2)+2];
        directionY = BoardView.Direction.values()[RANDOM.nextInt(2)];
    }

    /* Create enemy which kills player */
    Enemy(int i, int j) {
        // Directions stay null; this enemy only marks a position.
        this.i = i;
        this.j = j;
    }

    private boolean enemyInCorner(int i, int j, int height, int width) {
        return i == j ||
                i == height - 1 && j == 0 ||
                i == height - 2 && j == 1 ||
                i == 0 && j == width - 1 ||
                i == 1 && j == width - 2 ||
                i == height - 1 && j == width - 1 ||
                i == height - 2 && j == width - 2;
    }
}
