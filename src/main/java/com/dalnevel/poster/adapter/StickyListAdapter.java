/*
 * Shows recently used stickers, one image per row. setItems and clear replace the adapter's own
 * list and redraw every row, and onBindViewHolder hands the item at a position to the holder's
 * bind. bind chooses a loading path from the URL suffix. SVG files are downloaded to disk, read
 * for their size, then drawn as a picture; any other URL loads straight into the image view. The
 * holder keeps the URL it was last bound to, so a late SVG download for an earlier item is
 * dropped.
 */
package com.dalnevel.poster.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnevel.poster.R;
import com.dalnevel.poster.db.RecentlyUsedStickyModel;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.svg.SvgPictureListener;
import com.dalnevel.poster.svg.SvgUtil;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StickyListAdapter
    extends RecyclerView.Adapter<StickyListAdapter.EditStickyViewHolder> {
  /**
   * Owned list: setItems copies the given data into it, so later changes to the caller's list do
   * not show until setItems is called again.
   */
  private final ArrayList<RecentlyUsedStickyModel> items = new ArrayList<>();

  public final void clear() {
    this.items.clear();
    this.notifyDataSetChanged();
  }

  public final RecentlyUsedStickyModel getItem(int position) {
    // Throws IndexOutOfBoundsException for a position outside 0..size-1, so only positions
    // reported by this adapter should be passed.
    return this.items.get(position);
  }

  @Override
  public void onBindViewHolder(StickyListAdapter.EditStickyViewHolder holder,
      int position) {
    holder.bind(this.items.get(position));
  }

  @Override
  public StickyListAdapter.EditStickyViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(2131427513, parent, false);
    return new StickyListAdapter.EditStickyViewHolder(view);
  }

  public final void setItems(List<? extends RecentlyUsedStickyModel> data) {
    this.items.clear();
    // The list is cleared first, so nothing from the previous items survives, and duplicates in
    // data become separate rows.
    this.items.addAll(data);
    this.notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  public final class EditStickyViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set only on the SVG path from the parsed size. bind never resets width, height or
     * svgContent, so after a non-SVG item is bound they still hold the last SVG values on this
     * holder, or their initial values.
     */
    private int width;
    private int height;
    private String svgContent = "";
    /**
     * Overwritten at the start of each bind; the SVG callback compares the download's model
     * against it to detect that the holder has moved on.
     */
    private String imgUrl = "";

    public final int getWidth() {
      return this.width;
    }

    public final void setWidth(int width) {
      this.width = width;
    }

    public final int getHeight() {
      return this.height;
    }

    public final void setHeight(int height) {
      this.height = height;
    }

    public final String getSvgContent() {
      return this.svgContent;
    }

    public final void setSvgContent(String svgContent) {
      this.svgContent = svgContent;
    }

    public final String getImgUrl() {
      return this.imgUrl;
    }

    public final void bind(RecentlyUsedStickyModel data) {
      // The transparent drawable set next removes the previous sticker from a recycled holder, so
      // it is not shown while the new image loads.
      this.imgUrl = data.getImgUrl();
      ((ImageView) this.itemView.findViewById(R.id.siv)).setImageDrawable(new ColorDrawable(
          Color.parseColor("#00000000")));
      // The suffix test is case-sensitive. A URL ending in ".SVG", or with a query string after
      // ".svg", takes the ordinary image path.
      if (this.imgUrl.endsWith(".svg")) {
        // Download the SVG file first so its size can be read before it is rendered.
        Glide.with(this.itemView).downloadOnly().load(this.imgUrl)
            .addListener(new RequestListener<File>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model,
                  Target<File> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure as usual; nothing is drawn and the
                // transparent drawable stays.
                return false;
              }

              @Override
              public boolean onResourceReady(File resource,
                  Object model, Target<File> target, DataSource dataSource,
                  boolean isFirstResource) {
                // Runs once the file is on disk. The download was started with preload and has no
                // view target, so this callback is the only place the SVG reaches the image view.
                EditStickyViewHolder holder = StickyListAdapter.EditStickyViewHolder.this;
                // The holder may have been rebound to another sticker while this download ran.
                if (!holder.getImgUrl().equals(model)) {
                  return false;
                }
                // The whole file is read into memory so SvgUtil can take the dimensions from the
                // markup; index 0 of the result is stored as width and index 1 as height.
                holder.setSvgContent(FileUtils.readStringFromFile(resource));
                int[] size = SvgUtil.getSvgSize(StickyListAdapter.EditStickyViewHolder.this.getSvgContent());
                StickyListAdapter.EditStickyViewHolder.this.setWidth(size[0]);
                StickyListAdapter.EditStickyViewHolder.this.setHeight(size[1]);
                // The downloaded file, not the URL, is loaded again as a PictureDrawable. Corners
                // are rounded by 3dp converted to pixels, and a placeholder shows until the
                // picture is ready.
                RequestBuilder builder = Glide.with(StickyListAdapter.EditStickyViewHolder.this.itemView).as(PictureDrawable.class)
                    .listener(new SvgPictureListener()).load(resource)
                    .apply(ImageOptions.roundedCornerOptions(DensityUtils.dpToPx(3.0F))
                        .placeholder(ImageOptions.getPlaceholder()));
                View view = StickyListAdapter.EditStickyViewHolder.this.itemView;
                builder.into((ImageView) view.findViewById(R.id.siv));
                // Returning false leaves the result unconsumed, so Glide's normal completion still
                // runs.
                return false;
              }
            }).preload();
      } else {
        // Non-SVG stickers get the same 3dp rounded corners but no placeholder, so the transparent
        // drawable shows until the load finishes.
        RequestBuilder<Drawable> builder = Glide.with(this.itemView).load(this.imgUrl)
            .apply(ImageOptions.roundedCornerOptions(DensityUtils.dpToPx(3.0F)));
        View view = this.itemView;
        builder.into((ImageView) view.findViewById(R.id.siv));
      }

    }

    public EditStickyViewHolder(View view) {
      super(view);
    }
  }
}
