/*
 * Downloads files with OkDownload and fetches remote text or header data over HTTP, reporting back
 * through the two callback interfaces declared here. downloadFile and downloadFiles split each
 * full file path into a parent folder and a file name via FileUtils, build single-connection
 * DownloadTask objects and enqueue them, so both return at once and report progress and the end
 * later through ProgressCallback. requestString uses the one shared static OkHttpClient and hands
 * its result to ResultCallback on the main thread through BaseApplication. getContentLength blocks
 * on the network, so it has to be called off the main thread.
 */
package com.elrebex.base.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.BaseApplication;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载工具类
 */
public class FileDownloader {
    private static final String TAG = "h";
    /**
     * Shared by every requestString call; OkHttpClient is meant to be reused, so all calls share
     * its connection pool and threads.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    //下载进度及完成监听器
    public interface ProgressCallback {
        /**
         * Receives a fraction from 0 to 1: bytes received for downloadFile, tasks ended for
         * downloadFiles.
         */
        void onProgress(float progress);

        /**
         * Called once at the end; in downloadFiles it takes the place of the last onProgress call.
         */
        void onFinished(boolean success);
    }

    //下载完成监听器
    public interface ResultCallback {
        /**
         * result is the response body, or an empty string for a null url or a network failure;
         * success is true only for a 2xx status.
         */
        void onResult(boolean success, String result);
    }

    /**
     * 下载多个文件
     */
    public static void downloadFiles(List<String> urls, List<String> filePaths, ProgressCallback callback) {
        // Null lists or lists of different sizes return without calling any callback.
        if (urls == null || filePaths == null || urls.size() != filePaths.size()) {
            return;
        }
        List<DownloadTask> taskList = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // Index i pairs each url with the path at the same index, which is why the two list
            // sizes must match.
            String folder = FileUtils.getParentPath(filePaths.get(i));
            String filename = FileUtils.getFileName(filePaths.get(i));
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(folder) || TextUtils.isEmpty(filename)) {
                continue;
            }
            // Each task is built with one connection; lists that hold an empty url, folder or
            // file name after splitting skip that entry, so the task count can be lower than
            // urls.size().
            DownloadTask task = new DownloadTask.Builder(url, folder, filename).setConnectionCount(1).build();
            taskList.add(task);
        }

        // total counts only the tasks that were built, so skipped entries do not hold back
        // completion.
        final int total = taskList.size();
        // One-element arrays let the anonymous listener update these counters, since captured
        // locals must be effectively final.
        final int[] count = new int[]{0};
        final boolean[] hasFail = new boolean[]{false};
        DownloadTask[] taskArray = new DownloadTask[total];
        taskList.toArray(taskArray);
        DownloadTask.enqueue(taskArray, new DownloadListener2() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // Every task end counts toward total, whatever its cause.
                count[0]++;
                // Success is judged by whether the target file exists, not by EndCause, so any
                // task that leaves its file on disk counts as done.
                if (!task.getFile().exists()) {
                    hasFail[0] = true;
                }

                // Example with four tasks: ends one to three report 0.25, 0.5 and 0.75, and the
                // fourth calls onFinished instead of reporting 1.0.
                if (count[0] >= total) {
                    if (callback != null) {
                        callback.onFinished(!hasFail[0]);
                    }
                } else {
                    if (callback != null) {
                        callback.onProgress(count[0] * 1.0f / total);
                    }
                }
            }
        });
    }

    /**
     * 下载文件
     */
    public static void downloadFile(String url, String filePath, ProgressCallback callback) {
        // Empty input returns silently, with no callback.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        String folder = FileUtils.getParentPath(filePath);
        String filename = FileUtils.getFileName(filePath);
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(filename)) {
            return;
        }

        // Progress is reported at most every 100 ms over one connection, and the task is enqueued
        // with this listener.
        new DownloadTask.Builder(url, folder, filename).setMinIntervalMillisCallbackProcess(100).setPassIfAlreadyCompleted(false).setConnectionCount(1).build().enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Fraction of bytes received; for example, 2,500,000 of 10,000,000 gives 0.25.
                if (callback != null) {
                    callback.onProgress(currentOffset * 1.0f / totalLength);
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model info) {
                // Only a COMPLETED end counts as success; an error, a cancel or any other cause
                // reports false.
                if (callback != null) {
                    callback.onFinished(EndCause.COMPLETED == cause);
                }
            }
        });
    }



    /**
     * 同步获取网络资源的Content-Length
     */
    @WorkerThread
    public static int getContentLength(String urlStr) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed string leaves url null, and the method returns 0, the same value as a
        // connection failure.
        if (url == null) {
            return 0;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            // getContentLength returns -1 when the header is missing or unknown; the connection is
            // disconnected once the length has been read.
            return con.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after an IOException.
        return 0;
    }

    /**
     * 获取远程数据
     *
     * @param urlStr   url地址
     */
    public static void requestString(String urlStr, ResultCallback callback) {
        // A null url is answered at once on the caller's thread, not posted to the main thread.
        if (null == urlStr) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        // Request.Builder.url throws IllegalArgumentException for a non-null string that is not an
        // http or https URL, before any callback runs.
        Request request = new Request.Builder().url(urlStr).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    BaseApplication.getInstance().runOnMainThread(() -> {
                        callback.onResult(false, "");
                    });
                }
                // String.valueOf turns a null exception message into the text "null"; the log call
                // runs on the network thread after the callback has been posted.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread before posting; only a 2xx HTTP status is
                // passed on as success.
                boolean success = response.isSuccessful();
                String body = response.body().string();
                if (callback != null) {
                    BaseApplication.getInstance().runOnMainThread(() -> {
                        callback.onResult(success, body);
                    });
                }
            }
        });
    }
}
