/*
 * Stores a growable table of int rows, each with a fixed number of columns, in one flat row-major
 * array. A gap of unused rows sits at the last edit point, so inserts and deletes there copy
 * little. Each column also has a pending delta that applies to every row from a boundary onward,
 * so addToValue can shift a value in all later rows without rewriting them. insertRow and
 * deleteRows first call moveGap. setCell, getValue and moveGap all rebase stored values against
 * the column's boundary and delta, so readers see logical values.
 */
package unnamed;

class GapTable
{
	private final int columns;
	
	/**
	 * Physical storage of capacity rows of columns ints each; null until the first row is
	 * inserted.
	 */
	private int[] cells;
	private int capacity;
	/**
	 * The first half holds, per column, the physical row from which the delta applies; the second
	 * half, at col + columns, holds that delta. Cells at or past the boundary are stored with the
	 * delta subtracted.
	 */
	private int[] columnOffsets;
	/**
	 * Unused rows occupy physical rows gapStart up to gapStart + gapSize, so logical rows at or
	 * after gapStart live gapSize rows further on.
	 */
	private int gapSize;
	private int gapStart;
	
	public GapTable(int columns)
	{
		this.columns = columns;
		capacity = 0;
		gapStart = 0;
		gapSize = capacity;
		cells = null;
		columnOffsets = new int[2 * columns];
	}
	
	public int getValue(int row, int col)
	{
		int columns = this.columns;
		// (row | col) is negative when either index is, so one test covers both.
		if ((row | col) < 0 || row >= getRowCount() || col >= columns)
			throw new IndexOutOfBoundsException(row + ", " + col);
		if (row >= gapStart)
			row += gapSize;
		
		int value = cells[row * columns + col];
		// add column's current offset
		if (row >= columnOffsets[col])
			value += columnOffsets[col + columns];
		return value;
	}
	
	/**
	 * Stores the raw value so that a later getValue, which adds the delta past the boundary,
	 * returns exactly value.
	 */
	private void setCell(int row, int col, int value)
	{
		if (row >= gapStart)
			row += gapSize;
		// subtract column's current offset
		if (row >= columnOffsets[col])
			value -= columnOffsets[columns + col];
		cells[row * columns + col] = value;
	}
	
	/**
	 * Adds offset to every row from row to the end, not just one cell: the boundary moves to row,
	 * then the delta grows. For rows holding 0, 10 and 20, addToValue(1, col, 5) makes them read
	 * 0, 15 and 25. row may equal the row count, which changes no current row.
	 */
	public void addToValue(int row, int col, int offset)
	{
		if ((row | col) < 0 || row > getRowCount() || col >= getColumnCount())
			throw new IndexOutOfBoundsException(row + ", " + col);
		// update column offset value
		updateColumnOffset(col, row >= gapStart ? row + gapSize : row);
		// update column's current offset
		columnOffsets[col + columns] += offset;
	}

	/**
	 * Inserts before row, or appends when row equals the row count; a null values array fills
	 * zeros, and only the first getColumnCount entries of values are used.
	 */
	public void insertRow(int row, int[] values)
	{
		if (row < 0 || row > getRowCount())
			throw new IndexOutOfBoundsException("row " + row);
		if (values != null && values.length < getColumnCount())
			throw new IndexOutOfBoundsException("value count " + values.length);
		
		// The new row takes the first gap slot, so the gap must start at row and have room;
		// growGap enlarges it when it is empty.
		moveGap(row);
		if (gapSize == 0)
			growGap();
		gapStart++;
		gapSize--;
		if (values == null)
		{
			for (int col = columns - 1; col >= 0; col--)
				setCell(row, col, 0);
		}
		else
		{
			for (int col = columns - 1; col >= 0; col--)
				setCell(row, col, values[col]);
		}
	}
	
	/**
	 * Puts the gap right after the doomed rows and widens it backwards over them; their cells and
	 * the column boundaries are left as they are.
	 */
	public void deleteRows(int position, int count)
	{
		if ((position | count) < 0 || position + count > getRowCount())
			throw new IndexOutOfBoundsException(position + ", " + count);
		
		moveGap(position + count);
		gapStart -= count;
		gapSize += count;
	}
	
	public int getRowCount()
	{
		return capacity - gapSize;
	}
	
	public int getColumnCount()
	{
		return columns;
	}
	
