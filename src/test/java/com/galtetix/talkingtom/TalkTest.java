package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.galtetix.talkingtom.context.MyContext;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

/**
 * The cat repeats what the microphone hears, faster.
 */
public class TalkTest extends Game {
	private final File audioDir = new File(Game.FILES + "audio");

	private final int buffer = AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	@Before
	public void setUp() throws Exception {
		Game.startPlaying();
	}

	private File take() {
		File[] files = audioDir.listFiles(f -> f.getName().endsWith(".wav"));
		return files == null || files.length == 0 ? null : files[0];
	}

	@Test
	public void whatIsSaidIsPlayedBackFasterWithTheTalkingAnimation() throws Exception {
		int toneBuffers = 44100 / buffer;
		Game.waitFor("look_around");
		Game.speak(Game.tone(toneBuffers));
		assertTrue(Game.idleUntil(1000, () -> "listen".equals(Game.currentAnim())));
		assertTrue(Game.idleUntil(10000, () -> "talk".equals(Game.currentAnim())));

		// Five buffers before the speech, all of it but its first buffer, five after; about one
		// sample in 1.35 kept.
		byte[] wav = Files.readAllBytes(take().toPath());
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals(wav.length - 8, header.getInt(4));
		assertEquals(1, header.getShort(22));
		assertEquals(22050, header.getInt(24));
		assertEquals(16, header.getShort(34));
		assertEquals(wav.length - 44, header.getInt(40));
		int samples = (toneBuffers + 9) * buffer / 2;
		assertEquals(samples / 1.35 * 2, wav.length - 44, 4);

		assertTrue(Game.idleUntil(2000, () -> take() == null));
		assertNotEquals("talk", Game.currentAnim());

		// Listening goes on, and ends with the game, which leaves none of its files open. A quiet
		// voice is heard too, whatever its samples' low bytes: here +-1008, whose low bytes are
		// 0xF0 and 0x10.
		Game.waitFor("look_around");
		ByteBuffer quiet = ByteBuffer.allocate(toneBuffers * buffer).order(ByteOrder.LITTLE_ENDIAN);
		while (quiet.hasRemaining()) {
			quiet.putShort((short) (quiet.position() % 4 == 0 ? 1008 : -1008));
		}
		Game.speak(quiet.array());
		assertTrue(Game.idleUntil(1000, () -> "listen".equals(Game.currentAnim())));
		MyContext.getInstance().destroy();
		assertTrue(Game.idleUntil(1000, () -> !Game.isRecording()));
		assertEquals(List.of(), Game.openFiles());
	}

	@Test
	public void speechDuringAYawnIsIgnored() {
		Game.waitFor("yawn");
		Game.speak(Game.tone(4));
		// The yawn lasts a second; the speech is heard within two of the microphone's buffers.
		for (int t = 0; t < 950; t += 10) {
			Game.idle(10);
			assertEquals("yawn", Game.currentAnim());
		}
		assertEquals(null, take());
	}
}
