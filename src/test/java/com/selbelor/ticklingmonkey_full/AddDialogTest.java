/*
 * Drives the full-screen ad through the app's own screens while the local AdServer answers: the ad
 * after the splash, the ad on leaving the menu, an unreachable server, and the query of the ad
 * request. The AppRun helpers launch the app, press back and open each started screen, and settle
 * runs the main looper until the background download has posted its result.
 */
package com.selbelor.ticklingmonkey_full;

import static com.selbelor.ticklingmonkey_full.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import com.selbelor.adsmodule.AddDialog;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AddDialogTest {

	@Test
	public void theAdAtLaunchOpensItsLinkAndBackGoesToTheMenu() throws Exception {
		online();
		List<Runnable> background = new ArrayList<>();
		// Collects the AsyncTask's background work instead of running it, so the loading state set
		// in onPreExecute can be checked before the download runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		AddDialog ad = next(launch(), AddDialog.class);
		View progress = ad.findViewById(R.id.progressBar1);
		TextView message = ad.findViewById(R.id.tvMessage);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals("Loading ad...", message.getText().toString());

		background.forEach(Runnable::run);
		// onPostExecute reaches the main looper only after the background work, so the looper is
		// run until the progress bar is hidden.
		settle(() -> progress.getVisibility() == View.GONE);
		assertEquals("", message.getText().toString());
		assertShowsAnAd(ad.findViewById(R.id.imageView1), ad);
		// RemoveAdds opens the market page of the app's own package.
		ad.findViewById(R.id.RemoveAdds).performClick();
		assertEquals("market://details?id=com.selbelor.ticklingmonkey_full", opened(ad));

		// At launch mLaunchFirst is set, so back opens the main menu as well as finishing the ad.
		back(ad);
		next(ad, MainMenuActivity.class);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void backOnTheExitAdEndsTheApp() throws Exception {
		online();
		MainMenuActivity menu = menu();
		// menu() has already pressed back on the launch ad, which cleared mLaunchFirst, so back on
		// this ad must start nothing.
		back(menu);
		AddDialog ad = next(menu, AddDialog.class);
		assertTrue(menu.isFinishing());
		back(ad);
		assertTrue(ad.isFinishing());
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void withTheAdServerUnreachableBackStillReachesTheMenu() throws Exception {
		online();
		// Points the proxy port at a closed port, so connect leaves fullScreenURL null and the ad
		// reports no reply.
		adServerUnreachable();
		AddDialog ad = next(launch(), AddDialog.class);
		View progress = ad.findViewById(R.id.progressBar1);
		settle(() -> progress.getVisibility() == View.GONE);
		assertEquals("No reply from the ad server", ((TextView) ad.findViewById(R.id.tvMessage)).getText().toString());
		back(ad);
		next(ad, MainMenuActivity.class);
	}

	@Test
	public void theAdRequestCarriesTheConfigMetadataAndTheOperatorCodes() throws Exception {
		online();
		// A space and an ampersand come back whole only if the app encodes the value in the query.
		AdServer.metadata = "level 2&more";
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkOperator("310260");
		AddDialog ad = next(launch(), AddDialog.class);
		settle(() -> ad.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// requests is static and kept across tests, so the last ads request is the one this launch
		// made.
		String request = AdServer.requests.stream().filter(line -> line.contains("/get_ads_android.aspx")).reduce((first, last) -> last).get();
		URI ads = URI.create("http://" + request);
		assertEquals("level 2&more", AdServer.query(ads, "metadata"));
		// The operator "310260" is expected to be split into its first three digits and the rest.
		assertEquals("310", AdServer.query(ads, "mcc"));
		assertEquals("260", AdServer.query(ads, "nc"));
	}
}
