package app.bitmap;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Measuring and line breaking for text layers. A character is a code point, so a surrogate pair
 * stays whole. Letter spacing is a fraction of the text size. Bounds are {left, top, right,
 * bottom} of the ink in a line box whose top is the font ascent (the baseline is at |ascent|).
 * The renderer and the text view call the same helpers under two sets of names.
 */
public class TextLayoutUtil {
    public static List<String> splitCharacters(String text) {
        List<String> chars = new ArrayList<>();
        for (int i = 0; text != null && i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            chars.add(text.substring(i, text.offsetByCodePoints(i, 1)));
        }
        return chars;
    }

    public static float[] measureTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        float ascent = paint.getFontMetrics().ascent;
        return new float[]{rect.left, rect.top - ascent, rect.right, rect.bottom - ascent};
    }

    /** {advance width, ink height}. */
    public static float[] measureTextSize(String text, Paint paint) {
        float[] bounds = measureTextBounds(text, paint);
        return new float[]{paint.measureText(text), bounds[3] - bounds[1]};
    }

    /**
     * A line's visible width, from its first glyph's ink to its last one's: the advance with the
     * letter spacing (in pixels) between characters, less the first glyph's left bearing and the
     * last glyph's right one. Centre and right alignment place this ink.
     */
    public static float measureLineInkWidth(List<String> chars, float letterSpacing, Paint paint) {
        String last = chars.get(chars.size() - 1);
        return measureTextSize(String.join("", chars), paint)[0] + (chars.size() - 1) * letterSpacing
                - measureTextBounds(chars.get(0), paint)[0] - (paint.measureText(last) - measureTextBounds(last, paint)[2]);
    }

    public static float measureMaxCharWidth(String text, Paint paint) {
        float max = 0;
        for (String c : splitCharacters(text)) {
            max = Math.max(max, paint.measureText(c));
        }
        return max;
    }

    /** {leftmost ink left, rightmost ink right} of the characters of one column. */
    public static float[] measureCharOffset(String line, Paint paint) {
        float[] edges = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (String c : splitCharacters(line)) {
            float[] bounds = measureTextBounds(c, paint);
            edges[0] = Math.min(edges[0], bounds[0]);
            edges[1] = Math.max(edges[1], bounds[2]);
        }
        return edges[0] > edges[1] ? new float[]{0, 0} : edges;
    }

    /** {min left of the first characters, max right of the last characters} over the lines. */
    public static float[] measureLineEdges(List<String> lines, Paint paint) {
        return measureEdges(lines, paint, 0, 2);
    }

    /** {min top of the first characters, max bottom of the last characters} over the columns. */
    public static float[] measureColumnEdges(List<String> lines, Paint paint) {
        return measureEdges(lines, paint, 1, 3);
    }

    private static float[] measureEdges(List<String> lines, Paint paint, int startIndex, int endIndex) {
        float[] edges = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (String line : lines) {
            List<String> chars = splitCharacters(line);
            if (!chars.isEmpty()) {
                edges[0] = Math.min(edges[0], measureTextBounds(chars.get(0), paint)[startIndex]);
                edges[1] = Math.max(edges[1], measureTextBounds(chars.get(chars.size() - 1), paint)[endIndex]);
            }
        }
        return edges[0] > edges[1] ? new float[]{0, 0} : edges;
    }

    /**
     * Breaks at '\n' and where the next character would pass maxWidth; a character stays on the
     * line while the part sticking out is under (1 - breakRatio) of its width. A line with a space
     * breaks after its last space (a space never starts a break) and is returned without the spaces
     * it ends with, so it ends at its last word's ink; one without breaks at the character.
     */
    public static List<String> breakHorizontalLines(String text, float maxWidth, float letterSpacing, float breakRatio, Paint paint) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            float width = 0, spaceWidth = 0;
            int spaceEnd = 0;
            for (String c : splitCharacters(paragraph)) {
                float charWidth = paint.measureText(c);
                float start = line.length() == 0 ? 0 : width + paint.getTextSize() * letterSpacing;
                if (line.length() > 0 && !" ".equals(c) && start + charWidth * breakRatio > maxWidth) {
                    int end = spaceEnd > 0 ? spaceEnd : line.length();
                    lines.add(line.substring(0, end).replaceAll(" +$", ""));
                    line.delete(0, end);
                    start = line.length() == 0 ? 0 : width - spaceWidth;
                    spaceEnd = 0;
                }
                line.append(c);
                width = start + charWidth;
                if (" ".equals(c)) {
                    spaceEnd = line.length();
                    spaceWidth = width;
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Breaks at '\n' and where the column of characters, one text size each, would pass maxHeight. */
    public static List<String> breakVerticalLines(String text, float maxHeight, float letterSpacing, Paint paint) {
        List<String> lines = new ArrayList<>();
        float step = paint.getTextSize() * (1 + letterSpacing);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int count = 0;
            for (String c : splitCharacters(paragraph)) {
                if (count > 0 && count * step + paint.getTextSize() > maxHeight) {
                    lines.add(line.toString());
                    line.setLength(0);
                    count = 0;
                }
                line.append(c);
                count++;
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Breaks text on a circle: a line holds at most one circumference. */
    public static List<String> breakArcLines(String text, float radius, float letterSpacing, float breakRatio, Paint paint) {
        return breakHorizontalLines(text, (float) (2 * Math.PI * Math.abs(radius)), letterSpacing, breakRatio, paint);
    }

    public static List<String> splitHorizontalLines(String text, float maxWidth, float letterSpacing, float breakRatio, Paint paint) {
        return breakHorizontalLines(text, maxWidth, letterSpacing, breakRatio, paint);
    }

    public static List<String> splitVerticalLines(String text, float maxHeight, float letterSpacing, Paint paint) {
        return breakVerticalLines(text, maxHeight, letterSpacing, paint);
    }

    public static float[] getTextBounds(String text, Paint paint) {
        return measureTextBounds(text, paint);
    }

    public static float measureColumnWidth(String text, Paint paint) {
        return measureMaxCharWidth(text, paint);
    }

    public static float[] getLinesHorizontalBounds(List<String> lines, Paint paint) {
        return measureLineEdges(lines, paint);
    }

    public static float[] getLinesVerticalBounds(List<String> lines, Paint paint) {
        return measureColumnEdges(lines, paint);
    }

    public static float[] getLineVerticalBounds(String line, Paint paint) {
        return measureCharOffset(line, paint);
    }
}
