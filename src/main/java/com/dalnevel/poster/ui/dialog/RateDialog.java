/*
 * A rating prompt built on an AlertDialog with a custom layout. The constructor creates a dialog
 * that back and outside taps cannot close, binds the rate and report handlers to this object and
 * wires the close icon. showDialog shows the dialog and fixes its size. Each handler either opens
 * the store page and records that the prompt is no longer needed, or opens a report page; both
 * close the dialog.
 */
package com.dalnevel.poster.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.DeviceUtils;
import com.dalnevel.poster.l.PrefUtils;
import com.dalnevel.poster.l.UrlConfig;
import com.dalnevel.poster.user.UserCache;

public class RateDialog {
    private Context context;
    private AlertDialog dialog;

    public RateDialog(@NonNull Context context) {
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ActionSheetDialogWhite);
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_rate, null);
        builder.setCancelable(false).setView(dialogView);
        dialog = builder.create();
        // Binding targets this plain object, with dialogView supplying the btn_rate and btn_report
        // views.
        ButterKnife.bind(this, dialogView);
        dialogView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    public void showDialog() {
        // The size is set after show, on the window that show has displayed: 295dp by 419dp.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = DensityUtils.dp2px(295);
            layoutParams.height = DensityUtils.dp2px(419);
            window.setAttributes(layoutParams);
        }
    }

    @OnClick(R.id.btn_rate)
    void rate() {
        // If no app can open the market URI, the exception is printed. The preference is still set
        // and the dialog still closes.
        try {
            String url = "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefUtils.putBoolean("PREF_NEED_SHOW_RATE_DIALOG", false);
        dialog.cancel();
    }

    @OnClick(R.id.btn_report)
    void report() {
        // The parameter string is "clientInfo=<info>", with ";userID=<id>" appended only for a
        // logged-in user.
        String extraParam = "";
        extraParam += "clientInfo=" + DeviceUtils.getClientInfo();
        if (UserCache.getInstance().isUserLogin()) {
            extraParam += ";userID=";
            extraParam += UserCache.getInstance().getUserId();
        }
        WebViewActivity.start(context, "", UrlConfig.getReportUrl(), true, false, extraParam, "");
        dialog.cancel();
    }
}
