/*
 * Writes a file or a directory tree into a new zip archive. zipPath opens the output chain and,
 * for a directory, adds each child with an empty base path. addToZip then recurses, with each
 * directory adding its name and '/' to the entry prefix, and addFileToZip writes one entry per
 * file. Empty directories produce no entries.
 */
package com.elrebex.base.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static void addToZip(File file, ZipOutputStream out, String basePath) throws IOException {
        if (file.isDirectory()) {
            addDirectoryToZip(file, out, basePath);
        } else {
            addFileToZip(file, out, basePath);
        }
    }

    private static void addDirectoryToZip(File dir, ZipOutputStream out, String basePath) throws IOException {
        if (!dir.exists()) {
            return;
        }

        File[] fs = dir.listFiles();
        for (int i = 0; i < fs.length; i++) {
            addToZip(fs[i], out, basePath + dir.getName() + "/");
        }
    }

    private static void addFileToZip(File file, ZipOutputStream out, String basePath) throws IOException {
        if (!file.exists()) {
            return;
        }

        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        try {
            ZipEntry entry = new ZipEntry(basePath + file.getName());
            // putNextEntry closes any previous entry, so no explicit closeEntry is needed between
            // files. Data is copied in 128 KB chunks.
            out.putNextEntry(entry);
            int count;
            byte[] data = new byte[1024 * 128];
            while ((count = bis.read(data, 0, 1024 * 128)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            bis.close();
        }
    }

    public static void zipPath(String sourceFilePath, String zipPath, boolean bestCompression) throws IOException {
        File sourceFile = new File(sourceFilePath);
        // A missing source returns without creating or deleting the zip file.
        if (!sourceFile.exists()) {//如果路径不存在
            return;
        }

        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            // Any existing file or directory at zipPath is removed first, so the archive is always
            // written fresh.
            FileUtils.deleteRecursively(zipFile.getAbsolutePath());
        }

        zipFile.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
        CheckedOutputStream cos = new CheckedOutputStream(fileOutputStream, new CRC32());
        ZipOutputStream zos = new ZipOutputStream(cos);
        try {
            if (bestCompression) {
                zos.setLevel(Deflater.BEST_COMPRESSION);// 设置压缩级别为最强压缩
            }

            if (sourceFile.isDirectory()) {
                for (File file : sourceFile.listFiles()) {
                    // The source directory itself is not part of the entry names, so zipping /x
                    // that holds a/b.txt produces "a/b.txt". Zipping a single file names its entry
                    // after that file.
                    addToZip(file, zos, "");
                }
            } else {
                addToZip(sourceFile, zos, "");
            }

            zos.flush();
        } finally {
            // Closing the ZipOutputStream finishes the archive and closes the checksum and file
            // streams beneath it.
            zos.close();
        }
    }

    public static void zipDirectory(String sourceFilePath, String zipPath, boolean bestCompression) throws IOException { zipPath(sourceFilePath, zipPath, bestCompression); }
}
