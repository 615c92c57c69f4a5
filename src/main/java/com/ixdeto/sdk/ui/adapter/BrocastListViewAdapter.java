/*
 * Shows broadcast items in a list with three row layouts, picked from each item's type field. Rows
 * for types 1 and 3 show a thumbnail, a title, like and watch counts and a play time; thumbnails
 * load through Universal Image Loader, and the image view's tag guards against recycled rows. Rows
 * for type 2 show a subscribe button. A click sends a "subscribe" command through OrderRequest,
 * and when the server confirms, the item's status and the button style flip. getItemViewType and
 * getView both write the shared info field, so it holds only the last item looked up.
 */
package com.ixdeto.sdk.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.BrocastInfo;
import com.ixdeto.sdk.ui.bean.BrocastInfoList;
import com.ixdeto.sdk.ui.bean.ReportInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.OrderRequest;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.pullrefreshview.PullToRefreshListView;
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

public class BrocastListViewAdapter extends BaseAdapter {

    /**
     * Row view types from getItemViewType: item type 1 maps to TYPE_0, 2 to TYPE_1 and 3 to
     * TYPE_2, and any other type or a null item maps to TYPE_0.
     */
    public static final int TYPE_0 = 1, TYPE_1 = 2, TYPE_2 = 3;

    private final String TAG = "BrocastListViewAdapter";

    private Activity activity;

    /**
     * Scratch field overwritten on every getItemViewType and getView call; it holds no per-row
     * state.
     */
    private BrocastInfo info;

    private PullToRefreshListView refreshListView;

    private LayoutInflater mLayoutInflater = null;

    /**
     * Backing data, empty at first; if setAllList passes null, getCount returns 0 and getItem
     * returns null.
     */
    private BrocastInfoList allList = new BrocastInfoList();

    private DisplayImageOptions options;

    public BrocastListViewAdapter(Activity activity) {
        this.activity = activity;
        // Fetched once and reused for every thumbnail load.
        this.options = ImageLoaderUtil.getOptions();
    }

    public BrocastInfoList getAllList() {
        return allList;
    }

    public void setAllList(BrocastInfoList allList) {
        this.allList = allList;
    }

    public PullToRefreshListView getRefreshListView() {
        return refreshListView;
    }

    public void setRefreshListView(PullToRefreshListView refreshListView) {
        this.refreshListView = refreshListView;
    }

    @Override
    public int getCount() {
        if (allList == null || allList.isEmpty()) {
            return 0;
        }
        return allList.size();
    }

    /**
     * 添加直播列表信息
     *
     * @param brocastInfoList
     */
    public void addList(BrocastInfoList brocastInfoList) {
        // Appends to the current list, which must be non-null. notifyDataSetChanged is not called
        // here, so the caller must call it to redraw the list.
        allList.addAll(brocastInfoList);
    }

