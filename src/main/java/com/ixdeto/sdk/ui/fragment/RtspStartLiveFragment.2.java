package com.ixdeto.sdk.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.pushstream.manager.PushStreamExpandController;
import com.ixdeto.sdk.pushstream.manager.callback.OnLiveManagerCallbackListener;
import com.ixdeto.sdk.pushstream.manager.request.CloseLiveRequest;
import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.bean.FixedProgramInfo;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.util.CoverUtil;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.DoubleLiveManager;
import com.ixdeto.sdk.ui.util.FavorIconUtils;
import com.ixdeto.sdk.ui.util.LiveConstants;
import com.ixdeto.sdk.ui.util.LoginUtil;
import com.ixdeto.sdk.ui.util.PreferenceUtil;
import com.ixdeto.sdk.ui.util.Utils;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.LiveViewSub;
import com.ixdeto.sdk.ui.view.RepertoireView;
import com.ixdeto.sdk.ui.view.TitleBarCenterView;
import com.ixdeto.sdk.ui.view.UnshieldView;
import com.ixdeto.sdk.ui.window.DoubleLiveGuideDialog;
import com.ixdeto.sdk.ui.window.FollowDialog;
import com.ixdeto.sdk.ui.window.InvitedUserListDialog;
import com.ixdeto.sdk.ui.window.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RtspStartLiveFragment extends LiveFragment implements View.OnClickListener, UnshieldView.ShieldListener,
		ChatView.OnAddFavorCallBack, RepertoireView.RepertCallBack1, OnLiveManagerCallbackListener,
		DoubleLiveManager.OnDoubleLiveListener, LiveViewSub.OnLiveViewSubCallback, ChatView.OnChatViewListener {

	public static String FILE_NAME = "cover";
	// 分享时使用
	private ShareDialog dialog;

	PushStreamExpandController recorderController;
	/**
	 * 发起的房间Id
	 */
	private int roomId = -1;

	private String mPushUrl = "";

	private boolean needUploadCustomCover = false;

	private DoubleLiveGuideDialog.Builder builder;

	private Timer uploadCoverTimer;

	private ChatView mChatView;

	private FollowDialog mFollowDialog = null;

	private InvitedUserListDialog mInvitedUserListDialog;

	private int mCurrentRotation;

	// 翻转屏幕使用
	private boolean mScreenProtrait = true;

	private boolean mCurrentOrient = false;

	private OrientationEventListener orientationEventListener;

	/**
	 * 启动横竖屏切换监听
	 */
	private void startOrientationChangeListener() {
		if (orientationEventListener == null) {
			orientationEventListener = new OrientationEventListener(getActivity()) {
				@Override
				public void onOrientationChanged(int rotation) {
					// Angles 0–60, 300–359 and 120–240 all count as portrait, upside down
					// included. The -1 that OrientationEventListener reports for a flat device
					// falls in no band, so it changes nothing.
					if (((rotation >= 0) && (rotation <= 60)) || (rotation >= 300) || ((rotation >= 120) && (rotation <= 240))) {
						mCurrentOrient = true;
						if (mCurrentOrient != mScreenProtrait) {
							mScreenProtrait = mCurrentOrient;// 记录当前是竖
							DebugLog.log("RotationScreen", "rotation=" + rotation);
							DebugLog.log("RotationScreen", "上下竖屏");
							mCurrentRotation = rotation;// 记录当前角度
						}
					}
					// The landscape bands, 61–119 and 241–299, are only checked while the
					// configuration is already landscape. mCurrentRotation is updated only when
					// the portrait flag flips, not on every reading.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (rotation > 60 && rotation < 120) {
							mCurrentOrient = false;
							if (mCurrentOrient != mScreenProtrait) {
								mScreenProtrait = mCurrentOrient;// 记录当前是横
								DebugLog.log("RotationScreen", "rotation=" + rotation);
								DebugLog.log("RotationScreen", "右横屏");
								mCurrentRotation = rotation;
								DebugLog.log("configurationOrientation", "1");
							}
						} else if (rotation > 240 && rotation < 300) {
							mCurrentOrient = false;
							if (mCurrentOrient != mScreenProtrait) {
								mScreenProtrait = mCurrentOrient;// 记录当前是横
								DebugLog.log("RotationScreen", "rotation=" + rotation);
								DebugLog.log("RotationScreen", "左横屏");
								mCurrentRotation = rotation;
								DebugLog.log("configurationOrientation", "2");
							}
						}

					}
				}
			};
			orientationEventListener.enable();
		}
	}

	private RelativeLayout doubleLiveRootView;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(Utils.getScreenWidth(getActivity().getApplicationContext()), Utils.getScreenHeight(getActivity()
				.getApplicationContext()));
		// The root view is resized to the full screen of the new orientation before the children
		// and dialogs are told.
		doubleLiveRootView.setLayoutParams(plp);

		mChatView.onConfigurationChange(newConfig);
		if (dialog != null && dialog.isShowing()) {
			dialog.onConfigurationChange(newConfig);
		}
		ModifyWaterMarkLoaction(newConfig);
		// Any exception from the guide builder is swallowed, so the remaining dialogs still get
		// the change.
		try {
			if (builder != null && PreferenceUtil.getBoolean("isGuideing", false, getActivity())) {
				builder.onConfigurationChange(newConfig);
			}
		} catch (Exception e) {
		}
		// Dialogs are forwarded the new configuration only while they are showing.
		if (mFollowDialog != null && mFollowDialog.isShowing()) {
			mFollowDialog.onConfigurationChange(newConfig);
		}

		if (mInvitedUserListDialog != null && mInvitedUserListDialog.isShowing()) {
			mInvitedUserListDialog.OnConfigurationChange(newConfig);
		}
	}

	private TitleBarCenterView mLoverPersView;


	/**
	 * Without isSmall this returns full-screen params. With isSmall it returns a density-scaled
	 * floating window.
	 */
	private RelativeLayout.LayoutParams getPushStreamParentLayoutParams(boolean isSmall, boolean isLand) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(getActivity().getApplicationContext()), Utils.getScreenHeight(getActivity().getApplicationContext()));
		if (isSmall) {
			// densityDpi / 120 is integer division, so the scale truncates. For example, 320 dpi
			// gives 2, and the small window is 198 x 300 px. 480 dpi gives 4, or 396 x 600 px.
			// Below 120 dpi the scale is clamped to 1.
			float scale = getResources().getDisplayMetrics().densityDpi / 120;
			if (scale < 1)
				scale = 1;
			DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);
			int width = (int) (99 * scale);
			int heigth = (int) (150 * scale);
			// In landscape the width and height of the small window swap, and it docks top-right
			// instead of top-left.
			if (isLand) {
				layoutParams.width = heigth;
				layoutParams.height = width;
				layoutParams.rightMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_right));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layoutParams.width = width;
				layoutParams.height = heigth;
				layoutParams.leftMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_left));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			layoutParams.topMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_top));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return layoutParams;
	}
	
	private RelativeLayout.LayoutParams getVideoParentLayoutParams(boolean isSmall, boolean isLand){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(getActivity().getApplicationContext()), Utils.getScreenHeight(getActivity().getApplicationContext()));
		// Unlike the push-stream parent, this one is also centred, and the centre rule stays on in
		// the small case.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		if(isSmall){
			float scale = getResources().getDisplayMetrics().densityDpi / 120;
			if (scale < 1)
				scale = 1;
			DebugLog.log("lhq", "ViewLive showSubLive getResources().getDisplayMetrics().densityDpi =" + getResources().getDisplayMetrics().densityDpi);
			int width = (int) (99 * scale);
			int heigth = (int) (150 * scale);
			if (isLand) {
				layoutParams.width = heigth;
				layoutParams.height = width;
				layoutParams.rightMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_right));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layoutParams.width = width;
				layoutParams.height = heigth;
				layoutParams.leftMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_left));
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			layoutParams.topMargin = (getResources().getDimensionPixelSize(R.dimen.double_live_small_window_margin_top));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return  layoutParams;
	}

	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsPortraitSmall(float screenWidth, float screenHeight) {
		float screenScale = screenWidth / screenHeight;
		float previewScale = (float) 9 / 16;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
		// If the screen is wider than 9:16, the view fills the width and overflows vertically. For
		// example, a 1080 x 1800 screen gives a 1080 x 1920 view with -120 top and bottom margins.
		// Otherwise it fills the height and overflows horizontally.
		if (screenScale > previewScale) {
			int layoutWidth = (int) screenWidth;
			int layoutHeight = (int) (640 * screenWidth / 360);
			layoutParams.width = layoutWidth;
			layoutParams.height = layoutHeight;
			layoutParams.topMargin = (int) (screenHeight - layoutHeight);
			layoutParams.bottomMargin = (int) (screenHeight - layoutHeight);
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
		} else {
			int layoutHeight = (int) screenHeight;
			int layoutWidth = (int) (360 * screenHeight / 640);
			layoutParams.width = layoutWidth;
			layoutParams.height = layoutHeight;
			layoutParams.topMargin = 0;
			layoutParams.bottomMargin = 0;
			layoutParams.leftMargin = (int) (screenWidth - layoutWidth);
			layoutParams.rightMargin = (int) (screenWidth - layoutWidth);
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsPortraitLarge(float screenWidth, float screenHeight) {
		float screenScale = screenWidth / screenHeight;
		float previewScale = (float) 3 / 4;
		int layoutWidth;
		int layoutHeight;
		// The preview is 3:4 at 480 x 640. On a 1080 x 1920 screen (0.5625 < 0.75), the height is
		// 1920 and the width is 640 * 1080 / 480 = 1440.
		if (screenScale > previewScale) {
			layoutWidth = (int) screenWidth;
			layoutHeight = (int) (640 * screenWidth / 480);
		} else {
			layoutHeight = (int) screenHeight;
			layoutWidth = (int) (640 * screenWidth / 480);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		layoutParams.topMargin = (int) -(screenHeight - layoutWidth);
		layoutParams.bottomMargin = (int) -(screenHeight - layoutWidth);
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	private RelativeLayout.LayoutParams getPushStreamViewLayoutParamsLand(float screenWith, float screenHeight) {
		// Here the ratio is height over width, because the preview stays 360 x 640 portrait-shaped
		// while the screen is landscape.
		float screenScale = screenHeight / screenWith;
		float previewScale = (float) 9 / 16;
		int layoutWidth;
		int layoutHeight;

		if (screenScale >= previewScale) {
			layoutWidth = (int) screenHeight;
			layoutHeight = (int) (layoutWidth * 640.0f / 360);
		} else {
			layoutHeight = (int) (screenWith);
			layoutWidth = (int) (layoutHeight * 360.0f / 640);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		if (screenScale > previewScale) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.topMargin = -(int) ((layoutHeight - screenWith + screenWith - screenHeight) / 2.0f);
			layoutParams.bottomMargin = -(int) ((layoutHeight - screenWith + screenWith - screenHeight) / 2.0f);
			layoutParams.leftMargin = -(int) ((layoutWidth - screenHeight) / 2.0f);
			layoutParams.rightMargin = -(int) ((layoutWidth - screenHeight) / 2.0f);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// On a 1920 x 1080 screen the ratio equals 9/16, so this branch runs. The view is 1080
			// x 1920, tm = -840 and lm = 0, which centres the overflow.
			int tm = (int) (-(screenWith - screenHeight + screenWith - screenHeight) / 2.0f);
			int lm = -(int) ((layoutWidth - screenHeight) / 2.0f);
			layoutParams.topMargin = tm;
			layoutParams.bottomMargin = tm;
			layoutParams.leftMargin = lm;
			layoutParams.rightMargin = lm;
		}
		return layoutParams;
	}

	private void startPushStream() {
		// An empty push URL means nothing starts: no live info request, no socket and no media
		// control.
		if (!TextUtils.isEmpty(mPushUrl)) {
			DebugLog.log("startPushStream", "mPushUrl:" + mPushUrl);
			requestLiveInfo(roomId);

			// start socket
			LoginUserInfo loginUserInfo = LoginUtil.getLoginUserInfo(getActivity());
			// The chat socket is only connected for a logged-in user. Media control is initialised
			// either way.
			if (loginUserInfo != null) {
				DebugLog.log("SocketConnect", "MyStartLive");
				// The watermark flag sent to the server is "1" only for the master.
				String isWaterMarkId = isMaster() ? "1" : "0";
				connectToServer(loginUserInfo.getUid(), roomId, loginUserInfo.getPicture(), loginUserInfo.getNickName(), isWaterMarkId);
				mChatView.initSocket(mSocket);
				FixedProgramInfo fixInfo = new FixedProgramInfo();
				fixInfo.setId(roomId);
				mChatView.setmInfo(fixInfo);
			}
			initMediaContorl();
		}
	}

	public TitleBarCenterView getTitleBar() {
		return mLoverPersView;
	}

	public void reportLiveConnectLog(String code, String sid, String url, String sip, String durationTime) {
	}


	/**
	 * 把本地保存的封面文件复制到图片目录下
	 * 
	 * @param srcName 源文件名
	 * @param tarName 目标文件名（不含扩展名）
	 */
	public void copyCover(String srcName, String tarName) {
		FileInputStream fis;
		try {
			fis = getActivity().openFileInput(srcName);
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			File storageFile;
			if (Utils.isSdcardExist()) {// 有sd卡
				storageFile = new File(LiveConstants.rootFolder + "/" + "Pictures" + File.separator + tarName + ".png");
			} else {
				String folderPath = getActivity().getApplicationContext().getDir("Pictures", Context.MODE_PRIVATE).getAbsolutePath();
				storageFile = new File(folderPath + tarName + ".png");
			}
			// Any existing target is deleted first, so the copy replaces it rather than appending.
			if (storageFile.exists()) {
				storageFile.delete();
			}
			byte[] buff = new byte[1024]; // buff用于存放循环读取的临时数据
			int len = 0;
			FileOutputStream out = new FileOutputStream(storageFile);
			// The copy uses 1 KB chunks. Any failure, including a missing source file, is silently
			// ignored.
			while ((len = fis.read(buff, 0, buff.length)) != -1) {
				out.write(buff, 0, len);
			}
			out.flush();
			out.close();
		} catch (Exception e) {
		}
	}

	private String thumbnailFileName = "";

	public Bitmap getCoverBitmap() {
		return recorderController == null ? null : recorderController.getScreenShot();
	}

	private void uploadLiveCover() {
		// A custom cover is uploaded once, and the saved "livecover" file is copied to FILE_NAME.
		if (needUploadCustomCover) {
			thumbnailFileName = CoverUtil.uploadCoverBitmap(getActivity(), CoverUtil.getCoverBitmap(getActivity()), 1, 1, roomId);
			copyCover("livecover", FILE_NAME);
		} else {
			// The preference keyed by the room id string holds an earlier cover id. When it is
			// present, that id is reused and nothing is uploaded.
			String coveredId = PreferenceUtil.getString(roomId + "", "", getActivity());
			if (!TextUtils.isEmpty(coveredId)) {
				thumbnailFileName = coveredId;
			} else {
				uploadCoverTimer = new Timer();
				// The task first runs after 5 s, then every 300000 ms (5 min), on the Timer's own
				// thread. It is skipped while recorderController is null.
				uploadCoverTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (recorderController != null) {
							Bitmap bitmap = recorderController.getScreenShot();
							saveBitmap(bitmap, FILE_NAME);
							DebugLog.log("UploadCover", "bitmap is " + bitmap + ",roomId is " + roomId);
							thumbnailFileName = CoverUtil.uploadCoverBitmap(getActivity(), bitmap, 1, 1, roomId);
						}
					}

				}, 5000, 300000);// 5秒之后上传，每隔5分钟上传一次
			}
		}

	}

	private void downLoadIcons(String likeIconUrl, String likeIconMd5) {
		if (getActivity() == null)
			return;
		// A missing URL or MD5 falls back to the default icon, which is set with an empty path.
		if (TextUtils.isEmpty(likeIconUrl) || TextUtils.isEmpty(likeIconMd5)) {
			FavorIconUtils.setFavorIcon(mChatView, "", getActivity());
		} else {
			// The MD5 keys both the local icon folder and the preference that stores its path.
			if (!FavorIconUtils.isExistFavorFolder(likeIconMd5, getActivity())) {
				FavorIconUtils.downloadFavorIcon(likeIconUrl, likeIconMd5, getActivity(), new FavorIconUtils.FavorCallBack() {
					@Override
					public void FavorDownloadComplete(String localFavorPath) {
						// The download finishes asynchronously, and the fragment may have been
						// detached by then.
						if (getActivity() == null)
							return;
						FavorIconUtils.setFavorIcon(mChatView, localFavorPath, getActivity());
					}

					@Override
					public void FavorDownloadError() {
						FavorIconUtils.setFavorIcon(mChatView, "", getActivity());
					}
				});
			} else {
				String localFavorPath = PreferenceUtil.getString(likeIconMd5, "", getActivity());
				FavorIconUtils.setFavorIcon(mChatView, localFavorPath, getActivity());
			}
		}
	}

	private void requestCloseLive(final int roomId) {
		// -1 means no room was created, so no close request is sent.
		if (roomId != -1) {
			final Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("roomId", roomId + "");
			final CmdBody body = new CmdBody();
			// The close request is one closeProgram command carrying the room id as a string.
			// Success and error are only logged.
			body.cmd = "closeProgram";
			body.data = dataMap;
			final List<CmdBody> commands = new ArrayList<CmdBody>();
			commands.add(body);
			final CmdHeader cmdHeader = new CmdHeader(getActivity(), 0L);
			CmdData cmdData = new CmdData(commands, cmdHeader);
			CloseLiveRequest request = new CloseLiveRequest();
			request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {
				@Override
				public void onSuccess(Object object) {
					DebugLog.log("LePlayer", "onSuccess---CloseLive object:" + object.toString());
				}
			}, new LetvCallback.OnLetvErrorListener() {
				@Override
				public void onError(HttpException error) {
					DebugLog.log("LePlayer", "onError---CloseLive error:" + error);
				}
			});
		}
	}

	private void initAudio() {
		try {

			// This probes the microphone at 44.1 kHz, mono, 16-bit PCM, using the minimum buffer
			// for that format.
			int bufferSizeInBytes = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);

			// 判断当前是否可以录音
			audioRecord.startRecording();
			// Recording is started and stopped at once. Only the resulting state matters, and it
			// is stored through Utils.
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				Utils.setStartRecordingState(true);
			} else {
				Utils.setStartRecordingState(false);
			}
			audioRecord.stop();
			audioRecord.release();
		} catch (Exception e) {
			// Any exception, such as a denied microphone, records the state as not recordable.
			Utils.setStartRecordingState(false);
		}

	}

}
