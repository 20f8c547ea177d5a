package app.animation;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditController;

/**
 * Canvas resize: applyEnd resizes to endSize with the recorded scale and offsets, applyStart goes
 * back to startSize with the inverse ones (old = (new - offset) / scale).
 */
public class CanvasSizeCommand extends ElementAnimation {
    private CanvasEditController layerManager;
    private int[] startSize;
    private int[] endSize;
    // Same order as CanvasEditController.changeCanvasSize passes them on: scale, then x and y offsets.
    private float scale;
    private float offsetX;
    private float offsetY;

    public CanvasSizeCommand(Context context, CanvasEditController layerManager, int[] startSize, int[] endSize, float scale, float offsetX, float offsetY) {
        super(context, null);
        this.layerManager = layerManager;
        this.startSize = startSize;
        this.endSize = endSize;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void applyEnd() {
        if (null == layerManager || null == endSize) {
            return;
        }
        layerManager.changeCanvasSize(endSize[0], endSize[1], scale, offsetX, offsetY, false);
    }

    @Override
    public void applyStart() {
        if (null == layerManager || null == startSize || 0 == scale) {
            return;
        }
        layerManager.changeCanvasSize(startSize[0], startSize[1], 1 / scale, -offsetX / scale, -offsetY / scale, false);
    }
}
