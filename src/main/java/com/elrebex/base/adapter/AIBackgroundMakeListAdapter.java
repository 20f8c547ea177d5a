/*
 * Displays make results as cells whose width comes from setItemWidth and whose height follows each
 * detail's aspect ratio. Each cell shows a loading animation, the result image or a failure panel,
 * depending on the detail's status. Data arrives whole through setDetails, appended through
 * addDetails, or per cell through updateResult, which edits the detail in place and redraws just
 * that cell. Cell clicks go to the registered OnMakeClickListener with the position read at click
 * time.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.R;
import com.elrebex.base.model.AIBackgroundMakeDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * AI换背景制作列表适配器
 */
public class AIBackgroundMakeListAdapter extends RecyclerView.Adapter<AIBackgroundMakeListAdapter.MakeViewHolder>
{
    private List<AIBackgroundMakeDetail> mMakeDetailList;
    private OnMakeClickListener mOnMakeClickListener;
    /**
     * Cell width in px; it stays 0 until setItemWidth, which also redraws every cell.
     */
    private int mItemWidth = 0;
    /**
     * Read only in MakeViewHolder's constructor, so setTitleVisible affects holders created
     * afterwards, not those already built.
     */
    private boolean mTitleVisible = true;

    /**
     * Appends and notifies only the inserted range, starting at the old size; for example, 4
     * existing details plus 2 new ones inserts positions 4 and 5. Null or empty input does
     * nothing.
     */
    public void addDetails(List<AIBackgroundMakeDetail> details)
    {
        if (details == null || details.isEmpty())
        {
            return;
        }
        if (mMakeDetailList == null)
        {
            mMakeDetailList = new ArrayList<>();
        }
        int startPos = mMakeDetailList.size();
        mMakeDetailList.addAll(details);
        notifyItemRangeInserted(startPos, details.size());
    }

    @Override
    public void onBindViewHolder(@NonNull MakeViewHolder holder, int position)
    {
        if (mMakeDetailList == null || position >= mMakeDetailList.size())
        {
            return;
        }
        AIBackgroundMakeDetail aiBackgroundMakeDetail = mMakeDetailList.get(position);
        if (aiBackgroundMakeDetail == null)
        {
            return;
        }

        holder.bind(aiBackgroundMakeDetail);
    }

