/*
 * List adapter that shows one row per WzPlayerItemInfo in the list it is given. Each row is
 * inflated from the "player_listitem" layout, found by resource name, and its child views are
 * cached in a ViewHolder kept in the view's tag. The item's icon and name are bound on each call.
 * The list is kept by reference, so changes to it appear at the next refresh.
 */
package com.bramelia.wzplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.List;

public class WzPlayerAdapter extends BaseAdapter {
	private LayoutInflater m_inflater = null;
	private List<WzPlayerItemInfo> m_iteminfoList = null;

	public WzPlayerAdapter(Context context, List<WzPlayerItemInfo> infolist) {
		m_iteminfoList = infolist;
		m_inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return m_iteminfoList.size();
	}

	public Object getItem(int pos) {
		return m_iteminfoList.get(pos);
	}

	/**
	 * The id is just the position, so it does not follow an item if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view already carries its holder, so the id lookups and inflation run only for
		// new rows.
		if (view == null) {
			int id_player_listitem = UZResourcesIDFinder.getResLayoutID("player_listitem");
			// Inflating with a null parent leaves out the parent's layout params for the row's
			// root.
			view = m_inflater.inflate(id_player_listitem, null);
			viewHolder = new ViewHolder();

			int id_icon = UZResourcesIDFinder.getResIdID("icon");
			viewHolder.icon = (ImageView) view.findViewById(id_icon);
			int id_title = UZResourcesIDFinder.getResIdID("title");
			viewHolder.title = (TextView) view.findViewById(id_title);
			int id_subtitle = UZResourcesIDFinder.getResIdID("subtitle");
			viewHolder.filesize = (TextView) view.findViewById(id_subtitle);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.icon.setImageDrawable(m_iteminfoList.get(position).getIcon());
		viewHolder.title.setText(m_iteminfoList.get(position).getName());

		return view;
	}

	private class ViewHolder {
		TextView title;
		TextView filesize;
		ImageView icon;
	}
}
