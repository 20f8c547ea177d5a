/*
 * Shows a list of function entries, each with an icon, a name and an optional "hot" badge, and
 * reports taps to an OnFunctionClickListener. setFunctions and setItemWidth both trigger a full
 * rebind. The holder's bind applies the current itemWidth to the row's layout params. Each holder
 * throttles its own clicks by time, so rapid repeated taps on one row reach the listener at most
 * once per second of quiet.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.FunctionContent;

import java.util.List;

public class FunctionListAdapter extends RecyclerView.Adapter<FunctionListAdapter.FunctionViewHolder> {
    private List<FunctionContent> functions;
    private OnFunctionClickListener functionClickListener;
    /**
     * Zero or less means rows keep the width from their layout; a positive value is forced onto
     * each row during bind.
     */
    private int itemWidth = 0;

    public FunctionListAdapter() {
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {
        if (functions == null || position >= functions.size()) {
            return;
        }

        FunctionContent function = functions.get(position);
        if (function != null) {
            holder.bind(function);
        }
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_function, parent, false);
        return new FunctionViewHolder(view);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so the list must not change
     * without calling this again or notifying the adapter.
     */
    public void setFunctions(List<FunctionContent> functions) {
        this.functions = functions;
        notifyDataSetChanged();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return functions == null ? 0 : functions.size();
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener) {
        this.functionClickListener = listener;
    }

    public interface OnFunctionClickListener {
        void onFunctionClick(FunctionContent function);
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView hotView;
        private TextView nameView;
        /**
         * Kept per holder, so the throttle applies separately to each view holder and carries over
         * when a holder is recycled for another function.
         */
        private long lastClickTime;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgv_icon);
            hotView = itemView.findViewById(R.id.imgv_hot);
            nameView = itemView.findViewById(R.id.txt_name);
        }

        public void bind(FunctionContent function) {
            if (function == null) {
                return;
            }

            // Only a positive width is written, so setting 0 after a positive width does not reset
            // rows that already have the earlier width.
            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }

            // An empty or null name leaves the text view's current text in place.
            if (!TextUtils.isEmpty(function.name)) {
                nameView.setText(function.name);
            }

            hotView.setVisibility(function.isHot? View.VISIBLE: View.GONE);

            // A null drawable leaves the icon view's current image in place.
            Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), function.iconResId, null);
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore clicks that come within one second of the previous one
                    long curClickTime = System.currentTimeMillis();
                    // The time is stored even for ignored clicks, so steady tapping keeps being
                    // ignored; with taps at 5000, 5600 and 6400 ms only the first passes, since
                    // the gaps are 600 and 800 ms. The first tap passes because lastClickTime
                    // starts at 0.
                    float d = (curClickTime - lastClickTime);
                    lastClickTime = curClickTime;
                    if (d < 1000) {
                        return;
                    }

                    if (functionClickListener != null) {
                        functionClickListener.onFunctionClick(function);
                    }
                }
            });
        }
    }
}
