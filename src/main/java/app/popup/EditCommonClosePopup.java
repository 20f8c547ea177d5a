/*
 * Shows a full-width 60dp bottom bar whose single close button notifies an optional
 * OnEditCommonCloseListener and then dismisses the popup.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class EditCommonClosePopup extends PopupWindow {
    private Context context;
    /**
     * context and activity are read only in the constructor; activity is used to load the
     * background drawable.
     */
    private Activity activity;

    //回调接口
    private OnEditCommonCloseListener listener = null;

    public EditCommonClosePopup(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;

        //弹窗内容
        View contentView = View.inflate(context, R.layout.view_edit_common_close, null);
        //设置内容
        setContentView(contentView);
        //设置宽度
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(DisplayUtils.dpToPx(60));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);  //设置动画

        contentView.findViewById(R.id.imgv_close).setOnClickListener(v -> onCloseClick(v));
    }

    private void onCloseClick(View v){
        // The callback runs before dismiss, so the listener sees the popup still showing. With no
        // listener the button only dismisses.
        if (null != listener){
            listener.onClose();
        }
        dismiss();
    }

    public interface OnEditCommonCloseListener{
        void onClose();
    }

    public void setOnEditCommonCloseListener(OnEditCommonCloseListener listener){
        this.listener = listener;
    }
}
