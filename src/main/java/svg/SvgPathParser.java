package svg;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

// SVG path data ("d" attribute) -> android.graphics.Path
public class SvgPathParser {

    // Builds the path and writes its bounds into bounds.
    public static Path parsePath(String pathData, RectF bounds) {
        Path path = PathParser.createPathFromPathData(pathData);
        path.computeBounds(bounds, true);
        return path;
    }
}
