/*
 * Lets the user preview, then confirm, resizing the current design canvas to a new width and
 * height in a tall bottom sheet. show passes in the editor, whose background and content are
 * captured as bitmaps at once, plus the target size in both units. Once the views exist, a delayed
 * resetLayoutSelection builds the alignment spinner options. Each spinner selection then
 * recomputes the transform from the canvas model, scales it into the preview and renders the
 * bitmaps. Drags in the preview write the offsets back, the smart-adaptation checkbox switches
 * layoutMode and rebuilds the options, and confirm applies the stored scale and offsets to the
 * editor and saves the content.
 */
package com.elrebex.base.ui.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.DesignAdjustSizePreviewView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;

/**
 * 调整画布大小dialog
 */
public class DesignAdjustSizeDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        DesignAdjustSizePreviewView.OnAdjustTransformListener, AdapterView.OnItemSelectedListener
{
    private View rootView;
    private DesignAdjustSizePreviewView previewView;
    private View highlightView;
    private LinearLayout udGuideLayout;
    private LinearLayout lrGuideLayout;
    private CheckBox smartAdaptationCheckBox;
    private Spinner adjustSpinner;
    private ConstraintLayout startConvertLayout;

    // 当前的画布
    private CanvasEditController editor;
    // 设置属性
    private int sizeUnit = EditContent.SIZE_UNIT_PX;
    /**
     * width and height are the values passed to changeCanvasSize and the only ones that drive the
     * preview. mmWidth and mmHeight are only copied onto the content on confirm.
     */
    private int width;
    private int height;
    private int mmWidth;
    private int mmHeight;

    // 背景图
    private Bitmap bgBitmap;
    // 画布图
    private Bitmap contentBitmap;
    // 布局模式，勾选智能适配时为1
    private int layoutMode;
    // 位置
    private int layoutPosition;

    /**
     * Scale and offsets that place the old content inside the new canvas, in target-size units.
     * They are filled from getAdjustTransform, the offsets are then overwritten by preview drags,
     * and confirmResize uses them as they stand.
     */
    private float adjustScale;
    private float adjustOffsetX;
    private float adjustOffsetY;
    private AlphaAnimation highlightAnim = null;
    /**
     * lrGuideShown records that the highlight has played in full mode, and udGuideShown records
     * the same for smart mode. Each plays at most once per dialog instance.
     */
    private boolean lrGuideShown = false;
    private boolean udGuideShown = false;

    /**
     * Returns without showing if fragmentManager or editor is null. The editor is set first, so
     * its bitmaps are captured before the dialog's views exist.
     */
    public static void show(FragmentManager fragmentManager, CanvasEditController editor, int sizeUnit, int width, int height, int mmWidth, int mmHeight)
    {
        if(fragmentManager == null || editor == null)
        {
            return;
        }
        DesignAdjustSizeDialog dialog = new DesignAdjustSizeDialog();
        dialog.setEditor(editor);
        dialog.setSizeUnit(sizeUnit);
        dialog.setSizeParams(width, height, mmWidth, mmHeight);
        dialog.show(fragmentManager, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 90% of the screen; for example, a 2000px screen gives 1800px.
        lp.height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.9f);
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_design_adjust_size, container, false);
        previewView = rootView.findViewById(R.id.customv_adjust_preview);
        highlightView = rootView.findViewById(R.id.view_highlight_anim);
        udGuideLayout = rootView.findViewById(R.id.llayout_ud_adjust_guide);
        lrGuideLayout = rootView.findViewById(R.id.llayout_lr_adjust_guide);

        smartAdaptationCheckBox = rootView.findViewById(R.id.cb_smart_adaptation);
        adjustSpinner = rootView.findViewById(R.id.spinner_adjust);
        startConvertLayout = rootView.findViewById(R.id.clayout_start_convert);
        lrGuideLayout.setOnClickListener(this);
        udGuideLayout.setOnClickListener(this);

        startConvertLayout.setOnClickListener(this);
        rootView.findViewById(R.id.imgv_takeback).setOnClickListener(this);

