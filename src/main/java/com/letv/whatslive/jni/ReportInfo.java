/*
 * Plain public fields with no logic: each holds what the native side last wrote, and zero until it
 * writes.
 */
package com.letv.whatslive.jni;

/**
 * 推流统计，由 LetvRecorderJNI.getReportInfo 填写
 */
public class ReportInfo {
	public long frame_all_count;
	public long frame_loss_count;
	public long video_total_frame;
	public long audio_total_frame;
	public long push_total_bytes;
	/** 秒 */
	public long push_total_time;
	public long startup_send_Time;
	public long startup_prepare_time;
	public long send_first_frame_time;
}
