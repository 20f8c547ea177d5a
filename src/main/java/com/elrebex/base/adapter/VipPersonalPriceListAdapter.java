/*
 * Lists personal VIP price plans and highlights one as selected. setPriceList copies the plans and
 * resets the selection to the first row. Each bind fills the title, the formatted price, the
 * average-price line and a single description from the plan's descr2, with no JSON parsing. The
 * selection is shared across holders. A tap moves it, rebinds the two affected rows and reports
 * the chosen plan to the registered listener.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;

import app.BaseApplication;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class VipPersonalPriceListAdapter extends RecyclerView.Adapter<VipPersonalPriceListAdapter.PriceViewHolder>
{
    private List<VipComboContent> priceList;
    /**
     * Adapter position of the highlighted row, shared by every holder; reset to 0 by setPriceList.
     */
    private int selectedPosition = 0;
    private OnPriceClickListener priceClickListener;

    @Override
    public void onBindViewHolder(@NonNull PriceViewHolder holder, int position)
    {
        if(priceList != null && position < priceList.size())
        {
            VipComboContent vipComboContent = priceList.get(position);
            if(vipComboContent != null)
            {
                holder.bind(vipComboContent);
            }
        }
    }

    @NonNull
    @Override
    public PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_personal_price, parent, false);
        return new PriceViewHolder(itemView);
    }

    /**
     * Copies the plans rather than keeping the caller's list, so the caller's later edits do not
     * show until the next call; null leaves the list empty.
     */
    public void setPriceList(List<VipComboContent> priceList)
    {
        if(this.priceList == null)
        {
            this.priceList = new ArrayList<>();
        }

        this.priceList.clear();

        if(priceList != null)
        {
            this.priceList.addAll(priceList);
        }
        // Each new list starts with the first row selected and no listener call.
        selectedPosition = 0;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return priceList == null ? 0 : priceList.size();
    }

    public void setOnPriceClickListener(OnPriceClickListener priceClickListener)
    {
        this.priceClickListener = priceClickListener;
    }

    class PriceViewHolder extends RecyclerView.ViewHolder
    {
        private ConstraintLayout contentLayout;
        private TextView titleText;
        private TextView priceText;
        private TextView avgPriceText;
        private LinearLayout descLayout;
        private TextView descText;

        public PriceViewHolder(@NonNull View itemView)
        {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.clayout_price_content);
            titleText = itemView.findViewById(R.id.txt_title);
            priceText = itemView.findViewById(R.id.txt_price);
            avgPriceText = itemView.findViewById(R.id.txt_avg_price);
            descLayout = itemView.findViewById(R.id.llayout_price_desc);
            descText = itemView.findViewById(R.id.txt_desc);
        }

        /**
         * Price "0" returns a fixed text with no spans. Any other price gets a one-character
         * prefix, and only that prefix is set to 17dp. Example: "30" becomes a 3-character string
         * with a span covering [0,1).
         */
        private CharSequence formatPrice(String price)
        {
            if(TextUtils.equals(price, "0"))
            {
                return "\u514D\u8D39";
            }
            String priceText = String.format("\u00A5%s", price);
            SpannableString spannableString = new SpannableString(priceText);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.dpToPx(BaseApplication.getInstance(), 17));
            spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        public void bind(VipComboContent priceContent)
        {
            if(priceContent == null)
            {
                return;
            }

            if(!TextUtils.isEmpty(priceContent.name))
            {
                titleText.setText(priceContent.name);
            }

            if(!TextUtils.isEmpty(priceContent.price))
            {
                priceText.setText(formatPrice(priceContent.price));
            }

            // The optional lines are hidden with GONE when empty, so they take up no space in the
            // row.
            if(!TextUtils.isEmpty(priceContent.descr1))
            {
                avgPriceText.setVisibility(View.VISIBLE);
                avgPriceText.setText(priceContent.descr1);
            }
            else
            {
                avgPriceText.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(priceContent.descr2))
            {
                descText.setVisibility(View.VISIBLE);
                descText.setText(priceContent.descr2);
            }
            else
            {
                descText.setVisibility(View.GONE);
            }

            // Both branches set every style, so recycled holders do not keep the look of their
            // previous row.
            if(selectedPosition == getAdapterPosition())
            {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_6);
                descLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_3);
                descText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else
            {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_4);
                descLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_2);
                descText.setTextColor(itemView.getResources().getColor(R.color.vip_per_text_color2));
            }

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Example: row 1 is selected and row 3 is tapped. selectedPosition becomes 3,
                    // rows 1 and 3 rebind, and the listener gets row 3's plan. A tap on the
                    // selected row returns before any of this.
                    int position = getAdapterPosition();
                    if(selectedPosition == position)
                    {
                        return;
                    }

                    int lastPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(lastPosition);
                    notifyItemChanged(position);

                    if(priceClickListener != null)
                    {
                        priceClickListener.onPriceSelected(priceContent);
                    }
                }
            });
        }
    }

    /**
     * Called only when a tap changes the selection, with the plan bound to the tapped row.
     */
    public interface OnPriceClickListener
    {
        void onPriceSelected(VipComboContent priceContent);
    }
}
