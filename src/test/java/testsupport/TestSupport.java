package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

/**
 * Media that the tests write, and a wait that runs the main looper.
 */
public class TestSupport {

	/** A mono 8-bit RIFF/WAVE file of 1000 bytes a second. */
	public static File wav(File dir, int seconds) throws IOException {
		int dataSize = 1000 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000)
				.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(dataSize);
		return write(new File(dir, "tone.wav"), b.array());
	}

	/** A 16x8 YUV4MPEG2 file of 50 frames at 25 frames a second. */
	public static File y4m(File dir) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(40 + 50 * (6 + 192));
		b.put("YUV4MPEG2 W16 H8 F25:1 Ip C420jpeg\n".getBytes());
		for (int i = 0; i < 50; i++) {
			b.put("FRAME\n".getBytes()).put(new byte[192]);
		}
		byte[] data = new byte[b.position()];
		b.flip();
		b.get(data);
		return write(new File(dir, "clip.y4m"), data);
	}

	private static File write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
