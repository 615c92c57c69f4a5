/*
 * Feeds a grid of online users, one cell per user showing avatar and nickname. The adapter keeps
 * its own OnlineUserInfo, filled from the caller's at construction and cleared and refilled on
 * updateData, and every getView reads from it by position.
 */
package com.ixdeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.OnlineUserInfo;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The grid of a live's online users: avatar and nickname. */
public class VideoInfoAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Final and created here, so it is never null; updates clear and refill it rather than
	 * replacing it.
	 */
	private final OnlineUserInfo<OnlineUserInfo.OnlineUser> data = new OnlineUserInfo<OnlineUserInfo.OnlineUser>();

	public VideoInfoAdapter(Context context, OnlineUserInfo<OnlineUserInfo.OnlineUser> users) {
		this.context = context;
		// A null list leaves the grid empty.
		if (users != null) {
			data.addAll(users);
		}
	}

	public void updateData(OnlineUserInfo<OnlineUserInfo.OnlineUser> users) {
		data.clear();
		data.addAll(users);
		// Must come after the refill so the grid redraws with the new count.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled cell is passed in; a recycled cell is simply rebound
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_info, parent, false);
		}
		OnlineUserInfo.OnlineUser user = data.get(position);
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(),
				(ImageView) convertView.findViewById(R.id.id_item_video_info_iv), ImageLoaderUtil.getOptions());
		((TextView) convertView.findViewById(R.id.id_item_video_info_tv)).setText(user.getNickName());
		return convertView;
	}
}
