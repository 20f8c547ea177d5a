/*
 * Shows sticky tags as a list of labels with one selected position held in the adapter.
 * setSelectedPosition stores that position and can rebind every row. findTagPosition looks a tag
 * up by id and selects it. Each bind styles its row by its distance from the selected row, so a
 * change of selection requires all rows to be rebound.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.model.EditStickyTag;
import com.dalnevel.poster.util.ColorUtils;

import java.util.List;

public final class StickyTagListAdapter
    extends RecyclerView.Adapter<StickyTagListAdapter.StickyTagListViewHolder> {
  /**
   * Starts at 0, so the first tag looks selected before any lookup. It is never checked against
   * the list size.
   */
  private int selectedPosition = 0;
  /**
   * The constructor keeps the caller's list itself through a cast, without copying it, so changes
   * to that list appear on the next rebind.
   */
  private final List<EditStickyTag> tags;

  @Override
  public int getItemCount() {
    return this.tags.size();
  }

  public final EditStickyTag getTag(int position) {
    return this.tags.get(position);
  }

  @Override
  public void onBindViewHolder(StickyTagListAdapter.StickyTagListViewHolder holder,
      int position) {
    holder.bind(position, tags.get(position));
  }

  @Override
  public StickyTagListAdapter.StickyTagListViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(2131427516, parent, false);
    return new StickyTagListAdapter.StickyTagListViewHolder(view);
  }

  /**
   * Linear search by stickyTagId. On a match it selects that index and redraws all rows; for
   * example, ids [5, 8, 9] with 8 return 1. With no match it returns 0 and leaves the selection
   * unchanged.
   */
  public final int findTagPosition(long stickyTagId) {
    for (EditStickyTag tag : tags) {
      if (tag.stickyTagId == stickyTagId) {
        // indexOf returns the first element equal to this tag, which is this same tag unless an
        // earlier element compares equal to it.
        int index = this.tags.indexOf(tag);
        // Mask 2 sets the refresh bit, so the false passed here is overridden and every row is
        // rebound.
        setSelectedPositionDefault(this, index, false, 2, null);
        return index;
      }
    }
    return 0;
  }

  public static int getSelectedPosition(StickyTagListAdapter adapter) {
    return adapter.selectedPosition;
  }

  /** Selects a position; bit 2 of the mask makes refresh default to true. */
  public static void setSelectedPositionDefault(
      StickyTagListAdapter adapter, int position, boolean refresh, int mask, Object unused) {
    adapter.setSelectedPosition(position, (mask & 2) != 0 ? true : refresh);
  }

  public final void setSelectedPosition(int position, boolean refresh) {
    this.selectedPosition = position;
    if (refresh) {
      // Every row is rebound, not only the old and new selection, because the neighbours of both
      // also change background.
      this.notifyItemRangeChanged(0, this.getItemCount());
    }

  }

  public StickyTagListAdapter(List<? extends EditStickyTag> data) {
    super();
    this.tags = (List<EditStickyTag>) data;
  }

  public final class StickyTagListViewHolder extends RecyclerView.ViewHolder {
    public final void bind(int position, EditStickyTag data) {
      TextView tagView = (TextView) this.itemView.findViewById(R.id.tvTag);
      // Colour and size are first reset to the unselected style, because a recycled holder may
      // still carry the selected style.
      tagView.setText(data.name);
      tagView = (TextView) this.itemView.findViewById(R.id.tvTag);
      tagView.setTextColor(ColorUtils.parseColor("#999999"));
      tagView = (TextView) this.itemView.findViewById(R.id.tvTag);
      tagView.setTextSize(13.0F);
      // Example with selection 3: row 3 gets the selected background and larger white text, row 2
      // and row 4 each get their own neighbour background, and every other row gets the default.
      if (StickyTagListAdapter.getSelectedPosition(StickyTagListAdapter.this) == position) {
        this.itemView.setBackgroundResource(2131165390);
        tagView = (TextView) this.itemView.findViewById(R.id.tvTag);
        tagView.setTextColor(ColorUtils.parseColor("#FFFFFF"));
        tagView = (TextView) this.itemView.findViewById(R.id.tvTag);
        tagView.setTextSize(17.0F);
      } else if (StickyTagListAdapter.getSelectedPosition(StickyTagListAdapter.this) - position == 1) {
        this.itemView.setBackgroundResource(2131165391);
      } else if (position - StickyTagListAdapter.getSelectedPosition(StickyTagListAdapter.this) == 1) {
        this.itemView.setBackgroundResource(2131165392);
      } else {
        this.itemView.setBackgroundResource(2131165389);
      }

    }

    public StickyTagListViewHolder(View itemView) {
      super(itemView);
    }
  }
}
