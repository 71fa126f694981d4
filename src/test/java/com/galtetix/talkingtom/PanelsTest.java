/*
 * Tests the panels and the quit dialog on the main screen, each starting from the screen that
 * setUp reaches. The help and recommend panels cover the screen, lock the buttons under them and
 * stop the cat's animation. Closing a panel unlocks the buttons and brings back "stand". The back
 * press asks before quitting: cancel resumes play, while OK finishes the activity, saves one usage
 * log and kills the process.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.galtetix.talkingtom4.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/**
 * Help, recommend and quit on the main screen.
 */
public class PanelsTest extends Game {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// startPlaying gives the controller of a running MainActivity, and get() keeps that
		// activity for the test.
		main = Game.startPlaying().get();
	}

	@Test
	public void helpShowsOverTheMainScreenUntilClosed() {
		main.findViewById(R.id.help).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.helpRoot).getVisibility());
		// A non-null background shows the panel's picture was set and not just its root made
		// visible.
		assertTrue(main.findViewById(R.id.helpBg).getBackground() != null);
		assertFalse(main.findViewById(R.id.studyBtn).isClickable());
		// A full second with no current animation shows the open panel keeps the cat still, and
		// not just that it delays the next animation.
		Game.idle(1000);
		assertNull(Game.currentAnim());

		main.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.helpRoot).getVisibility());
		assertTrue(main.findViewById(R.id.studyBtn).isClickable());
		// Closing resumes the cat, and within 150 ms its current animation is "stand".
		Game.idle(150);
		assertEquals("stand", Game.currentAnim());
	}

	@Test
	public void recommendOpensTheStorePage() {
		main.findViewById(R.id.recommend).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.recommendRoot).getVisibility());
		assertFalse(main.findViewById(R.id.capture).isClickable());
		main.findViewById(R.id.download).performClick();
		// Robolectric records the intent the download button started without opening it, so only
		// its action and host are checked.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());

		main.findViewById(R.id.recommendClose).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.recommendRoot).getVisibility());
		Game.idle(150);
		assertEquals("stand", Game.currentAnim());
	}

	@Test
	public void backAsksBeforeQuittingAndOkSavesTheUsageLog() {
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
		// The open dialog stops the cat, as a panel does.
		assertNull(Game.currentAnim());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle(150);
		assertEquals("stand", Game.currentAnim());
		// The negative button only dismisses the dialog, so the activity keeps running.
		assertFalse(main.isFinishing());

		main.onBackPressed();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After OK and 10 ms, the activity is finishing and exactly one file is in the log
		// directory. ShadowProcess records the kill instead of ending the test's process.
		Game.idle(10);
		assertTrue(main.isFinishing());
		assertEquals(1, new File(Game.FILES + "log").listFiles().length);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
