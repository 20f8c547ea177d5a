/*
 * Holds the editable properties of a text element: content, size, font names, alignment,
 * orientation, style flags, spacing, and optional colour, stroke, shadow, texture, background,
 * draw path, reflection and effect layers. The full constructor sets the initial transform by
 * measuring the text as one line at textSize. equals compares every property, treating null object
 * fields explicitly, and clone copies the fields it lists, cloning each nested object.
 * getImageList and replaceImagePrefix find and rewrite image URIs that start with given prefixes.
 * getEffectStyle repackages the styling as a CanvasEffectStyle.
 */
package com.elrebex.base.edit.model;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasTextContent extends CanvasContent {

    /**
     * Alignment values are compared with TextUtils.equals; any other string is stored as given.
     */
    public static final String ALIGNMENT_TYPE_LEFT = "left";
    public static final String ALIGNMENT_TYPE_CENTER = "center";
    public static final String ALIGNMENT_TYPE_RIGHT = "right";

    public static final String ORIENTATION_TYPE_HORIZONTAL = "horizontal";
    public static final String ORIENTATION_TYPE_VERTICAL = "vertical";

    public String text;

    public float textSize;

    public String textFontName = "";
    public String textTypeface = "";
    public String textMinTypeface = "";
    public String textAlignment = ALIGNMENT_TYPE_LEFT;
    public String textOrientation = ORIENTATION_TYPE_HORIZONTAL;

    public boolean textBold = false;
    public boolean textItalic = false;
    public boolean textUnderline = false;

    public float textLetterSpacing = 0;
    public float textLineSpacing = 1;

    public CanvasColour textColour = null;
    public CanvasStroke textStroke = null;
    public CanvasShadow textShadow = null;
    public CanvasTexture textTexture = null;
    public CanvasBackground textBackground = null;

    public List<CanvasEffectLayer> textEffectLayers = null;

    public CanvasDrawPath textDrawPath = null;
    public CanvasReflection textReflection = null;

    public CanvasTextContent() {
        // The other constructors chain here, so the type tag is always set.
        type = "text";
    }

    /**
     * Text with no typeface set yet (its caller sets it) and no colour (the element draws it black).
     */
    public CanvasTextContent(String text, float textSize, String textAlignment, String textOrientation,
                             boolean textBold, boolean textItalic, boolean textUnderline, float textLetterSpacing, float textLineSpacing) {
        this(text, textSize, "", textAlignment, textOrientation, textBold, textItalic, textUnderline, textLetterSpacing, textLineSpacing);
    }

    public CanvasTextContent(String text, float textSize, String textTypeface, String textAlignment, String textOrientation,
                             boolean textBold, boolean textItalic, boolean textUnderline, float textLetterSpacing, float textLineSpacing) {
        this();

        this.text = text;
        this.textSize = textSize;

        this.textTypeface = textTypeface;
        this.textAlignment = textAlignment;
        this.textOrientation = textOrientation;
        this.textBold = textBold;
        this.textItalic = textItalic;
        this.textUnderline = textUnderline;
        this.textLetterSpacing = textLetterSpacing;
        this.textLineSpacing = textLineSpacing;

        transform = new CanvasTransform();
        // Measures with a default TextPaint, so typeface, bold, italic and letter spacing are not
        // taken into account. Width is one line's advance; height is ascent plus descent plus
        // leading, each taken as an absolute value because ascent is negative.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        transform.width = textPaint.measureText(text);
        transform.height = Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.leading);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // class check
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CanvasTextContent that = (CanvasTextContent) o;

        // Base fields are compared only after the class check, so super.equals always receives an
        // object of the same class.
        if (!super.equals(o)) return false;

        // Floats are compared with !=, so values must match exactly; a NaN field never compares
        // equal.
        if (!TextUtils.equals(text, that.text)
                || textSize != that.textSize
                || !TextUtils.equals(textFontName, that.textFontName)
                || !TextUtils.equals(textTypeface, that.textTypeface)
                || !TextUtils.equals(textMinTypeface, that.textMinTypeface)
                || !TextUtils.equals(textAlignment, that.textAlignment)
                || !TextUtils.equals(textOrientation, that.textOrientation)
                || textBold != that.textBold
                || textItalic != that.textItalic
                || textUnderline != that.textUnderline
                || textLetterSpacing != that.textLetterSpacing
                || textLineSpacing != that.textLineSpacing) {
            return false;
        }

        // Each object-valued field matches when both sides are the same reference (including both
        // null) or this side is non-null and equals the other.
        if (textColour == that.textColour ||
                ((textColour != null) && textColour.equals(that.textColour))) {
        } else {
            return false;
        }

        if (textStroke == that.textStroke ||
                ((textStroke != null) && textStroke.equals(that.textStroke))) {
        } else {
            return false;
        }

        if (textShadow == that.textShadow ||
                ((textShadow != null) && textShadow.equals(that.textShadow))) {
        } else {
            return false;
        }

        if (textTexture == that.textTexture ||
                ((textTexture != null) && textTexture.equals(that.textTexture))) {
        } else {
            return false;
        }

        if (textBackground == that.textBackground ||
                ((textBackground != null) && textBackground.equals(that.textBackground))) {
        } else {
            return false;
        }

        if (textEffectLayers == that.textEffectLayers ||
                ((textEffectLayers != null) && textEffectLayers.equals(that.textEffectLayers))) {
        } else {
            return false;
        }

        if (!(textDrawPath == that.textDrawPath || (textDrawPath != null && textDrawPath.equals(that.textDrawPath)))
                || !(textReflection == that.textReflection || (textReflection != null && textReflection.equals(that.textReflection)))) {
            return false;
        }

        return true;
    }

    public List<String> getImageList(String[] unavailablePrefixes) {
        List<String> imageList = new ArrayList<>();
        // Only enabled textures (non-empty URI) that start with one of the prefixes are listed:
        // the element's own texture first, then effect-layer textures in list order. Duplicates
        // are kept, and an empty list means nothing matched.
        if (textTexture != null
                && textTexture.isEnable()
                && StringUtils.startsWithAny(textTexture.uri, unavailablePrefixes)) {
            imageList.add(textTexture.uri);
        }
        if (textEffectLayers != null && !textEffectLayers.isEmpty()) {
            for (CanvasEffectLayer effectLayer : textEffectLayers) {
                if (effectLayer.texture != null
                        && effectLayer.texture.isEnable()
                        && StringUtils.startsWithAny(effectLayer.texture.uri, unavailablePrefixes)) {
                    imageList.add(effectLayer.texture.uri);
                }
            }
        }
        return imageList;
    }

    /**
     * Rewrites matching URIs in place so they start with newPrefix instead; only the file name
     * after the prefix is kept.
     */
    public void replaceImagePrefix(String[] unavailablePrefixes, String newPrefix) {
        if (textTexture != null
                && textTexture.isEnable()
                && StringUtils.startsWithAny(textTexture.uri, unavailablePrefixes)) {
            textTexture.uri = newPrefix + StringUtils.getFileName(textTexture.uri);
        }
        if (textEffectLayers != null && !textEffectLayers.isEmpty()) {
            for (CanvasEffectLayer effectLayer : textEffectLayers) {
                // Effect-layer mask URIs are rewritten whether or not the layer has a texture.
                if (StringUtils.startsWithAny(effectLayer.maskURI, unavailablePrefixes)) {
                    effectLayer.maskURI = newPrefix + StringUtils.getFileName(effectLayer.maskURI);
                }
                if (effectLayer.texture != null
                        && effectLayer.texture.isEnable()
                        && StringUtils.startsWithAny(effectLayer.texture.uri, unavailablePrefixes)) {
                    effectLayer.texture.uri = newPrefix + StringUtils.getFileName(effectLayer.texture.uri);
                }
            }
        }
    }

    /**
     * Style of this text as an effect style: layer 0 holds colour, stroke, shadow and texture, then
     * the effect layers; textSize is the reference size for rescaling.
     */
    public CanvasEffectStyle getEffectStyle() {
        CanvasEffectStyle effectStyle = new CanvasEffectStyle();
        effectStyle.effects = new ArrayList<>();
        // Layer 0 shares references to this object's colour, stroke, shadow and texture, and the
        // effect layers are added by reference, so edits to the style's layers also change this
        // text.
        CanvasEffectLayer defaultLayer = new CanvasEffectLayer();
        defaultLayer.colour = textColour;
        defaultLayer.stroke = textStroke;
        defaultLayer.shadow = textShadow;
        defaultLayer.texture = textTexture;
        effectStyle.effects.add(defaultLayer);
        if (textEffectLayers != null && !textEffectLayers.isEmpty()) {
            effectStyle.effects.addAll(textEffectLayers);
        }
        effectStyle.textAdjustSize = textSize;
        effectStyle.background = textBackground;
        return effectStyle;
    }

    /**
     * The subset font this text needs, if any.
     */
    public List<String> getMinTypefaceList() {
        List<String> list = new ArrayList<>();
        // The list has zero or one entry.
        if (!TextUtils.isEmpty(textMinTypeface)) {
            list.add(textMinTypeface);
        }
        return list;
    }

    @Override
    public CanvasTextContent clone() {
        // The full constructor measures the text again, but that measured transform is replaced by
        // a copy of this one just below.
        CanvasTextContent c = new CanvasTextContent(text, textSize, textTypeface, textAlignment, textOrientation,
                textBold, textItalic, textUnderline, textLetterSpacing, textLineSpacing);
        c.type = type;
        c.name = name;
        c.zorder = zorder;
        c.opacity = opacity;
        // transform must be non-null when clone is called.
        c.transform = transform.clone();
        c.textFontName = textFontName;
        c.textMinTypeface = textMinTypeface;
        // customData is shared by reference rather than copied.
        c.customData = customData;
        if (textColour != null) {
            c.textColour = textColour.clone();
        }
        if (textStroke != null) {
            c.textStroke = textStroke.clone();
        }
        if (textShadow != null) {
            c.textShadow = textShadow.clone();
        }
        if (textTexture != null) {
            c.textTexture = textTexture.clone();
        }
        if (textBackground != null) {
            c.textBackground = textBackground.clone();
        }
        if (textDrawPath != null) {
            c.textDrawPath = textDrawPath.clone();
        }
        if (textReflection != null) {
            c.textReflection = textReflection.clone();
        }
        // A null list stays null; otherwise each layer is cloned so the copy's layers can be
        // edited independently.
        if (textEffectLayers != null) {
            c.textEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer textEffectLayer : textEffectLayers) {
                c.textEffectLayers.add(textEffectLayer.clone());
            }
        }
        return c;
    }

}
