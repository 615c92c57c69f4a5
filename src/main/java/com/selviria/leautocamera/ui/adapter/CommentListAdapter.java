/*
 * Binds CommentInfo rows to the comment_list_item layout for a list view. getView inflates a row
 * only when no view is given for reuse, and keeps its four views in a ViewHolder set as the row's
 * tag. A reused row then skips the lookups. Each call sets the name, text and time, and loads the
 * writer's photo cropped to a circle by Glide. Positions are the ids, and the list passed in is
 * used as it is, not copied.
 */
package com.selviria.leautocamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.CommentInfo;
import com.selviria.leautocamera.domain.respone.User;
import com.selviria.leautocamera.utils.glideutils.GlideCircleTransform;

import java.util.List;

/**
 * The comment list: the writer's photo and name, the comment and its time.
 */
public class CommentListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CommentInfo> mComments;

    public CommentListAdapter(Context context, List<CommentInfo> comments) {
        mContext = context;
        // The list is kept, not copied, so changes the caller makes show up on the next redraw.
        mComments = comments;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups happen once per new row; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_comment_head = (ImageView) convertView.findViewById(R.id.iv_comment_head);
            holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
            holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentInfo comment = mComments.get(position);
        User user = comment.getUser();
        // A comment with no user shows an empty name, not a crash.
        holder.tv_comment_name.setText(user == null ? "" : user.getUsername());
        holder.tv_comment_content.setText(comment.getContent());
        holder.tv_comment_time.setText(comment.getVtime());
        // Loading into the recycled view replaces any request still tied to it, so a reused row
        // does not keep another comment's photo; with no user the model is null and Glide falls
        // back to the placeholder.
        Glide.with(mContext).load(user == null ? null : user.getPhoto())
                .placeholder(R.drawable.header_defaut_icon)
                .transform(new GlideCircleTransform(mContext))
                .into(holder.iv_comment_head);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_comment_head;
        TextView tv_comment_name;
        TextView tv_comment_content;
        TextView tv_comment_time;
    }
}
