/*
 * Shows template dimensions as square cells. An entry whose templateCommonId is -1 is drawn as a
 * custom-size cell; every other entry is drawn as a preview image with its size and name.
 * setDimensions copies the given entries into the adapter's own list, and setItemSize sets the
 * side length applied to each cell; both are followed by a full redraw. A tap calls
 * onCustomSelected for the custom entry and onDimensionSelected for any other entry, and does
 * nothing when no listener is set.
 */
package com.dalnevel.poster.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.model.DesignTemplateDimension;

import java.util.ArrayList;
import java.util.List;

/** 尺寸 adapter */
public class TemplateDimensionListAdapter
    extends RecyclerView.Adapter<TemplateDimensionListAdapter.DimensionViewHolder> {
  /** 尺寸监听 */
  public interface OnTemplateDimensionListener {
    /**
     * 尺寸选中
     *
     * @param dimension 尺寸
     */
    void onDimensionSelected(DesignTemplateDimension dimension);

    /** 定制选中 */
    void onCustomSelected();
  }

  /** 数据源 */
  private List<DesignTemplateDimension> dimensions;
  /** item 尺寸 */
  private int itemSize = 0;

  @NonNull
  @Override
  public DimensionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(2131427522, parent, false);
    return new DimensionViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull DimensionViewHolder holder, int position) {
    // Null entries and out-of-range positions return without binding, so the recycled holder keeps
    // its old contents and click listener.
    if (dimensions != null && position < dimensions.size()) {
      DesignTemplateDimension dimension = dimensions.get(position);
      if (dimension == null) {
        return;
      }

      holder.bind(dimension);
    }
  }

  /**
   * 设置尺寸
   *
   * @param dimensions 尺寸
   */
  public void setDimensions(List<DesignTemplateDimension> dimensions) {
    // The internal list is created once and then reused. A null argument leaves it empty, so
    // getItemCount becomes 0; for example, passing three entries and then null shows three rows,
    // then none.
    if (this.dimensions == null) {
      this.dimensions = new ArrayList<>();
    }

    this.dimensions.clear();
    if (dimensions != null) {
      this.dimensions.addAll(dimensions);
    }

    notifyDataSetChanged();
  }

  /**
   * 设置 item 尺寸
   *
   * @param itemSize item 尺寸
   */
  public void setItemSize(int itemSize) {
    // Every row is rebound because each bind writes this size into the cell's layout params. Until
    // this is called, cells are sized 0 by 0 pixels.
    this.itemSize = itemSize;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return dimensions == null ? 0 : dimensions.size();
  }

  /** 外部监听 */
  private OnTemplateDimensionListener listener;

  /**
   * 设置外部监听
   *
   * @param listener 监听
   */
  public void setOnTemplateDimensionListener(OnTemplateDimensionListener listener) {
    this.listener = listener;
  }

  /** ViewHolder */
  class DimensionViewHolder extends RecyclerView.ViewHolder {
    /** 定制容器 */
    private ConstraintLayout customContainer;
    /** 图片容器 */
    private LinearLayout imageContainer;
    /** 图片 */
    private ImageView image;
    /** 尺寸 */
    private TextView sizeText;
    /** 名称 */
    private TextView nameText;

    public DimensionViewHolder(@NonNull View itemView) {
      super(itemView);
      // Both layouts exist in every cell. bind toggles which one is visible, so a recycled holder
      // can switch between custom and normal entries.
      customContainer = itemView.findViewById(2131230897);
      imageContainer = itemView.findViewById(2131231422);
      image = itemView.findViewById(2131231210);
      sizeText = itemView.findViewById(2131231958);
      nameText = itemView.findViewById(2131232018);
    }

    /**
     * 数据绑定
     *
     * @param dimension 尺寸
     */
    public void bind(final DesignTemplateDimension dimension) {
      if (dimension == null) {
        return;
      }

      // templateCommonId -1 marks the custom-size entry
      if (-1 == dimension.templateCommonId) {
        customContainer.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.GONE);

        // The custom path sizes its whole container to the square, while the normal path below
        // sizes only the image view.
        ViewGroup.LayoutParams layoutParams = customContainer.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        customContainer.setLayoutParams(layoutParams);
      } else {
        customContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        image.setLayoutParams(layoutParams);
        // With an empty URL the image is cleared; empty size and name text are cleared as well.
        if (!TextUtils.isEmpty(dimension.imgUrl)) {
          // The placeholder shows until the image arrives. Loading into the view also replaces any
          // earlier Glide request on it.
          Glide.with(itemView)
              .load(dimension.imgUrl)
              .placeholder(ImageOptions.getPlaceholder())
              .into(image);
        } else {
          // Clearing the request stops a load started for an earlier item from landing in this
          // reused view after the drawable is removed.
          Glide.with(itemView).clear(image);
          image.setImageDrawable(null);
        }

        String size = null;
        // sizeType 1 shows pixels, e.g. "1080x1920px"; 2 shows millimetres, e.g. "210x297mm". Any
        // other value shows no text.
        if (1 == dimension.sizeType) {
          // The numeric fields are joined as they are, with no unit conversion or rounding.
          size = dimension.width + "x" + dimension.height + "px";
        } else
        if (2 == dimension.sizeType) {
          size = dimension.mmWidth + "x" + dimension.mmHeight + "mm";
        }

        if (!TextUtils.isEmpty(size)) {
          sizeText.setText(size);
        } else {
          sizeText.setText("");
        }

        if (!TextUtils.isEmpty(dimension.name)) {
          nameText.setText(dimension.name);
        } else {
          nameText.setText("");
        }
      }

      // The listener is read at tap time, so setting it after binding still takes effect. The
      // dimension used is the one captured by this bind.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // The same -1 test used for layout decides the callback, so a custom cell never
            // reaches onDimensionSelected.
            if (-1 == dimension.templateCommonId) {
              listener.onCustomSelected();
            } else {
              listener.onDimensionSelected(dimension);
            }
          }
        }
      });
    }
  }
}
