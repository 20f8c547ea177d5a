/*
 * Hosts the watermark editing panel: a bar with three tabs (content, style, tile) whose editors
 * are filled from the shared EditManager singleton and whose callbacks are forwarded back to it.
 * loadAllEditors reads the current group items and selected element to seed each editor, so it
 * needs an element to be selected first. setEditEntryType then shows one editor, marks its tab and
 * resizes the bar. Edits flow one way: each editor reports a change through its listener
 * interface, and this bar turns the change into an EditManager call. Close, layout and visibility
 * events are relayed to an optional OnWatermarkEditListener.
 */
package com.dalnevel.poster.ui;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.CanvasEditElementGroup;
import com.dalnevel.poster.edit.CanvasElement;
import com.dalnevel.poster.edit.CanvasPhotoElement;
import com.dalnevel.poster.edit.model.CanvasGroupContent;
import com.dalnevel.poster.edit.model.CanvasTextContent;
import com.dalnevel.poster.api.ApiClient;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.manager.EditManager;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.StyleVipHelper;
import com.dalnevel.poster.model.TypefaceDetail;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.user.UserCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器
 */
public class WatermarkEditBar extends LinearLayout implements WatermarkContentEditView.ContentEditListener,
    WatermarkStyleEditView.OnStyleEditListener, WatermarkTileEditView.OnTileEditListener {

    /**
     * Tab labels; setEditEntryType marks only the label matching the current entry type as
     * selected.
     */
    @BindView(R.id.watermark_content_txt) TextView mContentTxtView = null;
    @BindView(R.id.watermark_style_txt) TextView mStyleTxtView = null;
    @BindView(R.id.watermark_tile_txt) TextView mTileTxtView = null;

    /**
     * One editor per tab; only the editor for the current entry type is VISIBLE, and the others
     * are GONE.
     */
    @BindView(R.id.watermark_content_edit_ctrl) WatermarkContentEditView mContentEditCtrl = null;
    @BindView(R.id.watermark_style_edit_ctrl) WatermarkStyleEditView mStyleEditCtrl = null;
    @BindView(R.id.watermark_tile_edit_ctrl) WatermarkTileEditView mTileEditCtrl = null;

    private OnWatermarkEditListener editListener = null;
    /**
     * Current tab: 0 none, 1 content, 2 style, 3 tile. onEditEntryClick compares against it, so
     * tapping the tab that is already open does nothing.
     */
    private int editEntryType = 0;

    public WatermarkEditBar(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public WatermarkEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the bar layout into this view before binding, because ButterKnife.bind looks up
        // the bound views among the inflated children.
        inflate(context, R.layout.edit_watermark_bar, this);
        ButterKnife.bind(this);
    }

    /**
     * Builds one ContentItem per group item. The text comes from the text member's
     * CanvasTextContent and the bitmap from the image member's CanvasPhotoElement, so an item may
     * carry either, both or neither. Every item starts selected. The editor's list is left
     * untouched when the manager has no group items.
     */
    private void loadContentEditors(){
        mContentEditCtrl.setContentEditListener(this);

        List<EditManager.EditItem> groupItems = EditManager.getInstance().getGroupItems();
        if (groupItems != null){
            List<WatermarkContentEditView.ContentItem> contentItems = new ArrayList<>();
            for (EditManager.EditItem item : groupItems){
                WatermarkContentEditView.ContentItem contentItem = new WatermarkContentEditView.ContentItem();
                if (item.textMember != null){
                    contentItem.text = ((CanvasTextContent)item.textMember.element.getContentData()).text;
                }
                if (item.imageMember != null){
                    contentItem.image = ((CanvasPhotoElement)item.imageMember.element).getBitmap();
                }

                contentItem.selected = true;
                contentItems.add(contentItem);
            }

            mContentEditCtrl.setContentList(contentItems);
        }
    }

    /**
     * Seeds opacity from the selected element as a percent (0.65 becomes 65). Color and font are
     * read only from the first group item's text; later items are not consulted.
     */
    private void loadStyleEditor(){
        mStyleEditCtrl.setStyleEditListener(this);

        CanvasElement element = EditManager.getInstance().getSelectedElement();
        if (element != null){
            mStyleEditCtrl.setStyleOpacity((int)(element.getOpacity() * 100));
        }

        // 原水印字体颜色
        List<EditManager.EditItem> items = EditManager.getInstance().getGroupItems();
        if (items != null && !items.isEmpty() && items.get(0).textMember != null &&  items.get(0).textMember.element != null){
            CanvasTextContent textContent = (CanvasTextContent) items.get(0).textMember.element.getContentData();
            // 旧字体颜色可能不存在
            if(textContent.textColour != null && TextUtils.equals("solid", textContent.textColour.type) && !textContent.textColour.colors.isEmpty()) {
                mStyleEditCtrl.setOldStyleColor(textContent.textColour.colors.get(0));
            }

            // Falls back to this font name when the text has none, so a typeface is always
            // requested once a first item with text exists.
            String typefaceName = "SourceHanSansSC-Regular";
            if (!TextUtils.isEmpty(textContent.textFontName)){
                typefaceName = textContent.textFontName;
            }
            // The typeface preview is filled asynchronously. Only a successful response with a
            // non-null result reaches the style editor; an error or failure leaves the previous
            // preview in place.
            ApiClient.getInstance().getTypeface(typefaceName).subscribe(new ResponseSubscriber<BaseResponse<TypefaceDetail>>(){
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                }

                @Override
                public void onResponse(BaseResponse<TypefaceDetail> response) {
                    if (response != null && response.isSucceed()){
                        TypefaceDetail typefaceDetail = response.getResult();
                        if (typefaceDetail != null){
                            mStyleEditCtrl.setStyleTypeface(typefaceDetail);
                        }
                    }
                }
            });
        }

    }

    /**
     * Resets the tile editor's scroll and mirrors the selected group's repeat settings into it,
     * scaling fractions to integer percents (scale 0.35 becomes 35). When there are no repeat
     * parameters, the controls show 50, 50 and 0. The cast assumes the selected element holds
     * CanvasGroupContent.
     */
    private void loadTileEditor(){
        mTileEditCtrl.setTileEditListener(this);
        mTileEditCtrl.scrollToTop();

        CanvasElement element = EditManager.getInstance().getSelectedElement();
        if (element != null){
            CanvasGroupContent groupContent = (CanvasGroupContent) element.getContentData();
            // Tiling counts as enabled only when the group mode is exactly "repeat".
            mTileEditCtrl.setTileEnable(TextUtils.equals("repeat", groupContent.mode));
            mTileEditCtrl.setTileSizeScale(groupContent.repeatParam != null ? (int)(groupContent.repeatParam.scale * 100) : 50);
            mTileEditCtrl.setTileSpacing(groupContent.repeatParam != null ? (int)(groupContent.repeatParam.spacing * 100) : 50);
            mTileEditCtrl.setTileCrisscross(groupContent.repeatParam != null ? (int)(groupContent.repeatParam.crisscross * 100) : 0);
            // Rotation is passed as whole degrees, and any fraction is truncated.
            mTileEditCtrl.setTileRotate((int)groupContent.rotate);
        }

    }

    @Override
    public void onContentEdited(int position, String content) {
        EditManager.getInstance().updateContent(position, content);
    }

    @Override
    public void onContentRemoved(int position) {
        EditManager.getInstance().removeContent(position);
    }

    @Override
    public void onTileSizeChanged(float scale) {
        EditManager.getInstance().setTileSizeScale(scale);
    }

    @Override
    public void onTileCrisscrossChanged(float crisscross) {
        EditManager.getInstance().setTileCrisscross(crisscross);
    }

    /**
     * The manager is told first. The group's mode is read back afterwards, so the mask chosen
     * below depends on the mode as it stands after setTileEnabled has run.
     */
    @Override
    public void onTileEnableChanged(boolean tileEnable) {
        EditManager.getInstance().setTileEnabled(tileEnable);
        // 启用平铺且尚无平铺参数时，用当前控件的参数初始化
        CanvasEditElementGroup group = EditManager.getInstance().getSelectedElement();
        CanvasGroupContent content = (CanvasGroupContent)group.getContentData();
        if(tileEnable && content.repeatParam == null) {
            // The controls hold percents, so 50 becomes 0.5 here, the inverse of the scaling in
            // loadTileEditor.
            group.setGroupRepeatParam(mTileEditCtrl.getTileSizeScale() / 100f,
                    mTileEditCtrl.getTileSpacing() / 100f, mTileEditCtrl.getTileCrisscross() / 100f);
        }
        // A vip flag of 1 in the group's custom data, seen by a user who is not a member, puts a
        // mask over the group. The drawable depends on whether the mode is normal or repeat. Any
        // other mode keeps the current top view but still re-renders.
        int vipFlag = StyleVipHelper.getVipFlag(group.getCustomData());
        // 非会员使用会员水印时，按模式显示蒙版
        if(!UserCache.getInstance().isVip() && 1 == vipFlag) {
            if(TextUtils.equals("normal", content.mode)) {  //平铺之前的蒙版
                group.setCustomTopView(new CustomTopView(getContext(), R.drawable.alpha_img_vip_mask_for_water_normal));
            }
            else if(TextUtils.equals("repeat", content.mode)) { //平铺蒙版
                group.setCustomTopView(new CustomTopView(getContext(), R.drawable.alpha_img_vip_mask));
            }
            // Re-renders so the new top view appears on the canvas.
            group.renderEditView();
        }
    }

    @Override
    public void onTileRotateChanged(float rotate) {
        EditManager.getInstance().setTileRotate(rotate);
    }

    @Override
    public void onOpacityChanged(float opacity) {
        EditManager.getInstance().setOpacity(opacity);
    }

    @Override
    public void onColorChanged(String color) {
        EditManager.getInstance().setColor(color);
    }

    @Override
    public void onTileSpacingChanged(float spacing) {
        EditManager.getInstance().setTileSpacing(spacing);
    }

    @Override
    public void onTypefaceFileChanged(String typefaceFileName) {
        EditManager.getInstance().setTypefaceFile(typefaceFileName);
    }

    @Override
    public void onContentSelected(int position, String text, Bitmap bitmap) {
        EditManager.getInstance().selectContent(position, text, bitmap);
    }

    /**
     * Seeds all three editors from EditManager. The three loaders are called only from here, so
     * this must run again whenever the edited element changes.
     */
    public void loadAllEditors(){
        loadContentEditors();
        loadStyleEditor();
        loadTileEditor();
    }

    /**
     * Callbacks to the host for the close button and for every layout pass and visibility change
     * of the bar.
     */
    public interface OnWatermarkEditListener{
        void onCloseRequested();
        void onLayoutChanged(boolean changed, int l, int t, int r, int b);
        void onVisibilityChange(int visibility);
    }

    @OnClick(R.id.edit_watermark_close)
    public void onCloseClick(View view){
        // Hides the bar before telling the listener, so the bar is already gone when
        // onCloseRequested runs.
        setVisibility(GONE);
        if (editListener != null){
            editListener.onCloseRequested();
        }
    }

    public void setOnWatermarkEditListener(OnWatermarkEditListener listener){
        editListener = listener;
    }

    @OnClick({R.id.watermark_content_txt, R.id.watermark_style_txt, R.id.watermark_tile_txt})
    public void onEditEntryClick(View view){
        // Maps the tapped tab to its entry type. Because repeated taps on the open tab are
        // ignored, no tab tap ever returns the bar to type 0.
        int requestType = 0;
        // 三个类型
        if (R.id.watermark_content_txt == view.getId()){
            requestType = 1;
        }
        else if (R.id.watermark_style_txt == view.getId()){
            requestType = 2;
        }
        else if (R.id.watermark_tile_txt == view.getId()){
            requestType = 3;
        }

        if (editEntryType != requestType){
            setEditEntryType(requestType);
        }
    }

    /**
     * Relays every layout pass with the bar's bounds, including passes where nothing changed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (editListener != null){
            editListener.onLayoutChanged(changed, l, t, r, b);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (editListener != null){
            editListener.onVisibilityChange(visibility);
        }
    }

    /**
     * Type 0 hides all three editors and sets the bar to 60dp. Types 1 to 3 show the matching
     * editor and use 275dp. Values outside 0..3 hide every editor but still get the tall height.
     */
    public void setEditEntryType(int type){
        editEntryType = type;
        mContentTxtView.setSelected(1 == type);
        mContentEditCtrl.setVisibility(1 == type ? VISIBLE : GONE);
        mStyleTxtView.setSelected(2 == type);
        mStyleEditCtrl.setVisibility(2 == type ? VISIBLE : GONE);
        mTileTxtView.setSelected(3 == type);
        mTileEditCtrl.setVisibility(3 == type ? VISIBLE : GONE);

        // When the tile tab opens, only rotation is re-read from the selected group; the other
        // tile controls keep what loadTileEditor set.
        if (3 == type){
            CanvasElement element = EditManager.getInstance().getSelectedElement();
            if (element != null){
                CanvasGroupContent groupContent = (CanvasGroupContent) element.getContentData();
                mTileEditCtrl.setTileRotate((int)groupContent.rotate);
            }
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // The bar has no layout params until it is added to a parent, and until then the height
        // change is skipped.
        if (params != null){
            if (0 == type){
                params.height = DensityUtils.dpToPx(60);
            }
            else{
                params.height = DensityUtils.dpToPx(275);
            }

            setLayoutParams(params);
        }
    }

    /**
     * Each editor gets the activity. The style editor anchors its color and typeface popups to
     * this activity's window.
     */
    public void setParentActivity(Activity activity) {
        mContentEditCtrl.setParentActivity(activity);
        mStyleEditCtrl.setParentActivity(activity);
        mTileEditCtrl.setParentActivity(activity);
    }
}
