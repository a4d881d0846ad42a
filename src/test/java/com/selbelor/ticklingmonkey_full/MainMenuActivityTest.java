/*
 * Walks the main menu offline, so no ad opens on the way in or out: each link button, the game
 * button, back from About and Help, and back on the menu ending the app.
 */
package com.selbelor.ticklingmonkey_full;

import static com.selbelor.ticklingmonkey_full.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Test
	public void eachButtonOpensItsScreenOrLink() {
		offline();
		MainMenuActivity menu = menu();
		menu.findViewById(R.id.button4).performClick();
		assertEquals("https://www.facebook.com/pages/Example-Publisher/000000000000000", opened(menu));
		// Provider.txt gives client 102
		menu.findViewById(R.id.button5).performClick();
		// The publisher search link depends on the client id that Provider.txt gives.
		assertEquals("market://search?q=pub:Example+Publisher", opened(menu));
		menu.findViewById(R.id.RateUs).performClick();
		assertEquals("market://details?id=com.selbelor.ticklingmonkey_full", opened(menu));

		// About and Help: see backOnAboutAndHelpReturnsToTheMenu
		menu.findViewById(R.id.button1).performClick();
		next(menu, GameActivity.class);
		// Opening the game also finishes the menu, so back in the game opens a fresh menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backOnAboutAndHelpReturnsToTheMenu() {
		offline();
		MainMenuActivity menu = menu();
		menu.findViewById(R.id.button2).performClick();
		AboutActivity about = next(menu, AboutActivity.class);
		back(about);
		// Back on About starts a new menu rather than returning to the old one, so the new one is
		// used from here.
		menu = next(about, MainMenuActivity.class);
		assertTrue(about.isFinishing());

		menu.findViewById(R.id.button3).performClick();
		HelpActivity help = next(menu, HelpActivity.class);
		back(help);
		next(help, MainMenuActivity.class);
		assertTrue(help.isFinishing());
	}

	@Test
	public void leavingOfflineEnds() {
		offline();
		MainMenuActivity menu = menu();
		back(menu);
		assertTrue(menu.isFinishing());
		// Offline, back on the menu ends the app without the exit ad that AddDialogTest sees
		// online.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
