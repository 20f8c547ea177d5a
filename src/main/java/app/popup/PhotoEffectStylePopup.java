/*
 * Bottom panel for choosing a photo effect style, editing its colors and setting its thickness,
 * with each change reported through EditEffectStyleListener. Styles load page by page from the API
 * into a horizontal list, and the first page gets a "no style" entry at its head. Picking a style
 * downloads its JSON description on a background thread and parses it, then posts the result back
 * through handler, where a sequence number drops results from older picks. Tapping a color opens a
 * shared ColorSelectorPopup, whose edits come back through onColorsChanged and replace
 * selectedColors.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.adapter.PhotoEffectStyleListAdapter;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import app.network.ResponseSubscriber;
import app.network.ApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:相片特效样式adjust
 */
public class PhotoEffectStylePopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener, PhotoEffectStyleListAdapter.OnPhotoEffectStyleListener, ColorSelectorPopup.OnColorSelectListener {
    private Context context;
    /**
     * Hosts the color editor and supplies the decor view it is shown over; showColorPopup does
     * nothing while this is null.
     */
    private Activity activity;

    private RecyclerView styleList;
    private PhotoEffectStyleListAdapter styleAdapter;

    private RecyclerView colorList;
    private ColorSelectedListAdapter colorAdapter;
    //已选择颜色
    private List<EditColorInfoModel> selectedColors = null;

    private LinearLayout thicknessContainer;
    private SeekBar thicknessSeekBar;

    /**
     * Built on the first color tap and reused for every later one, so it keeps its state between
     * openings.
     */
    private ColorSelectorPopup colorPopup = null;

    /**
     * May stay null; every callback below checks it before use, and a null listener simply means
     * changes go unreported.
     */
    private EditEffectStyleListener styleListener = null;

    //下一页
    private int nextPageNum = 1;
    //样式分页请求进行中
    private boolean isLoadingStyles = false;
    //最近一次样式选择序号
    private int styleRequestSeq = 0;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the popup;
     * applyStyle runs there, not on the download thread.
     */
    private Handler handler = null;

