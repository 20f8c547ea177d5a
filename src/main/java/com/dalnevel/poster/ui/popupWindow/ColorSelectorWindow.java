/*
 * A full-width popup for recoloring one entry in a list of EditColorInfoModel: a horizontal strip
 * shows the entries, and a grid of preset colors sits below it. setColorData must be called before
 * the buttons are used. It stores the caller's list as totalColors, the result of
 * EditColorInfoModel.copy as selectedColors, and the index being edited. Tapping a strip entry
 * changes that index. Tapping a preset, or any ColorPickerPopup callback, goes through applyColor,
 * which reports each change to the OnColorSelectListener. OK reports totalColors and Cancel
 * reports selectedColors, each with the edited entry's selected flag cleared.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ColorListAdapter;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;

import java.util.List;

public class ColorSelectorWindow extends PopupWindow implements ColorPickerPopup.OnColorConfirmListener {

  @BindView(R.id.rv_selected_color)
  RecyclerView mSelectedColorRecyclerView = null;

  @BindView(R.id.rv_color)
  RecyclerView mTotalColorRecyclerView = null;

  private Activity activity = null;
  private ColorSelectedListAdapter selectedAdapter = null;
  private ColorListAdapter totalAdapter = null;
  private List<EditColorInfoModel> selectedColors = null;
  /**
   * The same list object the caller passed to setColorData; it is reported on every applied change
   * and on OK.
   */
  private List<EditColorInfoModel> totalColors = null;
  /**
   * Index, into both lists, of the entry being recolored; it is set by setColorData and by taps on
   * the strip.
   */
  private int selectedIndex = 0;
  private OnColorSelectListener colorListener = null;

  public ColorSelectorWindow(Context context, Activity activity) {
    super(context);
    this.activity = activity;
    View root = View.inflate(context, R.layout.ppw_color_selector, null);
    ButterKnife.bind(this, root);
    setContentView(root);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(DensityUtils.dp2px(275f));
    setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.popup_globol_bg_with_arrow));
    setAnimationStyle(R.style.alpha_animation);

    initSelectedColors();
    initTotalColors();
  }

  private void initSelectedColors() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mSelectedColorRecyclerView.setLayoutManager(layoutManager);
    selectedAdapter = new ColorSelectedListAdapter();
    mSelectedColorRecyclerView.setAdapter(selectedAdapter);
    mSelectedColorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Spreads nine 33 dp swatches across the screen width minus 17 dp of padding on each side,
        // giving the eight gaps between them equal room. For example, at density 3 on a 1080 px
        // screen: (1080 − 102 − 891) / 8 = 10.875, truncated to a 10 px right offset per item.
        float width = DensityUtils.getScreenWidth(activity);
        float w = DensityUtils.dp2px(17f) * 2;
        float itemW = DensityUtils.dp2px(33f) * 9;
        float rightOffset = (width - w - itemW) / 8f;
        outRect.set(0, 0, (int) rightOffset, 0);
      }
    });

    mSelectedColorRecyclerView.addOnItemTouchListener(new SelectedColorClickListener());
  }

  private void initTotalColors() {
    // Eight columns; position 0 acts as the custom-color cell handled in TotalColorClickListener.
    GridLayoutManager layoutManager = new GridLayoutManager(activity, 8);
    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    mTotalColorRecyclerView.setLayoutManager(layoutManager);
    totalAdapter = new ColorListAdapter(activity, AppConfig.presetColors);
    mTotalColorRecyclerView.setAdapter(totalAdapter);
    mTotalColorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int m = DensityUtils.dp2px(1.5f);
        // Adds 1.5 dp on each side and twice that beneath; at density 2 that is 3 px on the sides
        // and 6 px at the bottom.
        outRect.set(m, 0, m, m * 2);
      }
    });
    mTotalColorRecyclerView.addOnItemTouchListener(new TotalColorClickListener());
  }

  @OnClick(R.id.btn_cancel)
  public void onCancelClick() {
    // 取消，恢复原状态
    selectedColors.get(selectedIndex).setSelected(false);
    // Reporting selectedColors rather than totalColors gives the caller the list captured in
    // setColorData, with the edited entry's selected flag cleared just above.
    if (colorListener != null) {
      colorListener.onColorsSelected(selectedColors);
    }
    dismiss();
  }

  @OnClick(R.id.btn_ok)
  public void onConfirmClick() {
    // 确认-返回新颜色
    totalColors.get(selectedIndex).setSelected(false);
    if (colorListener != null) {
      colorListener.onColorsSelected(totalColors);
    }
    dismiss();
  }

  private void applyColor(int newColor) {
    // Updates the strip entry at selectedIndex, then reports totalColors, so the caller sees each
    // preset tap and every picker preview, change and confirmation as it happens.
    if (selectedAdapter != null) {
      selectedAdapter.updateColor(selectedIndex, newColor);
    }

    if (colorListener != null) {
      colorListener.onColorsSelected(totalColors);
    }
  }

  public void setColorData(List<EditColorInfoModel> colors, int selectIndex) {
    // Ignores a null list or an index past the end of the list (for example, index 3 with three
    // colors), and the previous data stays in place.
    if (colors == null || selectIndex >= colors.size()) {
      return;
    }

    selectedColors = EditColorInfoModel.copy(colors);
    totalColors = colors;
    this.selectedIndex = selectIndex;
    EditColorInfoModel model = colors.get(selectIndex);
    // A null entry still leaves the lists and index replaced, but the adapters keep their old
    // items.
    if (model == null) {
      return;
    }

    if (selectedAdapter != null) {
      selectedAdapter.setItems(colors);
      selectedAdapter.selectItem(model);
    }

    if (totalAdapter != null) {
      totalAdapter.setSelectedColor(model.color);
    }
  }

  /**
   * All three picker callbacks are handled the same way: the color string is parsed and applied,
   * so previews reach the listener before the user confirms.
   */
  @Override
  public void onColorConfirmed(String color) {
    applyColor(ColorUtils.parseColor(color));
  }

  @Override
  public void onColorPreviewed(String color) {
    applyColor(ColorUtils.parseColor(color));
  }

  @Override
  public void onColorChanged(String color) {
    applyColor(ColorUtils.parseColor(color));
  }

  public void setOnColorSelectListener(OnColorSelectListener listener) {
    this.colorListener = listener;
  }

  /**
   * 点击已选色块
   */
  class SelectedColorClickListener extends OnRecyclerViewItemClickListener {
    public SelectedColorClickListener() {
      super(mSelectedColorRecyclerView);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
      // Strip positions map one-to-one onto totalColors, so the tapped position becomes the entry
      // being edited. Positions past the end of the list, and taps before setColorData, are
      // ignored.
      int pos = holder.getAdapterPosition();
      if (totalColors == null || pos >= totalColors.size()) {
        return;
      }

      selectedIndex = pos;
      EditColorInfoModel model = totalColors.get(pos);
      if (selectedAdapter != null) {
        selectedAdapter.selectItem(model);
      }

      if (totalAdapter != null) {
        totalAdapter.setSelectedColor(model.color);
      }
    }
  }

  /**
   * 点击色板
   */
  class TotalColorClickListener extends OnRecyclerViewItemClickListener {
    public TotalColorClickListener() {
      super(mTotalColorRecyclerView);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
      int pos = holder.getAdapterPosition();
      // Position 0 opens ColorPickerPopup seeded with the edited entry's color; the picker reports
      // back through this window's OnColorConfirmListener methods.
      if (pos == 0) {
        // 选择自定义颜色
        EditColorInfoModel model = totalColors.get(selectedIndex);
        ColorPickerPopup colorPickerPopup = new ColorPickerPopup(activity);
        colorPickerPopup.setInitialColor(ColorUtils.formatColor(model.color, false));
        colorPickerPopup.show(activity.getWindow().getDecorView());
        colorPickerPopup.setOnColorConfirmListener(ColorSelectorWindow.this);
        if (totalAdapter != null) {
          totalAdapter.setSelectedColor(-2);
        }
      } else if (pos < AppConfig.presetColors.length + 1) {
        if (totalAdapter == null) {
          return;
        }
        int color = totalAdapter.getColor(pos);
        applyColor(color);
        totalAdapter.setSelectedColor(color);
      }
    }
  }

  public interface OnColorSelectListener {
    /**
     * 颜色发生了发生，选择新的颜色
     *
     * @param colors 选择后的颜色
     */
    void onColorsSelected(List<EditColorInfoModel> colors);
  }
}
