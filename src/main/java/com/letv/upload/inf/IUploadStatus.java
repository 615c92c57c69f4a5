package com.letv.upload.inf;

/**
 * Codes run from 400 to 412 and are compared with ==, so every value must stay distinct.
 */
public interface IUploadStatus
{
	int STATUS_NONE = 400; // 未上传
	
	int STATUS_INIT = 401; // 初始化
	
	int STATUS_WAIT = 402; // 等待
	
	int STATUS_RUNNING = 403; // 运行中

	int STATUS_RUN_WAIT = 404;// 运行暂停

	int STATUS_COMPLETE = 405; // 运行完成
	
	int STATUS_PAUSE = 406; // 暂停
	
	int STATUS_FILE_NOT_EXIST = 407; // 文件不存在
	
	int STATUS_NO_NET = 408; // 无网络
	
	int STATUS_SDCARD_LOWER = 409; // 存储卡空间不足
	
	int STATUS_UNKNOW_ERROR = 410; // 未知错误

	int STATUS_SUB_INFO_ERROR = 411; //补充信息错误
	
	int STATUS_SUB_INFO_OK = 412; //补充信息成功
}
