package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationFactory;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.animation.condition.Condition;
import com.galtetix.talkingtom.animation.condition.LastCertainAnimRunningCondition;
import com.galtetix.talkingtom.context.MyContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Touching the cat, the rules of configs/animation_config.xml, and shaking. The
 * cat's areas, on the 320x470 screen: head (100..220, 69..166), belly (110..210, 215..323), feet
 * (100..220, 372..460).
 */
public class TouchTest extends Game {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Game.startPlaying().get();
	}

	private void clickHead() {
		Game.touch(main, 160, 110);
		Game.idle(50);
	}

	private void clickBelly() {
		Game.touch(main, 160, 270);
		Game.idle(50);
	}

	private void clickFeet() {
		Game.touch(main, 160, 420);
		Game.idle(50);
	}

	private void strokeBelly() {
		Game.touch(main, 120, 270, 160, 270);
		Game.idle(50);
	}

	private int played(String type) {
		int count = 0;
		for (Animation anim : AnimationManager.getInstance().getAnimHistory()) {
			if (anim.getType().equals(type)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void clicksAndSwipesOnTheCatPlayTheirAnimationsAndAreLogged() throws Exception {
		Game.waitFor("look_around");
		clickHead();
		assertEquals("poke_head", Game.currentAnim());
		Game.touch(main, 160, 30);
		assertEquals("poke_head", Game.currentAnim());

		// A long drag inside the belly starts the stroke once.
		Game.touch(main, 115, 270, 150, 270, 185, 270);
		assertEquals("stroke_belly", Game.currentAnim());
		assertEquals(1, played("stroke_belly"));
		Game.idle(1000);

		MyContext.getInstance().destroy();
		File[] logs = new File(Game.FILES + "log").listFiles();
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log, log.contains("<action><actionName>pokeHead</actionName><playTimes>1</playTimes></action>"));
		assertTrue(log, log.contains("<action><actionName>strokeBelly</actionName><playTimes>1</playTimes></action>"));
		Game.assertAllClosed();
	}

	@Test
	public void animationRulesFollowTheHistory() throws Exception {
		// LastCertainAnimRunningCondition: a poke on the head during a yawn wakes the cat.
		Game.waitFor("yawn");
		clickHead();
		assertEquals("wake_up", Game.currentAnim());

		// LastCertainAnimsRunnedWithinCertainDurationCondition: the fourth poke of three within
		// 2 s angers the cat; three that took longer (the clock moving on alone) don't.
		Game.waitFor("look_around");
		clickHead();
		ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
		clickHead();
		clickHead();
		clickHead();
		assertEquals("poke_head", Game.currentAnim());
		clickHead();
		assertEquals("poke_head_angry", Game.currentAnim());

		// The belly's two optional rules: a head then a belly poke (without number constraint),
		// or two belly pokes in a row; a head poke after a free-time animation is neither.
		Game.waitFor("look_around");
		clickHead();
		clickBelly();
		assertEquals("poke_belly", Game.currentAnim());
		clickHead();
		clickBelly();
		assertEquals("giggle", Game.currentAnim());
		clickBelly();
		clickBelly();
		assertEquals("poke_belly", Game.currentAnim());
		clickBelly();
		assertEquals("giggle", Game.currentAnim());

		// CertainAnimsRunnedCondition: three strokes in the history make the fourth a laugh, and
		// the history starts again.
		strokeBelly();
		strokeBelly();
		strokeBelly();
		assertEquals("stroke_belly", Game.currentAnim());
		strokeBelly();
		assertEquals("belly_laugh", Game.currentAnim());
		assertEquals(1, AnimationManager.getInstance().getAnimHistory().size());

		// Two pre-pass rules: three of the last five were foot pokes, and (reversed) the last was
		// not a stomp.
		clickFeet();
		clickFeet();
		clickFeet();
		clickFeet();
		assertEquals("poke_foot", Game.currentAnim());
		clickFeet();
		assertEquals("stomp", Game.currentAnim());
		clickFeet();
		assertEquals("poke_foot", Game.currentAnim());

		// When no free-time animation passes its rules, the draw gives none instead of going on.
		Condition never = new LastCertainAnimRunningCondition();
		never.init(List.of("no_such_animation"));
		for (Animation anim : AnimationFactory.getInstance().getAnimations()) {
			if (anim.isFreeTime()) {
				anim.getConditions().add(never);
			}
		}
		AtomicReference<Animation> drawn = new AtomicReference<Animation>();
		Thread draw = new Thread(() -> drawn.set(AnimationFactory.getInstance().getAnimationFreeTime()));
		draw.setDaemon(true);
		draw.start();
		draw.join(2000);
		assertFalse(draw.isAlive());
		assertNull(drawn.get());
	}

	/** Ten swings of the phone from side to side, two samples each, each followed by pause ms. */
	private void shake(ShadowSensorManager sensors, Sensor accelerometer, long pause) {
		for (int swing = 0; swing <= 10; swing++) {
			for (int sample = 0; sample < 2; sample++) {
				float x = swing % 2 == 0 ? 5 : -5;
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 9.8f }).build());
			}
			Game.idle(pause);
		}
	}

	@Test
	public void tenSwingsWithinASecondAndAHalfShakeTheCat() {
		SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sm);
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Game.waitFor("look_around");

		// Spread over more than 1.3 s, they don't.
		shake(sensors, accelerometer, 160);
		assertEquals(0, played("poke_head_swing"));
		shake(sensors, accelerometer, 0);
		assertEquals("poke_head_swing", Game.currentAnim());

		main.findViewById(com.galtetix.talkingtom4.R.id.help).performClick();
		assertTrue(sensors.getListeners().isEmpty());
	}
}
