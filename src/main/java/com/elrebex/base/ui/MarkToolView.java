/*
 * Toolbar that picks a drawing tool for the mark layer of a CanvasEditController and keeps a width
 * and a color for each tool. Each tool button goes through ToolClickListener. It sets the mark
 * type on the controller's mark draw view, looks up the stored MarkStyle and opens a
 * MarkPaintPopup with those values. The popup calls back into this view for width, color, mosaic
 * and blur changes, which update both the draw view and the stored style. Types 0 and 1 share the
 * paint style, and types 5 and 6 share style 5. The controller must be set before the toolbar's
 * visibility changes, because setVisibility uses it without a check.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.util.FormatUtils;

import java.util.Map;

import app.popup.ColorPickerPopup;
import app.popup.MarkPaintPopup;

public class MarkToolView extends LinearLayout implements View.OnClickListener, MarkPaintPopup.MarkPaintListener {
    /**
     * One listener instance is shared by every tool button except close, so all tool selection
     * runs through a single onClick.
     */
    private final ToolClickListener toolClickListener = new ToolClickListener();
    private OnAddMarkListener addMarkListener;

    private CanvasEditController editController;
    private EditBarView closeButton;
    private EditBarView markButton;
    private EditBarView paintButton;
    private EditBarView rectButton;
    private EditBarView circularButton;
    private EditBarView arrowButton;
    private EditBarView mosaicButton;
    private EditBarView textButton;
    /**
     * A new popup is built on each tool click, and dismissPaintPopup closes the previous one
     * before that happens.
     */
    private MarkPaintPopup paintPopup;
    private ColorPickerPopup colorPicker;
    private Map<Integer,MarkStyle>markStyles;//存储各类型画笔的style
    public MarkToolView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * setEditor and setEditFragment both assign the same controller field.
     */
    public void setEditor(CanvasEditController editor) {
        editController = editor;
    }

    /**
     * Does nothing when no popup has been created yet or when it is already closed.
     */
    private void dismissPaintPopup() {
        if (paintPopup != null && paintPopup.isShowing()) {
            paintPopup.dismiss();
        }
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#FF1F1F1E"));
        // attachToRoot is true, so the layout's children are added directly into this LinearLayout
        // and the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_tool, this, true);

        markButton = findViewById(R.id.ivMark);
        paintButton = findViewById(R.id.ivPaint);
        closeButton = findViewById(R.id.ivClose);
        arrowButton = findViewById(R.id.ivArrow);
        rectButton = findViewById(R.id.ivRect);
        mosaicButton = findViewById(R.id.ivMosaic);
        circularButton = findViewById(R.id.ivCircular);
        textButton = findViewById(R.id.ivText);

        paintButton.setOnClickListener(toolClickListener);
        rectButton.setOnClickListener(toolClickListener);
        circularButton.setOnClickListener(toolClickListener);
        arrowButton.setOnClickListener(toolClickListener);
        mosaicButton.setOnClickListener(toolClickListener);
        textButton.setOnClickListener(toolClickListener);
        markButton.setOnClickListener(toolClickListener);
        // Close is handled by this view's own onClick, which hides the whole toolbar, so it is not
        // treated as a tool.
        closeButton.setOnClickListener(this);
        // Being clickable makes this bar consume touches on its empty areas instead of passing
        // them to views beneath it.
        this.setClickable(true);
        //初始化paint的样式
        markStyles=new ArrayMap<>();
        // Keys 1 to 4 match the paint, rect, circular and arrow buttons, and key 5 serves both
        // mosaic (type 5) and blur (type 6). Widths are in the popup's slider units because they
        // are handed to MarkPaintPopup.setMarkWidth.
        markStyles.put(1,new MarkStyle(1,10,"#FF0000"));
        markStyles.put(2,new MarkStyle(2,10,"#FF0000"));
        markStyles.put(3,new MarkStyle(3,10,"#FF0000"));
        markStyles.put(4,new MarkStyle(4,10,"#FF0000"));
        markStyles.put(5,new MarkStyle(5,40,"#FF0000"));
    }

    /**
     * Highlights the button for the draw view's current mark type; for example, type 6 lights the
     * mosaic button and type 0 lights paint. It runs after each tool click and again when the
     * paint popup is dismissed. markButton and textButton are never selected here.
     */
    private void updateSelection() {
        if (editController == null || editController.getMarkDrawView() == null) {
            return;
        }
        editController.getMarkDrawView().setVisibility(View.VISIBLE);

        int type = editController.getMarkDrawView().getMarkType();

        paintButton.setSelected(type == 1 || type == 0);
        rectButton.setSelected(type == 2);
        circularButton.setSelected(type == 3);
        arrowButton.setSelected(type == 4);
        mosaicButton.setSelected(type == 5 || type == 6);
    }

    @Override
    public void onBlurSelected() {
        if (editController == null || editController.getBackgroundView() == null || editController.getMarkDrawView() == null) {
            return;
        }

        //设置绘制类型
        editController.getMarkDrawView().setMarkType(6);
        //刷新画图混合模式
        editController.refreshMarkDrawBlend();
    }

    @Override
    public void onMosaicSelected() {
        if (editController == null || editController.getBackgroundView() == null || editController.getMarkDrawView() == null) {
            return;
        }

        //设置绘制类型
        editController.getMarkDrawView().setMarkType(5);
        //刷新画图混合模式
        editController.refreshMarkDrawBlend();
    }

    @Override
    public void onColorClicked() {
        if (colorPicker != null && colorPicker.isShowing()) {
            colorPicker.dismiss();
        }
        colorPicker = new ColorPickerPopup(getContext());
        colorPicker.showAtBottom(this);

        int color ;
        if (editController != null && editController.getMarkDrawView() != null) {
            color = editController.getMarkDrawView().getMarkColor();
        } else {
            color = Color.RED;
        }
        colorPicker.setPickerColor(color);
        colorPicker.setOnColorConfirmListener(new ColorPickerPopup.ColorConfirmListener() {
            @Override
            public void onColorConfirmed(String color) {
                if (editController != null && editController.getMarkDrawView() != null) {
                    editController.getMarkDrawView().setMarkColor(color);
                }

                if (paintPopup != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    paintPopup.setMarkColor(Color.parseColor(color));
                }
                //刷新当前画笔的属性
                if(markStyles!=null){
                    // This reads editController without a null check. It depends on the controller
                    // still being set when the color is confirmed.
                    if (editController.getMarkDrawView().getMarkType()==0||1==editController.getMarkDrawView().getMarkType()){
                        markStyles.get(1).color=color;
                    }else if (2==editController.getMarkDrawView().getMarkType()){
                        markStyles.get(2).color=color;
                    }else if (3==editController.getMarkDrawView().getMarkType()){
                        markStyles.get(3).color=color;
                    }else if (4==editController.getMarkDrawView().getMarkType()){
                        markStyles.get(4).color=color;
                    }else if (5==editController.getMarkDrawView().getMarkType()||6==editController.getMarkDrawView().getMarkType()){
                        markStyles.get(5).color=color;
                    }
                }
            }

            @Override
            public void onColorPreview(String color) {

            }

            @Override
            public void onColorDismissed(String color) {
            }
        });
    }

    @Override
    public void onWidthChanged(int width) {
        if (editController == null || editController.getMarkDrawView() == null) {
            return;
        }
        if (editController.getMarkDrawView().getMarkType() == 5 || editController.getMarkDrawView().getMarkType() == 6) {
            int value = FormatUtils.interpolatePx(0.02f, 0.16f, width);
            editController.getMarkDrawView().setMarkWidth(value);
        } else {
            int value = FormatUtils.interpolatePx(0.002f, 0.08f, width);
            editController.getMarkDrawView().setMarkWidth(value);
        }
        //记录笔的设置宽度
        if (markStyles!=null){
            // The raw slider value is stored, not the interpolated pixel value, so it can be
            // passed back to setMarkWidth when the tool is chosen again.
            if (editController.getMarkDrawView().getMarkType()==0||1==editController.getMarkDrawView().getMarkType()){
                markStyles.get(1).width=width;
            }else if (2==editController.getMarkDrawView().getMarkType()){
                markStyles.get(2).width=width;
            }else if (3==editController.getMarkDrawView().getMarkType()){
                markStyles.get(3).width=width;
            }else if (4==editController.getMarkDrawView().getMarkType()){
                markStyles.get(4).width=width;
            }else if (5==editController.getMarkDrawView().getMarkType()||6==editController.getMarkDrawView().getMarkType()){
                markStyles.get(5).width=width;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == closeButton){
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the toolbar also closes the popup and hides the mark layer, so neither stays on
        // screen. editController must already be set before any visibility change.
        if(visibility == GONE || visibility == INVISIBLE) {
            dismissPaintPopup();
            editController.hideMarkDraw();
        } else {
            if(editController.getEditLayout() != null) {
                editController.getEditLayout().setSelectedEditView(null);
            }
            if (editController.getMarkDrawView() != null) {
                editController.getMarkDrawView().setVisibility(View.VISIBLE);
                editController.getMarkDrawView().setMarkColor("#ff0000");
            }
            paintButton.performClick();
        }
    }

    /**
     * Maps the clicked button to a mark type, reads that type's stored width and color, then
     * reopens the popup with them and refreshes the highlight. markButton and textButton match no
     * branch, so the type stays as it was and the popup opens with width 4 and red.
     */
    class ToolClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (editController == null || editController.getMarkDrawView() == null) {
                return;
            }
            dismissPaintPopup();
            // These are the fallbacks used when the tool has no stored style or the button has no
            // branch.
            int color = Color.RED;
            int width = 4;
            if(view == paintButton) {
                editController.getMarkDrawView().setMarkType(1);
                if(markStyles==null||markStyles.get(1)==null){
                    color=Color.RED;
                }else{
                    width=markStyles.get(1).width;
                    // Colors are stored as strings and are converted to ints here for the popup.
                    color=FormatUtils.toColorInt(markStyles.get(1).color);
                }
            } else if (view == rectButton) {
                editController.getMarkDrawView().setMarkType(2);
                if(markStyles==null||markStyles.get(2)==null){
                    color=Color.RED;
                }else{
                    width=markStyles.get(2).width;
                    color=FormatUtils.toColorInt(markStyles.get(2).color);
                }
            } else if (view == circularButton) {
                editController.getMarkDrawView().setMarkType(3);
                if(markStyles==null||markStyles.get(3)==null){
                    color=Color.RED;
                }else{
                    width=markStyles.get(3).width;
                    color=FormatUtils.toColorInt(markStyles.get(3).color);
                }
            } else if (view == arrowButton) {
                editController.getMarkDrawView().setMarkType(4);
                if(markStyles==null||markStyles.get(4)==null){
                    color=Color.RED;
                }else{
                    width=markStyles.get(4).width;
                    color=FormatUtils.toColorInt(markStyles.get(4).color);
                }
            } else if (view == mosaicButton) {
                // Mosaic goes through onMosaicSelected so the blend mode is refreshed. It always
                // reopens as type 5, even if blur was last used, but reads the shared style 5.
                onMosaicSelected();
                if(markStyles==null||markStyles.get(5)==null){
                    color=Color.RED;
                }else{
                    width=markStyles.get(5).width;
                    color=FormatUtils.toColorInt(markStyles.get(5).color);
                }
            }

            showPaintPopup(width, color);
            updateSelection();
        }
    }

    //用于存储各类型画笔的属性集
    class MarkStyle{
        /**
         * 画笔类型
         */
        public int type;
        /**
         * 笔的宽带
         */
        public int width;
        /**
         * 笔的颜色
         */
        public String color;

        public MarkStyle(int type, int width, String color) {
            this.type = type;
            this.width = width;
            this.color = color;
        }
    }

    /**
     * Posts the work to the view's message queue so the popup is built after the current click
     * handler returns. The popup is shown before its width and color are set, and dismissing it
     * runs updateSelection again.
     */
    private void showPaintPopup(final int width, final int color) {
        post(new Runnable() {
            @Override
            public void run() {
                paintPopup = new MarkPaintPopup(getContext());
                // The popup's width, color, mosaic and blur callbacks come back to this view's
                // MarkPaintListener methods.
                paintPopup.setOnSelectPaintListener(MarkToolView.this);
                paintPopup.setOnDismissListener(() -> refreshSelection());
                paintPopup.showAt(MarkToolView.this, editController);
                paintPopup.setMarkWidth(width);
                paintPopup.setMarkColor(color);
            }

            private void refreshSelection() {
                updateSelection();
            }
        });
    }

    public void setEditFragment(CanvasEditController editController) {
        this.editController = editController;
    }

    public void setOnAddMarkListener(OnAddMarkListener listener) {
        this.addMarkListener = listener;
    }

    public interface OnAddMarkListener {
    }
}
