/*
 * Checks the static wavePlayer through Robolectric's AudioTrack shadow, whose listener collects
 * every byte handed to a track.
 */
package com.bramelia.wave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class wavePlayerTest {

	@Test
	public void writesPcmToTheAudioTrackOnlyWhileOpen() {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		byte[] pcm = { 1, 2, 3, 4, 5, 6, 7, 8 };

		// Closing first means no track is open: the write answers 1 and nothing reaches the
		// listener, as the exact byte comparison below shows.
		wavePlayer.close();
		assertEquals(1, wavePlayer.write(pcm, 0, pcm.length));

		assertEquals(0, wavePlayer.open(44100, 2, 16));
		assertTrue(wavePlayer.getMinBufferSize() > 0);
		// Every byte written while open reaches the track unchanged and in order.
		assertEquals(pcm.length, wavePlayer.write(pcm, 0, pcm.length));
		assertArrayEquals(pcm, played.toByteArray());

		wavePlayer.close();
		assertEquals(0, wavePlayer.getMinBufferSize());
	}
}
