/*
 * Downloads a zip of favor icon images on a background thread, checks its MD5 against the expected
 * value, extracts its png and jpg entries into a timestamped folder, and saves that folder path
 * under the MD5 key. isExistFavorFolder reads the saved path, so calling it first avoids a repeat
 * download. Results go through the static callBack field: downloadFavorIcon sets it and upZipFile
 * reads it, so a callback given to one download is also used by later calls that pass null.
 * setFavorIcon gives a ChatView a provider that decodes a local folder's files into bitmaps when
 * asked.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.file.zip.ZipEntry;
import com.file.zip.ZipFile;
import com.letv.component.upgrade.utils.MD5Util;
import com.ixdeto.sdk.ui.view.ChatView;
import com.ixdeto.sdk.ui.view.FavorLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class FavorIconUtils {
    /**
     * Shared by every download and replaced only when a non-null callback is passed; upZipFile
     * reports completion through it, and downloadFavorIcon reports errors through it.
     */
    static FavorCallBack callBack=null;

    /**
     * 判断是否存在点赞图标文件夹
     */
    public static boolean isExistFavorFolder(String likeIconMd5, Context context){
        // Reads the path that upZipFile saved under this MD5 key, with an empty string when
        // nothing was saved.
        String filesPath=PreferenceUtil.getString(likeIconMd5,"",context);
        if(!TextUtils.isEmpty(filesPath)){
            File file=new File(filesPath);
            if(file!=null&&file.exists()){
                // An existing but empty folder counts as absent, so the caller downloads again.
                if(file.listFiles().length>0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 下载点赞图标
     */
    public static void downloadFavorIcon(final String likeIconUrl, final String likeIconMd5
            , final Context context, final FavorCallBack favorCallBack){
        // Returns at once; both callback methods run on this worker thread, not on the caller's
        // thread.
        new Thread(){
            @Override
            public void run() {
                // A null argument keeps whatever callback an earlier call stored.
                if(favorCallBack!=null){
                    callBack=favorCallBack;
                }
                // An empty URL reports an error without making any network request.
                if(TextUtils.isEmpty(likeIconUrl)){
                    if(callBack!=null){
                        callBack.FavorDownloadError();
                    }
                }else{
                    /** 下载点赞图标 */
                    String rootName = "favorIcon";
                    String rootPath = null;
                    // Uses the external root folder when an sd card is present, otherwise an
                    // app-private directory from Context.getDir.
                    if (Utils.isSdcardExist()) {
                        rootPath = LiveConstants.rootFolder + "/" + rootName;
                    } else {
                        rootPath = context.getDir(rootName, Context.MODE_PRIVATE).getAbsolutePath();
                    }
                    File rootFile = new File(rootPath);
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }
                    // One timestamp names both the zip and its extraction folder, e.g. 42 gives
                    // icon_zip_42 and icon_42 under rootPath.
                    long timeStamp=System.currentTimeMillis();
                    String fileFloder = "icon_" + timeStamp;
                    String fileName="icon_zip_" + timeStamp;
                    File file=new File(rootFile.getAbsolutePath() + File.separator + fileName);

                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        URL url = new URL(likeIconUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // getResponseCode sends the request; any status other than 200 reaches the
                        // throw below and is reported as an error.
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            fos = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            // Flushing before hashing ensures every downloaded byte is in the file
                            // that fileMd5 reads.
                            fos.flush();
                            is.close();
                            //MD5校验
                            String md5=MD5Util.fileMd5(file);
                            // An empty hash or one that differs from likeIconMd5 aborts before
                            // extraction, so no folder path is saved.
                            if(TextUtils.isEmpty(md5)||!md5.equals(likeIconMd5)){
                                throw new Exception("MD5不匹配");
                            }else{
                                //解压文件
                                upZipFile(file,rootPath+File.separator+fileFloder, likeIconMd5, context);
                            }
                        } else {
                            throw new Exception("状态码错误");
                        }
                    } catch (Exception e) {
                        // Catches network, hash and extraction failures, including those rethrown
                        // by upZipFile, and turns them all into FavorDownloadError.
                        e.printStackTrace();
                        if(callBack!=null){
                            callBack.FavorDownloadError();
                        }
                    } finally {
                        // Runs on every path, so the streams are released even when an exception
                        // skipped the normal close.
                        if (null != is) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 解压文件
     */
    public static void upZipFile(File file, String unZipPath,String likeIconMd5,Context context) throws Exception {
        // Deletes the zip, saves the folder path and reports completion only after all entries are
        // extracted; any exception is rethrown without calling the callback.
        ZipFile zfile = null;
        try {
            File zipF = new File(unZipPath);
            if (!zipF.exists()) {
                zipF.mkdirs();
            }
            // Entry names in the archive are decoded with the GBK charset.
            zfile = new ZipFile(file, "GBK");
            Enumeration<ZipEntry> zList = zfile.getEntries();
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                // f serves only to read the entry's last name component, e.g. entry a/b/x.png
                // gives x.png.
                File f=new File(unZipPath + File.separator + ze.getName());
                // only png/jpg entries are extracted, flattened directly into unZipPath
                if(!ze.isDirectory()){
                    if (f.getName().endsWith(".png")||f.getName().endsWith(".jpg")) {
                        File f1 = new File(unZipPath + File.separator + f.getName());
                        // Two entries with the same file name in different folders share one
                        // target, so the later entry overwrites the earlier.
                        if (!f1.exists()) {
                            f1.createNewFile();
                        }
                        InputStream is = zfile.getInputStream(ze);
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f1));
                            try {
                                int len = -1;
                                while ((len = is.read(buf)) > 0) {
                                    bos.write(buf, 0, len);
                                }
                                bos.flush();
                            } finally {
                                bos.close();
                            }
                        } finally {
                            is.close();
                        }
                    }
                }
            }
            // The zip is removed only after a full extraction; if an entry fails, the exception
            // skips this line and the zip stays.
            file.delete();
            // The path is saved before the callback fires, so isExistFavorFolder already sees it
            // when FavorDownloadComplete runs.
            PreferenceUtil.putString(likeIconMd5,unZipPath,context);
            if(callBack!=null){
                callBack.FavorDownloadComplete(unZipPath);
            }
        } catch (Exception e) {
            // Rethrowing lets downloadFavorIcon's catch report the failure through
            // FavorDownloadError.
            throw e;
        } finally {
            if (null != zfile) {
                try {
                    // Close failures are ignored so they cannot hide the result or the rethrown
                    // exception.
                    zfile.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * FavorDownloadComplete receives the extraction folder path; FavorDownloadError carries no
     * detail about the cause.
     */
    public interface FavorCallBack{
        void FavorDownloadComplete(String filesPath);
        void FavorDownloadError();
    }

    /**
     * Creates baseDir if needed and returns a File for the name inside it; the file itself is not
     * created.
     */
    public static File getRealFileName(String baseDir,String absFileName){
        File dir = new File(baseDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return new File(dir.getAbsolutePath() + File.separator + absFileName);
    }

    /**
     * Does nothing for a null view; files are read only when FavorLayout calls initFavorDrawables,
     * not at registration.
     */
    public static void setFavorIcon(ChatView mChatView, final String localFavorPath, final Context context){
        if(mChatView!=null){
            mChatView.setRegisterFavorDrawables(new FavorLayout.RegisterFavorDrawables(){
                @Override
                public List<Bitmap> initFavorDrawables() {
                    File filesFile=new File(localFavorPath);
                    // Returns null rather than an empty list when the folder is missing or empty.
                    if(filesFile!=null&&filesFile.exists()&&filesFile.listFiles().length>0){
                        int iconCount=filesFile.listFiles().length;
                        List<Bitmap> drawables = new ArrayList<Bitmap>();
                        File iconFile[]=filesFile.listFiles();
                        for(int i=0;i<iconCount;i++){
                            // Subdirectories are skipped, and a decode failure on one file does
                            // not stop the others.
                            if(iconFile[i]!=null&&iconFile[i].isFile()){
                                try{
                                    drawables.add(BitmapFactory.decodeFile(iconFile[i].getAbsolutePath()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        return drawables;
                    }else{
                        return null;
                    }
                }
            });
        }
    }
}
