package com.letv.upload.core;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传对象初始类
 */
public class Upload {

	/**
	 * 存储空间请求地址
	 */
	private String baseURL = null;

	/**
	 * 存储空间的AppKey
	 */
	private String appKey = null;

	/**
	 * 存储空间的Token
	 */
	private String token = null;

	/**
	 * 回调函数
	 */
	private ICallBack cb = null;

	/**
	 * 线程数量
	 */
	private int tNum = -1;

	/**
	 * 每个分片的大小
	 */
	private long cSize = -1L;

	/**
	 * 上传线
	 */
	private long chipline = -1L;

	/**
	 * 启动上传标记（如果为true，表示已经在上传了,false则相反）
	 */
	private boolean rflag = false;

	/**
	 * 上传任务数组list
	 */
	private Vector<UploadThread> uploadThreads = new Vector<UploadThread>();


	private ProcessCallback processCallback;
	private String      outkey;
	private String      videoName;
	/**
	 * 会话标识符
	 */
	private String      id;
	/**
	 * Only changed through setCode. beginUpload uses it as the message of UploadServerException.
	 */
	private int         code;

	public Upload() {
	}

	/**
	 * 构造函数
	 * 
	 * @param baseurl
	 *            存储空间请求地址
	 * @param appkey
	 *            存储空间的AppKey
	 * @param token
	 *            存储空间的Token
	 * @param cb
	 *            回调函数
	 * @param tnum
	 *            线程数量
	 * @param csize
	 *            每个分片的大小，单位/字节
	 * @param chipline
	 *            切片分割线
	 * @param outkey
	 *            自定义文件存储路径
	 * @param videoName
	 *            自定义视频名称
	 * @param id
	 *            会话标识符
	 */
	public Upload(String baseurl, String appkey, String token, ICallBack cb,
			int tnum, long csize,long chipline, String outkey, String videoName, String id) {
		this.baseURL = baseurl;
		this.appKey = appkey;
		this.token = token;
		this.cb = cb;
		this.tNum = tnum;
		this.cSize = csize;
		this.chipline=chipline;
		this.rflag = false;
		this.uploadThreads = new Vector<UploadThread>();
		this.outkey = outkey;
		this.videoName = videoName;
		this.id = id;
	}

	/**
	 * 构造函数
	 * 
	 * @param baseurl
	 *            存储空间请求地址
	 * @param appkey
	 *            存储空间的AppKey
	 * @param token
	 *            存储空间的Token
	 */
	public Upload(String baseurl, String appkey, String token) {
		this.baseURL = baseurl;
		this.appKey = appkey;
		this.token = token;
		this.cb = null;
		// -1 in tNum and cSize makes beginUpload fall back to 1 thread and 1 MB chips.
		this.tNum = -1;
		this.cSize = -1L;
		this.chipline=-1;
		this.rflag = false;
		this.uploadThreads = new Vector<UploadThread>();

	}

	/**
	 * 获取存储空间请求地址
	 * 
	 * @return 存储空间请求地址
	 */
	public String getBaseURL() {
		return baseURL;
	}

	/**
	 * 设置存储空间请求地址
	 * 
	 * @param baseURL
	 *            存储空间请求地址
	 */
	public void setBaseURL(String baseURL) {
		// 如果上传未启动，设置对应的属性
		if (!this.rflag) {
			this.baseURL = baseURL;
		}
	}

	/**
	 * 获取存储空间的AppKey
	 * 
	 * @return 存储空间的AppKey
	 */
	public String getAppKey() {
		return appKey;
	}

	/**
	 * 设置存储空间的AppKey
	 * 
	 * @param appKey
	 *            存储空间的AppKey
	 */
	public void setAppKey(String appKey) {
		// 如果上传未启动，设置对应的属性
		if (!this.rflag) {
			this.appKey = appKey;
		}
	}

	/**
	 * 获取令牌
	 * 
	 * @return 令牌
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 设置令牌
	 * 
	 * @param token
	 *            令牌
	 */
	public void setToken(String token) {
		// 如果上传未启动，设置对应的属性
		if (!this.rflag) {
			this.token = token;
		}
	}

	/**
	 * 获取回调对象
	 * 
	 * @return 回调对象
	 */
	public ICallBack getCb() {
		return cb;
	}

	/**
	 * 设置回调对象
	 * 
	 * @param cb
	 *            回调对象
	 */
	public void setCb(ICallBack cb) {
		// 如果上传未开始，设置对应的属性
		if (!this.rflag) {
			this.cb = cb;
		}
	}

	/**
	 * 获取线程数量
	 * 
	 * @return 线程数量
	 */
	public int gettNum() {
		return tNum;
	}

