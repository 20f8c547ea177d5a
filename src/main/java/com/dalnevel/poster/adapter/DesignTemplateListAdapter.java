/*
 * Builds a vertical feed in which an optional banner carousel sits at position 0 and every other
 * row is one template group with a horizontal list of its templates. When banner data is set, each
 * group index is the adapter position minus one, and the count, view type, stable id and bind
 * methods all apply that same offset. Each group row fetches a page of templates over the network
 * when it is bound and stores the result in a cache shared by all rows, keyed by tag id, so
 * binding the same group again reuses it. Banner and template clicks go to listeners set on the
 * adapter, and the banner row advances itself on a main-thread timer.
 */
package com.dalnevel.poster.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.TemplateActivity;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ApiRequest;
import com.dalnevel.poster.util.DisplayUtils;
import com.dalnevel.poster.util.ToastUtil;
import com.dalnevel.poster.response.BannerListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.ICommon.ITemplateModel;
import com.dalnevel.poster.response.TemplateGroupModel;
import com.dalnevel.poster.response.TemplateModel;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;
import com.dalnevel.poster.ui.widget.BannerIndicatorView;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignTemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Groups in display order. The list object is never replaced; setTemplateGroups and
     * addTemplateGroups only change its contents.
     */
    private final List<TemplateGroupModel.ListBean> templateGroups=new ArrayList<>();
    /**
     * Shared by all group rows: maps a tag id to the templates already fetched for it, so a
     * recycled row that binds the same group again skips the request. This code only adds entries
     * and never removes them.
     */
    private final Map<Long, TemplateModel> templateCache=new HashMap<>();
    /**
     * Non-null means a banner row exists at position 0 and every group position is shifted by one.
     */
    private BannerListResponse bannerResponse;
    private DesignPagerBannerAdapter.OnBannerClickListener bannerClickListener;
    private TemplateItemClickListener designItemClickListener;

    public DesignTemplateListAdapter() {
        // Stable ids let RecyclerView track rows across notifyDataSetChanged, so getItemId must
        // return the same id for the same row each time.
        setHasStableIds(true);
    }

    /**
     * Appends after the groups already shown and redraws the whole list.
     */
    public void addTemplateGroups(List<TemplateGroupModel.ListBean> templateGroupList){
        this.templateGroups.addAll(templateGroupList);
        notifyDataSetChanged();
    }

    /**
     * Null removes the banner row. Any non-null value adds it at position 0, even when its banner
     * list is null or empty.
     */
    public void setBannerData(BannerListResponse data){
        bannerResponse=data;
        notifyDataSetChanged();
    }

    /**
     * Replaces every group. Cache entries for tag ids that are no longer listed stay in the cache.
     */
    public void setTemplateGroups(List<TemplateGroupModel.ListBean> templateGroups){
        this.templateGroups.clear();
        this.templateGroups.addAll(templateGroups);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With a banner, position 1 maps to group 0. Without one, position 0 maps to group 0.
        if(holder instanceof TemplateGroupViewHolder){
            if(bannerResponse!=null){
                ((TemplateGroupViewHolder)holder).bindTemplateGroup(templateGroups.get(position-1));
            }else{
                ((TemplateGroupViewHolder)holder).bindTemplateGroup(templateGroups.get(position));
            }
        }else if(holder instanceof BannerViewHolder){
            ((BannerViewHolder) holder).bindBanners(bannerResponse);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the banner.
        if(bannerResponse!=null){
            return templateGroups.size()+1;
        }
        return templateGroups.size();
    }

    @Override
    public long getItemId(int position) {
        // The banner row gets the fixed id 0. Group rows use their tag id, so a group keeps its id
        // when rows shift around it.
        int type=getItemViewType(position);
        if(type==0){
            return 0;
        }else if(type==2){
            return 2;
        }
        if(bannerResponse!=null){
            return templateGroups.get(position-1).getTemplateTagId();
        }else {
            return templateGroups.get(position).getTemplateTagId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the banner, and only while banner data is set. Every other
        // position is a group row of type 1.
        if(position==0&&bannerResponse!=null){
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==0){
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(2131427473,parent,false);
            ViewGroup.LayoutParams lp=view.getLayoutParams();
            // Banner height is a fixed fraction of the screen width: on a 1080 px wide screen it
            // is (int)(1080 × 0.3867) = 417 px.
            lp.height=(int)(DisplayUtils.getScreenWidth(parent.getContext())*0.3867f);
            view.setLayoutParams(lp);
            return new BannerViewHolder(view);
        }else if(viewType==2){
            View view=LayoutInflater.from(parent.getContext())
                    .inflate(2131427474,parent,false);
            return new ShortcutViewHolder(view);
        }
        // Any view type not matched above is built as a group row.
        View view= LayoutInflater.from(parent.getContext())
                .inflate(2131427431,parent,false);
        return new TemplateGroupViewHolder(view);
    }

    public void setOnBannerClickListener(DesignPagerBannerAdapter.OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setOnDesignTemplateItemClickListener(TemplateItemClickListener designItemClickListener) {
        this.designItemClickListener = designItemClickListener;
    }

    /**
     * Row for one template group, with a title, a more button and a horizontal list filled from
     * the cache or from a tag request. The holder is its own request callback, so it compares each
     * returned call with its latest request to drop replies from an earlier bind.
     */
    class TemplateGroupViewHolder extends RecyclerView.ViewHolder implements ApiRequest.RequestCallback, DesignCommonAdapter.OnTemplateItemClickListener, View.OnClickListener {
        private RecyclerView templateRecycler;
        private Call<BaseResponse<TemplateModel>> templateRequest;
        private TemplateGroupModel.ListBean templateGroup;
        private TextView titleView;
        private TextView moreButton;
        /**
         * Paging values sent with each request. This code only ever asks for page 1 with 20 items.
         */
        private int page=1;
        private int pageSize=20;
        private DesignCommonAdapter templateAdapter;
        /**
         * True from bind until that bind's templates are applied. A reply that arrives after a
         * cache hit finds it false and is ignored.
         */
        private boolean loading;

        public TemplateGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tvTitle);
            templateRecycler=itemView.findViewById(R.id.recyclerTemplate);
            LinearLayoutManager layoutManager=new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            templateRecycler.setLayoutManager(layoutManager);
            // One inner adapter per holder, reused across binds; replaceItems swaps its contents.
            templateAdapter=new DesignCommonAdapter();
            templateAdapter.setMode(DesignCommonAdapter.getModeCustomWidth2());
            templateAdapter.setHasStableIds(true);
            templateRecycler.setAdapter(templateAdapter);
            RecyclerViewItemDecoration itemDecoration=new RecyclerViewItemDecoration();
            itemDecoration.setSpacing(DisplayUtils.dp2px(16f));
            templateRecycler.addItemDecoration(itemDecoration);
            templateAdapter.setOnTemplateItemClickListener(this);
            moreButton=itemView.findViewById(R.id.tvMore);
            moreButton.setOnClickListener(this);
        }

        /**
         * Needs templateGroup to be set, so it runs only from bindTemplateGroup. The tag id passed
         * as the request tag comes back in onResponse and becomes the cache key.
         */
        private void loadTemplates(){
            templateRequest=ApiClient.getInstance().getApiService()
                    .getTemplatesByTag(templateGroup.getTemplateTagId(),
                            templateGroup.getItemViewWidth(),
                            templateGroup.getItemViewHeight(),
                            page,pageSize);
            ApiRequest.enqueue(templateRequest,this,templateGroup.getTemplateTagId(),false);
        }

        @Override
        public void onItemAction(int action, int from, ITemplateModel item) {
            if(designItemClickListener!=null) {
                designItemClickListener.onTemplateClick(item);
            }
        }

        public void bindTemplateGroup(TemplateGroupModel.ListBean data){
            templateGroup=data;
            titleView.setText(data.getName());
            int itemViewWidth=templateGroup.getItemViewWidth();
            int itemViewHeight=templateGroup.getItemViewHeight();
            // Items are drawn at 26.4% of the screen width: 1080 px gives (int)285.12 = 285 px.
            int itemWidth=(int)(DisplayUtils.getScreenWidth(DesignApplication.getContext())*0.264f);
            // Row height follows the template aspect ratio at the fixed item width
            Float scale=itemViewWidth*1.0f/itemWidth;
            // Worked example: a 600×900 template at item width 285 gives a scale of 600/285 ≈
            // 2.105 and an image height of about 427.5. The row then adds its own bottom padding
            // plus 30 dp and 13 dp, and the int cast truncates the total.
            int padding=DisplayUtils.dp2px(30f);
            int height=DisplayUtils.dp2px(13f);
            int itemPadding=itemView.getPaddingBottom();
            ViewGroup.LayoutParams layoutParams=itemView.getLayoutParams();
            layoutParams.height=(int)(itemViewHeight/scale+itemPadding+padding+height);
            Log.d("DesignCommonAdapter2:"+data.getName(),layoutParams.width+","+layoutParams.height);
            itemView.setLayoutParams(layoutParams);
            long id = data.getTemplateTagId();
            TemplateModel model=templateCache.get(id);
            // Set before the branch so a request started here is accepted. The cache branch clears
            // it at once, so a late reply to an earlier request from this holder is dropped.
            loading=true;
            if(model==null){
                loadTemplates();
            }else{
                loading=false;
                templateAdapter.replaceItems(model.getList());
            }
        }

        @Override
        public void onClick(View v) {
            if (v==moreButton){
                // Opens the template screen with a search on this group's search name.
                TemplateActivity.launchWithSearch(itemView.getContext(),templateGroup.getSearchName(),1);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t, Object tag) {
            // Failures of an earlier request from this holder are ignored; only the current
            // request shows a toast.
            if(call==templateRequest){
                ToastUtil.show("获取模板分类失败");
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object body, Object tag) {
            // Both checks are needed. The call identity rejects replies from an earlier bind, and
            // loading rejects the current call's reply once the cache has already filled the row.
            if (call==templateRequest&&loading){
                loading=false;
                TemplateModel model=(TemplateModel)body;
                templateAdapter.replaceItems(model.getList());
                // The tag is the tag id that loadTemplates passed in. Caching under it lets later
                // binds of the same group skip the network.
                templateCache.put((Long)tag,model);
            }
        }
    }

    static class ShortcutViewHolder extends RecyclerView.ViewHolder {
        private TextView firstLabel;
        private TextView secondLabel;
        private TextView thirdLabel;

        public ShortcutViewHolder(@NonNull View itemView) {
            super(itemView);
            firstLabel=itemView.findViewById(R.id.tv_onekeydesign);
            secondLabel=itemView.findViewById(R.id.tv_corpdesign);
            thirdLabel=itemView.findViewById(R.id.tv_customsize);
            // Bounds must be set before the drawable is attached, because setCompoundDrawables
            // draws it at the bounds it is given; here each icon is 30 dp square.
            Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), 2131165413, null);
            drawable.setBounds(0,0, DisplayUtils.dp2px(30f),DisplayUtils.dp2px(30f));
            firstLabel.setCompoundDrawables(null,drawable,null,null);
            drawable = ResourcesCompat.getDrawable(itemView.getResources(), 2131165636, null);
            drawable.setBounds(0,0, DisplayUtils.dp2px(30f),DisplayUtils.dp2px(30f));
            secondLabel.setCompoundDrawables(null,drawable,null,null);
            drawable = ResourcesCompat.getDrawable(itemView.getResources(), 2131165602, null);
            drawable.setBounds(0,0, DisplayUtils.dp2px(30f),DisplayUtils.dp2px(30f));
            thirdLabel.setCompoundDrawables(null,drawable,null,null);
        }
    }

    /**
     * Banner row: a ViewPager2 carousel with an indicator. It advances one page every 5 s while
     * attached to a window and not being dragged.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder implements DesignPagerBannerAdapter.OnBannerClickListener {
        private final ViewPager2 viewPager;
        private final BannerIndicatorView indicatorView;
        private final DesignPagerBannerAdapter bannerAdapter;
        private final Handler handler;
        private final AutoScrollTask autoScrollTask;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdapter=new DesignPagerBannerAdapter();
            // Main-looper handler, so the auto-scroll task runs on the UI thread, where the
            // ViewPager2 can be changed.
            handler=new Handler(Looper.getMainLooper());
            autoScrollTask=new AutoScrollTask();
            viewPager=itemView.findViewById(R.id.pager_banner);
            indicatorView=itemView.findViewById(R.id.indicator_view);
            viewPager.setAdapter(bannerAdapter);
            indicatorView.bindViewPager(viewPager);
            bannerAdapter.setOnBannerClickListener(this);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing first keeps at most one pending task; otherwise repeated attaches
                    // would queue parallel timers and scroll faster.
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask,5000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(autoScrollTask);
                }
            });
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // Once any scroll settles the 5 s countdown restarts, so a manual swipe gets a
                    // full interval before the next automatic advance.
                    if(state==ViewPager2.SCROLL_STATE_IDLE){
                        handler.removeCallbacks(autoScrollTask);
                        handler.postDelayed(autoScrollTask,5000);
                    }
                    // A drag cancels the pending advance so it cannot move the page under the
                    // user's finger.
                    if(state==ViewPager2.SCROLL_STATE_DRAGGING){
                        handler.removeCallbacks(autoScrollTask);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                }
            });
        }

        public void bindBanners(BannerListResponse bannerResponse){
            // A null response or a null list leaves the row as it was.
            if(bannerResponse!=null&&bannerResponse.getList()!=null) {
                indicatorView.setCellCount(bannerResponse.getList().size());
                bannerAdapter.setBanners(bannerResponse.getList());
                handler.removeCallbacks(autoScrollTask);
                handler.postDelayed(autoScrollTask,5000);
                // The indicator shows only when there are two or more banners.
                if(bannerResponse.getList().size()>1) {
                    indicatorView.setVisibility(View.VISIBLE);
                }else{
                    indicatorView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onBannerClick(int clickAction, BannerListResponse.ListBean item) {
            // Forwards the click to the adapter-level listener, if one is set.
            if(bannerClickListener!=null){
                bannerClickListener.onBannerClick(clickAction,item);
            }
        }

        /**
         * Each run moves to the next page and schedules itself again, so a single post starts a
         * loop that only removeCallbacks stops.
         */
        private class AutoScrollTask implements Runnable{
            int currentPage =0;

            @Override
            public void run() {
                currentPage=viewPager.getCurrentItem()+1;
                // Wraps at the end: with 3 banners, page 2 gives 3 ≥ 3 and resets to 0. The jump
                // back to 0 is made without animation, while forward moves animate.
                if(currentPage>= bannerAdapter.getItemCount()){
                    currentPage =0;
                }
                viewPager.setCurrentItem(currentPage, currentPage != 0);
                handler.postDelayed(autoScrollTask,5000);
            }
        }
    }

    /**
     * Receives the template tapped in any group row.
     */
    public interface TemplateItemClickListener{
        void onTemplateClick(ITemplateModel item);
    }
}
