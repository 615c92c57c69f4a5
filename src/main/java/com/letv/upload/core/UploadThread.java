/*
 * Uploads the chips of one file on a worker thread. Each loop posts the current chip through
 * HttpOpt.doPOSTReal and parses the JSON reply. The server's reply picks the next chip index. The
 * loop ends when the server reports the file complete, returns code 2001, or the stop flag is
 * cleared. After join, the caller reads status: 0 for completion, 2001 or stop, and -1 for any
 * failure. setRun(false) may come from another thread; it also disconnects the file's connection
 * in the shared HttpOpt.hcMap, keyed by file name. HttpOpt reports sent byte counts back through
 * uploadedData.
 */
package com.letv.upload.core;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传线程任务
 */
public class UploadThread implements Runnable, HttpOpt.UploadedData {

    /**
     * 文件全路径名称
     */
    private String filename = null;
    /**
     * 文件分片索引
     */
    private long filechip = -1L;
    /**
     * 分片大小
     */
    private long chipsize = -1L;
    /**
     * 文件大小
     */
    private long totalsize = -1L;
    /**
     * 上传标识符
     */
    private String uploadid = null;
    /**
     * 上传地址
     */
    private String uploadurl = null;

    /**
     * 回调对象
     */
    private ICallBack cb = null;

    // 是否继续
    private boolean isRun = true;

    // 当前任务状态
    private int status = -1;
    /**
     * Start time of the current chip POST, used only for the elapsed-time log after each request.
     */
    private long start3;

    private String outkey;
    private String fileId;
    private String videoName;
    /**
     * Session identifier passed to doPOSTReal with every chip request.
     */
    private String id;

    /**
     * filechip arrives as an int and is widened to long. It is only the first chip to send,
     * because run() replaces it with the server's next index after each accepted chip.
     */
    public UploadThread(String filename, int filechip, long chipsize, long totalsize, String uploadid, String uploadurl, ICallBack cb
            , String outkey, String fileId, String videoName, String id) {
        this.filename = filename;
        this.filechip = filechip;
        this.chipsize = chipsize;
        this.totalsize = totalsize;
        this.uploadid = uploadid;
        this.uploadurl = uploadurl;
        this.cb = cb;

        this.isRun = true;

        this.outkey = outkey;
        this.fileId = fileId;
        this.videoName = videoName;
        this.id = id;
    }

    /**
     * Leaves every field at its -1 or null sentinel, so run() on such an object returns at once
     * with status still -1.
     */
    public UploadThread() {
        this.filename = null;
        this.filechip = -1L;
        this.chipsize = -1L;
        this.totalsize = -1L;
        this.uploadid = null;
        this.uploadurl = null;
        this.cb = null;

        this.isRun = true;
    }

    public boolean isRun() {
        return isRun;
    }

    /**
     * 设置是否继续执行 此处如果需要终止程序 将此处关闭；同时断开该文件的连接
     *
     * @param isRun
     */
    public void setRun(boolean isRun) {
        this.isRun = isRun;
        // hcMap is keyed by file name, so threads uploading the same file share one entry;
        // whichever connection is stored there is disconnected and removed.
        if (filename != null && HttpOpt.hcMap.containsKey(filename)) {
            Log.i("newLoad", "HttpOpt.hcMap.get(fileJobInfo.fname).disconnect()");
            HttpOpt.hcMap.get(filename).disconnect();
            HttpOpt.hcMap.remove(filename);
        }
    }

    public int getStatus() {
        return status;
    }

    // 上传对象当前进度
    private double progress;
    // 文件上传进度
    private long uploaded;

