package com.velvatro.adultonixclassic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.appodeal.ads.Appodeal;

/**
 * Launcher Activity: shows BoardView full screen and hands it the lifecycle, touches, D-pad keys
 * and saved state. Every other key, Back among them, keeps the Activity's own handling.
 */
public class MainActivity extends Activity {
	private BoardView boardView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// BoardView's constructor reads both values, so they are stored before it is made.
		SharedPreferences settingsAppodeal = getSharedPreferences(BoardView.APPODEAL, MODE_PRIVATE);
		settingsAppodeal.edit().putBoolean(BoardView.APPODEAL_IS_EEA, Appodeal.isEea(this)).apply();
		Appodeal.initialize(this, settingsAppodeal.getBoolean(BoardView.APPODEAL_RESULT_GDPR, false));

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		boardView = new BoardView(this, metrics.widthPixels, metrics.heightPixels);
		if (savedInstanceState != null) {
			boardView.restoreInstanceState(savedInstanceState);
		}
		setContentView(boardView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boardView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		boardView.pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		boardView.saveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		boardView.destroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Asked before TouchEvent, which may leave the phase that showAdvertisement checks.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			FingerTouch fingerTouch = new FingerTouch();
			fingerTouch.x = event.getX();
			fingerTouch.y = event.getY();
			if (boardView.showAdvertisement(fingerTouch) != 0) {
				Appodeal.showInterstitial(this);
			}
		}
		return boardView.TouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a key's first press: BoardView adds an entry to fingers on each call and removes
		// one on its release, so a repeat would leave an entry steering the dot.
		if (isDpad(keyCode) && event.getRepeatCount() == 0) {
			return boardView.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return isDpad(keyCode) ? boardView.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
	}

	/* The keys that BoardView's direction() reads: KEYCODE_DPAD_UP, DOWN, LEFT and RIGHT */
	private static boolean isDpad(int keyCode) {
		return keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT;
	}
}
