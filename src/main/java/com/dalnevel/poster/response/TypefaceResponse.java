/*
 * A downloadable font entry: a preview image, the font file URL, a VIP flag, an id and a name,
 * plus local download state made of progress, a public state field and a Retrofit Call. getTTFid
 * derives a key from the file name in fileUrl.
 */
package com.dalnevel.poster.response;

import android.text.TextUtils;

import retrofit2.Call;

/**
 * 字体列表返回参数
 */
public class TypefaceResponse {

    private String imgUrl;
    private String fileUrl;
    private int isVip;
    private long typefaceId;
    private String psdTypefaceName;

    /**
     * These constants sit beside the public state field, whose default of 0 equals NONE.
     */
    public static final int NONE = 0;
    public static final int SELECTED = 1;
    public static final int DOWNLOAD = 2;

    private int progress;

    public int state;
    /**
     * Raw Retrofit Call stored on the item; it stays null until a caller assigns it.
     */
    public Call downloadCall;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getProgress() {
        return progress;
    }

    public String getPsdTypefaceName() {
        return psdTypefaceName;
    }

    /**
     * Returns the text between the last '/' and the first ".ttf", or the first ".otf" when ".ttf"
     * is absent. Example: "fonts/abc.ttf" gives begin 6 and end 9, so the result is "abc". With no
     * slash, begin is 0. With neither extension, end is -1, substring throws and the catch returns
     * "". The same happens when the extension comes before the last slash.
     */
    public String getTTFid() {
        if (TextUtils.isEmpty(fileUrl)) {
            return "";
        }
        int indexLast =  fileUrl.lastIndexOf("/")+1;
        int indexTf =  fileUrl.indexOf(".ttf");
        if(indexTf < 0){
            indexTf =  fileUrl.indexOf(".otf");
        }
        try {
            return fileUrl.substring(indexLast,indexTf);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public long getTypefaceId() {
        return typefaceId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPsdTypefaceName(String psdTypefaceName) {
        this.psdTypefaceName = psdTypefaceName;
    }

    public void setTypefaceId(long typefaceId) {
        this.typefaceId = typefaceId;
    }
}
