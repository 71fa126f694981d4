/*
 * Tests the usage log written on quit and sent at the next start. The first test plays a session:
 * one head poke, two foot pokes, an action with no configured name, and at least a second in the
 * study scene. It then quits with OK and checks the one saved XML file. The second test writes a
 * log and starts a LogServer, then starts the splash. It checks that one POST arrives holding
 * whole 128-byte blocks after Base64 decoding, and that the log directory empties.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.study.StudyActivity;
import com.galtetix.talkingtom4.R;

import logserver.LogServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The usage log, saved on quit and sent at the next start to the log server's stand-in.
 */
public class UsageLogTest extends Game {
	/**
	 * Written on quit, and read then emptied by the next start.
	 */
	private final File logDir = new File(Game.FILES + "log");

	@Test
	public void aSessionIsSavedOnQuitWithTheConfiguredNames() throws Exception {
		ActivityController<MainActivity> main = Game.startPlaying();
		Game.waitFor("look_around");
		// (160, 110) is on the head and (160, 420) on the feet, which gives one pokeHead and two
		// pokeFoot in the log.
		Game.touch(main.get(), 160, 110);
		Game.idle(50);
		Game.touch(main.get(), 160, 420);
		Game.idle(50);
		Game.touch(main.get(), 160, 420);
		// This action has no configured name, and the last assertion checks it never reaches the
		// log.
		Logger.getInstance().logAction("not_configured");

		main.get().findViewById(R.id.studyBtn).performClick();
		ActivityController<StudyActivity> study = Game.follow(main);
		Game.idle(1000);
		// Back in the study leaves it within 2 s, and the lifecycle switch back to main is then
		// driven by hand.
		study.get().onBackPressed();
		assertTrue(Game.idleUntil(2000, () -> study.get().isFinishing()));
		study.pause();
		main.resume();

		main.get().onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle(10);
		File[] logs = logDir.listFiles();
		assertEquals(1, logs.length);
		String xml = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(xml, xml.startsWith("<play><mobileType>0201</mobileType><mobileCode>"));
		assertTrue(xml, xml.contains("<sceneName>main</sceneName><totalTime>-1000</totalTime>"));
		// The actions are kept in order of first play, with nothing between pokeHead and pokeFoot,
		// and pokeFoot closes the list.
		assertTrue(xml, xml.contains("<action><actionName>pokeHead</actionName><playTimes>1</playTimes></action>"
				+ "<action><actionName>pokeFoot</actionName><playTimes>2</playTimes></action></actionList>"));
		Matcher studyTime = Pattern.compile("<sceneName>study</sceneName><totalTime>(\\d+)</totalTime>").matcher(xml);
		assertTrue(xml, studyTime.find());
		// The study scene's time is at least the 1000 ms the test stayed there.
		assertTrue(xml, Long.parseLong(studyTime.group(1)) >= 1000);
		assertFalse(xml, xml.contains("not_configured"));
	}

	@Test
	public void theNextStartSendsTheLogEncryptedAndDeletesIt() throws Exception {
		logDir.mkdirs();
		// A saved log in the form the first test checks, with a main scene and a dance scene.
		Files.write(new File(logDir, "1700000000000.log").toPath(), ("<play><mobileType>0201</mobileType>"
				+ "<mobileCode>0123456789abcdef0123456789abcdef</mobileCode><version>020101</version>"
				+ "<openTime>1700000000000</openTime><useTime>65000</useTime><sceneList>"
				+ "<scene><sceneName>main</sceneName><totalTime>-1000</totalTime><actionList>"
				+ "<action><actionName>pokeHead</actionName><playTimes>3</playTimes></action></actionList></scene>"
				+ "<scene><sceneName>dance</sceneName><totalTime>20000</totalTime><actionList></actionList></scene>"
				+ "</sceneList></play>").getBytes());
		// The server listens on loopback before the splash starts, so the splash's POST has
		// somewhere to go.
		LogServer server = new LogServer(18765);
		try {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			Game.idle(600);
			// Up to 100 waits of 50 ms, about 5 s, ending at the first received body.
			for (int i = 0; i < 100 && server.getReceived().isEmpty(); i++) {
				Game.sleep(50);
			}
			assertEquals(1, server.getReceived().size());
			// The MIME decoder skips line breaks, so the body may be wrapped Base64.
			byte[] blocks = Base64.getMimeDecoder().decode(server.getReceived().get(0));
			assertTrue(blocks.length > 0);
			// The decoded body is a whole number of 128-byte blocks.
			assertEquals(0, blocks.length % 128);
			for (int i = 0; i < 100 && logDir.list().length > 0; i++) {
				Game.sleep(50);
			}
			// Once sent, the log file is removed from the directory.
			assertEquals(0, logDir.list().length);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
