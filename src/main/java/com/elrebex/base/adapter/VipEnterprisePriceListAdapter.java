/*
 * Lists enterprise VIP price plans and highlights one as selected. setPriceList copies the plans
 * and resets the selection to the first row. Each bind fills the title, the average-price line and
 * two description lines. The description lines and a price unit come from the plan's JSON ext
 * field, and the price is then formatted with sized spans. A row tap moves the shared
 * selectedPosition, rebinds the old and new rows so only one shows the selected backgrounds, and
 * passes the plan to the registered listener.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.BaseApplication;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class VipEnterprisePriceListAdapter extends RecyclerView.Adapter<VipEnterprisePriceListAdapter.PriceViewHolder>
{
    private List<VipComboContent> priceList;
    /**
     * Adapter position of the highlighted row, shared by every holder; 0 at start and after each
     * setPriceList.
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_enterprise_price, parent, false);
        return new PriceViewHolder(itemView);
    }

    /**
     * The plans are copied into the adapter's own list, so later edits to the caller's list do not
     * show until the next call; null just empties it.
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
        // The selection goes back to the first row for each new list, and no listener call is made
        // for that default.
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
        private TextView desc1Text;
        private TextView desc2Text;

        public PriceViewHolder(@NonNull View itemView)
        {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.clayout_price_content);
            titleText = itemView.findViewById(R.id.txt_title);
            priceText = itemView.findViewById(R.id.txt_price);
            avgPriceText = itemView.findViewById(R.id.txt_avg_price);
            descLayout = itemView.findViewById(R.id.llayout_price_desc);
            desc1Text = itemView.findViewById(R.id.txt_desc1);
            desc2Text = itemView.findViewById(R.id.txt_desc2);
        }

        /**
         * Price "0" returns a fixed text with no spans. Any other price becomes the prefix
         * character, then the price, then the optional unit. The first character and the unit are
         * set to 17dp. Example: price "99" with unit "/mo" gives a 6-character string, with spans
         * covering [0,1) and [3,6).
         */
        private CharSequence formatPrice(String price, String unit)
        {
            if(TextUtils.equals(price, "0"))
            {
                return "\u514D\u8D39";
            }

            String priceText = "\u00A5" + price;
            if(!TextUtils.isEmpty(unit))
            {
                priceText = priceText + unit;
            }
            SpannableString spannableString = new SpannableString(priceText);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.dpToPx(BaseApplication.getInstance(), 17));
            spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if(!TextUtils.isEmpty(unit))
            {
                AbsoluteSizeSpan unitSizeSpan = new AbsoluteSizeSpan(DisplayUtils.dpToPx(BaseApplication.getInstance(), 17));
                // The unit span is measured back from the end because the unit is appended last.
                spannableString.setSpan(unitSizeSpan, spannableString.length() - unit.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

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

            if(!TextUtils.isEmpty(priceContent.descr1))
            {
                avgPriceText.setVisibility(View.VISIBLE);
                avgPriceText.setText(priceContent.descr1);
            }
            else
            {
                avgPriceText.setVisibility(View.GONE);
            }

            // The unit stays empty unless ext supplies one; formatPrice then adds no unit span.
            String unit = "";
            if(!TextUtils.isEmpty(priceContent.ext))
            {
                // Malformed JSON, a non-object root or a non-string value throws here and is
                // swallowed. Fields already set before the failure keep their new values, and the
                // rest stay as they were.
                try
                {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(priceContent.ext).getAsJsonObject();
                    if(jsonObject != null)
                    {
                        if(jsonObject.has("msg1"))
                        {
                            desc1Text.setText(jsonObject.get("msg1").getAsString());
                        }

                        if(jsonObject.has("msg2"))
                        {
                            desc2Text.setText(jsonObject.get("msg2").getAsString());
                        }

                        if(jsonObject.has("unit"))
                        {
                            unit = jsonObject.get("unit").getAsString();
                        }
                    }
                }
                catch(Exception ignored) {}
            }

            // The price is formatted after ext is parsed because the unit comes from ext.
            if(!TextUtils.isEmpty(priceContent.price))
            {
                priceText.setText(formatPrice(priceContent.price, unit));
            }

            // Both branches set all four styles, so a recycled holder brings nothing over from the
            // row it showed before.
            if(selectedPosition == getAdapterPosition())
            {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_7);
                descLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_9);
                desc1Text.setTextColor(Color.parseColor("#FFFFFF"));
                desc2Text.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else
            {
                contentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_4);
                descLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_8);
                desc1Text.setTextColor(itemView.getResources().getColor(R.color.vip_ent_background_color));
                desc2Text.setTextColor(itemView.getResources().getColor(R.color.vip_ent_background_color));
            }

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Example: row 0 is selected and row 2 is tapped. selectedPosition becomes 2,
                    // rows 0 and 2 rebind, and the listener gets row 2's plan. Tapping row 2 again
                    // returns early with no callback.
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
                        // The plan reported is the one captured when this holder was last bound.
                        priceClickListener.onPriceSelected(priceContent);
                    }
                }
            });
        }
    }

    /**
     * Called with the newly selected plan only on a tap that changes the selection, never for the
     * default first row.
     */
    public interface OnPriceClickListener
    {
        void onPriceSelected(VipComboContent priceContent);
    }
}
