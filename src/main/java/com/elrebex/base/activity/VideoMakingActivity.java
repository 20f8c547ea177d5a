/*
 * Runs while a video is being generated. onCreate starts generation under a random UUID request id
 * and polls its status every three seconds on a Timer. Upload progress, status polls and the final
 * result update a progress bar and a tip text. Underneath, a three-column grid of template covers
 * loads page by page whenever the list is scrolled to the bottom. On success the new works id is
 * broadcast as event 3. When a result with request code 3 arrives, the personal space page opens
 * and this screen closes.
 */
package com.elrebex.base.activity;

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

import com.elrebex.base.R;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.ui.dialog.VipPrivilegeTipDialog;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import app.editor.BroadcastEventDispatcher;
import app.editor.VideoTemplateManager;

public class VideoMakingActivity extends BaseFragmentActivity implements VideoTemplateManager.GenerateListener, VideoTemplateManager.TemplateListener {
    private ProgressBar progressBar = null;
    private TextView tipText = null;
    private RecyclerView recyclerView = null;

    /**
     * Created and filled only by appendTemplates. It stays null until the first non-empty page
     * arrives, and the adapter is created then.
     */
    private List<TemplateModel.ListBean> templateList = null;
    private TemplateModel.PageInfoBean pageInfo = null;

    /**
     * The page to request next. It advances only after a non-empty page, so an empty or failed
     * page is requested again on the next scroll to the bottom.
     */
    private int pageIndex = 1;
    /**
     * Set when a page request starts. onLoaded and onLoadError clear it, so only one request runs
     * at a time.
     */
    private boolean loading = false;

    private Timer timer = null;
    private String requestId;
    /**
     * Window bounds copied from onGenerated. queryEndTime stays 0 until the first status
     * arrives, and queryMakeStatus skips polling until then.
     */
    private long queryStartTime = 0;
    private long queryEndTime = 0;

    private void onCloseClicked(View view){
        finish();
    }

    /**
     * Binds cover images from templateList. It is only created after that list holds items, so
     * getItemCount never sees null.
     */
    class VideoCoverAdapter extends RecyclerView.Adapter<VideoCoverAdapter.CoverViewHolder>{
        class CoverViewHolder extends RecyclerView.ViewHolder{
            ImageView coverImage = null;

            /**
             * A soft reference to the same ImageView. Binding and recycling go through it and skip
             * Glide when it has been cleared.
             */
            SoftReference<ImageView> coverImageRef = null;

            public CoverViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.imgv_material_item);

