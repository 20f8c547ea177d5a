/*
 * Search reply with match counts and a list of hits, each with preview and large URLs and image
 * size.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * Pixabay图片搜索结果
 */
public class PixabayModel {
    public int total;
    public int totalHits;
    public List<HitsBean> hits;

    public static class HitsBean {
        public String previewURL;
        public String largeImageURL;
        public int imageWidth;
        public int imageHeight;
    }
}
