/*
 * Shows a fixed-width, dimmed popup that offers an import action and a checkbox for not being
 * asked again. It reports both through an optional BusinessImportListener. The checkbox reports
 * every change as it happens, whether or not import is chosen afterwards.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elrebex.base.R;
import com.elrebex.base.ui.popupWindow.BasePopupWindow;
import com.elrebex.base.util.DisplayUtils;

public class BusinessImportPopup extends BasePopupWindow implements View.OnClickListener {
    private CheckBox cbNotAsking;
    /**
     * Stays null until setOnBusinessialImportListener is called. Every callback site checks for
     * null, so without a listener the popup still works and clicks only dismiss it.
     */
    private BusinessImportListener listener = null;

    public interface BusinessImportListener {
        void onImportClick();
        void onNotAskingChanged(boolean notAsking);
    }

    public BusinessImportPopup(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        setDimAmount(0.4f);
        View contentView = View.inflate(context, R.layout.view_businessial_import, null);
        setContentView(contentView);
        setWidth(DisplayUtils.dpToPx(294));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // An empty BitmapDrawable gives the focusable window a non-null background without drawing
        // anything visible.
        setBackgroundDrawable(new BitmapDrawable());
        cbNotAsking = contentView.findViewById(R.id.cb_not_asking);
        cbNotAsking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onNotAskingChanged(isChecked);
                }
            }
        });
        contentView.findViewById(R.id.imgv_close).setOnClickListener(this);
        contentView.findViewById(R.id.txt_go_import).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_close == id) {
            dismiss();
        } else if (R.id.txt_go_import == id) {
            if (listener != null) {
                listener.onImportClick();
            }
            dismiss();
        }
    }

    public void setOnBusinessialImportListener(BusinessImportListener listener) {
        this.listener = listener;
    }
}
