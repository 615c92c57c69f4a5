/*
 * Reads a replay log made of marker lines: a title block between part_start_1 and part_end_1
 * holding one user JSON object per line, and a chat block opened by part_start_2 holding one chat
 * event JSON per line. getTitleSkipcount gives the character offset of the first chat line, and
 * getData starts from such an offset and returns the offset to pass to the next call. Offsets
 * count decoded characters plus one per line break.
 */
package com.ixdeto.sdk.ui.util;

import com.google.gson.Gson;
import com.ixdeto.sdk.ui.bean.ChatEvent;
import com.ixdeto.sdk.ui.bean.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class ReplayRead {
	/** title块的起始标记 */
	public static final String PART_START_1 = "part_start_1";
	/** title块的尾部标记 */
	public static final String PART_END_1 = "part_end_1";
	/** 聊天data块的起始标记 */
	public static final String PART_START_2 = "part_start_2";
	/** 聊天data块的结尾标记 */
	public static final String PART_END_2 = "part_end_2";
	/**
	 * Upper bound on lines consumed per getData call; the part_end_2 marker and unparseable lines
	 * count toward it too.
	 */
	public static final int READ_LINE_COUNT = 100;

	/**一次读取一定数量的聊天数据
	 * 
	 * @param file 所有数据的来源
	 * @param queue 数据存到队列里
	 * @return skip的数量
	 */
	public static long getData(long skipCharCount, File file, Queue<ChatEvent> queue) {
		FileReader mLogFileReader = null;
		BufferedReader mLogReader = null;
		long mReadedCharCount = 0;
		int mReadedLineCount = 0;
		if (file != null) {
			try {
				mLogFileReader = new FileReader(file);
				mLogReader = new BufferedReader(mLogFileReader);
				// skip counts decoded characters, not bytes, so the offset must come from
				// getTitleSkipcount or an earlier getData result.
				mLogReader.skip(skipCharCount);
				while (true) {
					String line = mLogReader.readLine();
					if (line != null) {
						mReadedCharCount += line.toCharArray().length;
						if (!line.equals(PART_END_2)) {
							try {
								ChatEvent data = new ChatEvent();
								Gson gson = new Gson();
								// A line that is not valid ChatEvent JSON throws and is dropped,
								// but its characters still advance the returned offset, so it is
								// not read again.
								data = gson.fromJson(line, ChatEvent.class);
								queue.add(data);
							} catch (Exception e) {
							}
						}
						mReadedLineCount++;
						if (mReadedLineCount >= READ_LINE_COUNT) {
							break;
						}
					} else {
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// After an I/O error the offset is returned unchanged, so the next call retries
				// the same position.
				return skipCharCount;
			} catch (IOException e) {
				e.printStackTrace();
				return skipCharCount;
			} finally {
				if (mLogFileReader != null) {
					try {
						mLogFileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mLogReader != null) {
					try {
						mLogReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Example: skip 50 and lines of 10, 20 and 5 chars return 50+35+3 = 88. At end of file, or
		// with a null file, no lines are read and the input offset comes back unchanged.
		return skipCharCount + mReadedCharCount + mReadedLineCount;
	}

	/** 读取标题块的用户信息
	 * @param file
	 * @param queue
	 * @return -1为失败，1为成功
	 */
	public static long getTitleData(File file, Map<String, UserInfo> queue) {
		FileReader mLogFileReader = null;
		BufferedReader mLogReader = null;
		int mReadedLineCount = 0;
		// Lines are ignored until part_start_1 is seen; after that each line up to part_end_1 is
		// one user object.
		boolean mFindStartPosition = false;
		if (file == null) {
			return -1;
		} else {
			try {
				mLogFileReader = new FileReader(file);
				mLogReader = new BufferedReader(mLogFileReader);
				mLogReader.skip(0);
				while (true) {
					String line = mLogReader.readLine();
					if (line != null) {
						if (mFindStartPosition) {
							if (line.equals(PART_END_1)) {
								break;
							}
							try {
								UserInfo data = new UserInfo();
								// Each of nickName, picture and uid is copied only when present; a
								// later line with the same uid replaces the earlier entry.
								JSONObject jsonObject = new JSONObject(line);
								if (jsonObject.has("nickName"))
									data.setUserName(jsonObject.getString("nickName"));
								if (jsonObject.has("picture"))
									data.setUserIconUrl(jsonObject.getString("picture"));
								if (jsonObject.has("uid"))
									data.setUserId(jsonObject.getString("uid"));
								queue.put(data.getUserId(), data);
							} catch (Exception e) {
							}
						} else {
							if (line.equals(PART_START_1)) {
								mFindStartPosition = true;
							}
						}
						mReadedLineCount++;
					} else {
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				if (mLogFileReader != null) {
					try {
						mLogFileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mLogReader != null) {
					try {
						mLogReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 1 is also returned when part_start_1 never appears, leaving the map untouched.
		return 1;
	}

	/**
	 * 获标题块跳过的个数
	 * @param file
	 * @return 不为-1则成功
	 */
	public static long getTitleSkipcount(File file) {
		int mReadedLineCount = 0;
		long mTitleCharCount = 0;
		FileReader mLogFileReader = null;
		BufferedReader mLogReader = null;
		if (file == null)
			return -1;
		else {
			try {
				mLogFileReader = new FileReader(file);
				mLogReader = new BufferedReader(mLogFileReader);
				while (true) {
					String line = mLogReader.readLine();
					if (line != null) {
						mTitleCharCount += line.toCharArray().length;
						if (line.equals(PART_START_2)) {
							break;
						}
						mReadedLineCount++;
					} else {
						break;
					}
				}
				// The extra one covers the marker's own break. Example: lines of 12, 20 and 10
				// chars and then part_start_2 (12) give 54+3+1 = 58.
				mTitleCharCount += mReadedLineCount + 1;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				if (mLogFileReader != null) {
					try {
						mLogFileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mLogReader != null) {
					try {
						mLogReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mTitleCharCount;
	}
}
