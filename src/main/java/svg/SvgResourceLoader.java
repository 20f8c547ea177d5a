/*
 * Instances come only from loadSvg, which walks the raw resource's pull-parser events and appends
 * the d attribute of every path start tag in document order. Any error, malformed XML or a missing
 * resource alike, is printed and whatever was gathered before it is kept, so the result can be
 * partial or empty.
 */
package svg;

import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

// Reads an SVG raw resource and keeps the path data of its <path> elements.
public class SvgResourceLoader {
    private final String pathString;

    private SvgResourceLoader(String pathString) {
        this.pathString = pathString;
    }

    public static SvgResourceLoader loadSvg(Resources resources, int rawId) {
        StringBuilder data = new StringBuilder();
        try (InputStream in = resources.openRawResource(rawId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String d = event == XmlPullParser.START_TAG && "path".equals(parser.getName()) ? parser.getAttributeValue(null, "d") : null;
                if (d != null) {
                    // A space goes only between entries, e.g. "M0 0" and "L1 1" give "M0 0 L1 1".
                    data.append(data.length() > 0 ? " " : "").append(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SvgResourceLoader(data.toString());
    }

    // All path data of the file, joined with spaces.
    public String getPathString() {
        return pathString;
    }
}