    @NonNull
    @Override
    public MakeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_make, parent, false);
        return new MakeViewHolder(view);
    }

    public void setItemWidth(int itemWidth)
    {
        mItemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /**
     * Unlike addDetails, a null argument here clears the list, leaving zero cells.
     */
    public void setDetails(List<AIBackgroundMakeDetail> details)
    {
        if (mMakeDetailList == null)
        {
            mMakeDetailList = new ArrayList<>();
        }

        mMakeDetailList.clear();
        if (details != null)
        {
            mMakeDetailList.addAll(details);
        }

        notifyDataSetChanged();
    }

    /**
     * Same in-place edit as the entry adapter's updateMakeResult, but only this position is
     * redrawn.
     */
    public void updateResult(int position, int status, Bitmap resultDigOutBitmap, Bitmap resultPreviewBitmap, String resultUrl, boolean isUnsafeResult)
    {
        if (mMakeDetailList != null && position >= 0 && position < mMakeDetailList.size())
        {
            AIBackgroundMakeDetail aiBackgroundMakeDetail = mMakeDetailList.get(position);
            aiBackgroundMakeDetail.status = status;
            aiBackgroundMakeDetail.resultDigOutBitmap = resultDigOutBitmap;
            aiBackgroundMakeDetail.resultPreviewBitmap = resultPreviewBitmap;
            aiBackgroundMakeDetail.resultUrl = resultUrl;

            if (resultPreviewBitmap != null)
            {
                aiBackgroundMakeDetail.aspect = resultPreviewBitmap.getWidth() / (float) resultPreviewBitmap.getHeight();
            }
            aiBackgroundMakeDetail.isUnsafeResult = isUnsafeResult;
            notifyItemChanged(position);
        }
    }

    public List<AIBackgroundMakeDetail> getDetails()
    {
        return mMakeDetailList;
    }

    @Override
    public int getItemCount()
    {
        return null == mMakeDetailList ? 0 : mMakeDetailList.size();
    }

    public void setTitleVisible(boolean visible)
    {
        mTitleVisible = visible;
    }

    public void setOnAIBackgroundMakeClickListener(OnMakeClickListener onMakeClickListener)
    {
        mOnMakeClickListener = onMakeClickListener;
    }

    class MakeViewHolder extends RecyclerView.ViewHolder
    {
        private FrameLayout mMakeContentFL;
        private LottieAnimationView mLoadingLottieAnv;
        private ImageView mResultImgv;
        private LinearLayout mFailedLlayout;
        private TextView mTitleTxt;

        public MakeViewHolder(@NonNull View itemView)
        {
            super(itemView);
            mMakeContentFL = itemView.findViewById(R.id.flayout_content);
            mLoadingLottieAnv = itemView.findViewById(R.id.lottiev_loading);
            mResultImgv = itemView.findViewById(R.id.imgv_result);
            mFailedLlayout = itemView.findViewById(R.id.llayout_failed);
            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mTitleTxt.setVisibility(mTitleVisible ? View.VISIBLE : View.GONE);
        }

        public void bind(AIBackgroundMakeDetail detail)
        {
            if (detail == null)
            {
                return;
            }
            // The cast requires the content frame's parent in item_ai_background_make to be a
            // LinearLayout. Height is width divided by aspect (width over height), so a 468 px
            // cell with aspect 0.75 is 624 px tall.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMakeContentFL.getLayoutParams();
            layoutParams.width = mItemWidth;
            layoutParams.height = (int) (layoutParams.width / detail.aspect);
            mMakeContentFL.setLayoutParams(layoutParams);

            // An empty name clears the text of the previously bound item on a recycled view.
            if (!TextUtils.isEmpty(detail.name))
            {
                mTitleTxt.setText(detail.name);
            } else
            {
                mTitleTxt.setText("");
            }
            // A status other than the three handled below leaves the views as the previous bind
            // set them.
            int status = detail.status;
            if (AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING == status)
            {
                // 处理中
                mLoadingLottieAnv.setVisibility(View.VISIBLE);
                mLoadingLottieAnv.playAnimation();
                mResultImgv.setVisibility(View.VISIBLE);
                mFailedLlayout.setVisibility(View.GONE);
                // Without a new bitmap the recycled image view is cleared of whatever image it
                // held before.
                if (detail.resultPreviewBitmap != null)
                {
                    mResultImgv.setImageBitmap(detail.resultPreviewBitmap);
                } else
                {
                    mResultImgv.setImageDrawable(null);
                }
            } else if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == status)
            {
                // 处理成功
                mLoadingLottieAnv.cancelAnimation();
                mLoadingLottieAnv.setVisibility(View.GONE);
                mResultImgv.setVisibility(View.VISIBLE);
                mFailedLlayout.setVisibility(View.GONE);
                if (detail.resultPreviewBitmap != null)
                {
                    mResultImgv.setImageBitmap(detail.resultPreviewBitmap);
                }
            } else if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == status)
            {
                mLoadingLottieAnv.cancelAnimation();
                mLoadingLottieAnv.setVisibility(View.GONE);
                mResultImgv.setVisibility(View.GONE);
                mFailedLlayout.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mOnMakeClickListener != null)
                    {
                        // Position is read when clicked, not when bound, so it reflects later
                        // insertions; a detached holder reports NO_POSITION.
                        mOnMakeClickListener.onMakeClick(getAdapterPosition(), detail);
                    }
                }
            });
        }
    }

    public interface OnMakeClickListener
    {
        void onMakeClick(int position, AIBackgroundMakeDetail detail);
    }
}
