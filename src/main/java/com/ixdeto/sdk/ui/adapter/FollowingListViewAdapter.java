/*
 * Binds a list of followed users to rows that each show a nickname, an introduction, an avatar, a
 * follow button and a role badge from one FollowInfoList. Row views are recycled through a
 * ViewHolder in the row's tag. The avatar's tag carries the icon URL, so an image that finishes
 * loading after the row has been rebound is ignored. A button tap sends a single "focusAction"
 * command through OperFriendRequest, times the round trip with SPManager, and on a parsed reply
 * writes the server's status into the item and refreshes. An avatar tap opens details through
 * ShowDetailDialogListener with the shared FollowDialog.
 */
package com.ixdeto.sdk.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.FollowInfo;
import com.ixdeto.sdk.ui.bean.FollowInfoList;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.OperFriendInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.OperFriendRequest;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.view.pullrefreshview.PullToRefreshListView;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowingListViewAdapter extends BaseAdapter{
	private final String TAG = "FollowingListViewAdapter";
	
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Overwritten by every getView call, so it holds whichever row was bound last; click handling
	 * reads getItem(mPosition) instead and does not depend on it.
	 */
	private FollowInfo info;
	/**
	 * Starts empty rather than null, so addList and getCount work before any setAllList call.
	 */
	private FollowInfoList allList = new FollowInfoList();
	private DisplayImageOptions options;
	private Activity activity;
	private FollowDialog fDialog;
	private PullToRefreshListView refreshListView;
	
	private LoginUserInfo loginUserInfo;


	public FollowingListViewAdapter(Activity activity,FollowDialog fDialog){
		this.activity = activity;
		options = ImageLoaderUtil.getOptions();
		// Only read here; getView fetches the login info again for each row.
		loginUserInfo = LoginUtil.getLoginUserInfo(activity.getApplicationContext());
		this.fDialog = fDialog;
	}
	
	
	public PullToRefreshListView getRefreshListView() {
		return refreshListView;
	}
	public void setRefreshListView(PullToRefreshListView refreshListView) {
		this.refreshListView = refreshListView;
	}
	public FollowInfoList getAllList() {
		return allList;
	}
	/**
	 * Replaces the backing list without a refresh; the caller must trigger notifyDataSetChanged
	 * for the rows to change.
	 */
	public void setAllList(FollowInfoList allList) {
		this.allList = allList;
	}
	@Override
	public int getCount() {

		// Null and empty lists both count as zero rows.
		return allList != null&&!allList.isEmpty() ?allList.size():0;
	}

	@Override
	public FollowInfo getItem(int position) {
		
		// Yields null only for a null list; the position is not range checked.
		return  (null == allList) ? null : allList.get(position);
	}
	
	/**
	 * Adds the given rows after the existing ones, in place, with no refresh.
	 */
	public void addList(FollowInfoList listInfo){
		allList.addAll(listInfo);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mLayoutInflater  = LayoutInflater.from(activity);
		ViewHolder holder;
		// A new row is inflated only when nothing is recycled, and its holder is saved in the tag
		// for later reuse.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.follow_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.oper = (ImageView) convertView.findViewById(R.id.oper);
			holder.auth = (ImageView) convertView.findViewById(R.id.authIv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		info = getItem(position);
		holder.name.setText(info.getNickName());
		holder.introduce.setText(info.getIntroduce());
		// Status 1 and status 2 each map to their own image, and every other value maps to the add
		// image.
		if(info.getStatus() == 1){
			holder.oper.setImageResource(R.drawable.btn_fed_selector);
		}else if(info.getStatus() == 2){
			holder.oper.setImageResource(R.drawable.btn_fea_selector);
		}else {
			holder.oper.setImageResource(R.drawable.btn_add_selector);
		}
		
		LoginUserInfo loginUserInfo = LoginUtil.getLoginUserInfo(activity.getApplicationContext());
		// The id is turned into text before comparing, so id 7 must match a uid of exactly "7".
		// The user's own row hides the button but keeps its space.
		if(loginUserInfo != null && (String.valueOf(info.getUserId())).equals(loginUserInfo.getUid())){
			holder.oper.setVisibility(View.INVISIBLE);
		}else {
			holder.oper.setVisibility(View.VISIBLE);
		}
		// The button's frame also holds its word, which goes with it.
		((View) holder.oper.getParent()).setVisibility(holder.oper.getVisibility());
		// Badges show only for role 1 and role 3; any other role hides the badge and keeps its
		// space.
		if (info.getRole() == 1) {
			holder.auth.setVisibility(View.VISIBLE);
			holder.auth.setImageResource(R.drawable.ico_authentication);
		}else if (info.getRole() == 3) {
			holder.auth.setVisibility(View.VISIBLE);
			holder.auth.setImageResource(R.drawable.ico_authentication_b);
		} else {
			holder.auth.setVisibility(View.INVISIBLE);
		}


        // The tag is written before the load so the completion callback can tell whether the row
        // still belongs to this icon; a null icon shows the launcher image.
        holder.avatar.setTag(info.getUserIcon());
        if (holder.avatar.getTag() == null){
            holder.avatar.setImageResource(R.drawable.ic_launcher);
        } else {
            showImage(holder.avatar, info.getUserIcon(), holder.avatar.getTag().toString());
        }


		holder.oper.setTag(holder);
		holder.introduce.setText(info.getIntroduce());
		// Each bind gives the button a fresh listener holding this position; the item is fetched
		// again at click time.
		holder.oper.setOnClickListener(new OperListener(position));
		holder.avatar.setOnClickListener(new ShowDetailDialogListener(activity,info.getUserId(),fDialog));
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView introduce;
		public ImageView oper;
		public ImageView avatar;
		public ImageView auth;
	}
		
	/**
	 * Handles a click on the follow button of the row at the stored position.
	 */
	private  class OperListener implements View.OnClickListener{
		int mPosition;
		public OperListener (int position){
			this.mPosition = position;
		}
		
		@Override
		public void onClick(View v) {
			ViewHolder tag = (ViewHolder) v.getTag();
			
			final FollowInfo mFollowInfo = getItem(mPosition);
			// A zero user id stops the click before any request or message.
			if (mFollowInfo.getUserId() == 0) {
				return;
			}
			
			// Starts at "1" and drops to "0" when the current status is 1 or 2; for example,
			// status 0 sends "1".
			int operStatus = 1;
			if(mFollowInfo.getStatus() == 1 || mFollowInfo.getStatus() == 2){
				operStatus = 0;
			}
			// Both callbacks pair this start time with their own end time when calling
			// SPManager.setTimeCost.
			final long startTime = System.currentTimeMillis();
			
			Map<String,String> dataMap = new HashMap<String, String>();
			// The sid is the current time in milliseconds, as text.
			dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
			dataMap.put("fId", String.valueOf(mFollowInfo.getUserId()));
			dataMap.put("status", String.valueOf(operStatus));
			
			CmdBody body = new CmdBody();
			body.cmd = "focusAction";
			body.data = dataMap;
			
			List<CmdBody> commands = new ArrayList<CmdBody>();
			commands.add(body);
			// Sends the last stored "focusAction" cost in the header; the callbacks then replace
			// it with this request's cost.
			CmdHeader cmdHeader = new CmdHeader(activity,SPManager.getTimeCost(activity,"focusAction"));
			final CmdData cmdData = new CmdData(commands, cmdHeader);
			final OperFriendRequest request = new OperFriendRequest();

			request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
				@Override
				public void onSuccess(Object object) {
					long endTime = System.currentTimeMillis();
					SPManager.setTimeCost(activity, "focusAction", startTime, endTime);
					// When the reply is null, the callback changes nothing and shows no toast.
					if (null != object) {
						OperFriendInfo operFriendInfo = (OperFriendInfo) request.parser(object);
						
						if (operFriendInfo == null) {
							ToastUtil.showMessage(activity, R.string.nonetwork);
						} else {
							// Uses the status returned by the server. The second write is made only
							// while the row still holds the clicked object.
							mFollowInfo.setStatus(operFriendInfo.getStatus());
							if (allList != null && mPosition < allList.size() && allList.get(mPosition) == mFollowInfo) {
								allList.get(mPosition).setStatus(operFriendInfo.getStatus());
							}
							
							notifyDataSetChanged();
							// A status of 1 or 2 both produce addFollow, and anything else
							// produces removeFollow.
							if (operFriendInfo.getStatus() == 1) {
								ToastUtil.showMessage(activity, R.string.addFollow);
							} else if(operFriendInfo.getStatus() == 2){
								ToastUtil.showMessage(activity, R.string.addFollow);
							} else {
								ToastUtil.showMessage(activity, R.string.removeFollow);
							}
						}
					}
				}
			}, new LetvCallback.OnLetvErrorListener() {
				
				@Override
				public void onError(HttpException error) {
					long endTime = System.currentTimeMillis();
					SPManager.setTimeCost(activity, "focusAction", startTime, endTime);							
					// On failure, the row's status is left as it was; the error is logged and the
					// network message is shown.
					DebugLog.logErr(TAG, error.getMessage());
					ToastUtil.showMessage(activity, R.string.nonetwork);
					switch (error.getErrorCode()) {
						default:
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Fetches a decoded bitmap from the image loader's memory cache using a key made of the path
	 * and the view's present size, so an unmeasured 0×0 view yields a different key. Returns null
	 * for a null or empty path, a null view, or a cache miss.
	 */
	private Bitmap getBitmap(String bitmapFilePath, ImageView iv){
		Bitmap bmp = null;
		if(null !=bitmapFilePath && !bitmapFilePath.equals("") && null != iv){
			ImageSize targetSize = new ImageSize(iv.getWidth(), iv.getHeight()); 
			String memoryCacheKey = MemoryCacheUtils.generateKey(bitmapFilePath, targetSize);  
			MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
			bmp = memoryCache.get(memoryCacheKey);
		}
		return bmp;
	}



    /**
     * Loads asynchronously only when both strings are non-empty, and the second string is used
     * only for that emptiness check. Otherwise the launcher image is set right away.
     */
    public void showImage(ImageView targetView, String currentImageUrl, String imageUriCompare) {
        if (!TextUtils.isEmpty(currentImageUrl) && !TextUtils.isEmpty(imageUriCompare)) {
            ImageLoader.getInstance().displayImage(currentImageUrl, targetView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                // The bitmap is applied only if the view's tag still equals the loaded URI, so a
                // row rebound to another user while loading keeps its newer image.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 展示图片
                    if (null != view.getTag() && view.getTag().equals(imageUri)) {
                        ((ImageView) view).setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

            });
        } else {
            targetView.setImageResource(R.drawable.ic_launcher);
        }
    }


}
