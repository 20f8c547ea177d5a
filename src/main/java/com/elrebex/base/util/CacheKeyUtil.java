/*
 * Builds and creates the on-device storage paths the app uses. Most methods only join strings over
 * PathConfig roots or the shared external Pictures, Movies and DCIM folders. Only createDir,
 * createAllDirs and the three get…SubDirectory methods touch the file system, and they create
 * missing folders with mkdirs. No separator is added before the appended part, so PathConfig roots
 * and rootDir arguments are expected to already end in one. createAllDirs is the bulk setup call;
 * the other path getters never create their targets.
 */
package com.elrebex.base.util;

import android.os.Environment;
import android.util.Log;

import com.elrebex.base.R;

import app.BaseApplication;
import app.PathConfig;

import java.io.File;

public class CacheKeyUtil {
    private static String TAG = "com.elrebex.base.util.z";

    /**
     * Platform separator, which is "/" on Android. It goes between external-storage roots, whose
     * toString has no trailing slash, and the appended name.
     */
    private static String SEPARATOR = File.separator;

    /**
     * mkdirs also creates any missing parents. Its boolean result is ignored, so a failed creation
     * is not reported to the caller. An existing path is left untouched and nothing is logged.
     */
    public static void createDir(String path) {
        File dir = new File(path);

        if (!dir.exists()) {
            Log.d(TAG, "create:" + path);
            dir.mkdirs();
        }
    }

    public static String getUserSubDirectory(String dir) {
        String result = PathConfig.imagesDir + dir + File.separator;
        createDir(result);
        return result;
    }

    public static String getLocalVideoSubDirectory(String dir) {
        // Creates the folder inline rather than through createDir, so no debug log is written.
        String result = PathConfig.localVideosDir + dir + "/";
        File file = new File(result);
        if (!file.exists()) {
            file.mkdirs();
        }
        return result;
    }

    public static String getMubanSubDirectory(String dir) {
        String result = PathConfig.zipDir + dir + File.separator;
        createDir(result);
        return result;
    }

    /**
     * Each createDir uses mkdirs, so every entry stands alone and the listed order is not needed
     * for parents to exist.
     */
    public static void createAllDirs() {
        createDir(PathConfig.rootDir);          //所有数据的存储根目录
        createDir(PathConfig.designDir);       //编辑和作品的存储根目录
        createDir(PathConfig.editDir);           //草稿箱
        createDir(PathConfig.worksDir);            //历史作品的存储根目录
        createDir(PathConfig.designCacheDir);           //编辑或历史作品导出之后缓存的存储根目录
        createDir(PathConfig.aiDir);            //ai数据存储目录
        createDir(PathConfig.paintingDir);              //AI画图片存储目录
        createDir(PathConfig.photo2cartoonDir);             //AI卡通画存储目录
        createDir(PathConfig.cacheRoot);                   //通用缓存的存储根目录
        createDir(PathConfig.jsonDir);                          //存储json数据的根目录
        createDir(PathConfig.filesDir);                             //存储所有文件的根目录
        createDir(PathConfig.textTemplateDir);
        createDir(PathConfig.localDesignDir);
        createDir(PathConfig.cropTempDir);                      //图片剪裁临时文件数
        createDir(PathConfig.tempDesignDir);
        createDir(PathConfig.tempDesignZipDir);

        //失败作品存储目录
        createDir(PathConfig.saveFailedDesignDir);

        //存储下载后的视频文件
        createDir(PathConfig.localVideosDir);

        //专辑压缩包存储目录
        createDir(PathConfig.zipDir);
        //专辑里的图片存储目录
        createDir(PathConfig.imagesDir);
        //本地的视频存储目录
        createDir(PathConfig.videosDir);

        //相机照片存储目录
        createDir(getCameraDirectory());
        //照片存储目录
        createDir(getPicturesDirectory());
        //视频存储目录
        createDir(getMoviesDirectory());
    }

    public static String getPublicDirectory(String rootDir) {
        return rootDir + String.format("public/");
    }

    /**
     * For example, rootDir "/r/" and userId 42 give "/r/42/".
     */
    public static String getUserDirectory(String rootDir, long userId) {
        return rootDir + String.format("%s/", userId);
    }

