/*
 * Small popup with two buttons that send the current layer to the bottom or top of the canvas
 * through the controller, and grey out any move the controller reports as impossible. The caller
 * passes the layer with setLayer before showing the popup. Each click moves the layer and then
 * re-reads canMoveDown and canMoveUp on a later pass of the view's message queue, so the button
 * states match the new order.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.util.DisplayUtils;

/**
 * 编辑图层
 */
public class EditLayerPopup extends PopupWindow implements View.OnClickListener {
    private Context context;            // 上下文
    private EditElement layer;          // 要编辑的图层
    /**
     * Owns the layer order; every move and every enabled check goes through it.
     */
    private CanvasEditController target; // 画布控制者
    private View contentView;           // 包含的视图
    private EditBarView bottomBar, topBar;

    public EditLayerPopup(Context context, CanvasEditController controller) {
        this.context = context;
        this.target = controller;
        init();
    }

    // 初始化
    private void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        // An empty background together with outside touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(DisplayUtils.dpToPx(91));
        setHeight(DisplayUtils.dpToPx(60));

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_edit_layer, null, false);
        setContentView(contentView);
        // 找到视图
        bottomBar = contentView.findViewById(R.id.ebLayerBottom);
        topBar = contentView.findViewById(R.id.ebLayerTop);
        // 事件绑定
        bottomBar.setOnClickListener(this);
        topBar.setOnClickListener(this);
        // 初始化
        scheduleUpdate();
    }

    // 更新图层编辑按钮可点击状态
    private void updateEnabled() {
        // The bottom button follows canMoveDown and the top button follows canMoveUp, both asked
        // about the layer last passed to setLayer.
        bottomBar.setEnabled(target.canMoveDown(layer));
        topBar.setEnabled(target.canMoveUp(layer));
    }

    @Override
    public void onClick(View v) {
        // 下移
        if (v == bottomBar)
            target.moveToBottom(layer);
        // 上移
        if (v == topBar)
            target.moveToTop(layer);
        // 延迟更新为了视图刷新完毕
        scheduleUpdate();
    }

    // 计序更新
    private void scheduleUpdate() {
        // Posting to the content view defers the check until work already queued on the main
        // thread has run.
        contentView.post(this::updateEnabled);
    }

    // 设置图层
    public void setLayer(EditElement layer) {
        this.layer = layer;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }


}
