/*
 * Sets one numbered property of a canvas element to a stored start or end value. applyEnd and
 * applyStart follow the same path. A null element or value skips the call, and the opacity code is
 * handled for any element type. Every other code goes, by element type, to a per-type switch. That
 * switch casts the value, compares it with the element's current content data, and calls the
 * matching setter only when they differ. A code not listed in that type's switch, or an element
 * type with no branch, leaves the element untouched.
 */
package app.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.MarkEditController;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.SvgEditElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasProjection;
import com.elrebex.base.edit.model.CanvasReflection;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.util.FormatUtils;

/**
 * T must be the class each case casts to, such as String, Float, Boolean, a canvas model class or
 * a Pair of Strings. A mismatched value fails with ClassCastException when it is applied, not at
 * construction.
 */
public class PropertyAnimation<T> extends ElementAnimation {
    private T startValue;
    private T endValue;
    /**
     * One code selects both the expected value class and the setter; codes form one contiguous
     * group per element type in the switches below.
     */
    private int property;

    /**
     * Either value may be null, which turns the matching apply call into a no-op.
     */
    public PropertyAnimation(Context context, EditElement element,int property, T startValue, T endValue) {
        super(context, element);
        this.property = property;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void applyEnd() {
        if(null != element && null != endValue) {
            // 34952: opacity; otherwise dispatch by element type (1 photo, 3 text, 2 svg, 4 mark)
            if (34952 == this.property) {
                // Opacity is tested before the element type, so it reaches elements of any type,
                // including types with no branch below; the value must be a Float.
                applyOpacity((Float) endValue);
            } else {
                // Each helper casts element to a concrete class, so the element's reported type
                // must match that class or the cast throws.
                if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                    applyPhotoValue(endValue);
                } else if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                    applyTextValue(endValue);
                } else if (EditElement.TYPE_ELEMENT_SVG == element.getElementType()) {
                    applySvgValue(endValue);
                } else if (EditElement.TYPE_ELEMENT_MARK == element.getElementType()) {
                    applyMarkValue(endValue);
                }
            }
        }
    }

    @Override
    public void applyStart() {
        // Mirrors applyEnd with startValue, so alternating the two calls moves the property back
        // and forth between the two stored values.
        if(null != element && null != startValue) {
            if (34952 == this.property) {
                applyOpacity((Float) startValue);
            } else {
                if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                    applyPhotoValue(startValue);
                } else if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                    applyTextValue(startValue);
                } else if (EditElement.TYPE_ELEMENT_SVG == element.getElementType()) {
                    applySvgValue(startValue);
                } else if (EditElement.TYPE_ELEMENT_MARK == element.getElementType()) {
                    applyMarkValue(startValue);
                }
            }
        }
    }

    /**
     * The value -1 acts as an unset marker and is never written, and an equal value is skipped
     * too. For example, with current opacity 0.5, passing 0.5 or -1 does nothing and 0.8 sets 0.8.
     */
    private void applyOpacity(float opacity) {
        float oldOpacity = element.getOpacity();
        if (opacity != -1 && opacity != oldOpacity) {
            element.setOpacity(opacity);
        }
    }

    /**
     * Handles codes 4096 to 4107 for photo elements; each case checks one field of the photo's
     * content data.
     */
    private void applyPhotoValue(T t) {
        PhotoEditElement photoElement = (PhotoEditElement)element;
        // The current state is read once; a value equal to what the photo already holds costs no
        // setter call.
        CanvasPhotoContent data = (CanvasPhotoContent)photoElement.getContentData();
        switch (property){
            case 4096: {
                // t is never null here because both callers skip null values, so equals can be
                // called on the cast value; a null stored field simply compares as different.
                String uri = (String)t;
                if (!uri.equals(data.imageURI)) {
                    photoElement.setPhotoUri(uri, false);
                }
                break;
            }
            case 4097: {
                String maskUri = (String)t;
                if (!maskUri.equals(data.imageMaskURI)) {
                    photoElement.setMaskUri(maskUri, false);
                }
                break;
            }
            case 4098: {
                int colorFilter = (Integer)t;
                if (!t.equals(data.imageFilter)) {
                    photoElement.setImageFilter(colorFilter, false);
                }
                break;
            }
            case 4099: {
                // Only left, top, rotate and scaleX of the transform are forwarded to the setter.
                CanvasTransform transform = (CanvasTransform)t;
                if (!t.equals(data.imageTransform)) {
                    photoElement.setImageTransform(transform.left, transform.top, transform.rotate, transform.scaleX);
                }
                break;
            }
            case 4100: {
                CanvasColour colorOverlay = (CanvasColour)t;
                if (!t.equals(data.imageColour)) {
                    photoElement.setColour(colorOverlay.type, colorOverlay.colors, colorOverlay.positions, colorOverlay.direction, false);
                }
                break;
            }
            case 4101: {
                CanvasStroke stroke = (CanvasStroke) t;
                if (!t.equals(data.imageStroke)) {
                    photoElement.setStroke(stroke.type, stroke.width, stroke.color, false);
                }
                break;
            }
            case 4102: {
                CanvasShadow shadow = (CanvasShadow)t;
                if (!shadow.equals(data.imageShadow)) {
                    photoElement.setShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
                }
                break;
            }
            case 4103: {
                CanvasTexture texture = (CanvasTexture)t;
                if (!texture.equals(data.imageTexture)) {
                    photoElement.setTexture(texture.mode, texture.uri, false);
                }
                break;
            }
            case 4104: {
                CanvasFrame frame = (CanvasFrame)t;
                if (!frame.equals(data.imageFrame)) {
                    // The frame's mode, uri, stretch and display areas, both scales and its own
                    // opacity all go through in one call.
                    photoElement.setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, frame.opacity, false);
                }
                break;
            }
            case 4105: {
                CanvasRoundCorner roundCorner = (CanvasRoundCorner)t;
                if (!roundCorner.equals(data.imageRoundCorner)) {
                    // Radii are passed in left-top, right-top, left-bottom, right-bottom order.
                    photoElement.setRoundCorner(roundCorner.ltRadius, roundCorner.rtRadius, roundCorner.lbRadius, roundCorner.rbRadius,false);
                }
                break;
            }
            case 4106: {
                CanvasReflection reflection = (CanvasReflection)t;
                if (!reflection.equals(data.imageReflection)) {
                    photoElement.setReflection(reflection.gap, reflection.opacity, reflection.fade, false);
                }
                break;
            }
            case 4107: {
                CanvasProjection projection = (CanvasProjection)t;
                if (!projection.equals(data.imageProjection)) {
                    photoElement.setProjection(projection.blur, projection.color, projection.angle, projection.lengthScale, false);
                }
                break;
            }
        }
    }

    /**
     * Handles codes 12288 to 12290 for SVG elements; 12288 carries a whole CanvasSvgContent rather
     * than a single field.
     */
    private void applySvgValue(T t) {
        SvgEditElement svgElement = (SvgEditElement)element;
        CanvasSvgContent data = (CanvasSvgContent)svgElement.getContentData();
        switch (property){
            case 12288: {
                CanvasSvgContent content = (CanvasSvgContent)t;
                // TextUtils.equals accepts nulls on either side, so the image reloads only when
                // the URI text actually changes.
                if (!TextUtils.equals(content.imageURI, data.imageURI)) {
                    svgElement.loadImage(content.imageURI, true, false);
                }
                // Colour replacements run for every colorMap entry on each call, even when the
                // image was not reloaded. For three entries, slots 0, 1 and 2 are each set from
                // that entry's replace string, converted by FormatUtils.toColorInt.
                for (int i = 0; i < content.colorMap.size(); i++) {
                    svgElement.replaceColor(i, FormatUtils.toColorInt(content.colorMap.get(i).replace), false);
                }
                break;
            }
            case 12289: {
                CanvasStroke stroke = (CanvasStroke)t;
                if (!stroke.equals(data.imageStroke)) {
                    svgElement.applyStroke(stroke.type, stroke.width, stroke.color, false);
                }
                break;
            }
            case 12290: {
                CanvasRoundCorner roundCorner = (CanvasRoundCorner)t;
                if(!roundCorner.equals(data.imageRoundCorner)) {
                    svgElement.applyRoundCorner(roundCorner.ltRadius, roundCorner.rtRadius, roundCorner.lbRadius, roundCorner.rbRadius,false);
                }
                break;
            }
        }
    }

    /**
     * Handles the two mark codes: 16385 compares a style string and 16384 an image URI, each
     * against the mark's content data.
     */
    private void applyMarkValue(T t) {
        // Mark elements are cast to MarkEditController, so any element reporting the mark type
        // must be that class.
        MarkEditController markElement = (MarkEditController)element;
        CanvasMarkContent data = (CanvasMarkContent)markElement.getContentData();
        switch (property){
            case 16385: {
                String style = (String)t;
                if(!style.equals(data.style)) {
                    markElement.updateMarkStyle(style, false);
                }
                break;
            }
            case 16384: {
                String uri = (String)t;
                if (!uri.equals(data.imageURI)) {
                    markElement.loadMarkImage(uri, false);
                }
                break;
            }
        }
    }

    /**
     * Handles codes 8192 to 8209 for text elements with the same compare-then-set pattern. The
     * text, size, typeface, minimum typeface, letter spacing and line spacing setters take an
     * extra true argument.
     */
    private void applyTextValue(T t) {
        CanvasTextElement textElement = (CanvasTextElement)element;
        CanvasTextContent data = (CanvasTextContent)textElement.getContentData();
        switch (property){
            case 8192: {
                String text = (String)t;
                if (!text.equals(data.text)) {
                    textElement.setTextContent(text, true, false);
                }
                break;
            }
            case 8193: {
                Float textSize = (Float)t;
                // Float.equals compares bit patterns, so 0.0f and -0.0f count as different sizes
                // while NaN matches NaN.
                if (!textSize.equals(data.textSize)) {
                    textElement.applyTextSize(textSize, true, false);
                }
                break;
            }
            case 8194: {
                // The value pairs a typeface with a font name. The cast is unchecked, so wrong
                // element classes inside the Pair surface only when first or second is used.
                Pair<String, String> typeface = (Pair<String, String>)t;
                // android.util.Pair.equals compares both halves with null-aware equality, so a
                // change to either the typeface or the font name triggers the setter.
                if (!typeface.equals(new Pair<>(data.textTypeface, data.textFontName)))
                {
                    textElement.setTextTypeface(typeface.first, typeface.second, true, false);
                }
                break;
            }
            case 8195: {
                String minFontUri = (String)t;
                if (!minFontUri.equals(data.textMinTypeface)) {
                    textElement.setTextMinTypeface(minFontUri, true, false);
                }
                break;
            }
            case 8196: {
                String alignment = (String)t;
                if (!alignment.equals(data.textAlignment)) {
                    textElement.setTextAlignment(alignment, false);
                }
                break;
            }
            case 8197: {
                String orientation = (String)t;
                if (!orientation.equals(data.textOrientation)) {
                    textElement.setTextOrientation(orientation, false);
                }
                break;
            }
            case 8198: {
                Boolean isBold = (Boolean)t;
                if (!isBold.equals(data.textBold)) {
                    textElement.setTextBold(isBold, false);
                }
                break;
            }
            case 8199: {
                Boolean isItalic = (Boolean)t;
                if (!isItalic.equals(data.textItalic)) {
                    textElement.setTextItalic(isItalic, false);
                }
                break;
            }
            case 8200: {
                Boolean isUnderline = (Boolean)t;
                if (!isUnderline.equals(data.textUnderline)) {
                    textElement.setTextUnderline(isUnderline, false);
                }
                break;
            }
            case 8201: {
                Float letterSpacing = (Float)t;
                if(!letterSpacing.equals(data.textLetterSpacing)) {
                    textElement.setTextLetterSpacing(letterSpacing,true, false);
                }
                break;
            }
            case 8202: {
                Float lineHeight = (Float)t;
                // Line height is compared with textLineSpacing and written through
                // setTextLineSpacing.
                if(!lineHeight.equals(data.textLineSpacing)) {
                    textElement.setTextLineSpacing(lineHeight, true, false);
                }
                break;
            }
            case 8203: {
                CanvasColour colorOverlay = (CanvasColour)t;
                if (!colorOverlay.equals(data.textColour)) {
                    textElement.setTextColour(colorOverlay.type, colorOverlay.colors, colorOverlay.positions, colorOverlay.direction, false);
                }
                break;
            }
            case 8204: {
                CanvasStroke stroke = (CanvasStroke)t;
                if (!stroke.equals(data.textStroke)) {
                    textElement.setTextStroke(stroke.type, stroke.width, stroke.color, false);
                }
                break;
            }
            case 8205: {
                CanvasShadow shadow = (CanvasShadow)t;
                if (!shadow.equals(data.textShadow)) {
                    textElement.setTextShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
                }
                break;
            }
            case 8206: {
                CanvasTexture texture = (CanvasTexture)t;
                if (!texture.equals(data.textTexture)) {
                    textElement.setTextTexture(texture.mode, texture.uri, false);
                }
                break;
            }
            case 8207: {
                CanvasBackground background = (CanvasBackground)t;
                // The background object is passed whole rather than as separate fields.
                if (!background.equals(data.textBackground)) {
                    textElement.setTextBackground(background, false);
                }
                break;
            }
            case 8208: {
                CanvasDrawPath drawPath = (CanvasDrawPath)t;
                // setDrawPath takes only the path type and central angle, without the trailing
                // false argument the other setters receive.
                if (!drawPath.equals(data.textDrawPath)) {
                    textElement.setDrawPath(drawPath.type, drawPath.centralAngle);
                }
                break;
            }
            case 8209: {
                CanvasReflection reflection = (CanvasReflection)t;
                if (!reflection.equals(data.textReflection)) {
                    textElement.setTextReflection(reflection.gap, reflection.opacity, reflection.fade, false);
                }
                break;
            }
        }
    }
}
