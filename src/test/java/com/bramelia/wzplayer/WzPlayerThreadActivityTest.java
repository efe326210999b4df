/*
 * Drives WzPlayerThreadActivity through one full cycle: open from the intent url on create,
 * seeking, a volume swipe, CloseSync, a failing and a succeeding OpenVideo, then destroy. The
 * WzPlayerThread is read by reflection from the static _player field, and idleUntil waits for each
 * change the thread completes later.
 */
package com.bramelia.wzplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idleUntil;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import testsupport.TestSupport;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WzPlayerThreadActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void touch(WzPlayerThreadActivity activity, String name) {
		// Only a down event is sent to the named view.
		activity.findViewById(UZResourcesIDFinder.getResIdID(name))
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void opensOnCreateSkipsAndClosesAndOpensAsynchronously() throws Exception {
		String url = TestSupport.wav(folder.getRoot(), 30).getPath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzPlayerThreadActivity.class).putExtra("url", url);
		ActivityController<WzPlayerThreadActivity> controller = Robolectric.buildActivity(WzPlayerThreadActivity.class, intent).setup();
		WzPlayerThreadActivity activity = controller.get();
		Field field = WzPlayerThreadActivity.class.getDeclaredField("_player");
		field.setAccessible(true);
		// The field is static, so get takes null as its instance.
		WzPlayerThread thread = (WzPlayerThread) field.get(null);
		WzPlayerV1 player = thread.GetPlayer();
		TextView curTime = (TextView) activity.findViewById(UZResourcesIDFinder.getResIdID("currenttime"));

		LinearLayout layout = (LinearLayout) activity.findViewById(UZResourcesIDFinder.getResIdID("llayout"));
		assertEquals(thread.GetVideoView(), layout.getChildAt(0));
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, player.getState());
		assertEquals("00:00:30", ((TextView) activity.findViewById(UZResourcesIDFinder.getResIdID("totaltime"))).getText().toString());
		idleUntil(() -> !"00:00:00".equals(curTime.getText().toString()));
		// The first lock is kept to check that CloseSync releases it; a later open takes a new
		// one.
		PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();

		double pos = player.curpos();
		touch(activity, "img_vp_forward");
		assertEquals(pos + 20, player.curpos(), 1.0);
		touch(activity, "img_vp_backward");
		// Backward undoes the forward within a second, and playback keeps going.
		assertEquals(pos, player.curpos(), 1.0);
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, player.getState());

		// One step for each 120 px dragged, however many move events carry it.
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 500 to 330 is 170 px up: one 120 px step, so the volume rises by one.
		float[] ys = { 500, 350, 340, 330 };
		for (int i = 0; i < ys.length; i++)
			activity.onTouchEvent(MotionEvent.obtain(0, 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 330, 0));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// CloseSync's effects are waited for, not asserted at once: first the state, then the
		// lock.
		thread.CloseSync();
		idleUntil(() -> player.getState() == WzPlayerBase.WZPLAYER_STATE_UNINIT);
		idleUntil(() -> !firstLock.isHeld());

		// A url the player cannot open ends in the failure toast, which arrives later.
		activity.OpenVideo("mms://stream.example/live");
		idleUntil(() -> "打开链接:\"mms://stream.example/live\"失败.".equals(ShadowToast.getTextOfLatestToast()));
		activity.OpenVideo(url);
		idleUntil(() -> player.getState() == WzPlayerBase.WZPLAYER_STATE_PLAYING);
		// Reopening the first file plays again and takes a fresh wake lock.
		PowerManager.WakeLock secondLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(secondLock.isHeld());

		controller.pause().stop().destroy();
		// Destroy drops the thread's player, while the instance fetched earlier reports UNINIT and
		// the second lock is free.
		assertNull(thread.GetPlayer());
		assertEquals(WzPlayerBase.WZPLAYER_STATE_UNINIT, player.getState());
		assertFalse(secondLock.isHeld());
	}

	@Test
	public void withoutAUrlNothingOpens() {
		// With a title but no url, create, stop and destroy pass without any failure toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzPlayerThreadActivity.class).putExtra("title", "film");
		Robolectric.buildActivity(WzPlayerThreadActivity.class, intent).setup().pause().stop().destroy();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
