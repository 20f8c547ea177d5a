/*
 * Shows a grid of tool cards and opens the matching editor tool when one is tapped. onCreate
 * registers this activity as the click listener for every card and hides or shows the AI section
 * and the AI writing card from AppConfigManager flags. onClick passes every tap through a
 * one-second throttle, opens the tool by its numeric id through ToolMenuManager, records the
 * tool's key as recently used, and then sends broadcast event 22. A picked image that comes back
 * under request code 3007 is checked on disk before ToolMenuManager opens a tool with it.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.elrebex.base.R;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ToastUtils;

import java.util.ArrayList;

import app.editor.AppConfigManager;
import app.editor.BroadcastEventDispatcher;
import app.editor.ToolMenuManager;

public class ToolboxActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView aiTitle;
    private LinearLayout aiContent;
    private CardView aiWritingCard;
    private CardView placeholderCard;
    /**
     * Time of the most recent tap in milliseconds; it starts at 0, so the first tap is always
     * allowed.
     */
    private  long lastClickTime;
    /**
     * Stores the current time on every call, even when the tap is rejected, so a burst of taps
     * keeps extending the block. Example: taps at 5000, 6500 and 7000 ms give gaps of 1500 and
     * 500, so the third tap is rejected. A tap at 7800 is then 800 after 7000 and is also
     * rejected.
     */
    private boolean isClickAllowed(){
        long currentTime = System.currentTimeMillis();
        float timeDiff = currentTime-lastClickTime;
        lastClickTime = currentTime;
        return !(timeDiff < 1000);
    }
    public static void start(Context context){
        Intent intent = new Intent(context, ToolboxActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty when no path is returned, which makes the existence check below reject the
        // result.
        String imagePath = "";
        // Only results for request code 3007 are handled. A cancelled or failed pick returns
        // before the extras are read.
        if(3007 == requestCode){
            if(resultCode != RESULT_OK){
                return;
            }

            // 读取选择的图片地址
            ArrayList<String> selectList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            // The opaque extra is forwarded to openToolWithImagePath unchanged.
            String datas = data.getStringExtra("EXTRA_DATAS");
            // 选择结果
            if (selectList != null && !selectList.isEmpty()) {
                // Only the first selected path is used; any further entries are ignored.
                imagePath = selectList.get(0);
            }

            // 检查图片是否存在
            if(TextUtils.isEmpty(imagePath) || !FileUtils.exists(imagePath)){
                ToastUtils.showToastById(R.string.image_not_exist);
                return;
            }
            // Reached only when the path is non-empty and FileUtils reports that the file exists.
            ToolMenuManager.getInstance().openToolWithImagePath(this,datas,imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        // Every card shares this handler, so the view id alone decides which tool opens. Each id
        // in this chain must match a card registered in onCreate.
        int viewId = v.getId();
        //检查点击频率
        if(isClickAllowed()){
            if (R.id.cardv_material_collect == viewId) {
               // Each branch passes a fixed numeric tool id to openTool and then saves a string
               // key for the recent-tools list. A new card needs both values here and a listener
               // in onCreate.
               ToolMenuManager.getInstance().openTool(this,10);
               //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_EXTRACT_MATERIAL");
            } else if(R.id.cardv_moment_material == viewId){
               ToolMenuManager.getInstance().openTool(this,11);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_MOMENT_MATERIAL");
            }
            else if(R.id.cardv_daily_signin == viewId){
               ToolMenuManager.getInstance().openTool(this,12);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_DAILY_SIGNIN");
            }
            else if(R.id.cardv_ai_painting == viewId){
               ToolMenuManager.getInstance().openTool(this,18);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_AI_PAINTING");
            }
            else if(R.id.cardv_ai_writing== viewId){
               ToolMenuManager.getInstance().openTool(this,19);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_AI_WRITING");
            }
            else if(R.id.cardv_photo2cartoon== viewId){
               ToolMenuManager.getInstance().openTool(this,20);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_PHOTO2CARTOON");
            }
            else if(R.id.cardv_ai_avatar== viewId){
               ToolMenuManager.getInstance().openTool(this,17);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_AI_AVATAR");
            }
            else if(R.id.cardv_ps_photo == viewId){
               ToolMenuManager.getInstance().openTool(this,1);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_PSPHOTO");
            }
            else if(R.id.cardv_ai_matting == viewId){
               ToolMenuManager.getInstance().openTool(this,2);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_AIMATTING");
            }
            else if(R.id.cardv_watermark == viewId){
               ToolMenuManager.getInstance().openTool(this,4);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_WATERMARK");
            }
            else if(R.id.cardv_eliminate == viewId){
               ToolMenuManager.getInstance().openTool(this,3);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_ELIMINATE");
            }
            else if(R.id.cardv_hd == viewId){
                ToolMenuManager.getInstance().openTool(this,21);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_HD");
            }
            else if(R.id.cardv_text == viewId){
                ToolMenuManager.getInstance().openTool(this,7);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_TEXT");
            }
            else if(R.id.cardv_idphoto == viewId){
                ToolMenuManager.getInstance().openTool(this,16);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_IDPHOTO");
            }
            else if(R.id.cardv_mark == viewId){
                ToolMenuManager.getInstance().openTool(this,5);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_MARK");
            }
            else if(R.id.cardv_picture_puzzle == viewId){
                ToolMenuManager.getInstance().openTool(this,9);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_PICTURE_PUZZLE");
            }
            else if(R.id.cardv_frame == viewId){
                ToolMenuManager.getInstance().openTool(this,6);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_FRAME");
            }
            else if(R.id.cardv_crop== viewId){
                ToolMenuManager.getInstance().openTool(this,8);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_CROP");
            }
            else if(R.id.cardv_modify_dimension == viewId){
                ToolMenuManager.getInstance().openTool(this,14);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_MODIFY_DIMENSION");
            }
            else if(R.id.cardv_format_convert == viewId){
                ToolMenuManager.getInstance().openTool(this,13);
                //记录最近使用的工具
                ToolMenuManager.getInstance().saveRecentTool("TOOL_TYPE_FORMAT_CONVERT");
            }
            // Sent after any tap that passes the throttle, even one whose id matched no branch.
            // Throttled taps send nothing.
            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(),22);
        }

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that follow, or they return null.
        setContentView(R.layout.activity_toolbox);
        aiTitle = findViewById(R.id.txt_ai_title);
        aiContent = findViewById(R.id.llayout_ai_content);
        aiWritingCard = findViewById(R.id.cardv_ai_writing);
        // The placeholder card gets no click listener, so taps on it never reach onClick.
        placeholderCard = findViewById(R.id.cardv_placeholder);

        findViewById(R.id.cardv_material_collect).setOnClickListener(this);
        findViewById(R.id.cardv_moment_material).setOnClickListener(this);
        findViewById(R.id.cardv_daily_signin).setOnClickListener(this);
        findViewById(R.id.cardv_ai_painting).setOnClickListener(this);
        // The AI writing card is kept in a field because its visibility is switched below. It is
        // registered here like the other cards.
        aiWritingCard.setOnClickListener(this);
        findViewById(R.id.cardv_photo2cartoon).setOnClickListener(this);
        findViewById(R.id.cardv_ai_avatar).setOnClickListener(this);
        findViewById(R.id.cardv_ps_photo).setOnClickListener(this);
        findViewById(R.id.cardv_ai_matting).setOnClickListener(this);
        findViewById(R.id.cardv_watermark).setOnClickListener(this);
        findViewById(R.id.cardv_eliminate).setOnClickListener(this);
        findViewById(R.id.cardv_hd).setOnClickListener(this);
        findViewById(R.id.cardv_text).setOnClickListener(this);
        findViewById(R.id.cardv_idphoto).setOnClickListener(this);
        findViewById(R.id.cardv_mark).setOnClickListener(this);
        findViewById(R.id.cardv_picture_puzzle).setOnClickListener(this);
        findViewById(R.id.cardv_frame).setOnClickListener(this);
        findViewById(R.id.cardv_crop).setOnClickListener(this);
        findViewById(R.id.cardv_modify_dimension).setOnClickListener(this);
        findViewById(R.id.cardv_format_convert).setOnClickListener(this);
        // The AI title and content are shown or hidden together from the same flag, so the section
        // never appears without its heading.
        aiTitle.setVisibility(AppConfigManager.getInstance().isAiEnabled()? View.VISIBLE:View.GONE);
        aiContent.setVisibility(AppConfigManager.getInstance().isAiEnabled()?View.VISIBLE:View.GONE);
        // When AI writing is off, the placeholder becomes INVISIBLE rather than GONE, so it still
        // takes up the writing card's space in the layout. When AI writing is on, the placeholder
        // is removed.
        if(AppConfigManager.getInstance().isAiWritingEnabled()){
            aiWritingCard.setVisibility(View.VISIBLE);
            placeholderCard.setVisibility(View.GONE);
        }else{
            aiWritingCard.setVisibility(View.GONE);
            placeholderCard.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }
}
