package com.velvatro.adultonixclassic;

import java.util.Random;

class Enemy {

    private static final Random RANDOM = new Random();

    int i;
    int j;

    BoardView.Direction directionX;
    BoardView.Direction directionY;

    /* Create enemy according to current level statistics */
    Enemy(int blockCountX, int blockCountY, boolean inside) {
        if (inside) {
            // Keeps inside enemies two cells from every edge; the board needs more than 4 cells
            // each way.
            this.i = RANDOM.nextInt(blockCountX-4) + 2;
            this.j = RANDOM.nextInt(blockCountY-4) + 2;
        } else {
            while (true) {
                // Outside enemies go in the two-cell border band. Here j is 0 or 1, or 2 and 3
                // become the last two rows, Y-1 and Y-2.
                this.i = RANDOM.nextInt(blockCountX);
                if (this.i <= 1 || this.i >= blockCountX - 2) {
                    this.j = RANDOM.nextInt(blockCountY);
                } else {
                    this.j = RANDOM.nextInt(4);
                    if (this.j >= 2)
                        this.j = blockCountY - this.j + 1;
                }

                /* Enemy can't be in Corner */
                if (!enemyInCorner(this.i, this.j, blockCountX, blockCountY)) {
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
    Enemy(int x, int y) {
        // Directions stay null; this enemy only marks a position.
        this.i = x;
        this.j = y;
    }

    private boolean enemyInCorner(int x, int y, int width, int height) {
        return x == y ||
                x == width - 1 && y == 0 ||
                x == width - 2 && y == 1 ||
                x == 0 && y == height - 1 ||
                x == 1 && y == height - 2 ||
                x == width - 1 && y == height - 1 ||
                x == width - 2 && y == height - 2;
    }
}
