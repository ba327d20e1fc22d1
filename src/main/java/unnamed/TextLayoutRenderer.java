/*
 * Abstract renderer that turns a line-indexed text source into drawing calls on an Android Canvas
 * and converts between pixel positions and character offsets. configure must run first: it builds
 * the paints, the per-color paint cache and the font metrics that every measurement depends on.
 * Subclasses supply line count, line start offsets, line text and block-line flags. drawTextLines
 * then paints the visible range, coloring token spans and underlining UnderlineSpans. The
 * hit-testing methods (getOffsetAtX, getXForOffset, snapToCharBoundary, getWordRange) share one
 * layout rule with drawing: lines are numbered from 1, text is cut at 10000 chars, and every tab
 * advances by spaceWidth.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import java.text.BreakIterator;
import java.text.MessageFormat;
import java.util.List;

public abstract class TextLayoutRenderer {

    /**
     * Horizontal pixel extent plus the matching absolute character offsets of one word, as built
     * by getWordRange.
     */
    public static class OffsetRange {

        public float startX;

        public float endX;

        public int startOffset;

        public int endOffset;

    }

    /**
     * Pixel location of an offset; positionX comes from getXForOffset and positionY is the line
     * top from getLineTop, not the baseline.
     */
    public static class CaretPosition {

        public float positionX;

        public float positionY;

        CaretPosition(float x, float y) {
            this.positionX = x;
            this.positionY = y;
        }

    }

    /**
     * Default paint for plain text and for text outside any token span; also used for all
     * measuring and for underlines.
     */
    protected TextPaint textPaint;

    /**
     * Set up by configure with the number color; nothing in this class draws with it.
     */
    protected TextPaint secondaryPaint;

    protected int textSize = 16;

    /**
     * Before configure runs this equals textSize; configure replaces it with descent - ascent +
     * leading from the font metrics.
     */
    protected float lineHeight = textSize;

    /**
     * Absolute value of the font's top metric, added to a line top to place underlines.
     */
    protected float topOffset = textSize;

    protected int lineSpacing = 2;

    /**
     * Width of one tab: configure sets it to the measured width of four spaces.
     */
    protected float spaceWidth = 20f;

    protected Typeface typeface = Typeface.DEFAULT;

    /**
     * Holds the text, its length and both token and underline spans; drawing and getWordRange
     * return early while it is null.
     */
    protected LineTrackingText textSource;

    /**
     * First and last line of the visible range, inclusive and 1-based, set by the caller before
     * drawTextLines.
     */
    private int firstLine;

    private int lastLine;

    /**
     * Paints keyed by color value; created only in configure, so getPaintForColor needs configure
     * to have run.
     */
    private SparseArray<TextPaint> paintCache;

    private final BreakIterator wordIterator = BreakIterator.getWordInstance();

    private float density = 1f;

    private float scale = 1f;

    public void setTextSource(final LineTrackingText source) {
        textSource = source;
    }

    /**
     * Returns one shared paint per color, creating it on first use with the current density, size
     * and typeface so every span of the same color reuses it.
     */
    protected final TextPaint getPaintForColor(int color) {
        TextPaint paint = paintCache.get(color);
        if (paint == null) {
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.density = density;
            paint.setTextSize(textSize);
            paint.setTypeface(typeface);
            paint.setColor(color);
            paintCache.put(color, paint);
        }
        return paint;
    }

    /**
     * Converts sp sizes to pixels with the display metrics, then updates the two main paints,
     * recomputes line height, top offset and tab width, and re-applies size and typeface to every
     * cached paint. Example: textSizeSp 14 at a scaled density of 2 gives textSize 28.
     */
    public void configure(Typeface typeface, int textSizeSp, int textColor, int numberColor, int lineSpacingSp, DisplayMetrics metrics) {
        this.density = metrics.density;
        this.textSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, metrics));
        this.lineSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lineSpacingSp, metrics));
        this.typeface = typeface;
        // Paints are created only once; later calls just restyle them, so references held
        // elsewhere stay valid.
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.density = density;
        }
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);
        if (this.secondaryPaint == null) {
            this.secondaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            this.secondaryPaint.density = density;
        }
        this.secondaryPaint.setTextSize(textSize);
        this.secondaryPaint.setTypeface(typeface);
        this.secondaryPaint.setColor(numberColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        lineHeight = fm.descent - fm.ascent + fm.leading;
        topOffset = Math.abs(fm.top);
        spaceWidth = textPaint.measureText("    ");
        if (paintCache != null) {
            final int size = paintCache.size();
            for (int i = 0; i < size; i++) {
                TextPaint paint = paintCache.valueAt(i);
                paint.setTextSize(textSize);
                paint.setTypeface(typeface);
            }
        } else {
            paintCache = new SparseArray<>();
        }
    }

    /**
     * Counts consecutive tabs at the start; returns 0 for an empty string or one with no leading
     * tab, and the full length for a string of only tabs.
     */
    protected final int countLeadingTabs(String s) {
        int count = 0;
        final int length = s.length();
        for (count = 0; count < length; count++) {
            if (s.charAt(count) != '\t') {
                break;
            }
        }
        return count;
    }

    public final int getFirstLine() {
        return firstLine;
    }

    public final void setFirstLine(final int firstLine) {
        this.firstLine = firstLine;
    }

    public final int getLastLine() {
        return lastLine;
    }

    public final void setLastLine(final int lastLine) {
        this.lastLine = lastLine;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public float getVisibleLineCount() {
        return scale;
    }

    public final float getLineHeight() {
        return lineHeight;
    }

    public final int getLineSpacing() {
        return lineSpacing;
    }

    public final float getSpaceWidth() {
        return spaceWidth;
    }

    public boolean isHorizontallyScrollable() {
        return false;
    }

    public float getIndentWidth(final View view) {
        return getSpaceWidth();
    }

    public abstract int getLineCount();

    /** Lines are numbered from 1, so the last line index is the line count. */
    public final int getLastLineIndex() {
        return getLineCount();
    }

    public abstract int getLineStartOffset(final int line);

    public abstract String getLineText(final int line);

    protected abstract boolean isBlockLine(final int line);

    public abstract Point getPointAt(final View view, final int line, final int offset);

    public abstract void drawOverlay(final View view, final Canvas canvas);

    /**
     * Walks lines firstLine..lastLine (capped at the line count), draws each line's text, then the
     * underlines of the range. A failure on one line is logged and reported, and the loop goes on
     * to the next line.
     */
    public final void drawTextLines(final View view, final Canvas canvas) {
        if (textSource == null || textPaint == null) {
            return;
        }
        if (AppLog.debugMode) {
            AppLog.markTime();
        }
        final int startLine = getFirstLine();
        final int maxLine = getLastLine();
        // ascent() is negative, so subtracting it moves down to the first baseline; each earlier
        // line adds lineHeight + lineSpacing.
        float positionY = view.getPaddingTop() - textPaint.ascent() + ((startLine - 1) * (lineHeight + lineSpacing));
        float startX = view.getPaddingLeft();
        int count = getLineCount();
        // Width buffer shared by all lines of this call, reallocated only when a line is longer
        // than it.
        float[] widths = null;
        for (int line = startLine; line <= maxLine && line <= count; line++, positionY += lineHeight + lineSpacing) {
            try {
                String text = getLineText(line);
                // Lines longer than 10000 chars are drawn only up to that limit; the hit-testing
                // methods cut at the same point so positions agree.
                if (text.length() > 10000) {
                    text = text.substring(0, 10000);
                }
                int lineStartOffset = getLineStartOffset(line);
                int lineEndOffset = lineStartOffset + text.length();
                float positionX = startX;
                int offset = 0;
                final int leadingTabs = countLeadingTabs(text);
                // Leading tabs are not drawn; they only shift x by spaceWidth each, and offset
                // keeps span positions aligned with the shortened text.
                if (leadingTabs > 0) {
                    offset += leadingTabs;
                    positionX += leadingTabs * spaceWidth;
                    text = text.substring(leadingTabs);
                }
                final int len = text.length();
                if (len <= 0) {
                    continue;
                }
                // Spans are fetched from after the leading tabs to the line end, so the span
                // indices below are relative to the stripped text.
                final List<TokenSpan> tokenSpans = textSource.getSpansInRange(lineStartOffset + offset, lineEndOffset);
                if (tokenSpans.size() != 0) {
                    int textLength = text.length();
                    if (widths == null || widths.length < textLength) {
                        widths = new float[textLength];
                    }
                    // widths holds per-char advances for the stripped text, indexed like text,
                    // which drawTextSegment sums to move x along.
                    textPaint.getTextWidths(text, widths);
                    int start = 0;
                    try {
                        for (TokenSpan span : tokenSpans) {
                            // Relative indices can be negative when a span began before the
                            // visible text. Example: line start 100, 2 tabs, span 95..106 gives
                            // spanStart -7 and spanEnd 4.
                            final int spanStart = span.start - lineStartOffset - offset;
                            int spanEnd = span.end - lineStartOffset - offset;
                            final TextPaint paint = getPaintForColor(span.style.styleId);

                            // A span that ends before the stripped text begins has nothing to draw
                            // here.
                            if (spanEnd < 0) {
                                continue;
                            }

                            // span starts in line start
                            if (spanStart < 0) {
                                String str;
                                if (spanEnd < len) {
                                    str = text.substring(start, spanEnd);
                                } else {
                                    str = text.substring(start);
                                }
                                if (spanEnd >= len) {
                                    spanEnd = len;
                                }
                                positionX += drawTextSegment(canvas, str, positionX, positionY, start, spanEnd, widths, paint);
                                start = spanEnd;
                                continue;
                            }

                            // draw previous span
                            if (spanStart > start) {
                                positionX += drawTextSegment(canvas, text.substring(start, spanStart), positionX, positionY, start, spanStart, widths, textPaint);
                                start = spanStart;
                            }

                            // draw current span
                            String str;
                            if (spanEnd < len) {
                                str = text.substring(start, spanEnd);
                            } else {
                                str = text.substring(start);
                            }
                            if (spanEnd >= len) {
                                spanEnd = len;
                            }
                            positionX += drawTextSegment(canvas, str, positionX, positionY, start, spanEnd, widths, paint);
                            start = spanEnd;

                        }
                    } catch (Exception e) {
                        AppLog.logException("Error during drawing text", e);
                        AppLog.reportException(e);
                    }
                    // draw the rest of the line after the last span
                    if (start < len) {
                        // charsLimit -1 skips width summing for the tail, since nothing is drawn
                        // after it.
                        drawTextSegment(canvas, text.substring(start), positionX, positionY, start, -1, widths, textPaint);
                    }

                } else {
                    // After stripping, a tab cannot be at index 0, so this tests for any inner
                    // tab; only then are widths needed to space around tabs, otherwise one
                    // drawText call is enough.
                    if (text.indexOf('\t') > 0) {
                        int len2 = text.length();
                        if (widths == null || widths.length < len2) {
                            widths = new float[len2];
                        }
                        textPaint.getTextWidths(text, widths);
                        drawTextSegment(canvas, text, positionX, positionY, 0, -1, widths, textPaint);
                    } else {
                        canvas.drawText(text, positionX, positionY, textPaint);
                    }
                }
            } catch (Throwable e) {
                AppLog.logException("Error during drawing text", e);
                AppLog.reportException(e);
            }
        }

        if (startLine <= count) {
            try {
                // Underline spans are looked up over the offsets of the whole drawn range; when
                // the range reaches the last line the end is the full text length.
                final int firstOffset = getLineStartOffset(startLine);
                final int lastOffset;
                if (maxLine >= count) {
                    lastOffset = textSource.length();
                } else {
                    lastOffset = getLineStartOffset(maxLine + 1);
                }
                UnderlineSpan[] spans = textSource.getSpans(firstOffset, lastOffset, UnderlineSpan.class);
                for (final UnderlineSpan span : spans) {
                    final int start = textSource.getSpanStart(span);
                    final int end = textSource.getSpanEnd(span);
                    // Empty or reversed spans are skipped, so every underline drawn has positive
                    // length.
                    if (end <= start) {
                        continue;
                    }
                    final CaretPosition startPosition = getCaretPosition(view, start);
                    final CaretPosition endPosition = getCaretPosition(view, end);
                    // Same line top means both ends are on one line, so a single segment is
                    // enough.
                    if (startPosition.positionY == endPosition.positionY) {
                        canvas.drawLine(startPosition.positionX, startPosition.positionY + topOffset,
                            endPosition.positionX, startPosition.positionY + topOffset, textPaint);
                    } else {
                        // Multi-line span: underline to the right padding edge, step down one line
                        // and restart at the left padding until the end line is reached, then draw
                        // its final piece.
                        do {
                            canvas.drawLine(startPosition.positionX, startPosition.positionY + topOffset,
                                view.getWidth() - view.getPaddingRight(), startPosition.positionY + topOffset, textPaint);
                            startPosition.positionY += lineHeight + lineSpacing;
                            startPosition.positionX = view.getPaddingLeft();
                        } while (startPosition.positionY < endPosition.positionY);
                        canvas.drawLine(startPosition.positionX, endPosition.positionY + topOffset,
                                endPosition.positionX, endPosition.positionY + topOffset, textPaint);
                    }
                }
            } catch (Throwable e) {
                AppLog.logException("Error during drawing underline", e);
                AppLog.reportException(e);
            }
        }

        if (AppLog.debugMode) {
            AppLog.logElapsed(MessageFormat.format(view.getClass().getSimpleName() + " onDraw from line {0} to {1}", Integer.valueOf(startLine), Integer.valueOf(maxLine)));
        }
    }

    /**
     * Draws text split at tabs, replacing each tab with spaceWidth, and returns the advance used.
     * offsetPosition is where text starts inside the line's widths array; widths are summed up to
     * charsLimit only. Example: "ab\tc" at 0 with limit 4 returns w0 + w1 + spaceWidth + w3.
     */
    private float drawTextSegment(Canvas canvas, String text, float startX, float positionY, int offsetPosition, int charsLimit, float[] widths, Paint paint) {
        float positionX = 0f;
        int tabIndex = text.indexOf('\t');
        int startIndex = 0;
        while (tabIndex != -1) {
            canvas.drawText(text.substring(startIndex, tabIndex), startX + positionX, positionY, paint);
            // The tab's own width entry is never summed; the loop stops before it and the next
            // piece starts after it.
            for (int pos = startIndex + offsetPosition; pos < offsetPosition + tabIndex; pos++) {
                positionX += widths[pos];
            }
            positionX += spaceWidth;
            startIndex = tabIndex + 1;
            tabIndex = text.indexOf('\t', startIndex);
        }
        if (startIndex == 0) {
            canvas.drawText(text, startX, positionY, paint);
        } else {
            canvas.drawText(text.substring(startIndex), startX + positionX, positionY, paint);
        }
        for (int pos = offsetPosition + startIndex; pos < charsLimit; pos++) {
            positionX += widths[pos];
        }
        return positionX;
    }

    /**
     * Room for the widest line number: one "9" width per digit of the line count. Example: 1234
     * lines gives 4 times the width of "9".
     */
    public final int getGutterWidth() {
        int digitCount = textSource != null ? Integer.toString(textSource.getLineCount()).length() : 1;
        return Math.round(textPaint.measureText("9") * digitCount);
    }

    /**
     * Returns the absolute offset of the char under x, counting the first char whose right edge
     * passes x. On non-block lines a click inside the leading-tab indent lands on the first char
     * after the tabs.
     */
    public final int getOffsetAtX(final View view, final int line, final float x) {
        final String text = getLineText(line);
        final float curWidth = x - view.getPaddingLeft();
        final int preset = countLeadingTabs(text);
        if (isBlockLine(line) || curWidth > preset * spaceWidth) {
            String textStr = text;
            if (textStr.length() > 10000) {
                textStr = textStr.substring(0, 10000);
            }
            float width = 0f;
            if (preset > 0) {
                for (int i = 0; i < preset; i++) {
                    width += spaceWidth;
                    // Inside the indent of a block line each tab is its own slot, so the offset
                    // can point at a tab.
                    if (width > curWidth) {
                        return getLineStartOffset(line) + i;
                    }
                }
                textStr = textStr.substring(preset);
            }
            final int textLength = textStr.length();
            float[] widths = new float[textLength];
            textPaint.getTextWidths(textStr, widths);
            for (int i = 0; i < textLength; i++) {
                width += (textStr.charAt(i) == '\t' ? spaceWidth : widths[i]);
                if (width > curWidth) {
                    return getLineStartOffset(line) + preset + i;
                }
            }
            // Past the end of the line the offset is the line end, limited to the 10000-char cut.
            return getLineStartOffset(line) + preset + textStr.length();
        } else {
            return getLineStartOffset(line) + preset;
        }
    }

    /**
     * offset is relative to the line start; the result is an absolute x including left padding.
     */
    public final float getXForOffset(final View view, final int line, final int offset) {
        final String text = getLineText(line);
        float curWidth = 0;
        if (!isBlockLine(line)) {
            final int preset = countLeadingTabs(text);
            // On non-block lines offsets inside the indent snap to the end of the indent, as
            // getOffsetAtX does.
            if (offset <= preset) {
                return view.getPaddingLeft() + preset * spaceWidth;
            }
        }
        String textStr = text;
        if (offset < text.length()) {
            textStr = text.substring(0, offset);
        }
        if (textStr.length() > 10000) {
            textStr = textStr.substring(0, 10000);
        }
        final int leadingTabs = countLeadingTabs(textStr);
        if (leadingTabs > 0) {
            for (int i = 0; i < leadingTabs; i++) {
                curWidth += spaceWidth;
            }
            textStr = textStr.substring(leadingTabs);
        }
        final int textLength = textStr.length();
        float[] widths = new float[textLength];
        textPaint.getTextWidths(textStr, widths);

        for (int i = 0; i < textLength; i++) {
            curWidth += (textStr.charAt(i) == '\t' ? spaceWidth : widths[i]);
        }
        return view.getPaddingLeft() + curWidth;
    }

    /**
     * Get the top-Y of the line
     *
     * @param view
     * @param line the line at which to get Y position
     * @return the top-Y of the specified line
     */
    public final float getLineTop(final View view, final int line) {
        return view.getPaddingTop() + (line - 1) * (lineSpacing + lineHeight);
    }

    /**
     * Corrects position from outside to inside of nearest character
     *
     * @param view
     * @param line
     * @param x    on the line
     * @return adjusted X
     */
    public final float snapToCharBoundary(final View view, final int line, final float x) {
        // Returns the left edge of the char under x, or the right end of the line when x lies
        // beyond it. On non-block lines x inside the indent snaps to the end of the indent.
        final String text = getLineText(line);
        float curWidth = view.getPaddingLeft();
        final float beyond = x - view.getPaddingLeft();
        final int preset = countLeadingTabs(text);
        if (!isBlockLine(line) && beyond <= preset * spaceWidth) {
            return curWidth + preset * spaceWidth;
        } else {
            String textStr = text;
            if (textStr.length() > 10000) {
                textStr = textStr.substring(0, 10000);
            }
            float width = 0f;
            if (preset > 0) {
                for (int i = 0; i < preset; i++) {
                    width += spaceWidth;
                    if (width > beyond) {
                        return curWidth;
                    }
                    curWidth += spaceWidth;
                }
                textStr = textStr.substring(preset);
            }
            final int textLength = textStr.length();
            float[] widths = new float[textLength];
            textPaint.getTextWidths(textStr, widths);
            for (int i = 0; i < textLength; i++) {
                final float charWidth = (textStr.charAt(i) == '\t' ? spaceWidth : widths[i]);
                width += charWidth;
                if (width > beyond) {
                    return curWidth;
                }
                curWidth += charWidth;
            }
            return curWidth;
        }
    }

    public final int getLineAtY(final View view, final float y) {
        // Ceiling maps a y inside the first line to 1; results are clamped to 1..getLineCount().
        // Example: y at half a line below the padding gives ceil(0.5) = 1.
        int line = Math.min((int) Math.ceil((y - view.getPaddingTop()) / (lineHeight + lineSpacing)), getLineCount());
        return (line < 1) ? 1 : line;
    }

    /**
     * Combines the line lookup, the x for the line-relative offset and the line top; underline
     * drawing depends on positionY being the line top.
     */
    public final CaretPosition getCaretPosition(final View view, final int offset) {
        final int line = getLineOfOffset(offset);
        final float startX = getXForOffset(view, line, offset - getLineStartOffset(line));
        final float startY = getLineTop(view, line);
        return new CaretPosition(startX, startY);
    }

    public final int getLineOfOffset(final int offset) {
        int first = 0;
        int last = getLineCount();
        if (offset >= getLineStartOffset(last)) {
            return last;
        }
        while (last - first > 1) {
            final int index = (last + first) / 2;
            if (getLineStartOffset(index) > offset) {
                last = index;
            } else {
                first = index;
            }
        }
        return first < 1 ? 1 : first;
    }

    /**
     * Finds the word under x by walking word boundaries and subtracting each segment's width until
     * x falls inside a non-blank segment. Returns null when there is no text source, when x is
     * past every word, or when only whitespace is hit.
     */
    public final OffsetRange getWordRange(final View view, final int line, final float x) {
        if (textSource == null) {
            return null;
        }
        final String text = getLineText(line);
        final int leadingTabs = countLeadingTabs(text);
        float curWidth = x - view.getPaddingLeft();
        float offset = view.getPaddingLeft();
        String textStr = text;
        if (leadingTabs > 0) {
            // Leading tabs are removed from both the text and the remaining width; offset keeps
            // the pixel x where the stripped text starts.
            offset += leadingTabs * spaceWidth;
            curWidth = curWidth - leadingTabs * spaceWidth;
            textStr = textStr.substring(leadingTabs);
        }

        wordIterator.setText(textStr);
        int start = (curWidth <= 0) ? 0 : wordIterator.first();
        int end = wordIterator.next();
        while (end != BreakIterator.DONE) {
            String word = textStr.substring(start, end);
            curWidth = curWidth - measureTabbedWidth(word);
            if (curWidth < 0 && word.trim().length() > 0) {
                break;
            }
            start = end;
            end = wordIterator.next();
        }
        if (end == BreakIterator.DONE || start == end) {
            return null;
        }
        OffsetRange range = new OffsetRange();
        range.startX = offset + measureTabbedWidth(textStr.substring(0, start));
        range.endX = range.startX + measureTabbedWidth(textStr.substring(start, end));
        // Boundaries are indices in the stripped text, so the line start and the tab count are
        // added back to give absolute offsets.
        final int lineOffset = getLineStartOffset(line) + leadingTabs;
        range.startOffset = start + lineOffset;
        range.endOffset = end + lineOffset;
        return range;
    }

    /**
     * Width of text with each tab counted as spaceWidth instead of its glyph width. Example:
     * "a\tb" measures width("a") + spaceWidth + width("b"); with no tab it is one measureText
     * call.
     */
    protected final float measureTabbedWidth(String text) {
        int tabIndex = text.indexOf('\t');
        int startIndex = 0;
        float width = 0f;
        while (tabIndex != -1) {
            width += textPaint.measureText(text.substring(startIndex, tabIndex)) + spaceWidth;
            startIndex = tabIndex + 1;
            tabIndex = text.indexOf('\t', startIndex);
        }
        if (startIndex == 0) {
            return textPaint.measureText(text);
        } else {
            width += textPaint.measureText(text.substring(startIndex));
        }
        return width;
    }

}
