/*
 * Moves a canvas element between two stored transforms. It applies scale, position and rotation,
 * then type-specific extras: a text size for text, an image-scale callback and an optional inner
 * image transform for photos, and the same callback for SVGs. The extras come from setScale,
 * setExtraTransforms and setLineSpacing, which must run before an apply call to affect it. The
 * start side passes reciprocal scale factors, so the two directions hand the callback inverse
 * values.
 */
package app.animation;

import android.content.Context;

import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.SvgEditElement;
import com.elrebex.base.edit.model.CanvasTransform;

public class TransformAnimation extends ElementAnimation {
    private CanvasTransform startTransform;
    private CanvasTransform endTransform;

    private CanvasTransform startExtraTransform = null;
    private CanvasTransform endExtraTransform = null;
    /**
     * -1 means no value was supplied and skips the text-size step for that direction.
     */
    private float startLineSpacing = -1;
    private float endLineSpacing = -1;
    /**
     * Scale factors default to 1, so without setScale both directions pass 1 to the image-scale
     * callback.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    public TransformAnimation(Context context, EditElement element, CanvasTransform startTransform, CanvasTransform endTransform) {
        super(context, element);
        this.startTransform = startTransform;
        this.endTransform = endTransform;
    }

    @Override
    public void applyEnd() {
        // Elements of other types, such as marks, get only scale, position and rotation.
        if (null != element && null != endTransform) {
            element.setScale(endTransform.scaleX, endTransform.scaleY);
            element.setPosition(endTransform.left, endTransform.top);
            element.setRotation(endTransform.rotate);

            // element types: 3 text, 1 photo, 2 svg
            if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType() && endLineSpacing != -1) {
                ((CanvasTextElement)element).applyTextSize(endLineSpacing, false, false);
            }
            // For photos, the scale callback runs before the optional inner transform, which
            // forwards only left, top, rotate and scaleX.
            if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                ((PhotoEditElement) element).onImageScaleChanged(scaleX, scaleY);
                if (null != endExtraTransform) {
                    ((PhotoEditElement) element).setImageTransform(endExtraTransform.left,endExtraTransform.top,
                            endExtraTransform.rotate,endExtraTransform.scaleX);
                }
            }
            if (EditElement.TYPE_ELEMENT_SVG == element.getElementType()){
                ((SvgEditElement)element).onImageScaleChanged(scaleX, scaleY);
            }
        }
    }

    @Override
    public void applyStart() {
        if (null != element && null != startTransform) {
            element.setScale(startTransform.scaleX, startTransform.scaleY);
            element.setPosition(startTransform.left, startTransform.top);
            element.setRotation(startTransform.rotate);

            if (EditElement.TYPE_ELEMENT_TEXT == element.getElementType() && startLineSpacing != -1) {
                ((CanvasTextElement)element).applyTextSize(startLineSpacing, false, false);
            }
            // The reciprocals mirror applyEnd: scaleX 2 and scaleY 4 give 0.5 and 0.25 here. A
            // zero factor yields float Infinity rather than an exception.
            if (EditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                ((PhotoEditElement)element).onImageScaleChanged(1/scaleX, 1/scaleY);
                if (null != startExtraTransform) {
                    ((PhotoEditElement) element).setImageTransform(startExtraTransform.left,startExtraTransform.top,
                            startExtraTransform.rotate,startExtraTransform.scaleX);
                }
            }
            if (EditElement.TYPE_ELEMENT_SVG == element.getElementType()){
                ((SvgEditElement)element).onImageScaleChanged(1/scaleX, 1/scaleY);
            }
        }
    }

    /**
     * These factors feed the photo and SVG scale callbacks: applyEnd uses them directly and
     * applyStart uses their reciprocals.
     */
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Either transform may be null to skip the inner photo transform in that direction.
     */
    public void setExtraTransforms(CanvasTransform startExtraTransform, CanvasTransform endExtraTransform) {
        this.startExtraTransform = startExtraTransform;
        this.endExtraTransform = endExtraTransform;
    }

    public void setLineSpacing(float startLineSpacing, float endLineSpacing) {
        this.startLineSpacing = startLineSpacing;
        this.endLineSpacing = endLineSpacing;
    }
}
