package gesture;

/**
 * One step of a pinch: the focus point between the fingers and the span ratio since the last step.
 */
public class ScaleInfo {
    private final float focusX;
    private final float focusY;
    private final float scaleFactor;

    public ScaleInfo(float focusX, float focusY, float scaleFactor) {
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleFactor = scaleFactor;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }
}
