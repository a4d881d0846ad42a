package com.selbelor.ticklingmonkey_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.selbelor.adsmodule.AddDialog;
import com.selbelor.adsmodule.InitializeAddHandler;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Runs the app as its users do: from the launcher, through the screens that it starts, with the
// ad-server stand-in answering its ad hosts.
class AppRun {

	// Ad-host requests made on the main thread, where a device refuses network access
	static final List<String> mainThreadRequests = new CopyOnWriteArrayList<>();

	static void online() throws IOException {
		AdServer.start();
		if (ProxySelector.getDefault().getClass().getEnclosingClass() == AppRun.class) {
			return;
		}
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					mainThreadRequests.add(uri.toString());
				}
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	// Points the ad hosts at a port where nothing listens
	static void adServerUnreachable() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	// Starts the launcher and lets the splash's 2 s pass
	static SplashApp launch() {
		SplashApp splash = Robolectric.buildActivity(SplashApp.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	// The screen that the app started from an activity, opened
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// The main menu, reached from the launcher; online through the ad at launch
	static MainMenuActivity menu() {
		SplashApp splash = launch();
		if (!InitializeAddHandler.mIsInternetAvailable) {
			return next(splash, MainMenuActivity.class);
		}
		AddDialog ad = next(splash, AddDialog.class);
		back(ad);
		return next(ad, MainMenuActivity.class);
	}

	// The intent of a link that the app opened
	static String opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	// Runs the main looper until the background work that it waits for is done
	static void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// The bitmap that an ad's view shows
	static Bitmap shown(ImageView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	// The view shows one of the stand-in's banner ads, and a tap opens that ad's link
	static void assertShowsAnAd(ImageView view, Activity activity) {
		int width = shown(view).getWidth();
		assertTrue(width == 320 || width == 300);
		touch(view);
		assertEquals(AdServer.banners[width == 320 ? 0 : 1][1], opened(activity));
	}
}
