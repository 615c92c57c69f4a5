/*
 * Supplies rows for a ListView of discovery entries, each showing a thumbnail, a round avatar, a
 * name, a location, a title, three counters and a flag on video entries. Entries arrive through
 * add and clear, and getView inflates or recycles a row, caching its views in a ViewHolder kept as
 * the row's tag. The ListView given to the constructor is read by updateView and getLast, which
 * map adapter indexes to on-screen children by subtracting header views and the first visible
 * position. getLast and setPlay share mViewHolder: getLast picks the row at the bottom of the
 * visible range, and setPlay then hides or restores that row's thumbnail and flag.
 */
package com.selviria.leautocamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;
import com.selviria.leautocamera.domain.respone.User;
import com.selviria.leautocamera.utils.DisplayUtils;
import com.selviria.leautocamera.utils.FormatUtils;
import com.selviria.leautocamera.utils.Logger;
import com.selviria.leautocamera.utils.glideutils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private static final String TAG = VideoListAdapter.class.getSimpleName();
    protected LayoutInflater mInflater;
    private Context mContext;
    private List<DiscoverInfos> mDiscoverInfoses;
    /**
     * Position of the most recent getView call, returned by getPosition; it is whichever row was
     * bound last, not a selection.
     */
    private int mPosition = 0;
    /**
     * Last visible position seen by getLast; it starts at -1 so the first real position counts as
     * new.
     */
    private int mLast = -1;
    private ListView mListView;
    /**
     * Holder of the row chosen by getLast; setPlay acts on it, and getLast hides its progress bar
     * before picking another.
     */
    private ViewHolder mViewHolder;

    public VideoListAdapter(Context context, ListView listView) {
        mContext = context;
        this.mListView = listView;
        mDiscoverInfoses = new ArrayList<DiscoverInfos>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(List<DiscoverInfos> list) {
        this.mDiscoverInfoses.addAll(list);
    }

    public void clear() {
        this.mDiscoverInfoses.clear();
    }

    @Override
    public int getCount() {
        return this.mDiscoverInfoses.size();
    }

    @Override
    public Object getItem(int position) {
        return mDiscoverInfoses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mPosition = position;
        Logger.d(TAG, "--->getview position: " + position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.discover_fragment_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.iv_discover_image);
            // initVideoSize casts the layout params to RelativeLayout.LayoutParams, so this view
            // and the play view must sit directly inside a RelativeLayout in the item layout.
            initVideoSize(holder.backgroundImage);
            holder.iv_head_icon = (ImageView) convertView.findViewById(R.id.iv_head_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_browse_num = (TextView) convertView.findViewById(R.id.tv_browse_num);
            holder.tv_up_num = (TextView) convertView.findViewById(R.id.tv_up_num);
            holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            holder.iv_video_flag = (ImageView) convertView.findViewById(R.id.iv_video_flag);
            holder.mPlayview = (RelativeLayout) convertView.findViewById(R.id.rl_playview);
            holder.mProgress = (SeekBar) convertView.findViewById(R.id.sb_progress);
            initVideoSize(holder.mPlayview);
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A recycled row may still show the progress bar that getLast turned on for another
            // item.
            holder.mProgress.setVisibility(View.GONE);
        }

        DiscoverInfos discoverInfos = mDiscoverInfoses.get(position);
        Glide.with(mContext)
                .load(discoverInfos.getThumbnail())
                .placeholder(R.drawable.img_default)
                .crossFade()
                .into(((ViewHolder) convertView.getTag()).backgroundImage);

        User user = discoverInfos.getUser();
        String photo = "";
        String name = "";
        // Without a user, both values stay empty, so a recycled row's old name is cleared rather
        // than kept.
        if (null != user) {
            photo = user.getPhoto();
            name = user.getUsername();
        }
        Glide.with(mContext)
                .load(photo)
                .placeholder(R.drawable.header_defaut_icon)
                .transform(new GlideCircleTransform(mContext))
                .crossFade()
                .into(((ViewHolder) convertView.getTag()).iv_head_icon);

        ((ViewHolder) convertView.getTag()).name.setText(name);
        ((ViewHolder) convertView.getTag()).tv_location.setText(discoverInfos.getLocation());
        ((ViewHolder) convertView.getTag()).tv_title.setText(discoverInfos.getTitle());
        ((ViewHolder) convertView.getTag()).tv_browse_num.setText(FormatUtils.formatCount(discoverInfos.getBrowseCount()));
        ((ViewHolder) convertView.getTag()).tv_up_num.setText(FormatUtils.formatCount(discoverInfos.getUpCount()));
        ((ViewHolder) convertView.getTag()).tv_comment_num.setText(FormatUtils.formatCount(discoverInfos.getCommentCount()));
        ((ViewHolder) convertView.getTag()).tv_up_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Type 0 marks a plain entry; any other value shows the video flag.
        if (discoverInfos.getType() == 0) {
            ((ViewHolder) convertView.getTag()).iv_video_flag.setVisibility(View.GONE);
        } else {
            ((ViewHolder) convertView.getTag()).iv_video_flag.setVisibility(View.VISIBLE);
        }
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the row is measured at
        // its content size.
        convertView.measure(0, 0);
        return convertView;
    }

    /**
     * Adds one to the up count of the entry at adapter index, but only if its row is on screen.
     * With one header and first visible position 3, visibleFirstPosi is 2, so index 5 maps to
     * child 3. Entries off screen are left unchanged.
     */
    public void updateView(int index) {
        View v = null;
        ViewHolder holder = null;

        int size = mListView.getHeaderViewsCount();
        int visibleFirstPosi = mListView.getFirstVisiblePosition() - size;

        int newIndex = index - visibleFirstPosi;
        if (newIndex >= 0 && newIndex < mListView.getChildCount()) {
            v = mListView.getChildAt(newIndex);
            holder = (ViewHolder) v.getTag();
            String num = holder.tv_up_num.getText().toString();
            // The displayed text must parse as a plain integer, because the new count is derived
            // from the text, not from the stored data.
            int upNum = Integer.parseInt(num);
            holder.tv_up_num.setText(upNum + 1 + "");

            // The data is updated too, so a later getView shows the new count.
            mDiscoverInfoses.get(index).setUpCount(upNum + 1);
        }
    }

    /**
     * Returns the play container of the bottom visible row when that row is new and a video entry,
     * otherwise null.
     */
    public RelativeLayout getLast() {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        Logger.d(TAG, "--->mlast: " + mLast + "  last: " + last);
        // While the bottom row stays the same, repeated calls during scrolling return null and
        // change nothing.
        if (mLast == last) {
            Logger.d(TAG, "--->not new item");
            return null;
        } else {
            // mLast is stored before the row is checked, so a position that yields null is not
            // tried again until the bottom row changes.
            mLast = last;

            // Children cover only the visible rows, headers included, so the child index is last
            // minus first.
            View view = mListView.getChildAt(last - first);
            Logger.d(TAG, "--->first: " + first + "  last: " + last);
            // Removing the headers gives the data index; the bounds check turns a header or footer
            // row into a null entry.
            int dataIndex = last - mListView.getHeaderViewsCount();
            DiscoverInfos discoverInfos = (dataIndex >= 0 && dataIndex < mDiscoverInfoses.size())
                    ? mDiscoverInfoses.get(dataIndex) : null;

            if (view != null) {
                Logger.d(TAG, "--->top:" + view.getTop() + " bottom:" + view.getBottom());

                if (null != mViewHolder) {
                    mViewHolder.mProgress.setVisibility(View.GONE);
                }
                // mViewHolder is replaced even for a plain entry, so a later setPlay acts on that
                // row.
                mViewHolder = (ViewHolder) view.getTag();
                if (null != mViewHolder && null != discoverInfos && discoverInfos.getType() != 0) {
                    mViewHolder.mProgress.setVisibility(View.VISIBLE);
                    return mViewHolder.mPlayview;
                }
            }
        }
        return null;
    }

    /**
     * true hides the thumbnail and flag to reveal the play view, and false restores them; nothing
     * happens until getLast has picked a row.
     */
    public void setPlay(boolean state) {
        Logger.d(TAG, "--->state:" + state);
        if (mViewHolder != null) {
            Logger.d(TAG, "--->state:" + state);
            if (state) {
                mViewHolder.backgroundImage.setVisibility(View.GONE);
                mViewHolder.iv_video_flag.setVisibility(View.GONE);
            } else {
                mViewHolder.backgroundImage.setVisibility(View.VISIBLE);
                mViewHolder.iv_video_flag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Views looked up once per inflated row; getLast and setPlay use mPlayview, mProgress,
     * backgroundImage and iv_video_flag.
     */
    public class ViewHolder {
        ImageView backgroundImage;
        ImageView iv_head_icon;
        TextView name;
        TextView tv_location;
        TextView tv_title;
        TextView tv_browse_num;
        TextView tv_up_num;
        TextView tv_comment_num;
        ImageView iv_video_flag;


        RelativeLayout mPlayview;
        SeekBar mProgress;

    }

    // Sizes the view to the full screen width with a 16:9 aspect ratio
    private void initVideoSize(View view) {
        int width = DisplayUtils.getScreenWidth(mContext.getApplicationContext());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RelativeLayout.LayoutParams playviewParams = (RelativeLayout.LayoutParams) layoutParams;
        playviewParams.width = width;
        // Integer division: a width of 1080 gives 1080 * 9 = 9720, and 9720 / 16 = 607.
        playviewParams.height = width * 9 / 16;
        view.setLayoutParams(playviewParams);
    }
}
