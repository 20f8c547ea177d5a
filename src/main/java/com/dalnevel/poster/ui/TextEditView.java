/*
 * Edits a single text element of a canvas editor from a bottom panel. bindElement copies the
 * element's text content into the input box, the style toggles, the seek bars and their labels.
 * Later edits go straight back to the element through its setters. An integer state chooses the
 * visible sub-panel, and every view change stores state and then calls applyState, which resizes
 * the panel, toggles visibility and reloads lists. Effect and typeface lists are fetched page by
 * page and appended on load-more. Each seek-bar drag is applied live and recorded once when it
 * stops; hiding the panel records the effect change and posts a reset.
 */
package com.dalnevel.poster.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.ColorSelectedListAdapter;
import com.dalnevel.poster.adapter.EditTextTypefaceAdapter;
import com.dalnevel.poster.adapter.EffectListAdapter;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.edit.CanvasElement2;
import com.dalnevel.poster.edit.model.CanvasModel;
import com.dalnevel.poster.edit.model.CanvasTextContent;
import com.dalnevel.poster.listener.KeyboardListenerUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.manager.DesignContentManager;
import com.dalnevel.poster.manager.TextEffectHelper;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.model.EditElementCustomData;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.RequestHelper;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.EffectModelResponse;
import com.dalnevel.poster.response.TypefaceInfoResponse;
import com.dalnevel.poster.response.TypefaceResponse;
import com.dalnevel.poster.ui.dialog.ColorSelectDialog;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;
import com.dalnevel.poster.ui.widget.EditEffectColorSelectorView;
import com.dalnevel.poster.user.UserCache;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.KeyboardUtils;
import com.dalnevel.poster.util.StyleVipHelper;
import com.dalnevel.poster.util.ToastUtils;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Iterator;
import java.util.List;

/**
 * 文本编辑面板
 */
