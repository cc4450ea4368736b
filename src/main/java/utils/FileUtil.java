/*
 * Builds the app's storage paths and reads and writes text files there. The data folder is
 * external app storage when available and internal storage otherwise; images, text and drafts each
 * get a fixed subfolder, and files are named by a URL's hashCode or by an MD5Util digest. init
 * must run before anything else, because every path comes from the Context it stores. Writers call
 * createFile first and then overwrite the file; readTxt decodes with the same platform default
 * charset that the writers encode with.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class FileUtil {

    /**
     * Set only by init. Every method that touches storage dereferences it, so a call before init
     * throws NullPointerException.
     */
    private static Context context;

    public static void init(Application mcApplaction) {
        context = mcApplaction;
    }
    /*
  * 获取数据目录
  * */

    @SuppressLint("NewApi")
    public static File getDataDir() {
        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files folder is used in that case.
        File file = context.getExternalFilesDir("");
        if (file == null) {
            file = context.getFilesDir();
        }
        return file;
    }

    /*
    * 获取图片目录
    * */
    public static String getImageDataDir() {
        File file = context.getExternalFilesDir("");
        if (file == null) {
            file = context.getFilesDir();
        }
        return file.getPath()+"/image";
    }
    public static String getTextDataDir() {
        File file = context.getExternalFilesDir("");
        if (file == null) {
            file = context.getFilesDir();
        }
        return file.getPath()+"/text";
    }
    /*
  * 获取Cache文件
  * */
    public static File getCacheFile() {
        // May be null when external storage is unavailable, because there is no fallback here as
        // there is in getDataDir. getContentCacheFile gives the internal cache.
        return context.getExternalCacheDir();
    }
    
    public static  File getContentCacheFile(){
    	return context.getCacheDir();
    }
    /*
    * 获取图片存放路径
    * */
    public static String getImgPath(String imageUrl) {
        // The file name is the URL's String.hashCode, so the same URL always gives the same path.
        // For example "abc" hashes to 96354, giving <data>/image/96354.JPEG, and a negative hash
        // keeps its minus sign. Unlike getImgPath2, this creates the folder and an empty file
        // before returning.
        String imgPath = getDataDir().getPath() + "/image/" + imageUrl.hashCode()+".JPEG"  ;
        createFile(imgPath);
        return imgPath;
    }
    /*
   * 获取图片路径
   * */
    public static String getImgPath2(String imageUrl) {
        return getDataDir().getPath() + "/image/" + imageUrl.hashCode()+".JPEG"  ;
    }
    /*
        * 获取语音存放路径
        * */
    public static String getVoicePath(String voiceUrl) {
        return getDataDir().getPath() + "/" + voiceUrl.hashCode() + ".mp3";
    }

    /*
        * 获取文本存放路径
        * */
    public static String getTxtPath(String txt) {
        return getDataDir().getPath() + "/text/" + txt;
    }
    
    public static String getDaftPath(String txt) {
        return getDataDir().getPath() + "/draft/" + txt;
    }
    
    /*
    * 获取GIF存放路径
    * */
    public static String getGifPath(String imageUrl) {
        return getDataDir().getPath() + "/" + imageUrl.hashCode() + ".gif";
    }
    /*
     *获取HTML目录
     */
        public static String getHtml() {
            return getDataDir().getPath() + "/article.html";
        }

    /**
     * The name is the MD5Util digest of time followed by uid, so a given pair always yields the
     * same .txt name, for use with getTxtPath.
     */
    public static String getTxtName(String time,String uid) {
        return  MD5Util.getMD5String(time+uid)+ ".txt";
    }
    public static String getArticleContent(String id) {
        return  MD5Util.getMD5String(id)+ ".txt";
    }
    public static String getXmlPath() {
        return getDataDir().getPath() + "/connector.xml";
    }
    /*
    * 获取Apk文件存放路径
    * */
    public static String getApkPath(String imageUrl) {
        return getDataDir().getPath() + "/" + imageUrl.hashCode() + ".apk";
    }
    /*
    * 创建文件，并且会自动创建文件夹
    * */
    public static void createFile(String fileName) {
        File file = new File(fileName);
        // getParentFile is null for a path with no folder part, so fileName must contain a
        // separator. A failed creation is only logged, and the caller then fails when it opens the
        // file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
    }
    
    /*
     *创建HTML文件并返回 
     */
    public static File getHtmlFile() {
    	File file = new File(getHtml());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return file;
        }
    	return file;
    }
    
    public static  void writeHtml(String articleContent){
    	 createFile(getHtml());
		// Opening the stream truncates any earlier article, and the text is encoded in the
		// platform default charset.
		try (FileOutputStream os = new FileOutputStream(getHtml())) {
			os.write(articleContent.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
  

    public static void saveTxt(String name, String content) throws Exception {
        name.getBytes("utf-8");
        createFile(getTxtPath(name));
        // Overwrites any file of that name in the text folder. Write errors are thrown to the
        // caller, whereas writeHtml only logs them.
        try (FileOutputStream os = new FileOutputStream(getTxtPath(name))) {
            os.write(content.getBytes());
        }
    }
  
    public static void saveDraft(String name, String content) throws Exception {
        name.getBytes("utf-8");
        createFile(getDaftPath(name));
        try (FileOutputStream os = new FileOutputStream(getDaftPath(name))) {
            os.write(content.getBytes());
        }
    }
     public static String readTxt(String path) throws Exception {
         File file = new File(path);
         ByteArrayOutputStream bao = new ByteArrayOutputStream();
         try (FileInputStream in = new FileInputStream(file)) {
             byte[] bytes = new byte[1024];
             int len=0;
             // Copies in 1 KB chunks until read returns -1. The whole file is held in memory and
             // decoded with the platform default charset, which matches how saveTxt and saveDraft
             // encode.
             while ((len = in.read(bytes)) != -1) {
                 bao.write(bytes, 0, len);
             }
         }
         bao.close();
         return bao.toString();
     }
    
    
    /*
     * 获取SD卡路径
     */
    public static String getSdCardPath() {
    	// The root of shared external storage, not the app-specific folder that getDataDir
    	// returns.
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Writes a downloaded body to path, creating its folder. A failed write is only logged.
     */
    public static void saveBody(ResponseBody body, String path) {
        createFile(path);
        try (InputStream in = body.byteStream(); FileOutputStream os = new FileOutputStream(path)) {
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
