/*
 * Shows a grid of preset colors and a horizontal strip holding the edit target's own colors, and
 * writes picked colors back into that target. setEditTarget must run first: it stores the editor
 * and element, then loads the strip through setChangeColorList, which also snapshots the list into
 * originalColors. Tapping a strip item sets selectedIndex, and every later grid tap or picker
 * change goes through applyColor into that slot. applyColor updates the strip adapter first, then
 * the element or the editor. Close restores the snapshot; confirm only notifies, plus one
 * single-color case.
 */
package com.dalnevel.poster.ui.widget;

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

import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ColorListAdapter;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.edit.CanvasElement;
import com.dalnevel.poster.edit.CanvasColorElement;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.edit.CanvasPhotoElement;
import com.dalnevel.poster.edit.IndexedColorEditTarget;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.ui.popupWindow.ColorPickerPopup;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;

import java.util.List;

public class EditEffectColorSelectorView extends FrameLayout implements View.OnClickListener, ColorPickerPopup.OnColorConfirmListener {
    private RecyclerView rvColors;
    private RecyclerView rvSelectedColors;
    private ImageView ivClose;
    private ImageView ivConfirm;
    private ColorListAdapter colorAdapter;
    private ColorSelectedListAdapter selectedAdapter = new ColorSelectedListAdapter();
    /**
     * Set from EditColorInfoModel.copy each time the list is set; the close button writes these
     * values back to undo edits made while the view was open.
     */
    private List<EditColorInfoModel> originalColors;
    private List<EditColorInfoModel> colorList;

    /**
     * Position in the strip (and in colorList) that grid and picker edits go to; set by
     * setEditTarget and by tapping a strip item.
     */
    private int selectedIndex;
    private OnClickListener closeListener;
    private OnClickListener confirmListener;
    /**
     * Supplies the color models for the strip and applies every color whose model colorType is not
     * 1.
     */
    private CanvasEditor commands;
    private CanvasElement editTarget;

    public EditEffectColorSelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    class ColorListClickListener extends OnRecyclerViewItemClickListener {

        public ColorListClickListener(RecyclerView item) {
            super(item);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            // Position 0 opens the picker, and positions 1 through AppConfig.colors.length are
            // presets. Anything beyond is ignored: with 10 presets, positions 1–10 apply a color
            // and 11 does nothing.
            int position = holder.getAdapterPosition();
            if (position == 0) {
                // Reads colorList at position 0, the first color of the edit target, not a grid
                // entry; it seeds the picker.
                EditColorInfoModel model = colorList.get(position);
                ColorPickerPopup popup = new ColorPickerPopup(getContext());
                // The picker is bound to the element itself only for a CanvasColorElement whose
                // first model has colorType 1; otherwise it just starts from that model's color
                // string.
                if (editTarget instanceof CanvasColorElement && model.getColorType() == 1) {
                    popup.setEditTarget(editTarget);
                } else {
                    popup.setColor(ColorUtils.toColorString(model.color, false));
                }
                popup.setColorChangeListener(EditEffectColorSelectorView.this);
                popup.setOnColorConfirmListener(EditEffectColorSelectorView.this);
                popup.show(EditEffectColorSelectorView.this);
                colorAdapter.setSelectedColor(100);
            } else if (position < AppConfig.colors.length + 1) {
                int color = colorAdapter.getColor(position);
                // Preset taps are committed only for IndexedColorEditTarget; other targets get the
                // color applied with commit false.
                applyColor(color, editTarget instanceof IndexedColorEditTarget);
                colorAdapter.setSelectedColor(color);
            }
        }
    }

    class SelectedColorClickListener extends OnRecyclerViewItemClickListener {

        public SelectedColorClickListener(RecyclerView item) {
            super(item);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            // Later grid and picker edits go to this index, and the grid highlight moves to the
            // tapped item's current color.
            selectedIndex = holder.getAdapterPosition();
            EditColorInfoModel model = selectedAdapter.getModel(selectedIndex);
            selectedAdapter.selectItem(model);
            colorAdapter.setSelectedColor(model.color);
        }
    }

    /**
     * When updateColor returns null, neither the grid nor the target changes. The commit flag only
     * reaches the colorType 1 branch; the editor path takes no such flag.
     */
    private void applyColor(int parsedColor, boolean commit) {
        EditColorInfoModel selectedModel = selectedAdapter.updateColor(selectedIndex, parsedColor);
        if (selectedModel == null) {
            return;
        }
        // Round-trips the color through its string form so the grid highlight uses the same value
        // that is written to a CanvasColorElement.
        String colorString = ColorUtils.toColorString(parsedColor, true);
        colorAdapter.setSelectedColor(ColorUtils.parseColor(colorString));
        if (selectedModel.getColorType() == 1) {
            if (editTarget instanceof CanvasColorElement) {
                ((CanvasColorElement) editTarget).setColor(colorString, commit);
            } else if (editTarget instanceof IndexedColorEditTarget) {
                ((IndexedColorEditTarget) editTarget).setColorAt(selectedIndex, parsedColor, commit);
            }
        } else {
            commands.applyModelColor(editTarget, selectedModel.layerIndex, selectedModel.type, selectedModel.index, selectedModel.color);
        }
    }

    private void loadColorList() {
        // Only these two element kinds load a list. For other targets colorList keeps its previous
        // value, null on first use, which setEditTarget's null check covers.
        if (editTarget instanceof CanvasColorElement || editTarget instanceof CanvasPhotoElement) {
            colorList = EditColorInfoModel.convert(commands.getColorModels(editTarget));
            setChangeColorList(colorList);
        }
    }

