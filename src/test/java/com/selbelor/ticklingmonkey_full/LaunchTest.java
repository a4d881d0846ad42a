/*
 * Checks the splash screen: online it fetches the config and after 2 s opens the launch ad;
 * offline it opens the menu; with the server unreachable the default config applies and ads are
 * blocked; and the client id read from Provider.txt blocks ads even when the config unblocks the
 * app's code.
 */
package com.selbelor.ticklingmonkey_full;

import static com.selbelor.ticklingmonkey_full.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.os.Looper;
import com.selbelor.adsmodule.AddDialog;
import com.selbelor.adsmodule.InitializeAddHandler;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void onlineAsksForTheConfigThenShowsTheAdAfterTheSplash() throws Exception {
		online();
		// The config reply becomes "45#LaughingMonkey_Android#FREE": duration, then the id echoed
		// as metadata, then the unblocked codes.
		AdServer.duration = 45;
		SplashApp splash = Robolectric.buildActivity(SplashApp.class).setup().get();
		// The config is fetched by the time setup returns, before the looper has been idled.
		assertTrue(AdServer.requests.contains("ads.example/adsserver/common/get_config.aspx?id=LaughingMonkey_Android"));
		assertEquals(45, InitializeAddHandler.duration);
		assertEquals("LaughingMonkey_Android", InitializeAddHandler.metadata);
		assertFalse(InitializeAddHandler.mIsApplicationFullVersion);

		// 1900 ms starts nothing and the next 100 ms starts the ad, so the splash waits exactly 2
		// s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		next(splash, AddDialog.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineGoesStraightToTheMainMenu() {
		offline();
		SplashApp splash = launch();
		next(splash, MainMenuActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void anUnreachableAdServerBlocksTheAdsWithTheDefaultConfig() throws Exception {
		online();
		adServerUnreachable();
		launch();
		assertEquals(1, InitializeAddHandler.mBlockStatus);
		// Unreachable server: duration keeps its default of 30 and metadata stays null.
		assertEquals(30, InitializeAddHandler.duration);
		assertNull(InitializeAddHandler.metadata);
	}

	@Test
	public void clientIdsOtherThan101And103AreAlwaysBlocked() throws Exception {
		online();
		launch();
		// The config holds the app's own code, FREE, but Provider.txt gives client 102
		assertEquals("FREE", InitializeAddHandler.mApplicationCode);
		// 1 here means blocked, even though FREE is among the unblocked codes.
		assertEquals(1, InitializeAddHandler.mBlockStatus);
	}
}
