/*
 * Maps tools to screens in two keyings, integer ids and TOOL_TYPE strings, with getToolId
 * converting strings to ids. openTool sends an id to its picker or screen and reports the click.
 * getFunctionContent builds a cached menu entry per id. getToolbarFunctions puts fixed entries
 * around the recent tools that saveRecentTool keeps in preferences as a JSON array of at most two.
 * After an image is chosen, openToolWithImagePath decodes it through loadScaledBitmap and either
 * opens the size or format screen or hands off to handleEditedBitmap, which branches on the type
 * string.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.BiCallback;
import app.ResultCallback;
import app.bitmap.BitmapUtils;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIAvatarMakeActivity;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.AIPaintingAdvancedActivity;
import com.elrebex.base.activity.AIPhoto2CartoonActivity;
import com.elrebex.base.activity.AIWritingAdvancedActivity;
import com.elrebex.base.activity.AIWritingAdvancedOverseasActivity;
import com.elrebex.base.activity.MaterialExtractActivity;
import com.elrebex.base.activity.PhotoAndSamplePickerActivity;
import com.elrebex.base.activity.PhotoFormatConvertActivity;
import com.elrebex.base.activity.PhotoInpaintActivity;
import com.elrebex.base.activity.PhotoMakeHDActivity;
import com.elrebex.base.activity.PhotoMattingActivity;
import com.elrebex.base.activity.PhotoModifyDimensionActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.PhotoPickerAndImportActivity;
import com.elrebex.base.activity.PhotoTransformActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.ToolboxActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Used through getInstance. Its only state is the menu-entry cache; everything else is worked out
 * on each call.
 */
public class ToolMenuManager {
    private static ToolMenuManager instance;
    /**
     * Created on the first getFunctionContent call and keyed by tool id. It can hold null values
     * for unknown ids, so a miss for an unknown id is remembered as well.
     */
    private Map<Integer, FunctionContent> functionCache = null;