    private void setupColorList() {
        GridLayoutManager layout = new GridLayoutManager(getContext(), 8, RecyclerView.VERTICAL, false);
        rvColors.setLayoutManager(layout);
        colorAdapter = new ColorListAdapter(getContext(), AppConfig.colors);
        rvColors.setAdapter(colorAdapter);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_effect_color_selector, this, true);
        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        ivConfirm = findViewById(R.id.ivConfirm);
        ivConfirm.setOnClickListener(this);
        rvColors = findViewById(R.id.rvColors);
        rvSelectedColors = findViewById(R.id.rvSelectedColors);
        LinearLayoutManager layout = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvSelectedColors.setLayoutManager(layout);
        rvSelectedColors.setAdapter(selectedAdapter);
        rvSelectedColors.addOnItemTouchListener(new SelectedColorClickListener(rvSelectedColors));
        int margin = DensityUtils.dp2px(17);
        int spaceCount = 8;
        // Spacing between strip items: screen width less 17dp on each side and nine 33dp cells,
        // split over 8 gaps. At density 3 on a 1080px screen: (1080 − 102 − 891) / 8 = 10px, with
        // integer division.
        int colorMargin = (DensityUtils.getScreenWidth(getContext()) - margin * 2 - DensityUtils.dp2px(33) * (spaceCount + 1)) / spaceCount;
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
        decoration.setRight(colorMargin);
        rvSelectedColors.addItemDecoration(decoration);
        rvColors.addOnItemTouchListener(new ColorListClickListener(rvColors));
        int dashSize = DensityUtils.dp2px(1.5f);
        // Gives grid cells a 1.5dp spacing, with the last value twice that.
        rvColors.addItemDecoration(new RecyclerViewItemDecoration(dashSize, 0, dashSize, dashSize * 2));
        setupColorList();
    }

    /**
     * Only moves the grid highlight to the stored color at this index; the target is left
     * unchanged.
     */
    private void applyColorAt(int selectedIndex) {
        EditColorInfoModel editColor = colorList.get(selectedIndex);
        colorAdapter.setSelectedColor(editColor.color);
    }

    @Override
    public void onColorConfirmed(String color) {
        // Picker confirm is the one picker path that commits; onColorChanging and onColorPreviewed
        // apply with commit false.
        applyColor(ColorUtils.parseColor(color), true);
    }

    @Override
    public void onColorChanging(String color) {
        applyColor(ColorUtils.parseColor(color), false);
    }

    /**
     * The fields must be set before loadColorList, which reads editTarget and commands. The
     * highlight is posted to the message queue and runs only when the index falls inside the
     * loaded list.
     */
    public void setEditTarget(int selectedIndex, CanvasEditor commands, CanvasElement canvasElement) {
        this.selectedIndex = selectedIndex;
        editTarget = canvasElement;
        this.commands = commands;
        loadColorList();
        if (colorList != null && colorList.size() > selectedIndex && selectedIndex >= 0) {
            post(() -> applyColorAt(selectedIndex));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            if (editTarget instanceof CanvasPhotoElement || editTarget instanceof CanvasColorElement) {
                // Models with colorType 0 are restored through the editor. Other types are
                // restored only on a CanvasColorElement, uncommitted.
                for (EditColorInfoModel color : originalColors) {
                    if (color.getColorType() == 0) {
                        commands.applyModelColor(editTarget, color.layerIndex, color.type, color.index, color.color);
                    } else if (editTarget instanceof CanvasColorElement) {
                        ((CanvasColorElement) editTarget).setColor(ColorUtils.toColorString(color.color, false), false);
                    }
                }
            } else if (editTarget instanceof IndexedColorEditTarget) {
                // Indexed targets are restored by position, so snapshot entry i goes back to slot
                // i.
                for (int i = 0; i < originalColors.size(); i++) {
                    ((IndexedColorEditTarget) editTarget).setColorAt(i, originalColors.get(i).color, false);
                }
            }
            // The listener runs after the restore, so it sees the target in its original colors.
            if (closeListener != null) {
                closeListener.onClick(v);
            }
        }
        if (v == ivConfirm) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            // Runs after the listener: a CanvasColorElement with exactly one colorType 1 color has
            // that color set as its single color.
            if (colorList.size() == 1 && editTarget instanceof CanvasColorElement && colorList.get(0).getColorType() == 1) {
                ((CanvasColorElement) editTarget).setSingleColor(ColorUtils.toColorString(colorList.get(0).color,false));
            }
        }
    }

    @Override
    public void onColorPreviewed(String color) {
        int parsedColor = ColorUtils.parseColor(color);
        applyColor(parsedColor, false);
    }

    /**
     * Replaces the strip contents and takes a new undo snapshot. The stored selectedIndex is
     * reselected when it is below the list size.
     */
    public void setChangeColorList(List<EditColorInfoModel> colorList) {
        EditColorInfoModel model;
        this.colorList = colorList;
        originalColors = EditColorInfoModel.copy(colorList);
        selectedAdapter.setItems(colorList);
        if (selectedIndex >= 0 && selectedIndex < colorList.size()) {
            model = selectedAdapter.getModel(selectedIndex);
            selectedAdapter.selectItem(model);
        }
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeListener = listener;
    }

    public void setOnConfirmClickListener(OnClickListener listener) {
        confirmListener = listener;
    }
}
