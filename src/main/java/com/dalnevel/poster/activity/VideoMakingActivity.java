/*
 * Shows the progress of a video being made and, below it, a paged three-column grid of recommended
 * templates. onCreate requests template page 1, starts the make task under a fresh random id and
 * sets a timer that asks DesignManager for progress every 3 seconds, though each poll returns
 * early until updateMakeProgress has stored a non-zero duration. DesignManager answers through the
 * listener methods, which move the progress bar and status text. onMakeResult stops the timer and
 * posts an event with id 3 carrying the video id; handleEvent on that id opens the personal space
 * screen and closes this one. Scrolling to the bottom requests the next template page, guarded by
 * loadingMore, and appendTemplates feeds the results to TemplateAdapter.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.R;
import com.dalnevel.poster.k.DesignManager;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.ChannelUtils;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.model.VideoTemplateContent;
import com.dalnevel.poster.response.TemplateModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class VideoMakingActivity extends BaseFragmentActivity implements DesignManager.VideoMakeListener, DesignManager.TemplateListListener {

    @BindView(R.id.progress_bar)
    ProgressBar mMakeProgressBar = null;
    @BindView(R.id.make_status)
    TextView mMakeTxtView = null;
    @BindView(R.id.recommend_view)
    RecyclerView mRecommendRecyView = null;

    /**
     * Backing list for TemplateAdapter; it stays null until the first non-empty page arrives, and
     * the adapter is attached only after the list exists.
     */
    private List<TemplateModel.ListBean> templateList = null;
    /**
     * Next page to request; it advances only after a page returns at least one item, so an empty
     * or failed page is asked for again on the next scroll to the bottom.
     */
    private int pageIndex = 1;
    /**
     * Set when a scroll-triggered page request is sent and cleared in both load callbacks, so
     * scrolling keeps only one such request in flight.
     */
    private boolean loadingMore = false;
    /**
     * Fires pollMakeProgress every 3000 ms and is cancelled on a make result or on destroy.
     */
    private Timer progressTimer = null;

    /**
     * Both values are copied in updateMakeProgress and passed back to queryMakeProgress;
     * durationMillis at 0 means no progress has been reported yet, and polling is skipped.
     */
    private long startTimeMillis = 0;
    private long durationMillis = 0;
    /**
     * Random id of this make task, shared by startMake and every progress query.
     */
    private String makeTaskId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelUtils.applyWindowStyle(getWindow());
        setContentView(R.layout.activity_video_making);
        ButterKnife.bind(this);

        initRecyclerView();

        DesignManager designManager = DesignManager.getInstance();
        pageIndex = 1;
        designManager.loadTemplates(pageIndex, this);

        // The TimerTask runs on the timer's own thread, so the poll is posted to the UI thread,
        // where the views and fields it reads are used.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollMakeProgress();
                    }
                });
            }
        }, 0, 3000);
        makeTaskId = UUID.randomUUID().toString();
        designManager.startMake(makeTaskId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further polls, because the posted callbacks touch this activity's views.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    @Override
    public void showUploadProgress(long designId, String designName, int percent) {
        // Maps upload percent 0–100 to bar values 0–10: percent 50 gives 50 * 10 / 100 = 5, and
        // percent 100 gives 10.
        mMakeProgressBar.setVisibility(View.VISIBLE);
        mMakeProgressBar.setProgress((int) (percent * 10.0f / 100.0f));
        mMakeTxtView.setText(getString(R.string.txt_uploading));
    }

    @Override
    public void updateMakeProgress(long designId, String designName, long costTimeMillis, long etaMillis) {
        // designId is kept as startTimeMillis and sent back with the duration on each poll.
        startTimeMillis = designId;
        durationMillis = costTimeMillis;
        // Each report adds 5 while the bar is below 90, so starting from 10 it climbs 15, 20 … 90
        // and then holds until the result hides it.
        int currentValue = mMakeProgressBar.getProgress();
        if (currentValue < 90) {
            currentValue += 5;
            mMakeProgressBar.setProgress(currentValue);
        }
        // etaMillis is compared with the wall clock, so it is treated as an absolute time; an eta
        // already passed shows as zero remaining.
        long remaining = etaMillis - System.currentTimeMillis();
        if (remaining < 0) {
            remaining = 0;
        }
        String remainingTimeText = String.format(getString(R.string.txt_to_done), ColorUtils.formatRemainingTime(remaining));
        mMakeTxtView.setText(remainingTimeText);
    }

    @Override
    public void onMakeResult(long designId, String designName, boolean success, VideoTemplateContent content) {
        // No more polls once the task has finished, whether it succeeded or failed.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        mMakeProgressBar.setVisibility(View.GONE);
        if (success) {
            mMakeTxtView.setText(R.string.make_success);
            // The video id travels as EXTRA_WORKS_ID under event id 3, the id that handleEvent
            // below reacts to.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID", content.videoId);
            EventBus.getInstance().post(intent, 3);
        } else {
            mMakeTxtView.setText(R.string.make_fail);
        }
    }

    @Override
    public void handleEvent(int eventId, Intent intent) {
        super.handleEvent(eventId, intent);
        if (eventId == 3) {
            // Falls back to 0 when the extra is absent.
            long worksId = intent.getLongExtra("EXTRA_WORKS_ID", 0);
            PersonalSpaceActivity.launchWithWorks(this, 0, worksId);
            // Guards against calling finish while the activity is already finishing.
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @OnClick(R.id.close_button)
    public void onCloseClick() {
        finish();
    }

    /**
     * 添加模板
     * @param templateList
     */
    private void appendTemplates(List<TemplateModel.ListBean> templateList) {
        if (this.templateList == null) {
            this.templateList = new ArrayList<>();
        }
        // start is the old size, so the new items are announced at their real positions: 20 held
        // plus 20 new gives notifyItemRangeInserted(20, 20).
        int start = this.templateList.size();
        this.templateList.addAll(templateList);
        // The first page attaches the adapter, which then reads the whole list; later pages only
        // notify the inserted range.
        if (mRecommendRecyView.getAdapter() == null) {
            mRecommendRecyView.setAdapter(new TemplateAdapter());
        } else {
            mRecommendRecyView.getAdapter().notifyItemRangeInserted(start, templateList.size());
        }
    }

    /**
     * 初始化推荐视图
     */
    private void initRecyclerView() {
        mRecommendRecyView.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        mRecommendRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every side of each item gets 5 dp, so neighbouring items end up 10 dp apart.
                int space = DensityUtils.dp2px(5);
                outRect.set(space, space, space, space);
            }
        });
        mRecommendRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bottom is reached when offset plus visible extent covers the whole scroll
                // range, e.g. offset 1500 + extent 500 >= range 2000.
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                int range = recyclerView.computeVerticalScrollRange();
                if (offset + extent < range) {

                } else {
                    // Reached the bottom: load the next page unless one is already loading
                    if (!loadingMore) {
                        loadingMore = true;
                        DesignManager designManager = DesignManager.getInstance();
                        designManager.loadTemplates(pageIndex, VideoMakingActivity.this);
                    }
                }
            }
        });
    }

    private void pollMakeProgress() {
        // Returns until both a task id and a reported duration exist, so no query is sent before
        // the first updateMakeProgress.
        if (TextUtils.isEmpty(makeTaskId)
                || durationMillis == 0) {
            return;
        }
        DesignManager.getInstance().queryMakeProgress(makeTaskId, startTimeMillis, durationMillis, this);
    }

    @Override
    public void onTemplatesLoaded(TemplateModel templateModel) {
        // Cleared first, so a null or empty result still lets the next scroll try again.
        loadingMore = false;
        if (templateModel == null) {
            return;
        }
        List<TemplateModel.ListBean> resultList = templateModel.getList();
        // An empty page leaves pageIndex unchanged, so the same page is requested again.
        if (resultList.isEmpty()) {
            return;
        }
        appendTemplates(resultList);
        pageIndex++;
    }

    @Override
    public void onTemplatesLoadFailed(String errorMessage) {
        // Cleared so the next scroll to the bottom retries the same page.
        loadingMore = false;
        Toast.makeText(this, R.string.custom_template_load_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds templateList entries into fixed-size rounded covers loaded with Glide, and clears
     * those loads when holders are recycled.
     */
    class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull TemplateAdapter.TemplateViewHolder holder, int position) {
            TemplateModel.ListBean template = templateList.get(position);
            // Each cell is forced to 114 x 206 dp regardless of the inflated layout's own size.
            holder.itemView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dp2px(114),
                    DensityUtils.dp2px(206)));
            // Covers get 4 dp rounded corners, bypass Glide's memory cache and use its automatic
            // disk cache strategy.
            BaseRequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(4)));
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // The image is loaded only while the soft reference still holds the ImageView.
            if (holder.coverRef != null
                    && holder.coverRef.get() != null) {
                Glide.with(mRecommendRecyView).load(template.getImgUrl()).apply(requestOptions)
                        .into(holder.coverRef.get());
            }
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        @NonNull
        @Override
        public TemplateAdapter.TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_video_template, viewGroup, false);
            TemplateAdapter.TemplateViewHolder templateViewHolder = new TemplateAdapter.TemplateViewHolder(itemView);
            return templateViewHolder;
        }

        @Override
        public void onViewRecycled(@NonNull TemplateAdapter.TemplateViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.coverRef != null
                    && holder.coverRef.get() != null) {
                // Clearing the Glide request on recycling stops a pending load from landing in a
                // view that now shows another template.
                Glide.with(mRecommendRecyView).clear(holder.coverRef.get());
            }
        }

        @Override
        public int getItemCount() {
            return templateList.size();
        }

        /**
         * Holds the cover ImageView both directly and through a SoftReference; the adapter loads
         * and clears images through the reference.
         */
        class TemplateViewHolder extends RecyclerView.ViewHolder {

            ImageView coverView = null;
            SoftReference<ImageView> coverRef = null;

            public TemplateViewHolder(@NonNull View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.pic_content);
                coverRef = new SoftReference<>(coverView);
            }
        }
    }
}
