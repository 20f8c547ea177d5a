/*
 * Bottom popup for editing one entry of a caller-supplied color list. A horizontal strip shows the
 * list, and a grid offers palette colors plus a first cell that opens a ColorPickerPopup.
 * setColors is expected first: it stores the list, a copy for cancelling and the index being
 * edited, and both click listeners and both buttons index into these. Every color change, whether
 * from the grid or from the picker's preview, dismiss or confirm callbacks, goes through
 * applyColor, which updates the strip and hands the current list to the OnColorSelectListener.
 * Cancel reports the saved copy instead, and confirm reports the edited list.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.PathConfig;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;

import java.util.List;

public class ColorSelectorPopup extends PopupWindow implements View.OnClickListener, ColorPickerPopup.ColorConfirmListener {
    private Activity activity;
    private RecyclerView selectedColorList;
    private RecyclerView totalColorList;

    private ColorSelectedListAdapter selectedAdapter = null;
    private ColorListAdapter colorAdapter = null;
    /**
     * Snapshot taken by setColors before any edit. Cancel hands it back so the listener can return
     * to the earlier colors.
     */
    private List<EditColorInfoModel> backupColors = null;
    /**
     * The same list reference passed to setColors; applyColor and confirm give this reference to
     * the listener.
     */
    private List<EditColorInfoModel> colors = null;
    /**
     * Index into colors of the entry being edited. It is set by setColors and by taps in the
     * strip, and read by applyColor, the picker cell and both buttons.
     */
    private int selectedIndex = 0;

    //回调接口
    private OnColorSelectListener listener = null;

    public interface OnColorSelectListener {
        void onColorsChanged(List<EditColorInfoModel> colors);
    }

    public ColorSelectorPopup(Context context, Activity activity){
        super(context);
        this.activity = activity;
        //弹窗内容
        View contentView = View.inflate(context, R.layout.view_color_selector, null);
        //设置内容
        setContentView(contentView);
        //设置宽度
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(DisplayUtils.dpToPx(275));
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyleNoneDim);  //设置动画

        selectedColorList = (RecyclerView) contentView.findViewById(R.id.recyv_selected_color_list);
        totalColorList = (RecyclerView) contentView.findViewById(R.id.recyv_total_color_list);
        contentView.findViewById(R.id.imgv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.imgv_confirm).setOnClickListener(this);

        initSelectedList();
        initTotalList();
    }

    private void initSelectedList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedColorList.setLayoutManager(linearLayoutManager);
        selectedAdapter = new ColorSelectedListAdapter();
        selectedColorList.setAdapter(selectedAdapter);
        selectedColorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Spaces nine 33dp items across the screen with 17dp left at each side, giving
                // eight gaps. For a 1080px-wide screen at density 3: 1080 - 2*51 - 9*99 = 87, and
                // 87 / 8 = 10.875, so each item gets 10px on its right.
                float margin = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(17) * 2.0f - DisplayUtils.dpToPx(33) * 9) / 8.0f;
                outRect.set(0, 0, (int) margin, 0);
            }
        });

        selectedColorList.addOnItemTouchListener(new SelectedColorClickListener());
    }

    private void initTotalList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 8, GridLayoutManager.VERTICAL, false);
        totalColorList.setLayoutManager(gridLayoutManager);
        colorAdapter = new ColorListAdapter(activity, PathConfig.defaultPalette);
        totalColorList.setAdapter(colorAdapter);
        totalColorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int dividerSize = DisplayUtils.dpToPx(1.5f);
                // The bottom offset is twice the side offset, so the gap between rows matches the
                // gap of two side offsets formed between neighbouring columns.
                outRect.set(dividerSize, 0, dividerSize, dividerSize * 2);
            }
        });

        totalColorList.addOnItemTouchListener(new TotalColorClickListener());
    }

    class SelectedColorClickListener extends OnRecyclerViewItemClickListener {

        public SelectedColorClickListener() {
            super(selectedColorList);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // Ignores taps before setColors has supplied a list, and taps on positions past its
            // end.
            if (colors == null || position >= colors.size()) {
                return;
            }

            // Switching the edited entry moves the strip's highlight and sets the grid's highlight
            // to that entry's color. Later grid taps and picker results then apply to this index.
            selectedIndex = position;
            EditColorInfoModel orgColor = colors.get(position);
            if (null != selectedAdapter) {
                selectedAdapter.select(orgColor);
            }
            if (null != colorAdapter) {
                colorAdapter.setSelectedColor(orgColor.color);
            }
        }
    }

    class TotalColorClickListener extends OnRecyclerViewItemClickListener {

        public TotalColorClickListener() {
            super(totalColorList);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // Position 0 is the picker cell. It opens a ColorPickerPopup seeded with the edited
            // entry's color as hex, and this popup receives the picker's callbacks.
            if (position == 0) {
                EditColorInfoModel colorInfo = colors.get(selectedIndex);
                ColorPickerPopup colorPicker = new ColorPickerPopup(activity);
                colorPicker.setOriginalColor(FormatUtils.toHexColor(colorInfo.color, false));
                colorPicker.showAtBottom(activity.getWindow().getDecorView());
                colorPicker.setOnColorConfirmListener(ColorSelectorPopup.this);
                if (null != colorAdapter) {
                    colorAdapter.setSelectedColor(-2);
                }
            } else {
                // Positions 1 through the palette length are palette colors. With a 10-color
                // palette, positions 1 to 10 apply a color and any position from 11 on is ignored.
                if (position < PathConfig.defaultPalette.length + 1) {
                    //选择了列表中的颜色
                    if (null != colorAdapter) {
                        int color = colorAdapter.getColorAt(position);
                        applyColor(color);
                        colorAdapter.setSelectedColor(color);
                    }
                }
            }
        }
    }

    @Override
    public void onColorDismissed(String color) {
        // Dismissing the picker still applies the color string it reports, just as confirm and
        // each preview do.
        applyColor(FormatUtils.toColorInt(color));
    }

    @Override
    public void onColorConfirmed(String color) {
        applyColor(FormatUtils.toColorInt(color));
    }

    @Override
    public void onColorPreview(String color) {
        applyColor(FormatUtils.toColorInt(color));
    }

    /**
     * Writes the color into the strip's entry at selectedIndex and reports the colors list on
     * every call, so the picker's preview produces one listener callback per preview event.
     */
    private void applyColor(int color) {
        if (selectedAdapter != null) {
            selectedAdapter.setColorAt(selectedIndex, color);
        }

        if (null != listener) {
            listener.onColorsChanged(colors);
        }
    }

    public void setColors(List<EditColorInfoModel> colors, int selected) {
        // A null list or an index past the end is ignored, and earlier state stays in place.
        if (colors == null || selected >= colors.size()) {
            return;
        }

        // The backup is copied before anything else is stored, so cancel reflects the colors as
        // they were when the popup received them.
        backupColors = EditColorInfoModel.copy(colors);
        this.colors = colors;
        this.selectedIndex = selected;
        EditColorInfoModel colorInfo = this.colors.get(selected);
        // A null entry returns after colors and selectedIndex are already stored, but before the
        // strip and grid are updated.
        if (colorInfo == null) {
            return;
        }

        if (selectedAdapter != null) {
            selectedAdapter.setItems(this.colors);
            selectedAdapter.select(colorInfo);
        }

        if (colorAdapter != null) {
            colorAdapter.setSelectedColor(colorInfo.color);
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_cancel == id) {
            //还原成修改之前
            backupColors.get(selectedIndex).setSelected(false);
            if (null != listener) {
                listener.onColorsChanged(backupColors);
            }
            dismiss();
        } else if (R.id.imgv_confirm == id) {
            //确认选择
            colors.get(selectedIndex).setSelected(false);
            if (null != listener) {
                listener.onColorsChanged(colors);
            }
            dismiss();
        }
    }
}
