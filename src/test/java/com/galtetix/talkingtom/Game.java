package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom.video.Converter;
import com.galtetix.talkingtom.video.VideoService;
import com.galtetix.talkingtom4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, and a user's hands: media info for the players, a microphone
 * that delivers in step with the main looper's time, an accelerometer, VideoService for binding,
 * the activity that each startActivity names, touches and waiting. Each test of the game extends
 * it, and so starts from empty files and ends the game it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
	public static final String FILES = "/data/data/com.galtetix.talkingtom4/files/";

	/** Milliseconds of sound the microphone may deliver; idle() adds to it as looper time passes. */
	private static final Semaphore micTime = new Semaphore(0);

	/** Milliseconds of sound of the microphone's read under way. */
	private static volatile int micWant;

	private static byte[] speech = new byte[0];

	private static int speechPos;

	/** Where the game opened what it left open, as Android's CloseGuard reports it when collected. */
	private static final List<String> leaks = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void hostSetup() {
		FileTool.getInstance().deleteFiles(FILES, null);
		leaks.clear();
		dalvik.system.CloseGuard.setReporter((message, allocationSite) -> leaks.add(Arrays.stream(allocationSite.getStackTrace())
				.filter(frame -> frame.getClassName().startsWith("com.galtetix")).findFirst().map(String::valueOf).orElse(message)));
		micTime.drainPermits();
		speak(new byte[0]);
		Application app = RuntimeEnvironment.getApplication();
		// Sounds last 300 ms. Robolectric's looping player schedules its next loop twice at each
		// loop's end, so the looping study music gets a length that no test reaches.
		long music;
		try (AssetFileDescriptor afd = app.getAssets().openFd("audios/study_bg.wav")) {
			music = afd.getStartOffset();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		DataSource loop = DataSource.toDataSource("at " + music);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(loop) ? 600000 : 300, 0));
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				micWant = sizeInBytes * 1000 / 44100;
				try {
					micTime.tryAcquire(micWant, 2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
				synchronized (micTime) {
					int count = Math.min(sizeInBytes, speech.length - speechPos);
					System.arraycopy(speech, speechPos, audioData, offsetInBytes, count);
					speechPos += count;
				}
				return sizeInBytes;
			}
		});
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoService.class),
				Robolectric.setupService(VideoService.class).onBind(null));
	}

	/**
	 * Ends the game, where this test started it, as a quit does: listening stops, then destroy.
	 * The videos go too: the external folder that the game keeps is the first test's.
	 */
	@After
	public void tearDown() {
		if (new File(FILES + "version").exists()) {
			AnimationManager.getInstance().stopRecord();
			MyContext.getInstance().destroy();
			idleUntil(3000, () -> !isRecording());
			FileTool.getInstance().deleteFiles(Converter.CAPTURE_VIDEO_DIR, null);
		}
	}

	/** Whether RecordPlayer's recording thread is alive. */
	public static boolean isRecording() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("RecordPlayer") && frame.getMethodName().equals("record")) {
					return true;
				}
			}
		}
		return false;
	}

	/** What the microphone hears next, 22050 Hz 16-bit mono PCM; silence after it. */
	public static void speak(byte[] pcm) {
		synchronized (micTime) {
			speech = pcm;
			speechPos = 0;
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the main looper through ms of its time, giving the game's threads room to post; a read
	 * of the microphone that the time passed has filled goes first.
	 */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 10) {
			micTime.release(10);
			for (int i = 0; i < 100 && micTime.hasQueuedThreads() && micTime.availablePermits() >= micWant; i++) {
				sleep(1);
			}
			sleep(1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Idles until done holds, at most ms of looper time; returns whether it holds. */
	public static boolean idleUntil(long ms, BooleanSupplier done) {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 10) {
			idle(10);
		}
		return done.getAsBoolean();
	}

	/** Idles until the animation named plays, at most 5 s of looper time. */
	public static void waitFor(String anim) {
		assertTrue(anim, idleUntil(5000, () -> anim.equals(currentAnim())));
	}

	/** Collects the garbage, and asserts that the game closed what it opened. */
	public static void assertAllClosed() {
		System.gc();
		System.runFinalization();
		assertEquals(List.of(), leaks);
	}

	/** The game's files that this process holds open now. */
	public static List<String> openFiles() throws IOException {
		List<String> open = new ArrayList<String>();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					String file = Files.readSymbolicLink(fd).toString();
					if (file.startsWith(FILES)) {
						open.add(file);
					}
				} catch (IOException e) {
					// closed while listed
				}
			}
		}
		return open;
	}

	public static String currentAnim() {
		Animation anim = AnimationManager.getInstance().getCurrentAnim();
		return anim == null ? null : anim.getType();
	}

	/** Builds and resumes the activity that from started last, after pausing from. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> from) throws Exception {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		from.pause();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** From the launcher to the main screen. */
	public static ActivityController<MainActivity> start() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		idle(3000);
		return follow(welcome);
	}

	/** To the main screen with the entry animation over, past the first entry's recommend panel. */
	public static ActivityController<MainActivity> startPlaying() throws Exception {
		ActivityController<MainActivity> main = start();
		main.get().findViewById(R.id.recommendClose).performClick();
		idleUntil(2000, () -> main.get().findViewById(R.id.capture).isClickable());
		return main;
	}

	/** A finger going down at (x, y), moving through the points given after, and lifting. */
	public static void touch(Activity activity, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + xy.length, MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream fos = new FileOutputStream("target/" + name);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}

	/** A 440 Hz tone of amplitude 8000, a whole number of the microphone's buffers. */
	public static byte[] tone(int buffers) {
		int buffer = AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		ByteBuffer pcm = ByteBuffer.allocate(buffers * buffer).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; pcm.hasRemaining(); i++) {
			pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050)));
		}
		return pcm.array();
	}
}
