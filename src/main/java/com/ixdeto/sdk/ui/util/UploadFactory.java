/*
 * Connects upload jobs to the server's command API through one shared instance that registers a
 * local broadcast receiver for upload events when it is built. Before a job may start, a
 * "getUpToken" command fetches its tokens; when an image upload finishes, a "savePic" command is
 * sent for it. Results reach the app through two listeners: the static IUploadListener handed to
 * getInstance, and the per-instance UpLoadFileListener, which is used only for jobs whose
 * hasCallBack is set. Each request records its start-to-reply time with SPManager under its
 * command name and reads SPManager's time cost for that name into its header.
 */
package com.ixdeto.sdk.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.letv.upload.config.LetvUploadConfiguration;
import com.letv.upload.config.LetvUploadConstants;
import com.letv.upload.config.LetvUploadSetting;
import com.letv.upload.core.FileID;
import com.letv.upload.http.bean.TokenBean;
import com.letv.upload.impl.UploadJob;
import com.letv.upload.impl.UploadManager;
import com.letv.upload.inf.IUploadFactory;
import com.letv.upload.utils.LogUtils;
import com.ixdeto.sdk.core.common.callback.LetvCallback;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.ui.bean.ImageCompressBean;
import com.ixdeto.sdk.ui.header.CmdHeader;
import com.ixdeto.sdk.ui.request.ImageCompressRequest;
import com.ixdeto.sdk.ui.request.UploadInitRequeset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFactory implements IUploadFactory {

	private static final String TAG = "UploadFactory";
	/**
	 * Created on the first getInstance call; later calls return the same object and ignore their
	 * context argument.
	 */
	private static UploadFactory mUploadFactory;
	/**
	 * Kept for the receiver, SPManager and request calls, which all run against this context for
	 * the life of the instance.
	 */
	public Context mContext;

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	private UploadFactory(Context context) {
		super();
		this.mContext = context;
		registerReceiver(context);
	}

	public static UploadFactory getInstance(Context context) {
		if (mUploadFactory == null) {
			mUploadFactory = new UploadFactory(context);
		}
		return mUploadFactory;
	}
	
	/**
	 * Static and shared by every getInstance call; passing null keeps the previously stored
	 * listener instead of clearing it.
	 */
	private static IUploadListener iUploadListener;

	public static UploadFactory getInstance(Context context,
			IUploadListener uploadListener) {
		if (uploadListener != null) {
			iUploadListener = uploadListener;
		}
		getInstance(context);
		return mUploadFactory;
	}

	/**
	 * Runs once, from the constructor; the receiver listens on the app-local broadcast bus for
	 * "receiver_upload_msg" and branches on the int "code" extra.
	 */
	@Override
	public void registerReceiver(Context context) {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receiver_upload_msg");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("receiver_upload_msg")) {
					int code = intent.getIntExtra("code", 0);
					String id;
					float msg;
					UploadJob uploadJob;
					switch (code) {
					// Progress is only logged; no listener is told.
					case LetvUploadConstants.IMAGE_UPLOAD_PROGRESS:
						id = intent.getStringExtra("id");
						msg = intent.getFloatExtra("msg", 0);
						DebugLog.log(TAG, "接收到图片上传进度 id:" + id + " msg："
								+ msg);
						break;

					// Every finished image upload leads straight to the savePic request for the
					// job found by its "id" extra.
					case LetvUploadConstants.IMAGE_UPLOAD_FINISH:
						DebugLog.log(TAG, "// case IMAGE_UPLOAD_FINISH");
						id = intent.getStringExtra("id");
						DebugLog.log(TAG, "图片上传完成 id:" + id
								+ "，是否进行后续图片压缩及第三方分享由用户自己决定");
						uploadJob = UploadManager.getInstance(mContext)
								.findUploadJobById(id);
						doImageCompressTask(uploadJob);
										
						break;

					// Flag 2 is reported only when the job has hasCallBack set and an
					// UpLoadFileListener is present.
					case LetvUploadConstants.IMAGE_FILE_UPLOAD_ERROR:
						id = intent.getStringExtra("id");
						uploadJob = UploadManager.getInstance(mContext)
								.findUploadJobById(id);
						if (uploadJob.hasCallBack) {
							if (upLoadFileListener != null) {
								upLoadFileListener.uploadFailed(2);
							}
						}
						break;

					default:
						break;
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Asks the server for upload tokens with "getUpToken". The job is started only after a
	 * non-null token bean arrives. On an HTTP error the job is not started and, for jobs with
	 * hasCallBack set, the UpLoadFileListener gets flag 3.
	 */
	@Override
	public void initUploadToken(final UploadJob uploadJob) {
		int category = uploadJob.getCategory(); 
		int outkey = uploadJob.getVid();
		final long startTime = System.currentTimeMillis();
		Map<String, String> dataMap = new HashMap<String, String>();
		// The current millisecond time is sent as "sid", so two requests made in the same
		// millisecond carry the same value.
		dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
		dataMap.put("vType", category + "");
		dataMap.put("outkey", outkey + "");
		// Sends the upload settings' stored time cost under the key "D11".
		dataMap.put("timeCost", String.valueOf(LetvUploadSetting.getTimeCost(mContext, "D11")));
		CmdBody cmdBody = new CmdBody();
		cmdBody.cmd = "getUpToken";
		cmdBody.data = dataMap;

		ArrayList<CmdBody> arr = new ArrayList<CmdBody>();
		arr.add(cmdBody);

		// The header carries the time cost SPManager holds for "getUpToken".
		CmdHeader cmdHeader = new CmdHeader(mContext,
				SPManager.getTimeCost(mContext, "getUpToken"));
		CmdData cmdData = new CmdData(arr, cmdHeader);

		final UploadInitRequeset request = new UploadInitRequeset(mContext,
				System.currentTimeMillis());
		request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

			@Override
			public void onSuccess(Object object) {
				final long endTime = System.currentTimeMillis();
				DebugLog.log(TAG,"getUpToken  onSuccess");
				// The timing is saved before parsing, so it is kept even when the parse yields
				// null.
				SPManager.setTimeCost(mContext, "getUpToken", startTime, endTime);

				// When the parse returns null, the job is not started and no listener is told, so
				// the job just waits.
				TokenBean mTokenBean = (TokenBean) request.parser(object);

				if (mTokenBean != null) {
					// token values are credentials and are not written to the log
					DebugLog.log(TAG,"token_file" + (mTokenBean.file_token != null) + ":" + "token_fullfile"
							+ (mTokenBean.fullfile_token != null) + ":" + "token_thumbnail"
							+ (mTokenBean.thumbnail_token != null));
					// The tokens are attached before startJob so the job already has them when the
					// manager starts it by id.
					uploadJob.setTokenBean(mTokenBean);
					DebugLog.log(TAG,"setTokenBean");
					UploadManager.getInstance(mContext).startJob(uploadJob.getId());
					DebugLog.log(TAG,"startJob");
				}
			}
		}, new LetvCallback.OnLetvErrorListener() {

			@Override
			public void onError(HttpException error) {
				final long endTime = System.currentTimeMillis();
				SPManager.setTimeCost(mContext, "getUpToken", startTime, endTime);
				DebugLog.log(TAG,"getUpToken  onError");
				DebugLog.log(TAG,error.getMessage());
				if (uploadJob.hasCallBack && upLoadFileListener != null) {
					upLoadFileListener.uploadFailed(3);
				}
				switch (error.getErrorCode()) {
				default:
					break;
				}

			}
		});

	}

	/**
	 * Writes the bitmap as a PNG to rootFolder/Pictures/<picName>.png when Utils reports an SD
	 * card, otherwise to the app-private "Pictures" directory; for example, picName "cover" gives
	 * ".../Pictures/cover.png".
	 */
	public void saveBitmap(Bitmap bm, String picName) {
		File storageFile = Utils.isSdcardExist() ? new File(LiveConstants.rootFolder + "/Pictures" + File.separator + picName + ".png") 
		: new File(mContext.getDir("Pictures", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + picName + ".png");
		// Any old file of that name is deleted first; with a null bitmap the stream is still
		// opened, so an empty file is left behind.
		if (storageFile.exists()) {
			storageFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(storageFile);
			try {
				if (bm != null) {
					// PNG is lossless, so the quality value 100 has no effect on the output.
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doShareTask(UploadJob uploadJob) {

	}

	/**
	 * In this class it is called only with "success", and only for a savePic that succeeds without
	 * the per-job listener path.
	 */
	public interface IUploadListener {
		void callback(String result);
	}

	/**
	 * The factory is a single instance, so each call replaces the listener every job reports to.
	 */
	public void setUploadFileListener(UpLoadFileListener l) {
		this.upLoadFileListener = l;
	}

	private UpLoadFileListener upLoadFileListener;

	public interface UpLoadFileListener {
		void uploadSuccess();

		/**
		 * 
		 * @param flag
		 *            0:图片内容审核失败 1:图片上传失败 2:视频上传失败 3:网络失败 4:
		 *            (mediaid)图片或视频信息在审核中，不能换一张（已达最大次数）
		 */
		void uploadFailed(int flag);
	}

	@Override
	public void doImageCompressTask(final UploadJob uploadJob) {
		LogUtils.log(TAG, "//doImageCompressTask");
		LogUtils.log(LetvUploadConfiguration.UPLOAD_LOG_TAG, getClass().getName(), "准备图片压缩"); 
		try {
			// If the thumbnail cannot be read and this throws, the outer catch prints the trace
			// and neither a request nor a listener call follows.
			FileID fileID = FileID.calc(uploadJob.getThumbnailPath());
			final String image_sha_1 = fileID.getId();
			uploadJob.getThumbnailUrl();
			final long startTime = System.currentTimeMillis();
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("id", uploadJob.getVid() + "");
			dataMap.put("sid", String.valueOf(System.currentTimeMillis()));
			dataMap.put("fsha1", image_sha_1);
			dataMap.put("category", uploadJob.getCategory() + "");
			dataMap.put("type", uploadJob.getType() + "");

			// Each entry adds its first element as key and its second as value; e.g. {"title","a"}
			// adds title=a, and a key such as "id" or "sid" overwrites the value set above.
			List<String[]> list = uploadJob.getExpandMessage();
			if (list != null && list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					String[] str = list.get(i);
					dataMap.put(str[0], str[1]);
				}
			}

			CmdBody cmdBody = new CmdBody();
			cmdBody.cmd = "savePic";
			cmdBody.data = dataMap;

			ArrayList<CmdBody> arr = new ArrayList<CmdBody>();
			arr.add(cmdBody);

			CmdHeader cmdHeader = new CmdHeader(mContext,
					SPManager.getTimeCost(mContext, "savePic"));
			CmdData cmdData = new CmdData(arr, cmdHeader);

			final ImageCompressRequest request = new ImageCompressRequest();
			request.execute(cmdData, null, new LetvCallback.OnLetvSuccessListener() {

				@Override
				public void onSuccess(Object object) {
					DebugLog.log(TAG,"doImageCompressTask onSuccess object =" + object);
					final long endTime = System.currentTimeMillis();					
					SPManager.setTimeCost(mContext, "savePic",
							startTime, endTime);

					// Outcomes map to listener flags: a null parse gives 1, result "200" means
					// success, errorCode "E028" gives 0, "E030" gives 4, and any other code gives
					// 1.
					ImageCompressBean imageCompressBean = (ImageCompressBean) request.parser(object);
					if (imageCompressBean == null) {
						if (uploadJob.hasCallBack
								&& upLoadFileListener != null) {
							upLoadFileListener.uploadFailed(1);
						}
					} else if (imageCompressBean != null) {
						if ("200".equals(imageCompressBean.result)) {
							// When hasCallBack is true but no UpLoadFileListener is set, control
							// falls to the else branch, so the static IUploadListener still gets
							// "success".
							if (uploadJob.hasCallBack
									&& upLoadFileListener != null) {
								upLoadFileListener.uploadSuccess();
							} else {
								DebugLog.log(TAG,"图片压缩成功");
								if (iUploadListener != null) {
									iUploadListener.callback("success");
								}
							}
						} else if (imageCompressBean.errorCode.equals("E028")) {// 图片审核失败
							if (uploadJob.hasCallBack
									&& upLoadFileListener != null) {
								upLoadFileListener.uploadFailed(0);
							}
						} else if (imageCompressBean.errorCode.equals("E030")) {// 图片或视频信息在审核中，不能换一张
							if (uploadJob.hasCallBack
									&& upLoadFileListener != null) {
								upLoadFileListener.uploadFailed(4);
							}
						} else {
							if (uploadJob.hasCallBack
									&& upLoadFileListener != null) {
								upLoadFileListener.uploadFailed(1);
							}
						}
					}
				}
			}, new LetvCallback.OnLetvErrorListener() {

				@Override
				public void onError(HttpException error) {
					DebugLog.log(TAG,"doImageCompressTask getErrorCode = "
							+ error.getErrorCode());
					// Any HTTP error is reported as flag 3, and the timing is still recorded.
					if (uploadJob.hasCallBack && upLoadFileListener != null) {
						upLoadFileListener.uploadFailed(3);
					}
					final long endTime = System.currentTimeMillis();
					SPManager.setTimeCost(mContext, "savePic",
							startTime, endTime);
					DebugLog.log(TAG,"doImageCompressTask getMessage = "
							+ error.getMessage());
					switch (error.getErrorCode()) {
					default:
						break;
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void doUGCChangeTask(UploadJob uploadJob, String otherMsgType) {
	
	}

}
