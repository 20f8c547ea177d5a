/*
 * Abstract page or item of a design, exposing its pixel size, image and preview URLs, project JSON
 * URLs, video and H5 addresses, and type template id. Template and works items implement it.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public abstract class DesignContentItem implements Serializable
{
    /**
     * 工程json文件路径
     */
    public String jsonPath;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract String getImageURL();

    public abstract String getImagePreviewURL();

    public abstract String getJsonURL();

    public abstract String getSpliceJsonUrl();

    public abstract String getVideoURL();

    public abstract String getH5URL();

    public abstract String getDetectJsonUrl();

    public abstract long getTypeTemplateID();
}
