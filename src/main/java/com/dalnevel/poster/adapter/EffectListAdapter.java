/*
 * Lists effect presets for a canvas element and tracks which one is highlighted. Data comes in
 * through replaceData or addData. selectForElement reads the word template id from the element's
 * custom data, using the photo or text variant, and highlights the preset with the same id.
 * Without a match it falls back to index 1 when the element's only effect is a plain black fill,
 * and to index 0 otherwise. selectModel leaves only the given model flagged, and bind turns each
 * entry's effect type, selected flag and vip value into icon, padding and badge visibility.
 */
package com.dalnevel.poster.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.CanvasElement;
import com.dalnevel.poster.edit.CanvasPhotoElement;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.edit.model.CanvasEffectLayer;
import com.dalnevel.poster.edit.model.CanvasEffectStyle;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.model.EditElementCustomData;
import com.dalnevel.poster.response.EffectModelResponse;

import e.x.d.DefaultConstructorMarker;
import e.x.d.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {

    /**
     * View type chosen at construction and compared with DEFAULT_VIEW_TYPE (1) in
     * onCreateViewHolder.
     */
    private final int viewType;

    /**
     * Exposes DEFAULT_VIEW_TYPE so callers can pass it to the constructor.
     */
    public final static int getDefaultViewType() {
        return DEFAULT_VIEW_TYPE;
    }

    private static final int DEFAULT_VIEW_TYPE = 1;
    public static final EffectListAdapter.EffectCompanion Companion = new EffectListAdapter.EffectCompanion(null);

    public EffectListAdapter(int viewType) {
        this.viewType = viewType;
        dataList = new ArrayList<>();
    }

    /**
     * True only when the element's style has exactly one layer whose colour fill is enabled and
     * holds exactly one colour that parses to the same value as #000000. That layer must also have
     * no enabled stroke, shadow or texture and an empty mask URI. A second layer or a second
     * colour in the fill yields false.
     */
    private boolean hasOnlyBlackColourEffect(CanvasEditor stage, CanvasElement element) {
        CanvasEffectStyle elementEffectStyle = stage.getElementEffectStyle(element);
        Intrinsics.d(elementEffectStyle, "stage.getElementEffectStyle(element)");
        List<CanvasEffectLayer> effects = elementEffectStyle.effects;
        if (1 == effects.size()
            && effects.get(0).colour != null
            && effects.get(0).colour.isEnable()
            && effects.get(0).colour.colors.size() == 1
            && ColorUtils.parseColor(effects.get(0).colour.colors.get(0)) == ColorUtils.parseColor("#000000")) {
            // Any other enabled part of that single layer means the style is more than a plain
            // black fill.
            if (effects.get(0).stroke != null && effects.get(0).stroke.isEnable()) {
                return false;
            }
            if (effects.get(0).shadow != null && effects.get(0).shadow.isEnable()) {
                return false;
            }
            if (effects.get(0).texture != null && effects.get(0).texture.isEnable()) {
                return false;
            }
            return TextUtils.isEmpty(effects.get(0).maskURI);
        }
        return false;
    }

    /**
     * Backing list: addData appends and replaceData swaps its contents, and both rebind every row.
     */
    private final ArrayList<EffectModelResponse> dataList;

    public final void addData(List<? extends EffectModelResponse> data) {
        Intrinsics.e(data, "data");
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public final EffectModelResponse getItem(int position) {
        Object item = dataList.get(position);
        Intrinsics.d(item, "dataList[position]");
        return (EffectModelResponse) item;
    }

    @Override
    public void onBindViewHolder(EffectListAdapter.EffectViewHolder holder, int position) {
        Intrinsics.e(holder, "holder");
        Object item = dataList.get(position);
        Intrinsics.d(item, "dataList[position]");
        holder.bind((EffectModelResponse) item);
    }

    @Override
    public EffectListAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Intrinsics.e(parent, "parent");
        View view;
        if (viewType == DEFAULT_VIEW_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_edit_effect_list_item, parent, false);
            Intrinsics.d(view, "view");
            return new EffectViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_edit_effect_list_item, parent, false);
            Intrinsics.d(view, "view");
            return new EffectViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The template id defaults to 0. Photo elements parse their custom data as PhotoEffectInfo and
     * all other elements as TextEffectInfo. Example: element data with id 57 and an entry with id
     * 57 selects that entry and returns. An element with no data keeps 0 and so matches an entry
     * whose id is 0.
     */
    public final void selectForElement(CanvasEditor stage, CanvasElement element) {
        Intrinsics.e(stage, "stage");
        Intrinsics.e(element, "element");
        long selectWordTemplate = 0;
        if (element instanceof CanvasPhotoElement) {
            EditElementCustomData<EditElementCustomData.PhotoEffectInfo> data
                = EditElementCustomData.create(((CanvasPhotoElement) element).getCustomData());
            Intrinsics.d(data, "EditElementCustomData.cr…Info>(element.customData)");
            if (data.getData() != null) {
                selectWordTemplate = data.getData().getWordTemplateId();
            }
        } else {
            EditElementCustomData<EditElementCustomData.TextEffectInfo> data
                = EditElementCustomData.create(element.getCustomData());
            Intrinsics.d(data, "EditElementCustomData.cr…Info>(element.customData)");
            if (data.getData() != null) {
                selectWordTemplate = data.getData().getWordTemplateId();
            }
        }

        for (EffectModelResponse item : dataList) {
            Intrinsics.d(item, "model");
            // The first match in list order wins. An id of -1 never matches, so such elements go
            // straight to the fallback below.
            if (item.getWordTemplateId() == selectWordTemplate && selectWordTemplate != -1) {
                selectModel(item);
                return;
            }
        }

        // no template match: pick the plain-black preset or the first entry
        if (hasOnlyBlackColourEffect(stage, element)) {
            // This branch needs the list to hold at least two entries.
            Object obj = dataList.get(1);
            Intrinsics.d(obj, "dataList[1]");
            selectModel((EffectModelResponse) obj);
        } else {
            Object obj = dataList.get(0);
            Intrinsics.d(obj, "dataList[0]");
            selectModel((EffectModelResponse) obj);
        }
    }

    /**
     * Clears the flag on every entry currently selected and refreshes each such row, then flags
     * the given model and refreshes the row found by indexOf; only rows whose flag changed are
     * rebound.
     */
    public final void selectModel(EffectModelResponse model) {
        Intrinsics.e(model, "model");
        for (EffectModelResponse lastSelected : dataList) {
            Intrinsics.d(lastSelected, "lastSelected");
            if (lastSelected.isSelected()) {
                lastSelected.setSelected(false);
                notifyItemChanged(dataList.lastIndexOf(lastSelected));
            }
        }

        model.setSelected(true);
        notifyItemChanged(dataList.indexOf(model));
    }

    public final void replaceData(List<? extends EffectModelResponse> data) {
        Intrinsics.e(data, "data");
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public static final class EffectViewHolder extends RecyclerView.ViewHolder {

        /**
         * Type 0 shows the default text label in place of the icon; every other type shows the
         * icon. Visibility 8 is View.GONE and 0 is View.VISIBLE.
         */
        public void bind(EffectModelResponse data) {
            Intrinsics.e(data, "data");
            ImageView imageView;
            TextView textView;
            if (data.getEffectType() == 0) {
                imageView = itemView.findViewById(R.id.ivIcon);
                Intrinsics.d(imageView, "itemView.ivIcon");
                imageView.setVisibility(8);
                textView = itemView.findViewById(R.id.tvDefaultText);
                Intrinsics.d(textView, "itemView.tvDefaultText");
                textView.setVisibility(0);
            } else {
                imageView = itemView.findViewById(R.id.ivIcon);
                Intrinsics.d(imageView, "itemView.ivIcon");
                imageView.setVisibility(0);
                textView = itemView.findViewById(R.id.tvDefaultText);
                Intrinsics.d(textView, "itemView.tvDefaultText");
                textView.setVisibility(8);
            }

            // Type -1 loads the bundled transparent drawable with 12dp padding; other types load
            // the preview URL centre-cropped with 10dp padding, so the placeholder draws smaller.
            if (data.getEffectType() == -1) {
                RequestBuilder<Drawable> glideRequest = Glide.with((ImageView) itemView.findViewById(R.id.ivIcon))
                        .load(Integer.valueOf(R.drawable.ic_edit_menu_transparent));
                glideRequest.into((ImageView) itemView.findViewById(R.id.ivIcon));
                int padding = DensityUtils.dp2px(12.0F);
                itemView.findViewById(R.id.ivIcon).setPadding(padding, padding, padding, padding);
            } else {
                Glide.with((ImageView) itemView.findViewById(R.id.ivIcon)).load(data.getPreviewImgUrl()).apply((new RequestOptions()).centerCrop()).into((ImageView) itemView.findViewById(R.id.ivIcon));
                int padding = DensityUtils.dp2px(10.0F);
                itemView.findViewById(R.id.ivIcon).setPadding(padding, padding, padding, padding);
            }

            int padding;
            // A selected entry insets the whole item by 4dp on each side. Unselected items are
            // reset to 0, so a reused view loses any earlier inset.
            if (data.isSelected()) {
                padding = DensityUtils.dp2px(4.0F);
                itemView.setPadding(padding, padding, padding, padding);
            } else {
                itemView.setPadding(0, 0, 0, 0);
            }

            ImageView vipFlag = itemView.findViewById(R.id.imgv_effect_vip_flag);
            Intrinsics.d(vipFlag, "itemView.imgv_effect_vip_flag");
            int visibility;
            // The vip badge shows for any nonzero isVip value.
            if (data.getIsVip() == 0) {
                visibility = 8;
            } else {
                visibility = 0;
            }

            vipFlag.setVisibility(visibility);
            itemView.setSelected(true);
        }

        public EffectViewHolder(View view) {
            super(view);
            Intrinsics.e(view, "view");
        }
    }

    /**
     * Has no state or methods; the public constructor ignores its marker argument and delegates to
     * the private one.
     */
    public static final class EffectCompanion {

        private EffectCompanion() {
        }

        public EffectCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
