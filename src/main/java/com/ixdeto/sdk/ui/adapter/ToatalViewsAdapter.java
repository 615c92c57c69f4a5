/*
 * Backs a list of viewers in which each row shows a portrait, a nickname and a follow button whose
 * icon follows the viewer's status. getView recycles rows through ViewHolder and binds one
 * LiveLookerInfo to each row. Tapping the portrait sends a "userAccount" command and opens a
 * FollowDialog with the reply. Tapping the button sends a "focusAction" command through
 * OperListener and writes the returned status back into the list before redrawing. The adapter
 * keeps the caller's LiveLookerListInfo reference, so status changes land in the caller's items,
 * and both requests store their elapsed time with SPManager under their command name.
 */
package com.ixdeto.sdk.ui.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.ixdeto.sdk.ui.bean.LiveLookerInfo;
import com.ixdeto.sdk.ui.bean.LiveLookerListInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.OperFriendInfo;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.OperFriendRequest;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.view.RoundImageView;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * @ClassName ToatalViewsAdapter
 * @Description 观看者列表的Adapter
 */
public class ToatalViewsAdapter extends BaseAdapter {
    private final String TAG = "ToatalViewsAdapter";

    private Context context;

    /**
     * getCount treats null as an empty list, while getItem and updateData index into it directly.
     */
    private LiveLookerListInfo data;

    private LayoutInflater mLayoutInflater;

    private boolean isLivePattern = true;

    /**
     * Cached views of one row, stored as the row's tag so a recycled row is rebound without new
     * findViewById lookups; it is also the button's tag so OperListener can reach the row it was
     * clicked in.
     */
    public static final class ViewHolder {
        public RoundImageView portraitView;

        public TextView nicknameTV;

        public ImageView inviteButton;
    }

