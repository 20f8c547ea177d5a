/*
 * Builds a single vertical list from three row kinds: row 0 holds a nested two-column grid of make
 * results, rows 1 to n each show one template category with its own three-column grid, and the
 * last row is a custom-generate button, so the count is the category count plus two. Callers push
 * data through setMakeDetails and setCategories. They report progress on one make through
 * updateMakeResult, which edits that detail and rebinds row 0. Each category's templates are
 * requested from the server when it is bound and not yet cached, then kept in a map shared by
 * every category holder of this adapter. Clicks from all three row kinds reach one registered
 * listener.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DisplayUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AI换背景入口适配器
 */
public class AIBackgroundEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any id that
     * is neither entry nor custom-generate gets the category layout.
     */
    private static int VIEW_TYPE_ENTRY = 0;
    private static int VIEW_TYPE_TEMPLATE_CATEGORY = 1;
    private static int VIEW_TYPE_CUSTOM_GENERATE = 2;

    private List<AIBackgroundMakeDetail> mMakeDetailList;
    private List<AIBackgroundTemplateCategory> mTemplateCategoryList;
    private OnAIBackgroundEntryListener mOnAIBackgroundEntryListener;
    /**
     * Maps a category itemId to its fetched templates. It is created on the first successful
     * response and read by every category holder, so later binds of a cached id use it instead of
     * requesting again.
     */
    private Map<Long, List<AIBackgroundTemplateContent>> mTemplateContentCacheMap;

    /**
     * Replaces the contents of the adapter's own list with the given elements. The detail objects
     * themselves are shared with the caller, so updateMakeResult changes the caller's objects too.
     * A null argument is ignored and keeps the current data.
     */
    public void setMakeDetails(List<AIBackgroundMakeDetail> makeDetailList)
    {
        if (makeDetailList == null)
        {
            return;
        }

        if (mMakeDetailList == null)
        {
            mMakeDetailList = new ArrayList<>();
        }

        mMakeDetailList.clear();
        mMakeDetailList.addAll(makeDetailList);

        notifyDataSetChanged();
    }

    /**
     * Same replace pattern for categories: null keeps the current data, and an empty list leaves
     * only the entry and custom-generate rows.
     */
    public void setCategories(List<AIBackgroundTemplateCategory> categoryList)
    {
        if (categoryList == null)
        {
            return;
        }

        if (mTemplateCategoryList == null)
        {
            mTemplateCategoryList = new ArrayList<>();
        }

        mTemplateCategoryList.clear();
        mTemplateCategoryList.addAll(categoryList);

        notifyDataSetChanged();
    }

    /**
     * With 3 categories the count is 5, so position 0 is the entry, 1 to 3 are categories and 4 is
     * custom-generate. With no categories the count is 2, giving entry at 0 and custom-generate at
     * 1.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return VIEW_TYPE_ENTRY;
        }

        if (getItemCount() - 1 == position)
        {
            return VIEW_TYPE_CUSTOM_GENERATE;
        }

        return VIEW_TYPE_TEMPLATE_CATEGORY;
    }

    /**
     * Writes the result into the detail at this index of the make list and rebinds row 0, because
     * the whole make grid lives in that one row. The rebind hands the list to the nested adapter
     * again, which redraws every cell. An unset list or an out-of-range index does nothing. Aspect
     * is width over height and changes only when a preview bitmap is given; for example, 400x600
     * gives 0.667.
     */
    public void updateMakeResult(int position, int status, Bitmap resultDigOutBitmap, Bitmap resultPreviewBitmap, String resultUrl, boolean isUnsafeResult)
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
            notifyItemChanged(0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof TemplateCategoryViewHolder)
        {
            if (mTemplateCategoryList == null)
            {
                return;
            }
            // Category rows start at adapter position 1, so position 1 maps to category 0; indexes
            // outside the list are skipped.
            int index = position - 1;

            if (index < 0 || index >= mTemplateCategoryList.size())
            {
                return;
            }
            TemplateCategoryViewHolder categoryViewHolder = (TemplateCategoryViewHolder) holder;
            categoryViewHolder.bindCategory(mTemplateCategoryList.get(index));
        } else if (holder instanceof MakeEntryViewHolder)
        {
            MakeEntryViewHolder makeEntryViewHolder = (MakeEntryViewHolder) holder;
            // Passes the adapter's list itself; if setMakeDetails was never called this is null
            // and the nested grid keeps what it showed.
            makeEntryViewHolder.bindMakeDetails(mMakeDetailList);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        if (VIEW_TYPE_ENTRY == viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_make_entry, parent, false);
            viewHolder = new MakeEntryViewHolder(view);
        } else if (VIEW_TYPE_CUSTOM_GENERATE == viewType)
        {
            // The custom-generate row is built in code rather than inflated: it is 48dp tall, with
            // 16dp side margins and a 19dp bottom margin.
            TextView textView = new TextView(parent.getContext());
            textView.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_5);
            textView.setText(R.string.custom_generate);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(17);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(48));
            layoutParams.setMargins(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(19));
            textView.setLayoutParams(layoutParams);

            viewHolder = new CustomGenerateViewHolder(textView);
        } else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_template_category, parent, false);
            viewHolder = new TemplateCategoryViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Returns the live internal list, or null before setMakeDetails; edits made through it show on
     * the next bind of row 0.
     */
    public List<AIBackgroundMakeDetail> getMakeDetails()
    {
        return mMakeDetailList;
    }

    @Override
    public int getItemCount()
    {
        // The two fixed rows, make entry and custom-generate, are counted even when there are no
        // categories.
        int count = null == mTemplateCategoryList ? 0 : mTemplateCategoryList.size();
        return count + 2;
    }

    public void setOnAIBackgroundEntryListener(OnAIBackgroundEntryListener onAIBackgroundEntryListener)
    {
        mOnAIBackgroundEntryListener = onAIBackgroundEntryListener;
    }

    /**
     * Holds the nested make grid; its adapter is created once per holder and refilled on each
     * bind.
     */
    class MakeEntryViewHolder extends RecyclerView.ViewHolder
    {
        private RecyclerView mMakeListRecyv;
        private AIBackgroundMakeListAdapter mAIBackgroundMakeListAdapter;

        public MakeEntryViewHolder(@NonNull View itemView)
        {
            super(itemView);
            mMakeListRecyv = itemView.findViewById(R.id.recyv_make_list);
            mMakeListRecyv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2, RecyclerView.VERTICAL, false));

            mAIBackgroundMakeListAdapter = new AIBackgroundMakeListAdapter();
            // Two columns share the screen width less 48dp. For example, if the screen is 1080 px
            // wide and dpToPx(48) gives 144, each cell is (1080 - 144) / 2 = 468 px.
            int itemSize = (int) ((DisplayUtils.getScreenWidth(itemView.getContext()) - DisplayUtils.dpToPx(48)) / 2f);
            mAIBackgroundMakeListAdapter.setItemWidth(itemSize);
            mAIBackgroundMakeListAdapter.setOnAIBackgroundMakeClickListener(new AIBackgroundMakeListAdapter.OnMakeClickListener()
            {
                @Override
                public void onMakeClick(int position, AIBackgroundMakeDetail detail)
                {
                    // Forwards the nested adapter's position, which indexes the make list, not
                    // this adapter's rows.
                    if (mOnAIBackgroundEntryListener != null)
                    {
                        mOnAIBackgroundEntryListener.onMakeItemClick(position, detail);
                    }
                }
            });
            mMakeListRecyv.setAdapter(mAIBackgroundMakeListAdapter);
            mMakeListRecyv.addItemDecoration(new RecyclerView.ItemDecoration()
            {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
                {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every cell gets 8dp on all four sides, so neighbouring cells sit 16dp apart.
                    int margin = DisplayUtils.dpToPx(8);
                    outRect.set(margin, margin, margin, margin);
                }
            });
        }

        public void bindMakeDetails(List<AIBackgroundMakeDetail> details)
        {
            if (details == null)
            {
                return;
            }
            if (mAIBackgroundMakeListAdapter != null)
            {
                mAIBackgroundMakeListAdapter.setDetails(details);
            }
        }
    }

    class CustomGenerateViewHolder extends RecyclerView.ViewHolder
    {
        public CustomGenerateViewHolder(@NonNull View itemView)
        {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mOnAIBackgroundEntryListener != null)
                    {
                        mOnAIBackgroundEntryListener.onCustomGenerateClick();
                    }
                }
            });
        }
    }

    /**
     * Each category holder has its own nested adapter. mBoundItemId records which category it
     * shows now, so a late response can tell whether it still applies.
     */
    class TemplateCategoryViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTitleTxt;
        private RecyclerView mTemplateListRecyv;
        private int mItemWidth;
        private AIBackgroundTemplateListAdapter mAIBackgroundTemplateListAdapter;
        private long mBoundItemId;

        public TemplateCategoryViewHolder(@NonNull View itemView)
        {
            super(itemView);

            mTitleTxt = itemView.findViewById(R.id.txt_title);
            mTemplateListRecyv = itemView.findViewById(R.id.recyv_template_list);

            // Three columns; with the same 1080 px width and 144 px inset, each square is (1080 -
            // 144) / 3 = 312 px.
            mItemWidth = (int) ((DisplayUtils.getScreenWidth(itemView.getContext()) - DisplayUtils.dpToPx(48)) / 3f);

            mAIBackgroundTemplateListAdapter = new AIBackgroundTemplateListAdapter();
            mAIBackgroundTemplateListAdapter.setItemSize(mItemWidth);
            mAIBackgroundTemplateListAdapter.setOnAIBackgroundTemplateListener(new AIBackgroundTemplateListAdapter.OnTemplateClickListener()
            {
                @Override
                public void onTemplateClick(AIBackgroundTemplateContent templateContent)
                {
                    if (mOnAIBackgroundEntryListener != null)
                    {
                        mOnAIBackgroundEntryListener.onTemplateClick(templateContent);
                    }
                }
            });
            mTemplateListRecyv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mTemplateListRecyv.setAdapter(mAIBackgroundTemplateListAdapter);
            mTemplateListRecyv.addItemDecoration(new RecyclerView.ItemDecoration()
            {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
                {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each template cell gets 4dp horizontal and 7dp vertical insets.
                    outRect.set(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(7), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(7));
                }
            });
        }

        /**
         * Sets the title, records the bound id, then fills the grid from the cache, or from a
         * server request if the id has no cache entry. Until a request for that id succeeds, each
         * bind of it issues a new request.
         */
        public void bindCategory(AIBackgroundTemplateCategory category)
        {
            if (category == null)
            {
                return;
            }

            mTitleTxt.setText(category.title);
            mBoundItemId = category.itemId;
            // 检查缓存中是否有数据
            if (mTemplateContentCacheMap == null || !mTemplateContentCacheMap.containsKey(category.itemId))
            {
                // 从服务端获取模板列表
                ApiManager.getInstance().getBackgroundTemplates(category.itemId)
                        .subscribe(new ResponseSubscriber<BaseListResponse<AIBackgroundTemplateContent>>()
                        {
                            @Override
                            public void onResponse(BaseListResponse<AIBackgroundTemplateContent> response)
                            {
                                // A failed or empty response is dropped without caching, so the
                                // next bind of this category requests again.
                                if (response == null || !response.isSucceed() || response.getResultList() == null)
                                {
                                    return;
                                }
                                List<AIBackgroundTemplateContent> templateList = response.getResultList().getList();
                                if (templateList == null)
                                {
                                    return;
                                }

                                if (mTemplateContentCacheMap == null)
                                {
                                    mTemplateContentCacheMap = new HashMap<>();
                                }
                                // The category captured at bind time is used, so a response that
                                // arrives after the holder has been rebound still caches under the
                                // correct id. It writes to this holder's adapter only while the
                                // holder still shows that category.
                                mTemplateContentCacheMap.put(category.itemId, templateList);

                                if (mAIBackgroundTemplateListAdapter != null && mBoundItemId == category.itemId)
                                {
                                    mAIBackgroundTemplateListAdapter.setTemplates(templateList);
                                }
                            }

                            @Override
                            public void onCompleted()
                            {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                // Errors go only to the base subscriber; nothing is cached and the
                                // grid is left as it was.
                                super.onError(e);
                            }
                        });
            } else
            {
                // Reuses the list stored by an earlier response; the nested adapter copies its
                // elements into its own list, so the cached list is not altered.
                List<AIBackgroundTemplateContent> templateList = mTemplateContentCacheMap.get(category.itemId);
                if (mAIBackgroundTemplateListAdapter != null && templateList != null)
                {
                    mAIBackgroundTemplateListAdapter.setTemplates(templateList);
                }
            }
        }
    }

    /**
     * Callbacks for the three row kinds; every call site checks for a null listener, so none must
     * be set.
     */
    public interface OnAIBackgroundEntryListener
    {
        void onMakeItemClick(int position, AIBackgroundMakeDetail detail);

        void onCustomGenerateClick();

        void onTemplateClick(AIBackgroundTemplateContent templateContent);
    }
}
