/*
 * A LitePal row for a locally stored design, marked as save-failed or auto-saved by failedType and
 * shown through ITemplateModel like any template. Several interface properties are fixed: the
 * image and JSON URLs are null, buy, collect, VIP and template type are 0, media type is 1, and
 * their setters ignore input. The preview comes from files on disk: the saved thumbnail first,
 * otherwise the newer of the auto-save and backup auto-save thumbnails. Item view size and design
 * size share the width and height fields.
 */
package com.dalnevel.poster.db;

import com.dalnevel.poster.util.PathUtils;
import com.dalnevel.poster.response.ICommon.ITemplateModel;

import java.io.File;

import org.litepal.crud.LitePalSupport;

public class DesignSaveFailedModel extends LitePalSupport implements ITemplateModel {

    /**
     * Values for failedType.
     */
    public static final int SAVE_FAILED_TYPE = 0;
    public static final int AUTO_SAVE_TYPE = 1;

    private long designId;
    private String title;
    private int height;
    private int width;
    private String imaDomain;
    private long time;
    private long userId;
    private boolean needEdit;
    private long templateId;
    private int failedType;

    /**
     * If only one file exists it is returned, if neither exists null is returned, and if both
     * exist the newer lastModified wins. Equal times fall to the last branch, so path2 is
     * returned.
     */
    private File getLastUpdateFile(File path1, File path2) {
        File file = null;
        if (path1.exists() && !path2.exists()) {
            file = path1;
        } else if (!path1.exists() && path2.exists()) {
            file = path2;
        } else if (!path1.exists() && !path2.exists()) {
            file = null;
        } else if (path1.lastModified() > path2.lastModified()) {
            file = path1;
        } else {
            file = path2;
        }
        return file;
    }

    /**
     * 取自动保存与备份自动保存目录中的 data.json：只存在一个就取存在的那个，
     * 都存在就取修改时间较近的，都不存在返回 null
     */
    public File getAutoSaveLastUpdateFilePath(long userId) {
        // Uses the userId argument rather than the stored field, while designId comes from this
        // row. The file name is appended directly, so the directory string is expected to end with
        // a separator.
        String autoSaveBasePath = PathUtils.getAutoSaveDir(userId, this.designId);
        String autoSavePath = autoSaveBasePath + "data.json";
        File path1 = new File(autoSavePath);

        String backAutoSaveBasePath = PathUtils.getBackupAutoSaveDir(userId, this.designId);
        String backAutoSavePath = backAutoSaveBasePath + "data.json";
        File file2 = new File(backAutoSavePath);
        return getLastUpdateFile(path1, file2);

    }

    @Override
    public long getDesignId() {
        return designId;
    }

    public int getFailedType() {
        return failedType;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public String getImaDomain() {
        return imaDomain;
    }

    /**
     * Reads the same field as getImaDomain, and setImgDomain and setImaDomain both write it.
     */
    @Override
    public String getImgDomain() {
        return imaDomain;
    }

    @Override
    public String getImgUrl() {
        return null;
    }

    @Override
    public int getIsBuy() {
        return 0;
    }

    @Override
    public int getIsCollect() {
        return 0;
    }

    @Override
    public int getIsVip() {
        return 0;
    }

    @Override
    public int getItemViewHeight() {
        // Item view height and design height are one field, so setItemViewHeight and setHeight
        // overwrite each other.
        return height;
    }

    @Override
    public int getItemViewWidth() {
        return width;
    }

    @Override
    public String getJsonUrl() {
        return null;
    }

    @Override
    public int getMediaType() {
        return 1;
    }

    @Override
    public String getPreviewImgUrl() {

        // Uses the stored userId field, unlike getAutoSaveLastUpdateFilePath.
        String savePath = PathUtils.getSaveDir(userId, this.designId);
        String previewUrl = savePath + "thumb.jpg";
        // A saved thumbnail wins over the auto-save copies whatever their modification times.
        if (new File(previewUrl).exists()) {
            return previewUrl;
        }
        String autoSavePath = PathUtils.getAutoSaveDir(userId, this.designId);
        String autoPreviewUrl = autoSavePath + "thumb.jpg";
        String backupAutoSavePath = PathUtils.getBackupAutoSaveDir(userId, this.designId);
        String backAutoPreviewUrl = backupAutoSavePath + "thumb.jpg";

        File autoFile = new File(autoPreviewUrl);
        File backAutoFile = new File(backAutoPreviewUrl);
        File lastUpdateFile = getLastUpdateFile(autoFile, backAutoFile);
        if (lastUpdateFile == null) {
            // Returns an empty string, not null, when no thumbnail exists.
            return "";
        }
        return lastUpdateFile.getPath();
    }

    @Override
    public long getTemplateId() {
        return templateId;
    }

    @Override
    public int getTemplateType() {
        return 0;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public boolean isNeedEdit() {
        return needEdit;
    }

    @Override
    public void setDesignId(long designId) {
        this.designId = designId;
    }

    public void setFailedType(int failedType) {
        this.failedType = failedType;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    public void setImaDomain(String imaDomain) {
        this.imaDomain = imaDomain;
    }

    @Override
    public void setImgDomain(String imaDomain) {
        this.imaDomain = imaDomain;
    }

    @Override
    public void setImgUrl(String imgUrl) {

    }

    @Override
    public void setIsBuy(int isBuy) {

    }

    @Override
    public void setIsCollect(int isCollect) {

    }

    @Override
    public void setIsVip(int isVip) {

    }

    @Override
    public void setItemViewHeight(int height) {
        this.height = height;
    }

    @Override
    public void setItemViewWidth(int width) {
        this.width = width;
    }

    @Override
    public void setJsonUrl(String jsonUrl) {

    }

    @Override
    public void setMediaType(int mediaType) {

    }

    public void setNeedEdit(boolean needEdit) {
        this.needEdit = needEdit;
    }

    @Override
    public void setPreviewImgUrl(String previewImgUrl) {

    }

    @Override
    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    @Override
    public void setTemplateType(int templateType) {

    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }
}
