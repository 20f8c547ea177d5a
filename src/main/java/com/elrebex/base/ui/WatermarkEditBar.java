/*
 * Hosts the watermark edit bar: a row of content, style and tile tabs, a close button, and the
 * three panels those tabs open. refreshEditViews copies the current state of the
 * WatermarkController singleton into the panels, and the bar then registers itself as each panel's
 * listener so that every edit is passed straight back to the controller. setEditEntryType picks
 * the visible tab and panel and resizes the bar, collapsed when no tab is chosen and expanded when
 * one is. Layout passes, visibility changes and close taps go out through OnWatermarkEditListener.
 * setParentActivity should be called before the panels open popups.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.editor.WatermarkController;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.WatermarkUtils;

import java.util.ArrayList;
import java.util.List;

import com.elrebex.base.util.WatermarkView;

public class WatermarkEditBar extends LinearLayout implements View.OnClickListener,
        WatermarkContentEditView.ContentEditListener, WatermarkStyleEditView.StyleEditListener,
        WatermarkTileEditView.TileEditListener {
    /**
     * Fallback font name for the typeface lookup in initStyleEdit when the first slot's text
     * carries no font name.
     */
    public final String defaultTypefaceName = "SourceHanSansSC-Regular";

    private TextView contentTab;
    private TextView styleTab;
    private TextView tileTab;
    private WatermarkContentEditView contentEditView;
    private WatermarkStyleEditView styleEditView;
    private WatermarkTileEditView tileEditView;
    private Activity activity = null;
    private OnWatermarkEditListener listener = null;
    /**
     * Only setEditEntryType writes this value. onClick compares against it so that tapping the tab
     * that is already open does not apply it again.
     */
    private int editEntryType = 0; //0=null 1=content 2=style 3=repeat

    public WatermarkEditBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout has to be inflated into this bar before the findViewById lookups below, or
        // they return null.
        inflate(context, R.layout.view_watermark_edit, this);

        this.contentTab = findViewById(R.id.txt_watermark_edit_content);
        this.styleTab = findViewById(R.id.txt_watermark_edit_style);
        this.tileTab = findViewById(R.id.txt_watermark_edit_tile);

        this.contentEditView = findViewById(R.id.ctrl_watermark_content_edit);
        this.styleEditView = findViewById(R.id.ctrl_watermark_style_edit);
        this.tileEditView = findViewById(R.id.ctrl_watermark_tile_edit);

        this.contentTab.setOnClickListener(this);
        this.styleTab.setOnClickListener(this);
        this.tileTab.setOnClickListener(this);

        // The close button is not kept in a field, so onClick recognizes it by its id alone.
        findViewById(R.id.imgv_watermark_edit_close).setOnClickListener(this);
    }

    // 内容
    private void initContentEdit() {
        this.contentEditView.setContentEditListener(this);

        // One ContentItem is built per controller slot in slot order, so list index and slot index
        // match for the index-based callbacks below. A slot missing its text or icon member leaves
        // that field of the item unset. A null slot list leaves the panel's earlier list in place.
        List<WatermarkController.MemberSlot> slots = WatermarkController.getInstance().getSlots();
        if (slots != null) {
            List<WatermarkContentEditView.ContentItem> items = new ArrayList<>();
            for (WatermarkController.MemberSlot slot : slots) {
                WatermarkContentEditView.ContentItem item = new WatermarkContentEditView.ContentItem();
                if (slot.textMember != null) {
                    // This cast assumes that a text member's content data is always a
                    // CanvasTextContent.
                    item.text = ((CanvasTextContent) slot.textMember.element.getContentData()).text;
                }
                if (slot.iconMember != null) {
                    item.bitmap = ((PhotoEditElement) slot.iconMember.element).getContentBitmap();
                }
                item.enabled = true;
                items.add(item);
            }
            this.contentEditView.setContentList(items);
        }
    }

    // 外观
    private void initStyleEdit() {
        styleEditView.setStyleEditListener(this);

        EditElement element = WatermarkController.getInstance().getGroup();
        if (element != null) {
            // The group opacity is a fraction and the panel works in percent, so 0.75 becomes 75;
            // the int cast truncates, so 0.559 becomes 55.
            this.styleEditView.setStyleOpacity((int) (element.getOpacity() * 100));
        }

        List<WatermarkController.MemberSlot> slots = WatermarkController.getInstance().getSlots();
        if (slots != null && !slots.isEmpty()) {
            // Only the first slot's text decides the colour and font shown in the style panel; the
            // other slots are not read.
            if (slots.get(0).textMember != null && slots.get(0).textMember.element != null) {
                CanvasTextContent textContent = (CanvasTextContent) slots.get(0).textMember.element.getContentData();
                // Only a "solid" colour with at least one entry seeds the custom colour picker. A
                // gradient or an empty list leaves the panel's previous colour as it was.
                if (textContent.textColour != null && TextUtils.equals("solid", textContent.textColour.type)) {
                    if (!textContent.textColour.colors.isEmpty()) {
                        this.styleEditView.setOldStyleColor(textContent.textColour.colors.get(0));
                    }
                }
                String typefaceName = TextUtils.isEmpty(textContent.textFontName) ? defaultTypefaceName : textContent.textFontName;
                // The font preview is fetched asynchronously. Only a successful response with a
                // non-null result updates the panel, so on failure the previous preview stays in
                // place. onCompleted and onError only defer to the base subscriber.
                ApiManager.getInstance().getTypefaceDetail(typefaceName)
                        .subscribe(new ResponseSubscriber<BaseResponse<TypefaceDetail>>() {
                            @Override
                            public void onResponse(BaseResponse<TypefaceDetail> response) {
                                if (response != null && response.isSucceed()) {
                                    final TypefaceDetail typefaceDetail = response.getResult();
                                    if (typefaceDetail != null) {
                                        styleEditView.setStyleTypeface(typefaceDetail);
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
        }
    }

    // 重复
    private void initTileEdit() {
        this.tileEditView.setTileEditListener(this);
        // Each refresh scrolls the tile panel back to its first control.
        this.tileEditView.scrollToTop();
        EditElement element = WatermarkController.getInstance().getGroup();
        if (element != null) {
            CanvasGroupContent groupContent = (CanvasGroupContent) element.getContentData();
            // Tiling shows as on only when the group mode is exactly "repeat".
            this.tileEditView.setTileEnable(TextUtils.equals("repeat", groupContent.mode));
            // Stored fractions become percents for the panel, and defaults of 50, 50 and 0 apply
            // when there are no repeat parameters. For example, scale 1.2 gives 120, while 0.1
            // gives 10, which the panel raises to its minimum of 20.
            this.tileEditView.setTileSizeScale(groupContent.repeatParam != null ? (int) (groupContent.repeatParam.scale * 100) : 50);
            this.tileEditView.setTileSpacing(groupContent.repeatParam != null ? (int) (groupContent.repeatParam.spacing * 100) : 50);
            this.tileEditView.setTileCrisscross(groupContent.repeatParam != null ? (int) (groupContent.repeatParam.crisscross * 100) : 0);
            // Rotation is truncated to whole degrees, and the panel reduces it modulo 360.
            this.tileEditView.setTileRotate((int) groupContent.rotate);
        }
    }

    @Override
    public void onSlotTextChanged(int index, String text) {
        // The content callbacks pass the slot index straight through, so it must match the order
        // built in initContentEdit.
        WatermarkController.getInstance().setSlotText(index, text);
    }

    @Override
    public void onSlotInserted(int index, String text, Bitmap bitmap) {
        WatermarkController.getInstance().insertSlot(index, text, bitmap);
    }

    @Override
    public void onSlotRemoved(int index) {
        WatermarkController.getInstance().removeSlot(index);
    }

    @Override
    public void onColorChanged(String color) {
        WatermarkController.getInstance().setSolidColour(color);
    }

    @Override
    public void onOpacityChanged(float opacity) {
        WatermarkController.getInstance().setOpacity(opacity);
    }

    @Override
    public void onTypefaceChanged(String typefaceFileName, String psdTypefaceName) {
        WatermarkController.getInstance().setSlotFont(typefaceFileName, psdTypefaceName);
    }

    @Override
    public void onTileEnabledChanged(boolean enabled) {
        // The controller switches repeat mode first. When enabling with no parameters yet, the
        // panel's current percents are stored as fractions, so 100, 50 and 0 become 1.0, 0.5 and
        // 0.0.
        WatermarkController.getInstance().setRepeatEnabled(enabled);

        // getGroup is dereferenced here without the null check the other methods make.
        final CanvasEditElementGroup group = WatermarkController.getInstance().getGroup();
        final CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        if (enabled && groupContent.repeatParam == null) {
            group.setGroupRepeatParam(tileEditView.getTileSizeScale() / 100f, tileEditView.getTileSpacing() / 100f, tileEditView.getTileCrisscross() / 100f);
        }
        // 非VIP用户按平铺模式更新顶部水印视图
        final int vipFlag = WatermarkUtils.parseVipFlag(group.getCustomData());
        if (!UserCache.getInstance().isVip() && 1 == vipFlag) {
            // The top view follows the mode as it stands after the toggle. Any other mode keeps
            // the current top view, but the group is still re-rendered.
            if (TextUtils.equals("normal", groupContent.mode)) {
                group.setCustomTopView(new WatermarkView(getContext(), R.drawable.bg_watermark2));
            } else if (TextUtils.equals("repeat", groupContent.mode)) {
                group.setCustomTopView(new WatermarkView(getContext(), R.drawable.bg_watermark));
            }
            group.renderEditView();
        }
    }

    @Override
    public void onTileSizeChanged(float scale) {
        // The scale arrives already as a fraction; a panel value of 100 arrives as 1.0.
        WatermarkController.getInstance().setRepeatScale(scale);
    }

    @Override
    public void onTileSpacingChanged(float spacing) {
        WatermarkController.getInstance().setRepeatSpacing(spacing);
    }

    @Override
    public void onTileCrisscrossChanged(float crisscross) {
        WatermarkController.getInstance().setRepeatCrisscross(crisscross);
    }

    @Override
    public void onTileRotateChanged(float rotate) {
        // Unlike the other tile values, rotation arrives as whole degrees rather than as a
        // fraction.
        WatermarkController.getInstance().setRotation(rotate);
    }

    /**
     * The activity is handed on to every panel; the style panel needs it to show its colour and
     * typeface popups.
     */
    public void setParentActivity(Activity activity) {
        this.activity = activity;
        this.contentEditView.setParentActivity(activity);
        this.styleEditView.setParentActivity(activity);
        this.tileEditView.setParentActivity(activity);
    }

    public void refreshEditViews() {
        // Each step also re-registers this bar as the matching panel's listener.
        initContentEdit();
        initStyleEdit();
        initTileEdit();
    }

    public void setOnWatermarkEditListener(OnWatermarkEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.txt_watermark_edit_content == id) {
            // Tapping the tab that is already selected changes nothing.
            if (1 != editEntryType) {
                setEditEntryType(1);
            }
        } else if (R.id.txt_watermark_edit_style == id) {
            if (2 != editEntryType) {
                setEditEntryType(2);
            }
        } else if (R.id.txt_watermark_edit_tile == id) {
            if (3 != editEntryType) {
                setEditEntryType(3);
            }
        } else if (R.id.imgv_watermark_edit_close == id) {
            // The bar is hidden before the listener is told. If visibility actually changes,
            // onVisibilityStateChanged reaches the listener ahead of onCloseClicked.
            setVisibility(GONE);
            if (this.listener != null) {
                this.listener.onCloseClicked();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener is called on every layout pass, including passes where changed is false.
        super.onLayout(changed, l, t, r, b);
        if (this.listener != null) {
            this.listener.onLayoutChanged(changed, l, t, r, b);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // This also runs when an ancestor changes visibility, so the value passed on belongs to
        // changedView, which may not be this bar.
        super.onVisibilityChanged(changedView, visibility);
        if (this.listener != null) {
            this.listener.onVisibilityStateChanged(visibility);
        }
    }

    public void setEditEntryType(int entryType) {
        // Entry type 0 deselects every tab and hides every panel.
        this.editEntryType = entryType;

        // When the controller reports an invalid content count, the content tab and the content
        // panel are both hidden.
        if (!WatermarkController.getInstance().isContentNumValid()) {
            // With the content tab hidden, entry type 1 leaves all three panels hidden.
            this.contentTab.setVisibility(View.GONE);
            this.contentEditView.setVisibility(View.GONE);
        } else {
            this.contentTab.setVisibility(View.VISIBLE);
            this.contentTab.setSelected(1 == editEntryType);
            this.contentEditView.setVisibility(1 == editEntryType ? View.VISIBLE : View.GONE);
        }

        this.styleTab.setSelected(2 == editEntryType);
        this.styleEditView.setVisibility(2 == editEntryType ? View.VISIBLE : View.GONE);

        this.tileTab.setSelected(3 == editEntryType);
        this.tileEditView.setVisibility(3 == editEntryType ? View.VISIBLE : View.GONE);

        // Opening the tile tab re-reads only the rotation from the group; the other tile values
        // keep what initTileEdit last set.
        if (3 == editEntryType) {
            final EditElement element = WatermarkController.getInstance().getGroup();
            if (element != null) {
                CanvasGroupContent groupContent = (CanvasGroupContent) element.getContentData();
                this.tileEditView.setTileRotate((int) groupContent.rotate);
            }
        }

        // The bar is 60dp tall for entry type 0 and 275dp for any other value. It is not resized
        // while it has no layout params yet.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            if (entryType == 0) {
                params.height = DisplayUtils.dpToPx(60);
            } else {
                params.height = DisplayUtils.dpToPx(275);
            }
            setLayoutParams(params);
        }
    }

    /**
     * Implemented by the host screen, which receives this bar's layout, visibility and close
     * events.
     */
    public interface OnWatermarkEditListener {
        void onLayoutChanged(boolean changed, int l, int t, int r, int b);

        void onVisibilityStateChanged(int visibility);

        void onCloseClicked();
    }
}
