package com.bramelia.wzplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.TestSupport.idleUntil;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WzPlayerThreadActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void opensOnCreateThenClosesAndOpensAsynchronously() throws Exception {
		String url = TestSupport.wav(folder.getRoot(), 30).getPath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzPlayerThreadActivity.class).putExtra("url", url);
		ActivityController<WzPlayerThreadActivity> controller = Robolectric.buildActivity(WzPlayerThreadActivity.class, intent).setup();
		WzPlayerThreadActivity activity = controller.get();
		Field field = WzPlayerThreadActivity.class.getDeclaredField("_player");
		field.setAccessible(true);
		WzPlayerThread thread = (WzPlayerThread) field.get(null);
		WzPlayerV1 player = thread.GetPlayer();
		TextView curTime = (TextView) activity.findViewById(UZResourcesIDFinder.getResIdID("currenttime"));

		LinearLayout layout = (LinearLayout) activity.findViewById(UZResourcesIDFinder.getResIdID("llayout"));
		assertEquals(thread.GetVideoView(), layout.getChildAt(0));
		assertEquals(WzPlayerBase.WZPLAYER_STATE_PLAYING, player.getState());
		assertEquals("00:00:30", ((TextView) activity.findViewById(UZResourcesIDFinder.getResIdID("totaltime"))).getText().toString());
		idleUntil(() -> !"00:00:00".equals(curTime.getText().toString()));

		activity.findViewById(UZResourcesIDFinder.getResIdID("img_vp_forward"))
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idleUntil(() -> player.getState() == WzPlayerBase.WZPLAYER_STATE_UNINIT);

		activity.findViewById(UZResourcesIDFinder.getResIdID("img_vp_backward"))
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idleUntil(() -> ("打开链接:\"" + url + "\"失败.").equals(ShadowToast.getTextOfLatestToast()));

		controller.pause().stop().destroy();
		assertNull(thread.GetPlayer());
		assertEquals(WzPlayerBase.WZPLAYER_STATE_UNINIT, player.getState());
	}
}
