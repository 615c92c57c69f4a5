/*
 * Binds a list of ChatEvent objects into a RecyclerView as four kinds of row: join notices, text
 * messages, voice messages and favor rows, chosen by getItemViewType from each event's type and
 * action. Binding a voice row first writes its audio into the external cache directory, decoding
 * inline Base64 for type 2 or downloading on a new thread for type 3. A tap on that row plays the
 * file through one MediaPlayer at a time while the button's AnimationDrawable runs. The fields
 * mVoicePlayer, mCurrentDrawable, currentPlayVoiceItem and currentPosition are shared by
 * playVoice, the scroll listener installed during binding and the player's completion listeners,
 * and together they keep the animation on the row whose audio is playing. The same scroll listener
 * reports through ShowLookInfoCallBack whether the list sits near its bottom, and requestUserInfo
 * fetches a profile and shows it in a FollowDialog that onConfigurationChanged keeps updated.
 */
package com.ixdeto.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.socket.expand.utils.Url;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.UserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.UserInfoRequest;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.FileManager;
import com.ixdeto.sdk.ui.util.ImageLoaderUtil;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.SPManager;
import com.ixdeto.sdk.ui.util.ToastUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.RoundImageView;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mChatEvents is held by reference, so an adapter position here is an index into the caller's
 * list, and the caller must notify the adapter after changing that list.
 */