    public static String getPhotoPath(String fileName, boolean isPng) {
        return PathConfig.imagesDir + SEPARATOR + fileName + (isPng ? ".png" : ".jpg");
    }

    /**
     * 获取相机照片存储目录
     */
    public static String getCameraDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + SEPARATOR + "Camera";
    }

    /**
     * For example, userId 7, designId 8 and pageId 9 give rootDir + "user/7/design_new/8/9/". That
     * is the page folder under what getDesignNewDirectory returns for the same ids.
     */
    public static String getDesignDirectory(String rootDir, long userId, long designId, long pageId) {
        return rootDir + String.format("user/%s/design_new/%s/%s/", userId, designId, pageId);
    }

    /**
     * 获取设计历史作品缓存目录
     */
    public static String getCopyDirectory() {
        return PathConfig.designCacheDir + "copy/";
    }

    /**
     * Returns only the relative part, with a trailing separator: userId 7 and designId 8 give
     * "user/7/design/8/" on Android. The segment is "design", not "design_new".
     */
    private static String getUserDesignRelativePath(long userId, long designId) {
        return "user" + File.separator + userId + File.separator + "design" + File.separator + designId + File.separator;
    }

    /**
     * 获取照片存储路径
     *
     * @param fileName 文件名
     * @param isPng    是否是png格式
     */
    public static String getPicturePath(String fileName, boolean isPng) {
        return getPicturesDirectory() + SEPARATOR + fileName + (isPng ? ".png" : ".jpg");
    }

    /**
     * 获取视频存储路径
     */
    public static String getVideoPath(String fileName) {
        return getMoviesDirectory() + SEPARATOR + fileName + ".mp4";
    }

    /**
     * 获取设计存储路径
     */
    public static String getDesignNewDirectory(String rootDir, long userId, long designId) {
        return rootDir + String.format("user/%s/design_new/%s/", userId, designId);
    }

    /**
     * 获取照片存储目录
     */
    public static String getPicturesDirectory() {
        // Reads the app name resource through the application singleton, so that instance must
        // exist. getMoviesDirectory follows the same pattern.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + SEPARATOR + BaseApplication.getInstance().getString(R.string.app_name);
    }

    /**
     * uid 7 and did 8 give saveFailedDesignDir + "7/8/A/". getDirectoryB differs only in the last
     * segment, and getUserDesignDirectory puts the same ids under the "user/…/design/" layout
     * instead.
     */
    public static String getDirectoryA(long uid, long did) {
        return PathConfig.saveFailedDesignDir + uid + "/" + did + "/A/";
    }

    public static String getDirectoryB(long uid, long did) {
        return PathConfig.saveFailedDesignDir + uid + "/" + did + "/B/";
    }

    public static String getUserDesignDirectory(long uid, long did) {
        return PathConfig.saveFailedDesignDir + getUserDesignRelativePath(uid, did);
    }

    /**
     * 获取视频存储目录
     */
    public static String getMoviesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + SEPARATOR + BaseApplication.getInstance().getString(R.string.app_name);
    }

    /**
     * 通用缓存下的子目录，不存在则创建
     */
    public static String getSubDirectory(String dir) {
        String result = PathConfig.cacheRoot + dir + File.separator;
        createDir(result);
        return result;
    }

    /**
     * 以key区分的缓存目录，不存在则创建
     */
    public static String getDirectory(String key) {
        return getSubDirectory(key);
    }

    /**
     * 导出拷贝用的临时目录，不存在则创建
     */
    public static String getTempCopyDirectory(String dir) {
        String result = getCopyDirectory() + dir + File.separator;
        createDir(result);
        return result;
    }

    public static String getImagePath(String fileName, boolean isPng) {
        return getPhotoPath(fileName, isPng);
    }

    public static String getImageFilePath(String fileName, boolean isPng) {
        return getPhotoPath(fileName, isPng);
    }

    public static String getWorksPath(String rootDir, long userId, long designId) {
        return getDesignNewDirectory(rootDir, userId, designId);
    }

    public static String getUserSubDirectory(String rootDir, long userId, long designId) {
        return getDesignNewDirectory(rootDir, userId, designId);
    }
}
