/*
 * Drives WzPlayerActivity under Robolectric from an intent carrying a url. start builds the
 * activity through setup and then fires surfaceCreated by hand, after which each test reads the
 * WzPlayerV1.GetInstand singleton and finds views by resource name to check playback, the seek and
 * aspect buttons, swipe gestures, the wake lock and teardown.
 */
package com.bramelia.wzplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idleUntil;
import static testsupport.TestSupport.wav;
import static testsupport.TestSupport.y4m;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WzPlayerActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<WzPlayerActivity> controller;
	private WzPlayerActivity activity;

	private WzPlayerActivity start(String url) {
		// The url extra may be null, as withoutAUrlNothingOpens passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzPlayerActivity.class).putExtra("url", url);
		controller = Robolectric.buildActivity(WzPlayerActivity.class, intent).setup();
		activity = controller.get();
		createSurface();
		return activity;
	}

	/**
	 * Android creates the placeholder's surface when the window shows, and again on each return
	 * to it; Robolectric never does.
	 */
	private void createSurface() {
		// The placeholder must be the last child of llayout, and every callback on its holder gets
		// surfaceCreated.
		SurfaceView placeholder = (SurfaceView) layout().getChildAt(layout().getChildCount() - 1);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(placeholder)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private View view(String name) {
		return activity.findViewById(UZResourcesIDFinder.getResIdID(name));
	}

	private LinearLayout layout() {
		return (LinearLayout) view("llayout");
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private static void touch(View view) {
		// Only a down event is sent; the assertions after each touch show the buttons act on it
		// alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** A touch down at ys[0], a move to each further y, then up. */
	private void gesture(long time, float... ys) {
		// Every event shares the down time; the moves follow 10 ms apart and the up comes 100 ms
		// after the down.
		activity.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			activity.onTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		activity.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	@Test
	public void playsAWavWithItsControls() throws Exception {
		start(wav(folder.getRoot(), 30).getPath());
		WzPlayerV1 player = WzPlayerV1.GetInstand();

		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, player.getState());
		assertEquals("00:00:30", text("totaltime"));
		assertEquals(30, ((SeekBar) view("progressbar")).getMax());
		// Waits until the shown position leaves zero, so playback and the time display are both
		// running.
		idleUntil(() -> !"00:00:00".equals(text("currenttime")));
		// Back on the screen after leaving it: the surface comes again and playback goes on.
		controller.pause().stop();
		controller.restart().resume();
		createSurface();
		// At least one second has played, and it is kept across the stop and restart.
		assertTrue(player.curpos() >= 1.0);

		touch(view("img_vp_play"));
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PAUSE, player.getState());
		touch(view("img_vp_play"));
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, player.getState());

		double pos = player.curpos();
		touch(view("img_vp_forward"));
		// Forward adds 20 s and backward takes 20 s off; the 1 s tolerance covers playback moving
		// on between reads.
		assertEquals(pos + 20, player.curpos(), 1.0);
		pos = player.curpos();
		touch(view("img_vp_backward"));
		assertEquals(pos - 20, player.curpos(), 1.0);
		touch(view("img_vp_backward"));
		// The second backward would go below zero and stops at 0.
		assertEquals(0, player.curpos(), 0.5);
		touch(view("img_vp_forward"));
		touch(view("img_vp_forward"));
		// Two forwards from 0 would reach 40 s, past the 30 s length, and stop exactly at 30.
		assertEquals(30, player.curpos(), 0.0);

		View aspect = view("fs_shadow");
		// Each tap moves the mode stored in the view's tag from 0 to 1, then 2, then back to 0,
		// and swaps the image to match.
		int[] modes = { 1, 2, 0 };
		String[] images = { "fs_shadow_4_3", "fs_shadow_16_9", "fs_shadow" };
		for (int i = 0; i < modes.length; i++) {
			touch(aspect);
			assertEquals(modes[i], aspect.getTag());
			assertEquals(UZResourcesIDFinder.getResDrawableID(images[i]),
					shadowOf(((ImageView) aspect).getDrawable()).getCreatedFromResId());
		}

		View controls = view("hidecontainer");
		gesture(0, 300);
		// A swipe with no movement toggles the controls: the first hides them and the second shows
		// them again.
		assertEquals(View.INVISIBLE, controls.getVisibility());
		gesture(10000, 300);
		assertEquals(View.VISIBLE, controls.getVisibility());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// One step for each 120 px dragged, however many move events carry it.
		gesture(20000, 500, 350, 340, 330);
		// 500 to 330 is 170 px up: one step of 120 raises the volume by one, and the remaining 50
		// px add nothing.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		gesture(30000, 300, 450);
		// 300 to 450 is 150 px down: one step lowers the volume back to where it began.
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// This is the lock taken while playing; back must release it and close the player.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(WzPlayerBase.WZPLAYER_STATE_UNINIT, player.getState());
		assertFalse(lock.isHeld());
		// The destroy that follows back closes again without releasing the lock twice.
		controller.destroy();
	}

	@Test
	public void destroyingTheScreenClosesThePlayer() throws Exception {
		start(wav(folder.getRoot(), 30).getPath());
		WzPlayerV1 player = WzPlayerV1.GetInstand();
		// Destroy without back also closes the player and releases the lock.
		controller.pause().stop().destroy();
		assertEquals(WzPlayerBase.WZPLAYER_STATE_UNINIT, player.getState());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void withoutAUrlNothingOpens() throws Exception {
		start(null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("00:00:00", text("totaltime"));
	}

	@Test
	public void aVideoFileGetsAVideoSurface() throws Exception {
		start(y4m(folder.getRoot()).getPath());

		// A video file puts a WzPlayerSurface first in llayout; the test video is 16 pixels wide
		// and lasts 2 s.
		assertTrue(layout().getChildAt(0) instanceof WzPlayerSurface);
		assertEquals(16, WzPlayerV1.GetInstand().getVideoWidth());
		assertEquals("00:00:02", text("totaltime"));
		activity.onBackPressed();
	}

	@Test
	public void aFileThatCannotBeOpenedShowsTheFailure() throws Exception {
		String[] urls = { new File(folder.getRoot(), "missing.wav").getPath(), "http://video.example/tone.wav" };
		// Both a missing local file and an http url fail; each round starts a new activity over
		// the same fields and leaves by back.
		for (String url : urls) {
			start(url);
			assertEquals("打开链接:\"" + url + "\"失败.", ShadowToast.getTextOfLatestToast());
			assertNotEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, WzPlayerV1.GetInstand().getState());
			activity.onBackPressed();
		}
	}
}
