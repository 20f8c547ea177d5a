/*
 * Edits one bound canvas text element: its text, font, size, opacity, spacing, alignment,
 * orientation, bend and effect style. show copies the element's content into committed fields and
 * widgets. The state field is set by clicks or setState and passed to applyEditState, which picks
 * the visible sub-editor, the panel height and the bar layout. Slider drags and typing change the
 * element at once through pending values. Slider records are written when a drag ends, and text
 * records on confirm, dismiss or hiding. The host feeds keyboard heights in and must call show
 * before any handler that uses the element.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.adapter.EffectListAdapter;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.EffectModelResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EditEffectColorSelectorView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.WatermarkUtils;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import app.animation.AnimationGroup;
import app.animation.ElementAnimation;
import app.animation.PropertyAnimation;
import app.animation.TransformAnimation;
import app.BaseApplication;
import app.dialog.FontDownloadDialog;
import app.editor.DesignExporter;
import app.editor.ElementTextCache;
import app.network.ApiManager;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;
import popup.TypefaceListDialog;

/**
 * Bottom editing panel for one canvas text element. It keeps a "pending" copy of each slider value
 * for live preview, and writes an undo record only when a drag ends. The OnLoadMoreListener interface supplies
 * the F0 load-more callback for the horizontal effect list.
 */
public class TextEditView extends LinearLayout implements View.OnClickListener, TextWatcher, CustomSeekBar.OnSeekBarChangeListener, TextSizeSelector.OnTextSizeChangeListener, TypefaceListDialog.OnEditTypefaceListListener, OnLoadMoreListener {
    /**
     * Read once when the class loads, from the application context, and shared by every instance;
     * setEditHeightWithRatio compares it with 375dp to decide whether the taller panel heights
     * grow.
     */
    private final static int screenWidth = DisplayUtils.getScreenWidth(BaseApplication.getInstance());

    /**
     * Default image for the typeface preview; typefaceImageUrl starts from this value, and
     * initViews swaps in the next one when DeviceUtil reports an overseas device.
     */
    private final static String INPUT_TYPEFACE_DEFAULT_IMG_URL = "https://assets-test.example/common/typefaceImage/c4e7d7ac54714f1482846ed2f2bc977f.png";
    private final static String INPUT_TYPEFACE_DEFAULT_IMG_URL_OVERSEAS = "https://en.files.example/upload_file/common/typefaceImage/5079b0538a4a46ff9f1db8384a83b49d.png";
    /**
     * Font name looked up on overseas devices when the element carries no font name of its own;
     * initViews copies it into defaultFontName.
     */
    private final static String TEXT_INPUT_DEFAULT_TYPEFACE_OVERSEAS = "Roboto-Regular";
    /**
     * Typing here reaches the element live through afterTextChanged; an empty field stands for
     * defaultText.
     */
    private EditText inputEdit;

    //编辑器状态
    private final static int EDIT_STATUS_INPUT = 0; //输入文字
    private final static int EDIT_STATUS_STYLE = 1; //字体
    private final static int EDIT_STATUS_COLOR = 2; //颜色
    private final static int EDIT_STATUS_SPACING = 3; //间距
    /**
     * Value 5 shows the effect color selector in place of the bottom bar; the selector's close and
     * confirm buttons both lead back to EDIT_STATUS_COLOR.
     */
    private final static int EDIT_STATUS_COLOR_EDIT = 5; //颜色编辑状态
    private final static int EDIT_STATUS_BEND = 6;//弯曲编辑

    /**
     * The collapsed state: no sub-editor, bar buttons in their packed layout, a 60dp panel and the
     * title bar enabled. Showing the view and resetEditor both return here.
     */
    private final static int EDIT_STATUS_NONE = -1; //初始化状态

    private ImageView inputExpandIcon;

    private EditTitleBar titleBar;
    private EditEffectColorSelectorView effectColorSelector;

    private LinearLayout linearContainer;
    private SmartRefreshHorizontal refreshLayout;

    private RecyclerView colorListView;

    private RecyclerView effectListView;

    private ConstraintLayout bottomBar;
    private TextView alphaText;
    private ImageView alignIcon;
    private ImageView verticalIcon;
    private TextSizeSelector textSizeSelector;
    private ImageView orientationIcon;
    private ViewGroup colorEditor;
    private ViewGroup styleEditor;
    private ViewGroup typefaceListEditor;

    private ViewGroup spacingEditor;
    private ViewGroup bendEditor;
    private CustomSeekBar alphaSeekBar;
    private EditBarView keyboardBar;
    private EditBarView colorBar;
    private EditBarView styleBar;

    private TextView fontSizeText;
    private ImageView underlineIcon;
    private ImageView dismissIcon;
    private ImageView confirmIcon;
    private ImageView boldIcon;
    private ImageView italicIcon;

    private ImageView typefacePreview;
    private ImageView bendIcon;
    private ImageView spacingIcon;
    private TextView rowSpacingText;
    private TextView wordSpacingText;

    private CustomSeekBar fontSizeSeekBar;
    private CustomSeekBar rowSpacingSeekBar;
    private CustomSeekBar wordSpacingSeekBar;
    private ImageView typefaceDetailIcon;
    private TextView bendSwitch;
    private View bendDisableView;
    private CustomSeekBar bendSeekBar;
    private TextView bendValueText;

    private Activity parentActivity;

    /**
     * One adapter kept for the life of the view; refreshColorList attaches it to the list on its
     * first call and afterwards only replaces its items.
     */
    private final ColorSelectedListAdapter colorAdapter = new ColorSelectedListAdapter();
    private String typefaceImageUrl = INPUT_TYPEFACE_DEFAULT_IMG_URL;

    /**
     * Notified when the confirm button (outside spacing and bend mode) or the dismiss button ends
     * an edit. While no listener is set, onStopTrackingTouch writes no slider record either.
     */
    public interface EditViewHideListener {
        void onEditHide();
    }

    private EditViewHideListener editViewHideListener;

    /**
     * Told of every value passed to setVisibility, before the panel acts on a hide.
     */
    public interface OnVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    private OnVisibilityListener visibilityListener;
    /**
     * The element being edited. show sets it; the confirm button and resetEditor clear it.
     */
    private CanvasTextElement canvasElement;
    private String initText;
    /**
     * Resource text used in place of empty input. show leaves the field empty when the element
     * holds exactly this text, so the user does not have to delete it before typing.
     */
    private String defaultText;
    private String defaultFontName = "SourceHanSansSC-Regular";
    /**
     * Clone of the content taken by cacheTextContent. On setVisibility(GONE) an element whose
     * content still equals this clone is removed from the canvas.
     */
    private CanvasTextContent contentSnapshot = null;
    /**
     * Element text at bind time and the old value of the text record. It survives the re-bind done
     * in style mode and is cleared once the record is written.
     */
    private String modifiedText;
    /**
     * Last text written to the element by typing or saveInputText; the new value of the text
     * record.
     */
    private String pendingText;
    private TypefaceDetail currentTypeface;
    /**
     * Set by onKeyboardHeightChanged and cleared by onKeyboardHidden; together with the stored
     * height it lets the layout be redone without reopening the keyboard.
     */
    private boolean keyboardShown;
    private int keyboardBottomMargin;
    /**
     * Live slider values used for preview. They become the committed values further down only in
     * onStopTrackingTouch.
     */
    private float pendingTextSize;
    private float pendingOpacity;
    private float pendingWordSpacing;
    private float pendingRowSpacing;
    /**
     * Host-side helper that shifts other page parts around the panel. applyEditState and the
     * keyboard callbacks feed it sizes and margins, so show must have supplied it first.
     */
    private WatermarkUtils.WatermarkLayoutAdjuster editLayoutController;
    private String textOrientation;
    /**
     * Committed values copied from the content by show. Slider records use them as the old value,
     * and the bold, italic and underline toggles flip them before writing to the element.
     */
    private float opacity;
    private float textSize;
    private boolean textBold;
    private boolean textItalic;
    private String textAlignment;
    private boolean textUnderline;
    private float textLetterSpacing;
    private float textLineSpacing;
    /**
     * Height that resetEditor sets before it applies the collapsed state.
     */
    private final int collapsedHeight = DisplayUtils.dpToPx(200);//收起高度
    private boolean isFullScreen = false;//输入内容时，键盘页面是不是全屏状态
    private CanvasEditController editManager;
    private CanvasModel canvasModel;
    /**
     * Path as last committed. pushTransformCommand uses it and textTransform as the before-values
     * of an undo command, and each caller refreshes both from the element afterwards.
     */
    private CanvasDrawPath textDrawPath;
    private OnInterceptEditListener interceptListener;
    /**
     * Alignment captured by show; saveInputText re-sends alignment to the element only when the
     * current value differs from it.
     */
    private String originalAlignment;

    private CanvasTransform textTransform;//之前文字形变化属性
    /**
     * Clone of the transform taken when the bend editor opens; switching the bend off restores the
     * element's position and scale from it.
     */
    private CanvasTransform transformBackup;

    /**
     * Holds the style JSON returned by getEffectStyleJson at bind time; restoreOriginalText
     * records the change from it to the current style.
     */
    private String savedEffectKey;//保存的效果样式

    /**
     * Single-selection adapter for the effect list; getEffectList replaces its items for page 1
     * and appends later pages.
     */
    private final EffectListAdapter effectAdapter = new EffectListAdapter(EffectListAdapter.getMODE_SINGLE());
    /**
     * One-based page index for the effect list. F0 raises it by one for each load-more, and it
     * returns to 1 whenever the list is reloaded from the start.
     */
    private int effectPage = 1;
    private int effectPageSize = 40;