	private void growGap()
	{
		final int columns = this.columns;
		// Sizes the new array through CharArrayPool.byteCapacity on the needed cell count, then
		// divides back down to whole rows.
		int newCapacity = CharArrayPool.byteCapacity((getRowCount() + 1) * columns) / columns;
		int[] newArray = new int[newCapacity * columns];
		int[] columnOffsets = this.columnOffsets;
		int gapStart = this.gapStart;
		// Here gapSize counts the rows after the gap, which are copied to the end of the new array
		// so the added rows join the gap.
		int gapSize = capacity - (this.gapSize + this.gapStart);
		if (cells != null)
		{
			// copy the array contents
			System.arraycopy(this.cells, 0, newArray, 0, columns * gapStart);
			System.arraycopy(cells, (capacity - gapSize) * columns, newArray, (newCapacity - gapSize) * columns, gapSize * columns);
		}
		// adjust column offsets and cached offset values
		for (int col = 0; col < columns; col++)
		{
			// Boundaries at or past gapStart move by the growth, so they stay on the same rows
			// after the gap.
			if (columnOffsets[col] >= gapStart)
			{
				columnOffsets[col] += newCapacity - capacity;
				if (columnOffsets[col] < gapStart)
					columnOffsets[col] = gapStart;
			}
		}
		this.gapSize += newCapacity - capacity;
		this.capacity = newCapacity;
		cells = newArray;
	}

	/**
	 * Updates the selected column's offset value.
	 * @param col the column
	 * @param newOffset the column's new offset as a row number
	 */
	private void updateColumnOffset(int col, int newOffset)
	{
		int[] columnOffsets = this.columnOffsets;
		int[] cells = this.cells;
		int columns = this.columns;
		// Rows leaving the boundary's range get the delta folded into their stored value, and rows
		// entering it get the delta taken out, so no row's logical value changes. This costs one
		// pass over the rows between the old and new boundary, gap rows included.
		if (newOffset == columnOffsets[col])
			return;
		if (newOffset > columnOffsets[col])
		{
			for (int row = columnOffsets[col]; row < newOffset; row++)
				cells[row * columns + col] += columnOffsets[col + columns];
		}
		else
		{
			for (int row = newOffset; row < columnOffsets[col]; row++)
				cells[row * columns + col] -= columnOffsets[col + columns];
		}
		// store new column offset value
		columnOffsets[col] = newOffset;
	}

	/**
	 * Moves the gap to start at newPosition by copying the rows between the old and new place
	 * across the gap. Each value is rebased from its source row to its target row, since the two
	 * may lie on different sides of the column's boundary.
	 */
	private void moveGap(int newPosition)
	{
		if (newPosition == gapStart)
			return;
		if (newPosition > gapStart)
		{
			// gap moves up
			int count = gapSize + newPosition - (gapStart + gapSize);
			final int columns = this.columns;
			final int[] columnOffsets = this.columnOffsets;
			final int[] cells = this.cells;
			// copy (old gap end to new gap end) to (old gap start to start+count)
			final int oldGapEnd = gapStart + gapSize;
			// The rows just after the gap move down to its start; copying upwards never overwrites
			// an unread source.
			for (int i = oldGapEnd; i < oldGapEnd + count; i++)
			{
				final int toRow = i - oldGapEnd + gapStart;
				for (int col = 0; col < columns; col++)
				{
					int fromValue = cells[i * columns + col];
					// add column's current offset for source row
					if (i >= columnOffsets[col])
						fromValue += columnOffsets[col + columns];
					// subtract column offset for destination row
					if (toRow >= columnOffsets[col])
						fromValue -= columnOffsets[col + columns];
					cells[toRow * columns + col] = fromValue;
				}
			}
		}
		else
		{
			// gap moves down
			int count = gapStart - newPosition;
			final int columns = this.columns;
			final int[] columnOffsets = this.columnOffsets;
			final int[] cells = this.cells;
			final int oldGapEnd = gapStart + gapSize;
			// move (new gap start to old gap start) up to (old gap end)
			for (int i = newPosition + count - 1; i >= newPosition; i--)
			{
				// Copies from the top down so targets, which end at oldGapEnd - 1, never overwrite
				// unread sources when the ranges overlap.
				final int toRow = i - newPosition + oldGapEnd - count;
				for (int col = 0; col < columns; col++)
				{
					int fromValue = cells[i * columns + col];
					if (i >= columnOffsets[col])
						fromValue += columnOffsets[col + columns];
					if (toRow >= columnOffsets[col])
						fromValue -= columnOffsets[col + columns];
					cells[toRow * columns + col] = fromValue;
				}
			}
		}
		gapStart = newPosition;
	}
}
