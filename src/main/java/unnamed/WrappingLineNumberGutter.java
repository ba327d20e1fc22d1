/*
 * Line-number gutter renderer that wraps the bound text with an android DynamicLayout and numbers
 * only the layout lines that start a new text line. getPointAt computes the measured size and also
 * starts a background relayout when the width changes by 2 dp or more, a relayout was forced,
 * there is no layout, or the layout holds an old text object. Only one relayout runs at a time,
 * because layoutTask stays set until its result arrives. Line lookups take 1-based layout line
 * numbers. drawOverlay walks layout lines from the first, matching each against the text's own
 * line starts to work out which number, if any, to draw.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.MessageFormat;

public class WrappingLineNumberGutter extends TextLayoutRenderer {
    /**
     * Null until a background layout finishes; while null, there is one line and the view scrolls
     * horizontally.
     */
    private android.text.DynamicLayout textLayout;
    private LoadingAsyncTask<Void,Throwable> layoutTask;
    private int lastLayoutWidth;
    /**
     * Set by configure and consumed by the next getPointAt that starts a relayout.
     */
    private boolean forceRelayout = false;

    public WrappingLineNumberGutter() {
        super();
    }

    @Override
    public Point getPointAt(View view, int x, int y) {
        // With no text bound, the requested size is returned unchanged.
        if(textSource == null) {
            return new Point(x, y);
        }

        // x is the offered width, so the layout width excludes horizontal padding.
        final int hViewport = x - view.getPaddingLeft()
                - view.getPaddingRight();

        Resources res = view.getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        final float density = metrics.density;

        if (hViewport > 0
                && layoutTask == null
                && (
                    forceRelayout
                    || Math.abs(this.lastLayoutWidth - hViewport) >= 2.0f * density
                    || textLayout == null
                    || textLayout.getText() != textSource
                )) {

            // forceRelayout is cleared now so later calls do not start a second task; the captured
            // value lets a failed run set it again.
            final boolean forcedAtStart = forceRelayout;
            forceRelayout = false;
            layoutTask = new LoadingAsyncTask<Void,Throwable>(
                    view.getContext(), false
            ) {
                @Override
                protected void onResult(Throwable error) {
                    onLayoutDone(error);
                }

                @Override
                protected Throwable doInBackground(Void... params) {
                    try {
                        // A negative value raises the thread's priority so the layout is ready
                        // sooner.
                        android.os.Process.setThreadPriority(-9);

                        if (AppLog.debugMode) AppLog.markTime();

                        textLayout = new android.text.DynamicLayout(textSource, textPaint,
                                hViewport, android.text.Layout.Alignment.ALIGN_NORMAL,
                                1.0f, 0.0f,
                                false
                        );

                        if (AppLog.debugMode) AppLog.logElapsed(
                                "Update dynamic layout with width: " + hViewport
                        );
                    } catch (Throwable tr) {
                        AppLog.reportException(tr);
                        return tr;
                    }
                    return null;
                }

                @Override
                protected boolean shouldShowDialog() {
                    // The loading dialog shows only for texts longer than 2000 characters.
                    return textSource != null &&
                            textSource.length() > 2000;
                }

                protected void onLayoutDone(Throwable err) {
                    if (err == null) {
                        // Width is updated only on success and forceRelayout is restored on
                        // failure, so a failed layout is retried on the next call.
                        lastLayoutWidth = hViewport;

                        // Listeners are told the text changed so they re-measure against the new
                        // layout.
                        textSource.fireUpdate();
                        //restore the current selection
                        int selStart = Selection.getSelectionStart(textSource);
                        int selEnd = Selection.getSelectionEnd(textSource);
                        // The selection is sent again only when both ends exist.
                        if (selStart != -1
                                && selEnd != -1) {
                            textSource.fireSelectionChanged(
                                    selStart,
                                    selEnd
                            );
                        }

                    } else if (forcedAtStart) {
                        forceRelayout = true;
                    }
                    // Cleared in every case so the next getPointAt can start another relayout.
                    layoutTask = null;
                }
            };
            FileUtils.executeTask(layoutTask, new Void[0]);
        }

        int gutterHeight = 0;

        if (textLayout != null) {
            int nLines = textLayout.getLineCount();

            // Height is padding plus line pitch times layout lines, rounded up; e.g. lineHeight
            // 20, spacing 4, 100 lines and padding 8+8 give 2416.
            gutterHeight 	= (int)Math.ceil(
                    view.getPaddingTop()
                            + view.getPaddingBottom()
                            + ((this.lineHeight + lineSpacing) * nLines)
            );
        }

        // Width is passed through; height is never below the one requested.
        return new Point(x,
                Math.max(y, gutterHeight)
        );
    }

    @Override
    public int getLineStartOffset(int line) {
        if (textLayout != null) {
            try {
                // Converts the 1-based line to the layout's 0-based index; errors are reported and
                // give offset 0.
                return textLayout.getLineStart(line - 1);
            } catch (Exception e) {
                AppLog.reportException(e);
            }
        }
        return 0;
    }

    @Override
    public String getLineText(int line) {
        if (textLayout != null && textSource != null) {
            // The layout still holds an older text object, so its offsets can't be used with
            // textSource.
            if(textLayout.getText() != textSource) {
                //text source has been updated but the text layout
                //is not updated yet
                return "";
            }

            int lineCount = textLayout.getLineCount();
            if(line < lineCount && line >= 1) {
                try {
                    // The start of the next layout line, at 0-based index line, marks the end of
                    // this one.
                    int lineStart = textLayout.getLineStart(line);
                    int lastChar = lineStart > 0 ?
                            textSource.charAt(lineStart - 1) : 0;

                    if(lastChar == '\n') {
                        return textSource.substring(
                                textLayout.getLineStart(line - 1),
                                lineStart - 1
                        );
                    } else {
                        //line without return char
                        return textSource.substring(
                                textLayout.getLineStart(line - 1),
                                lineStart
                        );
                    }
                } catch(Throwable e) {
                    AppLog.reportException(new IllegalStateException(
                            "Error when get line text for line " + line
                                    + " in total " + lineCount + " lines",
                            e
                    ));
                    return "";
                }
            } else if(line == lineCount){
                try {
                    //last line
                    int end = textSource.length();
                    return textSource.substring(
                            textLayout.getLineStart(line - 1),
                            end
                    );
                } catch(Throwable e) {
                    AppLog.reportException(new IllegalStateException(
                            "Error when get line text for line " + line
                                    + " in total " + lineCount + " lines",
                            e
                    ));
                    return "";
                }
            } else {
                // Out-of-range lines are reported and fall through to "".
                AppLog.reportException(new IllegalArgumentException(
                        "line number " + line + " is invalid, should "
                                + "between 1 and " + lineCount
                ));
            }
        }
        return "";
    }

    @Override
    public int getLineCount() {
        if (textLayout != null) {
            return textLayout.getLineCount();
        }
        // 1 stands in for the line count until a layout exists.
        return 1;
    }

    @Override
    public void drawOverlay(View view, Canvas canvas) {
        if (AppLog.debugMode) AppLog.markTime();
        int firstLine_ = getFirstLine();
        int lastLine_ = getLastLine();

        // Baseline of the first visible line; ascent is negative, so subtracting it moves down by
        // the font's ascent, then one pitch is added for each line above.
        float y = view.getPaddingTop()
                -
                secondaryPaint.ascent()
                +
                (
                        (firstLine_ - 1)
                                *
                                (lineHeight + this.lineSpacing)
                );
        float x = view.getPaddingLeft();
        int left = getGutterWidth();

        // One slot per visible layout line, holding the text line number to draw or 0 for a
        // wrapped line.
        int[] lineNumbers = new int[lastLine_ - firstLine_ + 1];
        for (int iFile = 1, outLineNum = 1, out = 0;
             iFile <= lastLine_ && outLineNum <= textSource.getLineCount(); ) {
            try {
                int eol = textSource.getLineStart(outLineNum);
                //start of this line
                int sol = this.getLineStartOffset(iFile);

                if(iFile >= firstLine_) {
                    lineNumbers[out ++] =
                            sol == eol ?
                                    outLineNum :
                                    0 /*not start of line*/;
                }

                // Only a layout line that starts where the current text line starts uses up a
                // number.
                if(sol == eol) {
                    //layout line starts a new text line
                    ++ outLineNum;
                }
                ++ iFile;
            } catch (Exception e) {
                AppLog.reportException(new IllegalArgumentException(
                        "Error when draw gutter for line " + iFile
                                + " in total " + getLineCount() + " lines",
                        e));
                // A lookup error stops the walk; the slots left keep 0 and draw no number.
                break;
            }
        }

        //draw line number
        for (int lineNumber : lineNumbers) {
            if(lineNumber > 0) {
                String lnt = Integer.toString(lineNumber);
                int xOffset = Math.round(secondaryPaint.measureText(lnt));
                // Right-aligns the number in the gutter: width 40 and text 14 px wide put it 26 px
                // past the left padding, or at the padding if the text is wider.
                int width = left - xOffset;
                if (width < 0)
                    width = 0;
                canvas.drawText(lnt, width + x, y, secondaryPaint);
            }

            // Steps the baseline for every slot, so wrapped lines keep their rows blank.
            y += (lineHeight + this.lineSpacing);
        }

        if (AppLog.debugMode) AppLog.logElapsed(MessageFormat.format(
                "Gutter onDraw from line {0} to {1}",
                firstLine_, lastLine_
        ));
    }

    @Override
    public void configure(
            Typeface typeface,
            int fontStyle,
            int textSize,
            int lineSpacingPx,
            int spaceWidthPx,
            DisplayMetrics displayMetrics
    ) {
        super.configure(
                typeface, fontStyle, textSize, lineSpacingPx,
                spaceWidthPx,
                displayMetrics
        );
        // Publishes the new space width through EditorSettings.
        EditorSettings.spaceWidth = spaceWidth;
        // Forces the next getPointAt to rebuild the layout with the new font metrics.
        forceRelayout = true;
    }

    @Override
    public void setTextSource(LineTrackingText str) {
        super.setTextSource(str);
        // Drops the old layout so no lookups run against the previous text before the relayout.
        textLayout = null;
    }

    @Override
    protected boolean isBlockLine(int line) {
        if (textSource != null) {
            // Scans the text's line starts in order: equal to this layout line's start gives
            // false, passing it gives true, and finding none gives true.
            int lineStart = getLineStartOffset(line);
            int totalLines = textSource.getLineCount();
            for(int i = 1; i <= totalLines; ++ i) {
                int lb = textSource.getLineStart(i);
                if(lb == lineStart) return false;
                if(lb > lineStart) return true;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean isHorizontallyScrollable() {
        // Horizontal scrolling is on only while no wrapping layout exists.
        return textLayout == null;
    }
}
