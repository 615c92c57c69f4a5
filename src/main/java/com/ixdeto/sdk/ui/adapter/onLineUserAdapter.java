/*
 * Shows online users' avatars in a RecyclerView and reports taps on them. The adapter keeps its
 * own OnlineUserInfo list, filled from the constructor argument or from updateData. addData
 * inserts a user only when no entry has the same uid, and removeData drops an entry found by
 * indexOf, each with an item-level notify. Each bound row's item view is tagged with its user, and
 * the adapter itself, as every row's click listener, hands that tag to the OnItemClickListener set
 * through setOnItemClickListener.
 */
package com.ixdeto.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.OnlineUserInfo;
import com.ixdeto.sdk.ui.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class onLineUserAdapter extends RecyclerView.Adapter<onLineUserAdapter.ViewHolder> implements View.OnClickListener {

	/**
	 * Created empty up front so counting, adding and removing work even when the constructor
	 * receives null.
	 */
	private OnlineUserInfo<OnlineUserInfo.OnlineUser> data = new OnlineUserInfo<OnlineUserInfo.OnlineUser>();
	private OnItemClickListener mOnItemClickListener;

	public onLineUserAdapter(OnlineUserInfo<OnlineUserInfo.OnlineUser> onlineUserList){
		if (onlineUserList != null) {
			data.addAll(onlineUserList);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemCount() {

		return data !=null?data.size():0;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewholder, int position) {
		if(position < data.size()) {
			// Users without an avatar URL get the topbtn02 drawable, which also replaces any image
			// left from the row's earlier binding.
			if (TextUtils.isEmpty(data.get(position).getAvatarUrl())) {
				viewholder.userIcon.setImageResource(R.drawable.topbtn02);
			} else {
				ImageLoader.getInstance().displayImage(data.get(position).getAvatarUrl(), viewholder.userIcon);
			}
			viewholder.itemView.setTag(data.get(position));
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
		View convertView =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_info, null);
		ViewHolder viewholder = new ViewHolder(convertView);
		// One listener, the adapter itself, serves every row; the tag set in onBindViewHolder
		// tells rows apart.
		convertView.setOnClickListener(this);
		return viewholder;
	}

	public void updateData(OnlineUserInfo<OnlineUserInfo.OnlineUser> onlineUserList) {
		data.clear();
		data.addAll(onlineUserList);
		notifyDataSetChanged();
	}

	public void addData(int position,OnlineUserInfo.OnlineUser onlineUser) {
		// A user whose uid is already listed is ignored; otherwise it goes in at position, which
		// must be within 0..size. With three users, a new uid at position 0 becomes the first row
		// and the rest move down one.
		int i = 0;
		for(;i < data.size();i++){
			if(data.get(i).getUid().equals(onlineUser.getUid()))
				break;
		}
		if(i >= data.size()) {
			data.add(position, onlineUser);
			notifyItemInserted(position);
		}
	}

	public void removeData(OnlineUserInfo.OnlineUser onlineUser) {
		// Matching here uses the list's indexOf on the object, not the uid comparison addData
		// uses.
		int position = data.indexOf(onlineUser);
		if(position !=-1){
			data.remove(position);
			notifyItemRemoved(position);
		}
	}

	@Override
	public void onClick(View view) {
		mOnItemClickListener.onItemClick(view,(OnlineUserInfo.OnlineUser)view.getTag());
	}

	public interface  OnItemClickListener{
		 void onItemClick(View view,OnlineUserInfo.OnlineUser onlineUser);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public RoundImageView userIcon;
		public ViewHolder(View view) {
			super(view);
			userIcon = (RoundImageView) view.findViewById(R.id.id_item_video_info_iv);
		}
	}
}