	/**
	 * 设置线程数量
	 * 
	 * @param tNum
	 *            线程数量
	 */
	public void settNum(int tNum) {
		// 如果上传未开始，设置对应的属性
		if (!this.rflag) {
			this.tNum = tNum;
		}
	}

	/**
	 * 停止上传
	 */
	public void stopUpload() {
		// Only signals the workers and forgets them. rflag is left as it is, and a running
		// beginUpload still joins its own copies of the threads.
		for (int i = 0; i < uploadThreads.size(); i++) {
			uploadThreads.get(i).setRun(false);
		}

		uploadThreads.clear();
	}

	/**
	 * 开始上传
	 * 
	 * @param filename
	 *            文件全路径名
	 * @return 文件已存在返回1，分片上传结束返回0，失败返回负数
	 * @throws FileNotFoundException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws UploadServerException 
	 * @throws JSONException 
	 */
	public int beginUpload(String filename) throws FileNotFoundException,
			NoSuchAlgorithmException, IOException, UploadServerException, JSONException, InterruptedException {

		Log.i("newLoad", "beginUpload");
		// 步骤：1、验证参数；2、根据文件信息请求上传地址；
		// 3、根据上传的返回结果，启动上传线程或者回调相应的消息。

		int result = -1; // 声明返回值
		StringBuilder requestStr = new StringBuilder();

		// 判断是否正在上传，如果没有启动，继续
		if (this.rflag) {
			// Checks run in this order, so when several inputs are bad only the first failing
			// check's code is returned.
			result = -1;
		}

		// 验证参数
		else if (null == filename || filename.equals("")) {
			result = -2;
		}

		// 验证基本URL
		else if (null == this.baseURL || this.baseURL.equals("")) {
			result = -3;
		}

		// 验证appKey
		else if (null == this.appKey || this.appKey.equals("")) {
			result = -4;
		}
		// 验证Token
		else if (null == this.token || this.token.equals("")) {
			result = -5;
		} else {
			// 状态标识符，修改为启动
			this.rflag = true;
			// 清空上传任务列表
			uploadThreads.clear();
			// 以上验证正确...则根据文件名，获取文件的详细信息
			FileID fobj = FileID.calc(filename);
			// From this point on, rflag is set back to false on the return paths below and before
			// the exceptions for an unreadable reply or a server error code. Any other exception
			// escaping this method leaves it true, which blocks the setters and makes
			// beginUpload return -1.
			if (null == fobj) {
				// 获取文件详细信息失败，将标识符修改回False
				this.rflag = false;
				// 获取文件详细信息失败，返回参数
				result = -101;
			} else {
				// 获取文件详细信息成功，根据详细信息获取相应的上传地址...
				if (this.baseURL.substring(this.baseURL.length() - 1).equals(
						"/")) {
					// Drops one trailing slash so the path is not doubled, e.g. "base/" becomes
					// "base/uss/query?". baseURL is already known to be non-empty here, so
					// substring(length - 1) stays in range.
					requestStr.append(this.baseURL.substring(0,
							this.baseURL.length() - 1));
				} else {
					requestStr.append(this.baseURL);
				}

				// 拼接上传请求路径
				requestStr.append("/uss/query?");
				// 拼接appKey
				requestStr.append("appkey=" + URLEncoder.encode(this.appKey, "UTF-8") + "&");
				// 拼接token
				requestStr.append("token=" + URLEncoder.encode(this.token, "UTF-8") + "&");
				// 拼接文件名
				requestStr.append("filename=" + URLEncoder.encode(fobj.getName(), "UTF-8") + "&");
				// 拼接fileid
				requestStr.append("fileid=" + fobj.getId() + "&");
				// 拼接文件大小
				requestStr.append("size=" + fobj.getSize() + "&");
				// 拼接上传网络类型
				requestStr.append("ctype=" + "3" + "&");

				// 判断文件大小
				if (fobj.getSize() > 1024 * 512) {
					// Files over 512 KB (1024 * 512 = 524288 bytes) ask for chunked upload. A
					// negative cSize sends chipsize=1048576 (1 MB), and a negative tNum sends
					// threadnum=1. Files up to 524288 bytes send chip=1 instead.
					requestStr.append("chip=-1&chipsize="
							+ (this.cSize < 0 ? 1024 * 1024 : this.cSize)
							+ "&threadnum=" + (this.tNum < 0 ? 1 : this.tNum));
				} else {
					requestStr.append("chip=1");
				}

				Log.i("newLoad", "uploading---request---"
						+ requestStr.toString());
				// 开始上传，发送GET请求，获取返回结果
				String strRet = HttpOpt.doGet(requestStr.toString());

				Log.i("newLoad", "uploading---result---" + strRet);

				// 判断返回结果
				if (null == strRet || strRet.equals("")) {
					// 回调消息
					if (null != this.cb) {
						// Callback codes used here: -30 means failure, 10 means already uploaded
						// with the download URL as msg, 0 means chip upload has started.
						this.cb.callback("{\"code\":-30, \"msg\": \"failured\"}");
					}
					// 请求结果无效，上传失败，将标识符修改回False
					this.rflag = false;
					// 请求结果无效，上传无结果常量
					result = -6;
				} else {
					// 获取到有效的返回结果...
					// 解析JSON...
					JSONObject json_obj;
					int retCode;
					try {
						json_obj = new JSONObject(strRet);
						retCode = json_obj.getInt("code");
					} catch (JSONException e) {
						this.rflag = false;
						throw e;
					}
					// Only code 2000 continues. Any other code throws UploadServerException
					// carrying the value set through setCode, not the server's code.
					if (retCode == 2000) {
						// 成功获取到上传信息...
						JSONObject json_result = json_obj.getJSONObject("result");
						// upload为1表示文件已经上传
						if (json_result.getInt("upload") == 1) {
							String downloadUrl = json_result.optString("downloadUrl");
							// 回调消息
							if (this.cb != null) {
								this.cb.callback("{\"code\":10, \"msg\": \"" + downloadUrl
										+ "\"}");
							}
							// 文件已上传，将标识符修改回False
							this.rflag = false;
							// 请求结果有效，但文件已上传
							result = 1;
						} else {
							// 此时可以进行文件分片上传
							JSONArray json_array = json_result
									.getJSONArray("fileChips");
							// 回调消息
							if (this.cb != null) {
								this.cb.callback("{\"code\":0, \"msg\": \"" + 0
										+ "\"}");
							}
							// One worker per entry in fileChips, each starting from its own chip
							// index. chipSize and totalSize arrive as strings and are parsed here,
							// so a non-numeric value throws NumberFormatException.
							Thread[] workers = new Thread[json_array.length()];
							UploadThread[] threads = new UploadThread[json_array
									.length()];
							// 每个分片，请求一次上传接口
							for (int i = 0; i < json_array.length(); i++) {
								// 初始化，启动上传对象
								threads[i] = new UploadThread(filename, json_array.getInt(i),Integer.parseInt(json_result.getString("chipSize")),
										Long.parseLong(json_result.getString("totalSize")), json_result.getString("uploadId"), json_result.getString("uploadUrl"), this.cb
										,outkey,fobj.getId(),videoName,id);
								// 将该上传对象，添加至上传列表；确保能够在随时停止上传任务
								uploadThreads.add(threads[i]);

								workers[i] = new Thread(threads[i]);
								workers[i].start();
							}
							// 等待所有的线程结束
							for (int i = 0; i < json_array.length(); i++) {
								// Blocks the caller until every worker returns. An interrupt
								// throws InterruptedException out of beginUpload while workers
								// keep running and rflag is still true.
								workers[i].join();
							}
							// 上传线程结束后,遍历上传任务，判断上传情况
							int errortimes = 0;
							for (int i = 0; i < json_array.length(); i++) {
								if (threads[i].getStatus() != 0) {
									errortimes = errortimes + 1;
								}
							}
							// An empty fileChips array gives 0 >= 0 and returns -7. One thread
							// ending with status 0 is enough to return 0. Threads stopped through
							// stopUpload also end with status 0.
							if (errortimes >= json_array.length()) {
								// 错误的切片数量，等于上传的切片总数量
								if (null != this.cb) {
									this.cb.callback("{\"code\":-30, \"msg\": \"failured\"}");
								}
								this.rflag = false;
								// 返回上传任务全部失败
								result = -7;
							} else {
								// 至少有一个任务上传成功
								this.rflag = false;
								result = 0;
							}

						}
					} else {
						// 获取上传信息失败...
						this.rflag = false;
						if (json_obj.has("msg")) {
							throw new UploadServerException(
									String.valueOf(this.code));
						} else {
							throw new UploadServerException(
									String.valueOf(this.code));
						}

					}
				}
			}
		}
		return result;
	}

	public ProcessCallback getProcessCallback() {
		return processCallback;
	}

	public void setProcessCallback(ProcessCallback processCallback) {
		this.processCallback = processCallback;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isRflag() {
		return rflag;
	}

	/**
	 * Bypasses the guards. Setting true makes the setters ignore changes and beginUpload return
	 * -1.
	 */
	public void setRflag(boolean rflag) {
		this.rflag = rflag;
	}

}
