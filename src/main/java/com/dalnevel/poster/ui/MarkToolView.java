/*
 * A toolbar that drives the mark layer of a CanvasEditor. Each pen-type button sets the layer's
 * mark type, reads that type's saved width and color from styleMap, and opens a fresh BrushPopup
 * seeded with them. The popup reports back through the OnSelectPaintListener callbacks, which
 * update the mark layer and write the new width or color into the styleMap entry for the current
 * type, so reopening that type restores them. Showing the bar resets the color to red and
 * simulates a pen click. Hiding it dismisses the brush popup and calls onToolHidden, so
 * setEditPanel must run before visibility changes.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.ui.popupWindow.BrushPopup;
import com.dalnevel.poster.ui.popupWindow.ColorPickerPopup;

import java.util.Map;

public class MarkToolView extends LinearLayout implements View.OnClickListener, BrushPopup.OnSelectPaintListener {

    private final MarkClickListener clickListener = new MarkClickListener();
    private EditBarView clearButton;
    private EditBarView penButton;
    private EditBarView closeButton;
    private EditBarView markType4Button;
    private EditBarView markType2Button;
    private EditBarView markType3Button;
    private EditBarView highlightButton;
    private EditBarView eraseButton;
    /**
     * Saved style per slot 1–5. Mark types 0 and 1 both use slot 1, and types 5 (highlight) and 6
     * (eraser) both use slot 5.
     */
    private Map<Integer,MarkStyle> styleMap;
    private CanvasEditor editPanel;
    /**
     * Replaced by a new instance on every showBrushPopup call, so only the latest popup can be
     * dismissed or recolored from here.
     */
    private BrushPopup brushPopup;
    private ColorPickerPopup colorPopup;

    public MarkToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Closes the brush popup, if one is showing, before a tool click opens another and when the
     * bar is hidden.
     */
    private void dismissColorPopup() {
        if (brushPopup != null && brushPopup.isShowing()) {
            brushPopup.dismiss();
        }
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#FF1F1F1E"));
        // Inflated with attachToRoot true, so the layout's children become children of this
        // LinearLayout and the findViewById calls below resolve against it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_mark_bar, this, true);
        clearButton = findViewById(R.id.item_all_clear);
        penButton = findViewById(R.id.item_clear);
        closeButton = findViewById(R.id.item_close);
        markType4Button = findViewById(R.id.pen_type_4);
        markType2Button = findViewById(R.id.pen_type_2);
        highlightButton = findViewById(R.id.pen_highlight);
        markType3Button = findViewById(R.id.pen_type_3);
        eraseButton = findViewById(R.id.item_eraser);

        penButton.setOnClickListener(clickListener);
        markType2Button.setOnClickListener(clickListener);
        markType3Button.setOnClickListener(clickListener);
        markType4Button.setOnClickListener(clickListener);
        highlightButton.setOnClickListener(clickListener);
        eraseButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        // The close button alone goes to this class's onClick. Every other button goes through
        // MarkClickListener.
        closeButton.setOnClickListener(this);

        // A clickable view consumes touches, so taps on the bar's background do not fall through
        // to the views beneath it.
        setClickable(true);

        // default width and color for each mark type
        styleMap = new ArrayMap<>();
        // Widths are in the units BrushPopup reports through onSelectWidth, before dp2px
        // conversion, so they can be passed back to setPaintWidth unchanged.
        styleMap.put(1,new MarkStyle(1,4,"#FF0000"));
        styleMap.put(2,new MarkStyle(2,4,"#FF0000"));
        styleMap.put(3,new MarkStyle(3,4,"#FF0000"));
        styleMap.put(4,new MarkStyle(4,10,"#FF0000"));
        styleMap.put(5,new MarkStyle(5,25,"#FF0000"));

    }

    /**
     * Posted rather than shown at once, so the popup is created after the current click has been
     * handled. Width and color are applied after showAt. Dismissing the popup re-syncs the button
     * selection.
     */
    private void showBrushPopup(final int width, final int color) {
        post(new Runnable() {
            @Override
            public void run() {
                brushPopup = new BrushPopup(getContext());
                brushPopup.setOnSelectPaintListener(MarkToolView.this);
                brushPopup.setOnDismissListener(() -> onBrushDismissed());
                brushPopup.showAt(MarkToolView.this, editPanel);
                brushPopup.setPaintWidth(width);
                brushPopup.setColor(color);
            }

            private void onBrushDismissed() {
                syncSelection();
            }
        });
    }

    /**
     * Also forces the mark layer visible. Type 0 counts as the pen, so after a reset the pen
     * button still appears selected.
     */
    private void syncSelection() {
        if (editPanel != null && editPanel.getMarkLayer() != null) {
            editPanel.getMarkLayer().setVisibility(View.VISIBLE);
            final int msgType = editPanel.getMarkLayer().getMarkType();
            penButton.setSelected(msgType == 1 || msgType == 0);
            markType2Button.setSelected(msgType == 2);
            markType3Button.setSelected(msgType == 3);
            markType4Button.setSelected(msgType == 4);
            highlightButton.setSelected(msgType == 5);
            eraseButton.setSelected(msgType == 6);
        }
    }

    @Override
    public void onSelectEraser() {
        // Mark type 6 is the eraser, and refresh redraws the editor so the change takes effect.
        // Nothing happens if no page is loaded.
        if (editPanel != null && editPanel.getCurrentPage() != null && editPanel.getMarkLayer() != null) {
            editPanel.getMarkLayer().setMarkType(6);
            editPanel.refresh();
        }
    }

    @Override
    public void onSelectHighlight() {
        if (editPanel != null && editPanel.getCurrentPage() != null && editPanel.getMarkLayer() != null) {
            editPanel.getMarkLayer().setMarkType(5);
            editPanel.refresh();
        }
    }

    /**
     * Any color picker already open is closed first, so only one is shown at a time. The picker
     * starts from the layer's current color, or red when there is no layer.
     */
    @Override
    public void onSelectColor() {
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
        colorPopup = new ColorPickerPopup(getContext());
        colorPopup.showAt(this);
        int mColor = Color.RED;
        if (editPanel != null && editPanel.getMarkLayer() != null) {
            mColor = editPanel.getMarkLayer().getMarkColor();
        }
        colorPopup.setColor(mColor);
        colorPopup.setOnColorConfirmListener(new ColorPickerPopup.OnColorConfirmListener() {

            @Override
            public void onColorPreview(String color) {

            }

            // The confirmed string is applied in three places: the mark layer, the open brush
            // popup's preview (parsed to an int), and the styleMap slot of the current type. For
            // example, confirming a color while type 6 is active stores it in slot 5.
            @Override
            public void onColorConfirm(String color) {
                if (editPanel != null && editPanel.getMarkLayer() != null) {
                    editPanel.getMarkLayer().setMarkColor(color);
                }
                if (brushPopup != null) {
                    brushPopup.setColor(Color.parseColor(color));
                }
                if(styleMap != null){
                    if(0 == editPanel.getMarkLayer().getMarkType() || 1 == editPanel.getMarkLayer().getMarkType()){
                        styleMap.get(1).color = color;
                    }else if(2 == editPanel.getMarkLayer().getMarkType()){
                        styleMap.get(2).color = color;
                    }else if(3 == editPanel.getMarkLayer().getMarkType()){
                        styleMap.get(3).color = color;
                    }else if(4 == editPanel.getMarkLayer().getMarkType()){
                        styleMap.get(4).color = color;
                    }else if(5 == editPanel.getMarkLayer().getMarkType() || 6 == editPanel.getMarkLayer().getMarkType()){
                        styleMap.get(5).color = color;
                    }
                }
            }

            @Override
            public void onColorCancel(String color) {

            }

        });
    }

    @Override
    public void onSelectWidth(int width) {
        if (editPanel != null && editPanel.getMarkLayer() != null) {
            // The layer gets pixels while styleMap keeps the raw value. On a density of 2, width 4
            // becomes 8 px on the layer, and 4 is stored and given back to the popup next time.
            editPanel.getMarkLayer().setMarkWidth(DensityUtils.dp2px(width));
            if(styleMap != null){
                if(0 == editPanel.getMarkLayer().getMarkType() || 1 == editPanel.getMarkLayer().getMarkType()){
                    styleMap.get(1).width = width;
                }else if(2 == editPanel.getMarkLayer().getMarkType()){
                    styleMap.get(2).width = width;
                }else if(3 == editPanel.getMarkLayer().getMarkType()){
                    styleMap.get(3).width = width;
                }else if(4 == editPanel.getMarkLayer().getMarkType()){
                    styleMap.get(4).width = width;
                }else if(5 == editPanel.getMarkLayer().getMarkType() || 6 == editPanel.getMarkLayer().getMarkType()){
                    styleMap.get(5).width = width;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Hiding through setVisibility also dismisses the brush popup and notifies the editor.
        if (v == closeButton) {
            setVisibility(View.GONE);
        }
    }

    public void setEditPanel(CanvasEditor panel) {
        this.editPanel = panel;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            dismissColorPopup();
            editPanel.onToolHidden();
        } else {
            if (editPanel.getEditBar() != null) {
                editPanel.getEditBar().setSelectedEditView(null);
            }
            if (editPanel.getMarkLayer() != null) {
                editPanel.getMarkLayer().setVisibility(View.VISIBLE);
                editPanel.getMarkLayer().setMarkColor("#ff0000");
            }
            penButton.performClick();
        }
    }

    public void setOnAddMarkListener(OnAddMarkListener listener) {
    }

    /**
     * The type argument is not stored; the map key identifies which type a style belongs to.
     */
    class MarkStyle {
        public String color;
        public int width;

        public MarkStyle(int type, int width, String color) {
            this.width = width;
            this.color = color;
        }
    }

    /**
     * Handles every tool button except close. It picks the slot for the tapped button, sets the
     * mark type, opens the brush popup with the slot's style, then updates the button highlights.
     */
    class MarkClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (editPanel != null && editPanel.getMarkLayer() != null) {
                dismissColorPopup();
                // Fallbacks of width 4 and red are used when no style is found. They also apply to
                // the clear button, which changes no type and still opens the brush popup.
                int colorPop = Color.RED;
                int styleIndex = 4;
                if (v == penButton) {
                    editPanel.getMarkLayer().setMarkType(1);
                    if(styleMap != null && styleMap.get(1) != null){
                        styleIndex = styleMap.get(1).width;
                        colorPop = ColorUtils.parseColor(styleMap.get(1).color);
                    }

                } else if (v == markType2Button) {
                    editPanel.getMarkLayer().setMarkType(2);
                    if(styleMap != null && styleMap.get(2) != null){
                        styleIndex = styleMap.get(2).width;
                        colorPop = ColorUtils.parseColor(styleMap.get(2).color);
                    }
                }
                else if (v == markType3Button) {
                    editPanel.getMarkLayer().setMarkType(3);
                    if(styleMap != null && styleMap.get(3) != null){
                        styleIndex = styleMap.get(3).width;
                        colorPop = ColorUtils.parseColor(styleMap.get(3).color);
                    }
                }
                else if (v == markType4Button) {
                    editPanel.getMarkLayer().setMarkType(4);
                    if(styleMap != null && styleMap.get(4) != null){
                        styleIndex = styleMap.get(4).width;
                        colorPop = ColorUtils.parseColor(styleMap.get(4).color);
                    }
                }
                else if (v == highlightButton) {
                    // Highlight goes through the listener callback, which also refreshes the
                    // editor, unlike the plain setMarkType calls above.
                    onSelectHighlight();
                    if(styleMap != null && styleMap.get(5) != null){
                        styleIndex = styleMap.get(5).width;
                        colorPop = ColorUtils.parseColor(styleMap.get(5).color);
                    }
                }
                else if (v == eraseButton) {
                    // The eraser (type 6) shares the highlight's stored style.
                    onSelectEraser();
                    if(styleMap != null && styleMap.get(5) != null){
                        styleIndex = styleMap.get(5).width;
                        colorPop = ColorUtils.parseColor(styleMap.get(5).color);
                    }
                }

                // The popup appears on a later message, but syncSelection runs now, so the buttons
                // reflect the new type right away.
                showBrushPopup(styleIndex,colorPop);// 显示笔对应的宽度，颜色
                syncSelection();
            }
        }
    }

    public interface OnAddMarkListener {
    }

}
