/*
 * Plays the game screen offline, so no ad opens on the way in: the standing frames advance, a
 * touch starts the laugh with hands and sound, the laugh ends in standing again, and back returns
 * to the menu with the timer and player released.
 */
package com.selbelor.ticklingmonkey_full;

import static com.selbelor.ticklingmonkey_full.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	static int frame(ImageView monkey) {
		// The resource id of the current drawable tells which frame is shown.
		return shadowOf(monkey.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theMonkeyStandsLaughsWhenTickledAndBackReturnsToTheMenu() throws Exception {
		// Gives every sound a 3000 ms length so the laugh player can prepare and play under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		offline();
		MainMenuActivity menu = menu();
		menu.findViewById(R.id.button1).performClick();
		GameActivity game = next(menu, GameActivity.class);
		ImageView monkey = game.findViewById(R.id.imageView1);
		View handOne = game.findViewById(R.id.imagehandOne);
		View handTwo = game.findViewById(R.id.imagehandTwo);

		// The timer steps through the standing frames
		settle(() -> frame(monkey) == R.drawable.stand3);
		assertEquals(View.INVISIBLE, handOne.getVisibility());

		touch(monkey);
		assertEquals(View.VISIBLE, handOne.getVisibility());
		assertEquals(View.VISIBLE, handTwo.getVisibility());
		assertTrue(game.mLaughSound.isPlaying());
		settle(() -> frame(monkey) == R.drawable.monkey20);

		// After the last laughing frame the hands hide and the monkey stands again
		settle(() -> handOne.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, handTwo.getVisibility());
		// The laugh ends with mFrame at 0, so stand1 and then stand2 follow.
		settle(() -> frame(monkey) == R.drawable.stand2);

		back(game);
		next(game, MainMenuActivity.class);
		assertTrue(game.isFinishing());
		// StopTimer leaves mTimer null and StopSound leaves mLaughSound null.
		assertNull(game.mTimerHandler.mTimer);
		assertNull(game.mLaughSound);
	}
}
