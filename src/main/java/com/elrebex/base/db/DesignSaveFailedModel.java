/*
 * Persists, through LitePal, a design that either failed to save or was auto-saved, and presents
 * it to template lists through ITemplateModel. The record keeps user, design and template ids,
 * size, title, time, an edit flag and failedType. Many interface properties, such as media type,
 * VIP, purchase and collection state, return constants, and their setters discard input. The
 * preview image and the latest auto-save data file are looked up on disk by adding fixed file
 * names to CacheKeyUtil directories, and the newer copy wins when two exist.
 */
package com.elrebex.base.db;

import com.elrebex.base.response.ICommon.ITemplateModel;

import com.elrebex.base.util.CacheKeyUtil;

import java.io.File;

import org.litepal.crud.LitePalSupport;

/**
 * 保存失败或自动保存的设计记录
 */
public class DesignSaveFailedModel extends LitePalSupport implements ITemplateModel {
    /**
     * Values meant for failedType; nothing in this class reads them, so callers decide which one a
     * record carries.
     */
    public static final int SAVE_FAILED_TYPE = 0; // 保存失败
    public static final int AUTO_SAVE_TYPE = 1; // 自动保存

    private long userId;
    private long designId;
    private long templateId;
    /**
     * Backs both getImgDomain/setImgDomain and getImaDomain/setImaDomain, so the two accessor
     * pairs read and write the same value.
     */
    private String imaDomain;
    private String title;
    /**
     * Width and height each serve two interface views: getWidth and getItemViewWidth (and the
     * height pair) return the same field, and both setters write it.
     */
    private int width;
    private int height;
    private long time;
    private boolean needEdit;
    private int failedType;


    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int getMediaType() {
        // Fixed at 1 whatever setMediaType receives, because that setter ignores its argument.
        return 1;
    }

    @Override
    public void setMediaType(int mediaType) {

    }

    @Override
    public long getTemplateId() {
        return templateId;
    }

    @Override
    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    /**
     * These local records keep no remote image or JSON URL: getImgUrl and getJsonUrl return null
     * and their setters do nothing.
     */
    @Override
    public String getImgUrl() {
        return null;
    }

    @Override
    public void setImgUrl(String imaUrl) {

    }

    @Override
    public long getDesignId() {
        return designId;
    }

    @Override
    public void setDesignId(long designId) {
        this.designId = designId;
    }

    /**
     * VIP, purchase and collection flags are fixed at 0 here, and the matching setters ignore
     * input.
     */
    @Override
    public int getIsVip() {
        return 0;
    }

    @Override
    public void setIsVip(int isVip) {

    }

    @Override
    public int getIsBuy() {
        return 0;
    }

    @Override
    public void setIsBuy(int isBuy) {

    }

    @Override
    public int getIsCollect() {
        return 0;
    }

    @Override
    public void setIsCollect(int isCollect) {

    }

    @Override
    public String getJsonUrl() {
        return null;
    }

    @Override
    public void setJsonUrl(String jsonUrl) {

    }

    @Override
    public String getPreviewImgUrl() {

        // First choice is thumb.jpg in the user design directory; if it exists, its path is
        // returned without looking at the other two locations.
        String pngPath = CacheKeyUtil.getUserDesignDirectory(userId, designId) + "thumb.jpg";
        File file = new File(pngPath);
        if(file.exists()){
            return pngPath;
        }

        // Otherwise the thumb.jpg files under the two other directories are compared and the newer
        // one is used; if neither exists the result is an empty string, not null.
        File homeFile = this.getLastUpdateFile(new File(CacheKeyUtil.getDirectoryA(userId, designId) + "thumb.jpg"),
                new File(CacheKeyUtil.getDirectoryB(userId, designId) + "thumb.jpg"));
        if(homeFile == null){
            return "";
        }
        return homeFile.getPath();
    }

    @Override
    public void setPreviewImgUrl(String previewImgUrl) {

    }

    @Override
    public int getTemplateType() {
        return 0;
    }

    @Override
    public void setTemplateType(int templateType) {

    }

    @Override
    public int getWidth() {
        return width;
    }


    @Override
    public int getItemViewWidth() {
        return width;
    }

    @Override
    public void setItemViewWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getItemViewHeight() {
        return height;
    }

    @Override
    public void setItemViewHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getImgDomain() {
        return imaDomain;
    }

    @Override
    public void setImgDomain(String imaDomain) {
        this.imaDomain = imaDomain;
    }

    /**
     * Same imaDomain field as getImgDomain/setImgDomain under a second pair of accessor names.
     */
    public String getImaDomain() {
        return imaDomain;
    }

    public void setImaDomain(String imaDomain) {
        this.imaDomain = imaDomain;
    }

    public boolean isNeedEdit() {
        return needEdit;
    }

    public void setNeedEdit(boolean needEdit) {
        this.needEdit = needEdit;
    }

    public int getFailedType() {
        return failedType;
    }

    public void setFailedType(int failedType) {
        this.failedType = failedType;
    }

    /**
     * 获取自动保存时间最近的文件
     */
    public File getAutoSaveLastUpdateFilePath(long userId){
        // The userId parameter, not the stored field, picks the directories, while designId comes
        // from this record; data.json is compared in both.
        String homePath = CacheKeyUtil.getDirectoryA(userId, designId);
        String designPath = CacheKeyUtil.getDirectoryB(userId, designId);

        File homeFile = new File(homePath + "data.json");
        File designFile = new File(designPath + "data.json");
        return getLastUpdateFile(homeFile, designFile);
    }

    /**
     * Returns whichever file exists; if both exist, the one with the larger lastModified; if
     * neither, null. Example: home modified at 2000 and design at 1500 gives homeFile.
     */
    private File getLastUpdateFile(File homeFile, File designFile){
        if(homeFile.exists() && !designFile.exists()){
            return homeFile;
        }
        if(!homeFile.exists() && designFile.exists()){
            return designFile;
        }
        if(!homeFile.exists() && !designFile.exists()){
            return null;
        }

        long home = homeFile.lastModified();
        long design = designFile.lastModified();

        // The comparison is strict, so equal timestamps return designFile.
        if(home > design){
            return homeFile;
        }else{
            return designFile;
        }
    }
}
