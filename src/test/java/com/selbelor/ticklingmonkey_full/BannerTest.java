/*
 * Checks the rotating banner on the main menu: gaining window focus places AddHandler.banner
 * inside the relative layout, it shows one of the two ads from AdServer with a working link, and a
 * quarter of the configured duration later it shows another image.
 */
package com.selbelor.ticklingmonkey_full;

import static com.selbelor.ticklingmonkey_full.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import com.selbelor.adsmodule.AddHandler;
import com.selbelor.adsmodule.InitializeAddHandler;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void theBannerShowsTheAdsInTurnAndATapOpensItsLink() throws Exception {
		online();
		MainMenuActivity menu = menu();
		menu.onWindowFocusChanged(true);
		settle(() -> AddHandler.banner.getDrawable() != null);
		ViewGroup relative = menu.findViewById(R.id.relative);
		// The banner sits one container below the relative layout.
		assertEquals(relative, AddHandler.banner.getParent().getParent());
		Bitmap first = shown(AddHandler.banner);
		assertShowsAnAd(AddHandler.banner, menu);

		// Focus gained again keeps the one banner and the one promo
		int children = relative.getChildCount();
		// Losing and regaining focus must not add a second banner or promo.
		menu.onWindowFocusChanged(false);
		menu.onWindowFocusChanged(true);
		assertEquals(children, relative.getChildCount());

		// The next image shows a quarter of the duration later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InitializeAddHandler.duration * 1000 / 4));
		// Compared by identity: a new image gives a different bitmap object.
		settle(() -> shown(AddHandler.banner) != first);
		assertShowsAnAd(AddHandler.banner, menu);
	}
}
