/*
 * Offers to download the fonts used by a canvas's text items, showing their total size first and
 * then download progress. The constructor queues loadTypefaces on a background executor. That
 * method collects the distinct typeface names that are not installed, sums each font file's
 * content length, and posts refreshSize back to the main thread. The start button calls
 * DesignExporter.downloadFonts, whose callback advances the progress view. On finish, the callback
 * shows a toast on failure, informs the listener and dismisses. Both bindData and refreshSize
 * write the size text, so whichever runs later decides what is shown.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.ui.widget.DownloadProgressView;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.ToastUtils;

import app.BaseApplication;

import app.editor.DesignExporter;

import java.util.ArrayList;
import java.util.List;

public class FontDownloadDialog extends BaseDialog implements View.OnClickListener {
    private TextView contentText;
    private DownloadProgressView progressView;
    private Button startButton;
    private Button cancelButton;


    private FontDownloadListener listener;
    /**
     * Highest progress seen so far. Smaller values arriving later are dropped so the bar never
     * moves backwards.
     */
    private float maxProgress;
    /**
     * Sum of the content lengths in bytes. It is written on the executor thread and read on the
     * main thread.
     */
    private int totalBytes = 0;
    private String sizeFormat;
    private CanvasModel canvasModel;
    private String canvasId;

    public FontDownloadDialog(Context context,CanvasModel canvasModel,String canvasId) {
        super(context);
        this.canvasModel=canvasModel;
        this.canvasId=canvasId;
        scheduleLoad();
    }
    /**
     * Text items are taken from the top-level contents and one level inside groups; groups nested
     * inside groups are not scanned.
     */
    private void loadTypefaces() {
        if (canvasModel == null)return;
        // 1. 取出所有文字内容
        List<CanvasContent> mContents = canvasModel.data.contents;
        List<String> typefaces = new ArrayList<>();
        List<CanvasTextContent> textcontents = new ArrayList<>();
        for (CanvasContent content : mContents) {
            if ("text".equals(content.type)) {
                textcontents.add((CanvasTextContent) content);
            }else if ("group".equals(content.type)) {
                CanvasGroupContent canvasGroupContent=(CanvasGroupContent)content;
                List<CanvasContent> members=canvasGroupContent.members;
                for (CanvasContent member : members) {
                    if ("text".equals(member.type)) {
                        textcontents.add((CanvasTextContent) member);
                    }
                }
            }
        }
        for (CanvasTextContent textcontent : textcontents) {
            String typeface = textcontent.textTypeface;
            // 本地已有的字体跳过
            if (DesignExporter.isFontInstalled(typeface)) {
                continue;
            }
            // Empty names are ignored and each name is sized only once. For example, three items
            // using "A" and one using "B.ttf" give two lookups, for A.ttf and B.ttf.
            if (!TextUtils.isEmpty(typeface)) {
                if (!typefaces.contains(typeface)) {
                    typefaces.add(typeface);
                    String fileName = typeface;
                    if (!fileName.endsWith(".ttf")) {
                        fileName = typeface + ".ttf";
                    }
                    String downloadUrl = canvasId + fileName; // the address the download itself uses
                    totalBytes += FileDownloader.getContentLength(downloadUrl);
                }
            }
        }
        // Views may only be touched on the main thread, so the size text is updated there.
        BaseApplication.getInstance().runOnMainThread(()->{
            refreshSize();
        });
    }

    @Override
    protected void bindData() {
        Resources resources = getContext().getResources();
        sizeFormat = resources.getString(R.string.download_typeface_size_format);
        // A total of zero leaves the layout's text. For example, 3670016 bytes becomes 3584 after
        // integer division by 1024, then 3.5 after division by 1024f, and is shown as "3.50".
        if (totalBytes != 0)
            contentText.setText(String.format(sizeFormat, String.format("%.2f", totalBytes / 1024 / 1024f)));
    }

    @Override
    protected void initViews() {
        contentText = (TextView) findViewById(R.id.tvContent);
        progressView = findViewById(R.id.downloadProgressView);
        startButton = findViewById(R.id.btnStartDownload);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            cancel();
        }
        // updateProgress(0) hides the start button and shows the bar at zero before the first
        // callback arrives.
        if (v == startButton) {
            startDownload();
            updateProgress(0);
        }
    }

    public void updateProgress(int progress) {
        startButton.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
    }

    private void startDownload() {
        DesignExporter.downloadFonts( canvasModel,canvasId,new DesignExporter.ExportCallback() {
            @Override
            public void onProgress(float progress) {
                // Equal values still pass, so repeated reports of the same progress redraw the
                // same number.
                if (progress >= maxProgress) {
                    maxProgress = progress;
                    int progressInt = (int) (progress * 100);
                    updateProgress(progressInt);
                }
            }

            @Override
            public void onFinish(boolean success, String path) {
                // The listener is informed whether or not the download succeeded, and the dialog
                // closes in both cases.
                if (!success) {
                    ToastUtils.showToastById(R.string.edit_font_download_failed_prompt);
                }
                if(listener!=null) listener.onFinished(success);
                dismiss();
            }
        });
    }
    /**
     * Keeps the size lookups off the caller's thread; results come back through runOnMainThread.
     */
    private void scheduleLoad(){
        BaseApplication.getInstance().execute(()->{
            loadTypefaces();
        });
    }

    private void refreshSize() {
        contentText.setText(String.format(sizeFormat, String.format("%.2f", totalBytes / 1024 / 1024f)));
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.popup_download_typeface;
    }

    public void setOnFinishedListener(FontDownloadListener listener) {
        this.listener = listener;
    }

    public interface FontDownloadListener {
        void onFinished(boolean success);
    }
}
