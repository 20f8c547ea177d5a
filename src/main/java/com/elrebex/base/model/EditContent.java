/*
 * Holds one locally edited work and its design items, stored through LitePal and convertible to
 * and from the DesignWorksContent sync form. fromWorksContent builds an instance with one
 * EditContentItem per incoming design, each pointing at a data.json file and an images folder
 * under a per-user, per-work, per-design edit directory. toWorksContent goes the other way: it
 * reads each item's JSON from disk and drops items whose file is missing or fails to parse.
 * saveToDB and deleteFromDB act on the row matched by worksId and then cascade to each listed item
 * by designId.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.FileUtils;

import app.PathConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class EditContent extends LitePalSupport implements Serializable
{
    /**
     * Codes kept in state and copied into editState by toWorksContent; updateState writes a new
     * code and skips the write when the code is unchanged.
     */
    public static final int STATE_NULL = 0;
    public static final int STATE_EDITING = 1;
    public static final int STATE_SYNC_READY = 2;
    public static final int STATE_SYNCHING = 3;
    public static final int STATE_SYNC_COMPLETED = 4;

    // 单位：像素
    public static final int SIZE_UNIT_PX = 1;
    // 单位：毫米
    public static final int SIZE_UNIT_MM = 2;

    // 作品ID
    public long worksId;
    // 作品模版ID
    public long templateId;
    // 作品用户ID
    public long userId;
    // 作品名称
    public String name;
    // 作品宽度
    public int width;
    // 作品高度
    public int height;
    // 作品存在状态
    public int state;
    // 作品最近编辑时间戳
    public long time;
    // 尺寸种类
    public int sizeUnit;
    // 作品的毫米宽度和高度
    public int mmWidth;
    public int mmHeight;
    // 喷绘出血
    public int mmBleed;
    // 作品每个元素默认域名
    public String resDomain;
    // 是否是会员作品模版
    public boolean isVipTemplate;
    // 是否是购买的模版
    public boolean isBuyTemplate;
    // 作品所拥有的数据
    public List<EditContentItem> itemList;

    public EditContent()
    {

    }

    /**
     * itemList is stored by reference as given, so later changes to the caller's list show up
     * here.
     */
    public EditContent(long worksId, long templateId, long userId, String name, int sizeUnit,
                       int width, int height, int mmWidth, int mmHeight, int mmBleed, String resDomain,
                       boolean isVipTemplate, boolean isBuyTemplate, List<EditContentItem> itemList)
    {
        super();
        this.worksId = worksId;
        this.templateId = templateId;
        this.userId = userId;
        this.name = name;
        this.sizeUnit = sizeUnit;
        this.width = width;
        this.height = height;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.mmBleed = mmBleed;
        this.resDomain = resDomain;
        this.isVipTemplate = isVipTemplate;
        this.isBuyTemplate = isBuyTemplate;
        this.itemList = itemList;
        // Stamps the current clock as the edit time; fromWorksContent overwrites this with the
        // server's update time right after construction.
        this.time = System.currentTimeMillis();
    }

    /**
     * Upserts the work row keyed on worksId, so a second save with the same worksId updates that
     * row rather than adding another, then upserts each item by its designId. A null itemList
     * saves only the work row.
     */
    public void saveToDB()
    {
        String whereClause = "worksId=?";
        String whereArg = String.valueOf(worksId);
        saveOrUpdate(whereClause, whereArg);

        // 存储作品item
        if(itemList != null)
        {
            for(EditContentItem item : itemList)
            {
                item.saveToDB();
            }
        }
    }

    /**
     * Deletes every work row with this worksId, then each listed item by designId; item rows not
     * in the in-memory itemList are left in the table.
     */
    public void deleteFromDB()
    {
        String whereClause = "worksId=?";
        String whereArg = String.valueOf(worksId);
        LitePal.deleteAll(EditContent.class, whereClause, whereArg);

        // 删除作品详情
        if(itemList != null)
        {
            for(EditContentItem item : itemList)
            {
                item.deleteFromDB();
            }
        }
    }

    public static EditContent fromWorksContent(long userId, DesignWorksContent worksContent)
    {
        // A null source, a null item list or an empty one all give null, so no work is built
        // without at least one design.
        if(worksContent == null || worksContent.itemList == null || worksContent.itemList.isEmpty())
        {
            return null;
        }

        // 编辑核心内容
        List<EditContentItem> editItemList = new ArrayList<>();
        // Each design gets its own directory; detect and splice JSON paths start empty, and the
        // server image URL becomes the item's thumbURI.
        for(DesignWorksItem item : worksContent.itemList)
        {
            // 作品所在文件夹
            String editDir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, userId, worksContent.userWorksId, item.designId);
            // 作品的json数据所在路径
            String jsonPath = editDir + "data.json";
            // 作品的图片资源目录位置
            String imageResRoot = editDir + "images";

            // 创建作品数据项
            EditContentItem editContentItem = new EditContentItem(item.designId, item.typeTemplateId,
                    jsonPath, "", "", imageResRoot, item.imgUrl);
            editItemList.add(editContentItem);
        }

        // The int flags map any non-zero value to true, e.g. isVipTemplate 2 becomes true.
        EditContent result = new EditContent(worksContent.userWorksId, worksContent.templateId,
                userId, worksContent.name, worksContent.sizeType, worksContent.width, worksContent.height,
                worksContent.mmWidth, worksContent.mmHeight, worksContent.mmBleed, worksContent.imgDomain,
                worksContent.isVipTemplate != 0, worksContent.isBuyTemplate != 0, editItemList);
        // Keeps the server's update time instead of the construction time set by the constructor.
        result.time = worksContent.updatedTimeMillis;
        return result;
    }

    /**
     * Builds the sync form with type fixed at 1 and editState taken from state. Item width and
     * height come from each parsed canvas, not from the work, and the cover is the first non-empty
     * item image in list order. If itemList is null, the result's itemList is left unset.
     */
    public DesignWorksContent toWorksContent()
    {
        DesignWorksContent editSync = new DesignWorksContent();
        editSync.userWorksId = worksId;
        editSync.templateId = templateId;
        editSync.userId = userId;
        editSync.type = 1;
        editSync.name = name;
        editSync.sizeType = sizeUnit;
        editSync.width = width;
        editSync.height = height;
        // mm尺寸和出血使用作品保存的值
        editSync.mmWidth = mmWidth;
        editSync.mmHeight = mmHeight;
        editSync.mmBleed = mmBleed;
        editSync.imgDomain = resDomain;
        editSync.isVipTemplate = isVipTemplate ? 1 : 0;
        editSync.isBuyTemplate = isBuyTemplate ? 1 : 0;
        editSync.updatedTimeMillis = time;
        editSync.editState = state;

        if(itemList != null)
        {
            editSync.itemList = new ArrayList<>();
            for(EditContentItem editContentItem : itemList)
            {
                // 检查jsonPath是否存在
                if(!FileUtils.isFileExists(editContentItem.jsonPath))
                {
                    continue;
                }

                CanvasModel canvasModel = CanvasModel.parseFromJsonFile(editContentItem.jsonPath);
                if(canvasModel == null)
                {
                    continue;
                }

                DesignWorksItem item = new DesignWorksItem();
                // Thumbnail order: local thumb.jpg, then thumb.png in the same design directory,
                // else the stored thumbURI, which for items made by fromWorksContent is the server
                // image URL.
                String imageFileRootPath = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, userId, worksId, editContentItem.designId);
                String thumbURI = imageFileRootPath + "thumb.jpg";
                if(FileUtils.isFileExists(thumbURI))
                {
                    item.imgUrl = thumbURI;
                }
                else
                {
                    // 本地没有jpg缩略图时依次尝试png缩略图和原缩略图
                    thumbURI = imageFileRootPath + "thumb.png";
                    if(FileUtils.isFileExists(thumbURI))
                    {
                        item.imgUrl = thumbURI;
                    }
                    else
                    {
                        item.imgUrl = editContentItem.thumbURI;
                    }
                }
                item.designId = editContentItem.designId;
                item.typeTemplateId = editContentItem.typeTemplateId;
                item.jsonPath = editContentItem.jsonPath;
                CanvasModel.CanvasData canvas = canvasModel.data;
                item.width = canvas.width;
                item.height = canvas.height;

                editSync.itemList.add(item);
                // Only the first item with a non-empty imgUrl sets the cover; later items never
                // replace it.
                if(TextUtils.isEmpty(editSync.cover) && !TextUtils.isEmpty(item.imgUrl))
                {
                    editSync.cover = item.imgUrl;
                }
            }
        }

        return editSync;
    }

    /**
     * Returns early when the state already matches, so repeated calls cost no database write; with
     * toDb true the whole work and every listed item are upserted.
     */
    public void updateState(int state, boolean toDb)
    {
        if(this.state == state)
        {
            return;
        }

        this.state = state;
        if(toDb)
        {
            saveToDB();
        }
    }
}