    @Override
    public void run() {

        // If any required field is missing or still -1, the thread exits without a request and
        // status keeps its initial -1, which the caller counts as a failed chip.
        if (this.filename == null || this.filename.equals("")
                || this.filechip == -1L || this.chipsize == -1L
                || this.totalsize == -1L || this.uploadid == null
                || this.uploadid.equals("") || this.uploadurl == null
                || this.uploadurl.equals("")) {
            return;
        }

        // 定义获取返回结果
        String strRet;
        // 分片上传失败之后，需要再次重试几遍
        // 如果重试之后，还是有问题，只能结束上传

        int retimes = 0;
        // retimes is shared by the empty-reply and error-code retry paths and is reset to 0 only
        // by a 2000/2002 reply.
        while (true) {
            // 已停止上传，结束当前任务
            if (!this.isRun) {
                // A stop request ends the task with status 0, so a stopped thread is not counted
                // as failed.
                this.status = 0;
                break;
            }
            try {
                start3 = System.currentTimeMillis();
                strRet = HttpOpt.doPOSTReal(this.uploadurl, this.filename,
                        this.filechip, this.chipsize, this.totalsize, this, this.id);

                long end = System.currentTimeMillis();
                Log.e("newLoad", "==上传单片时间===" + (end - start3));
                // An empty or null reply is retried immediately, with no delay. That allows up to
                // six attempts in all; after that the status becomes -1.
                if (null == strRet || strRet.equals("")) {
                    Log.i("newLoad", "BREFORE-------RETRY_TIME==============");
                    if (retimes < 5) {
                        Log.i("newLoad", "RETRY_TIME==============" + retimes);
                        ++retimes;
                        continue;
                    } else {
                        // 当前任务状态，失败
                        FileUtil.writeInFile("sockettimeout", -1);
                        this.status = -1;
                        break;
                    }
                } else {
                    // 处理上传结果...
                    JSONObject json_obj = new JSONObject(strRet);
                    JSONObject json_result;

                    // Codes 2000 and 2002 are both treated as an accepted chip.
                    if (json_obj.getInt("code") == 2000 || json_obj.getInt("code") == 2002) {
                        // 重置重新上传的次数...
                        retimes = 0;
                        // 请求成功，处理上传结果
                        json_result = json_obj.getJSONObject("result");

                        // A missing complete key counts as not complete, so the loop continues
                        // with the next chip.
                        if (json_result.has("complete")
                                && json_result.getBoolean("complete")) {// 文件已经全部上传

                            if (this.cb != null) {
                                this.cb.callback(new StringBuilder().append(
                                        "{\"code\":10, \"msg\": \"").append(json_result.getString("downloadUrl")).append("\"}").
                                        toString());
                            }

                            this.status = 0;
                            break;
                        } else {
                            // 当前线程，切片上传成功...
                            if (this.cb != null) {
                                this.cb.callback(new StringBuilder()
                                        .append("{\"code\":0, \"msg\": \"")
                                        .append(json_result.getString("progress"))
                                        .append("\"}").toString());
                            }
                            // A reply whose progress is -1.0 leaves both progress and filechip
                            // unchanged, so the next iteration posts the same chip again.
                            if (json_result.optDouble("progress") != -1.0) {
                                // 设置文件总进度
                                this.progress = json_result.optDouble("progress");
                                // 更新下一个待上传的分片索引
                                this.filechip = (json_result.getJSONArray("fileChips")
                                        .getInt(0));
                            }

                        }
                    } else if (json_obj.getInt("code") == 2001) {
                        // Code 2001 ends the task with status 0 after reporting failure to the
                        // callback.
                        if (null != this.cb) {
                            this.cb.callback("{\"code\":2001, \"msg\": \"failured\"}");
                        }
                        this.status = 0;
                        break;
                    } else {
                        // 当前任务，切片上传失败...
                        if (retimes < 10) {
                            ++retimes;
                            // Waits 1000 / 10 = 100 ms between attempts. Eleven error replies in a
                            // row reach the throw below.
                            Thread.sleep(1000 / 10);
                            continue;
                        } else {
                            // 重试10次还失败
                            FileUtil.writeInFile("uploaderror", "response:" + strRet + ",filename:" + this.filename + ",uploadid:" + this.uploadid);
                            if (json_obj.has("msg")) {
                                // The exception is caught by the UploadServerException handler in
                                // this method, which sets status -1 and ends the loop; nothing
                                // reaches the caller.
                                throw new UploadServerException("code:"
                                        + String.valueOf(json_obj.getInt("code")
                                        + " ") + json_obj.getString("msg"));
                            } else {
                                throw new UploadServerException(
                                        "code:"
                                                + String.valueOf(json_obj
                                                .getInt("code"))
                                                + " unknow error");
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                this.status = -1;
                e.printStackTrace();
                break;
            } catch (FileNotFoundException e) {
                this.status = -1;
                e.printStackTrace();
                break;
            } catch (IOException e) {
                // Network errors are not retried; the first IOException ends this chip's task with
                // status -1.
                Log.i("newLoad", "IOException-----------");
                FileUtil.writeInFile("IOException", -30);
                this.status = -1;
                e.printStackTrace();
                break;
            } catch (JSONException e) {
                this.status = -1;
                e.printStackTrace();
                break;
            } catch (UploadServerException e) {
                this.status = -1;
                Log.i("newLoad", "UploadServerException---------------");
                FileUtil.writeInFile("UploadServerException", -30);
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                this.status = -1;
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    public void uploadedData(long data) {
        // Runs only after a reply has set progress. It adds the bytes reported by HttpOpt to the
        // server's percentage of totalsize. Example: progress 50, totalsize 1000, data 100 gives
        // uploaded = 500 + 100 = 600.
        if (progress != 0) {
            uploaded = (long) (progress / 100 * totalsize)
                    + data;
            // The division is long integer division before widening to double, so 600 * 100 / 1000
            // gives 60.0 and any fraction is dropped.
            double percent = (uploaded * 100 / totalsize);
        }

    }

}