    @Override
    public BrocastInfo getItem(int position) {
        return allList == null ? null : allList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        mLayoutInflater = LayoutInflater.from(activity);

        // A new row inflates the layout for its type and looks up its child views once. The holder
        // is stored in the row's tag so recycled rows skip findViewById.
        if (convertView == null) {
            if (type == TYPE_0) {
                convertView = mLayoutInflater.inflate(R.layout.item_broadcast01, null);
                holder1 = new ViewHolder1();
                holder1.picture = (ImageView) convertView.findViewById(R.id.broadcast_icon);
                holder1.name = (TextView) convertView.findViewById(R.id.broadcast_title);
                holder1.likeNum = (TextView) convertView.findViewById(R.id.likeNumTv);
                holder1.watchNum = (TextView) convertView.findViewById(R.id.watchNumTv);
                holder1.playTime = (TextView) convertView.findViewById(R.id.playTime);
                convertView.setTag(holder1);
            } else if (type == TYPE_1) {
                convertView = mLayoutInflater.inflate(R.layout.item_broadcast02, null);
                holder2 = new ViewHolder2();
                holder2.desc = (TextView) convertView.findViewById(R.id.broadcast_title);
                holder2.flagBtn = (Button) convertView.findViewById(R.id.flagBtn);
                holder2.playTime = (TextView) convertView.findViewById(R.id.playTime);

                // The holder is also put on the button's tag so OperListener.onClick can reach
                // flagBtn from the clicked view.
                holder2.flagBtn.setTag(holder2);
                // The click handler captures the position the row was created for.
                holder2.flagBtn.setOnClickListener(new OperListener(position));
                convertView.setTag(holder2);
            } else if (type == TYPE_2) {
                convertView = mLayoutInflater.inflate(R.layout.item_broadcast03, null);
                holder1 = new ViewHolder1();
                holder1.picture = (ImageView) convertView.findViewById(R.id.broadcast_icon);
                holder1.name = (TextView) convertView.findViewById(R.id.broadcast_title);
                holder1.likeNum = (TextView) convertView.findViewById(R.id.likeNumTv);
                holder1.watchNum = (TextView) convertView.findViewById(R.id.watchNumTv);
                holder1.playTime = (TextView) convertView.findViewById(R.id.playTime);
                convertView.setTag(holder1);
            }

        } else {
            // ListView recycles a view only for a position of the same view type, so the tag holds
            // the holder class built for this type.
            if (type == TYPE_0) {
                holder1 = (ViewHolder1) convertView.getTag();
            } else if (type == TYPE_1) {
                holder2 = (ViewHolder2) convertView.getTag();
                // recycled row: bind the click listener to the current position
                holder2.flagBtn.setOnClickListener(new OperListener(position));
            } else if (type == TYPE_2) {
                holder1 = (ViewHolder1) convertView.getTag();
            }
        }

        info = getItem(position);

        if (type == TYPE_0 || type == TYPE_2) {
            holder1.name.setText(info.getName());
            // The picture URL is stored as the tag; onLoadingComplete compares against it to
            // ignore loads that finish after the row shows another item.
            holder1.picture.setTag(info.getPicture());
            // Items without a picture URL show the launcher icon.
            if (holder1.picture.getTag() == null) {
                holder1.picture.setImageResource(R.drawable.ic_launcher);
            } else {
                // The URL is passed as both picUrl and tagUrl; showImage falls back to the
                // launcher icon if either is empty.
                this.showImage(holder1.picture, info.getPicture(), holder1.picture.getTag().toString(), type, options);
            }
            // The like count is formatted by Utils.numToStrK, while the watch count is shown as a
            // raw number.
            holder1.likeNum.setText(Utils.numToStrK(info.getLikeNum()));
            holder1.watchNum.setText(info.getWatchNum() + "");
            if (type == TYPE_2) {
                // Play time is a string of seconds formatted as HH:MM:SS by timeLToStr.
                holder1.playTime.setText(timeLToStr(info.getPlayTime()));
            } else {
                holder1.playTime.setText(timeLToStr(info.getPlayTime()));
            }
        } else if (type == TYPE_1) {
            holder2.desc.setText(info.getName());
            // Status 1 gets the pressed (subscribed) style and any other value the default style.
            if (info.getStatus() == 1) {
                holder2.flagBtn.setBackgroundResource(R.drawable.remain_press_selector);
            } else {
                holder2.flagBtn.setBackgroundResource(R.drawable.remain_default_selector);
            }
            // The start time uses Utils.timeLToStr, not this class's timeLToStr.
            holder2.playTime.setText(Utils.timeLToStr(info.getStartTime()));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_0 is the default for a null item or an unknown type value.
        int type = TYPE_0;
        info = getItem(position);
        if (info != null && info.getType() == 2) {
            type = TYPE_1;
        } else if (info != null && info.getType() == 1) {
            type = TYPE_0;
        } else if (info != null && info.getType() == 3) {
            type = TYPE_2;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Holder for the TYPE_0 and TYPE_2 layouts, which use the same view ids.
     */
    class ViewHolder1 {
        public ImageView picture;
        public TextView name;
        public TextView likeNum;
        public TextView watchNum;
        public TextView playTime;

    }

    /**
     * Holder for the TYPE_1 subscription layout.
     */
    class ViewHolder2 {
        public TextView desc;
        public Button flagBtn;
        public TextView playTime;
    }

    /**
     * Takes a decimal string of seconds, converts it to milliseconds and splits it into hours,
     * minutes and seconds, padding each part to two digits. For example, "3725" gives 3725000 ms,
     * h=1, m=2, s=5 and returns "01:02:05". Null returns "", and a non-numeric string throws
     * NumberFormatException from parseLong.
     */
    private String timeLToStr(String time) {
        if (time == null) {
            return "";
        }
        long t = Long.parseLong(time) * 1000;
        int h = (int) (t / (1000 * 60 * 60));
        int m = (int) ((t - h * 1000 * 60 * 60) / (1000 * 60));
        int s = (int) ((t - h * 1000 * 60 * 60 - m * 1000 * 60) / 1000);
        StringBuilder t0 = new StringBuilder();
        if (h >= 10) {
            t0.append(h);
        } else {
            t0.append(0).append(h);
        }
        t0.append(":");
        if (m >= 10) {
            t0.append(m);
        } else {
            t0.append(0).append(m);
        }
        t0.append(":");
        if (s >= 10) {
            t0.append(s);
        } else {
            t0.append(0).append(s);
        }


        return t0.toString();
    }


    /**
     * Handles clicks on a TYPE_1 row's button for the position bound in getView.
     */
    private class OperListener implements View.OnClickListener {

        int mPosition;

        public OperListener(int inPosition) {
            this.mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            // The tag is the ViewHolder2 put on the button in getView.
            ViewHolder2 holder2 = (ViewHolder2) v.getTag();
            final BrocastInfo mBrocastInfo = getItem(mPosition);
            // Requests the opposite state: status 0 sends "1" to subscribe, and any other status
            // sends "0" to cancel.
            String status = mBrocastInfo.getStatus() == 0 ? "1" : "0";
            requestOrder(mBrocastInfo, status, holder2.flagBtn);
        }
    }

    /**
     * Sends one "subscribe" command carrying sid, programId and status, with a header built from
     * the stored time cost for "subscribe". Both outcomes record the elapsed time with SPManager.
     * The item's status and the button style change only when the parsed report equals "ok".
     */
    private void requestOrder(final BrocastInfo brocastInfo, final String status, final View view) {
        // Start of the timing stored through SPManager.setTimeCost in both callbacks.
        final long startTime = System.currentTimeMillis();
        Map<String, String> dataMap = new HashMap<String, String>();
        // The sid is the current time in milliseconds as a decimal string.
        dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
        dataMap.put("programId", brocastInfo.getId() + "");
        dataMap.put("status", status);

        CmdBody body = new CmdBody();
        body.cmd = "subscribe";
        body.data = dataMap;

        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);

        CmdHeader cmdHeader = new CmdHeader(activity, SPManager.getTimeCost(activity, "subscribe"));
        CmdData cmdData = new CmdData(commands, cmdHeader);

        final OrderRequest request = new OrderRequest();

        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

            @Override
            public void onSuccess(Object object) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(activity, "subscribe", startTime, endTime);
                ReportInfo info = (ReportInfo) request.parser(object);
                // A response that parses to null shows the network error toast and leaves the
                // status unchanged.
                if (info == null) {
                    ToastUtil.showMessage(activity, R.string.error_toast_message_net_connect);
                } else if (info != null && info.getIsReport().equals("ok")) {
                    if (status.equals("0")) {
                        ToastUtil.showMessage(activity, R.string.cancel_order);
                        view.setBackgroundResource(R.drawable.remain_default_selector);
                        // Updating the item keeps the button style correct when getView rebinds
                        // this row.
                        brocastInfo.setStatus(0);
                    } else {
                        ToastUtil.showMessage(activity, R.string.order_success);
                        view.setBackgroundResource(R.drawable.remain_press_selector);
                        brocastInfo.setStatus(1);
                    }

                }
            }
        }, new LetvCallback.OnLetvErrorListener() {

            @Override
            public void onError(HttpException error) {
                long endTime = System.currentTimeMillis();
                SPManager.setTimeCost(activity, "subscribe", startTime, endTime);
                DebugLog.logErr(TAG, error.getMessage());
                // Codes 1001, 1002 and 1004 to 1008 show the network error toast, 1003 shows the
                // no-network toast, and any other code shows nothing.
                switch (error.getErrorCode()) {
                    case 1001:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                        ToastUtil.showMessage(activity, R.string.error_toast_message_net_connect);
                        break;
                    case 1002:
                        ToastUtil.showMessage(activity, R.string.error_toast_message_net_connect);
                        break;
                    case 1003:
                        ToastUtil.showMessage(activity, R.string.nonetwork);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only reads Universal Image Loader's memory cache, using the key for the path and the view's
     * current width and height. It returns null for a null or empty path, a null view or a cache
     * miss, and never starts a load.
     */
    protected  static Bitmap getBitmap(String bitmapFilePath, ImageView imageView) {
        Bitmap bmp = null;
        if (bitmapFilePath != null && !bitmapFilePath.equals("") && imageView != null) {
            ImageSize targetSize = new ImageSize(imageView.getWidth(), imageView.getHeight());
            String memoryCacheKey = MemoryCacheUtils.generateKey(bitmapFilePath, targetSize);
            MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
            bmp = memoryCache.get(memoryCacheKey);
        }
        return bmp;

    }

    /**
     * Shows the launcher icon when either URL is empty; otherwise starts an asynchronous load with
     * the given options.
     */
    public void showImage(final ImageView imageView, final String picUrl, final String tagUrl, final int type, final DisplayImageOptions options) {
        if (TextUtils.isEmpty(picUrl) || TextUtils.isEmpty(tagUrl)) {
            imageView.setImageResource(R.drawable.ic_launcher);
        } else {
            ImageLoader.getInstance().displayImage(picUrl, imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                    // only set the bitmap if the view still shows this image (rows are recycled)
                    if (view.getTag() != null && view.getTag().equals(picUrl)) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }
}
