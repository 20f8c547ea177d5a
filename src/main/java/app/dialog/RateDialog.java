package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.elrebex.base.R;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.PreferenceUtils;

public class RateDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private Context context;

    public RateDialog(@NonNull Context context) {
        init(context);
    }

    private void init(Context mContext) {
        context=mContext;
        AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate,null);
        builder.setCancelable(false).setView(view);
        dialog= builder.create();
        view.findViewById(R.id.tv_report).setOnClickListener(this);
        view.findViewById(R.id.tv_rate).setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);

    }

    private void openFeedback() {
        FeedbackActivity.start(context);
        dialog.cancel();
    }

    /**
     * A failed store launch, for example when nothing handles market links, is caught. This way
     * the preference is still written and the dialog still closes. Report and close leave the
     * preference unchanged.
     */
    void openMarket() {
        try {
            String link = "market://details?id=" + context.getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(link));
            context.startActivity(marketIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PreferenceUtils.putUserBoolean("PREF_NEED_SHOW_RATE_DIALOG", false);
        dialog.cancel();
    }

    /**
     * The 295 dp width is set after show, once the AlertDialog has built its content, so that
     * setup does not replace it.
     */
    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DisplayUtils.dpToPx(295);
            window.setAttributes(params);
        }
    }

    /**
     * Dispatches on the view id. Close cancels only while the dialog is showing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_report == id) {
            openFeedback();
        } else if (R.id.tv_rate == id) {
            openMarket();
        }else if (R.id.ivClose==id){
            if (dialog != null && dialog.isShowing()){
                dialog.cancel();
            }
        }
    }


}
