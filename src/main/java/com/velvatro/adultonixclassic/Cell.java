/*
 * Board square state: paint value, defaulting to PAINTED, plus an enemy flag.
 */
package com.velvatro.adultonixclassic;

class Cell {
    protected enum cellValue {
        PAINTED, TRANSPARENT, HERO
    }

    cellValue value = cellValue.PAINTED;

    boolean enemy = false;
}