    /**
     * Created anew on each typeface click and kept so a font lookup can update its selection and a
     * hide can dismiss it.
     */
    private TypefaceListDialog typefaceListDialog = null;

    /**
     * 刷新效果颜色列表
     */
    private void refreshColorList() {
        // Swatches come from the element's current effect style, so this must run again after any
        // style change.
        List<EditColorInfoModel> colorList = EditColorInfoModel.convert(this.editManager.getEffectStyleColors(this.canvasElement));
        this.colorListView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));

        // Space is split among nine 33dp swatches with 17dp at each end, leaving eight gaps. On a
        // 1080px screen at 3px per dp: 1080 - 102 - 891 = 87, and 87 / 8 = 10px per gap after
        // integer division.
        int itemSpacing = DisplayUtils.dpToPx(17);
        int decorationSpace = (DisplayUtils.getScreenWidth(this.getContext()) - itemSpacing * 2 - DisplayUtils.dpToPx(33) * 9) / 8;
        // A decoration count of zero marks the first call, so the adapter and spacing are attached
        // once; the layout manager is still replaced on every call.
        if (this.colorListView.getItemDecorationCount() == 0) {
            this.colorListView.setAdapter(this.colorAdapter);
            this.colorListView.addItemDecoration(new RecyclerViewItemDecoration().setSpace(decorationSpace));
        }
        this.colorAdapter.setItems(colorList);
    }

    /**
     * Each call resets the adapter and requests the first page again. The decoration is added
     * only once.
     */
    private void initEffectList() {
        this.effectListView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
        this.effectListView.setAdapter(this.effectAdapter);
        if (this.effectListView.getItemDecorationCount() == 0) {
            this.effectListView.addItemDecoration(new RecyclerViewItemDecoration().setSpace(DisplayUtils.dpToPx(9)));
        }
        // Starting at page 1 makes the response replace the list and add the two local items
        // instead of appending.
        this.effectPage = 1;
        this.getEffectList();
    }

    /**
     * 切换状态
     *
     * @param editStatus 处于那个状态
     */
    private void applyEditState(int editStatus) {
        // Every state except NONE uses the spread bar layout with the size selector hidden.
        this.setLayoutEditState(EDIT_STATUS_NONE != editStatus);

        // Leaving full-screen input first restores the 160dp panel and 76dp input; each branch
        // below then sets its own sizes.
        if (this.isFullScreen) {
            //退出全屏
            this.setEditInputExpand(false);
        }
        if (editStatus != this.EDIT_STATUS_NONE) {
            if (editStatus == EDIT_STATUS_INPUT) {
                // 是否不拦截点击
                if (this.interceptListener == null || !this.interceptListener.onInterceptEdit()) {
                    // Runs when no intercept listener is set or the listener returns false.
                    effectColorSelector.setVisibility(GONE);
                    bottomBar.setVisibility(VISIBLE);
                    //小图标展示
                    this.setEditHeightWithRatio(DisplayUtils.dpToPx(160), false);
                    // The panel above was set to an unscaled 160dp; the input is 76dp tall and the
                    // layout helper gets a 160dp bottom margin.
                    this.setEditInputHeight(DisplayUtils.dpToPx(76));
                    this.editLayoutController.setBottomMargin(DisplayUtils.dpToPx(160));
                    this.confirmIcon.setVisibility(GONE);
                    this.dismissIcon.setVisibility(VISIBLE);
                    this.keyboardBar.setVisibility(VISIBLE);
                    this.keyboardBar.setSelected(true);
                    this.colorBar.setVisibility(VISIBLE);
                    this.styleBar.setVisibility(VISIBLE);

                    //展示输入文字与展开图标
                    this.inputEdit.setVisibility(VISIBLE);
                    // The input and its expand icon become visible before the posted keyboard
                    // request below runs, so focus goes to a shown field.
                    this.inputExpandIcon.setVisibility(VISIBLE);

                    //键盘弹出
                    this.inputEdit.post(() -> showSoftInput());

                    //隐藏其他编辑区域
                    this.colorEditor.setVisibility(GONE);
                    this.styleEditor.setVisibility(GONE);
                    this.spacingEditor.setVisibility(GONE);
                    this.bendEditor.setVisibility(GONE);
                    this.typefaceListEditor.setVisibility(GONE);

                    // The title bar stays disabled while a sub-editor is open and is enabled again
                    // in the collapsed state and on hide.
                    this.titleBar.setEnabled(false);
                } else {
                    // Intercepted: the field falls back to NONE and the widgets are left as they
                    // were.
                    this.state = EDIT_STATUS_NONE;
                    this.keyboardBar.setSelected(false);
                }
            } else if (editStatus == EDIT_STATUS_STYLE) {
                // Style mode: 286dp scaled by screen width. At 3px per dp on a 1170px screen,
                // 375dp is 1125px and the height becomes 858 × 1170 / 1125 = 892px.
                effectColorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                //小图标展示
                this.setEditHeightWithRatio(DisplayUtils.dpToPx(286), true);
                this.setEditInputHeight(DisplayUtils.dpToPx(76));
                //调整大小 用于页面其他组件适配
                this.editLayoutController.updateLayoutForElementType();


                this.inputEdit.setVisibility(GONE);
                this.confirmIcon.setVisibility(GONE);
                this.dismissIcon.setVisibility(VISIBLE);
                this.keyboardBar.setVisibility(VISIBLE);
                //小图标展示
                this.colorBar.setVisibility(VISIBLE);
                this.styleBar.setVisibility(VISIBLE);

                //展示字体
                this.styleEditor.setVisibility(VISIBLE);

                //设置字大小改变
                this.fontSizeSeekBar.setProgress((int) this.textSize);

                //隐藏输入文字与展开图标
                this.inputEdit.setVisibility(GONE);
                this.inputExpandIcon.setVisibility(GONE);
                this.colorEditor.setVisibility(GONE);
                this.spacingEditor.setVisibility(GONE);
                this.bendEditor.setVisibility(GONE);
                this.typefaceListEditor.setVisibility(GONE);

                //隐藏键盘
                if (this.getContext() instanceof Activity) {
                    InputMethodUtils.hideKeyboard((Activity) this.getContext());
                }

                // Relies on textAlignment from an earlier show; the re-bind below also refreshes
                // it.
                this.updateAlignIcon();

                // Re-binding reloads every control from the element's content, so style widgets
                // reflect edits made in other modes. The text and effect captured at the first bind
                // are kept for the undo records.
                String keptText = this.modifiedText;
                String effectKey = this.savedEffectKey;
                show(this.editManager, this.editLayoutController, this.canvasElement);
                this.modifiedText = keptText;
                this.savedEffectKey = effectKey;
                this.titleBar.setEnabled(false);
            } else if (editStatus == EDIT_STATUS_COLOR) {
                // Color mode uses the same scaled height and keyboard hiding as style mode.
                effectColorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                //小图标展示
                this.setEditHeightWithRatio(DisplayUtils.dpToPx(286), true);
                this.setEditInputHeight(DisplayUtils.dpToPx(76));
                //调整大小 用于页面其他组件适配
                this.editLayoutController.updateLayoutForElementType();

                //隐藏键盘
                if (this.getContext() instanceof Activity) {
                    InputMethodUtils.hideKeyboard((Activity) this.getContext());
                }

                //隐藏输入文字与展开图标
                this.inputEdit.setVisibility(GONE);
                this.inputExpandIcon.setVisibility(GONE);
                this.confirmIcon.setVisibility(GONE);
                this.dismissIcon.setVisibility(VISIBLE);
                this.keyboardBar.setVisibility(VISIBLE);
                //小图标展示
                this.colorBar.setVisibility(VISIBLE);
                this.styleBar.setVisibility(VISIBLE);

                this.colorEditor.setVisibility(VISIBLE);
                this.styleEditor.setVisibility(GONE);
                this.spacingEditor.setVisibility(GONE);
                this.bendEditor.setVisibility(GONE);
                this.typefaceListEditor.setVisibility(GONE);
                this.titleBar.setEnabled(false);

                // Each entry into color mode refreshes the swatches and reloads the effect list
                // from its first page; onClick skips the call when color mode is already open.
                refreshColorList();
                initEffectList();


            } else if (editStatus == EDIT_STATUS_BEND) {
                // Bend and spacing keep the previous panel height and show only the confirm
                // button; onClick sends confirm in these states back to style mode.
                effectColorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                this.styleEditor.setVisibility(GONE);
                //只显示确认按钮
                this.confirmIcon.setVisibility(VISIBLE);
                this.dismissIcon.setVisibility(GONE);
                this.keyboardBar.setVisibility(GONE);
                this.colorBar.setVisibility(GONE);
                this.styleBar.setVisibility(GONE);

                this.spacingEditor.setVisibility(GONE);
                this.bendEditor.setVisibility(VISIBLE);
                this.typefaceListEditor.setVisibility(GONE);
                this.inputEdit.setVisibility(GONE);
                this.inputExpandIcon.setVisibility(GONE);
            } else if (editStatus == EDIT_STATUS_SPACING) {
                effectColorSelector.setVisibility(GONE);
                bottomBar.setVisibility(VISIBLE);
                this.styleEditor.setVisibility(GONE);
                //只显示确认按钮
                this.confirmIcon.setVisibility(VISIBLE);
                this.dismissIcon.setVisibility(GONE);
                this.keyboardBar.setVisibility(GONE);
                this.colorBar.setVisibility(GONE);
                this.styleBar.setVisibility(GONE);

                this.spacingEditor.setVisibility(VISIBLE);
                this.bendEditor.setVisibility(GONE);
                this.typefaceListEditor.setVisibility(GONE);
                this.inputEdit.setVisibility(GONE);
                this.inputExpandIcon.setVisibility(GONE);
            } else if (editStatus == EDIT_STATUS_COLOR_EDIT) {
                // The bottom bar and color editor give way to the effect color selector, which
                // ColorItemClickListener points at a swatch right after this call.
                bottomBar.setVisibility(GONE);
                this.spacingEditor.setVisibility(GONE);
                this.bendEditor.setVisibility(GONE);
                this.typefaceListEditor.setVisibility(GONE);
                this.inputEdit.setVisibility(GONE);
                this.inputExpandIcon.setVisibility(GONE);
                this.colorEditor.setVisibility(GONE);
                this.effectColorSelector.setVisibility(VISIBLE);
            }
        } else { //看是不是要隐藏编辑
            // Collapsed: 60dp panel, bar buttons deselected, layout helper reset.
            effectColorSelector.setVisibility(GONE);
            bottomBar.setVisibility(VISIBLE);
            this.setEditHeightWithRatio(DisplayUtils.dpToPx(60), false);
            this.setEditInputHeight(DisplayUtils.dpToPx(76));
            //隐藏键盘
            if (this.getContext() instanceof Activity) {
                InputMethodUtils.hideKeyboard((Activity) this.getContext());
            }
            this.inputEdit.setVisibility(GONE);
            this.inputExpandIcon.setVisibility(GONE);
            this.styleEditor.setVisibility(GONE);

            this.styleBar.setSelected(false);
            this.colorBar.setSelected(false);
            this.keyboardBar.setSelected(false);

            this.confirmIcon.setVisibility(GONE);
            this.dismissIcon.setVisibility(VISIBLE);
            this.keyboardBar.setVisibility(VISIBLE);
            //小图标展示
            this.colorBar.setVisibility(VISIBLE);
            this.styleBar.setVisibility(VISIBLE);
            this.editLayoutController.reset();
            this.titleBar.setEnabled(true);
        }
    }

    /**
     * 更新对齐图标
     */
    private void updateAlignIcon() {
        //处理对其图标变化
        switch (this.textAlignment) {
            // Alignment values other than these three leave the icon unchanged. A switch on a
            // String needs a non-null textAlignment, which show copies from the element.
            case "left": {
                this.alignIcon.setImageResource(R.drawable.ic_text_align_left_selector);
            }
            break;
            case "center": {
                this.alignIcon.setImageResource(R.drawable.ic_text_align_center_selector);
            }
            break;
            case "right": {
                this.alignIcon.setImageResource(R.drawable.ic_text_align_right_selector);
            }
            break;
        }

    }

    /**
     * 设置保证整体界面的高度 以及系数
     *
     * @param height
     * @param isTypeFaceList 是否按屏幕宽度比例缩放
     */
    private void setEditHeightWithRatio(int height, boolean isTypeFaceList) {
        // Only the style and color heights pass true. Screens up to 375dp wide keep the nominal
        // height and wider ones grow it in proportion, so the height never shrinks.
        if (isTypeFaceList) {
            //设置大小适应屏幕
            if (screenWidth > DisplayUtils.dpToPx(375)) {
                height = (int) (height * (screenWidth * 1.0f / DisplayUtils.dpToPx(375)));
            }
        }
        // Assumes the parent is a ConstraintLayout; any other parent makes this cast throw. The
        // bottom margin is cleared, and onKeyboardHeightChanged sets it again when the keyboard opens.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomMargin = 0;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Only the XML constructor exists, so the view is inflated from a layout; all child lookups
     * and listeners are set up here, before any show.
     */
    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * Nothing to prepare: pending values are updated on every progress change.
     */
    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    /**
     * Updates the preview only, using pending values. onStopTrackingTouch commits the pending
     * values to the undo history.
     */
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        // Opacity maps progress 0..100 to 0.0..1.0: progress 50 gives 0.5 and the label shows 50.
        if (seekBar == this.alphaSeekBar) {
            //透明度变化
            this.pendingOpacity = progress * 1.0f / 100;
            this.alphaText.setText(((int) (this.pendingOpacity * 100)) + "");
            if (this.canvasElement != null) {
                this.canvasElement.setOpacity(this.pendingOpacity);
            }
        } else if (seekBar == this.fontSizeSeekBar) {
            if (this.canvasElement != null) {
                this.canvasElement.applyTextSize(progress, true, false);
            }
            this.pendingTextSize = progress;
            this.fontSizeText.setText(((int) this.pendingTextSize) + "");
            this.textSizeSelector.setTextSize((int) this.pendingTextSize);
        } else if (seekBar == this.rowSpacingSeekBar) { //行间距变化
            // Line spacing is 0.5 + progress / 50: progress 0 gives 0.5, 25 gives 1.0, 50 gives
            // 1.5. setRowProgress performs the inverse.
            this.pendingRowSpacing = 0.5f + progress / 50.0f;
            this.rowSpacingText.setText(String.format("%.1f", this.pendingRowSpacing));

            if (this.canvasElement != null) {
                this.canvasElement.setTextLineSpacing(this.pendingRowSpacing, true, false);
            }
        } else if (seekBar == this.wordSpacingSeekBar) {
            // Letter spacing is progress / 100 - 0.2: progress 20 gives 0.0 and progress 50 shows
            // as 0.3. setWordProgress performs the inverse.
            this.pendingWordSpacing = progress / 100.0f - 0.2f;
            this.wordSpacingText.setText(String.format("%.1f", this.pendingWordSpacing));
            if (this.canvasElement != null) {
                this.canvasElement.setTextLetterSpacing(this.pendingWordSpacing, true, false);
            }
        } else if (seekBar == this.bendSeekBar) { //文字弯曲
            // The label shows raw progress while the arc uses an angle: progress -100..100 maps to
            // -360..360 degrees, so 50 gives 180. Nothing is recorded until the drag ends.
            this.bendValueText.setText(String.valueOf(progress));
            if (this.canvasElement != null) {
                int angle = (int) ((progress / 100.0f) * 360);
                this.canvasElement.setDrawPath("circular_arc", angle);
            }
        }
    }

    private void setBendProgress(float angle) {
        // Inverse of the bend mapping, truncated toward zero: 180 degrees gives 50, and 100
        // degrees gives 27.
        int progress = (int) ((angle / 360.0f) * 100);
        this.bendSeekBar.setProgress(progress);
        this.bendValueText.setText(String.valueOf(progress));
    }

    /**
     * Pushes one undo command that pairs the path change with the transform change, from the
     * stored before-values to clones of the element's current ones, so undo reverts both together.
     */
    private void pushTransformCommand() {
        if (this.editManager == null ||
                this.canvasElement == null) {
            return;
        }

        // Without both before-values, or without both after-values below, no command is pushed.
        if (this.textDrawPath == null || this.textTransform == null) {
            return;
        }

        // The content is cast to CanvasTextContent; its current path and transform become the
        // after-values.
        CanvasTextContent newContentData = (CanvasTextContent) this.canvasElement.getContentData();
        if (newContentData.textDrawPath == null || newContentData.transform == null) {
            return;
        }

        List<ElementAnimation> elementAnimationList = new ArrayList<>();
        elementAnimationList.add(new PropertyAnimation(this.getContext(), this.canvasElement, 8208, this.textDrawPath, newContentData.textDrawPath.clone()));
        elementAnimationList.add(new TransformAnimation(this.getContext(), this.canvasElement, this.textTransform, newContentData.transform.clone()));
        this.editManager.pushCommand(new AnimationGroup(this.getContext(), elementAnimationList));
    }

    /**
     * 保存输入文字内容
     */
    private void saveInputText() {
        if (null == this.canvasElement) {
            return;
        }

        // Commits the typed text on confirm; empty input stores defaultText, matching what
        // afterTextChanged previewed.
        String content = this.inputEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            content = this.defaultText;
        }
        this.canvasElement.setContent(content);
        this.pendingText = content;

        // Alignment is reapplied only when it differs from the value captured at bind.
        // originalAlignment must therefore be set, which means show must have run with a
        // non-null element.
        if (!this.originalAlignment.equals(this.textAlignment)) {
            this.canvasElement.setAlignment(this.textAlignment);
        }
    }

    /**
     * 设置文字模版
     *
     * @param templateId
     * @param isVip      是否是VIP模版
     */
    private void applyWordTemplate(CanvasTextElement canvasElement, long templateId, int isVip) {
        // Stores the template id in the element's custom data and updates its top-view marker from
        // the VIP check. Callers pass -1 for the restore and selector items.
        if (this.canvasElement == null) {
            return;
        }

        // A new TextEffectInfo is created when the custom data carries none; existing data is cast
        // to that type.
        EditElementCustomData editCustomData = EditElementCustomData.create(this.canvasElement.getCustomData());
        EditElementCustomData.TextEffectInfo textEffectInfo;
        if (editCustomData.getData() == null) {
            textEffectInfo = new EditElementCustomData.TextEffectInfo();
        } else {
            textEffectInfo = (EditElementCustomData.TextEffectInfo) editCustomData.getData();
        }

        // The id is written as given, -1 included, and the custom type is set to 2 before the JSON
        // is written back to the element passed in.
        textEffectInfo.setWordTemplateId(templateId);
        editCustomData.setData(textEffectInfo);
        editCustomData.setCustomType(2);
        canvasElement.setCustomData(editCustomData.toJson());

        // A template flagged isVip picked by a user without VIP opens the VIP dialog and passes 1
        // to the top-view update; every other case passes 0.
        if (!UserCache.getInstance().isVip() && isVip != 0) {
            NavigationUtils.showVipDialogDefault(this.getContext(), "", "");
            WatermarkUtils.updateCustomTopView(canvasElement, 1);
        } else {
            WatermarkUtils.updateCustomTopView(canvasElement, 0);
        }
    }

    private void initViews() {
        this.isFullScreen = false;
        // The placeholder text is read before the views exist; overseas devices also switch the
        // default preview image and font name.
        this.defaultText = this.getContext().getString(R.string.input_text_content);
        if (DeviceUtil.isOverseas()) {
            this.typefaceImageUrl = INPUT_TYPEFACE_DEFAULT_IMG_URL_OVERSEAS;
            this.defaultFontName = TEXT_INPUT_DEFAULT_TYPEFACE_OVERSEAS;
        }
        this.setClickable(true);
        this.setOrientation(VERTICAL);

        // With attachToRoot true the inflater returns this view, so lookups on topContainer and on
        // this search the same tree.
        View topContainer = LayoutInflater.from(this.getContext()).inflate(R.layout.include_text_input_layout, this, true);

        this.inputEdit = topContainer.findViewById(R.id.editInput);
        this.inputExpandIcon = topContainer.findViewById(R.id.imgv_input_expand);
        this.effectColorSelector = findViewById(R.id.editEffectColorSelectorView);
        this.linearContainer = findViewById(R.id.linear);
        this.refreshLayout = topContainer.findViewById(R.id.smartRefreshLayout);
        this.colorListView = findViewById(R.id.rv_color_list);

        this.bottomBar = findViewById(R.id.linearEditTextBottomBar);

        this.alphaText = topContainer.findViewById(R.id.tvTransparency);
        // orientationIcon and verticalIcon look up the same view, so its clicks reach the
        // orientation branch of onClick.
        this.orientationIcon = topContainer.findViewById(R.id.ivVertical);
        this.colorEditor = topContainer.findViewById(R.id.editColor);
        this.alphaSeekBar = topContainer.findViewById(R.id.sb_alpha);
        this.keyboardBar = topContainer.findViewById(R.id.ebkeyBoard);
        this.fontSizeText = topContainer.findViewById(R.id.tvTextSizeText);
        this.underlineIcon = topContainer.findViewById(R.id.ivUnderLine);
        this.verticalIcon = topContainer.findViewById(R.id.ivVertical);

        this.textSizeSelector = topContainer.findViewById(R.id.textSizeSelector);

        this.dismissIcon = findViewById(R.id.ivDismiss);
        this.confirmIcon = findViewById(R.id.ivConfirm);
        this.colorBar = topContainer.findViewById(R.id.ebColor);
        this.styleBar = topContainer.findViewById(R.id.ebStyle);

        this.styleEditor = topContainer.findViewById(R.id.editStyle);
        this.alignIcon = topContainer.findViewById(R.id.ivAlignType);
        this.spacingIcon = topContainer.findViewById(R.id.ivSpacing);
        this.bendIcon = topContainer.findViewById(R.id.ivBend);
        this.fontSizeSeekBar = topContainer.findViewById(R.id.sbFontSize);
        this.typefacePreview = topContainer.findViewById(R.id.ivTypefacePreview);
        this.typefaceListEditor = topContainer.findViewById(R.id.editTypefaceList);
        this.spacingEditor = topContainer.findViewById(R.id.editSpacing);
        this.bendEditor = topContainer.findViewById(R.id.editBend);
        this.italicIcon = topContainer.findViewById(R.id.ivItalics);
        this.boldIcon = topContainer.findViewById(R.id.ivBold);
        this.wordSpacingSeekBar = topContainer.findViewById(R.id.sdbWordSpacing);
        this.rowSpacingSeekBar = topContainer.findViewById(R.id.sdbRowSpacing);

        this.typefaceDetailIcon = findViewById(R.id.ivTypefaceDetail);
        this.rowSpacingText = findViewById(R.id.tvRowSpacing);
        this.wordSpacingText = findViewById(R.id.tvWordSpacing);
        this.effectListView = findViewById(R.id.rvTextEffect);
        this.bendSwitch = findViewById(R.id.txt_bend_switch);
        this.bendDisableView = findViewById(R.id.view_bend_disable);
        this.bendSeekBar = findViewById(R.id.sb_bend_level);
        this.bendValueText = findViewById(R.id.txt_bend_value);

        // Registers this view as the load-more listener, which leads to onLoadMore, and turns off
        // pull-to-refresh so only paging is possible.
        this.refreshLayout.setOnLoadMoreListener(this);
        this.refreshLayout.setEnableRefresh(false);

        this.spacingIcon.setOnClickListener(this);
        this.bendIcon.setOnClickListener(this);
        this.keyboardBar.setOnClickListener(this);
        this.inputEdit.addTextChangedListener(this);
        this.inputExpandIcon.setOnClickListener(this);
        this.confirmIcon.setOnClickListener(this);
        this.colorBar.setOnClickListener(this);
        this.alphaSeekBar.setOnSeekBarChangeListener(this);
        this.styleBar.setOnClickListener(this);
        this.alignIcon.setOnClickListener(this);
        this.dismissIcon.setOnClickListener(this);
        this.boldIcon.setOnClickListener(this);
        this.italicIcon.setOnClickListener(this);
        this.spacingEditor.setOnClickListener(this);
        this.bendEditor.setOnClickListener(this);
        this.typefacePreview.setOnClickListener(this);

        this.fontSizeSeekBar.setOnSeekBarChangeListener(this);
        this.rowSpacingSeekBar.setOnSeekBarChangeListener(this);
        this.wordSpacingSeekBar.setOnSeekBarChangeListener(this);


        this.underlineIcon.setOnClickListener(this);
        this.verticalIcon.setOnClickListener(this);
        this.typefaceDetailIcon.setOnClickListener(this);

        // Opacity starts at full; show overwrites it from the element.
        this.alphaSeekBar.setProgress(100);
        this.textSizeSelector.setOnTextSizeChangeListener(this);
        this.typefaceDetailIcon.setVisibility(View.VISIBLE);
        // Font size range 6..260, where progress equals the size.
        this.fontSizeSeekBar.setMaxProgress(260);
        this.fontSizeSeekBar.setMiniProgress(6);
        this.bendSwitch.setOnClickListener(this);
        this.bendSeekBar.setOnSeekBarChangeListener(this);
        // Negative progress bends the text in the opposite direction; see onProgressChanged.
        this.bendSeekBar.setMiniProgress(-100);
        this.bendSeekBar.setMaxProgress(100);
        // Item clicks are detected by touch listeners on the lists rather than by the adapters.
        this.effectListView.addOnItemTouchListener(new EffectItemClickListener(this.effectListView));
        this.colorListView.addOnItemTouchListener(new ColorItemClickListener(this.colorListView));

        this.effectColorSelector.setOnCloseClickListener(v -> this.onCloseClick(v));
        this.effectColorSelector.setOnConfirmClickListener(v -> this.onConfirmClick(v));

    }

    /**
     * 颜色选择关闭后回到颜色编辑
     */
    private void onCloseClick(View v) {
        this.state = EDIT_STATUS_COLOR;
        this.applyEditState(EDIT_STATUS_COLOR);
    }

    /**
     * 颜色选择确认后回到颜色编辑
     */
    private void onConfirmClick(View v) {
        this.state = EDIT_STATUS_COLOR;
        this.applyEditState(EDIT_STATUS_COLOR);
    }


    /**
     * Called when the font download dialog finishes. The success flag is not read: missing fonts
     * are substituted and input mode opens either way.
     */
    private void onFontDownloaded(boolean success) {
        //替换之前的字体
        DesignExporter.replaceMissingFonts(this.editManager);
        this.state = EDIT_STATUS_INPUT;
        this.keyboardBar.setSelected(true);
        this.applyEditState(this.state);
    }

    /**
     * Needed for the keyboard, full-screen input and the typeface dialog; showSoftInput and
     * focusInputWithCallback do nothing while it is null, and full-screen input reads its window.
     */
    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * The title bar is a sibling found through the parent, so it is available only after
     * attaching; applyEditState and setVisibility(GONE) use it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //查找标题栏
        this.titleBar = ((ViewGroup) this.getParent()).findViewById(R.id.editTitleBar);
    }

    /**
     * Current sub-editor. Callers set it before calling applyEditState; inside that method only
     * the intercept branch of input mode changes it.
     */
    private int state = EDIT_STATUS_NONE;


    /**
     * If the keyboard is already up, only the layout is re-adjusted, because showing the keyboard
     * again would not fire onKeyboardHeightChanged. Without a parent activity nothing happens, not even
     * focus.
     */
    public void showSoftInput() {
        if (this.parentActivity != null) {
            //展示弹出键盘
            if (!this.keyboardShown) {
                DeviceUtil.showSoftInput(this.parentActivity, true);
            } else {
                // 160dp is the input-mode panel height; the stored keyboard height becomes the
                // bottom margin.
                this.editLayoutController.postLayoutUpdate(DisplayUtils.dpToPx(160), this.keyboardBottomMargin);
            }

            this.inputEdit.requestFocus();
            this.inputEdit.setSelection(this.inputEdit.getText().length());
        }
    }

    /**
     * Used after binding. Unlike showSoftInput, it never opens the keyboard itself.
     */
    private void focusInputWithCallback(WatermarkUtils.WatermarkLayoutAdjuster controller) {
        if (this.parentActivity != null) {
            if (this.keyboardShown) {
                controller.postLayoutUpdate(DisplayUtils.dpToPx(160), this.keyboardBottomMargin);
            }

            this.inputEdit.requestFocus();
            this.inputEdit.setSelection(this.inputEdit.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm in spacing or bend mode returns to style mode; in other states it commits the
        // text and ends the edit.
        if (v == this.confirmIcon) {
            if (this.state == EDIT_STATUS_SPACING ||
                    this.state == EDIT_STATUS_BEND) {
                this.state = EDIT_STATUS_STYLE;
                this.applyEditState(this.state);
            } else {
                this.saveInputText();
                if (this.canvasElement != null) {
                    // Writes the text record from the bind-time text to the latest text before the
                    // element is unbound below, then clears both values.
                    this.canvasElement.appendModifyRecord(8192, this.modifiedText, this.pendingText);
                    this.modifiedText = null;
                    this.pendingText = null;
                }

                // Cleared before the hide callback, so setVisibility(GONE) inside that callback
                // skips the unchanged-element removal. The effect style record is written first,
                // while the element is still bound.
                this.restoreOriginalText();
                this.canvasElement = null;
                if (this.editViewHideListener != null) {
                    this.editViewHideListener.onEditHide();
                }
            }
        } else if (v == this.dismissIcon) { //编辑取消
            // Dismiss leaves full screen, keeps the element's current text and styles, records the
            // text change and hands control to the hide listener.
            this.inputExpandIcon.setVisibility(GONE);

            if (this.isFullScreen) {
                this.setEditInputExpand(false);
            }

            // The element stays bound after dismiss; clearing both values keeps
            // onVisibilityChanged from recording this change a second time.
            if (this.canvasElement != null) {
                this.canvasElement.appendModifyRecord(8192, this.modifiedText, this.pendingText);
                this.modifiedText = null;
                this.pendingText = null;
            }

            if (this.editViewHideListener != null) {
                this.editViewHideListener.onEditHide();
            }
        } else if (v == this.inputExpandIcon) { //全屏展示编辑 
            if (!this.isFullScreen) {
                this.setEditInputExpand(true);
            } else {
                this.setEditInputExpand(false);
            }
        } else if (v == this.underlineIcon) { //下划线
            // The style toggles here write straight to the element, with no undo record, and need
            // a bound element.
            this.textUnderline = !this.textUnderline;
            this.canvasElement.setUnderline(this.textUnderline);
            this.underlineIcon.setSelected(this.textUnderline);
        } else if (v == this.orientationIcon) {
            // Any value other than horizontal, null included, switches to horizontal.
            if ("horizontal".equals(this.textOrientation)) {
                this.textOrientation = "vertical";
            } else {
                this.textOrientation = "horizontal";
            }
            this.canvasElement.setOrientation(this.textOrientation);
            this.orientationIcon.setSelected("vertical".equals(this.textOrientation));
            //更新下滑线状态
            this.underlineIcon.setEnabled(!"vertical".equals(this.textOrientation));

            //下划线恢复默认
            this.textUnderline = false;
            this.canvasElement.setUnderline(this.textUnderline);
            this.underlineIcon.setSelected(this.textUnderline);
        } else if (v == this.italicIcon) { //斜体
            this.textItalic = !this.textItalic;
            this.canvasElement.setItalic(this.textItalic);
            this.italicIcon.setSelected(this.textItalic);
        } else if (v == this.boldIcon) { // 加粗
            this.textBold = !this.textBold;
            this.canvasElement.setBold(this.textBold);
            this.boldIcon.setSelected(this.textBold);
        } else if (v == this.alignIcon) { //对其方式
            this.switchAlignment();
        } else if (v == this.spacingIcon) { //行间距 word间距
            this.state = EDIT_STATUS_SPACING;
            this.applyEditState(this.state);
        } else if (v == this.bendIcon) { //文字弯曲
            // The transform is cloned as bend mode opens, so turning the bend off later restores
            // position and scale from this moment.
            this.state = EDIT_STATUS_BEND;
            this.applyEditState(this.state);

            if (this.canvasElement != null) {
                this.transformBackup = this.canvasElement.getContentData().transform.clone();
            }
        } else if (v == this.typefacePreview || v == this.typefaceDetailIcon) { //更换字体
            // A new dialog per click; it is shown only when a parent activity is set, preselecting
            // the font found by the last lookup.
            this.typefaceListDialog = new TypefaceListDialog(this.getContext());
            this.typefaceListDialog.setOnEditTypefaceListListener(this);
            if (this.parentActivity != null) {
                if (this.currentTypeface != null) {
                    this.typefaceListDialog.setSelectedTypeface(this.currentTypeface.getTypefaceFileName());
                }
                this.typefaceListDialog.showAt(this.parentActivity.getWindow().getDecorView());
            }
        } else {
            // Exactly the clicked bar button becomes selected; clicks from other views deselect
            // all three.
            this.colorBar.setSelected(this.colorBar == v);
            this.styleBar.setSelected(this.styleBar == v);
            this.keyboardBar.setSelected(this.keyboardBar == v);

            if (v == this.keyboardBar) {
                // Input mode is entered through the font check, which may download fonts first;
                // applyEditState at the end is not reached from here.
                if (this.state != EDIT_STATUS_INPUT) {
                    this.showTypefaceDownload();
                }

                return;
            }

            // Clicking the open mode again returns early, so the effect list is not reloaded and
            // style mode does not re-bind.
            if (v == this.colorBar) { //取色
                if (this.state == EDIT_STATUS_COLOR) {
                    return;
                }
                this.state = EDIT_STATUS_COLOR;
            }

            if (v == this.styleBar) { //字体
                if (this.state == EDIT_STATUS_STYLE) {
                    return;
                }
                this.state = EDIT_STATUS_STYLE;
            }

            // The bend switch leaves the state at bend, so the applyEditState call at the end
            // redraws bend mode.
            if (v == this.bendSwitch) { //弯曲编辑开关
                boolean select = !this.bendSwitch.isSelected();
                this.bendSwitch.setSelected(select);
                this.bendDisableView.setVisibility(select ? View.GONE : View.VISIBLE);

                if (this.canvasElement != null) {
                    if (select) {
                        // Turning the bend on starts with a 180-degree arc, shown as progress 50.
                        this.canvasElement.setDrawPath("circular_arc", 180);
                        this.setBendProgress(180);
                    } else {
                        this.canvasElement.setDrawPath("none", 0);
                        this.setBendProgress(0);
                        //恢复成默认scale
                        if (this.transformBackup != null) {
                            // Turning it off restores the position and scale saved when bend mode
                            // opened, then recomputes the content size.
                            this.canvasElement.setPosition(this.transformBackup.left, this.transformBackup.top);
                            this.canvasElement.setScale(this.transformBackup.scaleX, this.transformBackup.scaleY);
                            this.canvasElement.updateContentSize();
                        }
                    }

                    //压入命令
                    this.pushTransformCommand();
                    //更新属性
                    CanvasTextContent contentData = (CanvasTextContent) this.canvasElement.getContentData();
                    // The new path and transform become the before-values of the next command.
                    if (contentData.textDrawPath != null) {
                        this.textDrawPath = contentData.textDrawPath.clone();
                    }
                    if (contentData.transform != null) {
                        this.textTransform = contentData.transform.clone();
                    }
                }
            }

            // Also reached by clicks on the spacing and bend editors themselves, which leave the
            // state unchanged and redraw it.
            this.applyEditState(this.state);
        }
    }

    /**
     * 重置编辑器大小与状态
     */
    private void resetEditor() {
        // The element is cleared before setText below, so afterTextChanged does not write
        // defaultText into it.
        this.canvasElement = null;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        layoutParams.height = this.collapsedHeight;
        this.setLayoutParams(layoutParams);

        this.inputEdit.setVisibility(GONE);
        this.inputExpandIcon.setVisibility(GONE);
        this.styleBar.setSelected(false);
        this.colorBar.setSelected(false);
        this.keyboardBar.setSelected(false);
        this.inputEdit.setText(this.defaultText);
        this.state = EDIT_STATUS_NONE;
        this.applyEditState(this.state);
    }

    /**
     * Writes the effect style record from the bind-time style JSON to the current one; needs
     * editManager and a bound element.
     */
    private void restoreOriginalText() {
        String styleJson = this.editManager.getEffectStyleJson(this.canvasElement);
        this.editManager.appendEffectStyleRecord(this.canvasElement, this.savedEffectKey, styleJson);
    }

    /**
     * Only afterTextChanged reacts to edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 重置编辑器
     */
    private void postResetEditor() {
        // Posted so the current setVisibility(GONE) call can finish with the element still bound,
        // since restoreOriginalText runs after this.
        this.post(() -> this.resetEditor());
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The callback also fires for ancestors; only this view's own changes count.
        if (changedView != this) {
            return;
        }
        // Both INVISIBLE and GONE record the pending text change and close an open typeface
        // dialog.
        if (visibility != View.VISIBLE) {
            if (this.canvasElement != null) {
                this.canvasElement.appendModifyRecord(8192, this.modifiedText, this.pendingText);
                this.modifiedText = null;
                this.pendingText = null;
            }

            if (this.typefaceListDialog != null &&
                    this.typefaceListDialog.isShowing()) {
                this.typefaceListDialog.dismiss();
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Preview only: the element gets the text at once and pendingText follows it. show sets
        // the field while the element is bound, so binding also passes through here and writes the
        // same text back.
        if (this.canvasElement != null) {
            String content = s.toString();
            if (TextUtils.isEmpty(content)) {
                content = this.defaultText;
            }
            this.canvasElement.setTextContent(content, true, false);
            this.pendingText = content;
        }
    }

    /**
     * Text the element held when show last bound it.
     */
    public String getInitText() {
        return this.initText;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Lets the host switch sub-editors directly; the value is not checked against the constants.
     */
    public void setState(int state) {
        this.state = state;
        this.applyEditState(this.state);
    }

    public String getText() {
        return this.inputEdit.getText().toString();
    }

    /**
     * Goes through afterTextChanged, so a bound element's text changes too.
     */
    public void setText(String text) {
        this.inputEdit.setText(text);
    }

    /**
     * 设置字体大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        // Moves the widgets only; the element and the committed size are untouched.
        this.fontSizeSeekBar.setProgress((int) textSize);
        this.fontSizeText.setText(((int) textSize) + "");
        this.textSizeSelector.setTextSize((int) textSize);
    }

    /**
     * A size picked in the selector goes straight to the element, without a record and without
     * moving the slider or the committed size.
     */
    @Override
    public void onTextSizeChanged(int textSize) {
        if (this.canvasElement != null) {
            this.canvasElement.setTextSize(textSize);
        }
    }

    /**
     * 设置编辑输入展开状态
     */
    private void setEditInputExpand(boolean isFullScreen) {
        // Full screen fills the visible window less 50dp, with the input 84dp shorter. With a
        // 2000px visible frame at 3px per dp: panel 2000 - 150 = 1850px, input 1850 - 252 =
        // 1598px. Requires parentActivity.
        this.isFullScreen = isFullScreen;
        if (isFullScreen) { //输入展开
            int height = 0;
            Rect outRect = new Rect();
            this.parentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            //减去状态栏标题栏
            height = outRect.height() - DisplayUtils.dpToPx(50);

            //父窗口变化 主界面也需要相对变化
            this.setEditHeightWithRatio(height, false);
            //输入框变化
            this.setEditInputHeight(height - DisplayUtils.dpToPx(84));
            this.inputExpandIcon.setImageResource(R.drawable.ic_input_retract);
        } else { //收缩
            //主界面变化
            this.setEditHeightWithRatio(DisplayUtils.dpToPx(160), false);
            //输入框
            this.setEditInputHeight(DisplayUtils.dpToPx(76));
            this.inputExpandIcon.setImageResource(R.drawable.ic_input_expand);
        }
    }

    /**
     * 设置输入框高度
     *
     * @param height
     */
    private void setEditInputHeight(int height) {
        //输入框变化
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.inputEdit.getLayoutParams();
        // The input is assumed to sit in a LinearLayout; the cast above fails otherwise.
        linearParams.height = height;
        this.inputEdit.setLayoutParams(linearParams);
    }

    /**
     * @param isEdit 是否是编辑状态的布局变化
     */
    private void setLayoutEditState(boolean isEdit) {
        // Editing: style centred in the parent, keyboard to its left and color to its right, each
        // 50dp away; the size selector is hidden.
        if (isEdit) {
            //编辑
            ConstraintLayout.LayoutParams keyLayout = (ConstraintLayout.LayoutParams) this.keyboardBar.getLayoutParams();
            keyLayout.startToStart = ConstraintLayout.LayoutParams.UNSET;
            keyLayout.endToStart = this.styleBar.getId();
            keyLayout.setMarginEnd(DisplayUtils.dpToPx(50));
            keyLayout.horizontalBias = 0;
            keyLayout.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            this.keyboardBar.setLayoutParams(keyLayout);
            ConstraintLayout.LayoutParams styleLayout = (ConstraintLayout.LayoutParams) this.styleBar.getLayoutParams();
            styleLayout.endToStart = ConstraintLayout.LayoutParams.UNSET;
            styleLayout.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            styleLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            styleLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            styleLayout.setMarginEnd(0);
            this.styleBar.setLayoutParams(styleLayout);
            ConstraintLayout.LayoutParams colorLayout = (ConstraintLayout.LayoutParams) this.colorBar.getLayoutParams();
            colorLayout.startToEnd = this.styleBar.getId();
            colorLayout.horizontalBias = 0;
            colorLayout.endToStart = ConstraintLayout.LayoutParams.UNSET;
            colorLayout.setMarginStart(DisplayUtils.dpToPx(50));
            colorLayout.setMarginEnd(0);
            this.colorBar.setLayoutParams(colorLayout);

            this.textSizeSelector.setVisibility(GONE);
        } else {
            //非编辑
            ConstraintLayout.LayoutParams keyLayout = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // Non-editing: keyboard, style, color and the size selector form a packed chain. The
            // keyboard gets fresh parameters while style and color are edited in place, so each
            // branch resets every field the other set on them.
            keyLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            keyLayout.endToStart = this.styleBar.getId();
            keyLayout.horizontalBias = 0.5f;
            keyLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            keyLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            keyLayout.setMarginEnd(DisplayUtils.dpToPx(20));
            keyLayout.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            this.keyboardBar.setLayoutParams(keyLayout);
            ConstraintLayout.LayoutParams styleLayout = (ConstraintLayout.LayoutParams) this.styleBar.getLayoutParams();
            styleLayout.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            styleLayout.startToStart = ConstraintLayout.LayoutParams.UNSET;
            styleLayout.endToStart = this.colorBar.getId();
            styleLayout.startToEnd = this.keyboardBar.getId();
            styleLayout.horizontalBias = 0.5f;
            styleLayout.setMarginEnd(DisplayUtils.dpToPx(20));
            this.styleBar.setLayoutParams(styleLayout);
            ConstraintLayout.LayoutParams colorLayout = (ConstraintLayout.LayoutParams) this.colorBar.getLayoutParams();
            colorLayout.startToEnd = this.styleBar.getId();
            colorLayout.endToStart = this.textSizeSelector.getId();
            colorLayout.horizontalBias = 0.5f;
            colorLayout.setMarginEnd(DisplayUtils.dpToPx(30));
            colorLayout.setMarginStart(0);
            this.colorBar.setLayoutParams(colorLayout);

            this.textSizeSelector.setVisibility(VISIBLE);
        }
    }

    public void setOnInterceptEditListener(OnInterceptEditListener interceptEditListener) {
        this.interceptListener = interceptEditListener;
    }

    /**
     * Returning true keeps input mode from opening when it is requested.
     */
    public interface OnInterceptEditListener {
        boolean onInterceptEdit();
    }

    public void setOnEditViewHideListener(EditViewHideListener listener) {
        this.editViewHideListener = listener;
    }

    /**
     * Ignored while hidden. Drops the keyboard lift and restores the layout helper's margin for
     * the current mode: 286dp for color and style, 160dp for input.
     */
    public void onKeyboardHidden() {
        if (this.getVisibility() != View.VISIBLE) {
            return;
        }

        MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams();
        layoutParams.bottomMargin = 0;
        this.setLayoutParams(layoutParams);

        this.keyboardShown = false;
        if (this.state == EDIT_STATUS_COLOR ||
                this.state == EDIT_STATUS_STYLE) {
            this.editLayoutController.setBottomMargin(DisplayUtils.dpToPx(286));
        }

        if (this.state == EDIT_STATUS_INPUT) {
            this.editLayoutController.setBottomMargin(DisplayUtils.dpToPx(160));
            // Full screen is recomputed because the visible window has just grown.
            if (this.isFullScreen) {
                this.setEditInputExpand(true);
            }
        }
    }

    /**
     * Called by the host with the keyboard height. The panel is lifted by that height, and the
     * height is kept so showSoftInput can redo the layout without the keyboard reappearing.
     */
    public void onKeyboardHeightChanged(int height) {
        if (this.getVisibility() != View.VISIBLE) {
            return;
        }
        this.editLayoutController.postLayoutUpdate(DisplayUtils.dpToPx(160), height);

        MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams();
        layoutParams.bottomMargin = height;
        this.setLayoutParams(layoutParams);

        // In full-screen input the height is recomputed from the visible window, which the
        // keyboard has now shrunk.
        if (this.state == EDIT_STATUS_INPUT) {
            //展开
            if (this.isFullScreen) {
                this.setEditInputExpand(true);
            }
        }
        this.keyboardShown = true;
        this.keyboardBottomMargin = height;
    }

    /**
     * 绑定编辑元素
     *
     * @param element
     */
    public void show(CanvasEditController editManager, WatermarkUtils.WatermarkLayoutAdjuster controller, CanvasTextElement element) {
        // The manager and layout helper are stored even for a null element, which then only
        // unbinds.
        this.canvasElement = element;
        this.editLayoutController = controller;
        this.editManager = editManager;
        this.canvasModel = editManager.getCanvasModel();

        //设置相关数据 并展示
        if (null == this.canvasElement) {
            return;
        }

        CanvasTextContent canvasTextContent = (CanvasTextContent) this.canvasElement.getContentData();

        //设置默认属性
        this.initText = canvasTextContent.text;
        // These become the committed values that slider records and toggles start from.
        this.textOrientation = canvasTextContent.textOrientation;
        this.opacity = canvasTextContent.opacity;
        this.textSize = canvasTextContent.textSize;
        this.textLetterSpacing = canvasTextContent.textLetterSpacing;
        this.textLineSpacing = canvasTextContent.textLineSpacing;
        this.textAlignment = canvasTextContent.textAlignment;
        this.originalAlignment = this.textAlignment;
        this.textBold = canvasTextContent.textBold;
        this.textItalic = canvasTextContent.textItalic;
        this.textUnderline = canvasTextContent.textUnderline;

        //保存更换效果前的信息
        this.savedEffectKey = this.editManager.getEffectStyleJson(element);

        //内容
        if (TextUtils.equals(canvasTextContent.text, this.defaultText)) {
            // Text equal to the placeholder is shown as an empty field; afterTextChanged maps the
            // empty text back to defaultText.
            this.inputEdit.setText("");
        } else {
            this.inputEdit.setText(canvasTextContent.text);
        }

        //字体大小
        this.fontSizeText.setText(String.valueOf((int) this.textSize));

        //加粗斜体下滑线
        this.boldIcon.setSelected(this.textBold);
        this.italicIcon.setSelected(this.textItalic);
        this.underlineIcon.setSelected(this.textUnderline);

        this.orientationIcon.setSelected("vertical".equals(this.textOrientation));

        this.orientationIcon.setSelected("vertical".equals(this.textOrientation));

        this.textSizeSelector.setTextSize((int) this.textSize);
        //字体大小progress
        this.fontSizeSeekBar.setProgress((int) this.textSize);

        //透明度
        this.alphaSeekBar.setProgress((int) (this.opacity * 100));
        this.alphaText.setText("" + (int) (this.opacity * 100));

        //行间距与字符间距
        this.rowSpacingText.setText(String.format("%.1f", this.textLineSpacing));
        this.wordSpacingText.setText(String.format("%.1f", this.textLetterSpacing));
        // Sliders are positioned through the inverse mappings of onProgressChanged.
        this.setRowProgress(this.textLineSpacing);
        this.setWordProgress(this.textLetterSpacing);

        // Requests font details asynchronously; the preview image and currentTypeface are set when
        // the response arrives.
        this.getCurrentTypefaceInfo();

        //底线与方向、文字对其判断
        boolean isHorizontal = false;
        // Underline, orientation and alignment are enabled only for horizontal text with no path
        // or a path of type none.
        if (TextUtils.equals("horizontal", this.textOrientation)) {
            CanvasDrawPath drawPath = canvasTextContent.textDrawPath;
            if (drawPath == null) {
                isHorizontal = true;
            } else if (drawPath != null && TextUtils.equals("none", drawPath.type)) {
                //直线
                isHorizontal = true;
            }
        }

        this.underlineIcon.setEnabled(isHorizontal);
        this.orientationIcon.setEnabled(isHorizontal);
        this.alignIcon.setEnabled(isHorizontal);

        // Grouped elements hide the container and the bend icon and always use the editing bar
        // layout.
        this.linearContainer.setVisibility(element.getParentGroup() != null ? GONE : VISIBLE);
        this.setLayoutEditState(element.getParentGroup() != null || EDIT_STATUS_NONE != this.state);

        // Binding reloads the effect list from its first page.
        this.effectPage = 1;
        this.getEffectList();

        //修改前文字
        this.modifiedText = canvasTextContent.text;

        //更新路径
        if (canvasTextContent.textDrawPath == null) {
            // An element without a path gets an empty one as before-value, so a later bend can
            // still push a command.
            this.textDrawPath = new CanvasDrawPath();
        } else {
            this.textDrawPath = canvasTextContent.textDrawPath.clone();
        }
        //矩阵属性
        if (canvasTextContent.transform != null) {
            this.textTransform = canvasTextContent.transform.clone();
        }

        //文字弯曲状态处理
        if (canvasTextContent.textDrawPath != null && TextUtils.equals(canvasTextContent.textDrawPath.type, "circular_arc")) {
            // A circular_arc path turns the bend switch on and sets the slider from its angle;
            // otherwise the slider is covered and set to 0.
            this.bendSwitch.setSelected(true);
            this.bendDisableView.setVisibility(View.GONE);
            this.setBendProgress(canvasTextContent.textDrawPath.centralAngle);
        } else {
            this.bendSwitch.setSelected(false);
            this.bendDisableView.setVisibility(View.VISIBLE);
            this.setBendProgress(0);
        }

        //group中不显示弯曲图标
        this.bendIcon.setVisibility(element.getParentGroup() != null ? GONE : VISIBLE);

        // The size selector shows only in the collapsed state and only for ungrouped elements.
        if (EDIT_STATUS_NONE == this.state && element.getParentGroup() == null) {
            this.textSizeSelector.setVisibility(View.VISIBLE);
        } else {
            this.textSizeSelector.setVisibility(View.GONE);
        }

        this.inputEdit.post(() -> this.focusInputWithCallback(controller));

    }

    /**
     * 字体仓库回调选择
     *
     * @param typefaceDetail
     */
    @Override
    public void onTypefaceSelected(TypefaceDetail typefaceDetail) {
        // Sets the font on the element with no undo record, then looks the font up again to
        // refresh the preview.
        if (typefaceDetail == null) {
            return;
        }

        if (this.canvasElement != null) {
            this.canvasElement.setTypeface(typefaceDetail.getTypefaceFileName(), typefaceDetail.psdTypefaceName);
            this.getCurrentTypefaceInfo();
        }
    }

    /**
     * 当前使用字体信息
     */
    private void getCurrentTypefaceInfo() {
        String currentTypefaceName;
        currentTypefaceName = defaultFontName;
        // Needs a bound element; falls back to defaultFontName when the content has no font name.
        CanvasTextContent textContent = (CanvasTextContent) this.canvasElement.getContentData();
        if (!TextUtils.isEmpty(textContent.textFontName)) {
            currentTypefaceName = textContent.textFontName;
        }
        ApiManager.getInstance().getTypefaceDetail(currentTypefaceName)
                .subscribe(new ResponseSubscriber<BaseResponse<TypefaceDetail>>() {
                    @Override
                    public void onResponse(BaseResponse<TypefaceDetail> baseResponse) {
                        // Only a successful, non-null result changes anything; errors go to the
                        // base subscriber.
                        if (baseResponse != null && baseResponse.isSucceed()) {
                            TypefaceDetail typefaceDetail = baseResponse.getResult();
                            if (typefaceDetail != null) {
                                currentTypeface = typefaceDetail;
                                if (!TextUtils.isEmpty(typefaceDetail.imgUrl)) {
                                    // Loaded with the application context, and only when the
                                    // detail has an image URL.
                                    Glide.with(BaseApplication.getInstance())
                                            .load(typefaceDetail.imgUrl)
                                            .into(typefacePreview);
                                }

                                // An open typeface dialog is moved to the looked-up font.
                                if (typefaceListDialog != null && typefaceListDialog.isShowing()) {
                                    typefaceListDialog.setSelectedTypeface(typefaceDetail.getTypefaceFileName());
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    /**
     * 获取模版特效
     */
    private void getEffectList() {
        // Requests page effectPage of the style list; the response either replaces the list (page
        // 1) or appends to it.
        RequestHelper.request(
                ApiManager.getInstance().getApiService().listStyles(2, this.effectPage, this.effectPageSize),
                new RequestHelper.RequestCallback() {
                    @Override
                    public void onResponse(retrofit2.Call call, retrofit2.Response response, Object result, Object params) {
                        // Ends the load-more footer on every response, before any early return;
                        // failures end it too.
                        refreshLayout.finishLoadMore();
                        if (result != null) {
                            // Two local items lead page 1: type 0 restores the cached text style
                            // and type -1 resets the element's style.
                            EffectModelResponse noneEffect = new EffectModelResponse();
                            noneEffect.setEffectType(0);

                            EffectModelResponse selectorEffect = new EffectModelResponse();
                            selectorEffect.setEffectType(-1);

                            // The result is cast to the paged list type; its page info decides
                            // everything below.
                            BaseListResponse.ResultListBean resultBean = (BaseListResponse.ResultListBean) result;

                            BaseListResponse.PageInfoBean pageInfo = resultBean.getPageInfo();
                            // An empty or missing page changes nothing.
                            if (pageInfo == null || pageInfo.getTotal() == 0) {
                                return;
                            }
                            List<EffectModelResponse> effectList = resultBean.getList();
                            // The server's page number, not effectPage, chooses between replacing
                            // and appending.
                            if (pageInfo.getPageNum() == 1) {
                                effectList.add(0, noneEffect);
                                effectList.add(1, selectorEffect);
                                effectAdapter.setEffects(effectList);

                                String styleJson = editManager.getEffectStyleJson(canvasElement);
                                // An element without a style JSON selects the -1 item at index 1;
                                // otherwise the adapter finds the item matching the element.
                                if (TextUtils.isEmpty(styleJson)) {
                                    effectAdapter.selectModel(effectList.get(1));
                                } else {
                                    effectAdapter.selectByElement(editManager, canvasElement);
                                }

                                refreshColorList();
                            } else {
                                effectAdapter.addEffects(effectList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call call, Throwable t, Object params) {
                        refreshLayout.finishLoadMore();
                    }
                }
        );
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Each load-more requests the next page. The page number returns to 1 when the list is
        // reloaded from the start.
        if (this.refreshLayout == refreshLayout) {
            this.effectPage += 1;
            this.getEffectList();
        }
    }

    public CanvasTextElement getCanvasEditTextElement() {
        return this.canvasElement;
    }

    /**
     * 缓存文字内容
     */
    public void cacheTextContent() {
        // Needs a bound element. The clone is the baseline for the unchanged-element check in
        // setVisibility(GONE).
        if (this.canvasElement.getContentData() != null &&
                this.canvasElement.getContentData() instanceof CanvasTextContent) {
            this.contentSnapshot = ((CanvasTextContent) this.canvasElement.getContentData()).clone();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener hears every value, before the removal and reset below.
        super.setVisibility(visibility);
        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityChanged(visibility);
        }
        //隐藏时，内容与快照一致则移除元素
        if (View.GONE == visibility) {
            if (this.canvasElement != null && this.canvasElement.getContentData() != null &&
                    this.canvasElement.getContentData() instanceof CanvasTextContent) {
                CanvasTextContent curTextContent = (CanvasTextContent) this.canvasElement.getContentData();
                // Content still equal to the snapshot means nothing was edited since caching, so
                // the element is removed.
                if (this.contentSnapshot != null && this.contentSnapshot.equals(curTextContent)) {
                    this.editManager.removeElementAndClear(canvasElement, true, false);
                }
            }
            this.contentSnapshot = null;
            this.postResetEditor();
            this.titleBar.setEnabled(true);
            // Runs before the posted reset, while the element is still bound.
            this.restoreOriginalText();
        } else if (visibility == VISIBLE) {
            // Each time the panel is shown it opens collapsed; INVISIBLE triggers neither branch.
            this.state = EDIT_STATUS_NONE;
            this.applyEditState(this.state);
        }
    }

    public void setOnVisibilityListener(OnVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * 设置字行间距进度条
     *
     * @param rowSpacing
     */
    private void setRowProgress(float rowSpacing) {
        // Inverse of the line spacing mapping, truncated: 1.2 gives (1.2 - 0.5) × 50 = 35.
        int progress = (int) ((rowSpacing - 0.5) * 50.0f);
        this.rowSpacingSeekBar.setProgress(progress);
    }

    /**
     * 设置字间距进度条
     *
     * @param wordSpacing
     */
    private void setWordProgress(float wordSpacing) {
        // Inverse of the letter spacing mapping, truncated: 0.1 gives (0.1 + 0.2) × 100 = 30.
        int progress = (int) ((wordSpacing + 0.2) * 100.0f);
        this.wordSpacingSeekBar.setProgress(progress);
    }

    /**
     * 切换文字对其方式（左、中、右）
     */
    private void switchAlignment() {
        // Cycles left, center, right, left. An unknown value stays as it is but is still sent to
        // the element.
        switch (this.textAlignment) {
            case "left":
                this.textAlignment = "center";
                break;
            case "center":
                this.textAlignment = "right";
                break;
            case "right":
                this.textAlignment = "left";
                break;
            default:
                break;
        }
        this.canvasElement.setTextAlignment(this.textAlignment, false);
        this.updateAlignIcon();
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        if (this.editViewHideListener == null || this.canvasElement == null) {
            return;
        }
        // Each slider records committed-to-pending and makes pending the new committed value, so
        // the next drag records from where this one ended.
        if (seekBar == this.alphaSeekBar) {
            this.canvasElement.appendModifyRecord(34952, this.opacity, this.pendingOpacity);
            this.opacity = this.pendingOpacity;
        }
        if (seekBar == this.fontSizeSeekBar) {
            this.canvasElement.appendModifyRecord(8193, this.textSize, this.pendingTextSize);
            this.textSize = this.pendingTextSize;
        }
        if (seekBar == this.rowSpacingSeekBar) {
            this.canvasElement.appendModifyRecord(8202, this.textLineSpacing, this.pendingRowSpacing);
            this.textLineSpacing = this.pendingRowSpacing;
        }
        if (seekBar == this.wordSpacingSeekBar) {
            this.canvasElement.appendModifyRecord(8201, this.textLetterSpacing, this.pendingWordSpacing);
            this.textLetterSpacing = this.pendingWordSpacing;
        }
        if (seekBar == this.bendSeekBar) { //文字弯曲
            // Bend commits through an undo command, then the element's path and transform become
            // the next before-values.
            this.pushTransformCommand();

            CanvasTextContent contentData = (CanvasTextContent) this.canvasElement.getContentData();
            if (contentData.textDrawPath != null) {
                this.textDrawPath = contentData.textDrawPath.clone();
            }

            if (contentData.transform != null) {
                this.textTransform = contentData.transform.clone();
            }
        }
    }

    /**
     * 编辑状态的颜色设置监听
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {

        public ColorItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // The adapter position becomes the swatch index handed to the color selector, which
            // opens in place of the bottom bar.
            int position = vh.getAdapterPosition();
            state = EDIT_STATUS_COLOR_EDIT;
            applyEditState(state);
            effectColorSelector.selectColor(position, editManager, canvasElement);
        }
    }

    /**
     * 文字效果项目监听
     */
    class EffectItemClickListener extends OnRecyclerViewItemClickListener {

        public EffectItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        /**
         * Applies downloaded style JSON at scale 1.0 only when loading succeeded, then refreshes
         * the swatches and the template marker.
         */
        private void applyEffectJson(EffectModelResponse effectModel, boolean success, String styleJson) {
            if (success) {
                editManager.applyEffectStyleJsonToElement(canvasElement, styleJson, 1.0f);
                refreshColorList();
                applyWordTemplate(canvasElement, effectModel.getWordTemplateId(), effectModel.getIsVip());
            }
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int pos = vh.getAdapterPosition();
            // A negative position means the holder is no longer in the adapter, so the click is
            // ignored.
            if (pos < 0) {
                return;
            }
            EffectModelResponse model = effectAdapter.getItem(pos);

            switch (model.getEffectType()) {
                // Restores the style cached for this element in ElementTextCache and clears the
                // template id.
                case 0: { //还原样式
                    String textStyle = ElementTextCache.getInstance().getText(canvasElement);
                    editManager.applyEffectStyleJsonToElement(canvasElement, textStyle, 1);
                    applyWordTemplate(canvasElement, -1, model.getIsVip());
                }
                break;
                // Resets the element's style and clears the template id.
                case -1: { //选择器
                    editManager.resetElementStyle(canvasElement);
                    String shakeJson = editManager.getEffectStyleJson(canvasElement);
                    applyWordTemplate(canvasElement, -1, model.getIsVip());
                }
                break;
                // Type 1 loads its JSON asynchronously, so the selection and color refresh below
                // run before the style lands; applyEffectJson refreshes the colors again
                // afterwards.
                case 1: { //加载效果数据后应用
                    model.getJsonData((success, styleJson) -> applyEffectJson(model, success, styleJson));
                }
                break;
            }

            //选择
            effectAdapter.selectModel(model);
            //刷新颜色
            refreshColorList();
        }
    }

    /**
     * 下载字体提示
     */
    public void showTypefaceDownload() {
        // Picks the font download prefix: a fixed one by region, replaced by the editor's image
        // prefix when that is not empty.
        String deployVersion;

        if (DeviceUtil.isOverseas()) {
            deployVersion = "https://en.files.example/upload_file/";
        } else {
            deployVersion = "https://cdn.files.example/";
        }
        if (this.editManager != null && !TextUtils.isEmpty(this.editManager.getImageUrlPrefix())) {
            deployVersion = this.editManager.getImageUrlPrefix();
        }
        //检查下载字体
        if (DesignExporter.hasMissingFont(this.canvasElement)) {
            //展示下载基础字体
            if (DeviceUtil.isOverseas()) {
                // Overseas: input mode opens at once while fonts download in the background; a
                // failure shows a toast, and missing fonts are substituted either way.
                this.state = EDIT_STATUS_INPUT;
                this.keyboardBar.setSelected(true);
                this.applyEditState(this.state);
                // The download covers the whole canvas model, while the check above looks only at
                // the bound element.
                DesignExporter.downloadFonts(this.canvasModel, deployVersion, new DesignExporter.ExportCallback() {
                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onFinish(boolean success, String thumbnailFilePath) {
                        if (!success) {
                            ToastUtils.showToastById(R.string.edit_font_download_failed_prompt);
                        }
                        DesignExporter.replaceMissingFonts(editManager);
                    }
                });
            } else {
                // Otherwise a dialog downloads the fonts with the keyboard button deselected;
                // onFontDownloaded opens input mode when it finishes.
                this.keyboardBar.setSelected(false);
                FontDownloadDialog fontDownloadDialog =
                        new FontDownloadDialog(this.getContext(), this.canvasModel, deployVersion);
                fontDownloadDialog.show();
                fontDownloadDialog.setOnFinishedListener(success -> {
                    this.onFontDownloaded(success);
                });
            }

        } else {
            // No missing font: input mode opens directly.
            this.state = EDIT_STATUS_INPUT;
            this.keyboardBar.setSelected(true);
            this.applyEditState(this.state);
        }
    }
}
