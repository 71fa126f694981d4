/*
 * Tests the start from WelcomeActivity to MainActivity and the config version check. The splash
 * writes the version file between 400 and 600 ms and opens the main screen after the 600 ms mark
 * but by 3 s. A back press on the splash doesn't stop this, and neither does a pause followed by a
 * resume. A pause with no resume finishes the splash and kills the process. On the main screen,
 * the first entry shows the recommend panel before the entry animation, and free time then plays
 * "yawn" and "look_around". A stale version removes the first-entry markers.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import cn.domob.android.ads.DomobAdView;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom4.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The start from the launcher to the main screen, and the version check. The
 * first test is also the game's start under Robolectric: it leaves target/splash.png and
 * target/main.png.
 */
public class StartTest extends Game {

	@Test
	public void startsFromTheSplashAndPlaysOnTheMainScreen() throws Exception {
		// setup() drives the splash through create, start and resume, as a launch would.
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Game.screenshot(welcome.get(), "splash.png");
		welcome.get().onBackPressed();
		Game.idle(400);
		// The version file appears between 400 and 600 ms after start, and no activity has been
		// started yet at 600 ms.
		assertFalse(new File(Game.FILES + "version").exists());
		Game.idle(200);
		assertTrue(new File(Game.FILES + "version").exists());
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
		Game.idle(2400);
		// At 3000 ms in all, follow gives the main screen that the splash opened.
		MainActivity main = Game.<MainActivity>follow(welcome).get();

		// Placed from main_base_dimen.xml (base 320x480) on Robolectric's 320x470 screen.
		View capture = main.findViewById(R.id.capture);
		assertEquals(260, capture.getLeft());
		assertEquals(58, capture.getTop());
		// The core image fills the whole 470-pixel height.
		assertEquals(470, main.findViewById(R.id.coreImg).getHeight());
		// The ad slot's first child is the banner view.
		assertTrue(((ViewGroup) main.findViewById(R.id.mobiSage)).getChildAt(0) instanceof DomobAdView);

		// The first entry shows the recommend panel, and the entry animation waits for it.
		assertEquals(View.VISIBLE, main.findViewById(R.id.recommendRoot).getVisibility());
		// With the recommend panel open, no animation runs until the panel is closed.
		assertNull(Game.currentAnim());
		main.findViewById(R.id.recommendClose).performClick();
		assertEquals("to_come_on", Game.currentAnim());
		// The items become clickable when the entry animation ends (the panel's close already
		// unlocked the five buttons).
		View ad = main.findViewById(R.id.ad);
		assertFalse(ad.isClickable());
		Set<Drawable> frames = new HashSet<Drawable>();
		// The background is sampled every 50 ms while "to_come_on" runs, and at least five
		// distinct drawables show its frames change.
		while ("to_come_on".equals(Game.currentAnim())) {
			frames.add(main.findViewById(R.id.coreImg).getBackground());
			Game.idle(50);
		}
		assertTrue(frames.size() >= 5);
		assertTrue(ad.isClickable());

		Set<String> freeTime = new HashSet<String>();
		// Forty samples at 100 ms cover 4 s of free time, and the set must equal exactly {"yawn",
		// "look_around"}. So both play, and no null or other animation appears.
		for (int i = 0; i < 40; i++) {
			freeTime.add(Game.currentAnim());
			Game.idle(100);
		}
		assertEquals(Set.of("yawn", "look_around"), freeTime);
		Game.screenshot(main, "main.png");
	}

	@Test
	public void aPauseDuringTheSplashQuits() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Game.idle(1000);
		// A pause 1 s into the splash, with no resume, leaves no next activity 2.5 s later, and
		// the splash finishes and kills the process.
		welcome.pause();
		Game.idle(2500);
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
		assertTrue(welcome.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aReturnDuringTheSplashStillOpensTheMainScreen() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Game.idle(1000);
		// A resume right after the pause cancels the quit, and MainActivity is still started.
		welcome.pause().resume();
		Game.idle(2500);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewConfigVersionShowsTheFirstEntryPanelsAgain() throws Exception {
		// This mimics an older install: version "0" and all three first-entry markers present.
		new File(Game.FILES).mkdirs();
		FileTool.getInstance().writeData(Game.FILES + "version", "0".getBytes());
		for (String marker : new String[] { "first_enter_main", "first_enter_study", "first_enter_milk" }) {
			new File(Game.FILES + marker).createNewFile();
		}
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Game.idle(600);
		// Within 600 ms the version is rewritten as "1" and every marker is deleted.
		assertEquals("1", new String(FileTool.getInstance().readContent(Game.FILES + "version")));
		assertFalse(new File(Game.FILES + "first_enter_main").exists());
		assertFalse(new File(Game.FILES + "first_enter_study").exists());
		assertFalse(new File(Game.FILES + "first_enter_milk").exists());
		// The first call reports a first entry and the second does not, so the first query uses up
		// the flag.
		assertTrue(MyContext.getInstance().isFirstEnterMain());
		assertFalse(MyContext.getInstance().isFirstEnterMain());
		assertNotNull(MyContext.getInstance().getConfig());
	}
}
