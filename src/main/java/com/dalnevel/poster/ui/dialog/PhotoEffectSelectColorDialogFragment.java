/*
 * A bottom-sheet dialog that edits the effect colors of one canvas element on a CanvasEditor. The
 * five-argument show stores the editor, element and starting slot before showing, and
 * onViewCreated then builds two lists. One is a grid whose first cell opens a color picker,
 * followed by preset colors. The other is a horizontal row of the element's effect colors, filled
 * by loadEditColors, which also saves a copy. Every chosen color passes through applyColor, which
 * updates the selected slot and pushes it to the editor immediately. Dismiss writes the saved copy
 * back; confirm keeps the edits.
 */
package com.dalnevel.poster.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ColorListAdapter;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.edit.CanvasElement;
import com.dalnevel.poster.edit.model.CanvasEffectColor;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.ui.popupWindow.ColorPickerPopup;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 特效颜色选择弹窗
 */
public final class PhotoEffectSelectColorDialogFragment extends DialogFragment implements ColorPickerPopup.OnColorConfirmListener, View.OnClickListener {
    /**
     * Null until the five-argument show runs; onViewCreated reads both through loadEditColors, so
     * the dialog must be opened that way.
     */
    private CanvasEditor editor;
    private CanvasElement editTarget;
    /**
     * Snapshot taken when the colors are loaded, used only to revert the editor when the dismiss
     * button is pressed.
     */
    private ArrayList<EditColorInfoModel> originalColors = new ArrayList<>();
    /**
     * The list handed to selectedColorAdapter; applyColor edits entries through that adapter.
     */
    private ArrayList<EditColorInfoModel> workingColors = new ArrayList<>();
    /**
     * Position in the effect-color row that preset or picker colors are written to; set by show
     * and by taps on the row.
     */
    private int selectedIndex;
    private ColorListAdapter colorListAdapter;

    private View.OnClickListener confirmClickListener;
    private View.OnClickListener closeClickListener;

    private HashMap<Integer, View> viewCache;

    private final ColorSelectedListAdapter selectedColorAdapter = new ColorSelectedListAdapter();

    /**
     * Picker previews go through applyColor as well, so the canvas changes while the user is still
     * choosing.
     */
    @Override
    public void onColorPreview(String hexColor) {
        applyColor(ColorUtils.parseColor(hexColor));
    }

    @Override
    public void onColorConfirmed(String hexColor) {
        applyColor(ColorUtils.parseColor(hexColor));
    }


    @Override
    public void onClick(View v) {
        // Views are compared through the id cache, which returns the same instances the listeners
        // were set on. Confirm only notifies and dismisses, because applyColor has already written
        // every change to the editor.
        if (v == findCachedViewById(R.id.ivConfirm)) {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(v);
            }
            dismiss();
        }

        if (v == findCachedViewById(R.id.ivDismiss)) {
            // Only entries whose color type is 0 are written back to the editor from the snapshot.
            for (EditColorInfoModel editColorInfoModel : originalColors) {
                if (editColorInfoModel.getColorType() == 0) {
                    editor.setEffectColor(editTarget, editColorInfoModel.layerIndex, editColorInfoModel.type, editColorInfoModel.index, editColorInfoModel.color);
                }
            }
            if (closeClickListener != null) {
                closeClickListener.onClick(v);
            }
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is already created when a DialogFragment builds its view. The window spans the
        // full width, is 286dp tall, sits at the bottom and does not dim what is behind it.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dp2px(286);
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1f;
        params.dimAmount = 0.0f;
        params.windowAnimations = R.style.PluginBottomSheetAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());
        return inflater.inflate(R.layout.dialog_photo_effect_select_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvColorList = (RecyclerView) findCachedViewById(R.id.rvColorList);
        RecyclerView rvColorListSelected = (RecyclerView) findCachedViewById(R.id.rvColorListSelected);
        rvColorList.addOnItemTouchListener(new OnColorListItemClickListener(rvColorList));
        // The grid is configured in a posted runnable, so colorListAdapter stays null until it
        // runs; this is why the click listeners check it for null.
        rvColorList.post(this::setupColorList);

        rvColorListSelected.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvColorListSelected.setAdapter(selectedColorAdapter);
        rvColorListSelected.addOnItemTouchListener(new EffectColorListItemClickListener(rvColorListSelected));
        int padding = DensityUtils.dp2px(17);
        int imgSize  = DensityUtils.dp2px(33);
        // The gap spreads nine 33dp items over eight gaps between 17dp side paddings. For example,
        // a 1080 px screen with 51 px padding and 99 px items gives (1080 − 102 − 891) / 8 = 10 px
        // after integer division.
        int gap = (DensityUtils.getScreenWidth(getContext()) - padding * 2 - imgSize * 9) / 8;
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
        decoration.setRight(gap);
        rvColorListSelected.addItemDecoration(decoration);

        // Runs after the row's adapter is attached, so setItems and selectItem act on the list
        // that is shown.
        loadEditColors();

        findCachedViewById(R.id.ivConfirm).setOnClickListener(this);
        findCachedViewById(R.id.ivDismiss).setOnClickListener(this);
    }

