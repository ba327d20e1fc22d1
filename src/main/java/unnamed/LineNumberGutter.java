/*
 * Draws right-aligned line numbers for the visible lines and reports how much room its content
 * needs. getPointAt measures the widest of the text source's longest lines and the total line
 * height. drawOverlay walks from getFirstLine to getLastLine, advancing one line height plus
 * spacing per number.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import java.text.MessageFormat;

public class LineNumberGutter extends TextLayoutRenderer
{
	/**
	 * Returns at least (x, y). Width is the widest measured line plus two space widths, rounded
	 * up: 120.3 px with a 7 px space gives 135. Height is padding plus one line pitch per line.
	 * Without a text source, each side is x or y clamped at zero.
	 */
	@Override
	public Point getPointAt(View view, int x, int y)
	{
		int width = 0;
		int height = 0;

		if (textSource != null)
		{
			float pixelWidth = 0;
			OutOfMemoryError memoryError = null;

			int[] longestLines = textSource.getLongestLines();
			int lineCount = longestLines.length;

			// make sure all of the line will still be on-screen
			// when the view is scrolled horizontally
			for (int line = 0; line < lineCount; line++)
			{
				// only positive entries are measured
				if (longestLines[line] > 0)
				{
					// A failure skips only that line. An out-of-memory error also requests a
					// collection and is shown to the user once, after the loop.
					try
					{
						float lineWidth = measureLineWidth(longestLines[line]);
						if (lineWidth > pixelWidth)
							pixelWidth = lineWidth;
					}
					catch (Throwable ex)
					{
						if (ex instanceof OutOfMemoryError)
						{
							System.gc();
							memoryError = (OutOfMemoryError)ex;
						}
						AppLog.reportException(ex);
					}
				}
			}

			width = (int)Math.ceil(pixelWidth + 2 * spaceWidth);
			height = (int)Math.ceil(view.getPaddingTop() + view.getPaddingBottom() + (lineHeight + lineSpacing) * textSource.getLineCount());
			if (memoryError != null)
				FileUtils.showErrorResource(view.getContext(), R.string.operation_failed, memoryError, true);
		}

		return new Point(Math.max(x, width), Math.max(y, height));
	}

	@Override
	public void drawOverlay(View view, Canvas canvas)
	{
		// get lines that are visible
		if (AppLog.debugMode)
			AppLog.markTime();
		// Lines are 1-based: the baseline of line n is the top padding minus the font ascent plus
		// n - 1 line pitches.
		int firstLine = getFirstLine();
		int lastLine = getLastLine();
		// draw line numbers
		float y = view.getPaddingTop() - secondaryPaint.ascent() + (firstLine - 1) * (lineHeight + lineSpacing);
		float x = view.getPaddingLeft();
		int lineCount = getLineCount();
		int width = getGutterWidth();

		// draw line numbers for each visible line
		for (int lineNo = firstLine; lineNo <= lastLine && lineNo <= lineCount; lineNo++)
		{
			String text = Integer.toString(lineNo);
			// Right-aligns each number within the gutter width; a number wider than the gutter
			// starts at the left padding.
			int indent = width - Math.round(secondaryPaint.measureText(text));
			if (indent < 0)
				indent = 0;
			canvas.drawText(text, x + indent, y, secondaryPaint);

			y += lineHeight + lineSpacing;
		}
		if (AppLog.debugMode)
			AppLog.logElapsed(MessageFormat.format("Gutter onDraw from line {0} to {1}", firstLine, lastLine));
	}

	private float measureLineWidth(int lineNo)
	{
		String line = textSource.getLine(lineNo);

		// Only the first 10000 characters are measured, which bounds the cost of a very long line.
		if (line.length() > 10000)
		{
			line = line.substring(0, 10000);
		}
		return measureTabbedWidth(line);
	}

	@Override
	public int getLineStartOffset(int line)
	{
		return textSource.getLineStart(line);
	}

	@Override
	public String getLineText(int line)
	{
		return textSource.getLine(line);
	}

	@Override
	public int getLineCount()
	{
		// Without a text source the gutter still reports one line.
		return (textSource != null) ? textSource.getLineCount() : 1;
	}

	@Override
	public float getIndentWidth(View view)
	{
		// On the devices FileUtils flags, with a toolbar height of 32, the indent is eight space
		// widths; elsewhere the inherited width is used.
		if (FileUtils.isSamsungDevice())
		{
			if (FileUtils.getToolbarHeight(view.getResources().getConfiguration()) == 32)
				return 8f * getSpaceWidth();
		}
		return super.getIndentWidth(view);
	}

	@Override
	protected boolean isBlockLine(int line)
	{
		return false;
	}
}