@SuppressLint("NewApi")
public class RecyclerViewAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "RecyclerViewAdapter";
    /**
     * Called from the scroll listener with false when the list is at its bottom and with true
     * otherwise, unless mChatView.isPop is set.
     */
    public ShowLookInfoCallBack lookInfoCallBack;
    DisplayImageOptions options;
    /**
     * Assigned only by the ChatView constructor, from the RecyclerView's own manager; the
     * scrolling, visibility and getAdHeigh code all read mLayoutManager instead.
     */
    LinearLayoutManager layoutManager;
    private Context context;
    private List<ChatEvent> mChatEvents;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    private ImageLoader mImageLoader;

    private LinearLayoutManager mLayoutManager;
    private MediaPlayer mVoicePlayer;
    private AnimationDrawable mCurrentDrawable;

    /**
     * Adapter position of the row whose voice was last started, copied in playVoice from the tag
     * that onBindViewHolder puts on voiceBtn. It starts at 0 and is not cleared when playback
     * ends; the isPlaying checks stop a stale value from restarting an animation.
     */
    private int currentPosition;
    /**
     * Holder whose button showed the animation when playback began; the completion, error and
     * failure paths set it back to null. Because holders are recycled, it may by then display a
     * different position.
     */
    private VoiceHolder currentPlayVoiceItem;

    /**
     * Keyed by adapter position; each bind overwrites the entry for its position with the
     * getRootView() result of a view in that row, so entries are replaced rather than removed.
     */
    private SparseArray<View> mTotalViews = new SparseArray<View>();

    private ChatView mChatView;

    /**
     * Ensures the data observer in onBindViewHolder is registered once per adapter, on the first
     * bind.
     */
    private boolean mDataObserverRegistered = false;

    /**
     * The last dialog opened by requestUserInfo, kept so onConfigurationChanged can pass layout
     * changes to it while it is showing.
     */
    private FollowDialog mFollowDialog;
    private boolean isShowLookInfo = false;

    public boolean getShowLookInfo(){
        return isShowLookInfo;
    }

    /**
     * The scroll listener overwrites this value on every scroll event, so a value set here lasts
     * only until the next scroll.
     */
    public void setShouldDisplay(boolean isShould) {
        this.shouldDisplay = isShould;
    }

    public void setShowLookInfoListener(
            ShowLookInfoCallBack showLookInfoCallBack) {
        this.lookInfoCallBack = showLookInfoCallBack;
    }

    public boolean getShouldDisplay(){
        return shouldDisplay;
    }

    /**
     * True after a scroll that left the list away from its bottom, false after one that reached
     * it; see the test in the scroll listener installed by onBindViewHolder.
     */
    private boolean shouldDisplay = false;

    /**
     * Leaves mChatView and layoutManager unset and does not store debugTV; setRootView can supply
     * the ChatView later, and until then the long-press listeners are skipped.
     */
    public RecyclerViewAdapter(Context context, List<ChatEvent> chatEvents,
                               RecyclerView recyclerView, LinearLayoutManager layoutManager,
                               TextView debugTV) {
        this.context = context;

        this.mChatEvents = chatEvents;
        this.mRecyclerView = recyclerView;
        this.mLayoutManager = layoutManager;

        mLayoutInflater = LayoutInflater.from(context);

        options = ImageLoaderUtil.getOptions();
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * The cast throws ClassCastException when recyclerView uses another kind of manager; with no
     * manager set yet, layoutManager is simply null.
     */
    public RecyclerViewAdapter(Context context, List<ChatEvent> chatEvents,
                               RecyclerView recyclerView, LinearLayoutManager layoutManager,
                               ChatView chatView) {
        this.context = context;

        this.mChatEvents = chatEvents;
        this.mRecyclerView = recyclerView;
        this.mLayoutManager = layoutManager;

        mLayoutInflater = LayoutInflater.from(context);
        options = ImageLoaderUtil.getOptions();
        mImageLoader = ImageLoader.getInstance();
        this.mChatView = chatView;
        this.layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
    }

    public void addFavorDisplayItem() {
    }

    /**
     * Types 2 and 3 share the voice layout, and 1001 is the favor type that getItemViewType
     * derives; any other type has no case and returns null. Inflating with a null parent means the
     * layout_ attributes on each layout's root are not applied.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      int viewType) {
        View itemView = null;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                itemView = mLayoutInflater.inflate(R.layout.item_chat_join, null);
                viewHolder = new JoinedHolder(itemView);
                break;
            case 1:
                itemView = mLayoutInflater.inflate(R.layout.item_chat_message,
                        null);
                viewHolder = new MessageHolder(itemView);
                break;

            case 2:
            case 3:
                itemView = mLayoutInflater.inflate(
                        R.layout.item_chat_message_voice, null);
                viewHolder = new VoiceHolder(itemView);
                break;
            case 1001:
                itemView = mLayoutInflater.inflate(R.layout.item_chat_favor_rocket,
                        null);
                viewHolder = new FavorHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * Fills the holder according to its view type and records the row in mTotalViews. It then
     * registers the data observer once and replaces the RecyclerView's scroll listener;
     * setOnScrollListener keeps a single listener, so the one from the latest bind is the one in
     * effect.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                                 final int position) {
        final ChatEvent chatEvent = mChatEvents.get(position);

        switch (this.getItemViewType(position)) {
            case 0:
                final LoginUserInfo loginUser = LoginUtil
                        .getLoginUserInfo(context);
                // Without a logged-in user, only the name and colour are bound; the click
                // listeners are not set.
                final JoinedHolder joinedHolder = (JoinedHolder) viewHolder;
                // With an empty message, setupMessage yields the coloured, styled name followed by
                // four spaces; the join text takes the same per-user colour from
                // Utils.getNameColor.
                joinedHolder.nameTV.setText(setupMessage(
                        chatEvent.getNickName(), "", 1,
                        chatEvent.getUid()));
                joinedHolder.joinTV.setTextColor(Utils.getNameColor(chatEvent
                        .getUid()));
                if (loginUser != null) {
                    joinedHolder.nameTV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 比较结果目前未使用
                            chatEvent.getUid().equals(loginUser.getUid());
                        }
                    });

                    // A tap on the view from getRootView() hides the chat input window, which
                    // needs mChatView to be set.
                    joinedHolder.itemView.getRootView().setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mChatView.hideInputWindow();
                                }
                            });

                    mTotalViews.put(position, joinedHolder.nameTV.getRootView());
                }
                break;
            case 1:
                final MessageHolder holder = (MessageHolder) viewHolder;
                holder.messageTV.setText(setupMessage(chatEvent.getNickName(),
                        chatEvent.getContent(), 1, chatEvent.getUid()));
                // Long-pressing the message or the view from getRootView() opens a direct message
                // to the sender; returning true consumes the press, so no click follows it.
                if (mChatView != null) {
                    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(final View v) {
                            mChatView.readyDirectMessage(
                                    chatEvent.getNickName(), chatEvent.getUid());
                            return true;
                        }
                    };
                    holder.messageTV.setOnLongClickListener(longClickListener);
                    holder.messageTV.getRootView().setOnLongClickListener(
                            longClickListener);
                }
                holder.messageTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final LoginUserInfo loginUser = LoginUtil
                                .getLoginUserInfo(context);
                        if (loginUser != null) {
                            // 比较结果目前未使用
                            chatEvent.getUid().equals(loginUser.getUid());
                        }
                    }
                });

                View rootView = holder.messageTV.getRootView();
                mTotalViews.put(position, rootView);
                break;
            case 2:
            case 3:
                // Writes this row's audio to the cache on every bind: type 2 is decoded and
                // written on the calling thread, while type 3 starts a download thread.
                voiceToFile(chatEvent);
                final VoiceHolder voiceHolder = (VoiceHolder) viewHolder;
                // The tag still holds the position this recycled holder showed before. If that was
                // the playing row, its animation is stopped at frame 0 so the new position does
                // not look as if it is playing; for example, a holder tagged 5 with
                // currentPosition 5 being rebound to position 12. The scroll handlers restart the
                // animation for position 5 once that row is visible again while audio plays.
                if (voiceHolder.voiceBtn.getTag() != null) {
                    if ((Integer) voiceHolder.voiceBtn.getTag() == currentPosition) {
                        if (mCurrentDrawable != null) {
                            mCurrentDrawable.stop();
                            mCurrentDrawable.selectDrawable(0);
                            voiceHolder.voiceBtn
                                    .setImageDrawable(mCurrentDrawable);
                        } else {
                            // Without a current animation, the button's own background is shown as
                            // its image and mCurrentDrawable is left null again.
                            mCurrentDrawable = (AnimationDrawable) voiceHolder.voiceBtn
                                    .getBackground();
                            voiceHolder.voiceBtn
                                    .setImageDrawable(mCurrentDrawable);
                            mCurrentDrawable = null;
                        }
                    }
                }

                // Set after the check above so that the check sees the old position; playVoice
                // later reads this tag into currentPosition.
                voiceHolder.voiceBtn.setTag(new Integer(position));
                voiceHolder.nameTV.setText(setupMessage(chatEvent.getNickName(),
                        "", 1, chatEvent.getUid()));
                voiceHolder.nameTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final LoginUserInfo loginUser = LoginUtil
                                .getLoginUserInfo(context);
                        if (loginUser != null) {
                            // 比较结果目前未使用
                            chatEvent.getUid().equals(loginUser.getUid());
                        }
                    }
                });
                // Only the content goes here; the sender name is shown in nameTV above.
                voiceHolder.messageTV.setText(chatEvent.getContent());
                if (mChatView != null) {
                    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(final View v) {
                            mChatView.readyDirectMessage(
                                    chatEvent.getNickName(), chatEvent.getUid());
                            return true;
                        }
                    };
                    voiceHolder.voiceBtn.setOnLongClickListener(longClickListener);
                }
                voiceHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final LoginUserInfo loginUser = LoginUtil
                                .getLoginUserInfo(context);
                        if (loginUser != null) {
                            // 比较结果目前未使用
                            chatEvent.getUid().equals(loginUser.getUid());
                        }
                    }
                });

                // Captured once per bind. The cast requires voiceBtn's background to be an
                // AnimationDrawable, and this drawable becomes mCurrentDrawable when playback
                // starts from this row.
                final AnimationDrawable voiceBg = ((AnimationDrawable) voiceHolder.voiceBtn.getBackground());

                // Tapping the button plays the file that voiceToFile wrote for this event.
                voiceHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(chatEvent, voiceBg, voiceHolder);
                    }
                });

                // A tap on the view from getRootView() also plays this row's voice and then hides
                // the input window, which needs mChatView.
                rootView = voiceHolder.voiceBtn.getRootView();
                rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playVoice(chatEvent, voiceBg, voiceHolder);
                        mChatView.hideInputWindow();
                    }
                });

                mTotalViews.put(position, voiceHolder.nameTV.getRootView());
                break;
            // Favor rows show the event content alone, without the sender's name.
            case 1001:
                FavorHolder holderFavor = (FavorHolder) viewHolder;
                holderFavor.nameTV.setText(chatEvent.getContent());
                mTotalViews.put(position, holderFavor.nameTV.getRootView());
                break;
        }

        // The observer registered here only forwards range changes to the superclass method.
        if (!mDataObserverRegistered) {
            mDataObserverRegistered = true;
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }
            });
        }

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(int newState) {
            }

            // On each scroll, the playing row's animation is first synced directly and then again
            // through a posted pass over all visible voice rows.
            public void onScrolled(int dx, int dy) {

                refrehsPlayingVoice();
                refreshVoiceAnimator();
                try {
                    // A null view here, or a null mChatView below, ends in the catch, which leaves
                    // shouldDisplay and the callback untouched.
                    View lastView = mLayoutManager
                            .findViewByPosition(mLayoutManager
                                    .findLastVisibleItemPosition());

                    // The list counts as at its bottom when the last visible row's bottom edge is
                    // at most 100 px past the RecyclerView height and that row is the last item.
                    // For example, with height 800 and bottom 880 the difference is 80, and with
                    // 20 items and last visible 19 it sends isShow(false); a bottom of 950 gives
                    // 150 and sends isShow(true).
                    if (lastView.getBottom() - mChatView.getRecycleView().getHeight() <= 100
                            && mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager
                            .getItemCount() - 1) {
                            if(lookInfoCallBack!=null){
                                lookInfoCallBack.isShow(false);
                            }
                        shouldDisplay = false;
                    } else {

                        // While mChatView.isPop is set the callback is not told to show, yet
                        // shouldDisplay still becomes true.
                        if (!mChatView.isPop) {
                            if(lookInfoCallBack!=null){
                                lookInfoCallBack.isShow(true);
                            }
                        }

                        shouldDisplay = true;
                    }
                } catch (Exception e) {
                    // 忽略
                }
            }
        });
    }

    /**
     * Keeps the animation of currentPlayVoiceItem in step with visibility while audio plays. When
     * the playing position scrolls out, its animation is stopped at frame 0; when it is back in
     * view with audio still playing, the animation restarts. MediaPlayer holds one completion
     * listener, so the listener set here replaces the one from playVoice and resets this drawable
     * at the end.
     */
    public void refrehsPlayingVoice() {
        if (currentPlayVoiceItem != null && mVoicePlayer != null && mCurrentDrawable != null) {
            if (!isVoiceItemVisible(currentPosition) && mVoicePlayer.isPlaying() && mCurrentDrawable.isRunning()
                    && currentPosition >= 0) {
                mCurrentDrawable.stop();
                mCurrentDrawable.selectDrawable(0);
                currentPlayVoiceItem.voiceBtn.setImageDrawable(mCurrentDrawable);
            } else {
                if (isVoiceItemVisible(currentPosition) && !mCurrentDrawable.isRunning() && mVoicePlayer.isPlaying() && currentPosition >= 0) {
                    mCurrentDrawable.start();
                    mVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mCurrentDrawable.stop();
                            mCurrentDrawable.selectDrawable(0);
                            currentPlayVoiceItem.voiceBtn.setImageDrawable(mCurrentDrawable);
                            mCurrentDrawable = null;
                            currentPlayVoiceItem = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Inclusive range test on the layout manager's first and last visible positions; when nothing
     * is laid out both are -1 (NO_POSITION), so any position of 0 or more tests false.
     */
    public boolean isVoiceItemVisible(int position) {
        return (mLayoutManager.findLastVisibleItemPosition() >= position) && (mLayoutManager.findFirstVisibleItemPosition() <= position);
    }

    /**
     * Posts a pass over the visible voice rows to the UI thread for each scroll event. Only the row
     * at currentPosition keeps a running animation while audio plays; any other running animation
     * is stopped and reset to frame 0.
     */
    public void refreshVoiceAnimator() {
        // Posting delays the pass until the UI thread has finished the current scroll callback.
        // findViewHolderForPosition can return null for a position without a laid-out holder; that
        // ends in the catch, which prints the trace and skips the remaining rows.
        mRecyclerView.post(new Runnable() {
            public void run() {
                try {
                    if (mVoicePlayer != null) {
                        int first = mLayoutManager.findFirstVisibleItemPosition();
                        int last = mLayoutManager.findLastVisibleItemPosition();
                        if (first >= 0 && last >= 0) {
                            for (int i = first; i <= last; i++) {
                                if (getItemViewType(i) == 2 || getItemViewType(i) == 3) {
                                    final VoiceHolder voiceHolder = (VoiceHolder) mChatView.getRecycleView().findViewHolderForPosition(i);
                                    final AnimationDrawable ad = (AnimationDrawable) voiceHolder.voiceBtn.getBackground();
                                    if (mVoicePlayer.isPlaying() && i == currentPosition) {//如果有语音正在播放
                                        if (mVoicePlayer.isPlaying() && i == currentPosition && !ad.isRunning()) {//语音正在播放但动画未运行的情况
                                            ad.start();
                                            // This listener resets the animation of the holder
                                            // found in this pass and clears the shared playback
                                            // fields, replacing any completion listener set
                                            // earlier.
                                            mVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    ad.stop();
                                                    ad.selectDrawable(0);
                                                    voiceHolder.voiceBtn.setImageDrawable(ad);
                                                    if (mCurrentDrawable != null) {
                                                        mCurrentDrawable = null;
                                                    }
                                                    if (currentPlayVoiceItem != null) {
                                                        currentPlayVoiceItem = null;
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        if (ad.isRunning()) {
                                            ad.stop();
                                            ad.selectDrawable(0);
                                            voiceHolder.voiceBtn.setImageDrawable(ad);
                                        }

                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChatEvents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 with action 10 becomes the favor type 1001, and every other event keeps its raw
        // type. For example, type 1 with action 10 gives 1001, type 1 with action 3 gives 1, and
        // type 3 gives 3.
        return mChatEvents.get(position).getType() == 1 && mChatEvents.get(position).getAction() == 10 ? 1001 : mChatEvents.get(position).getType();
    }

    /**
     * applyDimension yields a float that the cast truncates: 10 dip at density 1.5 gives 15 px,
     * and at 2.625 gives 26.25, truncated to 26.
     */
    public static int dipToPx(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Names longer than 10 characters are cut to their first 10 plus an ellipsis, and four spaces
     * and the message follow; the colour and style spans cover the name part only. For example, a
     * 12-character name becomes 11 characters, spanned 0 to 11. Style 1 is Typeface.BOLD for
     * StyleSpan, and a null name throws NullPointerException at the length check.
     */
    private SpannableString setupMessage(String name, String message, int style,
                                         String uid) {
        String tname = name;

        if (tname.length() > 10) {
            tname = name.substring(0, 10);
            tname = tname + "…";
        }
        String content = tname + "    " + message;
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                Utils.getNameColor(uid));
        spannableString.setSpan(colorSpan, 0, tname.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(style), 0, tname.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Types other than 2 and 3 write nothing.
     */
    private void voiceToFile(ChatEvent chatEvent) {
        if (chatEvent.getType() == 2) {
            voiceByteToFile(chatEvent);
        } else if (chatEvent.getType() == 3) {
            voiceNetToFile1(chatEvent);
        }
    }

    /**
     * With no external cache path nothing is downloaded; otherwise every call starts its own
     * thread, so rebinding a row downloads its file again.
     */
    private void voiceNetToFile1(final ChatEvent chatEvent) {
        String pathtemp = FileManager.getExternalCacheString(context);
        if (!TextUtils.isEmpty(pathtemp)) {

            final String path = pathtemp;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    voiceNetToFile2(chatEvent, path);
                }
            }).start();

        }
    }

    /**
     * Resolves the target inside the cache directory before opening a connection, so a name that
     * escapes the directory stops the method before any network access. The body is copied in
     * 512-byte chunks; any exception is printed and can leave a partial file, and the finally
     * block closes the output, the input and the connection.
     */
    private void voiceNetToFile2(ChatEvent chatEvent, String path) {
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection httpConn = null;
        try {
            String fileName = getFileName(chatEvent);
            File file = resolveVoiceFile(path, fileName);
            // For type 3 events chatEvent.getVoice() holds the address, while type 2 events carry
            // Base64 audio in the same field.
            httpConn = (HttpURLConnection) Url.parse(chatEvent.getVoice())
                    .openConnection();
            is = httpConn.getInputStream();
            fos = new FileOutputStream(file);

            is = httpConn.getInputStream();
            byte[] bs = new byte[512];
            int len;
            while ((len = is.read(bs, 0, 512)) != -1) {
                fos.write(bs, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            Utils.closeQuietly(is);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Decoding happens before the try blocks, so malformed Base64 throws IllegalArgumentException
     * out of this method and out of onBindViewHolder. An empty voice string or an empty cache path
     * writes nothing, and a name outside the cache directory returns early.
     */
    private void voiceByteToFile(ChatEvent chatEvent) {
        if (!TextUtils.isEmpty(chatEvent.getVoice())) {
            byte[] voiceBytes = Base64.decode(chatEvent.getVoice(),
                    Base64.DEFAULT);

            ByteArrayInputStream in_arr = new ByteArrayInputStream(voiceBytes);
            String fileName = getFileName(chatEvent);

            String path = FileManager.getExternalCacheString(context);
            if (!TextUtils.isEmpty(path)) {
                File voiceFile;
                try {
                    voiceFile = resolveVoiceFile(path, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // An existing file is deleted and a missing one created; the FileOutputStream
                // below then creates or truncates the file either way, so the new bytes replace
                // any old content.
                if (voiceFile.exists()) {
                    voiceFile.delete();
                } else {
                    try {
                        voiceFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        DebugLog.log("创建语音文件失败");
                    }
                }

                FileOutputStream out_file = null;
                try {
                    out_file = new FileOutputStream(voiceFile);
                    byte[] buffer = new byte[512];
                    int len;
                    while ((len = in_arr.read(buffer, 0, 512)) != -1) {
                        out_file.write(buffer, 0, len);
                    }
                    in_arr.close();
                    out_file.flush();
                    out_file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.closeQuietly(out_file);
                }
            }
        }
    }

    /**
     * Concatenates uid and date without a separator; for example, uid "u7" and date "123" give
     * "u7123.amr". playVoice builds the same name itself, so both must change together.
     */
    private String getFileName(ChatEvent chatEvent) {
        return chatEvent.getUid() + chatEvent.getDate() + ".amr";
    }

    /**
     * Both paths are canonicalised, which resolves "..", "." and symbolic links, and the file is
     * accepted only if one of its ancestors equals the base, at any depth. For example, "../x.amr"
     * resolves outside the cache and throws IOException, while "a/b.amr" is accepted; an empty
     * name resolves to the base itself, which has no matching ancestor and also throws.
     */
    private File resolveVoiceFile(String path, String fileName) throws IOException {
        File base = new File(path).getCanonicalFile();
        File file = new File(base, fileName).getCanonicalFile();
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return file;
            }
        }
        throw new IOException("Voice file outside cache directory: " + fileName);
    }

    /**
     * Stops and releases any earlier player and resets the earlier animation to frame 0 on its
     * holder, then starts the new animation and plays the cached file. Nothing happens when the
     * cache path is empty, and voiceFile serves only the log line, because the data source comes
     * from resolveVoiceFile.
     */
    private void playVoice(final ChatEvent chatEvent, AnimationDrawable drawable, final VoiceHolder voiceHolder) {

        String fileName = chatEvent.getUid() + chatEvent.getDate() + ".amr";
        String path = FileManager.getExternalCacheString(context);

        if (!TextUtils.isEmpty(path)) {
            String voiceFile = path + File.separator + fileName;
            System.out.println("RecyclerViewAdapter.playVoice() PATH:" + path);
            if (mVoicePlayer != null) {//正在播放其他语音
                if (mVoicePlayer.isPlaying()) {//停止上一条数据
                    mVoicePlayer.stop();
                }
                mVoicePlayer.release();
                mVoicePlayer = null;
            }

            if (mCurrentDrawable != null) {//有已存在的播放动画
                if (mCurrentDrawable.isRunning()) {//停止之前的播放动画
                    mCurrentDrawable.stop();
                }

                if (currentPlayVoiceItem != null) {//将之前的播放动画复位
                    mCurrentDrawable.selectDrawable(0);
                    currentPlayVoiceItem.voiceBtn
                            .setImageDrawable(mCurrentDrawable);
                    currentPlayVoiceItem = null;
                }
                mCurrentDrawable = null;
            }

            try {

                // The animation starts before the player is prepared so the tap shows at once; any
                // failure below leads to the catch, which stops it again.
                mCurrentDrawable = drawable;
                mCurrentDrawable.start();

                currentPlayVoiceItem = voiceHolder;
                // Reads the position this holder was last bound to, as set in onBindViewHolder.
                currentPosition = (Integer) currentPlayVoiceItem.voiceBtn.getTag();

                mVoicePlayer = new MediaPlayer();
                System.out.println("RecyclerViewAdapter.playVoice() playVoice  + FilePath:" + voiceFile);
                mVoicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mVoicePlayer.setDataSource(resolveVoiceFile(path, fileName).getPath());

                mVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mCurrentDrawable.stop();
                        mCurrentDrawable.selectDrawable(0);
                        currentPlayVoiceItem.voiceBtn
                                .setImageDrawable(mCurrentDrawable);
                        mCurrentDrawable = null;
                        currentPlayVoiceItem = null;
                    }
                });

                // The error listener resets the animation on the holder that was tapped and clears
                // the shared playback fields.
                mVoicePlayer
                        .setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                mCurrentDrawable.stop();
                                mCurrentDrawable.selectDrawable(0);
                                voiceHolder.voiceBtn
                                        .setImageDrawable(mCurrentDrawable);
                                mCurrentDrawable = null;
                                currentPlayVoiceItem = null;
                                return false;
                            }
                        });
                // prepare() reads the file synchronously on the calling thread, so a type 3 file
                // still being written by voiceNetToFile2 can fail here and end in the catch.
                mVoicePlayer.prepare();
                mVoicePlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                mCurrentDrawable.stop();
                mCurrentDrawable.selectDrawable(0);
                voiceHolder.voiceBtn.setImageDrawable(mCurrentDrawable);
                mCurrentDrawable = null;
                currentPlayVoiceItem = null;
                System.out.println("RecyclerViewAdapter.playVoice() Exception"
                        + e.getMessage());
            }
        }
    }

    /**
     * The player is stopped if it is playing and then released, and the animation is left as it is.
     */
    public void stopPlayVoice() {
        if (mVoicePlayer != null) {// 正在播放其他语音
            if (mVoicePlayer.isPlaying()) {// 停止上一条数据
                mVoicePlayer.stop();
            }
            mVoicePlayer.release();
            // With mVoicePlayer null, refrehsPlayingVoice and refreshVoiceAnimator skip their work
            // until a new voice is played.
            mVoicePlayer = null;

        }
    }


    /**
     * Sends one "userAccount" command with the uid as userId; the header is built from the
     * previously stored time cost, and the new elapsed time is stored under that key on both
     * success and error. On success, a null parse result shows a network toast; otherwise a
     * FollowDialog opens with its flag true in viewer mode and false in any other mode, and
     * receives the current configuration. Casting context to Activity throws if the adapter was
     * built with another Context.
     */
    public void requestUserInfo(final String uid,final boolean isAuthor) {
        final long startTime = System.currentTimeMillis();
        // 用户信息接口请求
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", uid);
        CmdBody body = new CmdBody();
        body.cmd = "userAccount";
        body.data = dataMap;

        List<CmdBody> commands = new ArrayList<CmdBody>();
        commands.add(body);

        CmdHeader cmdHeader = new CmdHeader(context,
                SPManager.getTimeCost(context, "userAccount"));

        CmdData cmdData = new CmdData(commands, cmdHeader);
        final UserInfoRequest request = new UserInfoRequest();

        request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
                    @Override
                    public void onSuccess(Object response) {
                        long endTime = System.currentTimeMillis();
                        SPManager.setTimeCost(context, "userAccount",
                                startTime, endTime);


                        final UserInfo u = (UserInfo) request
                                .parser(response);
                        if (u == null) {
                            ToastUtil.showMessage(context,
                                    R.string.error_toast_message_net_connect);
                        } else {
                            if (mChatView.getMode() == ChatView.LiveMode.VIEWER) {// 观看
                                mFollowDialog = new FollowDialog((Activity) context, u, uid, true);
                                mFollowDialog.show();
                                mFollowDialog.onConfigurationChange(context.getResources().getConfiguration());
                            } else {// 播放
                                mFollowDialog = new FollowDialog((Activity) context, u, uid, false);
                                mFollowDialog.show();
                                mFollowDialog.onConfigurationChange(context.getResources().getConfiguration());
                            }
                        }
                    }
                },

                new LetvCallback.OnLetvErrorListener() {
                    @Override
                    public void onError(HttpException error) {
                        long endTime = System.currentTimeMillis();

                        SPManager.setTimeCost(context, "userAccount",
                                startTime, endTime);
                        com.ixdeto.sdk.core.util.DebugLog.logErr(TAG, error.getMessage());
                        // Code 1003 shows the no-network message; 1001, 1002 and 1004 to 1008 show
                        // the connection-error message; any other code shows no toast.
                        switch (error.getErrorCode()) {
                            case 1003:
                                ToastUtil.showMessage(context, R.string.nonetwork);
                                break;
                            case 1001:
                            case 1004:
                            case 1005:
                            case 1006:
                            case 1007:
                            case 1008:
                                ToastUtil.showMessage(context,
                                        R.string.error_toast_message_net_connect);
                                break;

                            case 1002:
                                ToastUtil.showMessage(context,
                                        R.string.error_toast_message_net_connect);
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Forwards the change only while the dialog is showing, so a dismissed dialog gets nothing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mFollowDialog != null && mFollowDialog.isShowing()) {

            mFollowDialog.onConfigurationChange(newConfig);
        }
    }

    /**
     * Supplies the ChatView for adapters built with the TextView constructor, which leaves
     * mChatView unset.
     */
    public void setRootView(ChatView rootLayout) {
        this.mChatView = rootLayout;
    }

    /**
     * Returns the top edge of the first visible row plus adRealHeight; for example, a top of -30
     * and 200 give 170. An empty list returns the layout manager's height without adRealHeight,
     * and a null list or a first row with no view returns 0.
     */
    public int getAdHeigh(int adRealHeight) {
        int heigh = 0;
        if (mChatEvents != null) {
            if (mChatEvents.size() > 0) {
                int id = mLayoutManager.findFirstVisibleItemPosition();
                View view = mLayoutManager.findViewByPosition(id);
                if (view != null) {
                    return view.getTop() + adRealHeight;
                }
            } else {
                heigh = mLayoutManager.getHeight();
            }
        }
        return heigh;
    }

    /**
     * Works like getAdHeigh without the offset, except that an empty list returns 0 rather than
     * the layout height.
     */
    public int getAdHeigh2() {
        int heigh = 0;
        if (mChatEvents != null) {
            if (mChatEvents.size() > 0) {
                int id = mLayoutManager.findFirstVisibleItemPosition();
                View view = mLayoutManager.findViewByPosition(id);
                if (view != null) {
                    return view.getTop();
                }
            }
        }
        return heigh;
    }

    /**
     * isShow(true) is sent when a scroll leaves the list away from its bottom, and isShow(false)
     * when a scroll reaches it.
     */
    public static interface ShowLookInfoCallBack {
        public void isShow(boolean isShow);
    }

    /**
     * 进场
     */
    public class JoinedHolder extends RecyclerView.ViewHolder {
        /**
         * Shows the sender name built by setupMessage, while joinTV gets the per-user colour.
         */
        public TextView nameTV;
        public TextView joinTV;

        public JoinedHolder(View joined) {
            super(joined);
            nameTV = (TextView) joined.findViewById(R.id.id_chat_joined_name);
            joinTV = (TextView) joined.findViewById(R.id.id_chat_joined_message);
        }
    }

    /**
     * 评论
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        public RoundImageView iconIV;
        /**
         * The one view MessageHolder binds; the name and the message share it through
         * setupMessage.
         */
        public TextView messageTV;

        public MessageHolder(View item) {
            super(item);
            messageTV = (TextView) item.findViewById(R.id.id_chat_message);
        }
    }

    /**
     * 语音
     */
    public class VoiceHolder extends RecyclerView.ViewHolder {
        public RoundImageView iconIV;
        public TextView nameTV;
        public TextView messageTV;
        /**
         * Its background must be an AnimationDrawable, since binding casts it, and its tag holds
         * the adapter position it was last bound to.
         */
        public ImageView voiceBtn;

        public VoiceHolder(View item) {
            super(item);
            nameTV = (TextView) item.findViewById(R.id.id_chat_voice_name);
            messageTV = (TextView) item
                    .findViewById(R.id.id_chat_voice_message);
            voiceBtn = (ImageView) item.findViewById(R.id.id_chat_voice);
        }
    }

    /**
     * 礼物
     */
    public class FavorHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the event content for favor rows.
         */
        public TextView nameTV;

        public FavorHolder(View item) {
            super(item);
            nameTV = (TextView) item
                    .findViewById(R.id.id_chat_favor_name);
        }
    }
}
