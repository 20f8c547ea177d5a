/*
 * Shows a toolbox of image tools and material entries. Each entry opens a tool through
 * ToolMenuManager by a fixed numeric id and reports a named click to statistics. initView binds
 * every tappable view to onClick, which dispatches by view id to one public open method per entry.
 * Each open method passes through isClickAllowed, and all of them share the single mLastClickTime
 * field, so taps on any two entries less than a second apart count as one burst.
 */
package com.elrebex.base.fragment;

import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.util.StatisticsUtils;

import app.editor.ToolMenuManager;

public class ToolboxFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Time in milliseconds of the last open attempt, shared by all entries; it starts at 0, so the
     * first tap always passes.
     */
    private long mLastClickTime;

    // 快速点击判断，间隔足够时返回true
    private boolean isClickAllowed()
    {
        long now = System.currentTimeMillis();
        float elapsedTime = now - mLastClickTime;
        mLastClickTime = now;
        return !(elapsedTime < 1000f);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_toolbox;
    }

    @Override
    public void initView()
    {
        super.initView();

        // Each listed view must exist in fragment_toolbox, because the findViewById result is used
        // directly.
        rootView.findViewById(R.id.imgv_image_edit).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_image_matting).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_image_splice).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_image_removewmk).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_material_collect).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_moment_material).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_daily_signin).setOnClickListener(this);
        rootView.findViewById(R.id.txt_effect_text).setOnClickListener(this);
        rootView.findViewById(R.id.txt_mark).setOnClickListener(this);
        rootView.findViewById(R.id.txt_addwmk).setOnClickListener(this);
        rootView.findViewById(R.id.txt_frame).setOnClickListener(this);
        rootView.findViewById(R.id.txt_crop).setOnClickListener(this);
        rootView.findViewById(R.id.txt_modify_dimension).setOnClickListener(this);
        rootView.findViewById(R.id.txt_format_convert).setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public void onClick(View view)
    {
        // An id not matched below falls through with no action.
        int id = view.getId();

        if(R.id.imgv_image_edit == id)
        {
            openPsPhotoTool();
        }
        else if(R.id.imgv_image_matting == id)
        {
            openAiMatting();
        }
        else if(R.id.imgv_image_splice == id)
        {
            openPuzzleTool();
        }
        else if(R.id.imgv_image_removewmk == id)
        {
            openEliminateTool();
        }
        else if(R.id.cardv_material_collect == id)
        {
            openExtractMaterial();
        }
        else if(R.id.cardv_moment_material == id)
        {
            openMomentMaterial();
        }
        else if(R.id.cardv_daily_signin == id)
        {
            openDailySignin();
        }
        else if(R.id.txt_effect_text == id)
        {
            openTextTool();
        }
        else if(R.id.txt_mark == id)
        {
            openMarkTool();
        }
        else if(R.id.txt_addwmk == id)
        {
            openWatermarkTool();
        }
        else if(R.id.txt_frame == id)
        {
            openFrameTool();
        }
        else if(R.id.txt_crop == id)
        {
            openCropTool();
        }
        else if(R.id.txt_modify_dimension == id)
        {
            openModifyDimension();
        }
        else if(R.id.txt_format_convert == id)
        {
            openFormatConvert();
        }

    }

    /**
     * 打开图片编辑工具
     */
    public void openPsPhotoTool()
    {
        // The report is sent only when the click passes the guard, so suppressed taps are not
        // counted.
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 1);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_PSPHOTO");
        }
    }

    /**
     * 打开AI抠图工具
     */
    public void openAiMatting()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 2);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_AIMATTING");
        }
    }

    /**
     * 打开AI消除工具
     */
    public void openEliminateTool()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 3);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_ELIMINATE");
        }
    }

    /**
     * 图片拼图工具
     */
    public void openPuzzleTool()
    {
        if(isClickAllowed())
        {
            // The ids passed to openTool do not follow the order of the entries in onClick, so
            // each entry's id is chosen here, not by its position.
            ToolMenuManager.getInstance().openTool(getActivity(), 9);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_PICTURE_PUZZLE");
        }
    }

    /**
     * 打开标识工具
     */
    public void openMarkTool()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 5);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_MARK");
        }
    }
    /**
     * 打开文字工具
     */
    public void openTextTool()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 7);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_TEXT");
        }
    }
    /**
     * 打开边框工具
     */
    public void openFrameTool()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 6);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_FRAME");
        }
    }

    /**
     * 打开裁剪工具
     */
    public void openCropTool()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 8);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_CROP");
        }
    }

    /**
     * 打开水印工具
     */
    public void openWatermarkTool()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 4);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_WATERMARK");
        }
    }

    /**
     * 素材提取
     */
    public void openExtractMaterial()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 10);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_EXTRACT_MATERIAL");
        }
    }

    /**
     * 打开时刻盒子
     */
    public void openMomentMaterial()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 11);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_MOMENT_MATERIAL");
        }
    }

    /**
     * 打开每日签到
     */
    public void openDailySignin()
    {
        if(isClickAllowed())
        {
            ToolMenuManager.getInstance().openTool(getActivity(), 12);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_DAILY_SIGNIN");
        }
    }

    /**
     * 打开格式转换
     */
    public void openFormatConvert()
    {
        if(isClickAllowed())
        {
            // Same pattern as the other entries: guard, open by id, then report; the id and the
            // report name belong together and change as a pair.
            ToolMenuManager.getInstance().openTool(getActivity(), 13);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_FORMAT_CONVERT");
        }
    }

    /**
     * 打开改尺寸
     */
    public void openModifyDimension()
    {
        if(isClickAllowed())
        {
            // Modify-dimension is handled like the others; a new entry needs a view bound in
            // initView, a branch in onClick and a method of this form.
            ToolMenuManager.getInstance().openTool(getActivity(), 14);

            //上报打点
            StatisticsUtils.reportToolboxClick("TOOL_TYPE_MODIFY_DIMENSION");
        }
    }
}
