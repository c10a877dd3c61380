/*
 * Touch record: pointer id, coordinates and key code, each -1 until set.
 */
package com.velvatro.adultonixclassic;

class FingerTouch {
    int id = -1;
    float x = -1;
    float y = -1;
    int keyCode = -1;
}