public class TextEditView extends LinearLayout implements
        View.OnClickListener,
        TextWatcher,
        CustomSeekBar.SeekBarChangeListener,
        TextSizeSelector.OnTextSizeChangeListener,
        KeyboardListenerUtils.OnKeyboardListener, OnLoadMoreListener {
    /**
     * Screen width in pixels, read once when the class loads; setViewHeight uses it to scale
     * heights on screens wider than 375dp.
     */
    private static final int screenWidth = DensityUtils.getScreenWidth(DesignApplication.getAppContext());

    private ConstraintLayout editRootLayout;

    private RecyclerView colorRecyclerView;

    private EditText editText;
    private LinearLayout elementGroupLayout;
    private float textSize;//字体大小
    /**
     * Holds "left", "center" or "right" as read from the element; switchAlignment cycles it and
     * applyInputText compares it with initialTextAlignment.
     */
    private String textAlignment;
    /**
     * Derived from the line-spacing seek bar as 0.5 + progress / 50, so progress 50 gives 1.5.
     */
    private float lineSpacing;
    /**
     * Derived from the letter-spacing seek bar as -0.2 + progress / 100, so progress 30 gives 0.1.
     */
    private float letterSpacing;
    /**
     * Fraction from 0 to 1 taken from the opacity seek bar's 0–100 progress.
     */
    private float opacity;


    /**
     * The three flags mirror the element's style and the selected state of their buttons; onClick
     * flips them and pushes each change to the element.
     */
    private boolean bold;
    private boolean italic;
    private boolean underline;
    /**
     * Either "horizontal" or "vertical"; in onClick any value other than "horizontal" switches to
     * "horizontal".
     */
    private String orientation;

    private ImageView dismissButton;//关闭编辑文本框按钮
    private ImageView doneButton;//完成编辑文本框按钮
    private ImageView expandButton;//扩展输入框大小按钮
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;
    private ImageView alignButton;
    private ImageView orientationButton;
    private ImageView spacingButton;
    private ImageView toggleIcon;
    private ImageView typefaceButton;

    private TextView textSizeValueText;//字号标签
    private TextView opacityValueText;//透明度标签
    private TextView lineSpacingValueText;//行间距标签
    private TextView letterSpacingValueText;//字间距标签

    private EditBarView inputBar;//编辑文本标签
    private EditBarView effectBar;//特效标签
    private EditBarView sizeBar;//尺寸标签
    private ViewGroup effectPanel;
    private ViewGroup sizePanel;//尺寸标签功能区域
    private TextSizeSelector textSizeSelector;//字号选择器
    private CustomSeekBar opacitySeekBar;//透明度进度条
    private CustomSeekBar textSizeSeekBar;//字号进度条
    private CustomSeekBar lineSpacingSeekBar;//行间距进度条
    private CustomSeekBar letterSpacingSeekBar;//字间距进度条
    private ImageView typefacePreviewImage;//字体预览
    private ViewGroup typefacePanel;//字体布局
    private ViewGroup spacingPanel;//间距布局
    private SmartRefreshHorizontal effectRefreshLayout;
    private RecyclerView effectRecyclerView;

    private EditEffectColorSelectorView colorSelectorView2;//颜色选择器布局


    private RecyclerView typefaceRecyclerView;
    private SmartRefreshLayout typefaceRefreshLayout;
    /**
     * Both adapters are created once per view and reused across every bound element; only their
     * item lists change.
     */
    private final EditTextTypefaceAdapter typefaceAdapter = new EditTextTypefaceAdapter();
    private final ColorSelectedListAdapter colorAdapter = new ColorSelectedListAdapter();
    /**
     * Page counters start at 1, grow by one per load-more and return to 1 when a list is reloaded
     * from the start. A response reporting page 1 replaces the list.
     */
    private int typefacePage = 1;


    /**
     * Takes the values -1 to 5 listed above applyState; onClick and setState change it before
     * calling applyState.
     */
    private int state = -1;//编辑状态
    /**
     * Replaced by the element's text on each bind and returned by getInitText.
     */
    private String initText = "输入文字内容";// 编辑框初始化文本
    /**
     * 200dp in pixels, restored as the panel height by resetEditState.
     */
    private final int collapsedHeight = DensityUtils.dp2px(200.0F);
    private CanvasEditor editor;
    /**
     * True while the input box fills most of the window; applyState collapses it before switching
     * panels, and the keyboard callbacks re-expand it in state 0.
     */
    private boolean inputExpanded = false;//输入框是否扩展
    private CanvasModel canvasModel;//画面模型
    /**
     * Element being edited. It is null before the first bind, after Done and after a reset; the
     * style toggles and list taps call it directly, so they expect a bound element.
     */
    private CanvasElement2 editElement;
    /**
     * Text-effect key read at bind time; saveElementText records the change from this key to the
     * element's current one.
     */
    private String elementKey;
    private EditTitleBar titleBar;//顶部标题
    /**
     * Created from the context cast to Activity, so this view must be inflated with an Activity
     * context.
     */
    private KeyboardListenerUtils keyboardListener;
    /**
     * Set through setParentActivity; setEditInputExpand(true) reads its window, so it must be set
     * before the input is expanded.
     */
    private Activity activity;//父Activity
    /**
     * Host callback told about resets, expansion, height changes and the keyboard; applyState
     * calls it for states -1, 0, 1 and 2, so it must be bound first.
     */
    private StyleVipHelper.LayoutCallback layoutCallback;
    /**
     * Effect list paging: effectPage starts at 1, and each request asks for 40 items.
     */
    private final EffectListAdapter effectAdapter = new EffectListAdapter(EffectListAdapter.defaultConfig());
    private int effectPage = 1;
    private int effectPageSize = 40;

    /**
     * Consulted each time state 0 is entered; returning true keeps the panel in state -1.
     */
    private OnInterceptEditListener interceptListener;
    private OnEditViewHideListener hideListener;

    /**
     * Only this two-argument constructor exists, so the view is built by XML inflation and sets up
     * all children at once.
     */
    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initTypefaceList() {
        // The adapter is attached only on first use; later calls just restart paging at page 1 so
        // the response replaces the list.
        if (typefaceRecyclerView.getAdapter() == null) {
            typefaceRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            typefaceRecyclerView.setAdapter(typefaceAdapter);
        }

        typefacePage = 1;
        getTypefaceList();
    }

    private void initViews() {
        inputExpanded = false;
        this.setClickable(true);
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Attaching to this view lets the plain findViewById calls below find the same children as
        // view.findViewById.
        View view = inflater.inflate(R.layout.element_text_edit_view2, this, true);


        editText = view.findViewById(R.id.element_text_edit);
        expandButton = view.findViewById(R.id.element_text_edit_expand);

        colorSelectorView2 = findViewById(R.id.colorSelectorView2);
        elementGroupLayout = findViewById(R.id.linear);
        typefaceRecyclerView = view.findViewById(R.id.typeface_recycler_view);
        effectRefreshLayout = view.findViewById(R.id.effectRefreshLayout);
        colorRecyclerView = findViewById(R.id.v_recycler_view);


        editRootLayout = findViewById(R.id.editRootLayout);
        opacityValueText = view.findViewById(R.id.opacity_seekbar_value);
        orientationButton = view.findViewById(R.id.vertical_toggle);
        effectPanel = view.findViewById(R.id.effect_layout);
        opacitySeekBar = view.findViewById(R.id.opacity_seekbar);
        inputBar = view.findViewById(R.id.element_text_edit_bar);

        textSizeValueText = view.findViewById(R.id.text_size_seekbar_value);

        underlineButton = view.findViewById(R.id.underline_toggle);
        toggleIcon = view.findViewById(R.id.vertical_toggle);
        textSizeSelector = view.findViewById(R.id.text_size_selector);
        dismissButton = findViewById(R.id.element_text_edit_dissmiss);
        doneButton = findViewById(R.id.element_text_edit_done);
        typefaceRefreshLayout = findViewById(R.id.typefaceRefreshLayout);
        effectBar = view.findViewById(R.id.element_text_edit_effect);
        sizeBar = view.findViewById(R.id.element_text_edit_size);
        sizePanel = view.findViewById(R.id.size_layout);
        alignButton = view.findViewById(R.id.align_toggle);
        spacingButton = view.findViewById(R.id.element_text_edit_spacing);

        textSizeSeekBar = view.findViewById(R.id.text_size_seekbar);

        typefacePreviewImage = view.findViewById(R.id.typeface_preview);
        typefacePanel = view.findViewById(R.id.typeface_layout);
        spacingPanel = view.findViewById(R.id.spacing_layout);
        italicButton = view.findViewById(R.id.italic_toggle);
        boldButton = view.findViewById(R.id.bold_toggle);

        letterSpacingSeekBar = view.findViewById(R.id.letter_spacing_seekbar);
        lineSpacingSeekBar = view.findViewById(R.id.line_spacing_seekbar);


        typefaceButton = findViewById(R.id.element_text_edit_typeface);
        lineSpacingValueText = findViewById(R.id.tv_line_spacing_seek_bar_value);
        letterSpacingValueText = findViewById(R.id.tv_letter_spacing_seek_bar_value);
        effectRecyclerView = findViewById(R.id.effect_recycler_view);
        effectRefreshLayout.setOnLoadMoreListener(this);
        effectRefreshLayout.C(false);

        spacingButton.setOnClickListener(this);
        inputBar.setOnClickListener(this);
        editText.addTextChangedListener(this);
        expandButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        effectBar.setOnClickListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        sizeBar.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        spacingPanel.setOnClickListener(this);
        typefacePreviewImage.setOnClickListener(this);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
        lineSpacingSeekBar.setOnSeekBarChangeListener(this);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        underlineButton.setOnClickListener(this);
        toggleIcon.setOnClickListener(this);
        typefaceButton.setOnClickListener(this);
        // Progress 100 shows fully opaque before any element is bound.
        opacitySeekBar.setProgress(100);
        textSizeSelector.setOnTextSizeChangeListener(this);
        typefaceButton.setVisibility(VISIBLE);
        // The text-size seek bar covers sizes 6 to 260; its progress is used directly as the size
        // in onProgressChanged.
        textSizeSeekBar.setMaxProgress(260.0F);
        textSizeSeekBar.setMiniProgress(6.0F);

        keyboardListener = KeyboardListenerUtils.create((Activity) getContext(), this);

        // Each list reacts to item taps through the inner listener classes, which read the tapped
        // adapter position.
        typefaceRecyclerView.addOnItemTouchListener(new TypefaceItemClickListener(typefaceRecyclerView));
        effectRecyclerView.addOnItemTouchListener(new EffectItemClickListener(effectRecyclerView));
        colorRecyclerView.addOnItemTouchListener(new ColorItemClickListener(colorRecyclerView));

        // Closing and confirming the color picker both return to the effects panel, state 2.
        colorSelectorView2.setOnCloseClickListener(this::onCloseClicked);
        colorSelectorView2.setOnConfirmClickListener(this::onConfirmClicked);
        // Both refresh layouts share onLoadMore, which tells them apart by instance.
        typefaceRefreshLayout.setOnLoadMoreListener(this);
    }


    private void onAbandonConfirmed(boolean result) {
        // Runs after the confirmation dialog reports a result: the content manager is told the
        // edit is confirmed, then the panel enters text input, state 0, with the input tab
        // selected.
        DesignContentManager.onEditConfirmed(editor);

        state = 0;
        inputBar.setSelected(true);
        applyState(state);

    }

    private void focusInput() {
        // Posted from state 0 so the keyboard is requested after the input box has become visible.
        KeyboardUtils.showKeyboard(editText);
    }

    private void onCloseClicked(View view) {
        state = 2;
        applyState(state);
    }

    private void onConfirmClicked(View view) {
        state = 2;
        applyState(state);
    }

    /**
     * 重置编辑元素
     */
    private void resetEditState() {
        // editElement is cleared first so that the setText below, which fires afterTextChanged,
        // does not write the placeholder into the element.
        editElement = null;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        lp.height = collapsedHeight;
        setLayoutParams(lp);
        editText.setVisibility(GONE);
        expandButton.setVisibility(GONE);
        sizeBar.setSelected(false);
        effectBar.setSelected(false);
        inputBar.setSelected(false);
        editText.setText("输入文字内容");
        state = -1;
        applyState(state);
    }

    private void scheduleReset() {
        // Posted rather than run at once so that setVisibility(GONE) can still call
        // saveElementText while editElement is set.
        post(this::resetEditState);
    }

    private void saveElementText() {
        // The current key is compared with the bind-time key and the pair is handed to the editor
        // as one text-effect change.
        String elementKey = editor.getTextEffect(editElement);
        editor.recordTextEffectChange(editElement, this.elementKey, elementKey);
    }

    /**
     * 输入框应用文本内容
     */
    private void applyInputText() {
        // An empty box is stored as the placeholder text. Alignment is pushed only when it differs
        // from its value at bind time: bound "left" and now "center" applies it, while "left"
        // twice skips it.
        if (editElement == null) {
            return;
        }
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            text = "输入文字内容";
        }
        editElement.applyText(text);
        if (!initialTextAlignment.equals(textAlignment)) {
            editElement.applyAlignment(textAlignment);
        }
    }

    /**
     * 应用文字模版
     */
    private void applyWordTemplate(CanvasElement2 element, long templateId, int isVip) {
        // Requires a bound element, but reads and writes the custom data of the element passed in.
        // The stored text-effect info is reused when present, otherwise a new one is made.
        if (editElement == null) {
            return;
        }
        EditElementCustomData editElementCustomData = EditElementCustomData.create(editElement.getCustomData());

        EditElementCustomData.TextEffectInfo data;
        if (editElementCustomData.getData() == null) {
            data = new EditElementCustomData.TextEffectInfo();
        } else {
            data = (EditElementCustomData.TextEffectInfo) editElementCustomData.getData();
        }
        data.setWordTemplateId(templateId);
        editElementCustomData.setData(data);
        // The template id is written into the custom data, which is tagged as type 2 and saved
        // back as JSON.
        editElementCustomData.setCustomType(2);
        element.setCustomData(editElementCustomData.toJson());
        // The element is unlocked, lock 0, for VIP users or free templates (isVip 0). A non-VIP
        // user applying a template with isVip 1 gets lock 1.
        if (UserCache.getInstance().isVip() || isVip == 0) {
            StyleVipHelper.setVipLock(element, 0);
        } else {
            StyleVipHelper.setVipLock(element, 1);
        }


    }

    /**
     * 设置编辑文本框大小
     *
     * @param height 大小
     * @param flag   是否按屏幕宽度适配高度
     */
    private void setViewHeight(int height, boolean flag) {
        // Only enlarges: with flag set on a screen 450dp wide the ratio is 1.2, so 286dp becomes
        // about 343dp in pixels, truncated to int. Screens at or under 375dp keep the given
        // height.
        int finalHeight = height;

        if (flag) {
            if (screenWidth > DensityUtils.dp2px(375.0F)) {
                float ratio = 1.0F * screenWidth / DensityUtils.dp2px(375.0F);
                finalHeight = (int) (finalHeight * ratio);
            }
        }


        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        lp.height = finalHeight;
        setLayoutParams(lp);
    }

    private void getCurrentTypefaceInfo() {
        // The preview is looked up by the font name first, then by a numeric typeface id. With
        // neither, or with an id that is not a number, a fixed default preview image is loaded
        // instead.
        CanvasTextContent textContent = (CanvasTextContent) editElement.getContentData();
        String psdTypefaceName = textContent.textFontName;

        Call<BaseResponse<TypefaceInfoResponse>> call;
        if (!TextUtils.isEmpty(psdTypefaceName)) {
            call = ApiClient.getInstance().getApiService().getTypefaceInfoByName(psdTypefaceName);
        } else if (!TextUtils.isEmpty(textContent.textTypeface)) {
            long id;
            try {
                id = Long.parseLong(textContent.textTypeface);
            } catch (Exception exp) {
                Glide.with(DesignApplication.getAppContext()).load("https://cdn.example/common/typefaceImage/c4e7d7ac54714f1482846ed2f2bc977f.png").into(typefacePreviewImage);
                return;
            }

            call = ApiClient.getInstance().getApiService().getTypefaceInfoById(id);
        } else {
            Glide.with(DesignApplication.getAppContext()).load("https://cdn.example/common/typefaceImage/c4e7d7ac54714f1482846ed2f2bc977f.png").into(typefacePreviewImage);
            return;
        }

        // The request is asynchronous; a failure leaves the current preview image in place.
        RequestHelper.enqueue(call, new RequestHelper.ApiCallback() {
            @Override
            public void onResponse(Call call, Response response, Object data, Object errorBody) {
                TypefaceInfoResponse typefaceInfoResponse = (TypefaceInfoResponse) data;
                String imgUrl = typefaceInfoResponse.getImgUrl();

                Glide.with(DesignApplication.getAppContext()).load(imgUrl).into(typefacePreviewImage);
            }

            @Override
            public void onFailure(Call call, Throwable t, Object errorBody) {

            }
        });


    }

    private void getEffectList() {
        // Requests effect type 2 for the current page. effectPage is reset to 1 by initEffectList
        // and bindElement and raised by onLoadMore.
        RequestHelper.enqueue(ApiClient.getInstance().getApiService().getEffectList(2, effectPage, effectPageSize), new RequestHelper.ApiCallback() {
            @Override
            public void onResponse(Call call, Response response, Object data, Object errorBody) {
                effectRefreshLayout.k();
                if (data != null) {
                    // Two local entries, effect types 0 and -1, carry no server data;
                    // EffectItemClickListener maps them to the default effect and to clearing the
                    // effect.
                    EffectModelResponse effectModelResponse1 = new EffectModelResponse();
                    effectModelResponse1.setEffectType(0);
                    EffectModelResponse effectModelResponse2 = new EffectModelResponse();
                    effectModelResponse2.setEffectType(-1);
                    BaseListResponse.ResultListBean bean = (BaseListResponse.ResultListBean) data;
                    BaseListResponse.PageInfoBean page = bean.getPageInfo();

                    // Empty results (no page info or total 0) change nothing.
                    if (page != null && page.getTotal() != 0) {
                        List<EffectModelResponse> effectModelResponseList = bean.getList();
                        // Only on page 1 are the two local entries inserted at positions 0 and 1
                        // and the whole list replaced; later pages are appended without them.
                        if (page.getPageNum() == 1) {
                            effectModelResponseList.add(0, effectModelResponse1);
                            effectModelResponseList.add(1, effectModelResponse2);
                            effectAdapter.replaceData(effectModelResponseList);
                            // An element without a text effect gets the clear entry at index 1
                            // selected; otherwise the adapter finds the entry matching the
                            // element.
                            if (TextUtils.isEmpty(editor.getTextEffect(editElement))) {
                                effectAdapter.selectModel(effectModelResponseList.get(1));
                            } else {
                                effectAdapter.selectForElement(editor, editElement);
                            }
                            TextEditView.this.refreshColorList();

                        } else {
                            effectAdapter.addData(effectModelResponseList);
                        }

                    }

                }
            }

            @Override
            public void onFailure(Call call, Throwable t, Object errorBody) {
                effectRefreshLayout.k();
            }
        });
    }

    /**
     * 获取字体列表
     */
    private void getTypefaceList() {
        // Fetches 50 typefaces per page for typefacePage, which initTypefaceList resets to 1 and
        // onLoadMore raises.
        RequestHelper.enqueue(ApiClient.getInstance().getApiService().getTypefaceList(typefacePage, 50), new RequestHelper.ApiCallback() {
            @Override
            public void onResponse(Call call, Response response, Object data, Object errorBody) {
                typefaceRefreshLayout.k();
                BaseListResponse.ResultListBean bean = (BaseListResponse.ResultListBean) data;
                BaseListResponse.PageInfoBean pageInfo = bean.getPageInfo();
                if (pageInfo != null && pageInfo.getTotal() != 0) {
                    List<TypefaceResponse> typefaceResponseList = bean.getList();
                    // The response is read against whatever element is bound when it arrives; with
                    // no bound element nothing is marked.
                    String psdTypefaceName = null;
                    if (editElement != null) {
                        CanvasTextContent textElement = (CanvasTextContent) editElement.getContentData();
                        psdTypefaceName = textElement.textFontName;
                    }
                    Iterator<TypefaceResponse> iterator = typefaceResponseList.iterator();
                    while (iterator.hasNext()) {
                        TypefaceResponse item = iterator.next();
                        // Only the entry whose name equals the element's non-empty font name gets
                        // state 1; with no bound element or an empty name none is marked.
                        if (item.getPsdTypefaceName().equals(psdTypefaceName)) {
                            if (!TextUtils.isEmpty(psdTypefaceName)) {
                                item.state = 1;
                            }
                        }
                    }

                    // Page 1 replaces the adapter's items and any other page appends to them.
                    if (pageInfo.getPageNum() == 1) {
                        typefaceAdapter.replaceItems(typefaceResponseList);
                    } else {
                        typefaceAdapter.addItems(typefaceResponseList);
                    }

                    // The flag is true while items remain past the pages loaded: total 120, page 2
                    // and size 50 give 120 > 100.
                    typefaceRefreshLayout.A(pageInfo.getTotal() > pageInfo.getPageNum() * pageInfo.getPageSize());

                }
            }

            @Override
            public void onFailure(Call call, Throwable t, Object errorBody) {
                // The failure is shown to the user as a toast.
                ToastUtils.show("获取字体列表失败");
                typefaceRefreshLayout.n(false);
            }
        });
    }

    /**
     * 切换对齐方式：左对齐->居中->右对齐->左对齐
     */
    private void switchAlignment() {
        // Follows a fixed cycle, so three taps return to the starting value.
        switch (textAlignment) {
            case "left":
                textAlignment = "center";
                break;
            case "center":
                textAlignment = "right";
                break;
            case "right":
                textAlignment = "left";
                break;
            default:
                break;
        }
        // An unrecognised value goes through the default branch unchanged and is still passed to
        // the element; updateAlignmentIcon then keeps the old icon.
        editElement.changeAlignment(textAlignment, false);
        updateAlignmentIcon();
    }

    /**
     * 设置编辑框大小
     */
    private void setEditInputExpand(boolean flag) {
        // The flag is stored first so that applyState and the keyboard callbacks can tell whether
        // to collapse or re-expand.
        inputExpanded = flag;
        if (flag) {
            // 占屏幕高度 - 50
            Rect rect = new Rect();
            View decorView = activity.getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            // With a 1800px visible frame at density 3 the panel becomes 1800 - 150 = 1650px, and
            // the input box 1650 - 252 = 1398px.
            int viewHeight = rect.height() - DensityUtils.dp2px(50.0F);
            setViewHeight(viewHeight, false);
            // 输入框 = 编辑框高度 - 84
            setEditInputHeight(viewHeight - DensityUtils.dp2px(84.0F));
            expandButton.setImageResource(R.mipmap.expand_collapse);
        } else {
            // The collapsed sizes match state 0: a 160dp panel and a 76dp input box.
            setViewHeight(DensityUtils.dp2px(160.0F), false);
            setEditInputHeight(DensityUtils.dp2px(76.0F));
            expandButton.setImageResource(R.mipmap.arrow_expand);
        }
    }

    private void setEditInputHeight(int height) {
        // The cast requires the input box to sit directly in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editText.getLayoutParams();
        lp.height = height;
        editText.setLayoutParams(lp);
    }

    private void setLayoutEditState(boolean enable) {
        // Rearranges the three tabs. Enabled: the size tab is centred in the parent, with input
        // and effect tabs 50dp to each side, and the text-size selector hidden. Disabled: the tabs
        // form a packed chain that ends at the visible selector.
        if (enable) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) inputBar.getLayoutParams();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.endToStart = sizeBar.getId();
            layoutParams.setMarginEnd(DensityUtils.dp2px(50));
            layoutParams.horizontalBias = 0;
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            inputBar.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) sizeBar.getLayoutParams();
            layoutParams1.endToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams1.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParams1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams1.setMarginEnd(0);
            sizeBar.setLayoutParams(layoutParams1);

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) effectBar.getLayoutParams();
            layoutParams2.startToEnd = sizeBar.getId();
            layoutParams2.horizontalBias = 0;
            layoutParams2.endToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams2.setMarginStart(DensityUtils.dp2px(50));
            layoutParams2.setMarginEnd(0);
            effectBar.setLayoutParams(layoutParams2);

            textSizeSelector.setVisibility(View.GONE);
        } else {
            // Fresh layout params are used here so that no constraint set by the enabled branch
            // survives on the input tab.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToStart = sizeBar.getId();
            layoutParams.horizontalBias = 0.5f;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(DensityUtils.dp2px(20));
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            inputBar.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) sizeBar.getLayoutParams();
            layoutParams1.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            layoutParams1.startToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams1.endToStart = effectBar.getId();
            layoutParams1.startToEnd = inputBar.getId();
            layoutParams1.horizontalBias = 0.5f;
            layoutParams1.setMarginEnd(DensityUtils.dp2px(20));
            sizeBar.setLayoutParams(layoutParams1);

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) effectBar.getLayoutParams();
            layoutParams2.startToEnd = sizeBar.getId();
            layoutParams2.endToStart = textSizeSelector.getId();
            layoutParams2.horizontalBias = 0.5f;
            layoutParams2.setMarginEnd(DensityUtils.dp2px(30));
            layoutParams2.setMarginStart(0);
            effectBar.setLayoutParams(layoutParams2);


            textSizeSelector.setVisibility(View.VISIBLE);
        }


    }

    private void setRowProgress(float rowProgress) {
        // Inverse of the line-spacing mapping in onProgressChanged: a spacing of 1.5 gives (1.5 -
        // 0.5) * 50 = 50, and fractions are truncated.
        int progress = (int) ((rowProgress - 0.5) * 50.0);
        lineSpacingSeekBar.setProgress(progress);
    }

    private void setWordProgress(float wordProgress) {
        // Inverse of the letter-spacing mapping: 0.1 gives (0.1 + 0.2) * 100 = 30, and fractions
        // are truncated.
        int progress = (int) ((wordProgress + 0.2) * 100.0D);
        letterSpacingSeekBar.setProgress(progress);
    }

    private void refreshColorList() {
        // Rebuilds the swatches from the element's current colors, so it must run again after any
        // effect change.
        List<EditColorInfoModel> editColorInoModelList = EditColorInfoModel.convert(editor.getElementColors(editElement));
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
        int padding = DensityUtils.dp2px(17);
        int width = DensityUtils.getScreenWidth(this.getContext());
        // Gap between swatches: screen width, less 17dp padding on each side and nine 33dp
        // swatches, split over eight gaps. On a 360dp screen at density 1 this is (360 - 34 - 297)
        // / 8 = 3px.
        int size = (width - padding * 2 - 9 * DensityUtils.dp2px(33)) / 8;

        // The item decoration count marks the first call; adapter and decoration are attached only
        // then, so spacing is never added twice.
        if (colorRecyclerView.getItemDecorationCount() == 0) {
            colorRecyclerView.setAdapter(colorAdapter);
            RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
            decoration.setSpace(size);
            colorRecyclerView.addItemDecoration(decoration);
        }

        colorAdapter.setItems(editColorInoModelList);
    }

    private void initEffectList() {
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
        effectRecyclerView.setAdapter(effectAdapter);

        // Spacing is added only once, while the adapter and layout manager are set again on every
        // call.
        if (effectRecyclerView.getItemDecorationCount() == 0) {
            RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
            decoration.setSpace(DensityUtils.dp2px(9));
            effectRecyclerView.addItemDecoration(decoration);
        }

        // Restarting at page 1 makes the response replace the list and re-insert the two local
        // entries.
        effectPage = 1;
        this.getEffectList();
    }


    /**
     * -1：初始状态
     * 0：编辑文本内容
     * 1：设置尺寸
     * 2：设置特效
     * 3：设置文本间距
     * 4：设置字体
     * 5：设置颜色
     */
    private void applyState(int state) {

        // Every state except -1 uses the edit arrangement of the tabs, and any enlarged input box
        // is collapsed before the new panel is shown.
        this.setLayoutEditState(-1 != state);
        if (inputExpanded) {
            setEditInputExpand(false);
        }

        switch (state) {
            case -1://显示编辑框
                colorSelectorView2.setVisibility(GONE);
                editRootLayout.setVisibility(VISIBLE);

                // State -1 shrinks the panel to a 60dp strip showing only the three tabs, and
                // re-enables the title bar.
                this.setViewHeight(DensityUtils.dp2px(60.0F), false);
                this.setEditInputHeight(DensityUtils.dp2px(76.0F));
                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideKeyboard((Activity) this.getContext());
                }
                editText.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                sizePanel.setVisibility(GONE);
                sizeBar.setSelected(false);
                effectBar.setSelected(false);
                inputBar.setSelected(false);
                doneButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);
                inputBar.setVisibility(VISIBLE);
                effectBar.setVisibility(VISIBLE);
                sizeBar.setVisibility(VISIBLE);
                // layoutCallback must already be bound here, as in states 0, 1 and 2.
                layoutCallback.onReset();
                titleBar.setEnabled(true);
                break;
            case 3://设置文本间距
                colorSelectorView2.setVisibility(GONE);
                editRootLayout.setVisibility(VISIBLE);
                sizePanel.setVisibility(GONE);
                doneButton.setVisibility(VISIBLE);
                dismissButton.setVisibility(GONE);
                inputBar.setVisibility(GONE);
                effectBar.setVisibility(GONE);
                sizeBar.setVisibility(GONE);
                spacingPanel.setVisibility(VISIBLE);
                typefacePanel.setVisibility(GONE);
                editText.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideKeyboard((Activity) this.getContext());
                }
                break;
            case 2://设置元素的特效
                colorSelectorView2.setVisibility(GONE);
                editRootLayout.setVisibility(VISIBLE);
                // Effects use a 286dp panel, scaled up on wide screens, and lock the title bar
                // while open.
                this.setViewHeight(DensityUtils.dp2px(286.0F), true);
                this.setEditInputHeight(DensityUtils.dp2px(76.0F));
                layoutCallback.onExpand();
                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideKeyboard((Activity) this.getContext());
                }
                editText.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                doneButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);
                inputBar.setVisibility(VISIBLE);
                effectBar.setVisibility(VISIBLE);
                sizeBar.setVisibility(VISIBLE);
                effectPanel.setVisibility(VISIBLE);
                sizePanel.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);
                titleBar.setEnabled(false);

                // The colors are refreshed and the effect list reloaded from page 1 on every entry
                // to this state.
                refreshColorList();
                initEffectList();
                break;
            case 4:
                colorSelectorView2.setVisibility(GONE);
                editRootLayout.setVisibility(VISIBLE);
                sizePanel.setVisibility(GONE);
                doneButton.setVisibility(VISIBLE);
                dismissButton.setVisibility(GONE);
                inputBar.setVisibility(GONE);
                effectBar.setVisibility(GONE);
                sizeBar.setVisibility(GONE);
                effectPanel.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                typefacePanel.setVisibility(VISIBLE);
                editText.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideKeyboard((Activity) this.getContext());
                }

                // Entering the typeface panel always reloads the font list from page 1.
                initTypefaceList();


                break;
            case 1:// 设置元素大小
                colorSelectorView2.setVisibility(GONE);
                editRootLayout.setVisibility(VISIBLE);

                this.setViewHeight(DensityUtils.dp2px(286.0F), true);
                this.setEditInputHeight(DensityUtils.dp2px(76.0F));
                layoutCallback.onExpand();
                editText.setVisibility(GONE);
                doneButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);
                inputBar.setVisibility(VISIBLE);
                effectBar.setVisibility(VISIBLE);
                sizeBar.setVisibility(VISIBLE);
                sizePanel.setVisibility(VISIBLE);
                effectPanel.setVisibility(GONE);
                // The seek bar returns to the size recorded at bind time or after the last
                // recorded drag.
                textSizeSeekBar.setProgress((int) previousTextSize);
                editText.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);
                if (getContext() instanceof Activity) {
                    KeyboardUtils.hideKeyboard((Activity) this.getContext());
                }
                this.updateAlignmentIcon();
                // Rebinding the same element refreshes every control from its content. The
                // bind-time effect key is restored afterwards so effects applied in this session
                // still count as changes when the panel hides.
                String boundKey = elementKey;
                bindElement(editor, layoutCallback, editElement);
                elementKey = boundKey;
                titleBar.setEnabled(false);
                break;
            case 0:// 编辑文本

                // The intercept check runs after the tab layout change and collapse above; a veto
                // returns to state -1 without showing the input box.
                OnInterceptEditListener interceptEditListener = interceptListener;
                if (interceptEditListener != null && interceptEditListener.shouldIntercept()) {
                    this.state = -1;
                    inputBar.setSelected(false);
                    return;
                }

                colorSelectorView2.setVisibility(GONE);
                editRootLayout.setVisibility(VISIBLE);

                this.setViewHeight(DensityUtils.dp2px(160.0F), false);
                this.setEditInputHeight(DensityUtils.dp2px(76.0F));
                // The host is told of the 160dp height directly, since no keyboard callback has
                // arrived yet.
                layoutCallback.onHeightChanged(DensityUtils.dp2px(160.0F));

                doneButton.setVisibility(GONE);
                dismissButton.setVisibility(VISIBLE);
                inputBar.setVisibility(VISIBLE);
                inputBar.setSelected(true);
                effectBar.setVisibility(VISIBLE);
                sizeBar.setVisibility(VISIBLE);
                editText.setVisibility(VISIBLE);
                this.expandButton.setVisibility(VISIBLE);
                // Listening to the keyboard again lets the panel move above it once it opens.
                editText.post(this::focusInput);

                effectPanel.setVisibility(GONE);
                sizePanel.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);
                keyboardListener.setOnSoftKeyBoardChangeListener(this);
                titleBar.setEnabled(false);
                break;
            case 5:
                // The color picker replaces the editing layout but keeps the current panel height;
                // closing or confirming it returns to state 2.
                editRootLayout.setVisibility(GONE);
                spacingPanel.setVisibility(GONE);
                typefacePanel.setVisibility(GONE);
                editText.setVisibility(GONE);
                expandButton.setVisibility(GONE);
                effectPanel.setVisibility(GONE);
                colorSelectorView2.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateAlignmentIcon() {
        // Sets the icon that matches textAlignment; any other value leaves the icon as it was.
        switch (textAlignment) {
            case "left":
                alignButton.setImageResource(R.mipmap.text_align_left);
                break;
            case "center":
                alignButton.setImageResource(R.mipmap.text_align_center);
                break;
            case "right":
                alignButton.setImageResource(R.mipmap.text_align_right);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches by view identity; views not matched earlier fall into the last branch, which
     * handles the three tabs.
     */
    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            // Done inside the spacing or typeface sub-panel returns to the size panel instead of
            // closing.
            if (state == 4) {
                state = 1;
                applyState(state);
            } else if (state == 3) {
                state = 1;
                applyState(state);
            } else {
                // Otherwise Done applies the input text, unbinds the element and lets the host
                // hide the panel.
                applyInputText();
                editElement = null;
                if (hideListener != null) {
                    hideListener.onHide();
                }
            }
        } else if (v == dismissButton) {
            // Dismiss does not call applyInputText; typed text has already reached the element
            // through afterTextChanged.
            expandButton.setVisibility(GONE);
            if (inputExpanded) {
                setEditInputExpand(false);
            }
            if (hideListener != null) {
                hideListener.onHide();
            }

        } else if (v == expandButton) {
            if (!inputExpanded) {
                setEditInputExpand(true);
            } else {
                setEditInputExpand(false);
            }
        } else if (v == underlineButton) {
            underline = !underline;
            editElement.setUnderline(underline);
            underlineButton.setSelected(underline);
        } else if (v == orientationButton) {
            // Switching orientation also turns underline off, and the underline button stays
            // disabled while the text is vertical.
            if ("horizontal".equals(orientation)) {
                orientation = "vertical";
            } else {
                orientation = "horizontal";
            }
            editElement.setTextOrientation(orientation);
            orientationButton.setSelected("vertical".equals(orientation));
            underlineButton.setEnabled(!"vertical".equals(orientation));
            underline = false;
            editElement.setUnderline(underline);
            underlineButton.setSelected(underline);
        } else if (v == italicButton) {
            italic = !italic;
            editElement.setItalic(italic);
            italicButton.setSelected(italic);
        } else if (v == boldButton) {
            bold = !bold;
            editElement.setBold(bold);
            boldButton.setSelected(bold);
        } else if (v == alignButton) {
            this.switchAlignment();
        } else if (v == spacingButton) {
            state = 3;
            applyState(state);
        } else if (v == typefacePreviewImage || v == typefaceButton) {
            state = 4;
            applyState(state);
        } else {
            // Any other registered view, such as the spacing panel, reaches here too: all three
            // tabs are deselected and the current state is applied again.
            effectBar.setSelected(effectBar == v);
            sizeBar.setSelected(sizeBar == v);
            inputBar.setSelected(inputBar == v);

            if (v == inputBar) {
                // The input tab goes through showEditDialog, which may ask for confirmation,
                // unless text input is already open.
                if (state != 0) {
                    showEditDialog();
                }
            } else {
                if (v == effectBar) {
                    // Tapping the tab of the panel already open does nothing.
                    if (state == 2) {
                        return;
                    }

                    state = 2;
                }
                if (v == sizeBar) {
                    if (state == 1) {
                        return;
                    }

                    state = 1;
                }
                this.applyState(state);
            }

        }
    }

    /**
     * 需要确认时先弹出对话框，否则直接进入文本编辑
     */
    public void showEditDialog() {
        // When confirmation is needed, entering state 0 waits for onAbandonConfirmed.
        if (DesignContentManager.needConfirmBeforeEdit(canvasModel)) {
            ColorSelectDialog dialog = new ColorSelectDialog(this.getContext(), canvasModel);
            dialog.show();
            dialog.setOnResultListener(this::onAbandonConfirmed);
        } else {
            state = 0;
            inputBar.setSelected(true);
            applyState(state);
        }
    }


    /**
     * Progress values map as follows: opacity 75 gives 0.75 and label "75"; text-size progress is
     * the size itself; line-spacing progress 50 gives 1.5; letter-spacing progress 30 gives 0.1.
     * Labels use one decimal in the default locale.
     */
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        if (seekBar == opacitySeekBar) {
            opacity = progress * 1.0F / 100.0F;
            opacityValueText.setText((int) (opacity * 100.0F) + "");
            if (editElement != null) {
                editElement.setOpacity(opacity);
            }
        } else if (seekBar == textSizeSeekBar) {
            if (editElement != null) {
                editElement.updateTextSize(progress, true, false);
            }
            textSize = progress;
            textSizeValueText.setText((int) textSize + "");
            textSizeSelector.setTextSize((int) textSize);
        } else if (seekBar == lineSpacingSeekBar) {
            lineSpacing = 0.5F + (float) progress / 50.0F;
            String text = String.format("%.1f", lineSpacing);
            lineSpacingValueText.setText(text);
            if (editElement != null) {
                editElement.updateLineSpacing(lineSpacing, true, false);
            }
        } else if (seekBar == letterSpacingSeekBar) {
            letterSpacing = -0.2F + (float) progress / 100.0F;
            String text = String.format("%.1f", letterSpacing);
            letterSpacingValueText.setText(text);
            if (editElement != null) {
                editElement.updateLetterSpacing(letterSpacing, true, false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    /**
     * One record per drag, from the previous value to the current one. The previous value then
     * moves forward, so dragging opacity from 1.0 to 0.6 and then to 0.4 records (1.0, 0.6) and
     * then (0.6, 0.4). Nothing is recorded without a hide listener and a bound element.
     */
    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        // 记录属性变化
        if (hideListener != null && editElement != null) {
            if (seekBar == opacitySeekBar) {
                editElement.appendModifyRecord(34952, previousOpacity, opacity);
                previousOpacity = opacity;
            }

            if (seekBar == textSizeSeekBar) {
                editElement.appendModifyRecord(8193, previousTextSize, textSize);
                previousTextSize = textSize;
            }

            if (seekBar == lineSpacingSeekBar) {
                editElement.appendModifyRecord(8202, previousLineSpacing, lineSpacing);
                previousLineSpacing = lineSpacing;
            }


            if (seekBar == letterSpacingSeekBar) {
                editElement.appendModifyRecord(8201, previousLetterSpacing, letterSpacing);
                previousLetterSpacing = letterSpacing;
            }
        }
    }

    /**
     * The four previous values are loaded from the element on bind and advanced after each
     * recorded drag.
     */
    private float previousTextSize;//原始文字大小参数
    private float previousLineSpacing;//原始行间距
    private float previousLetterSpacing;//原始文字间距
    private float previousOpacity;//原始透明度
    /**
     * Alignment at bind time, compared in applyInputText to decide whether alignment is pushed.
     */
    private String initialTextAlignment;

    /**
     * 绑定元素
     */
    public void bindElement(CanvasEditor editor, StyleVipHelper.LayoutCallback callback, CanvasElement2 element) {
        // Editor and callback are stored even for a null element; the early return then leaves
        // every control showing the last element's values.
        editElement = element;
        layoutCallback = callback;
        this.editor = editor;
        canvasModel = editor.getCanvasModel();
        if (element == null) {
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent) element.getContentData();
        initText = textContent.text;
        orientation = textContent.textOrientation;
        previousOpacity = textContent.opacity;
        previousTextSize = textContent.textSize;
        previousLetterSpacing = textContent.textLetterSpacing;
        previousLineSpacing = textContent.textLineSpacing;
        initialTextAlignment = textAlignment = textContent.textAlignment;
        bold = textContent.textBold;
        italic = textContent.textItalic;
        underline = textContent.textUnderline;
        elementKey = editor.getTextEffect(element);
        // The placeholder text is shown as an empty box so the user types on a blank field.
        if (TextUtils.equals(textContent.text, "输入文字内容")) {
            editText.setText("");
        } else {
            editText.setText(textContent.text);
        }
        textSizeValueText.setText((int) previousTextSize + "");
        boldButton.setSelected(bold);
        italicButton.setSelected(italic);
        underlineButton.setSelected(underline);
        orientationButton.setSelected("vertical".equals(orientation));
        orientationButton.setSelected("vertical".equals(orientation));
        textSizeSelector.setTextSize((int) previousTextSize);
        textSizeSeekBar.setProgress((int) previousTextSize);
        opacitySeekBar.setProgress((int) (previousOpacity * 100.0F));
        opacityValueText.setText((int) (previousOpacity * 100.0F) + "");
        String text = String.format("%.1f", previousLineSpacing);
        lineSpacingValueText.setText(text);
        text = String.format("%.1f", previousLetterSpacing);
        letterSpacingValueText.setText(text);
        // Seek-bar positions come from the inverse mappings, while the labels show the stored
        // values directly.
        setRowProgress(previousLineSpacing);
        setWordProgress(previousLetterSpacing);
        this.getCurrentTypefaceInfo();
        underlineButton.setEnabled(!"vertical".equals(orientation));
        // An element inside a group hides the group-level layout and uses the edit arrangement of
        // the tabs.
        elementGroupLayout.setVisibility(element.getParentGroup() != null ? GONE : VISIBLE);
        setLayoutEditState(null != element.getParentGroup());
        // The effect list is reloaded from page 1 so its selection matches the new element.
        effectPage = 1;
        getEffectList();

    }

    @Override
    public void onTextSizeChanged(int textSize) {
        if (editElement != null) {
            editElement.applyPresetTextSize(textSize);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editElement != null) {
            String text = editable.toString();
            if (TextUtils.isEmpty(text)) {
                text = "输入文字内容";
            }
            editElement.updateText(text, true, false);
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        if (this.getVisibility() == VISIBLE) {
            layoutCallback.onKeyboardShown(DensityUtils.dp2px(160.0F), keyboardHeight);
            MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
            lp.bottomMargin = keyboardHeight;
            this.setLayoutParams(lp);
            if (state == 0 && inputExpanded) {
                this.setEditInputExpand(true);
            }
        }

    }

    @Override
    public void onKeyboardHidden(int keyboardHeight) {
        if (this.getVisibility() != VISIBLE) {
        } else {
            MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
            lp.bottomMargin = 0;
            this.setLayoutParams(lp);
            switch (state) {
                case 1:
                case 2:
                    layoutCallback.onHeightChanged(DensityUtils.dp2px(286.0F));
                    break;
                case 0:
                    layoutCallback.onHeightChanged(DensityUtils.dp2px(160.0F));
                    if (inputExpanded) {
                        setEditInputExpand(true);
                    }
                default:
                    break;
            }
        }


    }


    /**
     * Needed before setEditInputExpand(true), which measures this activity's window.
     */
    public void setParentActivity(Activity context) {
        activity = context;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        titleBar = ((ViewGroup) this.getParent()).<EditTitleBar>findViewById(R.id.title_bar);
    }


    public void setOnEditViewHideListener(OnEditViewHideListener listener) {
        this.hideListener = listener;
    }

    public void setOnInterceptEditListener(OnInterceptEditListener listener) {
        this.interceptListener = listener;
    }

    /**
     * Sets the state directly, without the tab selection and confirmation steps that onClick
     * performs.
     */
    public void setState(int state) {
        this.state = state;
        this.applyState(state);
    }

    /**
     * Fires afterTextChanged, so with a bound element the text also reaches the element.
     */
    public void setText(String text) {
        this.editText.setText(text);
    }

    /**
     * Updates the seek bar, label and selector together so the three size controls agree.
     */
    public void setTextSize(float size) {
        textSizeSeekBar.setProgress((int) size);
        textSizeValueText.setText((int) size + "");
        textSizeSelector.setTextSize((int) size);
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    public CanvasElement2 getCanvasEditTextElement() {
        return editElement;
    }

    public String getInitText() {
        return initText;
    }

    public int getState() {
        return state;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (GONE == visibility) {
            this.keyboardListener.setOnSoftKeyBoardChangeListener(null);
            scheduleReset();
            titleBar.setEnabled(true);
            this.saveElementText();
        } else if (visibility == VISIBLE) {
            state = -1;
            this.applyState(state);
            if (keyboardListener != null) {
                keyboardListener.setOnSoftKeyBoardChangeListener(this);
            }

        }

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (effectRefreshLayout == refreshLayout) {
            // Each load-more bumps only its own list's page counter. Counters go back to 1 when
            // a list is reloaded from the start.
            effectPage++;
            getEffectList();
        } else if (refreshLayout == typefaceRefreshLayout) {
            typefacePage++;
            getTypefaceList();
        }
    }

    /**
     * Called when Done closes the edit or Dismiss is pressed; the host decides how to hide the
     * panel.
     */
    public interface OnEditViewHideListener {
        void onHide();
    }

    /**
     * Returning true keeps the panel out of text input, state 0.
     */
    public interface OnInterceptEditListener {
        boolean shouldIntercept();
    }

    /**
     * Tapping a swatch opens the color picker, state 5, bound to that color's adapter position.
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {
        public ColorItemClickListener(RecyclerView rv) {
            super(rv);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int pos = vh.getAdapterPosition();
            state = 5;
            applyState(state);
            colorSelectorView2.bindColor(pos, editor, editElement);
        }
    }

    /**
     * 特效列表点击事件
     */
    class EffectItemClickListener extends OnRecyclerViewItemClickListener {

        public EffectItemClickListener(RecyclerView rv) {
            super(rv);
        }

        /**
         * Effect type 1 fetches template JSON asynchronously and applies it on success. Type 0
         * applies a default effect built from the element. Type -1 clears the effect. Types 0 and
         * -1 store template id -1. Selection and colors update at once, and type 1 refreshes
         * colors again once the JSON arrives.
         */
        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int pos = vh.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            EffectModelResponse effectModel = effectAdapter.getItem(pos);
            switch (effectModel.getEffectType()) {
                case 1: //文字模版
                    effectModel.getJsonData((success, jsonString) -> this.applyEffectResult(effectModel, success, jsonString));
                    break;
                case 0:
                    String text = TextEffectHelper.getInstance().buildDefaultEffect(editElement);
                    editor.applyTextEffect(editElement, text, 1.0F);
                    applyWordTemplate(editElement, -1, effectModel.getIsVip());
                    break;
                case -1:
                    editor.clearTextEffect(editElement);
                    editor.getTextEffect(editElement);
                    applyWordTemplate(editElement, -1, effectModel.getIsVip());
                    break;
                default:
                    break;
            }
            effectAdapter.selectModel(effectModel);
            refreshColorList();
        }

        private void applyEffectResult(EffectModelResponse effectModel, boolean success, String
                jsonData) {
            if (success) {
                editor.applyTextEffect(editElement, jsonData, 1.0F);
                refreshColorList();
                applyWordTemplate(editElement, effectModel.getWordTemplateId(), effectModel.getIsVip());
            }
        }
    }

    /**
     * 字体列表点击事件
     */
    class TypefaceItemClickListener extends OnRecyclerViewItemClickListener {
        /**
         * Most recently tapped font; a download that finishes after another font was tapped is not
         * applied.
         */
        private TypefaceResponse selected;

        public TypefaceItemClickListener(RecyclerView rv) {
            super(rv);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (position < 0) {
                return;
            }
            TypefaceResponse item = typefaceAdapter.getItem(position);
            selected = item;


            if (!(vh instanceof EditTextTypefaceAdapter.EditTextTypefaceViewHolder)) {
                return;
            }

            // A font that is already available is applied at once and the preview reloads.
            // Otherwise a download starts, unless the item is already in state 2.
            if (DesignContentManager.isTypefaceReady(item.getTTFid())) {
                ((EditTextTypefaceAdapter.EditTextTypefaceViewHolder) vh).select(true);
                editElement.setTypefaceId(item.getTTFid());
                CanvasTextContent textElement = (CanvasTextContent) editElement.getContentData();
                textElement.textFontName = item.getPsdTypefaceName();
                getCurrentTypefaceInfo();
            } else if (item.state != 2) {
                typefaceAdapter.updateState(item, 2);
                item.state = 2;
                item.downloadCall = DesignContentManager.downloadTypeface(item.getTTFid(), item.getFileUrl(), (fileName, progress, cnt, finish, error) -> {
                    // On error the item returns to state 0 and a toast shows the error text,
                    // except for "Socket closed", which ends quietly.
                    if (!TextUtils.isEmpty(error) || finish) {
                        if (!TextUtils.isEmpty(error)) {
                            typefaceAdapter.updateState(item, 0);
                            item.downloadCall = null;

                            if ("Socket closed".equals(error)) {
                                return;
                            }
                            ToastUtils.show("下载失败:" + error);

                        } else if (finish) {
                            item.downloadCall = null;
                            typefaceAdapter.updateState(item, 0);

                            // Applied only if an element is still bound and this font is still the
                            // selected one.
                            if (editElement != null && item == selected) {
                                ((EditTextTypefaceAdapter.EditTextTypefaceViewHolder) vh).select(true);
                                editElement.setTypefaceId(item.getTTFid());
                                CanvasTextContent textElement = (CanvasTextContent) editElement.getContentData();
                                textElement.textFontName = item.getPsdTypefaceName();

                                getCurrentTypefaceInfo();


                            }

                        }

                    } else {
                        // Other callbacks report progress, which is scaled by 100 before it
                        // reaches the adapter.
                        typefaceAdapter.updateProgress(item, progress * 100.0F);
                        Log.d("onDownloadTypeface", "count:" + cnt + "  progress:" + progress);
                    }
                });
            }
        }
    }
}
