/*
 * Provides the panel for recolouring an effect on an edit element. bind() stores the element and
 * controller, loads the element's effect colours into the horizontal row of slots, and takes a
 * copy of them in workingColorList. Palette taps and colour-picker callbacks all go through
 * applyColor, which writes into the slot at selectedIndex and pushes the change to the element.
 * Close replays the copy onto the element before notifying its listener; confirm notifies its
 * listener and, for a single solid text colour, commits that colour. bind must run before any tap,
 * because every path reads editTarget, editHelper and colorList.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.SvgEditElement;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

import java.util.List;

import app.PathConfig;
import app.popup.ColorPickerPopup;

/**
 * 用于调整特效中颜色的面板
 */

public class EditEffectColorSelectorView extends FrameLayout implements View.OnClickListener, ColorPickerPopup.ColorConfirmListener {
    /**
     * Row of the element's current colours; the item at selectedIndex is the slot every edit
     * writes to.
     */
    private ColorSelectedListAdapter selectedAdapter = new ColorSelectedListAdapter();
    private ColorListAdapter colorAdapter;

    private ImageView closeView;
    private ImageView confirmView;
    private RecyclerView colorListView;
    private RecyclerView selectedColorView;

    private EditElement editTarget;
    private CanvasEditController editHelper;
    private List<EditColorInfoModel> colorList;
    /**
     * Snapshot taken in setChangeColorList before any edit; the close button writes these values
     * back onto the element, so it must be refreshed whenever the list is replaced.
     */
    private List<EditColorInfoModel> workingColorList;
    /**
     * Position in colorList and selectedAdapter of the slot being edited; set by bind and by
     * tapping a slot in the row.
     */
    private int selectedIndex;

    private OnClickListener closeListener;
    private OnClickListener confirmListener;

    public EditEffectColorSelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Stops when setColorAt returns null for the slot. Otherwise it highlights the matching
     * palette entry and routes the colour by type: type 1 goes to the text element's solid colour
     * or the SVG colour at selectedIndex, passing the confirmed flag; any other type goes through
     * the controller.
     */
    private void applyColor(int color, boolean confirmed) {
        EditColorInfoModel colorInfoModel = selectedAdapter.setColorAt(selectedIndex, color);
        if (colorInfoModel == null) {
            return;
        }

        String hexColor = FormatUtils.toHexColor(color, true);
        // The palette is highlighted with the colour re-parsed from the same hex string that is
        // sent to text elements.
        colorAdapter.setSelectedColor(FormatUtils.toColorInt(hexColor));
        if (colorInfoModel.getColorType() == 1) {
            if (editTarget instanceof CanvasTextElement) {
                ((CanvasTextElement) editTarget).applySolidColour(hexColor, confirmed);
            } else if (editTarget instanceof SvgEditElement) {
                ((SvgEditElement) editTarget).replaceColor(selectedIndex, color, confirmed);
            }
        } else {
            // The controller call takes no confirmed flag, so previews and confirmations of this
            // type reach the element the same way.
            editHelper.applyEffectColor(editTarget, colorInfoModel.layerIndex, colorInfoModel.type, colorInfoModel.index, colorInfoModel.color);
        }
    }

    private void refreshColorList() {
        // Only text and photo elements get their list from the controller; for any other target
        // colorList keeps its earlier value, and the row must be filled through
        // setChangeColorList.
        if (editTarget instanceof CanvasTextElement || editTarget instanceof PhotoEditElement) {
            this.colorList = EditColorInfoModel.convert(editHelper.getEffectStyleColors(editTarget));
            setChangeColorList(colorList);
        }
    }

    private void initColorList() {
        // The palette is laid out eight colours per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 8, RecyclerView.VERTICAL, false);
        colorListView.setLayoutManager(layoutManager);
        // ColorItemClickListener treats adapter position 0 as the custom-picker entry and
        // positions 1 to DEFAULT_PALETTE.length as palette colours.
        colorAdapter = new ColorListAdapter(getContext(), PathConfig.DEFAULT_PALETTE);
        colorListView.setAdapter(colorAdapter);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_text_color_selector, this, true);

        closeView = findViewById(R.id.ivClose);
        closeView.setOnClickListener(this);

        confirmView = findViewById(R.id.ivConfirm);
        confirmView.setOnClickListener(this);

        colorListView = findViewById(R.id.rv_color_list);

        selectedColorView = findViewById(R.id.rvColorListSelected);
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        selectedColorView.setLayoutManager(selectedLayoutManager);
        selectedColorView.setAdapter(selectedAdapter);
        selectedColorView.addOnItemTouchListener(new ColorSelectedClickListener(selectedColorView));
        // 居中显示 9 个圆点
        int horizontalPadding = DisplayUtils.dpToPx(17);
        int dotSize = DisplayUtils.dpToPx(33);
        // Spreads nine 33dp dots evenly across the screen width minus 17dp on each side. For
        // example, with dpToPx giving 51 and 99 on a 1080px-wide screen: (1080 - 102 - 891) / 8 =
        // 10px between dots.
        int itemSpace = (DisplayUtils.getScreenWidth(getContext()) - (horizontalPadding << 1) - dotSize * 9) / 8;
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration().setItemSpace(itemSpace);
        selectedColorView.addItemDecoration(itemDecoration);

        colorListView.addOnItemTouchListener(new ColorItemClickListener(colorListView));
        int itemMargin = DisplayUtils.dpToPx(1.5f);
        // Every palette cell gets a margin on the left, right and bottom, with a doubled bottom
        // margin and no top margin.
        colorListView.addItemDecoration(new RecyclerViewItemDecoration(itemMargin, 0, itemMargin, itemMargin * 2));

