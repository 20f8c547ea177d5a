/*
 * Stores an editable work and its pages in the local LitePal database, and converts between that
 * form and DesignWorksContent. fromWorksContent derives each page's local JSON path and image
 * folder from the user, work and design ids. toWorksContent goes the other way: it keeps only
 * pages whose JSON file exists and parses, and picks a thumbnail from local files. saveToDB and
 * deleteFromDB act on the work row keyed by worksId and then on each page row keyed by designId.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;

import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.edit.model.CanvasModel;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.util.PathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/*
编辑模式下使用的模板数据，用于数据库存储
 */
public class EditContent extends LitePalSupport implements Serializable {

    /**
     * Possible values of the state field.
     */
    public static final int STATE_NULL = 0;
    public static final int STATE_EDITING = 1;
    public static final int STATE_FINISHED = 2;
    /**
     * Possible values of sizeUnit; fromWorksContent copies DesignWorksContent.sizeType into it
     * unchanged.
     */
    public static final int SIZE_UNIT_PX = 1;
    public static final int SIZE_UNIT_MM = 2;

    public long worksId;
    public long templateId;
    public long userId;
    public String name;
    public int sizeUnit;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public String resDomain;
    public boolean isVipTemplate;
    public boolean isBuyTemplate;
    /**
     * Milliseconds since the epoch; the full constructor sets the current time, and
     * fromWorksContent replaces it with the work's update time.
     */
    public long time;
    public int state;

    public List<EditContentItem> itemList;

    public EditContent() {
    }

    public EditContent(long worksId, long templateId, long userId, String name, int sizeUnit, int width, int height, int mmWidth, int mmHeight, int mmBleed, String resDomain, boolean isVipTemplate, boolean isBuyTemplate, List<EditContentItem> itemList) {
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

        this.time = System.currentTimeMillis();
    }

    public void deleteFromDB() {
        // Removes every work row with this worksId, then each page row by its designId; page rows
        // not present in itemList are left in the table.
        LitePal.deleteAll(EditContent.class, "worksId=?", String.valueOf(worksId));

        if (itemList != null) {
            for (EditContentItem item : itemList) {
                item.deleteFromDB();
            }
        }
    }

    public void saveToDB() {
        // saveOrUpdate updates the rows matching worksId if any exist and inserts otherwise, so
        // saving twice does not duplicate the work.
        saveOrUpdate("worksId=?", String.valueOf(worksId));
        if (itemList != null) {
            for (EditContentItem item : itemList) {
                item.saveToDB();
            }
        }
    }

    public static EditContent fromWorksContent(long userId, DesignWorksContent worksContent) {
        // Returns null for a null work or for one with a null or empty page list, so callers must
        // check the result.
        EditContent editContent = null;
        if (worksContent != null) {
            List<DesignWorksItem> items = worksContent.itemList;
            if (items != null && !items.isEmpty()) {
                List<EditContentItem> editContentItems = new ArrayList<>();
                for (DesignWorksItem worksItem : worksContent.itemList) {
                    // Each page gets its own folder under AppConfig.basePath, keyed by user, work
                    // and design id; data.json and the images folder sit inside it.
                    String worksPathPrefix = PathUtils.getItemPathPrefix(AppConfig.basePath, userId, worksContent.userWorksId, worksItem.designId);
                    String jsonPath = worksPathPrefix + "data.json";
                    String imageResRoot = worksPathPrefix + "images";
                    // The remote image URL becomes thumbURI, which toWorksContent uses when no
                    // local thumbnail file exists.
                    EditContentItem editContentItem = new EditContentItem(worksItem.designId, worksItem.typeTemplateId, jsonPath, imageResRoot, worksItem.imgUrl);
                    editContentItems.add(editContentItem);
                }

                editContent = new EditContent(worksContent.userWorksId,
                        worksContent.templateId,
                        userId,
                        worksContent.name,
                        worksContent.sizeType,
                        worksContent.width,
                        worksContent.height,
                        worksContent.mmWidth,
                        worksContent.mmHeight,
                        worksContent.mmBleed,
                        worksContent.imgDomain,
                        worksContent.isVipTemplate != 0,
                        worksContent.isBuyTemplate != 0,
                        editContentItems);
                // Overrides the current time set by the constructor, so the local copy keeps the
                // work's update time.
                editContent.time = worksContent.updatedTimeMillis;
            }
        }
        return editContent;
    }

    public DesignWorksContent toWorksContent() {
        DesignWorksContent designWorksContent = new DesignWorksContent();
        designWorksContent.userWorksId = worksId;
        designWorksContent.templateId = templateId;
        designWorksContent.userId = userId;
        // Every work rebuilt from local storage gets design type 1.
        designWorksContent.type = 1;
        designWorksContent.name = name;
        designWorksContent.sizeType = sizeUnit;
        designWorksContent.width = width;
        designWorksContent.height = height;
        // The stored mm width, height and bleed are copied into the mm fields.
        designWorksContent.mmWidth = mmWidth;
        designWorksContent.mmHeight = mmHeight;
        designWorksContent.mmBleed = mmBleed;
        designWorksContent.imgDomain = resDomain;
        designWorksContent.isVipTemplate = isVipTemplate ? 1 : 0;
        designWorksContent.isBuyTemplate = isBuyTemplate ? 1 : 0;
        designWorksContent.updatedTimeMillis = time;

        // A null itemList leaves the result's itemList null; an empty one gives an empty list and
        // no cover.
        if (itemList != null) {
            designWorksContent.itemList = new ArrayList<>();
            for (EditContentItem item : itemList) {
                if (!FileUtils.exists(item.jsonPath)) continue;// 如果模板的json文件不存在，则该作品无效，不添加到作品里

                // A JSON file that exists but fails to parse also drops the page.
                CanvasModel canvasModel = CanvasModel.parseFromJsonFile(item.jsonPath);
                if (canvasModel == null) continue;

                DesignWorksItem designWorksItem = new DesignWorksItem();
                // Recomputes the same folder path as fromWorksContent, so thumbnails written next
                // to data.json are found.
                String worksPathPrefix = PathUtils.getItemPathPrefix(AppConfig.basePath, userId, worksId, item.designId);
                String jpgStr = worksPathPrefix + "thumb.jpg";
                String pngStr = worksPathPrefix + "thumb.png";

                // Prefers thumb.jpg, then thumb.png, then the stored remote URL; for example, with
                // only thumb.png present, imgUrl becomes the local png path.
                if (FileUtils.exists(jpgStr)) {
                    designWorksItem.imgUrl = jpgStr;
                } else if (FileUtils.exists(pngStr)) {
                    designWorksItem.imgUrl = pngStr;
                } else {
                    designWorksItem.imgUrl = item.thumbURI;// 如果没有预览图，则返回模板预览图
                }
                designWorksItem.designId = item.designId;
                designWorksItem.typeTemplateId = item.typeTemplateId;
                designWorksItem.jsonPath = item.jsonPath;// 本地路径
                //设置素材画布
                designWorksItem.width = canvasModel.data.width;
                designWorksItem.height = canvasModel.data.height;
                designWorksContent.itemList.add(designWorksItem);
                // The first page with a non-empty image path becomes the work's cover; later pages
                // never replace it.
                if (TextUtils.isEmpty(designWorksContent.cover) && !TextUtils.isEmpty(designWorksItem.imgUrl)) {
                    designWorksContent.cover = designWorksItem.imgUrl;// 设置该作品的预览图
                }
            }
        }
        return designWorksContent;
    }
}
