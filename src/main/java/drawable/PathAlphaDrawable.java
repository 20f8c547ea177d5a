package drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Draws the wrapped drawable everywhere except inside the set path, which stays fully transparent
 * (a hole through a mask). With no path the wrapped drawable is drawn whole.
 */
public class PathAlphaDrawable extends DrawableWrapper {
    private Path path;

    public PathAlphaDrawable(Drawable drawable) {
        super(drawable);
    }

    /**
     * The path is in the drawable's own coordinates; call invalidateSelf() to redraw.
     */
    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        if (path != null) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
