/*
 * Opens the dance screen from a started game and checks that it moves from dance_dance1 to
 * dance_dance2, answers a touch with dance_poke, and that home finishes it, leaving a resumed main
 * screen that stands and answers a foot touch.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtetix.talkingtom4.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The dance screen.
 */
public class DanceTest extends Game {

	@Test
	public void theCatDancesReactsInTheDanceThemeAndHomeReturns() throws Exception {
		ActivityController<MainActivity> main = Game.startPlaying();
		main.get().findViewById(R.id.danceBtn).performClick();
		ActivityController<DanceActivity> controller = Game.follow(main);
		DanceActivity dance = controller.get();
		assertEquals("dance_dance1", Game.currentAnim());
		assertTrue(Game.idleUntil(2000, () -> "dance_dance2".equals(Game.currentAnim())));

		Game.touch(dance, 160, 110);
		assertEquals("dance_poke", Game.currentAnim());

		dance.findViewById(R.id.home).performClick();
		assertTrue(dance.isFinishing());
		// Robolectric doesn't switch activities by itself, so dance is paused and main resumed
		// here.
		controller.pause();
		main.resume();
		Game.idle(150);
		assertEquals("stand", Game.currentAnim());
		Game.touch(main.get(), 160, 420);
		assertEquals("poke_foot", Game.currentAnim());
	}
}
