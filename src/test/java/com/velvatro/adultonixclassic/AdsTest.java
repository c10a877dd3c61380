package com.velvatro.adultonixclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** The ad service's consent, its EEA answer and the interstitials that showAdvertisement asks for. */
public class AdsTest extends GameTest {
	@Test
	@Config(qualifiers = "+de-rDE")
	public void inTheEeaTheConsentToggleIsSavedAndPassedToTheNextStart() {
		start(null);
		assertEquals("initialized, consent false", adLog().get(0));
		tap(900, 120);
		// Waits until the settings screen has covered the menu green at the toggle's spot, so the
		// tap below lands on a drawn toggle.
		waitFor(() -> pixel(1000, 80) != MENU_GREEN);
		tap(1100, 120);
		assertEquals("Restart the game for the change to take effect", ShadowToast.getTextOfLatestToast());
		assertTrue(preferences(BoardView.APPODEAL).getBoolean(BoardView.APPODEAL_RESULT_GDPR, false));
		// The log keeps its entries across starts within one test, so this second start's line is
		// entry 1.
		start(null);
		assertEquals("initialized, consent true", adLog().get(1));
	}

	@Test
	public void outsideTheEeaTheConsentToggleIsNeitherDrawnNorTaken() {
		start(null);
		tap(900, 120);
		waitFor(() -> pixel(200, 300) != MENU_GREEN);
		// Outside the EEA the toggle's spot stays menu green, and a tap there neither toasts nor
		// saves consent.
		assertEquals(MENU_GREEN, pixel(1000, 80));
		tap(1100, 120);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(preferences(BoardView.APPODEAL).getBoolean(BoardView.APPODEAL_RESULT_GDPR, false));
	}

	@Test
	public void anInterstitialIsRequestedOnTheWinScreenOfLevelTwoButNotOfLevelOne() {
		preferences(BoardView.APP_PREFERENCES).edit().putInt(BoardView.APP_PREFERENCES_LEVEL, 2)
				.putString(BoardView.APP_PREFERENCES_SCORES, "[{\"score\":10,\"passed\":true},{\"score\":10,\"passed\":true}]").commit();
		start(null);
		tap(640, 120);
		tap(380, 180);
		tap(640, 360);
		assertEquals("ADV", phase());
		// Only the initialize line so far: level one's win screen moved on to ADV without asking
		// for an interstitial.
		assertEquals(1, adLog().size());
		tap(120, 120);
		tap(1020, 180);
		assertEquals("WIN", phase());
		tap(640, 360);
		assertEquals("interstitial requested, consent false", adLog().get(1));
	}

	static List<String> adLog() {
		return ShadowLog.getLogsForTag("Appodeal").stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
