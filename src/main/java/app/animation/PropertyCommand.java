package app.animation;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasTransform;

/**
 * Reversible change of a canvas background property: 0 whole background, 1 background transform,
 * 2 frame, 3 mask URI, 4 effect style JSON. applyStart sets startValue back, applyEnd sets endValue.
 */
public class PropertyCommand<T> extends ElementAnimation {
    private CanvasEditController layerManager;
    private int property;
    private T startValue;
    private T endValue;

    public PropertyCommand(Context context, CanvasEditController layerManager, int property, T startValue, T endValue) {
        super(context, null);
        this.layerManager = layerManager;
        this.property = property;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void applyEnd() {
        apply(endValue);
    }

    @Override
    public void applyStart() {
        apply(startValue);
    }

    private void apply(T value) {
        if (null == layerManager || null == value) {
            return;
        }
        switch (property) {
            case 0: {
                // A clone is applied, since setBackground keeps the objects it is given.
                CanvasBackground background = ((CanvasBackground) value).clone();
                String mode = background.texture == null ? "" : background.texture.mode;
                String uri = background.texture == null ? "" : background.texture.uri;
                String color = background.colour != null && background.colour.colors != null && !background.colour.colors.isEmpty() ? background.colour.colors.get(0) : "#00000000";
                layerManager.setBackground(mode, uri, color, background.transform, background.maskURI, background.frame, background.stroke, background.shadow, background.effectLayers, false);
                break;
            }
            case 1: {
                CanvasTransform transform = (CanvasTransform) value;
                layerManager.setBackgroundTransform(transform.left, transform.top, transform.scaleX, transform.scaleY, transform.rotate, false);
                break;
            }
            case 2: {
                CanvasFrame frame = (CanvasFrame) value;
                layerManager.setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.opacity, false);
                break;
            }
            case 3:
                layerManager.setBackgroundMask((String) value, false);
                break;
            case 4:
                // The JSON was built from this canvas, so its reference width matches and the
                // style is applied at scale 1; an empty JSON clears the effects.
                layerManager.applyEffectStyleJson((String) value, 1.0f, false);
                break;
        }
    }
}
