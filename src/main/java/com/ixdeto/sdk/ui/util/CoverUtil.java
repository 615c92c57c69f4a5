/*
 * Saves cover images as JPEG at quality 50 and hands them to the upload queue. uploadCoverBitmap
 * writes a timestamped file under the Pictures folder and queues an UploadJob for it. It then
 * registers a listener that reruns the whole method on failure codes 2 and 3, and requests an
 * upload token while the shared retry counter is below 3. saveCoverBitmap and getCoverBitmap write
 * and read one app-private file named "livecover", so each save replaces the cover a later read
 * returns.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.letv.upload.impl.UploadJob;
import com.letv.upload.impl.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 工具类：主题图上传操作
 */
public class CoverUtil {

	/**上次上传失败重试次数*/
	private static int failedRetryTimes = 0;

	/**
	 * 上传图片图片
	 * @param context
	 * @param bitmap 需要上传的图片
	 * @param category 视频分类信息
	 * @param type 视频类型
	 * @param roomId 房间id
	 * @return 封面图本地存储名字
	 */
	public static String uploadCoverBitmap(final Context context, final Bitmap bitmap, final int category, final int type, final int roomId){

		// A null bitmap or context returns null with no file written and no job queued. On success
		// the result is the bare file name, not its path, and it comes back before the upload
		// finishes.
		if(bitmap == null) {
			return null;
		}
		if(context == null) {
			return null;
		}
		try {
			String thumbnailFileName = "live_" + System.currentTimeMillis() + ".jpg";
			DebugLog.log("UploadFactory", "thumbnailFileName: " +thumbnailFileName);

			DebugLog.log("UploadFactory", "end: " +System.currentTimeMillis());
			//保存bitmap图片到本地
			File thumbFolder = new File(LiveConstants.rootFolder + "/Pictures/");
			if (!thumbFolder.exists()) {
				thumbFolder.mkdirs();
			}
			File bitmapFile = new File(thumbFolder.getAbsolutePath(), thumbnailFileName);
			FileOutputStream fos = new FileOutputStream(bitmapFile);
			// If compressing or writing throws, the flag stays false, so the finally block deletes
			// the partial file. The exception then reaches the outer catch, which returns null.
			boolean written = false;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				fos.write(out.toByteArray());

				fos.flush();
				written = true;
			} finally {
				fos.close();
				if (!written) {
					bitmapFile.delete();
				}
			}

			UploadJob job = new UploadJob(context);
			job.setCategory(category);
			// The job id and the file name both come from the clock, so every retry writes a new
			// file and queues a new job.
			job.setId(String.valueOf(System.currentTimeMillis()));
			job.setType(type);
			job.setVid(roomId);
			job.setTitle(thumbnailFileName);// 视频名
			job.hasCallBack = true;

			// 封面图上传路径设置
			job.setThumbnailPath(thumbFolder.getAbsolutePath()+"/"+thumbnailFileName);

			UploadManager.getInstance(context).addJob(job);
			// Each call registers a new listener that captures this call's arguments, so a retry
			// uploads the same bitmap with the same category, type and room id.
			UploadFactory.getInstance(context).setUploadFileListener(new UploadFactory.UpLoadFileListener() {
				@Override
				public void uploadSuccess() {
					failedRetryTimes = 0;
					DebugLog.log("UploadFactory", "uploadSuccess" );
				}

				@Override
				public void uploadFailed(int failCode) {
					DebugLog.log("UploadFactory", "failCode="+failCode );
					switch (failCode) {
						case 2:
							DebugLog.log("UploadFactory", "2222context="+context+"  bitmap=" + bitmap +" category="+category
									+ " type="+type+" roomId="+roomId);
							// Trace, assuming every failure has code 2 or 3: the first two
							// failures raise the counter to 1 and 2, and those retries still
							// request tokens. The third failure makes it 3, so that retry queues
							// its job, requests no token and resets the counter. Other failure
							// codes are only logged.
							failedRetryTimes++;
							uploadCoverBitmap(context, bitmap, category, type, roomId);
							break;
						case 3:
							DebugLog.log("UploadFactory", "3333context="+context+"  bitmap=" + bitmap +" category="+category
									+ " type="+type+" roomId="+roomId);
							failedRetryTimes++;
							uploadCoverBitmap(context, bitmap, category, type, roomId);
							break;
					}
				}
			});
			// The counter is static and shared by all uploads. From 3 on, the job is still queued
			// but no token is requested. A success callback, or giving up here, brings the counter back to 0.
			if (failedRetryTimes < 3) {
				DebugLog.log("UploadFactory", "failedRetryTimes=" + failedRetryTimes);
				UploadFactory.getInstance(context).initUploadToken(job);
			}else {
				DebugLog.log("UploadFactory", "上传重试三次失败");
				failedRetryTimes = 0;
			}

			return thumbnailFileName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 从缓存中获取封面图
	 * @param context
	 * @return
	 */
	public static Bitmap getCoverBitmap(Context context) {
		// Reads "livecover" from the app's private files directory; a missing or undecodable file
		// leaves null. Catching Error as well as Exception also turns an OutOfMemoryError during
		// decoding into null.
		Bitmap bitmap = null;
		String thumnailName = "livecover";
		DebugLog.log("UploadFactory", "getCoverBitmap");
		if (!TextUtils.isEmpty(thumnailName)) {
			// get thumnail
			try {
				bitmap = BitmapFactory.decodeFile(context
						.getFileStreamPath(thumnailName).getAbsolutePath());
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
		return bitmap;
	}

	/**
	 * 保存封面图到本地
	 * @param context
	 * @return
	 */
	public static String saveCoverBitmap(Context context, Bitmap bitmap) {
		// Returns "livecover" on success, and null when the bitmap is null or the write throws.
		// MODE_PRIVATE replaces any earlier file of that name, which is the file getCoverBitmap
		// reads.
		String fileName = null;
		try {
			DebugLog.log("UploadFactory", "saveCoverBitmap");
			if (bitmap == null) {
				return fileName;
			}
			fileName = "livecover";
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				fos.write(out.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileName = null;
		}
		return fileName;
	}
}
