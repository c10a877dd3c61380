/*
 * Holds a button's normal, pressed and inactive bitmaps with its position, draws the image that
 * matches the pressed flag, and hit-tests touches. The init overloads choose the mode: a top-left
 * corner alone gives a circular hit area drawn at x,y, while a RectF gives a rectangular hit area
 * with the bitmap scaled into it, which drawButtonRect needs. recycle frees the bitmaps and clears
 * the rectangle, after which isRecycled reports true.
 */
package com.velvatro.adultonixclassic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class ButtonGroup {
    /* Bitmap for button */
    private Bitmap bitmap;
    /* Bitmap for button when its pressed */
    private Bitmap bitmapPressed;
    /* Bitmap for button when its inactive (not permitted) */
    private Bitmap bitmapInactive;
    /* Sets the size  */
    private RectF rectF;

    /* Location of left top corner */
    int x = 0;
    int y = 0;

    boolean pressed;

    ButtonGroup() {

    }

    ButtonGroup(Bitmap bitmap, Bitmap bitmapPressed) {
        pressed = false;

        this.bitmap = bitmap;
        this.bitmapPressed = bitmapPressed;
        // Without a separate inactive image, the normal bitmap is reused, and drawButtonInactive
        // only dims it.
        this.bitmapInactive = bitmap;
    }

    ButtonGroup(Bitmap bitmap, Bitmap bitmapPressed, Bitmap bitmapInactive) {
        pressed = false;

        this.bitmap = bitmap;
        this.bitmapPressed = bitmapPressed;
        this.bitmapInactive = bitmapInactive;
    }

    /* Drawing button by location */
    void drawButton(Canvas canvas, Paint paint) {
        if (pressed) {
            if (!bitmapPressed.isRecycled()) {
                canvas.drawBitmap(bitmapPressed, x, y, paint);
            }
        } else {
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, x, y, paint);
            }
        }
    }

    /* Drawing button based on rectF */
    void drawButtonRect(Canvas canvas, Paint paint) {
        if (pressed) {
            if (!bitmapPressed.isRecycled()) {
                // A null source rectangle draws the whole bitmap stretched to fill rectF.
                canvas.drawBitmap(bitmapPressed, null, rectF, paint);
            }
        } else {
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, rectF, paint);
            }
        }
    }

    void drawButtonInactive(Canvas canvas, Paint paint) {
        // Alpha 60 of 255 draws at about a quarter opacity; resetting to 255 afterwards keeps the
        // shared Paint from making later draws translucent.
        paint.setAlpha(60);
        if (!bitmapInactive.isRecycled()) {
            canvas.drawBitmap(bitmapInactive, x, y, paint);
        }
        paint.setAlpha(255);
    }

    void init(int x, int y) {
        this.x = x;
        this.y = y;
        // Clearing the rectangle switches inButton to the circular test.
        rectF = null;

        this.pressed = false;
    }

    void init(int x, int y, RectF rectF) {
        this.x = x;
        this.y = y;
        this.rectF = rectF;

        this.pressed = false;
    }

    /* Get height of button */
    int getHeight() {
        // Size comes from the normal bitmap, not from rectF, even in rectangle mode.
        return bitmap.getHeight();
    }

    /* Get width of button */
    int getWidth() {
        return bitmap.getWidth();
    }

    /* Check if button was touched */
    boolean inButton(FingerTouch ft) {
        if (rectF == null) {
            if (bitmap != null) {
                // The circle is centred at (x+radius, y+radius), with radius taken from half the
                // height. For x=100, y=50 and height 40, the centre is (120,70), and a touch at
                // (130,80) gives 100+100-400 = -200, which counts as a hit. Points exactly on the
                // edge also count.
                int radius = bitmap.getHeight() / 2;
                double dist = Math.pow((ft.x - x - radius), 2) + Math.pow((ft.y - y - radius), 2) - Math.pow(radius, 2);
                return dist <= 0;
            } else {
                return false;
            }
        } else {
            // Strict comparisons mean touches exactly on the rectangle's border miss.
            return ft.x > rectF.left && ft.x < rectF.right && ft.y > rectF.top && ft.y < rectF.bottom;
        }
    }

    /* Copy */
    void copy(ButtonGroup buttonGroup) {
        // Bitmaps and RectF are shared by reference, so recycling either button frees the other's
        // images too.
        this.x = buttonGroup.x;
        this.y = buttonGroup.y;
        this.pressed = buttonGroup.pressed;
        this.bitmap = buttonGroup.bitmap;
        this.bitmapPressed = buttonGroup.bitmapPressed;
        this.bitmapInactive = buttonGroup.bitmapInactive;
        this.rectF = buttonGroup.rectF;
    }

    void recycle() {
        if (!bitmap.isRecycled())
            bitmap.recycle();

        if (!bitmapPressed.isRecycled())
            bitmapPressed.recycle();

        if (!bitmapInactive.isRecycled())
            bitmapInactive.recycle();

        if (rectF != null)
            rectF = null;
    }

    boolean isRecycled() {
        // True only when all three bitmaps are recycled and the rectangle has been cleared.
        return (bitmap.isRecycled() &&
                bitmapPressed.isRecycled() &&
                bitmapInactive.isRecycled() &&
                rectF == null);
    }
}