    /**
     * 将颜色应用到当前选中的特效颜色上
     */
    private void applyColor(@ColorInt int color) {
        // When updateColor returns null, neither the grid nor the editor changes. Otherwise the
        // color is converted to hex and back before the grid marks it, and the slot's layer, type
        // and index tell the editor which effect color to set.
        CanvasEffectColor effectColor = selectedColorAdapter.updateColor(selectedIndex, color);
        if (effectColor != null) {
            String hexColor = ColorUtils.colorToHex(color, true);
            colorListAdapter.setSelectedColor(ColorUtils.parseColor(hexColor));
            editor.setEffectColor(editTarget, effectColor.layerIndex, effectColor.type, effectColor.index, effectColor.color);
        }
    }


    /**
     * The working list and the snapshot are both rebuilt from the editor, so reopening the dialog
     * discards any earlier unsaved state. The initial highlight comes from selectedIndex.
     */
    private void loadEditColors() {
        workingColors.clear();
        workingColors.addAll(EditColorInfoModel.convert(editor.getEffectColors(editTarget)));
        originalColors.clear();
        originalColors.addAll(EditColorInfoModel.copy(workingColors));
        selectedColorAdapter.setItems(workingColors);
        selectedColorAdapter.selectItem(selectedColorAdapter.getModel(selectedIndex));
    }

    @Override
    public void onColorChosen(String hexColor) {
        applyColor(ColorUtils.parseColor(hexColor));
    }

    private void setupColorList() {
        // Eight columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8, GridLayoutManager.VERTICAL, false);
        RecyclerView rvColorList = (RecyclerView) findCachedViewById(R.id.rvColorList);
        rvColorList.setLayoutManager(gridLayoutManager);

        colorListAdapter = new ColorListAdapter(getContext(), AppConfig.PRESET_COLORS);
        rvColorList.setAdapter(colorListAdapter);
    }

    /**
     * Shows the dialog for one effect color slot of the element on that editor.
     */
    public void show(@NonNull FragmentManager manager, @Nullable String tag, @NonNull CanvasEditor editor, @NonNull CanvasElement editTarget, int selectedIndex) {
        this.editor = editor;
        this.editTarget = editTarget;
        this.selectedIndex = selectedIndex;
        show(manager, tag);
    }

    public void setOnCloseClickListener(@NonNull View.OnClickListener onClickListener) {
        this.closeClickListener = onClickListener;
    }

    public void setOnConfirmClickListener(@NonNull View.OnClickListener onClickListener) {
        this.confirmClickListener = onClickListener;
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * 查找视图并缓存，根视图不存在时返回 null
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogWhite;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    /**
     * 颜色列表的点击事件
     */
    public final class OnColorListItemClickListener extends OnRecyclerViewItemClickListener {

        public OnColorListItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(@NonNull RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (position == 0) {
                EditColorInfoModel model = selectedColorAdapter.getModel(selectedIndex);
                String hexColor = ColorUtils.colorToHex(model.color, false);
                ColorPickerPopup colorPickerPopup = new ColorPickerPopup(requireContext());
                colorPickerPopup.setColor(hexColor);
                colorPickerPopup.show((RecyclerView) findCachedViewById(R.id.rvColorList));
                colorPickerPopup.setOnColorConfirmListener(PhotoEffectSelectColorDialogFragment.this);
                if (colorListAdapter != null) {
                    colorListAdapter.setSelectedColor(-2);
                }
            } else if (position < AppConfig.PRESET_COLORS.length + 1) {
                int color = colorListAdapter.getColor(position);
                applyColor(color);
            }
        }
    }

    /**
     * 已选颜色列表的点击事件
     */
    public final class EffectColorListItemClickListener extends OnRecyclerViewItemClickListener {

        public EffectColorListItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(@NonNull RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            selectedIndex = position;
            EditColorInfoModel model = selectedColorAdapter.getModel(selectedIndex);
            selectedColorAdapter.selectItem(model);
            if (colorListAdapter != null) {
                colorListAdapter.setSelectedColor(model.color);
            }
        }
    }


}
