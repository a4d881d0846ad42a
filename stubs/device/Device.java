/*
 * Stand-in for an Android device, not a real one: Robolectric hosts the app here. It starts the
 * ad-server stand-in, opens the activity that the manifest names as launcher, then reads commands
 * from standard input and prints the screen after each:
 *   tap N | tap ID   touches view N of the listing, or the view with that id (down, then up)
 *   back             presses the back key
 *   wait             lets time pass
 *   quit             ends
 * Two seconds pass after each command, in the app's clock and in real time, so its timers,
 * downloads and the activities that it starts go on as on a device. A link that the app opens is
 * printed, a dialog is listed above the activity, and the sound player plays any sound as 3 s long.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Device {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	// Open activities, the top one last
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	// Views of the last listing, by number
	final List<View> views = new ArrayList<>();
	Application app;

	@Test
	public void run() throws Exception {
		AdServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = "";
		while (line != null && !stack.isEmpty()) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("quit")) {
				return;
			} else if (words[0].equals("tap") && words.length == 2) {
				tap(words[1]);
			} else if (words[0].equals("back")) {
				Activity top = top().get();
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (!words[0].isEmpty() && !words[0].equals("wait")) {
				System.out.println("commands: tap N | tap ID, back, wait, quit");
			}
			pass(2000);
			show();
			System.out.print("> ");
			System.out.flush();
			line = in.readLine();
		}
		System.out.println("The app has no screen left open.");
	}

	ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	void open(Intent intent) throws ClassNotFoundException {
		if (!stack.isEmpty()) {
			top().windowFocusChanged(false).pause().stop();
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
	}

	// Lets the time pass, opening what the app starts and closing what it finishes
	void pass(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
					open(next);
				} else {
					System.out.println("opens " + next.getData());
				}
			}
			boolean topFinished = top().get().isFinishing();
			for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
				if (controller.get().isFinishing()) {
					controller.pause().stop().destroy();
					stack.remove(controller);
				}
			}
			if (topFinished && !stack.isEmpty()) {
				top().restart().resume().windowFocusChanged(true);
			}
			if (stack.isEmpty()) {
				return;
			}
		}
	}

	void show() {
		views.clear();
		if (stack.isEmpty()) {
			return;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			list(dialog.getWindow().getDecorView(), "  ");
		}
		Activity activity = top().get();
		System.out.println(activity.getClass().getSimpleName() + ":");
		list(activity.getWindow().getDecorView(), "  ");
	}

	// Lists the shown views that have an id, an image or a text
	void list(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = "";
		if (view instanceof ImageView) {
			Drawable image = ((ImageView) view).getDrawable();
			int resource = image == null ? 0 : shadowOf(image).getCreatedFromResId();
			if (resource >>> 24 == 0x7f) {
				text = " image " + name(resource);
			} else if (image instanceof BitmapDrawable) {
				text = " image " + ((BitmapDrawable) image).getBitmap().getWidth() + "x" + ((BitmapDrawable) image).getBitmap().getHeight();
			}
		} else if (view instanceof TextView) {
			text = " \"" + ((TextView) view).getText() + "\"";
		}
		if (view.getContentDescription() != null) {
			text += " \"" + view.getContentDescription() + "\"";
		}
		if (view.getId() >>> 24 == 0x7f || !text.isEmpty()) {
			views.add(view);
			System.out.println(indent + "[" + views.size() + "] " + view.getClass().getSimpleName()
					+ (view.getId() >>> 24 == 0x7f ? " " + name(view.getId()) : "") + text);
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	String name(int id) {
		return app.getResources().getResourceEntryName(id);
	}

	void tap(String which) {
		View view = null;
		if (which.matches("\\d+") && Integer.parseInt(which) <= views.size()) {
			view = views.get(Integer.parseInt(which) - 1);
		}
		for (View shown : views) {
			if (view == null && shown.getId() >>> 24 == 0x7f && name(shown.getId()).equals(which)) {
				view = shown;
			}
		}
		if (view == null) {
			System.out.println("no view " + which);
			return;
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
