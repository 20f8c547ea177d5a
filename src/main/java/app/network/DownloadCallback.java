/*
 * Saves a Retrofit download response to a file path and reports its progress through hooks that
 * run on the main thread. Retrofit delivers the result to onResponse or onFailure, and the body is
 * copied to disk. The outcome is posted to the main-looper handler as start, progress, success,
 * error and end messages. As a ResponseBody, this class also wraps the body given to
 * setSourceBody, so reads through source() count bytes and post progress. The handler reads the
 * shared fields progress, totalLength, finished and errorMessage when it handles each message, not
 * when the message is sent.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadCallback extends ResponseBody implements Callback<ResponseBody> {
    private BufferedSource bufferedSource;
    private ResponseBody sourceBody;

    private String filePath;

    private Call<ResponseBody> callback;

    private boolean finished;

    private float progress;

    private long totalLength;

    private String errorMessage;

    /**
     * These final ints have constant initializers, so they are compile-time constants, which lets
     * them serve as case labels in the handler's switch.
     */
    private final int startWhat = 0;
    private final int successWhat = 1;
    private final int errorWhat = 2;
    private final int progressWhat = 3;
    private final int endWhat = 4;

    /**
     * Bound to the main looper, so every hook runs on the main thread in the order its message was
     * sent; the hooks are empty here, so subclasses override them to react.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case startWhat:
                    Log.i("ApiDownload", "start");
                    DownloadCallback.this.onDownloadStart();
                    break;
                case successWhat:
                    Log.i("ApiDownload", "success");
                    DownloadCallback.this.onDownloadSuccess();
                    break;
                case errorWhat:
                    Log.e("ApiDownload", errorMessage + "");
                    DownloadCallback.this.onDownloadError(errorMessage);
                    break;
                case progressWhat:
                    Log.i("ApiDownload", "progress=" + progress + ",length=" + totalLength);
                    DownloadCallback.this.onProgress(progress, totalLength, finished);
                    break;
                case endWhat:
                    Log.i("ApiDownload", "end");
                    DownloadCallback.this.onDownloadEnd();
                    break;
            }
        }
    };

    public DownloadCallback(String filePath) {
        this.filePath = filePath;
    }


    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        errorMessage = ErrorMessages.getErrorMessage(t);
        // Error is posted before end, so a listener receives the message before the final end
        // callback.
        handler.sendEmptyMessage(errorWhat);
        handler.sendEmptyMessage(endWhat);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        callback = call;
        if (response.isSuccessful()) {
            // A successful status with a failed copy still counts as an error. In every branch end
            // is posted last, and on success it follows a final progress with finished set to true
            // and then the success message.
            if (writeToFile(response.body())) {
                finished = true;
                handler.sendEmptyMessage(progressWhat);
                handler.sendEmptyMessage(successWhat);
            } else {
                errorMessage = "保存失败";
                handler.sendEmptyMessage(errorWhat);
            }
        } else {
            errorMessage = "下载失败";
            handler.sendEmptyMessage(errorWhat);
        }
        handler.sendEmptyMessage(endWhat);
    }

    @Override
    public MediaType contentType() {
        return sourceBody.contentType();
    }

    @Override
    public long contentLength() {
        return sourceBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and reused, so start is posted only on the first call.
        // If wrapping throws, an error is posted and null is returned, and the next call tries
        // again.
        if (bufferedSource == null) {
            try {
                handler.sendEmptyMessage(startWhat);
                bufferedSource = Okio.buffer(wrapWithProgress(sourceBody.source()));
            } catch (Exception e) {
                errorMessage = ErrorMessages.getErrorMessage(e);
                handler.sendEmptyMessage(errorWhat);
            }


        }
        return bufferedSource;
    }

    /**
     * Copies the body to filePath in 4096-byte chunks and returns true only if reading, writing,
     * flushing and both closes succeed.
     */
    private boolean writeToFile(ResponseBody body) {
        try {// 创建文件
            File targetFile = new File(filePath);
            File parentFile = targetFile.getParentFile();
            // A failed mkdirs is only logged; if the folder is still missing, opening the
            // FileOutputStream throws FileNotFoundException, which is caught below as false.
            if (null != parentFile) {
                if (!parentFile.exists()) {
                    if (parentFile.mkdirs()) {
                        Log.d("ApiDownload", "writeResponseBodyToDisk: 创建文件夹成功： " + parentFile.getName());
                    } else {
                        Log.d("ApiDownload", "writeResponseBodyToDisk: 创建文件夹失败： " + parentFile.getName());
                    }
                }
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];

                body.contentLength();

                // If body is this object, byteStream reads through source(), and that read is what
                // produces the progress messages.
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }

    }

    /**
     * Counts the bytes passed through the delegate and posts a progress message after every read,
     * including the final read that returns -1 and adds nothing.
     */
    private Source wrapWithProgress(Source source) {
        return new ForwardingSource(source) {

            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                bytesRead += read != -1L ? read : 0L;

                // For example, 2048 bytes read of a contentLength of 8192 gives 0.25. Float
                // division means a zero length yields infinity or NaN instead of throwing, and an
                // unknown length of -1 gives a negative value.
                progress = bytesRead * 1.0f / sourceBody.contentLength();
                totalLength = sourceBody.contentLength();
                // Stays false while streaming; only onResponse sets it true, once the file is
                // saved.
                finished = false;

                handler.sendEmptyMessage(progressWhat);

                return read;
            }

        };
    }

    /**
     * 下载进度
     *
     * @param progress    下载进度0.0-1.0
     * @param contentSize 内容的大小
     * @param finished    是否已完成
     */
    public void onProgress(float progress, long contentSize, boolean finished) {

    }

    /**
     * 下载开始
     */
    public void onDownloadStart() {

    }

    /**
     * 下载成功
     */
    public void onDownloadSuccess() {
    }

    /**
     * @param error 下载失败
     */
    public void onDownloadError(String error) {
    }

    /**
     * 下载结束
     */
    public void onDownloadEnd() {
    }

    /**
     * Supplies the delegate whose bytes are counted; it must be set before this object is read, or
     * source() posts an error and returns null.
     */
    public void setSourceBody(ResponseBody sourceBody) {
        this.sourceBody = sourceBody;
    }
}
