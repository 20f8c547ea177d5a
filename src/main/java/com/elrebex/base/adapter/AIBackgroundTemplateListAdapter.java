/*
 * Shows template previews as square cells sized by setItemSize and loads each image URL with
 * Glide. The clicked template is passed to OnTemplateClickListener. setTemplates replaces the
 * whole list and redraws every cell.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.util.FormatUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * AI换背景模板列表适配器
 */
public class AIBackgroundTemplateListAdapter extends RecyclerView.Adapter<AIBackgroundTemplateListAdapter.TemplateViewHolder>
{
    private List<AIBackgroundTemplateContent> mTemplateList;
    private OnTemplateClickListener mOnTemplateClickListener;
    /**
     * Side of each square preview in px; it stays 0 until setItemSize, which redraws every cell.
     */
    private int mItemSize = 0;

    public void setItemSize(int itemSize)
    {
        mItemSize = itemSize;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position)
    {
        if (mTemplateList == null || position >= mTemplateList.size())
        {
            return;
        }

        AIBackgroundTemplateContent templateContent = mTemplateList.get(position);
        if (templateContent == null)
        {
            return;
        }

        holder.bind(templateContent);
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_template, parent, false);
        return new TemplateViewHolder(view);
    }

    /**
     * Null is ignored and keeps the current templates. Otherwise the elements are copied into this
     * adapter's own list, leaving the caller's list unchanged.
     */
    public void setTemplates(List<AIBackgroundTemplateContent> templates)
    {
        if (templates == null)
        {
            return;
        }

        if (mTemplateList == null)
        {
            mTemplateList = new ArrayList<>();
        }

        mTemplateList.clear();
        mTemplateList.addAll(templates);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return mTemplateList == null ? 0 : mTemplateList.size();
    }

    public void setOnAIBackgroundTemplateListener(OnTemplateClickListener onTemplateClickListener)
    {
        mOnTemplateClickListener = onTemplateClickListener;
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mPreviewImgv;
        private TextView mTitleTxt;

        public TemplateViewHolder(@NonNull View itemView)
        {
            super(itemView);

            mPreviewImgv = itemView.findViewById(R.id.imgv_preview);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
        }

        public void bind(AIBackgroundTemplateContent templateContent)
        {
            if (templateContent == null)
            {
                return;
            }

            // Width and height both take mItemSize, so a size of 312 gives a 312 x 312 px preview.
            ViewGroup.LayoutParams layoutParams = mPreviewImgv.getLayoutParams();
            layoutParams.width = mItemSize;
            layoutParams.height = mItemSize;
            mPreviewImgv.setLayoutParams(layoutParams);

            if (!TextUtils.isEmpty(templateContent.imgUrl))
            {
                // A solid placeholder color fills the cell until the image loads.
                Glide.with(itemView)
                        .load(templateContent.imgUrl)
                        .placeholder(new ColorDrawable(FormatUtils.toColorInt("#E6E6E6")))
                        .into(mPreviewImgv);
            } else
            {
                // Clearing the Glide request first stops an earlier load for this recycled view
                // from landing after the image is nulled.
                Glide.with(itemView).clear(mPreviewImgv);
                mPreviewImgv.setImageBitmap(null);
            }
            // An empty title clears the previous text on a recycled view.
            if (!TextUtils.isEmpty(templateContent.title))
            {
                mTitleTxt.setText(templateContent.title);
            } else
            {
                mTitleTxt.setText("");
            }

            // The listener is set again on each bind so it captures the template shown now.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mOnTemplateClickListener != null)
                    {
                        mOnTemplateClickListener.onTemplateClick(templateContent);
                    }
                }
            });
        }
    }

    public interface OnTemplateClickListener
    {
        void onTemplateClick(AIBackgroundTemplateContent templateContent);
    }
}
