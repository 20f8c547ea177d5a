/*
 * Describes a texture as a mode plus an image URI; a texture is enabled only when its URI is
 * non-empty. equals compares mode and URI, while effectEquals loosens this so that null textures
 * and textures without a URI all count as equal.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasTexture implements Serializable {

    public static final String TEXTURE_MODE_REPEAT = "repeat";
    public static final String TEXTURE_MODE_CENTERCROP = "centerCrop";

    public String mode = TEXTURE_MODE_REPEAT;
    public String uri;

    public static boolean effectEquals(CanvasTexture texture1, CanvasTexture texture2) {
        // Example: null and a texture with no URI are equal whatever its mode; once either URI is
        // non-empty, both mode and URI must match.
        if (texture1 == null && texture2 == null) {
            return true;
        } else if (texture1 == null && texture2 != null) {
            return TextUtils.isEmpty(texture2.uri);
        } else if (texture1 != null && texture2 == null) {
            return TextUtils.isEmpty(texture1.uri);
        } else if (!TextUtils.isEmpty(texture1.uri) || !TextUtils.isEmpty(texture2.uri)) {
            return texture1.equals(texture2);
        } else {
            return true;
        }
    }

    public CanvasTexture() {
        mode = TEXTURE_MODE_REPEAT;
    }

    public CanvasTexture(String mode, String uri) {
        this.mode = mode;
        this.uri = uri;
    }

    public boolean isEnable() {
        return !TextUtils.isEmpty(uri);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // class check
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CanvasTexture that = (CanvasTexture) o;
        if (!TextUtils.equals(mode, that.mode) || !TextUtils.equals(uri, that.uri)) {
            return false;
        }

        return true;
    }

    @Override
    public CanvasTexture clone() {
        // The no-argument constructor sets the default mode, and both fields are then overwritten.
        CanvasTexture c = new CanvasTexture();
        c.mode = mode;
        c.uri = uri;
        return c;
    }
}
