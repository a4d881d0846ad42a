/*
 * Checks the short promo icon on the main menu: its image and reply are fetched off the main
 * thread and a tap opens its link, a link to one download host goes through a popup first, and
 * isServiceRunning matches running services by class name.
 */
package com.selbelor.ticklingmonkey_full;

import static com.selbelor.ticklingmonkey_full.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import com.selbelor.adsmodule.ShortPromo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShortPromoTest {

	// The main menu, with the stand-in's promo for that link shown
	static MainMenuActivity menuWithThePromo(String link) throws Exception {
		online();
		AdServer.promoLink = link;
		MainMenuActivity menu = menu();
		menu.onWindowFocusChanged(true);
		settle(() -> ShortPromo.banner.getDrawable() != null);
		return menu;
	}

	@Test
	public void theShortPromoOpensItsLink() throws Exception {
		MainMenuActivity menu = menuWithThePromo("http://www.publisher.example/apps/promo");
		// 96 px is the width AdServer gives the promo image.
		assertEquals(96, shown(ShortPromo.banner).getWidth());
		// The proxy selector set in online() records ad-host requests made on the main thread;
		// none may occur.
		assertEquals(List.of(), mainThreadRequests);
		touch(ShortPromo.banner);
		assertEquals(AdServer.promoLink, opened(menu));
	}

	@Test
	public void aTapOnAPromoForDown3UcwebShowsThePopupThatOpensIt() throws Exception {
		MainMenuActivity menu = menuWithThePromo("http://down3.ucweb.com/download/promo.apk");
		touch(ShortPromo.banner);
		// For that host a tap starts nothing; it shows a dialog instead, and touching its popup
		// view opens the link.
		assertNull(shadowOf(menu).getNextStartedActivity());
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		touch(popup.findViewById(R.id.popup));
		assertEquals(AdServer.promoLink, opened(menu));
	}

	@Test
	public void isServiceRunningTellsWhetherAServiceOfThatClassRuns() throws Exception {
		// The check needs no ad server, so it runs offline.
		offline();
		MainMenuActivity menu = menu();
		menu.onWindowFocusChanged(true);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("com.example", "com.example.PlayerService");
		// The activity manager reports one running service, so only that class name matches.
		shadowOf((ActivityManager) menu.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		assertTrue(ShortPromo.isServiceRunning("com.example.PlayerService"));
		assertFalse(ShortPromo.isServiceRunning("com.example.OtherService"));
	}
}
