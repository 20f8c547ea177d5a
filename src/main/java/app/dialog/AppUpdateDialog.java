/*
 * Shows an update prompt filled from an AppUpdateModel. When the progress bar is tapped, it
 * downloads the APK into the app's private files directory and hands the file to the system
 * installer. A tap sets the downloading flag, starts the download through ApiManager and switches
 * the bar's state. The DownloadCallback then drives the bar and the optional
 * UpdateProgressListener until success dismisses the dialog and calls installApk. When
 * checkChannelOnClick is true, the same tap also sends a checkUpgrade request whose response is
 * only logged. The dialog is not cancelable, so back presses and outside taps do not close it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import rx.subscriptions.CompositeSubscription;
import app.network.ApiManager;
import app.network.DownloadCallback;

import com.elrebex.base.R;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.AppUpdateProgressBar;

import rx.Subscriber;

import java.io.File;

public class AppUpdateDialog extends Dialog {
    TextView updateInfoView;
    TextView versionNameView;

    private UpdateProgressListener progressListener;
    private AppUpdateProgressBar progressBar;
    private TextView titleView;

    private AppUpdateModel updateModel;

    private File apkFile;
    private Context context;
    /**
     * Blocks a second download while one is running. It is set by the tap handler and cleared on
     * error and on success.
     */
    private boolean downloading = false;

    /**
     * When true, each tap that starts a download also sends the package name, the model's channel
     * and its version code through checkUpgrade.
     */
    private boolean checkChannelOnClick;
    public AppUpdateDialog(Context context,AppUpdateModel appUpdateModel,boolean checkChannelOnClick){
        super(context);
        this.context=context;
        this.updateModel=appUpdateModel;
        this.checkChannelOnClick=checkChannelOnClick;
        initViews();
    }

    /**
     * Resets the bar, creates the apk directory if it is missing and deletes any earlier
     * new_version.apk, so the callback writes into an empty target. A single mkdir is enough
     * because getFilesDir() already exists.
     */
    private void startDownload() {
        progressBar.setProgress(0);
        String apkPath=getContext().getFilesDir().getPath() + "/apk/";
        File dir = new File(apkPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        apkFile = new File(apkPath + "new_version.apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // The callback is given the same path as apkFile, so installApk later opens exactly the
        // file that was written.
        DownloadCallback downloadCallback = new DownloadCallback(apkPath+"new_version.apk") {

            @Override
            public void onDownloadError(String msg) {
                Log.v("qwe","error =");
                downloading = false;
                // On error the bar returns to the state and full progress that initViews uses for
                // the idle button. Because downloading is now false, the user can tap to retry.
                progressBar.setState(101);
                progressBar.setProgress(100);
            }

            @Override
            public void onProgress(float progress, long total, boolean done) {
                // Progress arrives as a fraction, so 0.42 becomes 42 for both the bar and the
                // listener.
                progressBar.setProgress((int)(progress*100));
                if (progressListener != null) {
                    progressListener.onProgress((int)(progress*100));
                }
            }

            @Override
            public void onDownloadSuccess() {
                progressBar.setProgress(100);
                // The dialog is dismissed before the installer launches. The flag is reset
                // afterwards, which only matters if this dialog is shown again.
                AppUpdateDialog.this.dismiss();
                installApk(context,apkFile);
                downloading = false;
            }
        };
        ApiManager.getInstance().downloadFile(updateModel.getApkUrl(), downloadCallback);
    }
    /**
     * Builds an ACTION_VIEW intent for the APK, starts it and returns it. If anything throws, it
     * logs and returns null, for example when the file lies outside the provider's roots or no
     * activity handles the intent. It is static so it can be used without a dialog instance.
     */
    public static Intent installApk(Context context,File appFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Android 7.0 需要使用FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider.PhotoFileProvider", appFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                // Before N a plain file URI is accepted.
                intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            return intent;
        }catch (Exception e){
            e.printStackTrace();
            Log.v("qwe","e = "+e.toString()+"  appFile = "+appFile.toString());
        }
        return null;
    }

    /**
     * Centers the window at 88% of the screen width with a 0.8 dim, then binds the model's texts
     * and wires the close and progress-bar clicks. For example, a 1080 px wide screen gives a
     * window of (int) 950.4 = 950 px.
     */
    private void initViews() {
        View view=getLayoutInflater().inflate(R.layout.fragment_update_app_dialog,null);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.88f);
        attributes.dimAmount = 0.8f;
        window.setAttributes(attributes);
        updateInfoView=(TextView) view.findViewById(R.id.tv_update_info);
        versionNameView=(TextView) view.findViewById(R.id.tv_version_name);
        progressBar=(AppUpdateProgressBar) view.findViewById(R.id.progress_bar);
        titleView=(TextView) view.findViewById(R.id.tv_title);
        progressBar.setState(101);
        progressBar.setProgress(100);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // When the model marks a forced upgrade with 1, closing the dialog ends the whole
                // process rather than letting the old version keep running.
                if (updateModel.getForceUpgrade()==1){
                    System.exit(0);
                }
            }
        });
        // Each text view keeps its layout default when the matching model value is null.
        if (updateModel.getVersionName() != null){
            versionNameView.setText(updateModel.getVersionName());
        }
        if (updateModel.getRemark() != null){
            updateInfoView.setText(updateModel.getRemark());
        }
        if (updateModel.getTitle() != null){
            titleView.setText(updateModel.getTitle());
        }
        if (updateModel.getBtnText() != null){
            progressBar.setText(updateModel.getBtnText());
        }
        setCancelable(false);
        progressBar.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View v) {
                // The flag is set before startDownload, so repeated taps during a download return
                // here.
                if (downloading)return;
                downloading = true;
                startDownload();
                progressBar.setState(102);
                if (checkChannelOnClick){
                    // The response and any error are only logged; nothing in the dialog depends on
                    // this request.
                    new CompositeSubscription()
                            .add(ApiManager.getInstance().checkUpgrade(context.getPackageName(),updateModel.getChannel(),updateModel.getVersionCode())
                            .subscribe(new Subscriber<BaseResponseAppUpdate<Integer>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.v("123","error e = "+e.toString());
                                }

                                @Override
                                public void onNext(BaseResponseAppUpdate<Integer> s) {
                                    Log.v("123","s = "+String.valueOf(s.getData()));
                                }
                            }));
                }
            }
        });
    }

    /**
     * Swallows exceptions from dismissing, for example when the host window is already gone. This
     * matters because dismiss is also reached from the download callback.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setProgressListener(UpdateProgressListener l) {
        this.progressListener = l;
    }

    /**
     * Any failure to add the window is ignored in the same way.
     */
    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception e){

        }
    }

    /**
     * Receives download progress as a whole percentage, from 0 to 100.
     */
    public interface UpdateProgressListener{
        void onProgress(int progress);
    }

}