    /**
     * 构造方法，构建一个新的ToatalViewsAdapter.
     *
     * @param context Context对象
     * @param data    观看者列表信息
     */
    public ToatalViewsAdapter(Context context, LiveLookerListInfo data, boolean isLivePattern) {
        this.context = context;
        this.data = data;
        mLayoutInflater = LayoutInflater.from(this.context);
        this.isLivePattern = isLivePattern;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public LiveLookerInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids are not tied to particular viewers.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LiveLookerInfo liveLookerInfo = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_totalviewers, null);
            RoundImageView mCI = (RoundImageView) convertView.findViewById(R.id.totalviewers_portrait_imageView);
            viewHolder = new ViewHolder();
            viewHolder.portraitView = mCI;
            viewHolder.nicknameTV = (TextView) convertView.findViewById(R.id.totalviewers_nickname);
            viewHolder.inviteButton = (ImageView) convertView.findViewById(R.id.totalviewers_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The portrait carries the bound item as its tag, so the click handler reads the current
        // viewer from the view instead of a captured position, and the follow callback compares
        // against it to see whether the row still shows the same viewer.
        viewHolder.portraitView.setTag(liveLookerInfo);
        viewHolder.portraitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveLookerInfo temp = (LiveLookerInfo) v.getTag();
                requestUserInfo(temp.uid, false);
            }
        });
        // An empty portrait or nickname clears that view, so a recycled row shows nothing from its last binding.
        if (!TextUtils.isEmpty(liveLookerInfo.portrait)) {
            ImageLoader.getInstance().displayImage(liveLookerInfo.portrait, viewHolder.portraitView, ImageLoaderUtil.getOptions());
        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.portraitView);
            viewHolder.portraitView.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(liveLookerInfo.nickname)) {
            viewHolder.nicknameTV.setText(liveLookerInfo.nickname);
        } else {
            viewHolder.nicknameTV.setText("");
        }

        // Status 0 shows btn_add_selector, 1 shows btn_fed_selector and every other value shows
        // btn_fea_selector; the follow callback uses the same mapping.
        if (liveLookerInfo.status == 0) {
            viewHolder.inviteButton.setImageResource(R.drawable.btn_add_selector);
        } else if (liveLookerInfo.status == 1) {
            viewHolder.inviteButton.setImageResource(R.drawable.btn_fed_selector);
        } else {
            viewHolder.inviteButton.setImageResource(R.drawable.btn_fea_selector);
        }

        // The logged-in user's own row loses its button icon, and the following step then hides
        // the whole button frame.
        if (LoginUtil.getLoginUserInfo(context) != null && liveLookerInfo.uid.equals(LoginUtil.getLoginUserInfo(context).getUid())) {
            viewHolder.inviteButton.setImageDrawable(null);
        }
        // The button's frame also holds its word, which shows only with the icon.
        ((View) viewHolder.inviteButton.getParent()).setVisibility(viewHolder.inviteButton.getDrawable() == null ? View.INVISIBLE : View.VISIBLE);
        // A fresh OperListener is attached on every bind, so a recycled row's button always points
        // at the position it currently shows.
        viewHolder.inviteButton.setTag(viewHolder);
        viewHolder.inviteButton.setOnClickListener(new OperListener(position));

        return convertView;

    }

    /**
     * Sets the status of the item at position in the shared list and redraws; position must be
     * within 0..getCount()-1.
     */
    void updateData(int status, int position) {
        data.get(position).status = status;
        ToatalViewsAdapter.this.notifyDataSetChanged();
    }

    /**
     * Sends a follow or unfollow for the row position captured when the row was bound, then
     * applies the server's answer to the item and the row.
     */
    private class OperListener implements View.OnClickListener {
        int mPosition;

        public OperListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            // The holder is captured now so the reply can update this row's icon directly if the
            // row still shows the same viewer.
            final ViewHolder holder = (ViewHolder) v.getTag();
            final LiveLookerInfo mFollowInfo = getItem(mPosition);
            final LoginUserInfo loginUser = LoginUtil.getLoginUserInfo(context);
            final String uid = mFollowInfo.uid;

            // No request is sent for uid "0" or for the logged-in user, matching the hidden button
            // from getView.
            if (uid.equals("0") || (loginUser != null && mFollowInfo.uid.equals(loginUser.getUid()))) {
                return;
            }

            // Status 1 or 2 sends operStatus 0, and any other status sends 1; a viewer at status 2
            // therefore sends "0", and one at status 0 sends "1".
            int operStatus = 1;
            if (mFollowInfo.status == 2 || mFollowInfo.status == 1) {
                operStatus = 0;
            }

            final long startTime = System.currentTimeMillis();
            Map<String, String> dataMap = new HashMap<String, String>();
            // sid is the current time in milliseconds, as a string.
            dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
            // uid is parsed to an int and back, so it must be a decimal int string or parseInt
            // throws NumberFormatException before any request; "007" is sent as "7".
            dataMap.put("fId", String.valueOf(Integer.parseInt(uid)));
            dataMap.put("status", String.valueOf(operStatus));
            CmdBody body = new CmdBody();
            body.cmd = "focusAction";
            body.data = dataMap;
            final List<CmdBody> commands = new ArrayList<CmdBody>();
            commands.add(body);
            CmdHeader cmdHeader = new CmdHeader(context, SPManager.getTimeCost(context, "focusAction"));
            CmdData cmdData = new CmdData(commands, cmdHeader);
            final OperFriendRequest request = new OperFriendRequest();
            request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
                @Override
                public void onSuccess(final Object object) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(context, "focusAction", startTime, endTime);
                    if (object != null) {
                        OperFriendInfo operFriendInfo = (OperFriendInfo) request.parser(object);
                        if (operFriendInfo != null) {
                            // The server's status replaces the local one, and notifyDataSetChanged
                            // redraws every visible row from the list.
                            mFollowInfo.status = operFriendInfo.getStatus();
                            ToatalViewsAdapter.this.notifyDataSetChanged();
                            // Identity check: if the row was recycled for another viewer while the
                            // request ran, its icon is left to the redraw and only the toast is
                            // shown.
                            final boolean sameRow = holder.portraitView.getTag() == mFollowInfo;
                            // Statuses 2 and 1 set the same icons as getView and both show the
                            // addFollow toast; any other status shows removeFollow.
                            if (operFriendInfo.getStatus() == 2) {
                                if (sameRow) holder.inviteButton.setImageResource(R.drawable.btn_fea_selector);
                                ToastUtil.showMessage(context, R.string.addFollow);
                            } else {
                                if (operFriendInfo.getStatus() == 1) {
                                    if (sameRow) holder.inviteButton.setImageResource(R.drawable.btn_fed_selector);
                                    ToastUtil.showMessage(context, R.string.addFollow);
                                } else {
                                    if (sameRow) holder.inviteButton.setImageResource(R.drawable.btn_add_selector);
                                    ToastUtil.showMessage(context, R.string.removeFollow);
                                }
                            }
                        }
                    }
                }
            }, new LetvCallback.OnLetvErrorListener() {
                @Override
                public void onError(final HttpException error) {
                    long endTime = System.currentTimeMillis();
                    SPManager.setTimeCost(context, "focusAction", startTime, endTime);
                    // Failures are only logged, and the item's status stays as it was.
                    DebugLog.logErr(TAG, error.getMessage());
                    switch (error.getErrorCode()) {
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Fetches one account through a "userAccount" command and opens a new FollowDialog with it;
     * context is cast to Activity for the dialog, so the adapter must have been built with one.
     */
    private void requestUserInfo(String uid, boolean isAuthor) {
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", uid);
        CmdBody body = new CmdBody();
        body.cmd = "userAccount";
        body.data = dataMap;
        final List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);
        CmdHeader cmdHeader = new CmdHeader(context, SPManager.getTimeCost(context, "userAccount"));
        CmdData cmdData = new CmdData(commands, cmdHeader);
        final UserInfoRequest request = new UserInfoRequest();
        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
            @Override
            public void onSuccess(final Object object) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(context, "userAccount", startTime, endTime);
                // A null parse result shows the connection toast and opens no dialog.
                final UserInfo userInfo = (UserInfo) request.parser(object);
                if (userInfo == null) {
                    ToastUtil.showMessage(context, R.string.error_toast_message_net_connect);
                    return;
                }
                FollowDialog followDialog = new FollowDialog((Activity) context, userInfo, uid);
                followDialog.show();

            }
        }, new LetvCallback.OnLetvErrorListener() {
            @Override
            public void onError(final HttpException error) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(context, "userAccount", startTime, endTime);
                DebugLog.logErr(TAG, error.getMessage());
                // Same mapping as the dialog listener: 1003 shows nonetwork, the other listed
                // codes show the connection toast, and any other code is only logged.
                switch (error.getErrorCode()) {
                    case 1001:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008: {
                        ToastUtil.showMessage(context, R.string.error_toast_message_net_connect);
                        break;
                    }
                    case 1002: {
                        ToastUtil.showMessage(context, R.string.error_toast_message_net_connect);
                        break;
                    }
                    case 1003: {
                        ToastUtil.showMessage(context, R.string.nonetwork);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
}