                coverImageRef = new SoftReference<>(coverImage);
            }
        }


        /**
         * Every bind sets a fixed 114 x 206 dp size, so all covers are the same size no matter
         * what image is loaded.
         */
        @Override
        public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {
            TemplateModel.ListBean listBean = templateList.get(position);

            // 设置封面尺寸
            holder.itemView.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dpToPx(114), DisplayUtils.dpToPx(206)));

            // 设置圆角
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(4)));
            // Covers skip Glide's memory cache and rely on its automatic disk cache.
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if(holder.coverImageRef != null && holder.coverImageRef.get() != null){
                Glide.with(recyclerView)
                        .load(listBean.getImgUrl())
                        .apply(requestOptions)
                        .into(holder.coverImageRef.get());
            }

            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @NonNull
        @Override
        public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_cover, parent, false);
            return new CoverViewHolder(itemView);
        }

        @Override
        public void onViewRecycled(@NonNull CoverViewHolder holder) {
            super.onViewRecycled(holder);
            // Clears the Glide request on the recycled view so a slow load cannot later draw an
            // old cover into a reused holder.
            if(holder.coverImageRef != null && holder.coverImageRef.get() != null){
                Glide.with(recyclerView).clear(holder.coverImageRef.get());
            }
        }


        @Override
        public int getItemCount() {
            return templateList.size();
        }
    }

    private void appendTemplates(List<TemplateModel.ListBean> templates) {
        if (templateList == null) {
            templateList = new ArrayList<>();
        }
        // The old size is the position of the first new item. For example, 12 items plus a page of
        // 12 gives startPos 12.
        int startPos = templateList.size();
        templateList.addAll(templates);
        // The first batch creates the adapter, which reads the whole list. Later batches notify
        // the existing adapter of an insertion of the whole batch at startPos.
        if (recyclerView.getAdapter() == null) {
            VideoCoverAdapter adapter = new VideoCoverAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.getAdapter().notifyItemRangeInserted(startPos, templates.size());
        }
    }

    private void setupRecyclerView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 防止触底多次下载
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange() && !loading) {
                    loading = true;
                    // 加载数据
                    VideoTemplateManager.getInstance().loadTemplate(pageIndex, VideoMakingActivity.this);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void queryMakeStatus() {
        // Skips the poll until a request id exists and onGenerated has set a non-zero end
        // time, so early timer ticks do nothing.
        if (TextUtils.isEmpty(requestId) || queryEndTime == 0) {
            return;
        }

        VideoTemplateManager.getInstance().queryGenerateStatus(requestId, queryStartTime, queryEndTime, this);
    }

    @Override
    public void onGenerateResult(long materialId, String requestId, int code, String message, VideoTemplateContent videoTemplateContent) {
        // Any final result stops the polling timer, whether it succeeded or failed.
        if (timer != null) {
            timer.cancel();
        }
        progressBar.setVisibility(View.GONE);
        if(code == 0){
            tipText.setText(R.string.make_succeed);
            Intent intent = new Intent();
            // Reads videoTemplateContent only on success (code 0). The works id is broadcast as
            // event 3.
            intent.putExtra("EXTRA_WORKS_ID", videoTemplateContent.videoId);
            BroadcastEventDispatcher.getInstance().sendEvent(intent, 3);
        }else if(40101 == code){
            tipText.setText(R.string.make_failed);
            // For code 40101 the VIP dialog is shown, and its callback closes this screen.
            VipPrivilegeTipDialog.Companion.show(this, view -> finish());
        } else {
            tipText.setText(R.string.make_failed);
        }
    }

    @Override
    public void onLoadError(String message) {
        // Clearing the flag lets the next scroll to the bottom retry the same page.
        loading = false;
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGenerated(long startTime, String requestId, long endTime, long finishTime) {
        queryStartTime = startTime;
        queryEndTime = endTime;
        // 进度每次增加5，到90后不再增加
        int progress = progressBar.getProgress();
        // Adds 5 per status while the bar is below 90. Starting from 10 (a full upload), it goes
        // 10, 15, ..., 90 and then stays. Starting from 88, it jumps to 93 and stays there.
        int newProgress = progress < 90 ? progress + 5 : progress;
        progressBar.setProgress(newProgress);
        // 剩余时间
        long remainTime = finishTime - System.currentTimeMillis();
        long displayTime = remainTime < 0 ? 0 : remainTime;
        tipText.setText(String.format(getString(R.string.video_making_format), FormatUtils.formatDuration(displayTime)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar is made transparent before the content view is set.
        DeviceUtil.setTransparentStatusBar(getWindow());
        setContentView(R.layout.activity_video_making);

        progressBar = findViewById(R.id.prg_make_video_progress);
        tipText = findViewById(R.id.txt_make_video_text);
        recyclerView = findViewById(R.id.recyv_make_video_recommend_list);
        findViewById(R.id.imgv_make_video_close).setOnClickListener(v -> onCloseClicked(v));

        setupRecyclerView();
        // Paging restarts at page 1 each time the activity is created.
        pageIndex = 1;
        VideoTemplateManager.getInstance().loadTemplate(pageIndex, this);

        // 每隔3秒查询一次制作状态
        timer = new Timer();
        // TimerTask runs on the Timer's own background thread. runOnUiThread moves each poll to
        // the main thread, where the views and fields are touched. With delay 0 the first tick
        // fires immediately, and the guard in queryMakeStatus makes it a no-op.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queryMakeStatus();
                    }
                });
            }
        }, 0, 3000);

        // A new UUID per screen keeps each generation's status queries and results apart.
        requestId = UUID.randomUUID().toString();
        VideoTemplateManager.getInstance().generateVideo(requestId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from posting polls to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        if (requestCode == 3) {
            // The works id defaults to 0 when the extra is missing.
            long worksId = data.getLongExtra("EXTRA_WORKS_ID", 0);
            PersonalSpaceActivity.startAtPage(this, 0, worksId);
            // Checking isFinishing first avoids a second finish call when the activity is already
            // closing.
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void onLoaded(TemplateModel templateModel) {
        loading = false;
        if (templateModel == null) {
            return;
        }
        // 如果列表不为空，则加载成功
        List<TemplateModel.ListBean> templateList = templateModel.getList();
        if (!templateList.isEmpty()) {
            appendTemplates(templateList);
            // 继续加载后面的分页
            pageIndex++;
        }
    }

    @Override
    public void onGenerateProgress(long materialId,String requestId,int progress) {
        // 刷新上传进度
        progressBar.setVisibility(View.VISIBLE);
        // Upload progress of 0 to 100 fills only 0 to 10 on the bar, with the fraction dropped.
        // For example, 55 gives 5.5, which becomes 5. The later status polls advance the bar from
        // there.
        progressBar.setProgress((int) ((progress * 10.0f) / 100));
        tipText.setText(getString(R.string.photo_uploading));
    }
}
