package app.animation;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.EditElement;

/**
 * Reversible style change of a photo or text element, recorded as the effect style JSON of
 * CanvasEditController.getEffectStyleJson; an empty JSON means no style.
 */
public class TextAttrCommand extends ElementAnimation {
    private CanvasEditController layerManager;
    private String startAttr;
    private String endAttr;

    public TextAttrCommand(Context context, EditElement element, CanvasEditController layerManager, String startAttr, String endAttr) {
        super(context, element);
        this.layerManager = layerManager;
        this.startAttr = startAttr;
        this.endAttr = endAttr;
    }

    @Override
    public void applyEnd() {
        apply(endAttr);
    }

    @Override
    public void applyStart() {
        apply(startAttr);
    }

    private void apply(String attr) {
        if (null == layerManager || null == element) {
            return;
        }
        // The style JSON holds the element's own reference size, so it is applied at scale 1.
        if (TextUtils.isEmpty(attr)) {
            layerManager.resetElementStyle(element);
        } else {
            layerManager.applyEffectStyleJsonToElement(element, attr, 1.0f);
        }
    }
}
