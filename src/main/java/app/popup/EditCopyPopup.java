/*
 * Shows a focusable popup with two copy choices, the current page or another page, and forwards
 * the tapped one to an optional OnEditCopyListener.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elrebex.base.R;

public class EditCopyPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private Activity activity;

    //回调接口
    private OnEditCopyListener listener;

    public EditCopyPopup(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;

        //弹窗内容
        View contentView = View.inflate(context, R.layout.view_edit_copy, null);
        //设置内容
        setContentView(contentView);
        //设置宽度
        setWidth((int)(this.activity.getResources().getDimension(R.dimen.edit_copy_wnd_width)));
        //设置高度
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置背景
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_edit_more));
        //响应触摸
        setFocusable(true);
        // Focusable plus outside-touchable, together with the background set above, lets a touch
        // outside the window close it.
        setOutsideTouchable(true);

        contentView.findViewById(R.id.customv_copy_to_curr_page).setOnClickListener(this);
        contentView.findViewById(R.id.customv_copy_to_other_page).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unlike the other popups here, a choice does not dismiss the window; the caller or an
        // outside touch has to close it.
        int id = v.getId();
        if (R.id.customv_copy_to_curr_page == id) {
            if (null != listener){
                listener.onCopyToCurrentPage();
            }
        } else if (R.id.customv_copy_to_other_page == id) {
            if (null != listener){
                listener.onCopyToOtherPage();
            }
        }
    }

    public interface OnEditCopyListener{
        void onCopyToCurrentPage();
        void onCopyToOtherPage();
    }

    public void setOnEditCopyListener(OnEditCopyListener listener){
        this.listener = listener;
    }
}
