/*
 * Sorts four WzPlayerItemInfo items by their natural order, then builds each row with
 * WzPlayerAdapter.getView, passing the previous row back in for reuse, and checks each row's title
 * and icon.
 */
package com.bramelia.wzplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WzPlayerAdapterTest {

	private static WzPlayerItemInfo item(String name, boolean dir) {
		WzPlayerItemInfo info = new WzPlayerItemInfo();
		info.setName(name);
		info.setbDir(dir);
		// A new drawable for each item, so assertSame can tell the icons apart.
		info.setIcon(new ColorDrawable(dir ? 0xff0000ff : 0xff00ff00));
		return info;
	}

	@Test
	public void rowsShowEachItemsTitleAndIconDirectoriesFirst() {
		List<WzPlayerItemInfo> items = new ArrayList<WzPlayerItemInfo>();
		items.add(item("b.mp3", false));
		items.add(item("Zeta", true));
		items.add(item("A.wav", false));
		items.add(item("alpha", true));
		Collections.sort(items);

		Context context = RuntimeEnvironment.getApplication();
		WzPlayerAdapter adapter = new WzPlayerAdapter(context, items);
		ListView parent = new ListView(context);
		// Directories come first and names compare without regard to case: a case-sensitive order
		// would put "Zeta" before "alpha", since 'Z' sorts before 'a'.
		String[] names = { "alpha", "Zeta", "A.wav", "b.mp3" };
		View row = null;
		for (int i = 0; i < names.length; i++) {
			View view = adapter.getView(i, row, parent);
			// A row passed back as convertView is reused and refilled for the new position.
			if (row != null)
				assertSame(row, view);
			row = view;
			TextView title = (TextView) row.findViewById(UZResourcesIDFinder.getResIdID("title"));
			ImageView icon = (ImageView) row.findViewById(UZResourcesIDFinder.getResIdID("icon"));
			assertEquals(names[i], title.getText().toString());
			// The row shows the item's own drawable instance.
			assertSame(items.get(i).getIcon(), icon.getDrawable());
		}
	}
}
