/*
 * Abstract page of a design exposing its template id, JSON, image, preview and video URLs and
 * size; jsonPath is a plain field that every subclass inherits.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public abstract class DesignContentItem implements Serializable {
    public abstract long getTypeTemplateID();
    public abstract String getJsonURL();
    public abstract String getImageURL();
    public abstract String getImagePreviewURL();
    public abstract String getVideoURL();
    public abstract int getWidth();
    public abstract int getHeight();

    public String jsonPath;
}