        smartAdaptationCheckBox.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // Defaults are smart fill and centre alignment, which match spinner position 1 selected
        // later by resetLayoutSelection.
        layoutMode = CanvasModel.ADJUST_FILL_TYPE_SMART;
        layoutPosition = CanvasModel.ADJUST_ALIGN_TYPE_CENTER;

        previewView.setOnAdjustTransformListener(this);
        adjustSpinner.setOnItemSelectedListener(this);

        // Fades the highlight from 0.6 alpha to 0 over 500ms. With two reverse repeats it runs
        // three passes (out, in, out), and fillAfter keeps it fully transparent at the end.
        highlightAnim = new AlphaAnimation(0.6f, 0f);
        highlightAnim.setDuration(500);
        highlightAnim.setRepeatCount(2);
        highlightAnim.setRepeatMode(Animation.REVERSE);
        highlightAnim.setFillAfter(true);

        // 延迟初始化调整选项
        view.postDelayed(() -> { if(isAdded()) resetLayoutSelection(); }, 200);
    }

    /**
     * 初始化画布调整spinner数据
     */
    private void updateSpinnerOptions()
    {
        // Skips when the editor is missing or the target size is not positive, which avoids
        // division by zero in the ratio checks below.
        if(editor == null || width <= 0 || height <= 0)
        {
            return;
        }

        // Aspect ratios that differ by at least 0.03 count as changed. For example, a 1000x1000
        // canvas (1.0) resized to 1000x1050 (about 0.952) differs by 0.048, so it counts.
        float oldRatio = (float) editor.getCanvasWidth() / editor.getCanvasHeight();
        float newRatio = (float) width / height;
        // 判断比例是否改变
        boolean ratioChanged = Math.abs(oldRatio - newRatio) >= 0.03f ? true : false;

        List<String> adjustOptions = null;
        // 宽度方向的缩放比例是否大于高度方向
        boolean topBottomAdjust = (float) editor.getCanvasWidth() / width > (float) editor.getCanvasHeight() / height;
        // topBottomAdjust is true when the old-to-new width ratio exceeds the height ratio; for
        // example, 1000x1000 to 500x1000 gives 2.0 against 1.0. Smart adaptation inverts it. True
        // gives left/centre/right options and the left-right guide, and false gives
        // top/centre/bottom and the up-down guide.
        if(smartAdaptationCheckBox.isChecked())
        {
            topBottomAdjust = !topBottomAdjust;
        }
        if(topBottomAdjust)
        {
            adjustOptions = Arrays.asList(getString(R.string.layout_left), getString(R.string.layout_center), getString(R.string.layout_right));
            udGuideLayout.setVisibility(View.GONE);
            // Each guide appears at most once per user, and only when the aspect ratio really
            // changed, because its preference flag is cleared as soon as it is shown.
            if(ratioChanged && PreferenceUtils.getUserBoolean("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", true))
            {
                lrGuideLayout.setVisibility(View.VISIBLE);
                PreferenceUtils.putUserBoolean("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", false);
            }
            else
            {
                lrGuideLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            adjustOptions = Arrays.asList(getString(R.string.layout_top), getString(R.string.layout_center), getString(R.string.layout_bottom));
            lrGuideLayout.setVisibility(View.GONE);
            if(ratioChanged && PreferenceUtils.getUserBoolean("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", true))
            {
                udGuideLayout.setVisibility(View.VISIBLE);
                PreferenceUtils.putUserBoolean("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", false);
            }
            else
            {
                udGuideLayout.setVisibility(View.GONE);
            }
        }

        // Setting a new adapter replaces the option labels, and resetLayoutSelection then selects
        // position 1, the centre.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.item_spinner_adjust_stage_size, adjustOptions);
        adjustSpinner.setAdapter(arrayAdapter);
    }

    /**
     * 初始化传入的画布数据
     */
    public void setEditor(CanvasEditController editor)
    {
        // Captures the background and content bitmaps immediately, so the preview shows the canvas
        // as it was when the dialog was built and ignores later edits.
        this.editor = editor;
        if(editor != null)
        {
            bgBitmap = editor.captureBackground(true);
            contentBitmap = editor.captureContentView();
        }
    }

    /**
     * 确认调整画布大小
     */
    public void confirmResize()
    {
        // Non-VIP users are sent to the VIP page, and the canvas is left unchanged while the
        // dialog stays open.
        if(!UserCache.getInstance().isVip())
        {
            NavigationUtils.openVipDefault(requireContext(), "vippage_design_detail_pop_resize");
            return;
        }

        if(editor != null)
        {
            // Applies the scale and offsets last computed by applyPreviewLayout or adjusted by
            // onTransformChanged, then copies the new size and unit onto the current content and
            // saves it.
            editor.changeCanvasSize(width, height, adjustScale, adjustOffsetX, adjustOffsetY, true);
            EditContent editContent = DesignEditManager.getInstance().getCurrentContent();
            if(editContent != null)
            {
                editContent.sizeUnit = sizeUnit;
                editContent.width = width;
                editContent.height = height;
                editContent.mmWidth = mmWidth;
                editContent.mmHeight = mmHeight;
                editContent.saveToDB();
            }
        }
        // Event code 11 is sent whether or not the editor was set, and the dialog then closes.
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 11);
        dismissAllowingStateLoss();
    }

    public void setSizeUnit(int unit)
    {
        this.sizeUnit = unit;
    }

    public void setSizeParams(int width, int height, int mmWidth, int mmHeight)
    {
        this.width = width;
        this.height = height;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
    }

    /**
     * 选项改变
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions 0, 1 and 2 map to left-or-top, centre and right-or-bottom in both option sets,
        // so the axis comes only from the labels shown.
        if(position == 0)
        {
            layoutPosition = CanvasModel.ADJUST_ALIGN_TYPE_LEFT_OR_TOP;
        }
        else if(1 == position)
        {
            layoutPosition = CanvasModel.ADJUST_ALIGN_TYPE_CENTER;
        }
        else if(2 == position)
        {
            layoutPosition = CanvasModel.ADJUST_ALIGN_TYPE_RIGHT_OR_BOTTOM;
        }

        applyPreviewLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * 应用预览布局
     */
    private void applyPreviewLayout()
    {
        // Needs the canvas model and a positive target size. The preview also has to be laid out,
        // because a zero preview width or height makes previewScale zero.
        if(editor == null || editor.getCanvasModel() == null || width <= 0 || height <= 0)
        {
            return;
        }

        float[] adjustTransform = this.editor.getCanvasModel().getAdjustTransform(layoutMode, layoutPosition, width, height);
        adjustScale = adjustTransform[0];
        adjustOffsetX = adjustTransform[1];
        adjustOffsetY = adjustTransform[2];
        int previewRenderWidth = previewView.getWidth();
        int previewRenderHeight = previewView.getHeight();
        // Fits the target size inside the preview area. For example, a 900x1200 preview and a
        // 1000x1000 target give min(0.9, 1.2) = 0.9, so the preview becomes 900x900.
        float previewScale = Math.min((float) previewRenderWidth / width, (float) previewRenderHeight / height);
        float renderWidth = width * previewScale;
        float renderHeight = height * previewScale;

        ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
        layoutParams.width = (int) renderWidth;
        layoutParams.height = (int) renderHeight;
        previewView.setLayoutParams(layoutParams);

        // 渲染背景图
        if(bgBitmap != null && bgBitmap.getWidth() > 0 && bgBitmap.getHeight() > 0)
        {
            // 计算缩放的比例
            float bitmapScale = Math.max(renderWidth / bgBitmap.getWidth(), renderHeight / bgBitmap.getHeight());
            // 计算平移
            float bitmapTransX = (renderWidth - bgBitmap.getWidth() * bitmapScale) / 2;
            float bitmapTransY = (renderHeight - bgBitmap.getHeight() * bitmapScale) / 2;
            // The background is scaled to cover the preview and is centred. For example, an
            // 1800x900 bitmap in a 900x900 preview scales by max(0.5, 1.0) = 1.0 and shifts x by
            // (900-1800)/2 = -450.
            Matrix matrix = new Matrix();
            matrix.postScale(bitmapScale, bitmapScale);
            matrix.postTranslate(bitmapTransX, bitmapTransY);
            Bitmap background = ImageUtil.renderToSize(bgBitmap, (int) renderWidth, (int) renderHeight, matrix);

            previewView.setBackgroundBitmap(background);
        }

        if(contentBitmap != null && contentBitmap.getWidth() > 0 && contentBitmap.getHeight() > 0)
        {
            // Converts the canvas adjust scale into a bitmap scale for the preview. For example,
            // adjustScale 0.5, previewScale 0.9 and editor scale 1.5 give 0.5*0.9/1.5 = 0.3.
            float adjustScale = this.adjustScale * previewScale / editor.getScale();
            // 缩放画布
            Bitmap scaleContentBitmap = ImageUtil.resizeBitmap(contentBitmap, adjustScale, adjustScale);
            previewView.setContentBitmap(scaleContentBitmap);

            // The bitmap is already scaled, so the view gets scale 1 and only the offsets,
            // converted into preview pixels.
            previewView.setTransform(1.0f, adjustOffsetX * previewScale, adjustOffsetY * previewScale);

            // 每种布局模式首次预览时播放高亮动画
            if((layoutMode == CanvasModel.ADJUST_FILL_TYPE_FULL && !lrGuideShown) || (CanvasModel.ADJUST_FILL_TYPE_SMART == layoutMode && !udGuideShown))
            {
                // The highlight is sized to the scaled content bitmap, so it flashes over the area
                // the content fills.
                highlightView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams highlightParams = highlightView.getLayoutParams();
                highlightParams.width = scaleContentBitmap.getWidth();
                highlightParams.height = scaleContentBitmap.getHeight();
                highlightView.setLayoutParams(highlightParams);
                if(highlightAnim != null)
                {
                    highlightView.startAnimation(highlightAnim);
                }
                if(layoutMode == CanvasModel.ADJUST_FILL_TYPE_FULL)
                {
                    lrGuideShown = true;
                }
                if(CanvasModel.ADJUST_FILL_TYPE_SMART == layoutMode)
                {
                    udGuideShown = true;
                }
            }
            else
            {
                highlightView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTransformChanged(float lastTransX, float lastTransY)
    {
        if(width <= 0 || height <= 0)
        {
            return;
        }

        // Converts the dragged preview offset back into target-size units using the same
        // previewScale as applyPreviewLayout. For example, 45 preview pixels at scale 0.9 becomes
        // 50.
        float previewScale = Math.min((float) previewView.getWidth() / width, (float) previewView.getHeight() / height);
        adjustOffsetX = lastTransX / previewScale;
        adjustOffsetY = lastTransY / previewScale;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Picks the fill mode from the checkbox, then rebuilds the options and selects the centre
        // again. The preview is redrawn when the spinner reports that selection.
        layoutMode = smartAdaptationCheckBox.isChecked() ? CanvasModel.ADJUST_FILL_TYPE_SMART : CanvasModel.ADJUST_FILL_TYPE_FULL;
        resetLayoutSelection();
    }

    private void resetLayoutSelection()
    {
        updateSpinnerOptions();
        // Position 1 is the centre in both option sets.
        adjustSpinner.setSelection(1);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Tapping a guide only hides it, since its preference flag was already cleared when it
        // appeared.
        if(R.id.llayout_lr_adjust_guide == id)
        {
            hideLrGuide();
        }
        else if(R.id.llayout_ud_adjust_guide == id)
        {
            hideUdGuide();
        }
        else if(R.id.imgv_takeback == id)
        {
            // The back button dismisses without applying anything, so the editor and content stay
            // unchanged.
            dismissDialog();
        }
        else if(R.id.clayout_start_convert == id)
        {
            confirmResize();
        }
    }

    public void hideLrGuide()
    {
        lrGuideLayout.setVisibility(View.GONE);
    }

    public void hideUdGuide()
    {
        udGuideLayout.setVisibility(View.GONE);
    }

    public void dismissDialog()
    {
        dismiss();
    }
}
