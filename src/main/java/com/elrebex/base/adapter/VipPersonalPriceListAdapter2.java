/*
 * Lists personal VIP price plans with a plain price description and one highlighted row. Unlike
 * the other price adapters, setPriceList keeps the current selection, and callers pick the
 * highlighted row through setSelectedPosition. The highlight is shown by setting the selected
 * state on the row and two child views, not by swapping backgrounds. A row tap moves the shared
 * selection, rebinds the old and new rows and reports the chosen plan to the listener.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;

import java.util.ArrayList;
import java.util.List;

public class VipPersonalPriceListAdapter2 extends RecyclerView.Adapter<VipPersonalPriceListAdapter2.PriceViewHolder>
{
    private List<VipComboContent> priceList;
    /**
     * Adapter position of the highlighted row, shared by every holder; 0 by default and changed
     * only by taps or setSelectedPosition.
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_personal_price2, parent, false);
        return new PriceViewHolder(itemView);
    }

    /**
     * The plans are copied into the adapter's own list. The selection index is kept, so it now
     * points at the same position in the new list.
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

        notifyDataSetChanged();
    }

    /**
     * Only stores the index and does not notify; rows reflect it when next bound, for example by
     * the full refresh in setPriceList.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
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
        private TextView descText;
        private TextView selectorText;

        public PriceViewHolder(@NonNull View itemView)
        {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.clayout_price_content);
            titleText = itemView.findViewById(R.id.txt_title);
            priceText = itemView.findViewById(R.id.txt_price);
            descText = itemView.findViewById(R.id.txt_desc);
            selectorText = itemView.findViewById(R.id.txt_selector);
        }

        public void bind(VipComboContent priceContent)
        {
            if(priceContent == null)
            {
                return;
            }

            // Title and price are cleared when empty, so a recycled row never shows the previous
            // plan's text.
            if(!TextUtils.isEmpty(priceContent.name))
            {
                titleText.setText(priceContent.name);
            }
            else
            {
                titleText.setText("");
            }

            if(!TextUtils.isEmpty(priceContent.priceDesc))
            {
                priceText.setText(priceContent.priceDesc);
            }
            else
            {
                priceText.setText("");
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

            // The selected state is set on the row and two of its views; how each state looks is
            // left to the layout's resources.
            if(selectedPosition == getAdapterPosition())
            {
                itemView.setSelected(true);
                descText.setSelected(true);
                selectorText.setSelected(true);
            }
            else
            {
                itemView.setSelected(false);
                descText.setSelected(false);
                selectorText.setSelected(false);
            }

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Example: row 0 is selected and row 1 is tapped. selectedPosition becomes 1,
                    // rows 0 and 1 rebind, and the listener gets row 1's plan. Re-tapping row 1
                    // does nothing.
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
     * Called only when a tap changes the selection, never for a selection set through
     * setSelectedPosition.
     */
    public interface OnPriceClickListener
    {
        void onPriceSelected(VipComboContent priceContent);
    }
}
