/*
 * Keeps a SpannableStringBuilder's text together with a table of line start offsets and a sorted
 * table of highlight token spans held in parallel arrays. replace() goes through replaceInternal,
 * which edits the text, rescans line starts from the edited line, shifts spans after the edit,
 * drops the spans it overlaps and reparses that window with the LanguageSupport, inline or on an
 * AsyncTask for inserts over 2000 characters. Change, update and selection listeners are then
 * notified. Line and markup scans read the parent's gap buffer through reflection and fall back to
 * charAt. replaceInternal and setContent lock the instance, and the background parse takes the
 * same lock and checks editCount.
 */
package unnamed;

import android.graphics.Point;
import android.os.AsyncTask;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LineTrackingText extends SpannableStringBuilder {

	/**
	 * Holds (line, length) pairs for getLongestLines and is refilled only while lineLengthsDirty
	 * is set.
	 */
	private final TopTenTracker topTracker = new TopTenTracker();
	// true when the line lengths must be recomputed before the next query
	private boolean lineLengthsDirty = true;

	/**
	 * lineStarts[k] is the offset where line k+1 begins (lines count from 1), so index 0 is always
	 * 0; entries at or past lineCount are stale and the array doubles in indexLines when full.
	 */
	private int[] lineStarts;
	/**
	 * Number of valid lineStarts entries; at least 1 even for empty text, because indexLines(0)
	 * always counts the first line.
	 */
	private int lineCount;

	/**
	 * Each listener list is kept free of duplicates by its add method, which checks contains
	 * before adding.
	 */
	private final List<EditorHost> updateListeners = new ArrayList<EditorHost>();
	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	private final List<TextChangeListener> changeListeners = new ArrayList<TextChangeListener>();
	private final List<SpanChangeListener> spanListeners = new ArrayList<SpanChangeListener>();

	private LanguageSupport highlighter;

	// spans information
	private SpanStyle[] spans;
	/**
	 * spans, spanStarts and spanEnds are parallel; entries [0, spanCount) must stay in document
	 * order, since findEntryIndex binary-searches them and insertSpans places tokens by that
	 * order.
	 */
	private int[] spanStarts;
	private int[] spanEnds;
	/**
	 * Live entries in the span arrays; slots past it are unused capacity.
	 */
	private int spanCount = 0;
	// incremented on every text change; a background parse is dropped when it no longer matches
	private int editCount = 0;

	public LineTrackingText() {
		this("");
	}

	private LineTrackingText(CharSequence text) {
		this(text, 0, text.length());
	}

	private LineTrackingText(CharSequence text, int start, int end) {
		super(text, start, end);

		// initialize span related attributes
		int byteCount = CharArrayPool.byteCapacity(0);
		// All three span arrays always share one capacity, so ensureCapacity can grow and copy
		// them in step.
		spans = new SpanStyle[byteCount];
		spanStarts = new int[byteCount];
		spanEnds = new int[byteCount];

		// initialize line related attributes
		lineStarts = new int[100];

		// Builds the line table for the initial text; must run after lineStarts is allocated.
		indexLines(0);
	}

	public LineTrackingText(CharSequence text, List<TokenSpan> tokens) {
		this(text);

		// attachEnd is true, so the tokens are appended as given and must already be sorted and in
		// text offsets.
		insertSpans(tokens, true);
	}

	/**
	 * Rescans for newlines from the start of the line holding start. Lines that begin before start
	 * cannot change when the edit begins at start, so their entries are kept and every later entry
	 * is rewritten. For "ab\ncd" with start 0 this yields lineStarts [0, 3] and lineCount 2.
	 */
	private void indexLines(int start) {
		int i;
		if (start == 0) {
			lineStarts[0] = 0;
			i = 1;
			start = 0;
		} else {
			// Entries before i stay valid, and the loop below writes lineStarts[i] onward,
			// overwriting the stale tail.
			i = this.lineOfOffset(start);
			start = this.getLineStart(i);
		}

		char[] arr = this.getTextArray();
		int gapStart = this.getGapStart();
		int gapLength = this.getGapLength();
		// The backing array is a gap buffer: logical index j lives at arr[j] before gapStart and
		// at arr[j + gapLength] from gapStart on. With gapStart 5 and gapLength 10, index 7 is
		// read from arr[17]. Any reflection failure yields null or -1 and switches to charAt.
		boolean preferArr = arr != null && gapStart != -1 && gapLength != -1;

		char c;
		for (int len = this.length(); start < len; ++start) {
			if (preferArr) {
				c = start >= gapStart ? arr[start + gapLength] : arr[start];
			} else {
				c = this.charAt(start);
			}

			if (c == '\n') {
				if (i == this.lineStarts.length) {
					int[] oldStarts = this.lineStarts;
					this.lineStarts = new int[i * 2];
					System.arraycopy(oldStarts, 0, this.lineStarts, 0, i);
				}

				// The next line begins just after the newline.
				this.lineStarts[i++] = start + 1;
			}
		}

		this.lineCount = i;
	}

	/**
	 * The offset is of the original text (without gap).
	 * 
	 * @param offset
	 * @return the line number which contains the offset
	 */
	public int lineOfOffset(int offset) {
		int lineCount = getLineCount();
		for (int line = 1; line < lineCount; line++) {
			int start = lineStarts[line - 1];
			int end = lineStarts[line];
			if (offset >= start && offset < end) {
				return line;
			}
		}
		return lineCount;
	}

	@Override
	public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
		// Edits through the standard replace always notify change listeners, fire an update and
		// move the caret.
		return replaceInternal(start, end, tb, tbstart, tbend, true, true, true);
	}

	public synchronized SpannableStringBuilder replaceInternal(int start, int end, CharSequence tb, int tbstart, int tbend,
	        boolean notifyChange, boolean fireUpdate, boolean updateSelection) {
		// nothing removed and nothing inserted
		if (end == start && tbend == tbstart) {
			return this;
		}

		try {
			if (AppLog.debugMode) {
				AppLog.markTime();
			}

			int selectPos;
			// With both a removal and an insertion, the caret goes after the inserted text: start
			// 4 with source range [0, 3) gives 7. Otherwise a pure insertion puts it after the
			// insert and a pure deletion at start.
			if (end != start && tbend != tbstart) {
				selectPos = tbend + start - tbstart;
			} else {
				// autoIndent returns non-null only when tbstart is 0, so resetting tbend to the
				// replacement's length keeps the source range [0, tbend) valid.
				CharSequence replacement = autoIndent(start, end, tb, tbstart, tbend);
				if (replacement != null) {
					tb = replacement;
					tbend = replacement.length();
				}

				selectPos = end == start ? tbend + start - tbstart : start;
			}

			int replacePoint = tbend;
			int replacePoint2 = start;
			// Negative bounds clamp to 0 and bounds past the text clamp to its length; only end
			// before start is rejected.
			if (start < 0) {
				replacePoint2 = 0;
			}

			if (end < 0) {
				end = 0;
			}

			if (end < replacePoint2) {
				throw new IndexOutOfBoundsException("change " + formatRange(replacePoint2, end) + " has end before start");
			} else {
				int docLen = length();
				if (replacePoint2 > docLen) {
					replacePoint2 = docLen;
				}

				if (end > docLen) {
					end = docLen;
				}

				// Without a highlighter the text is treated as CODE for computing the reparse
				// range.
				ContentType contentType = ContentType.CODE;
				if (highlighter != null) {
					contentType = highlighter.getContentType();
				}

				boolean markdown = contentType == ContentType.MARKDOWN;
				int ps = 0;
				int pe = 0;
				// The invalidated range [ps, pe] has to be taken from the text before
				// super.replace changes it. Markdown skips this because it reparses the whole
				// document below.
				if (!markdown) {
					Point p = computeRange(replacePoint2, end, docLen, contentType);
					ps = p.x;
					pe = p.y;
				}

				// The removed text is captured before it is overwritten, since change listeners
				// receive both strings.
				String oldInsert = substring(replacePoint2, end);
				String newInsert = tb.subSequence(tbstart, replacePoint).toString();
				super.replace(replacePoint2, end, tb, tbstart, replacePoint);
				// Bumping editCount makes any background parse scheduled by an earlier edit return
				// without inserting spans.
				editCount++;

				// find new lines
				indexLines(replacePoint2);

				// adjust span related attributes
				int diff = replacePoint - tbstart - (end - replacePoint2);
				int newLength = length();

				if (markdown) {
					removeEntries(0, spanCount);
					// The span table is emptied and rebuilt from a full parse, appended in order.
					insertSpans(highlighter.getHighlightSpans(this.toString()), true);
				} else {
					int minEntry = -1;
					int count = 0;
					int ps2 = 0;
					int updateStart = newLength;
					// Spans ending before ps are kept, and ps2 records the furthest of their ends
					// as the reparse start. Spans starting after pe shift by diff, and updateStart
					// records the smallest shifted start as the reparse end, or the new length if
					// none shift. All others overlap the edit and are counted, and minEntry ends
					// at the lowest such index for removeEntries.
					for (int i = spanCount - 1; i >= 0; i--) {
						if (spanEnds[i] < ps) {
							// before the edited range
							ps2 = Math.max(ps2, spanEnds[i]);
							continue;
						}

						if (spanStarts[i] > pe) {
							// after the edited range, shift it
							spanStarts[i] += diff;
							spanEnds[i] += diff;
							updateStart = Math.min(updateStart, spanStarts[i]);
						} else {
							// need to reparse
							++count;
							minEntry = i;
						}
					}

					removeEntries(minEntry, count);

					if (highlighter != null) {
						// Reparse window: if the last kept span before the edit ends at 10 and the
						// first shifted span starts at 25, the text [10, 25) is parsed and its
						// tokens are moved up by 10.
						int length = updateStart - ps2;

						final int ps2Final = ps2;
						final int editCountFinal = editCount;
						final int length2 = replacePoint - tbstart;

						// length2 is the number of inserted characters; above 2000 the parse runs
						// in doInBackground, and onPostExecute runs on the main thread.
						if (length2 > 2000) {
							// reparse and show spans in background
							FileUtils.executeTask(new AsyncTask<Void, Void, List<TokenSpan>> () {
								@Override
								protected List<TokenSpan> doInBackground(Void... params) {
									return parseInBackground(params);
								}

								@Override
								protected void onPostExecute(List<TokenSpan> result) {
									onParsed(result);
								}

								protected List<TokenSpan> parseInBackground(Void... params) {
									try {
										synchronized (LineTrackingText.this) {
											// The window offsets refer to the text as it was when
											// this task was scheduled, so any later edit makes
											// them unusable and the parse is abandoned.
											if (editCount != editCountFinal) {
												return null;
											}
											String toParse = substring(ps2Final, ps2Final + length);
											List<TokenSpan> tokens = highlighter.getHighlightSpans(toParse);

											for (TokenSpan token : tokens) {
												// Highlighter offsets are relative to the parsed
												// substring and are turned into document offsets.
												token.start += ps2Final;
												token.end += ps2Final;
											}

											// attachEnd false lets insertSpans place the tokens
											// among the kept spans using the first token's start.
											insertSpans(tokens, false);

											return tokens;
										}
									} catch (Throwable e) {
										Log.e("com.example.edit", "Error when parsing appended text: ", e);
										// On failure no spans are added for the window; an
										// OutOfMemoryError also triggers a collection hint.
										if (e instanceof OutOfMemoryError) {
											System.gc();
										}
									}

									return null;
								}

								protected void onParsed(List<TokenSpan> tokens) {
									// The inline path relies on the fireUpdate further below; this
									// path, running after replaceInternal has returned, redraws
									// only when tokens were actually inserted.
									if (tokens != null && tokens.size() > 0) {
										fireUpdate();
									}
								}
							}, new Void[0]);
						} else {
							// reparse and show spans immediately
							try {
								String toParse = substring(ps2Final, ps2Final + length);
								List<TokenSpan> tokens = highlighter.getHighlightSpans(toParse);

								for (TokenSpan token : tokens) {
									token.start += ps2Final;
									token.end += ps2Final;
								}

								insertSpans(tokens, false);
							} catch (OutOfMemoryError e) {
								System.gc();
							}
						}
					}
				}

				// the line lengths not computed in this case
				lineLengthsDirty = true;

				// notify changes
				if (notifyChange) {
					// The start passed is the clamped one, matching the text actually replaced.
					fireChange(replacePoint2, oldInsert, newInsert);
				}

				if (fireUpdate) {
					fireUpdate();
				}

				// The caret is placed at selectPos. SELECTION_START is set as intermediate, so the
				// setSpan override notifies selection listeners once, on SELECTION_END.
				if (updateSelection && selectPos >= 0 && selectPos <= newLength) {
					// Selection always to the right of the new content
					setSpan(Selection.SELECTION_START, selectPos, selectPos, Spanned.SPAN_INTERMEDIATE | Spanned.SPAN_POINT_POINT);
					setSpan(Selection.SELECTION_END, selectPos, selectPos, Spanned.SPAN_POINT_POINT);
				}

				if (AppLog.debugMode) {
					AppLog.logElapsed("SpanText replace");
				}

				return this;
			}
		} catch (Throwable e) {
			// Errors are reported and then rethrown to the caller.
			AppLog.reportException(e);
			throw e;
		}
	}

	/**
	 * Returns the pre-edit range whose spans must be reparsed. For MARKUP it widens start back to
	 * the nearest '<' and end forward to the nearest '>': in "<a href>x" an edit at 4 gives (0,
	 * 7). Other content types widen to the spans around the edit.
	 */
	private Point computeRange(int currentStart, int currentEnd, int docLen, ContentType contentType) {
		int updateStart = currentStart;
		int updateEnd = currentEnd;

		if (contentType == ContentType.MARKUP) {
			char[] arr = getTextArray();
			int gapStart = getGapStart();
			int gapLength = getGapLength();
			boolean preferArr = arr != null && gapStart != -1 && gapLength != -1;

			char c;
			// Without a '<' the scan runs down to 0 and leaves updateStart there. When start
			// equals docLen the loop never runs and updateStart stays docLen.
			for (currentStart = updateStart; currentStart >= 0 && currentStart < docLen; --currentStart) {
				if (preferArr) {
					c = currentStart >= gapStart ? arr[currentStart + gapLength] : arr[currentStart];
				} else {
					c = charAt(currentStart);
				}
				if (c == '<') {
					updateStart = currentStart;
					break;
				}

				updateStart = currentStart;
			}

			currentStart = currentEnd;
			while (currentEnd < docLen) {
				if (preferArr) {
					c = currentEnd >= gapStart ? arr[currentEnd + gapLength] : arr[currentEnd];
				} else {
					c = charAt(currentEnd);
				}
				if (c == '>') {
					updateEnd = currentEnd;
					break;
				}

				currentStart = currentEnd;
				++currentEnd;
			}

			// no tag end found: stop at the last scanned position
			if (currentEnd >= docLen) {
				updateEnd = currentStart;
			}
		} else if (spanCount > 0) {
			// findEntryIndex gives the first entry not before start. If it begins before start,
			// that span is reparsed from its start; otherwise the previous span's start is used,
			// or 0 at the front.
			int idx = findEntryIndex(currentStart);
			if (idx >= spanCount) {
				updateStart = currentStart;
			} else if (spanStarts[idx] < currentStart) {
				updateStart = spanStarts[idx];
			} else if (idx > 0) {
				updateStart = spanStarts[idx - 1];
			} else {
				updateStart = 0;
			}

			// For an empty edit the end reuses the start's index. The end extends to the end of
			// that entry if it passes currentEnd, else to the next entry's end, else to the
			// document end; past every entry it stays currentEnd.
			if (currentStart != currentEnd) {
				idx = findEntryIndex(currentEnd);
			}

			if (idx < spanCount) {
				if (spanEnds[idx] > currentEnd) {
					updateEnd = spanEnds[idx];
				} else if (idx < spanCount - 1) {
					updateEnd = spanEnds[idx + 1];
				} else {
					updateEnd = docLen;
				}
			}
		}

		return new Point(updateStart, updateEnd);
	}

	/**
	 * Reads the parent's private backing array by reflection; any failure is reported and null
	 * tells callers to use charAt.
	 */
	private char[] getTextArray() {
		try {
			Field field = SpannableStringBuilder.class.getDeclaredField("mText");
			field.setAccessible(true);

			return (char[]) field.get(this);
		} catch (Throwable e) {
			AppLog.reportException(e);
		}

		return null;
	}

	/**
	 * Private gap length read by reflection; -1 marks failure and disables direct array access in
	 * callers.
	 */
	private int getGapLength() {
		try {
			Field field = SpannableStringBuilder.class.getDeclaredField("mGapLength");
			field.setAccessible(true);

			return field.getInt(this);
		} catch (Throwable e) {
			AppLog.reportException(e);
		}

		return -1;
	}

	/**
	 * Private gap start read the same way, with -1 on failure.
	 */
	private int getGapStart() {
		try {
			Field field = SpannableStringBuilder.class.getDeclaredField("mGapStart");
			field.setAccessible(true);

			return field.getInt(this);
		} catch (Throwable e) {
			AppLog.reportException(e);
		}

		return -1;
	}

	@Override
	public void setSpan(Object what, int start, int end, int flags) {
		super.setSpan(what, start, end, flags);

		// Intermediate selection changes are not reported, so a multi-step caret move notifies
		// selection listeners once. Underline spans notify span listeners.
		if ((Selection.SELECTION_START == what || Selection.SELECTION_END == what) && (getSpanFlags(what) & Spanned.SPAN_INTERMEDIATE) == 0) {
			fireSelectionChanged(Selection.getSelectionStart(this), Selection.getSelectionEnd(this));
		} else if (what instanceof UnderlineSpan) {
			fireSpanChanged();
		}
	}

	public int getLineStart(int line) {
		int lineCount = getLineCount();
		// An invalid line is reported rather than thrown and yields offset 0.
		if (line < 1 || line > lineCount) {
			AppLog.reportException(new IllegalArgumentException("line number " + line + " is invalid, should between 1 and " + lineCount));
			return 0;
		}

		return lineStarts[line - 1];
	}

	public int getLineCount() {
		return lineCount;
	}

	/**
	 * The numbers of the ten longest lines at most, the longest last. Lengths include the line's
	 * newline except on the last line, so "ab\ncd" gives 2, 1. They are recomputed only after an
	 * edit or setContent.
	 */
	public int[] getLongestLines() {
		if (lineLengthsDirty) {
			topTracker.clear();

			int lineCount = getLineCount();
			int length = this.length();
			for (int line = 1; line <= lineCount; line++) {
				if (line == lineCount) {
					// The last line has no following start, so it is measured to the end of the
					// text.
					topTracker.offer(line, length - getLineStart(line));
				} else {
					topTracker.offer(line, getLineStart(line + 1) - getLineStart(line));
				}
			}

			lineLengthsDirty = false;
		}

		return topTracker.getTopItems();
	}

	/**
	 * The line number start with 1
	 */
	public String getLine(int line) {
		int lineCount = getLineCount();
		String ret;
		if (line < lineCount && line >= 1) {
			ret = substring(lineStarts[line - 1], lineStarts[line] - 1);
		} else if (line == lineCount) {
			int length = this.length();
			ret = substring(lineStarts[line - 1], length);
		} else {
			AppLog.reportException(new IllegalArgumentException("line number " + line + " is invalid, should between 1 and " + lineCount));
			ret = "";
		}

		return ret;
	}

	public String substring(int from, int to) {
		// Negative bounds clamp to 0, but reversed bounds and an end past length() throw.
		if (from < 0) {
			from = 0;
		}

		if (to < 0) {
			to = 0;
		}

		if (from > to) {
			throw new IllegalArgumentException("Error when substring start=" + from + " end=" + to);
		}

		final int length = length();
		if (to > length) {
			// The end may >= length(), so throw exception directly.
			throw new ArrayIndexOutOfBoundsException("Error when substring end=" + to + " length=" + length);
		}

		return TextUtils.substring(this, from, from + Math.min(to - from, length - from));
	}

	public LanguageSupport getHighlighter() {
		return highlighter;
	}

	public void setHighlighter(LanguageSupport highlighter) {
		this.highlighter = highlighter;
	}

	public void insertSpans(List<TokenSpan> tokens, boolean attachEnd) {
		if (tokens == null) {
			return;
		}
		int sz = tokens.size();
		if (sz == 0) {
			return;
		}

		// Room for every token is made first, so both the insert and append paths can write
		// without checks.
		ensureCapacity(spanCount + sz);

		boolean addToMiddle = spanCount > 0;
		boolean hasInserted = false;

		// With attachEnd false and existing spans, the tail from the first token's position moves
		// right by sz to open a gap. With 5 spans, pos 2 and 3 tokens, entries 2 to 4 move to 5 to
		// 7 and the tokens fill 2 to 4. When pos equals spanCount, the append loop below is used.
		if (addToMiddle && !attachEnd) {
			int pos = findEntryIndex(tokens.get(0).start);
			if (pos != spanCount) {
				int count = spanCount - pos;
				SpanStyle[] moved = new SpanStyle[count];
				System.arraycopy(this.spans, pos, moved, 0, count);
				System.arraycopy(moved, 0, this.spans, pos + sz, count);

				int[] ints = new int[count];
				System.arraycopy(this.spanStarts, pos, ints, 0, count);
				System.arraycopy(ints, 0, this.spanStarts, pos + sz, count);
				System.arraycopy(this.spanEnds, pos, ints, 0, count);
				System.arraycopy(ints, 0, this.spanEnds, pos + sz, count);

				for (int i = 0; i < sz; i++) {
					TokenSpan token = tokens.get(i);

					this.spans[pos + i] = token.style;
					this.spanStarts[pos + i] = token.start;
					this.spanEnds[pos + i] = token.end;
				}

				spanCount += sz;
				hasInserted = true;
			}
		} 

		if (!hasInserted) {
			for (int i = 0; i < sz; i++) {
				TokenSpan token = tokens.get(i);

				spans[spanCount] = token.style;
				spanStarts[spanCount] = token.start;
				spanEnds[spanCount] = token.end;
				spanCount++;
			}
		}
	}

	private void removeEntries(int minEntry, int count) {
		// A negative minEntry means no overlapping span was found, so nothing is removed; a count
		// reaching past spanCount is also ignored.
		if (count == 0 || minEntry < 0) {
			return;
		}

		int pos = minEntry;
		int sz = spanCount;
		int iCopy = sz - (pos + count);
		if (iCopy < 0) {
			return;
		}

		System.arraycopy(spans, pos + count, spans, pos, iCopy);
		System.arraycopy(spanStarts, pos + count, spanStarts, pos, iCopy);
		System.arraycopy(spanEnds, pos + count, spanEnds, pos, iCopy);

		spanCount -= count;

		// The vacated style slots are cleared so the array no longer refers to removed styles.
		for (int i = 0; i < count; i++) {
			spans[spanCount + i] = null;
		}
	}

	/**
	 * Returns the index at which a span starting at editStart belongs. The range checks use
	 * spanStarts, but the bisection compares spanEnds. With spans [0,3), [5,8), [10,12): 6 gives
	 * 1, 8 gives 2 (exact end match), and 11 gives 3, since it lies past the last start.
	 */
	private int findEntryIndex(int editStart) {
		if (spanCount == 0) {
			return 0;
		}

		if (editStart <= spanStarts[0]) {
			return 0;
		} else if (editStart > spanStarts[spanCount - 1]) {
			return spanCount;
		} else {
			int startIdx = 0;
			int endIdx = spanCount - 1;

			while (endIdx - startIdx > 1) {
				int middleIdx = (endIdx + startIdx) / 2;
				int middle = spanEnds[middleIdx];
				if (middle > editStart) {
					endIdx = middleIdx;
				} else if (middle == editStart) {
					return middleIdx + 1;
				} else {
					startIdx = middleIdx;
				}
			}

			return endIdx;
		}
	}

	private void ensureCapacity(int size) {
		// Grows while at least one free slot would be left; only the live entries are copied into
		// the new arrays.
		if (size >= spans.length) {
			int newSize = CharArrayPool.byteCapacity(size);
			SpanStyle[] spansTmp = new SpanStyle[newSize];
			int[] startsTmp = new int[newSize];
			int[] endsTmp = new int[newSize];

			System.arraycopy(this.spans, 0, spansTmp, 0, spanCount);
			System.arraycopy(this.spanStarts, 0, startsTmp, 0, spanCount);
			System.arraycopy(this.spanEnds, 0, endsTmp, 0, spanCount);

			spans = spansTmp;
			spanStarts = startsTmp;
			spanEnds = endsTmp;
		}
	}

	@Override
	public void removeSpan(Object what) {
		super.removeSpan(what);
		// Removing an underline notifies span listeners, matching setSpan.
		if (what instanceof UnderlineSpan) {
			fireSpanChanged();
		}
	}

	/**
	 * Returns new TokenSpan objects, not the stored arrays. It includes the entry before startIdx
	 * when that entry reaches start, then every entry starting at or before end; start >= end
	 * gives an empty list.
	 */
	public List<TokenSpan> getSpansInRange(int start, int end) {
		List<TokenSpan> ret = new ArrayList<TokenSpan>();
		if (start >= end) {
			return ret;
		}

		int startIdx = findEntryIndex(start);

		// add the previous entry
		if (startIdx > 0 && spanEnds[startIdx - 1] >= start) {
			ret.add(new TokenSpan(spans[startIdx - 1], spanStarts[startIdx - 1], spanEnds[startIdx - 1]));
		}

		for (int i = startIdx; i < spanCount; i++) {
			if (spanStarts[i] > end) {
				break;
			}

			ret.add(new TokenSpan(spans[i], spanStarts[i], spanEnds[i]));
		}

		return ret;
	}

	public void addChangeListener(TextChangeListener listener) {
		if (!changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
	}

	public void removeChangeListener(TextChangeListener listener) {
		changeListeners.remove(listener);
	}

	public void addSelectionListener(SelectionListener listener) {
		if (!selectionListeners.contains(listener)) {
			selectionListeners.add(listener);
		}
	}

	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	public void addUpdateListener(EditorHost listener) {
		if (!updateListeners.contains(listener)) {
			updateListeners.add(listener);
		}
	}

	public void removeUpdateListener(EditorHost listener) {
		updateListeners.remove(listener);
	}

	public void addSpanListener(SpanChangeListener listener) {
		if (!spanListeners.contains(listener)) {
			spanListeners.add(listener);
		}
	}

	public void removeSpanListener(SpanChangeListener listener) {
		spanListeners.remove(listener);
	}

	public void fireUpdate() {
		for (EditorHost listener : updateListeners) {
			// Called after each notifying edit and after a background parse adds tokens.
			listener.invalidateLayout();
		}
	}

	public void fireSpanChanged() {
		for (SpanChangeListener listener : spanListeners) {
			listener.onSpansChanged();
		}
	}

	void fireSelectionChanged(int selStart, int selEnd) {
		for (SelectionListener listener : selectionListeners) {
			listener.onSelectionChanged(selStart, selEnd);
		}
	}

	private void fireChange(int start, String oldInsert, String newInsert) {
		for (TextChangeListener listener : changeListeners) {
			listener.onChanged(start, oldInsert, newInsert);
		}
	}

	/**
	 * Clears only the span table, not the characters; setContent calls it before replacing the
	 * text.
	 */
	public void clearText() {
		if (spans != null) {
			for (int i = 0; i < spanCount; i++) {
				spans[i] = null;
			}
		}

		spanCount = 0;
	}

	/**
	 * Returns the newline plus indentation, or null to keep the plain newline. It applies only
	 * when a single '\n' from source index 0 is inserted without removal, at a line end or the
	 * document end, under a structured highlighter. The line's leading whitespace is copied, and
	 * one extra unit is added when auto-indent is on and the line ends with an indent trigger or,
	 * in markup, an opening tag. An indent of "\t\t" after a trigger gives "\n\t\t\t".
	 */
	private CharSequence autoIndent(int dest_start, int dest_end, CharSequence source, int start, int end) {
		try {
			// Only a single inserted character is considered
			if (dest_start != dest_end || start != 0 || end != 1 || source.length() != 1) {
				return null;
			}

			// No indent if no new line added
			if (source.charAt(0) != '\n') {
				return null;
			}

			// No indent if the new line inserted in middle of the line
			if (dest_start < this.length() && this.charAt(dest_start) != '\n') {
				return null;
			}

			LanguageSupport highlighter = this.getHighlighter();
			if (highlighter == null || !highlighter.isStructured()) {
				return null;
			}

			boolean autoIndent = highlighter.isAutoIndent();
			boolean markup = highlighter.getContentType() == ContentType.MARKUP;

			// The newline is inserted at the end of this line, so it supplies the indentation to
			// copy.
			int prevLineNo = this.lineOfOffset(dest_start);
			String prevLine = this.getLine(prevLineNo);
			String prevIndent = leadingWhitespace(prevLine);

			int newIndent = 0;
			if (autoIndent) {
				// End of bracket or custom block means the new line should
				// be indent.
				int idx = prevLine.length() - 1;
				boolean shouldIndent = false;
				// Trailing spaces and carriage returns are skipped; the first other character
				// alone decides, and the loop then breaks.
				while (idx >= 0) {
					char c = prevLine.charAt(idx);
					if (c != ' ' && c != '\r') {
						if (highlighter.isIndentTrigger(c)) {
							shouldIndent = true;
						} else if (markup && c == '>') {
							// markup
							--idx;
							while (idx >= 0) {
								c = prevLine.charAt(idx);
								if (c == '<') {
									// start of the tag, not an end, return
									shouldIndent = true;
									break;
								} else if (c == '/') {
									// end of the tag, no indent
									shouldIndent = false;
									break;
								}
								--idx;
							}

							// no tag start found on this line
							if (idx < 0) {
								shouldIndent = true;
							}
						}

						break;
					}
					--idx;
				}

				if (shouldIndent) {
					newIndent++;
				}
			}

			StringBuilder sb;
			// When the line has no leading whitespace and needs no extra unit, control falls
			// through to return null.
			if (prevIndent != null || newIndent > 0) {
				sb = new StringBuilder(source);
				if (prevIndent != null) {
					sb.append(prevIndent);
				}

				if (newIndent > 0) {
					String newIndentStr = null;
					// The extra unit is a tab when the previous indent starts with a tab,
					// otherwise FileUtils.getIndentString().
					if (prevIndent != null && prevIndent.startsWith("\t")) {
						newIndentStr = "\t";
					} else {
						newIndentStr = FileUtils.getIndentString();
					}

					for (int i = 0; i < newIndent; i++) {
						sb.append(newIndentStr);
					}
				}

				return sb;
			}
		} catch (Throwable e) {
			AppLog.reportException(e);
		}

		return null;
	}

	/**
	 * Returns the leading run of the first character's kind only, tabs or spaces: "\t  x" gives
	 * "\t", an all-whitespace line gives itself, and anything else gives null.
	 */
	private static String leadingWhitespace(String s) {
		if (s == null) {
			return null;
		}

		if (s.startsWith("\t")) {
			int len = s.length();
			for (int i = 0; i < len; i++) {
				if (s.charAt(i) != '\t') {
					return s.substring(0, i);
				}
			}

			return s;
		} else if (s.startsWith(" ")) {
			int len = s.length();
			for (int i = 0; i < len; i++) {
				if (s.charAt(i) != ' ') {
					return s.substring(0, i);
				}
			}

			return s;
		}

		return null;
	}

	private static String formatRange(int start, int end) {
		return "(" + start + " ... " + end + ")";
	}

	/**
	 * Replaces all text through super.replace, so no listeners fire, no autoIndent runs and no
	 * reparse happens; the caller supplies the tokens. Bumping editCount cancels a pending
	 * background parse, and the line table is rebuilt from 0.
	 */
	public synchronized void setContent(String text, List<TokenSpan> tokens) {
		clearText();
		Selection.removeSelection(this);

		super.replace(0, this.length(), text, 0, text.length());
		editCount++;
		indexLines(0);
		insertSpans(tokens, true);
		lineLengthsDirty = true;
	}

}
