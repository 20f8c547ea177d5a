/*
 * File-system helpers built on java.io: copying, moving and deleting files and directory trees,
 * reading and writing whole text files, measuring and formatting sizes, splitting paths and
 * clearing cache folders. Directory work recurses through copyDirectory, deleteRecursively and
 * getSize, and moveFile chains a directory copy with a recursive delete. Most methods report
 * failure through a boolean or an empty result, but copyDirectory and copyFileToDirectory let
 * IOException propagate. The many one-line methods near the end forward to these.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.PathConfig;

public class FileUtils {
    public static String getPhotoProviderAuthority(Context context) {
        // The authority is the package name plus a fixed suffix, so "com.example.app" gives
        // "com.example.app.provider.PhotoFileProvider".
        String packageName = context.getApplicationInfo().packageName;
        return packageName + ".provider.PhotoFileProvider";
    }

    /**
     * 移动目录
     *
     * @param sourcePath 源路径
     * @param targetPath 目标路径
     * @return 移动是否成功
     */
    public static boolean moveFile(String sourcePath, String targetPath) throws IOException {
        // The source is deleted only after copyDirectory reports success. copyDirectory returns
        // false for anything but an existing directory, so a plain-file source is neither copied
        // nor deleted and the result is false.
        if (copyDirectory(sourcePath, targetPath)) {
            return deleteRecursively(sourcePath);
        }

        return false;
    }

    /**
     * 删除目录
     *
     * @param path 路径
     * @return 是否删除成功
     */
    public static boolean deleteRecursively(String path) {
        File file = new File(path);

        if (!file.exists()) {
            // A path that is already absent counts as deleted, so repeated calls keep returning
            // true.
            return true;
        }

        // 普通文件
        if (file.isFile()) {
            return file.delete();
        }

        // 如果是目录则递归删除子目录和文件
        if (file.isDirectory() && file.list() != null) {
            boolean result = true;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Results are ANDed instead of returning on the first failure. Every child is
                    // still attempted, and one undeletable entry makes the whole call false.
                    result &= deleteRecursively(child.getAbsolutePath());
                }
            }

            // 删除目录本身
            result &= file.delete();
            return result;
        }

        // Reached when a directory cannot be listed, for example after an I/O error; nothing is
        // deleted in that case.
        return false;
    }

    /**
     * 复制文件
     *
     * @param sourcePath 源路径
     * @param targetPath 目标路径
     * @return 复制是否成功
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean fSuccess = true;

        try {
            fis = new FileInputStream(sourcePath);
            // The target is created or truncated, and its parent directory must already exist. Any
            // IOException while opening or copying makes the result false after both streams are
            // closed.
            fos = new FileOutputStream(targetPath);

            byte[] buffer = new byte[1024 * 8];
            int readSize = -1;
            while ((readSize = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readSize);
            }
        } catch (IOException e) {
            fSuccess = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fSuccess;
    }

    /**
     * 复制文件夹
     *
     * @param srcPath       源路径
     * @param targetPath    目标路径
     * @param copyFileDirFilter 过滤器
     * @return 是否复制成功
     */
    public static boolean copyDirectory(String srcPath, String targetPath, FileFilter copyFileDirFilter) throws IOException {
        if (TextUtils.isEmpty(srcPath)) {
            return false;
        }

        File sourceDir = new File(srcPath);
        if (sourceDir.exists() && sourceDir.isDirectory()) {
            File destDir = new File(targetPath);
            if (!destDir.exists()) {
                if (!destDir.mkdirs()) {
                    return false;
                }
            }

            for (File file : sourceDir.listFiles()) {
                // The filter is checked for subdirectories as well as files, so rejecting a
                // directory skips its whole subtree.
                if (copyFileDirFilter != null && !copyFileDirFilter.accept(file)) {
                    continue;
                }

                if (file.isFile()) {
                    copyFileToDirectory(file.getAbsolutePath(), destDir.getAbsolutePath());
                } else if (file.isDirectory()) {
                    // Each subdirectory is copied into a same-named child of destDir, and the
                    // filter is passed down. The outer call returns true once the loop ends,
                    // whatever the nested calls return.
                    copyDirectory(file.getAbsolutePath(), destDir.getAbsolutePath() + File.separator + file.getName(), copyFileDirFilter);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * 拷贝文件
     *
     * @param fileFullPath ：待拷贝文件的完整路径
     * @param destDir      ：目标文件夹
     */
    public static void copyFileToDirectory(String fileFullPath, String destDir) throws IOException {
        File destFolder = new File(destDir);
        if (!destFolder.exists()) {
            // mkdir creates only the last path element, so the parent of destDir must already
            // exist.
            destFolder.mkdir();
        }

        File source = new File(fileFullPath);

        // The copy keeps the source file name and overwrites any file of that name already in
        // destDir.
        String dest = destDir + "/" + source.getName();

        InputStream is = new FileInputStream(source);
        try {
            OutputStream os = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                // The nested finally blocks close the output before the input, and the input is
                // closed even when opening the output fails.
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * 判断某个路径下是否存在某个文件
     */
    public static boolean exists(String fileName) {
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            // Any exception raised while checking the path is treated as the file not existing.
            return false;
        }
        return true;
    }

    /**
     * 递归遍历赋值
     *
     * @param srcDirPath 源文件夹
     * @param destDirPath 目标文件夹
     */
    public static boolean copyDirectory(String srcDirPath, String destDirPath) throws IOException {
        return copyDirectory(srcDirPath, destDirPath, null);
    }

    /**
     * 把文本写入target目录下的对应文件如（template.json）
     *
     * @param text       文本内容
     * @param targetFile 指定的文件
     */
    public static boolean writeStringToFile(String text, File targetFile) {
        if (!TextUtils.isEmpty(text) && targetFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(targetFile);
                try {
                    // getBytes uses the platform default charset, which is UTF-8 on Android. An
                    // empty text returns false without creating or truncating the file.
                    fos.write(text.getBytes());
                    fos.flush();
                } finally {
                    fos.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 把文本写入指定路径的文件中
     *
     * @param text 文本内容
     * @param path 文件路径
     */
    public static boolean writeStringToPath(String text, String path) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(path)) {
            File saveFile = new File(path);
            return writeStringToFile(text, saveFile);
        }

        return false;
    }

    /**
     * 从文件中读取字符串
     *
     * @param file 文件
     * @return 读取的字符串
     */
    public static String readFileToString(File file) {
        BufferedReader reader = null;
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = new FileInputStream(file);

            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and the lines are joined with nothing between
                // them, so a file holding "a\nb" yields "ab". On failure, whatever was read so far
                // is returned, which may be "".
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * 清空文件夹下的所有文件
     *
     * @param folderPath：文件夹路径
     */
    public static boolean clearDirectory(String folderPath) {
        File folder = new File(folderPath);

        if (!folder.exists()) {
            return false;
        }

        if (folder.isDirectory() && folder.list() != null) {
            File[] files = folder.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    // Only plain files directly inside the folder are removed; subdirectories and
                    // their contents stay. The result is true even if some deletes fail.
                    file.delete();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(String path) {
        FileChannel fc = null;
        long size = 0;
        try {
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                FileInputStream fis = new FileInputStream(f);
                fc = fis.getChannel();
                // A missing path, a directory or a file that cannot be opened all give 0.
                size = fc.size();
            } else {
                Log.e("FileUtil", "file doesn't exist or is not a file");
            }
        } catch (FileNotFoundException e) {
            Log.e("FileUtil", e.getMessage());
        } catch (IOException e) {
            Log.e("FileUtil", e.getMessage());
        } finally {
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException e) {
                    Log.e("FileUtil", e.getMessage());
                }
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param fileS 文件大小(byte)
     */
    public static String formatFileSize(long fileS) {
        if (fileS <= 0) {
            return "0B";
        }

        // Units step by 1024 with two fixed decimals. For example, 512 gives "512.00B", 1536 /
        // 1024 = 1.5 gives "1.50KB", and 1048576 gives "1.00MB".
        NumberFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        int nIndex = filePath.lastIndexOf(File.separator);
        if (nIndex != -1) {
            // Returns the text after the last separator, so "/a/b.txt" gives "b.txt". A path with
            // no separator gives "" instead of the path itself.
            return filePath.substring(nIndex + 1);
        }

        return "";
    }

    public static String getParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        String separator = File.separator;
        int nIndex = filePath.lastIndexOf(separator);
        if (nIndex != -1) {
            // The trailing separator is kept, so "/a/b.txt" gives "/a/".
            return filePath.substring(0, nIndex) + separator;
        }

        return "";
    }

    public static boolean fileExists(String path) { return exists(path); }

    public static boolean isFileExist(String path) { return exists(path); }

    public static boolean isFileExists(String path) { return exists(path); }

    public static boolean delete(String path) { return deleteRecursively(path); }

    public static boolean deleteFile(String path) { return deleteRecursively(path); }

    public static boolean deletePath(String path) { return deleteRecursively(path); }

    public static boolean deleteDir(String path) { return deleteRecursively(path); }

    public static boolean deleteDirectory(String path) { return deleteRecursively(path); }

    public static boolean copyFileSafe(String sourcePath, String targetPath) { return copyFile(sourcePath, targetPath); }

    public static boolean writeText(String text, String path) { return writeStringToPath(text, path); }

    public static String readText(File file) { return readFileToString(file); }

    public static String readFile(File file) { return readFileToString(file); }

    public static String readString(File file) { return readFileToString(file); }

    public static String readStringFromFile(File file) { return readFileToString(file); }

    public static String getDirPath(String filePath) { return getParentPath(filePath); }

    public static String formatSize(long size) { return formatFileSize(size); }

    /**
     * 文件存在且能解析出图片尺寸
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path) || !exists(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read and no pixel memory is allocated. A file
        // that cannot be decoded leaves the dimensions non-positive and is rejected.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 文件或目录（含子目录）的总大小
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // A directory's size is the recursive sum of its children's lengths; a directory that
        // cannot be listed contributes 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 清理缓存：清空应用缓存目录和临时设计目录下的内容
     */
    public static void clearCache(Context context) {
        // Only the contents are deleted, so the cache directory and the temp design directory
        // themselves remain. A directory that is missing or cannot be listed returns null and is
        // skipped.
        for (File dir : new File[]{context.getCacheDir(), new File(PathConfig.tempDesignDir)}) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file.getPath());
                }
            }
        }
    }
}
