/*
 * Stand-in for the Appodeal ad service, which cannot be had here. It shows no ad: it keeps the
 * consent it was started with and logs each interstitial it is asked for, with that consent.
 * Whether the player is in the EEA it answers from the device locale's country.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public final class Appodeal {
	private static final String TAG = "Appodeal";
	/* The EU's member states, Iceland, Liechtenstein and Norway */
	private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
			"CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
			"PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

	private static boolean consent;

	private Appodeal() {
	}

	public static void initialize(Activity activity, boolean consent) {
		Appodeal.consent = consent;
		Log.i(TAG, "initialized, consent " + consent);
	}

	public static boolean isEea(Context context) {
		return EEA_COUNTRIES.contains(context.getResources().getConfiguration().getLocales().get(0).getCountry());
	}

	public static void showInterstitial(Activity activity) {
		Log.i(TAG, "interstitial requested, consent " + consent);
	}
}
