/*
 * Describes a downloadable SVG shape by ID, name and download location, plus an isEmpty flag. Two
 * factories return preset non-empty shapes with fixed IDs and download locations, named diy and
 * diy_cover, and every other field is set through plain setters.
 */
package com.elrebex.base.model;

public class ShapeModel
{
    private long shapeId;
    /**
     * svg的下载地址
     */
    private String svgDownloadUrl;
    /**
     * 是否是一个空的模型
     */
    private boolean isEmpty;

    private String shapeName;

    /**
     * Builds a new instance on each call, so a caller can change the returned shape without
     * affecting shapes returned to other callers.
     */
    public static ShapeModel createDiyWallpaperShapeModel()
    {
        ShapeModel shapeModel = new ShapeModel();
        shapeModel.setShapeId(2558477953400897L);
        shapeModel.setSvgDownloadUrl("http://img.shapes.example/upload_file/common/shape/2790649350488129.svg");
        shapeModel.setEmpty(false);
        shapeModel.setShapeName("diy");

        return shapeModel;
    }

    public static ShapeModel createDiyBookCoverShapeModel()
    {
        ShapeModel shapeModel = new ShapeModel();
        shapeModel.setShapeId(999999L);
        shapeModel.setSvgDownloadUrl("http://img.shapes.example/upload_file/common/uploadFile/2790688960233537.svg");
        shapeModel.setEmpty(false);
        shapeModel.setShapeName("diy_cover");

        return shapeModel;
    }

    public long getShapeId()
    {
        return shapeId;
    }

    /**
     * False for a plain new instance until setEmpty changes it; both factories set it to false
     * explicitly.
     */
    public boolean isEmpty()
    {
        return isEmpty;
    }

    public void setEmpty(boolean empty)
    {
        isEmpty = empty;
    }

    public void setShapeId(long shapeId)
    {
        this.shapeId = shapeId;
    }

    public String getSvgDownloadUrl()
    {
        return svgDownloadUrl;
    }

    public void setSvgDownloadUrl(String svgDownloadUrl)
    {
        this.svgDownloadUrl = svgDownloadUrl;
    }

    public String getShapeName()
    {
        return shapeName;
    }

    public void setShapeName(String shapeName)
    {
        this.shapeName = shapeName;
    }
}
