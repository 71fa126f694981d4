/*
 * Tests the main screen's video capture through Game's helpers: setUp opens a game past its entry
 * animation, capture() records a head poke and a repeated sentence, and each test checks one
 * outcome, from the one-minute limit to replay, saving a numbered mp4 examined by ffprobe,
 * cancelling a save, and mailing.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.video.Converter;
import com.galtetix.talkingtom4.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Capture, replay, save and mail a video.
 */
public class CaptureTest extends Game {
	private ActivityController<MainActivity> controller;

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		controller = Game.startPlaying();
		main = controller.get();
	}

	/** The views that a capture hides while it runs. */
	private void assertViewsHiddenByCaptureAre(int visibility) {
		for (int id : new int[] { R.id.studyBtn, R.id.help, R.id.recommend, R.id.danceBtn, R.id.mobiSage, R.id.ad }) {
			assertEquals(visibility, main.findViewById(id).getVisibility());
		}
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** A capture of a poke on the head and of a sentence that the cat repeats. */
	private void capture() {
		Game.waitFor("look_around");
		main.findViewById(R.id.capture).performClick();
		// A touch at (160, 110) hits the head, giving the poke_head that the replay test expects;
		// waiting for look_around again lets that reaction end before the cat listens.
		Game.touch(main, 160, 110);
		Game.waitFor("look_around");
		// Four microphone buffers of tone make the cat listen and then talk; the capture is
		// stopped only once talk has ended, so the sentence is captured whole.
		Game.speak(Game.tone(4));
		Game.waitFor("talk");
		assertTrue(Game.idleUntil(5000, () -> !"talk".equals(Game.currentAnim())));
		main.findViewById(R.id.capture).performClick();
	}

	private File video(int number) {
		// Saves are numbered from 1 under the day's date, so the first save is _1 and the next _2.
		return new File(Converter.CAPTURE_VIDEO_DIR + "TalkingTom4_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + number + ".mp4");
	}

	private void saveVideo() {
		main.findViewById(R.id.photoBg).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.captureTransformRoot).getVisibility());
		// Converting can take long, hence up to 120 s of looper time.
		assertTrue(Game.idleUntil(120000, () -> text(R.id.transformText).equals("Video saved")));
	}

	private static List<String> probe(File video) throws Exception {
		// Needs ffprobe on the PATH; it prints one line per stream as
		// codec_type,r_frame_rate,nb_read_frames, such as video,10/1,75.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
				"stream=codec_type,r_frame_rate,nb_read_frames", "-of", "csv=p=0", video.getPath()).start();
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		for (String line; (line = reader.readLine()) != null;) {
			lines.add(line);
		}
		p.waitFor();
		return lines;
	}

	@Test
	public void aCaptureBlinksCountsDownAndStopsAtAMinute() {
		View capture = main.findViewById(R.id.capture);
		capture.performClick();
		assertViewsHiddenByCaptureAre(View.INVISIBLE);
		// The button's background flips between two drawables: it differs after 500 ms and is back
		// after 1000 ms.
		Object frame = capture.getBackground().getConstantState();
		Game.idle(500);
		assertNotEquals(frame, capture.getBackground().getConstantState());
		Game.idle(500);
		assertEquals(frame, capture.getBackground().getConstantState());

		// Time since the click is now 54.9 s (500 + 500 + 53900 ms); the countdown shows 5 within
		// 200 ms, reaches 1 about 4 s later, and at 60 s the capture stops by itself.
		Game.idle(53900);
		assertEquals("", text(R.id.captureHint));
		assertTrue(Game.idleUntil(200, () -> "5".equals(text(R.id.captureHint))));
		Game.idle(4000);
		assertEquals("1", text(R.id.captureHint));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.captureDialogRoot).getVisibility());
		Game.idle(1000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.captureDialogRoot).getVisibility());
		assertEquals("", text(R.id.captureHint));
		assertViewsHiddenByCaptureAre(View.VISIBLE);
		// The hidden views are visible again, yet studyBtn can't be clicked while the dialog is
		// up.
		assertFalse(main.findViewById(R.id.studyBtn).isClickable());
	}

	@Test
	public void playReplaysTheCaptureAndCloses() throws Exception {
		capture();
		assertEquals(View.VISIBLE, main.findViewById(R.id.captureDialogRoot).getVisibility());
		assertViewsHiddenByCaptureAre(View.VISIBLE);
		main.findViewById(R.id.playBg).performClick();
		ActivityController<CapturePlayActivity> play = Game.follow(controller);
		List<String> replayed = new ArrayList<String>();
		// Samples the animation every 10 ms until the replay finishes its activity by itself.
		while (!play.get().isFinishing()) {
			if (!replayed.contains(Game.currentAnim())) {
				replayed.add(Game.currentAnim());
			}
			Game.idle(10);
		}
		assertTrue(replayed.toString(), replayed.containsAll(List.of("look_around", "poke_head", "listen", "talk")));
		// No capture listener remains set on AnimationManager once the replay ends.
		assertNull(ReflectionHelpers.getField(AnimationManager.getInstance(), "captureListener"));
		// follow paused main; resuming it lets the second replay be opened from a live screen.
		controller.resume();

		main.findViewById(R.id.playBg).performClick();
		play = Game.follow(controller);
		Game.idle(200);
		play.get().findViewById(R.id.playEnd).performClick();
		Game.idle(10);
		assertTrue(play.get().isFinishing());
	}

	@Test
	public void photoSavesTheCaptureAsAVideoAndAnotherSaveTakesTheNextNumber() throws Exception {
		capture();
		// Counted before saving: the video must hold these frames plus 15 at 10 per second, with
		// an audio stream on the second line.
		int frames = AnimationManager.getInstance().getCaptureFrames().size();
		saveVideo();
		List<String> streams = probe(video(1));
		assertTrue(streams.toString(), streams.contains("video,10/1," + (frames + 15)));
		assertTrue(streams.toString(), streams.get(1).startsWith("audio,"));
		assertFalse(main.findViewById(R.id.photoBg).isEnabled());
		// Waits, up to 30 s, for the loading bar to reach its background's full width.
		assertTrue(Game.idleUntil(30000, () -> main.findViewById(R.id.loading).getWidth() == main.findViewById(R.id.loadingBg).getWidth()));

		main.findViewById(R.id.captureDialogClose).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.captureDialogRoot).getVisibility());
		capture();
		assertTrue(main.findViewById(R.id.photoBg).isEnabled());
		saveVideo();
		assertTrue(video(2).exists());
	}

	@Test
	public void closingTheProgressCancelsTheSave() {
		capture();
		main.findViewById(R.id.photoBg).performClick();
		// The first frame written to the temporary folder shows the save is under way, so the
		// close lands mid-save.
		assertTrue(Game.idleUntil(5000, () -> new File(Converter.CAPTURE_VIDEO_TMP_DIR, "00001.jpg").exists()));
		Game.idle(10);
		main.findViewById(R.id.captureTransformClose).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.captureTransformRoot).getVisibility());
		assertTrue(main.findViewById(R.id.playBg).isClickable());
		// Twenty seconds later the save has not finished, and photoBg can be used again.
		Game.idle(20000);
		assertNotEquals("Video saved", text(R.id.transformText));
		assertTrue(main.findViewById(R.id.photoBg).isEnabled());
	}

	@Test
	public void mailConvertsFirstAndSendsTheVideoToAMailApp() {
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "org.example.mail";
		mailApp.activityInfo.name = "org.example.mail.ComposeMailActivity";
		// A lookup for a text/plain ACTION_SEND now finds this mail app, which the game's send
		// intent then names.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);
		capture();
		main.findViewById(R.id.mailBg).performClick();
		// Mailing saves first: both the file numbered 1 and a started activity are awaited, up to
		// 120 s.
		assertTrue(Game.idleUntil(120000, () -> video(1).exists() && shadowOf(main).peekNextStartedActivity() != null));
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("org.example.mail.ComposeMailActivity", send.getComponent().getClassName());
		assertEquals("A video of my talking cat", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(video(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.captureTransformRoot).getVisibility());
		assertTrue(main.findViewById(R.id.playBg).isClickable());
		assertTrue(main.findViewById(R.id.mailBg).isClickable());
	}
}