        initColorList();
    }

    /**
     * 绑定数据
     */
    public void selectColor(int index, CanvasEditController editHelper, EditElement editTarget) {
        // The fields are set first because refreshColorList and setChangeColorList read
        // editTarget, editHelper and selectedIndex.
        this.selectedIndex = index;
        this.editTarget = editTarget;
        this.editHelper = editHelper;
        // 制定颜色列表
        refreshColorList();
        // 高亮点击的颜色
        if (colorList != null && colorList.size() > index && index >= 0) {
            // Only an index inside colorList is highlighted; the highlight runs from the view's
            // message queue after bind returns.
            post(() -> highlightColorAt(index));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // Restores each slot from the snapshot. Type 0 goes through the controller. Other
            // types are only restored for text elements, as an unconfirmed solid colour. SVG
            // colours are replaced by position, in list order.
            if (editTarget instanceof PhotoEditElement || editTarget instanceof CanvasTextElement) {
                for (EditColorInfoModel infoModel : workingColorList) {
                    if (infoModel.getColorType() == 0) {
                        editHelper.applyEffectColor(editTarget, infoModel.layerIndex, infoModel.type, infoModel.index, infoModel.color);
                    } else {
                        if (editTarget instanceof CanvasTextElement) {
                            ((CanvasTextElement) editTarget).applySolidColour(FormatUtils.toHexColor(infoModel.color, false), false);
                        }
                    }
                }
            } else if (editTarget instanceof SvgEditElement) {
                SvgEditElement svgEditElement = ((SvgEditElement) editTarget);
                for (int i = 0; i < workingColorList.size(); i++) {
                    svgEditElement.replaceColor(i, workingColorList.get(i).color, false);
                }
            }

            if (closeListener != null) {
                closeListener.onClick(v);
            }
        }

        // The listener is notified before the solid colour is committed.
        if (v == confirmView) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            // The commit applies only when the list has exactly one entry, the target is text and
            // that entry is of type 1.
            if (colorList.size() == 1 && editTarget instanceof CanvasTextElement && colorList.get(0).getColorType() == 1) {
                ((CanvasTextElement) editTarget).setSolidColour(FormatUtils.toHexColor(colorList.get(0).color, false));
            }
        }
    }

    public void setChangeColorList(List<EditColorInfoModel> colorList) {
        this.colorList = colorList;
        // The snapshot is taken from the incoming list before any edit, so close can return to
        // these colours.
        this.workingColorList = EditColorInfoModel.copy(colorList);
        selectedAdapter.setItems(colorList);
        // The previously chosen slot is re-selected only while it still exists in the new list;
        // otherwise nothing in the row is selected.
        if (selectedIndex >= 0 && selectedIndex < colorList.size()) {
            EditColorInfoModel colorInfoModel = selectedAdapter.getItem(selectedIndex);
            selectedAdapter.select(colorInfoModel);
        }
    }

    private void highlightColorAt(int index) {
        colorAdapter.setSelectedColor(colorList.get(index).color);
    }

    @Override
    public void onColorDismissed(String color) {
        // Dismissing the picker and previewing a colour both apply it unconfirmed; only
        // onColorConfirmed passes true.
        applyColor(FormatUtils.toColorInt(color), false);
    }

    @Override
    public void onColorConfirmed(String color) {
        applyColor(FormatUtils.toColorInt(color), true);
    }

    @Override
    public void onColorPreview(String color) {
        applyColor(FormatUtils.toColorInt(color), false);
    }

    class ColorSelectedClickListener extends OnRecyclerViewItemClickListener {
        public ColorSelectedClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            // 设置选中颜色
            selectedIndex = holder.getAdapterPosition();
            EditColorInfoModel colorInfoModel = selectedAdapter.getItem(selectedIndex);
            selectedAdapter.select(colorInfoModel);
            // 更新颜色面板数据
            colorAdapter.setSelectedColor(colorInfoModel.color);
        }
    }

    /**
     * 编辑面板的颜色选择
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {
        public ColorItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            final int position = holder.getAdapterPosition();
            if (position == 0) {
                // The picker is always seeded from the first entry of colorList, not from the
                // selected slot. A solid text colour hands the whole element to the picker;
                // anything else gets the colour as a hex string.
                EditColorInfoModel originColor = colorList.get(position);
                ColorPickerPopup popup = new ColorPickerPopup(getContext());
                if (editTarget instanceof CanvasTextElement && originColor.getColorType() == 1) {
                    popup.setElement(editTarget);
                } else {
                    popup.setOriginalColor(FormatUtils.toHexColor(originColor.color, false));
                }
                popup.showAtBottom(EditEffectColorSelectorView.this);
                // The confirm listener is attached after the popup is shown, so its preview,
                // dismiss and confirm callbacks return to applyColor.
                popup.setOnColorConfirmListener(EditEffectColorSelectorView.this);
                // 设置选中自定义颜色
                colorAdapter.setSelectedColor(100);
            } else if (position < PathConfig.DEFAULT_PALETTE.length + 1) {
                int color = colorAdapter.getColorAt(position);
                // Palette taps are applied as confirmed only for SVG targets. For example, tapping
                // position 3 with a text element selected applies that colour unconfirmed.
                applyColor(color, editTarget instanceof SvgEditElement);
                colorAdapter.setSelectedColor(color);
            }
        }
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setOnConfirmClickListener(OnClickListener listener) {
        this.confirmListener = listener;
    }
}
