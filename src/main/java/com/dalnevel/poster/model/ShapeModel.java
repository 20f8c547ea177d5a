/*
 * Holds one shape entry as a mutable bean: an id, an SVG download address, a name and an empty
 * flag. Two factory methods return ready-filled preset shapes. Each factory call builds a new
 * object, so a caller can change its result without affecting later calls.
 */
package com.dalnevel.poster.model;

public class ShapeModel {
    private long shapeId;
    private String svgDownloadUrl;
    private String shapeName;
    /**
     * Defaults to false on a new instance, but both factories still set it explicitly.
     */
    private boolean isEmpty;


    /**
     * Returns the book-cover preset; its id is a plain int literal widened to long.
     */
    public static ShapeModel createDiyBookCoverShapeModel() {
        ShapeModel shapeModel = new ShapeModel();
        shapeModel.setShapeId(999999);
        shapeModel.setSvgDownloadUrl("http://img.cdn.example/upload_file/common/uploadFile/2790688960233537.svg");
        shapeModel.setEmpty(false);
        shapeModel.setShapeName("diy_cover");
        return shapeModel;
    }

    public static ShapeModel createDiyWallpaperShapeModel() {
        ShapeModel shapeModel = new ShapeModel();
        shapeModel.setShapeId(2558477953400897L);
        shapeModel.setSvgDownloadUrl("http://img.cdn.example/upload_file/common/shape/2790649350488129.svg");
        shapeModel.setEmpty(false);
        shapeModel.setShapeName("diy");
        return shapeModel;
    }

    public long getShapeId() {
        return shapeId;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getSvgDownloadUrl() {
        return svgDownloadUrl;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public void setShapeId(long shapeId) {
        this.shapeId = shapeId;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setSvgDownloadUrl(String svgDownloadUrl) {
        this.svgDownloadUrl = svgDownloadUrl;
    }
}
