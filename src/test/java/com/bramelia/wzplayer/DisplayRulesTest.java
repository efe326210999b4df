/*
 * Checks display rules without a GPU: VideoMode.modeChange rectangles in a 1280x720 window,
 * doubleToTimeStr text, and renderer GL calls recorded through a proxy GL10. The last two tests
 * load the native library and walk a surface, a WzPlayerRender and a WzPlayerManager through their
 * calls in order.
 */
package com.bramelia.wzplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import testsupport.TestSupport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static float[] rect(int mode, float vWidth, float vHeight) {
		// The window is fixed at 1280x720, and the rectangle is flattened to left, top, width,
		// height for comparison.
		WzPlayerBase.VideoRect r = new WzPlayerBase.VideoMode().modeChange(mode,
				new WzPlayerBase.VideoSize(vWidth, vHeight), new WzPlayerBase.VideoSize(1280, 720));
		return new float[] { r.left, r.top, r.width, r.height };
	}

	@Test
	public void videoModesFitTheWindow() {
		assertArrayEquals(new float[] { 0, 0, 1280, 720 }, rect(WzPlayerBase.VideoMode.VIDEO_MODE_FULL, 640, 360), 0.01f);
		// A video smaller than the window keeps its size and is centred: left (1280-640)/2=320,
		// top (720-360)/2=180.
		assertArrayEquals(new float[] { 320, 180, 640, 360 }, rect(WzPlayerBase.VideoMode.VIDEO_MODE_VSIZE, 640, 360), 0.01f);
		// A 1920x1440 video is scaled to the window height: 720 high gives 960 wide, left
		// (1280-960)/2=160.
		assertArrayEquals(new float[] { 160, 0, 960, 720 }, rect(WzPlayerBase.VideoMode.VIDEO_MODE_VSIZE, 1920, 1440), 0.01f);
		// Fixed-ratio modes ignore the video size, so 0x0 works; 16:9 fills 1280x720 exactly, and
		// 4:3 at height 720 is 960 wide, centred at 160.
		assertArrayEquals(new float[] { 0, 0, 1280, 720 }, rect(WzPlayerBase.VideoMode.VIDEO_MODE_16_9, 0, 0), 0.01f);
		assertArrayEquals(new float[] { 160, 0, 960, 720 }, rect(WzPlayerBase.VideoMode.VIDEO_MODE_4_3, 0, 0), 0.01f);
		// A wider video is scaled to the window width instead: 2560x1120 becomes 1280x560, top
		// (720-560)/2=80.
		assertArrayEquals(new float[] { 0, 80, 1280, 560 }, rect(WzPlayerBase.VideoMode.VIDEO_MODE_VSIZE, 2560, 1120), 0.01f);
		assertNull(new WzPlayerBase.VideoMode().modeChange(7, new WzPlayerBase.VideoSize(), new WzPlayerBase.VideoSize(1, 1)));
	}

	@Test
	public void timesShowAsHoursMinutesSeconds() {
		// 3725 s is 1 h 2 min 5 s; negative input shows as zero, and hours grow past two digits,
		// 360000 s being 100 h.
		assertEquals("01:02:05", WzPlayerBase.doubleToTimeStr(3725));
		assertEquals("00:00:00", WzPlayerBase.doubleToTimeStr(-5));
		assertEquals("100:00:00", WzPlayerBase.doubleToTimeStr(360000));
	}

	/** A GL10 that records each call as its name and arguments. */
	private static GL10 recordingGl(List<String> calls) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					calls.add(method.getName() + Arrays.toString(args));
					return null;
				});
	}

	@Test
	public void aRendererAppliesEachNewRectangleOnItsNextFrame() {
		List<String> calls = new ArrayList<String>();
		GL10 gl = recordingGl(calls);
		WzPlayerRender2 renderer = new WzPlayerRender2(null, 0, 0);

		// Neither call touches GL; each pending viewport and clear is applied by the next
		// onDrawFrame, viewport first.
		renderer.setVideoMode(WzPlayerBase.VideoMode.VIDEO_MODE_4_3, 1280, 720, 0, 0);
		renderer.CleanScreen();
		renderer.onDrawFrame(gl);
		renderer.setVideoMode(WzPlayerBase.VideoMode.VIDEO_MODE_FULL, 1280, 720, 0, 0);
		renderer.CleanScreen();
		renderer.onDrawFrame(gl);

		assertEquals(Arrays.asList("glViewport[160, 0, 960, 720]", "glClearColor[0.0, 0.0, 0.0, 1.0]", "glClear[" + GL10.GL_COLOR_BUFFER_BIT + "]",
				"glViewport[0, 0, 1280, 720]", "glClearColor[0.0, 0.0, 0.0, 1.0]", "glClear[" + GL10.GL_COLOR_BUFFER_BIT + "]"), calls);
	}

	@Test
	public void theAsyncSurfaceDrawsThroughTheNativeRenderer() {
		WzPlayerActivity.loadPlayer("wzplayer");
		WzPlayerV1 player = new WzPlayerV1();
		WzPlayerSurface surface = new WzPlayerSurface(Robolectric.buildActivity(Activity.class).setup().get(), player, true);
		// This sequence has no assertions; the test passes if setVideo through Release run without
		// throwing.
		surface.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_4_3, 1280, 720, 0, 0);
		surface.cleanScreen();
		surface.onPause();
		surface.onResume();
		surface.onRelease();
		player.Release();

		List<String> calls = new ArrayList<String>();
		GL10 gl = recordingGl(calls);
		// Unlike WzPlayerRender2, this renderer records no glViewport call for any frame.
		WzPlayerRender renderer = new WzPlayerRender(null, 0, 0);
		renderer.CleanScreen();
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		renderer.Release();

		// The cleaned frame clears to black; the next one is drawn by the native renderer alone.
		assertEquals(Arrays.asList("glClearColor[0.0, 0.0, 0.0, 1.0]", "glClear[" + GL10.GL_COLOR_BUFFER_BIT + "]"), calls);
	}

	@Test
	public void theManagerAnswersDefaultsUntilAnOpenSucceeds() throws Exception {
		WzPlayerActivity.loadPlayer("wzplayer");
		String wav = TestSupport.wav(folder.getRoot(), 30).getPath();
		WzPlayerManager manager = new WzPlayerManager(false);

		// A path that does not exist fails with -1 and leaves no current player, so playFile does
		// nothing and the getters give defaults.
		assertEquals(-1, manager.openFile(wav + ".missing", 0, 0, 0));
		manager.playFile();
		assertEquals(WzPlayerManager.MANAGER_UNKOWN, manager.GetCurrentPlayer());
		assertEquals(WzPlayerBase.WZPLAYER_STATE_UNINIT, manager.getState());
		assertEquals(0.0, manager.duration(), 0.0);

		assertEquals(0, manager.openFile(wav, 0, 0, 0));
		// A successful plain open leaves the file opened but not playing.
		assertEquals(WzPlayerBase.WZPLAYER_STATE_INIT, manager.getState());
		assertEquals(30.0, manager.duration(), 0.0);
		// The seven-argument open also applies the video size and starts playing.
		assertEquals(0, manager.openFile(wav, 0, 0, 0, 16, 8, 1));
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, manager.getState());

		manager.close();
		// close resets the state and the position, so the getters give the same defaults as before
		// any open.
		assertEquals(WzPlayerBase.WZPLAYER_STATE_UNINIT, manager.getState());
		assertEquals(0.0, manager.curpos(), 0.0);
		manager.Release();
	}
}
