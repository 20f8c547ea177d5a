/*
 * Shows a bottom popup where the user picks a photo effect style, recolors it and sets its
 * thickness, and reports each change through StyleEditCallback. Styles are fetched page by page
 * from ApiClient into a horizontal list, and another page is requested when the list is scrolled
 * to its right end. Picking a style downloads its JSON on a background thread, parses it into a
 * CanvasEffectStyle and posts the result back through the handler, where styleRequestId drops
 * results from earlier picks. Tapping a color opens a shared ColorSelectorWindow whose choice
 * replaces colorList, and the seekbar maps progress to a thickness factor.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.adapter.PhotoEffectStyleListAdapter;
import com.dalnevel.poster.edit.model.CanvasEffectColor;
import com.dalnevel.poster.edit.model.CanvasEffectStyle;
import com.dalnevel.poster.api.ApiClient;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.FileUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.model.EditStyleContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditPhotoEffectStyleWindow extends PopupWindow implements SeekBar.OnSeekBarChangeListener, PhotoEffectStyleListAdapter.OnStyleSelectListener, ColorSelectorWindow.OnColorSelectListener
{
    @BindView(R.id.photos_effect_style_list_recyclerview)
    RecyclerView mStyleContentListRecyView = null;
    @BindView(R.id.photos_effect_style_color_list_recyclerview)
    RecyclerView mStyleColorListRecyView = null;
    @BindView(R.id.photos_effect_style_add_thickness_seekbar_layout)
    LinearLayout mStyleThicknessContentLayout = null;
    @BindView(R.id.photos_effect_style_thickness_sb)
    SeekBar mStyleThicknessSeekbar = null;

    private Activity activity = null;
    private PhotoEffectStyleListAdapter styleAdapter;
    private ColorSelectedListAdapter colorAdapter;
    /**
     * Colors of the current style as shown in the color row; replaced by a finished style download
     * or by the color selector.
     */
    private List<EditColorInfoModel> colorList = null;
    private ColorSelectorWindow colorSelectorWindow = null;
    private StyleEditCallback styleListener = null;
    /**
     * Page number the next style request asks for; it advances only after a non-empty page
     * arrives.
     */
    private int nextPage = 1;
    /**
     * Keeps a single page request in flight; it is cleared on response, completion and error.
     */
    private boolean loadingStyles = false;
    /**
     * Incremented on every style pick; a download result is applied only if this still equals the
     * id captured when that download started.
     */
    private int styleRequestId = 0;
    /**
     * Created in the constructor, so posted work runs on the Looper of the thread that built the
     * window.
     */
    private Handler handler = null;
    private Context context;

    public EditPhotoEffectStyleWindow(Context context, Activity activity)
    {
        super(context);

        this.context = context;
        this.activity = activity;

        View contentView = View.inflate(context, R.layout.photos_effect_style_add_view, null);

        ButterKnife.bind(this, contentView);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Full width and 150 dp tall.
        setHeight(DensityUtils.dpToPx(150.0f));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.popup_window_shadow_vertical));
        setAnimationStyle(R.style.AnimationFade);

        handler = new Handler();

        // Range 0 to 200 with 100 in the middle; onProgressChanged divides by 100, so the default
        // means a factor of 1.0.
        mStyleThicknessSeekbar.setMax(200);
        mStyleThicknessSeekbar.setProgress(100);
        mStyleThicknessSeekbar.setOnSeekBarChangeListener(this);
        // Stays hidden until a style has been loaded.
        mStyleThicknessContentLayout.setVisibility(View.GONE);

        //Style列表
        mStyleContentListRecyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        styleAdapter = new PhotoEffectStyleListAdapter();
        styleAdapter.setOnPhotoEffectStyleListener(this);
        mStyleContentListRecyView.setAdapter(styleAdapter);
        // 5 dp on the left and right of each item, so neighbouring items sit 10 dp apart.
        mStyleContentListRecyView.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull androidx.recyclerview.widget.RecyclerView parent, @NonNull androidx.recyclerview.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int offset = DensityUtils.dpToPx(5.0f);
                outRect.set(offset, 0, offset, 0);
            }
        });
        mStyleContentListRecyView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int extent = recyclerView.computeHorizontalScrollExtent();
                int offset = recyclerView.computeHorizontalScrollOffset();
                int range = recyclerView.computeHorizontalScrollRange();

                // True at the right end, e.g. range 1000, extent 400 and offset 600 give 1000 >=
                // 1000.
                if (extent + offset >= range) {
                    // This can fire on every scroll event at the end; loadStyleContent skips the
                    // call while a page request is still in flight.
                    loadStyleContent();
                }

            }
        });

        //Color列表
        mStyleColorListRecyView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        colorAdapter = new ColorSelectedListAdapter();
        colorAdapter.setAddButtonHidden(true);
        mStyleColorListRecyView.setAdapter(colorAdapter);
        mStyleColorListRecyView.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull androidx.recyclerview.widget.RecyclerView parent, @NonNull androidx.recyclerview.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int offset = DensityUtils.dpToPx(5.0f);
                outRect.set(offset, 0, offset, 0);
            }
        });
        // A tap on a color item opens the selector for that position.
        mStyleColorListRecyView.addOnItemTouchListener(new ColorItemClickListener());

        // The first request asks for page 1, which is what adds the "no style" entry below.
        loadStyleContent();
    }

    /**
     * Requests 30 styles for nextPage unless a request is already running.
     */
    private void loadStyleContent(){
        if(loadingStyles) return;
        loadingStyles = true;
        ApiClient.getInstance()
            .getPhotoEffectStyleList(nextPage, 30)
            .subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>(){
                @Override
                public void onResponse(BaseListResponse<EditStyleContent> response) {
                    // Cleared first so that the early returns below still allow the next request.
                    loadingStyles = false;
                    if(response != null
                        && response.isSucceed()
                        && response.getResultList() != null){
                        List<EditStyleContent> styles = response.getResultList().getList();
                        // A missing list ends here without advancing nextPage.
                        if(styles == null){
                            return;
                        }

                        BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                        // Taken before the placeholder is added, so a first page with no real
                        // styles does not count as loaded.
                        boolean getStyle = !styles.isEmpty();

                        if(styleAdapter != null){
                            // Page 1 replaces the adapter contents and gets a leading entry with
                            // styleId -1, which onStyleSelected treats as "no style"; any other
                            // page, or one without page info, is appended.
                            if(pageInfo != null && 1 == pageInfo.getPageNum()){
                                EditStyleContent data = new EditStyleContent();
                                data.styleId = -1;
                                styles.add(0, data);
                                styleAdapter.setStyles(styles);
                            }
                            else {
                                styleAdapter.appendStyles(styles);
                            }
                        }

                        // An empty page leaves nextPage unchanged, so the next scroll to the end
                        // asks for the same page again. Example: a response with pageNum 3 sets
                        // nextPage to 4; without page info the counter just goes up by one.
                        if(getStyle){
                            if(pageInfo != null){
                                nextPage = pageInfo.getPageNum() + 1;
                            }
                            else {
                                nextPage ++;
                            }
                        }
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    loadingStyles = false;
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    loadingStyles = false;
                }
            });
    }

    /**
     * Builds the selector once and reuses it; each call refreshes its listener and colors with the
     * tapped position marked.
     */
    private void showColorSelector(int selectedPosition){
        if(this.activity == null) return;

        if(colorSelectorWindow == null){
            colorSelectorWindow = new ColorSelectorWindow(this.activity, this.activity);
        }

        colorSelectorWindow.setOnColorSelectListener(this);
        colorSelectorWindow.setColors(colorList, selectedPosition);

        // Shown only when a decor view exists; otherwise the colors are set but nothing appears
        // and the callback is not told.
        if(activity.getWindow() != null && activity.getWindow().getDecorView() != null){
            colorSelectorWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            if(styleListener != null){
                styleListener.setColorWindowVisible(true);
            }
        }

        // Set again on every call, replacing the previous dismiss listener.
        colorSelectorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(styleListener != null){
                    styleListener.setColorWindowVisible(false);
                }
            }
        });
    }

    @Override
    public void onStyleSelected(EditStyleContent item) {
        if(item == null) return;
        // Taken before either branch, so picking "no style" also drops any download still running.
        final int requestId = ++styleRequestId;

        // Covers the placeholder entry with styleId -1 and any style without a JSON URL.
        if(-1 == item.styleId || TextUtils.isEmpty(item.jsonUrl)){
            // no style: clear colors and hide the thickness bar
            if(colorAdapter != null){
                colorAdapter.clear();
            }
            if(styleListener != null){
                styleListener.onStyleChanged(null);
            }
            mStyleThicknessContentLayout.setVisibility(View.GONE);
            return;
        }

        // Runs on a new thread because futureTarget.get() blocks until Glide has finished the
        // download.
        new Thread(){
            @Override
            public void run() {

                //下载json数据
                String json = "";
                try {
                    FutureTarget<File> futureTarget = Glide.with(context)
                            .load(item.jsonUrl)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    File jsonFile = futureTarget.get();
                    json = FileUtils.readFileToString(jsonFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed download or read leaves json empty and ends the pick silently: no
                // callback, and the colors and thickness bar stay as they were.
                if(TextUtils.isEmpty(json)) return;

                CanvasEffectStyle style = null;
                try {
                    Gson gson = new Gson();
                    style = gson.fromJson(json, CanvasEffectStyle.class);
                } catch (Exception e){
                    e.printStackTrace();
                }
                // JSON that Gson cannot parse ends the pick the same way.
                if(style == null) return;


                // colorList is assigned in the post, and only if no later style was picked meanwhile.
                List<EditColorInfoModel> colors = EditColorInfoModel.convert(style.getEffectStyleColors());
                CanvasEffectStyle finalStyle = style;
                handler.post(() -> {
                    // A later pick has changed styleRequestId, so this result is stale and is
                    // dropped.
                    if(requestId != styleRequestId) return;
                    colorList = colors;
                    if(colorAdapter != null && colorList != null){
                        colorAdapter.setItems(colorList);
                    }
                    if(styleListener != null){
                        styleListener.onStyleChanged(finalStyle);
                    }
                    mStyleThicknessContentLayout.setVisibility(View.VISIBLE);
                });
            }
        }.start();
    }

    @Override
    public void onColorsSelected(List<EditColorInfoModel> pColors)
    {
        // A null list from the selector is ignored and the current colors stay.
        if(pColors == null){
            return;
        }

        colorList = pColors;
        if(colorAdapter != null){
            colorAdapter.setItems(colorList);
        }

        if(styleListener != null){
            // a raw copy of the list is handed to the listener
            ArrayList arrayList = new ArrayList<>(pColors);
            styleListener.onColorsChanged(arrayList);
        }
    }

    public ColorSelectorWindow getColorSelectorWindow()
    {
        return colorSelectorWindow;
    }

    @OnClick(R.id.photos_effect_style_close_ibtn)
    public void onCloseClick(){
        dismiss();
    }

    /**
     * Opens the color selector for the tapped color.
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener{
        public ColorItemClickListener() {
            super(mStyleColorListRecyView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            // Positions beyond the end of colorList are ignored.
            if(colorList == null || position >= colorList.size()){
                return;
            }

            showColorSelector(position);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(styleListener != null){
            // Progress 0 is raised to 1 so thickness never reaches zero: 0 gives 0.01, 100 gives
            // 1.0, 200 gives 2.0.
            progress = progress <= 0 ? 1 : progress;
            float p = progress / 100.0f;
            styleListener.onThicknessChanged(p);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives the window's edits; onStyleChanged(null) means no style is selected.
     */
    public interface StyleEditCallback {
        void onStyleChanged(CanvasEffectStyle style);
        void onColorsChanged(List<CanvasEffectColor> colors);
        void onThicknessChanged(float thickness);
        void setColorWindowVisible(boolean visible);
    }

    public void setOnEditEffectStyleListener(StyleEditCallback listener) {
        this.styleListener = listener;
    }

    /**
     * Returns the list, color row, thickness bar and seekbar to their starting look; it does not
     * call onStyleChanged and does not reset nextPage.
     */
    public void resetSelection()
    {
        if(mStyleContentListRecyView != null){
            mStyleContentListRecyView.scrollToPosition(0);
        }

        if(styleAdapter != null){
            styleAdapter.setSelectedPosition(-1);
        }

        if(colorAdapter != null){
            colorAdapter.clear();
        }

        if(mStyleThicknessContentLayout != null){
            mStyleThicknessContentLayout.setVisibility(View.GONE);
        }

        if(mStyleThicknessSeekbar != null){
            // If progress was elsewhere, SeekBar calls onProgressChanged, so the callback receives
            // a thickness of 1.0.
            mStyleThicknessSeekbar.setProgress(100);
        }

    }
}