    /**
     * Double-checked lazy creation, with the lock taken only while no instance exists.
     */
    public static ToolMenuManager getInstance() {
        if (instance == null) {
            synchronized (ToolMenuManager.class) {
                if (instance == null) {
                    instance = new ToolMenuManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a numeric tool id to its entry screen. A null activity or an unlisted id does nothing.
     * Every listed id except 0 and 100 also reports the click under its tool-type string.
     */
    public void openTool(Activity activity, int toolId) {
        if (activity == null) {
            return;
        }
        switch (toolId) {
            case 0:
                TemplateSearchActivity.start(activity);
                break;
            case 1:
                // The string handed to the picker is the same key that handleEditedBitmap and
                // openToolWithImagePath branch on, so the two must stay in step.
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_PSPHOTO");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_PSPHOTO");
                break;
            case 2:
                // 跳转到照片选择页面，选择后跳转到AI抠图
                PhotoAndSamplePickerActivity.launch(activity, "TOOL_TYPE_AIMATTING");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_AIMATTING");
                break;
            case 3:
                // 跳转到照片选择页面，选择后跳转到消除
                PhotoAndSamplePickerActivity.launch(activity, "TOOL_TYPE_ELIMINATE");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_ELIMINATE");
                break;
            case 4:
                // 跳转到照片选择页面，选择后跳转到编辑页面
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_WATERMARK");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_WATERMARK");
                break;
            case 5:
                // 跳转到照片选择页面，选择后跳转到编辑页面
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_MARK");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_MARK");
                break;
            case 6:
                // 跳转到照片选择页面，选择后跳转到加相框编辑页面
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_FRAME");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_FRAME");
                break;
            case 7:
                // 跳转到照片选择页面，选择后跳转到加文字编辑页面
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_TEXT");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_TEXT");
                break;
            case 8:
                // 跳转到照片选择页面，选择后跳转到裁剪
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_CROP");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_CROP");
                break;
            case 9:
                // The puzzle screen opens with no preselected photos.
                PhotoPickerAndImportActivity.startWithPhotos(activity, null);
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_PICTURE_PUZZLE");
                break;
            case 10:
                // Ids 10, 11 and 12 need a signed-in user and open the login screen otherwise. The
                // click is reported after the if/else, so it is logged in both cases.
                if (!UserCache.getInstance().isUserLogin()) {
                    NavigationUtils.openLogin(activity);
                } else {
                    // With the extract feature flag off, the user gets a toast instead of the
                    // screen.
                    if (AppConfigManager.getInstance().isExtractMaterialEnabled()) {
                        MaterialExtractActivity.start(activity);
                    } else {
                        ToastUtils.showToastWithAppContext("\u529f\u80fd\u6b63\u5728\u5f00\u53d1\u4e2d");
                    }
                }
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_EXTRACT_MATERIAL");
                break;
            case 11:
                if (!UserCache.getInstance().isUserLogin()) {
                    NavigationUtils.openLogin(activity);
                } else {
                    String materialUrl = UrlUtils.getMaterialContentUrl();
                    // An empty URL from UrlUtils means nothing opens and no message is shown.
                    if (!TextUtils.isEmpty(materialUrl)) {
                        WebViewActivity.startWithOptions(activity, "", materialUrl, false, true, "", "");
                    }
                }
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_MOMENT_MATERIAL");
                break;
            case 12:
                if (!UserCache.getInstance().isUserLogin()) {
                    NavigationUtils.openLogin(activity);
                } else {
                    String signUrl = UrlUtils.getSignUrl();
                    if (!TextUtils.isEmpty(signUrl)) {
                        WebViewActivity.startWithOptions(activity, "", signUrl, false, true, "", "");
                    }
                }
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_DAILY_SIGNIN");
                break;
            case 13:
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_FORMAT_CONVERT");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_FORMAT_CONVERT");
                break;
            case 14:
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_MODIFY_DIMENSION");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_MODIFY_DIMENSION");
                break;
            case 15:
                // 跳转到照片选择页面，选择后跳转到编辑页面
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_STICKER");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_STICKER");
                break;
            case 16:
                // 跳转到证件照模板搜索页面
                TemplateSearchActivity.startWithOptions(activity, activity.getString(R.string.idphoto), 1, 1, 0, false);
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_IDPHOTO");
                break;
            case 17:
                AIAvatarMakeActivity.startWithId(activity, 0L);
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_AI_AVATAR");
                break;
            case 18:
                AIPaintingAdvancedActivity.start(activity, 0, "");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_AI_PAINTING");
                break;
            case 19:
                // The writing screen variant is chosen by the device's overseas check.
                if (DeviceUtil.isOverseas()) {
                    AIWritingAdvancedOverseasActivity.start(activity);
                } else {
                    AIWritingAdvancedActivity.start(activity);
                }
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_AI_WRITING");
                break;
            case 20:
                PhotoPickerActivity.launchCameraPickerDefault(activity, "TOOL_TYPE_PHOTO2CARTOON");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_PHOTO2CARTOON");
                break;
            case 21:
                PhotoAndSamplePickerActivity.launch(activity, "TOOL_TYPE_HD");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_HD");
                break;
            case 22:
                AICreatorActivity.launch(activity, 0);
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_AI_CREATOR");
                break;
            case 23:
                // 跳转到照片选择页面，选择后跳转到AI换背景
                PhotoAndSamplePickerActivity.launch(activity, "TOOL_TYPE_AI_BACKGROUND");
                StatisticsUtils.reportToolboxClick("TOOL_TYPE_AI_BACKGROUND");
                break;
            // Id 100 is the "more" entry that getToolbarFunctions always puts last. It opens the
            // full toolbox and reports no click.
            case 100:
                ToolboxActivity.start(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the menu entry (title from resources plus an icon) for a tool id. The entry is built
     * once and cached, so later calls return the same object and ignore the context they pass.
     * Unknown ids, for example the -1 from getToolId, yield null, and that null is cached too.
     * This is why the code tests containsKey rather than checking the value for null.
     */
    public FunctionContent getFunctionContent(Context context, int toolId) {
        if (functionCache == null) {
            functionCache = new HashMap<>();
        }

        FunctionContent functionContent;
        if (!functionCache.containsKey(toolId)) {
            // Each branch tests a distinct id, so the order of the branches does not change the
            // result.
            if (toolId == 0) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.template_class), R.drawable.ic_black_classification);
            } else if (1 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.ps_photo), R.drawable.ic_ps_photo);
            } else if (2 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.matting), R.drawable.ic_ai_matting);
            } else if (3 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.none_water_marker), R.drawable.ic_eliminate);
            } else if (4 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.water_mark), R.drawable.ic_water_mark_black);
            } else if (5 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.mark), R.drawable.ic_mark_black);
            } else if (6 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.frame), R.drawable.ic_photo_frame_black);
            } else if (7 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.text), R.drawable.ic_text_black);
            } else if (16 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.idphoto), R.drawable.ic_idphoto2);
            } else if (8 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.crop), R.drawable.ic_crop_3);
            } else if (9 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.picture_puzzle), R.drawable.ic_picture_puzzle);
            } else if (10 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.material_extract), R.drawable.ic_material_collect_2);
            } else if (11 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.moment_material), R.drawable.ic_moment_material_2);
            } else if (12 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.daily_signin), R.drawable.ic_daily_signin_2);
            } else if (13 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.format_convert), R.drawable.ic_format_convert_2);
            } else if (14 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.modify_dimension), R.drawable.ic_modify_dimension_2);
            } else if (22 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.ai_creator), R.drawable.ic_ai_creator2);
                // Only the AI creator entry is marked hot.
                functionContent.isHot = true;
            } else if (17 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.ai_avatar), R.drawable.ic_ai_avatar2);
            } else if (18 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.ai_painting), R.drawable.ic_ai_painting);
            } else if (19 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.ai_copywriting), R.drawable.ic_ai_writing);
            } else if (20 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.photo2cartoon), R.drawable.ic_photo2cartoon);
            } else if (21 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.become_hd), R.drawable.ic_hd2);
            } else if (100 == toolId) {
                functionContent = new FunctionContent(toolId, context.getString(R.string.more), R.drawable.ic_more_2);
            } else {
                // Ids with no branch here, such as 15 or 23, get null.
                functionContent = null;
            }
            // Both built entries and nulls are cached, so a later call for the same id never
            // rebuilds.
            functionCache.put(toolId, functionContent);
        } else {
            functionContent = functionCache.get(toolId);
        }
        return functionContent;
    }

    // 工具栏显示的工具入口列表
    public List<FunctionContent> getToolbarFunctions(Context context) {
        // Order: template entry 0 first; then AI creator 22 when AI is enabled, or picture edit 1
        // otherwise; then recent tools newest first; then "more" 100. For example, with AI on and
        // nothing stored, the ids are 0, 22, 1, 2, 100; with AI off they are 0, 1, 2, 3, 100.
        List<FunctionContent> functionContentList = new ArrayList<>();
        functionContentList.add(getInstance().getFunctionContent(context, 0));
        // 普通版显示P图功能
        if (AppConfigManager.getInstance().isAiEnabled()) {
            functionContentList.add(getInstance().getFunctionContent(context, 22));
        } else {
            functionContentList.add(getInstance().getFunctionContent(context, 1));
        }

        List<String> recentUsedTools = getRecentUsedTools();
        if (recentUsedTools != null && !recentUsedTools.isEmpty()) {
            for (String toolType : recentUsedTools) {
                // A stored type that getToolId does not list becomes -1, and its null entry is
                // added as is, so callers must allow null items.
                functionContentList.add(getFunctionContent(context, getToolId(toolType)));
            }
        }
        functionContentList.add(getInstance().getFunctionContent(context, 100));
        return functionContentList;
    }

    // 获取最近使用的工具列表
    public List<String> getRecentUsedTools() {
        // Reads the JSON string array that saveRecentTool writes, newest first. With nothing
        // stored it returns a default pair that depends on the AI flag, without saving it. Each
        // call returns a new mutable list, which saveRecentTool depends on when it inserts at the
        // front.
        List<String> toolTypeList = new ArrayList<>();
        String jsonList = PreferenceUtils.getString("PREF_RECENT_USED_TOOLS", "");
        if (!TextUtils.isEmpty(jsonList)) {
            JsonParser jsonParser = new JsonParser();
            // A stored value that is not a JSON array makes Gson throw here, and nothing in this
            // method catches it.
            JsonArray jsonArray = jsonParser.parse(jsonList).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                toolTypeList.add(jsonArray.get(i).getAsString());
            }
        } else {
            if (AppConfigManager.getInstance().isAiEnabled()) {
                toolTypeList.add("TOOL_TYPE_PSPHOTO");
                toolTypeList.add("TOOL_TYPE_AIMATTING");
            } else {
                toolTypeList.add("TOOL_TYPE_AIMATTING");
                toolTypeList.add("TOOL_TYPE_ELIMINATE");
            }

        }
        return toolTypeList;
    }

    /**
     * Sends an already decoded bitmap to the screen for its tool type, and returns early on a null
     * activity or bitmap. A type with no branch of its own, including null, ends in the generic
     * editor at the bottom.
     */
    public void handleEditedBitmap(FragmentActivity activity, String toolType, Bitmap bitmap, boolean useOriginal) {
        if (activity == null || bitmap == null) {
            return;
        }

        // 跳转到AI抠图编辑页面
        if (TextUtils.equals("TOOL_TYPE_AIMATTING", toolType)) {
            PhotoMattingActivity.startWithBitmap(activity, bitmap, useOriginal, 0, PhotoMattingActivity.ACTION_SAVE_TO_ALBUM);
        } else if (TextUtils.equals("TOOL_TYPE_ELIMINATE", toolType)) {
            // 跳转到涂抹消除编辑页面
            PhotoInpaintActivity.start(activity, bitmap, useOriginal);
        } else if (TextUtils.equals("TOOL_TYPE_HD", toolType)) {
            // 跳转到照片变HD页面
            PhotoMakeHDActivity.startWithBitmap(activity, bitmap, useOriginal);
        } else if (TextUtils.equals("TOOL_TYPE_PHOTO2CARTOON", toolType)) {
            // 跳转到照片变卡通页面
            AIPhoto2CartoonActivity.start(activity, bitmap, useOriginal);
        } else if (TextUtils.equals("TOOL_TYPE_CROP", toolType)) {
            // Crop starts at the bitmap's own aspect ratio; for example, 4000x3000 gives 1.3333.
            // The other arguments are passed as given.
            PhotoTransformActivity.start(activity, bitmap, (float) bitmap.getWidth() / bitmap.getHeight(), 0.0F, 0.0F, 1.0F, 0.0F, true, 0);
        } else if (TextUtils.equals("TOOL_TYPE_IDPHOTO", toolType)) {
            // 跳转到证件照制作编辑页面(直接在结果页显示)
            DesignContent designContent = DesignExporter.getInstance().getLastDesign();
            // ID photo needs a last exported design that is a template design. Otherwise the
            // method returns before any loading dialog is shown.
            if (designContent == null || !(designContent instanceof DesignTemplateContent)) {
                return;
            }
            // The callback below dismisses this loading dialog on each of its paths: save failure,
            // prepare completion, and the null-bitmap branch.
            LoadingDialogUtils.show(activity, activity.getString(R.string.process_image_prompt), 0, true, false, -1, null);
            int type = 0;
            // These three template ids choose processing type 1; every other template uses 0.
            if (4977234360762432L == designContent.getTemplateID() ||
                    4977235337199680L == designContent.getTemplateID() ||
                    4977233060446272L == designContent.getTemplateID()) {
                type = 1;
            }

            // 证件照制作之前先处理图片
            BitmapCache.getInstance().processImageWithTransform(bitmap, type, new BiCallback<Bitmap, CanvasTransform>() {
                @Override
                public void onResult(Bitmap resultBitmap, CanvasTransform canvasTransform) {
                    Bitmap processedBitmap = resultBitmap;
                    // If processing returned no bitmap, the unprocessed input is used instead.
                    if (processedBitmap == null) {
                        processedBitmap = bitmap;
                    }

                    if (processedBitmap != null) {
                        // A random UUID name gives each run its own cache file.
                        String imagePath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), true);
                        // If the save fails, the template is not prepared: the loading dialog is
                        // closed and a failure toast is shown.
                        if (!ImageUtil.saveBitmapDefault(processedBitmap, imagePath, true)) {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastWithAppContext(activity.getString(R.string.handle_photo_failed));
                            return;
                        }

                        // 加载工程，提取设计内容，进入编辑页面
                        DesignEditManager.getInstance().prepareTemplateDesign(activity, (DesignTemplateContent) designContent, imagePath, canvasTransform, new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean success) {
                                LoadingDialogUtils.dismiss();
                                if (!success) {
                                    ToastUtils.showToast(R.string.open_failed);
                                }
                            }
                        });
                    } else {
                        LoadingDialogUtils.dismiss();
                        ToastUtils.showToastWithAppContext(activity.getString(R.string.handle_photo_failed));
                    }
                }
            });
        } else if (TextUtils.equals("TOOL_TYPE_AI_BACKGROUND", toolType)) {
            // 跳转到AI换背景
            if (!UserCache.getInstance().isUserLogin()) {
                // When signed out, this stores action 10 and args [toolType, bitmap, useOriginal]
                // in PendingToolStore, then opens login. The store keeps the bitmap until its args
                // are replaced.
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_AI_BACKGROUND);
                List<Object> objectList = new ArrayList<>();
                objectList.add(toolType);
                objectList.add(bitmap);
                objectList.add(useOriginal);
                PendingToolStore.getInstance().setPendingArgs(objectList);
                NavigationUtils.openLogin(activity);
            } else {
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                // A missing UserInfo counts as zero quota.
                int backgroundQuota = 0;
                if (userInfo != null) {
                    backgroundQuota = userInfo.getBackgroundQuota();
                }
                // Non-VIP users need a positive quota. For example, quota 0 shows the prompt,
                // while quota 1 opens matting in mode 1 with the background flow. VIP users skip
                // the quota check.
                if (!UserCache.getInstance().isVip() && backgroundQuota <= 0) {
                    String promptText = activity.getString(R.string.ai_background_quota_used_up);
                    QuotaPromptDialog.showQuotaPrompt(activity.getSupportFragmentManager(), promptText);
                } else {
                    PhotoMattingActivity.startWithBitmap(activity, bitmap, useOriginal, 1, PhotoMattingActivity.ACTION_GOTO_BACKGROUND_FLOW);
                }
            }
        } else {
            // 跳转到编辑页面
            int dimension = 0;
            // Maps each editor tool type to the dimension code passed to createDesignFromBitmap.
            // Any other type, such as null or an unknown string, keeps 0.
            if (TextUtils.equals("TOOL_TYPE_PSPHOTO", toolType)) {
                dimension = 1;
            } else if (TextUtils.equals("TOOL_TYPE_WATERMARK", toolType)) {
                dimension = 3;
            } else if (TextUtils.equals("TOOL_TYPE_STICKER", toolType)) {
                dimension = 8;
            } else if (TextUtils.equals("TOOL_TYPE_MARK", toolType)) {
                dimension = 2;
            } else if (TextUtils.equals("TOOL_TYPE_FRAME", toolType)) {
                dimension = 4;
            } else if (TextUtils.equals("TOOL_TYPE_TEXT", toolType)) {
                dimension = 5;
            }

            // The completion callback dismisses the loading dialog whatever the outcome, and shows
            // a toast only on failure.
            LoadingDialogUtils.showLoading(activity, "", 0);
            DesignEditManager.getInstance().createDesignFromBitmap(activity, dimension, bitmap, useOriginal, true, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean success) {
                    LoadingDialogUtils.dismiss();
                    if (!success) {
                        ToastUtils.showToast(R.string.open_failed);
                    }
                }
            });
        }
    }

    // 使用图片的绝对路径打开工具
    public void openToolWithImagePath(FragmentActivity activity, String toolType, String imagePath) {
        // Returns silently on a null activity, an empty path, a missing file, or (below) an image
        // that cannot be decoded.
        if (activity == null || TextUtils.isEmpty(imagePath) || !FileUtils.isFileExist(imagePath)) {
            return;
        }
        String suffix = StringUtils.getFileExtension(imagePath);
        // The comparison is case-sensitive against whatever getFileExtension returns, so only an
        // exact "png" sets useOriginal.
        boolean useOriginal = TextUtils.equals(suffix, "png");
        // The image is decoded, rotated and capped at 6000 pixels per side before the branch, so
        // the size and format screens also receive this copy.
        Bitmap sourceBitmap = loadBitmap(imagePath);
        if (sourceBitmap == null) {
            return;
        }

        if (TextUtils.equals("TOOL_TYPE_MODIFY_DIMENSION", toolType) ||
                TextUtils.equals("TOOL_TYPE_FORMAT_CONVERT", toolType)) {
            // 跳转到修改尺寸页面或格式转换页面
            long fileId = FileUtils.getFileSize(imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the file's own pixel size without loading pixels. The
            // reported size therefore comes from the file, not from sourceBitmap. For example, an
            // 8000x6000 file reports 8000x6000, while sourceBitmap is at most 6000x4500.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            if (TextUtils.equals("TOOL_TYPE_MODIFY_DIMENSION", toolType)) {
                PhotoModifyDimensionActivity.launch(activity, sourceBitmap, imageWidth, imageHeight, fileId);
                // This return stops the format-convert screen from opening as well.
                return;
            }
            PhotoFormatConvertActivity.start(activity, sourceBitmap, imageWidth, imageHeight, fileId);
        } else {
            handleEditedBitmap(activity, toolType, sourceBitmap, useOriginal);
        }
    }

    /**
     * Decodes with a sample size from BitmapUtils, then builds one matrix that combines the file's
     * rotation from ImageUtil with a uniform downscale so neither side exceeds maxSize. Both are
     * applied in a single createBitmap call. Returns null when decoding fails.
     */
    public Bitmap loadScaledBitmap(String path, int maxSize) {
        Bitmap source = BitmapUtils.decodeSampledFile(path, BitmapUtils.calculateInSampleSize(path));
        if (source == null) {
            return null;
        }

        Matrix matrix = null;
        int orientation = ImageUtil.getRotationDegree(path);
        if (orientation != 0) {
            matrix = new Matrix();
            matrix.postRotate(orientation);
        }

        if (source.getWidth() > maxSize || source.getHeight() > maxSize) {
            if (matrix == null) {
                matrix = new Matrix();
            }
            // The smaller ratio wins so both sides fit. For example, 9000x3000 with maxSize 6000
            // gives min(0.667, 2.0) = 0.667 and a 6000x2000 result. The scale is uniform, so using
            // the unrotated sides still bounds the rotated result.
            float scale = Math.min(maxSize / (float) source.getWidth(), maxSize / (float) source.getHeight());
            matrix.postScale(scale, scale);
        }

        if (matrix != null) {
            // A new bitmap is made only when rotation or scaling is needed; filtering smooths the
            // resample.
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        // On API 26 and up, half-float RGBA_F16 bitmaps are copied to a mutable ARGB_8888 bitmap,
        // so callers get 8-bit pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && source.getConfig().equals(Bitmap.Config.RGBA_F16)) {
            source = source.copy(Bitmap.Config.ARGB_8888, true);
        }

        return source;
    }

    /**
     * Images opened as tools are capped at 6000 pixels on each side.
     */
    public Bitmap loadBitmap(String path) {
        return loadScaledBitmap(path, 6000);
    }

    /**
     * 缓存最近使用的工具
     *
     * @param toolType 工具类型
     */
    public void saveRecentTool(String toolType) {
        if (TextUtils.isEmpty(toolType)) {
            return;
        }

        //普通版本，不存放P图工具
        if (!AppConfigManager.getInstance().isAiEnabled() && TextUtils.equals(toolType, "TOOL_TYPE_PSPHOTO")) {
            return;
        }

        // A new type is put at the front and only the two newest are kept. A type already in the
        // list leaves the list and its order unchanged and writes nothing. For example, stored
        // [AIMATTING, ELIMINATE] plus CROP writes [CROP, AIMATTING]. With nothing stored, the
        // defaults form the base list, so the first save persists one of them along with the new
        // type.
        List<String> toolTypeList = getRecentUsedTools();
        if (!toolTypeList.contains(toolType)) {
            // 最多缓存2个
            toolTypeList.add(0, toolType);
            if (toolTypeList.size() > 2) {
                // subList returns a view, which is enough here because it is only read to build
                // the JSON.
                toolTypeList = toolTypeList.subList(0, 2);
            }
            JsonArray jsonArray = new JsonArray();
            for (String itemToolType : toolTypeList) {
                jsonArray.add(itemToolType);
            }
            // Writes the JSON array string that getRecentUsedTools parses.
            PreferenceUtils.putString("PREF_RECENT_USED_TOOLS", jsonArray.toString());
        }
    }

    /**
     * Converts a tool-type string into the id that getFunctionContent and openTool use. Null or
     * unlisted types, such as TOOL_TYPE_STICKER and TOOL_TYPE_AI_BACKGROUND, return -1.
     */
    public int getToolId(String toolType) {
        if (TextUtils.equals(toolType, "TOOL_TYPE_PSPHOTO")) {
            return 1;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_WATERMARK")) {
            return 4;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_MARK")) {
            return 5;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_FRAME")) {
            return 6;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_TEXT")) {
            return 7;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_IDPHOTO")) {
            return 16;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_CROP")) {
            return 8;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AIMATTING")) {
            return 2;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_ELIMINATE")) {
            return 3;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_PICTURE_PUZZLE")) {
            return 9;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_EXTRACT_MATERIAL")) {
            return 10;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_MOMENT_MATERIAL")) {
            return 11;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_DAILY_SIGNIN")) {
            return 12;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_FORMAT_CONVERT")) {
            return 13;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_MODIFY_DIMENSION")) {
            return 14;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_AVATAR")) {
            return 17;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_PAINTING")) {
            return 18;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_WRITING")) {
            return 19;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_PHOTO2CARTOON")) {
            return 20;
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_HD")) {
            return 21;
        } else {
            return -1;
        }
    }
}