    public PhotoEffectStylePopup(Context context, Activity activity) {
        super(context);

        this.context = context;
        this.activity = activity;

        View view = View.inflate(context, R.layout.view_edit_photo_effect_style, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The panel has a fixed 150dp height and full width, and slides in with the bottom dialog
        // animation.
        setHeight(DisplayUtils.dpToPx(150.0F));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        styleList = view.findViewById(R.id.recyv_style_content_list);
        colorList = view.findViewById(R.id.recyv_style_color_list);
        thicknessContainer = view.findViewById(R.id.llayout_style_thickness_content);
        thicknessSeekBar = view.findViewById(R.id.sb_style_thickness);

        view.findViewById(R.id.imgv_close).setOnClickListener(this::onCloseClick);

        handler = new Handler();

        //厚度seekbar
        thicknessSeekBar.setMax(200);
        // Progress 100 maps to thickness 1.0 in onProgressChanged, and the 0..200 range covers
        // 0.01 to 2.0. The listener is attached only after this call, so this starting value is
        // not reported.
        thicknessSeekBar.setProgress(100);
        thicknessSeekBar.setOnSeekBarChangeListener(this);
        // Thickness stays hidden until a real style has been applied.
        thicknessContainer.setVisibility(View.GONE);

        //样式列表
        styleList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        styleAdapter = new PhotoEffectStyleListAdapter();
        styleAdapter.setOnPhotoEffectStyleListener(this);
        styleList.setAdapter(styleAdapter);
        styleList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 5dp on each side of every item, so neighbouring styles sit 10dp apart.
                outRect.set(DisplayUtils.dpToPx(5.0F), 0, DisplayUtils.dpToPx(5.0F), 0);
            }
        });
        // Runs on every scroll event. loadStyles() ignores calls while a page request is pending.
        // Paging relies on nextPageNum advancing only after data arrives.
        styleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //判断是否滑动到底部(横向列表)
                int offset = recyclerView.computeHorizontalScrollOffset();
                int extend = recyclerView.computeHorizontalScrollExtent();
                int range = recyclerView.computeHorizontalScrollRange();
                // Offset plus visible extent reaching the full range means the list end is in
                // view; for example 900 + 300 >= 1200 asks for the next page, while 800 + 300 <
                // 1200 returns.
                if (offset + extend < range) {
                    return;
                }

                loadStyles();
            }
        });

        //颜色列表
        colorList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // The color row cannot be swiped, so it stays fixed and shows only the colors that
                // fit its width.
                return false;
            }
        });
        colorAdapter = new ColorSelectedListAdapter();
        colorAdapter.setFirstItemSingleDisabled(true);
        colorList.setAdapter(colorAdapter);
        colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(5.0F), 0, DisplayUtils.dpToPx(5.0F), 0);
            }
        });
        // Taps on a color open the editor at that color's index.
        colorList.addOnItemTouchListener(new ColorItemClickListener());

        //加载样式数据
        loadStyles();
    }

    /**
     * Opens the shared editor on the current selectedColors, starting at index. The listener is
     * set again on every call because the same popup object is reused.
     */
    private void showColorPopup(int index) {
        if (null == activity) {
            return;
        }

        if (null == colorPopup) {
            colorPopup = new ColorSelectorPopup(activity, activity);
        }
        colorPopup.setOnColorSelectListener(this);
        colorPopup.setColors(selectedColors, index);

        // Visibility true is reported only when the editor was actually shown; without a decor
        // view nothing appears, but the dismiss listener below is still installed.
        if (null != activity.getWindow() && null != activity.getWindow().getDecorView()) {
            colorPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            if (null != styleListener) {
                styleListener.onColorPanelVisibilityChanged(true);
            }
        }
        // Replaces any earlier dismiss listener on each opening, so closing the editor in any way
        // reports false.
        colorPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != styleListener) {
                    styleListener.onColorPanelVisibilityChanged(false);
                }
            }
        });
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (null != styleListener) {
            //百分比
            if (progress <= 0) {
                progress = 1;
            }
            float thickness = progress / 100.0f;
            styleListener.onThicknessChanged(thickness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Takes a new sequence number before any other work, so a download still pending from an
     * earlier pick is dropped in applyStyle, even when this pick is the empty style or later
     * fails.
     */
    @Override
    public void onStyleSelected(EditStyleContent content) {
        if (null == content) {
            return;
        }

        final int requestSeq = ++styleRequestSeq;

        // The placeholder added by loadStyles carries styleId -1. That entry, or any style without
        // a JSON URL, clears the colors, reports a null style and hides thickness at once, with no
        // thread started.
        if (-1L == content.styleId || TextUtils.isEmpty(content.jsonUrl)) {
            if (null != colorAdapter) {
                colorAdapter.clear();
            }

            if (null != styleListener) {
                //选择空样式
                styleListener.onEffectStyleChanged(null);
            }

            thicknessContainer.setVisibility(View.GONE);

            return;
        }
        // Downloading and parsing block, so they run on a new thread; UI fields are touched only
        // after handler posts back.
        new Thread() {
            @Override
            public void run() {
                String jsonString;
                try {
                    // Glide's downloadOnly(...).get() blocks until the file is available locally.
                    // Any failure becomes an empty string, which ends the thread silently and
                    // leaves the previous style on screen.
                    File file = Glide.with(context).load(content.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    jsonString = FileUtils.readText(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonString = "";
                }

                if (TextUtils.isEmpty(jsonString)) {
                    return;
                }

                CanvasEffectStyle canvasEffectStyle = null;
                try {
                    // A parse error leaves canvasEffectStyle null, and the thread then ends the
                    // same way as a failed download.
                    canvasEffectStyle = new Gson().fromJson(jsonString, CanvasEffectStyle.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null == canvasEffectStyle) {
                    return;
                }
                //颜色
                List<EditColorInfoModel> colors = EditColorInfoModel.convert(canvasEffectStyle.getEffectStyleColors());

                // canvasEffectStyle is assigned twice above, so it is copied into a
                // single-assignment local that the lambda can capture.
                CanvasEffectStyle resolvedStyle = canvasEffectStyle;
                handler.post(() -> applyStyle(resolvedStyle, colors));
            }

            private void applyStyle(CanvasEffectStyle canvasEffectStyle, List<EditColorInfoModel> colors) {
                // Only the newest pick applies: if another style was chosen while this one
                // downloaded, styleRequestSeq has moved on and this result is discarded.
                if (requestSeq != styleRequestSeq) {
                    return;
                }
                // The style's own colors become the working set, which the color editor later
                // opens on and edits.
                selectedColors = colors;
                //显示颜色
                if (null != colorAdapter && null != selectedColors) {
                    colorAdapter.setItems(selectedColors);
                }

                if (null != styleListener) {
                    styleListener.onEffectStyleChanged(canvasEffectStyle);
                }

                // Thickness appears only once a real style has been applied.
                thicknessContainer.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    /**
     * Called by ColorSelectorPopup with the edited colors. The listener gets a new list, so it never
     * holds the same list object that selectedColors keeps.
     */
    @Override
    public void onColorsChanged(List<EditColorInfoModel> list) {
        // A null list is ignored, and the current colors and row stay as they were.
        if (null == list) {
            return;
        }

        //保存已选择的颜色
        selectedColors = list;

        if (null != colorAdapter) {
            colorAdapter.setItems(list);
        }

        if (null != styleListener) {
            List cList = new ArrayList<>(list);
            styleListener.onEffectColorsChanged(cList);
        }
    }

    /**
     * Its constructor hands colorList to the base class, so an instance can only be built after
     * colorList has been assigned, as the panel's constructor does.
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {

        public ColorItemClickListener() {
            super(colorList);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            // Ignores taps before any style colors have loaded and taps beyond the last loaded
            // color.
            if (null == selectedColors || position >= selectedColors.size()) {
                return;
            }

            showColorPopup(position);
        }
    }


    /**
     * Returns the panel to its opening look: list scrolled to the start, no style highlighted,
     * colors cleared, thickness hidden and set back to 100. Loaded styles and nextPageNum are
     * kept, and reset requests nothing itself.
     */
    public void reset() {
        if (null != styleList) {
            styleList.scrollToPosition(0);
        }
        if (null != styleAdapter) {
            styleAdapter.setSelectedPosition(ListView.INVALID_POSITION);
        }

        if (null != colorAdapter) {
            colorAdapter.clear();
        }

        if (null != thicknessContainer) {
            thicknessContainer.setVisibility(View.GONE);
        }
        if (null != thicknessSeekBar) {
            thicknessSeekBar.setProgress(100);
        }
    }


    private void onCloseClick(View v) {
        dismiss();
    }


    /**
     * Requests page nextPageNum with 30 items. isLoadingStyles blocks overlapping calls and is
     * cleared in onResponse, onCompleted and onError, so whichever path ends the request frees the
     * next one.
     */
    private void loadStyles() {
        if (isLoadingStyles) {
            return;
        }
        isLoadingStyles = true;
        ApiManager.getInstance().getEditStyleList(nextPageNum, 30).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleContent> response) {
                isLoadingStyles = false;
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }

                List<EditStyleContent> res = response.getResultList().getList();
                if (null == res) {
                    return;
                }

                BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                boolean isDataExisted = res.isEmpty() ? false : true;
                if (null != styleAdapter) {
                    // Page 1 replaces the whole list and gets the styleId -1 entry at index 0;
                    // other pages are appended. Without pageInfo the data is always appended.
                    if (null != pageInfoBean && 1 == pageInfoBean.getPageNum()) {
                        EditStyleContent contentNone = new EditStyleContent();
                        contentNone.styleId = -1L;//标注没有样式的item
                        res.add(0, contentNone);
                        styleAdapter.setStyles(res);
                    } else {
                        styleAdapter.appendStyles(res);
                    }
                }

                // nextPageNum moves only on non-empty pages: a first page of 30 sets it to 2,
                // while an empty page leaves it unchanged, so the next scroll to the end asks for
                // the same page again.
                if (isDataExisted) {
                    if (null != pageInfoBean) {
                        nextPageNum = pageInfoBean.getPageNum() + 1;
                    } else {
                        nextPageNum++;
                    }
                }
            }

            @Override
            public void onCompleted() {
                isLoadingStyles = false;
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                isLoadingStyles = false;
                super.onError(t);
            }
        });
    }

    public void setOnEditEffectStyleListener(EditEffectStyleListener l) {
        this.styleListener = l;
    }

    /**
     * Null until the first color tap has created the editor.
     */
    public ColorSelectorPopup getColorPopup() {
        return colorPopup;
    }

    /**
     * Callbacks the host implements to apply edits; onEffectStyleChanged receives null when the
     * empty style is picked.
     */
    public interface EditEffectStyleListener {
        void onEffectStyleChanged(CanvasEffectStyle canvasEffectStyle);

        void onColorPanelVisibilityChanged(boolean visible);

        void onThicknessChanged(float thickness);

        void onEffectColorsChanged(List<CanvasEffectColor> colors);
    }
}
