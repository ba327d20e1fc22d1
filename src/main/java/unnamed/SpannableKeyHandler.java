/*
 * Turns hardware key events into cursor and selection moves on a LineTrackingText, through a
 * SelectableTextView. handleKeyEvent reads the selection and combines the event's meta state with
 * the buffer's. It picks a helper by key code and modifiers; the helper computes a target offset
 * from the controller's model lines and applies it with setCursorPosition or selectRange. The
 * controller's dragSide is shared state: selecting helpers read it to decide which end of the
 * selection moves, and flip it when the moving end crosses the fixed one. Most targets pass
 * through adjustForTab so the cursor does not land inside a line's leading tabs.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;

import java.lang.reflect.Method;

class SpannableKeyHandler {
  // Locked alt and sym bits of MetaKeyKeyListener, cleared before normalizing
  private static final int LOCKED_ALT_SYM_MASK = 0x600;

  /**
   * Looked up once on the first reset and reused for every later keypress.
   */
  private static Method resetLockedMetaMethod;
  /**
   * Static, so after one failure no caller attempts the reflective reset again.
   */
  private static boolean resetFailed;

  /**
   * One instance is shared by every call, so each boundary search first calls setRange to point it
   * at the current buffer and offset.
   */
  public static final WordBoundaryFinder wordFinder = new WordBoundaryFinder();

  /**
   * Returns false for a null controller or buffer, and for keys and modifier combinations the
   * dispatcher does not handle, leaving them to other handlers.
   */
  public static boolean handleKeyEvent(SelectableTextView controller, int keyCode, KeyEvent event) {
    if (controller == null) return false;

    LineTrackingText layout = controller.getSpannable();

    if (layout == null) return false;

    // The meta state is computed before dispatch because dispatchSelectionKey strips the Shift
    // bits from its copy.
    boolean handled = dispatchSelectionKey(controller, layout, keyCode, getNormalizedMetaState(layout, event));

    if (handled) {
      /*
       * Imitates the key-up handling of MetaKeyKeyListener: adjust the meta
       * state after the keypress and clear the locked meta state.
       */
      MetaKeyKeyListener.adjustMetaAfterKeypress(layout);
      resetMetaState(layout);
    }
    return handled;

  }

  /**
   * Clears the locked meta state through the hidden
   * MetaKeyKeyListener.resetLockedMeta; stops trying after the first failure.
   *
   * @param layout text buffer holding the meta state
   */
  private static void resetMetaState(LineTrackingText layout) {
    if (resetFailed) return;
    try {
      if (resetLockedMetaMethod == null) {
        resetLockedMetaMethod = MetaKeyKeyListener.class.getDeclaredMethod("resetLockedMeta",
                Spannable.class);
        resetLockedMetaMethod.setAccessible(true);
      }

      // The method is static, so it is invoked with a null receiver.
      resetLockedMetaMethod.invoke(null, layout);
    } catch (Throwable e) {
      AppLog.reportException(e);
      resetFailed = true;
    }

  }

  /**
   * Move within the main txt layout buffers
   *
   * @param controller SelectionController object
   * @param layout     TextBuffer
   * @param keyCode    Keycode
   * @param metaState  Meta state
   * @return true if current keymap has been executed
   */
  private static boolean dispatchSelectionKey(SelectableTextView controller, LineTrackingText layout, int keyCode,
                                              int metaState) {
    int selStart = Selection.getSelectionStart(layout);
    int selEnd = Selection.getSelectionEnd(layout);
    int length = layout.length();
    // Any out-of-range or reversed selection, such as -1 when the buffer has no selection span,
    // makes the key unhandled rather than moving anything.
    if (selStart < 0 || selEnd < 0 || selStart > length || selEnd > length || selStart > selEnd) {
      return false;
    }
    boolean isSelected = selEnd != selStart;
    // Shift counts if the event carries it or the buffer reports it active. getMetaState returns 1
    // for active and 2 for locked, so a locked Shift alone is not counted by the second test.
    boolean heldShift = (metaState & KeyEvent.META_SHIFT_ON) != 0 ||
            MetaKeyKeyListener.getMetaState(layout, KeyEvent.META_SHIFT_ON) == 1;

    // With Shift removed, the later checks compare only the other modifiers. Shift is tested first
    // in every case, so Shift+Alt+UP takes the Shift path.
    metaState &= ~KeyEvent.META_SHIFT_MASK;

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        if (heldShift) { // Shift + UP
          return moveWordUp(controller, layout, selStart, selEnd, length, true);
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
          // Alt+UP targets buffer offset 0, past the first line's leading tabs. With a selection
          // it selects from there to selEnd; otherwise it moves the cursor there.
          return moveToLineStartAction(controller, layout, isSelected, selEnd);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) { // Pure UP keypress
          // A plain UP with a selection only collapses it to its start, without changing line.
          if (isSelected) {
            controller.setCursorPosition(selStart);
            return true;
          }
          return moveWordUp(controller, layout, selStart, selEnd, length, false);
        }
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        if (heldShift) {
          return moveWordDown(controller, layout, selStart, selEnd, length, true);
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
          // Alt+DOWN with a selection extends it from selStart to the buffer end; without one it
          // puts the cursor at the buffer end.
          return selectOrMoveRange(controller, isSelected, selStart, length);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) {
          if (isSelected) {
            controller.setCursorPosition(selEnd);
            return true;
          }
          return moveWordDown(controller, layout, selStart, selEnd, length, false);
        }
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (heldShift) {
          //	no selection initiated before, so we choose the side
          if (controller.dragSide == SelectableTextView.DragSide.NONE)
            controller.dragSide = SelectableTextView.DragSide.LEFT;
          // The first Shift+LEFT on a fresh selection sets dragSide to LEFT, so the start moves
          // and the end stays as the anchor.
          if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_CTRL_ON)) {
                        /* CTRL+SHIFT+LEFT = select the previous word of selection range's
                         actual begin/end index*/
            if (controller.dragSide == SelectableTextView.DragSide.LEFT) {
              selStart = findPrevWordBoundary(controller, layout, selStart);
            } else { // dragSide is right
              selEnd = findPrevWordBoundary(controller, layout, selEnd);
              // Clamps the moving end so it never passes the start. For example, with selStart 10,
              // selEnd 12 and a previous boundary at 7, selEnd becomes 10, an empty selection.
              selEnd = selEnd < selStart ? selStart : selEnd;
            }
            controller.selectRange(selStart, selEnd);
          } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
                        /* ALT+SHIFT+LEFT = select to line start */
            controller.selectRange(findLineStart(controller, selStart), selEnd);
          } else if (controller.dragSide == SelectableTextView.DragSide.LEFT) {
                        /* SHIFT+LEFT = select the previous char of selection range's begin */
            if (selStart > 0) {
              // Going backward, if offset selStart-1 is a leading-indent tab, the start jumps to
              // the end of the previous line instead.
              controller.selectRange(adjustForTab(controller, layout, selStart - 1, false),
                      selEnd);
            }
          } else { // dragSide is right
            // When the selection is already empty the key is still consumed, but nothing changes.
            if (selEnd > selStart)
              controller.selectRange(selStart,
                      adjustForTab(controller, layout, selEnd - 1, false));
          }
          return true;
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_CTRL_ON)) {
          // Ctrl+LEFT drops the selection and moves back one word from the dragging end: selEnd
          // when dragging right, selStart otherwise.
          return moveBackWord(controller, layout, controller.dragSide == SelectableTextView.DragSide.RIGHT ? selEnd : selStart);
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
          // Alt+LEFT targets the first character after the leading tabs on selStart's line.
          return moveToLineStartSelect(controller, isSelected, selStart, selEnd);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) {
          if (isSelected) {
            controller.setCursorPosition(selStart);
          } else if (selStart > 0) {
            // For example, with the cursor at 5 and a plain character at 4, the cursor goes to 4.
            // If 4 is a leading tab, the cursor goes to the previous line's end.
            moveCursorTo(controller, layout, selStart - 1, false);
          }
          return true;
        }
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:

        if (heldShift) {
          if (controller.dragSide == SelectableTextView.DragSide.NONE)
            controller.dragSide = SelectableTextView.DragSide.RIGHT;
          if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_CTRL_ON)) {
            if (controller.dragSide == SelectableTextView.DragSide.RIGHT) {
              controller.selectRange(selStart, findNextWordBoundary(controller, layout, selEnd));
            } else { // from right to left
              selStart = findNextWordBoundary(controller, layout, selStart);
              // Mirrors the clamp for leftward drags: the start may meet the end but never pass
              // it.
              selStart = selStart > selEnd ? selEnd : selStart;
              controller.selectRange(selStart, selEnd);
            }
          } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
            controller.selectRange(selStart, findLineEnd(controller, selEnd));
          } else if (controller.dragSide == SelectableTextView.DragSide.RIGHT) {
            // At the buffer end Shift+RIGHT changes nothing but is still consumed.
            if (selEnd < length)
              controller.selectRange(selStart,
                      adjustForTab(controller, layout, selEnd + 1, true));
          } else if (selStart < selEnd)
            controller.selectRange(adjustForTab(controller, layout, selStart + 1, true), selEnd);
          return true;
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_CTRL_ON)) {
          return moveForwardWord(controller, layout,  controller.dragSide == SelectableTextView.DragSide.RIGHT ? selEnd : selStart);
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
          // Alt+RIGHT targets the offset just after the text of selEnd's line.
          return moveToLineEndAction(controller, isSelected, selStart, selEnd);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) {
          if (isSelected)
            controller.setCursorPosition(selEnd);
          else if (selEnd < length) moveCursorTo(controller, layout, selEnd + 1, true);
          return true;
        }
        break;

      case KeyEvent.KEYCODE_TAB:
        // Shift+TAB is an outdent that acts only with no selection. With Shift held it is always
        // consumed, even when nothing is deleted; a plain TAB falls through to false.
        if (heldShift) {
          if (selStart == selEnd) { // no selection
            // case: delete the previous character when it is '\t'
            boolean tabPreviously =
                    selStart >= 1 && '\t' == layout.charAt(selStart - 1);
            // A tab directly before the cursor takes priority over the configured indent string.
            if (tabPreviously) {
              layout.delete(selStart - 1, selStart);
              return true;
            }
            // case: the indent string is not a tab, delete it when it precedes the cursor
            String mIndentSymbol = FileUtils.getIndentString();
            if (!"\t".equals(mIndentSymbol)) {
              int len = mIndentSymbol.length();
              // For example, with a four-space indent and the cursor at 8, offsets 4 to 7 are
              // compared and, if they match, deleted.
              boolean deleteIndentSymbol = selStart >= len &&
                      TextUtils.equals(mIndentSymbol, layout.substring(selStart - len, selStart));
              if (deleteIndentSymbol) {
                layout.delete(selStart - len, selStart);
                return true;
              }
            }
          }
          return true;
        }
        break;
      case KeyEvent.KEYCODE_PAGE_UP:
        // PAGE_UP mirrors the UP arrow's branches, but moves a page of lines through moveLineEdge.
        if (heldShift)
          return moveLineEdge(controller, layout, selStart, selEnd, true);
        else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
          return moveToLineStartAction(controller, layout, isSelected, selEnd);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) {
          if (isSelected) {
            controller.setCursorPosition(selStart);
            return true;
          }
          return moveLineEdge(controller, layout, selStart, selEnd, false);
        }
        break;
      case KeyEvent.KEYCODE_PAGE_DOWN:
        if (heldShift) {
          // PAGE_DOWN mirrors the DOWN arrow's branches, moving a page at a time through
          // moveToNextLineEdge.
          return moveToNextLineEdge(controller, layout, selStart, selEnd, length, true);
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_ALT_ON)) {
          return selectOrMoveRange(controller, isSelected, selStart, length);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) {
          if (isSelected) {
            controller.setCursorPosition(selEnd);
            return true;
          }
          return moveToNextLineEdge(controller, layout, selStart, selEnd, length, false);
        }
        break;
      case KeyEvent.KEYCODE_MOVE_HOME:
        if (heldShift) {
          // Shift+HOME always selects, from the line start (after tabs) of selStart's line to
          // selEnd.
          return moveToLineStartSelect(controller, true, selStart, selEnd);
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_CTRL_ON)) {
          // Ctrl+HOME goes to buffer offset 0 (past the first line's leading tabs) rather than to
          // the current line's start.
          return moveToLineStartAction(controller, layout, isSelected, selEnd);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) {
          return moveToLineStartSelect(controller, isSelected, selStart, selEnd);
        }
        break;
      case KeyEvent.KEYCODE_MOVE_END:
        if (heldShift) {
          return moveToLineEndAction(controller, true, selStart, selEnd);
        } else if (KeyEvent.metaStateHasModifiers(metaState, KeyEvent.META_CTRL_ON)) {
          // Ctrl+END goes to the buffer end, or selects up to it when a selection exists.
          return selectOrMoveRange(controller, isSelected, selStart, length);
        } else if (KeyEvent.metaStateHasNoModifiers(metaState)) {
          return moveToLineEndAction(controller, isSelected, selStart, selEnd);
        }
        break;
    }
    return false;
  }

  private static boolean moveLineEdge(SelectableTextView controller, LineTrackingText layout, int start, int end, boolean handledByShift) {
    // The visible line count is truncated to a whole number of lines per page.
    int linesPerPage = (int) controller.getModel().getVisibleLineCount();

    if (handledByShift) {
      if (controller.dragSide == SelectableTextView.DragSide.RIGHT) { // right selection is active
        int lineNumber = controller.getModel().getLineOfOffset(end) - linesPerPage;
        if (lineNumber <= 0) {
          // Reaching the first page flips the drag: the old start becomes the fixed end and the
          // new start is offset 0.
          controller.selectRange(adjustForTab(controller, layout, 0, true), start);
          controller.dragSide = SelectableTextView.DragSide.LEFT;
        } else {
          // The target line's last offset is one before the next line's start, which is that
          // line's line-break position.
          int lineEndCursorPos = controller.getModel().getLineStartOffset(lineNumber + 1) - 1;
          if (lineEndCursorPos >= start) {
            controller.selectRange(start, lineEndCursorPos);
          } else {
            // The end would pass the start, so the selection flips: it runs from the target line's
            // start (after tabs) to the old start, and dragSide becomes LEFT.
            controller.selectRange(adjustForTab(controller, layout,
                    controller.getModel().getLineStartOffset(lineNumber), true), start);
            controller.dragSide = SelectableTextView.DragSide.LEFT;
          }
        }
      } else { // left selection
        // Left drag: only the start moves up a page, to the target line's start or offset 0, while
        // the end stays fixed.
        int lineNumber = controller.getModel().getLineOfOffset(start) - linesPerPage;
        if (lineNumber <= 0) {
          controller.selectRange(adjustForTab(controller, layout, 0, true), end);
        } else {
          controller.selectRange(adjustForTab(controller, layout, controller.getModel().getLineStartOffset(lineNumber), true), end);
        }
        controller.dragSide = SelectableTextView.DragSide.LEFT;
      }
      return true;
    } else {
      // Without Shift, the page move is measured from the end's line. The cursor lands at the
      // start of the target line, or at offset 0 when the result is negative.
      int lineNumber = controller.getModel().getLineOfOffset(end) - linesPerPage;
      if (lineNumber < 0) {
        controller.setCursorPosition(adjustForTab(controller, layout, 0, true));
      } else
        controller.setCursorPosition(adjustForTab(controller, layout, controller.getModel().getLineStartOffset(lineNumber), true));
      return true;
    }
  }

  private static boolean moveToNextLineEdge(SelectableTextView controller, LineTrackingText layout, int start, int end, int length, boolean handledByShift) {
    int linesPerPage = (int) controller.getModel().getVisibleLineCount();

    if (handledByShift) {
      if (controller.dragSide == SelectableTextView.DragSide.LEFT) { // left selection
        // Left drag: the start moves down a page. At or past the last line, the selection flips to
        // run from the old end to the buffer end.
        int lineNumber = controller.getModel().getLineOfOffset(start) + linesPerPage;
        if (lineNumber >= controller.getModel().getLastLineIndex()) {
          controller.selectRange(end, length);
          controller.dragSide = SelectableTextView.DragSide.RIGHT;
        } else {
          int lineStartCursorPos = adjustForTab(controller, layout, controller.getModel().getLineStartOffset(lineNumber), true);
          // If the new start stays at or before the end it simply moves; otherwise the selection
          // crosses and is rebuilt to end at the target line's last offset.
          if (lineStartCursorPos <= end) {
            controller.selectRange(lineStartCursorPos, end);
          } else {    // switch to right selection
            controller.selectRange(end, controller.getModel().getLineStartOffset(lineNumber + 1) - 1);
            controller.dragSide = SelectableTextView.DragSide.RIGHT;
          }
        }
      } else {    // right selection
        // Right drag: the end moves down a page to the target line's last offset, or to the buffer
        // end at or past the last line.
        int lineNumber = controller.getModel().getLineOfOffset(end) + linesPerPage;
        if (lineNumber >= controller.getModel().getLastLineIndex()) {
          controller.selectRange(start, length);
        } else {
          controller.selectRange(start, controller.getModel().getLineStartOffset(lineNumber + 1) - 1);
        }
        controller.dragSide = SelectableTextView.DragSide.RIGHT;
      }
    } else {
      int lineNumber = controller.getModel().getLineOfOffset(end) + linesPerPage;
      // The target line is clamped to the last line, and the cursor goes to that line's start
      // after its tabs.
      if (lineNumber > controller.getModel().getLastLineIndex()) {
        controller.setCursorPosition(adjustForTab(controller, layout,
                controller.getModel().getLineStartOffset(controller.getModel().getLastLineIndex()), true));
      } else {
        controller.setCursorPosition(adjustForTab(controller,
                layout, controller.getModel().getLineStartOffset(lineNumber), true));
      }
    }
    return true;
  }

  private static boolean moveForwardWord(SelectableTextView controller, LineTrackingText layout, int end) {
    // move to forward word unit
    controller.setCursorPosition(findNextWordBoundary(controller, layout, end));
    return true;
  }

  private static boolean moveBackWord(SelectableTextView controller, LineTrackingText layout, int start ) {
    controller.setCursorPosition(findPrevWordBoundary(controller, layout, start));
    return true;
  }

  private static int findNextWordBoundary(SelectableTextView controller, LineTrackingText layout, int end) {
    wordFinder.setRange(layout, end, end);
    // A result of -1 means the finder found no word end from this offset; any other value is used
    // directly as the new cursor.
    int blankSize = wordFinder.nextWordEnd(end);
    int cursor;
    if (blankSize == -1) {
      int lineNumber = controller.getModel().getLineOfOffset(end);
      String textLine = controller.getModel().getLineText(lineNumber);
      int lineStartIndex = controller.getModel().getLineStartOffset(lineNumber);
      // cursor set at the start of the next line
      cursor = lineStartIndex + textLine.length() + 1;
      int bufferLen = layout.length();
      if (cursor > bufferLen) cursor = bufferLen;
      cursor = adjustForTab(controller, layout, cursor, true);
    } else {
      cursor = blankSize;
    }
    return cursor;
  }

  static int findPrevWordBoundary(SelectableTextView controller, LineTrackingText layout, int start) {
    wordFinder.setRange(layout, start, start);
    // A result of -1 means the finder found no word start before this offset; any other value
    // becomes the cursor.
    int blankSize = wordFinder.previousWordStart(start);
    int cursor;
    if (blankSize == -1) {
      int lineNumber = controller.getModel().getLineOfOffset(start);
      int lineStartIndex = controller.getModel().getLineStartOffset(lineNumber);
      // The fallback is one before the line start, the previous line's break, or 0 on the first
      // line. It is then adjusted backward so it does not land inside tabs.
      if (lineStartIndex > 0) lineStartIndex--;
      else lineStartIndex = 0;
      cursor = adjustForTab(controller, layout, lineStartIndex, false);
    } else {
      cursor = blankSize;
    }
    return cursor;
  }

  private static boolean moveWordDown(SelectableTextView controller, LineTrackingText layout, int start, int end, int length, boolean handledByShift) {
    int lineMaxIndex = controller.getModel().getLastLineIndex();
    if (handledByShift) {
      int newLineCursorPos;
      if (controller.dragSide == SelectableTextView.DragSide.LEFT) {    // left selection
        int lineNumberAtStart = controller.getModel().getLineOfOffset(start);
        // Left drag when the start is already on the last line: the selection flips to run from
        // the old end to the buffer end.
        if (lineNumberAtStart >= lineMaxIndex) { // already next to maxIndex
          controller.selectRange(end, length);
        } else {
          //	check if it crosses '\n'
          int originalLineNum = controller.getModel().getLineOfOffset(end);
          newLineCursorPos = controller.getModel().getLineStartOffset(lineNumberAtStart + 1);
          // When the start's line is before the end's line, the start moves to the next line's
          // start after tabs. When both are on one line, the start would cross the end, so the
          // selection becomes end to the end of that line and dragSide turns RIGHT.
          if (lineNumberAtStart < originalLineNum) { // new left
            controller.selectRange(adjustForTab(controller, layout, newLineCursorPos, true), end);
          } else if (lineNumberAtStart == originalLineNum) { // crossed, switch to right
            controller.selectRange(end, newLineCursorPos - 1);
            controller.dragSide = SelectableTextView.DragSide.RIGHT;
          }
        }
      } else {  // right selection
        // the next line of original start index
        int lineNumberAtEnd = controller.getModel().getLineOfOffset(end) + 1;
        // Right drag: the end moves to the last offset of its own line, or on to the next line's
        // last offset if it is already there. For example, with the end at 20 and the next line
        // starting at 31, the end becomes 30; with the end at 30 it uses the following line.
        if (lineNumberAtEnd > lineMaxIndex) {
          controller.selectRange(start, length);
        } else {
          //	check if it crosses '\n'
          newLineCursorPos = controller.getModel().getLineStartOffset(lineNumberAtEnd) - 1;    // no need to adjust for tab start
          if (newLineCursorPos > end) {
            controller.selectRange(start, newLineCursorPos);
          } else {    // if(newLineCursorPos == end)
            lineNumberAtEnd += 1;
            if (lineNumberAtEnd > lineMaxIndex) {
              controller.selectRange(start, length);
            } else {
              controller.selectRange(start, controller.getModel().getLineStartOffset(lineNumberAtEnd) - 1);
            }
          }
        }
        controller.dragSide = SelectableTextView.DragSide.RIGHT;
      }
    } else {
      int curLineNumber = controller.getModel().getLineOfOffset(start);
      // A cursor on the last line goes to the buffer end, and one past the last line does not
      // move.
      if (curLineNumber > lineMaxIndex) return true;
      else if (curLineNumber == lineMaxIndex) controller.setCursorPosition(length);
      else {
        int lineStartIndex = controller.getModel().getLineStartOffset(curLineNumber);
        int posInLine = start - lineStartIndex;
        int lineLength = curLineNumber >= lineMaxIndex ? length - lineStartIndex : controller.getModel().getLineStartOffset(curLineNumber + 1) - lineStartIndex - 1;
        // Keeps the column: the same column on the next line, clamped to that line's end. For
        // example, the cursor at 45 on a line starting at 40 gives column 5. With the next lines
        // starting at 52 and 56, min(57, 55) gives 55.
        int nextLineEnd = curLineNumber + 2 > lineMaxIndex ? length : controller.getModel().getLineStartOffset(curLineNumber + 2) - 1;
        // A cursor at the end of its line goes to the end of the next line instead of keeping the
        // column.
        if (lineLength == posInLine) moveCursorTo(controller, layout, nextLineEnd, true);
        else {
          int newPos = Math.min(controller.getModel().getLineStartOffset(curLineNumber + 1) + posInLine, nextLineEnd);
          moveCursorTo(controller, layout, newPos, true);
        }
      }
    }
    return true;
  }

  private static boolean moveWordUp(SelectableTextView controller, LineTrackingText layout, int start, int end, int length, boolean handledByShift) {
    if (handledByShift) {
      int newLineCursorPos;
      if (controller.dragSide == SelectableTextView.DragSide.RIGHT) { // from right to left
        int lineNumberAtEnd = controller.getModel().getLineOfOffset(end);
        if (lineNumberAtEnd == 1) {
          controller.selectRange(adjustForTab(controller, layout, 0, true), start);
        } else {
          int originalLineNum = controller.getModel().getLineOfOffset(start);
          // One before the end's line start is the end of the previous line, where the moving end
          // goes.
          newLineCursorPos = controller.getModel().getLineStartOffset(lineNumberAtEnd) - 1;
          if (originalLineNum < lineNumberAtEnd) { // new right
            controller.selectRange(start, newLineCursorPos);
          } else if (originalLineNum == lineNumberAtEnd) {
            // crossed, switch to left
            newLineCursorPos = adjustForTab(controller, layout, newLineCursorPos + 1, true);
            controller.selectRange(newLineCursorPos, start);
            controller.dragSide = SelectableTextView.DragSide.LEFT;
          }
        }
      } else {    // from left to right
        int lineNumberAtStart = controller.getModel().getLineOfOffset(start);
        newLineCursorPos = adjustForTab(controller, layout, controller.getModel().getLineStartOffset(lineNumberAtStart), true);
        if (newLineCursorPos < start) { // new left
          controller.selectRange(newLineCursorPos, end);
        } else {
          if (lineNumberAtStart == 1) newLineCursorPos = adjustForTab(controller, layout, 0, true);
          else {
            newLineCursorPos = adjustForTab(controller, layout, controller.getModel().getLineStartOffset(lineNumberAtStart - 1), true);
          }
          controller.selectRange(newLineCursorPos, end);
        }
        controller.dragSide = SelectableTextView.DragSide.LEFT;
      }
    } else {
      int curLineNumber = controller.getModel().getLineOfOffset(start);
      if (curLineNumber <= 0) return true;
      else if (curLineNumber == 1) moveCursorTo(controller, layout, 0, true);
      else {
        int lineStartIndex = controller.getModel().getLineStartOffset(curLineNumber);
        int posInLine = start - lineStartIndex;
        // Here length is reused as the current line's length, measured to the next line's break or
        // to the buffer end on the last line.
        length = curLineNumber >= controller.getModel().getLastLineIndex() ? length - lineStartIndex : controller.getModel().getLineStartOffset(curLineNumber + 1) - lineStartIndex - 1;
        int prevLineEnd = lineStartIndex - 1;
        if (length == posInLine) moveCursorTo(controller, layout, prevLineEnd, false);
        else {
          // Same column on the previous line, clamped to that line's end, which is one before the
          // current line's start; the result is adjusted backward past tabs.
          int newPos = Math.min(controller.getModel().getLineStartOffset(curLineNumber - 1) + posInLine, prevLineEnd);
          moveCursorTo(controller, layout, newPos, false);
        }
      }
    }
    return true;
  }

  /**
   * Callers pass isSelected or true as handledByShift: true selects start..end, false only moves
   * the cursor to end.
   */
  private static boolean selectOrMoveRange(SelectableTextView controller, boolean handledByShift, int start, int end) {
    if (handledByShift) controller.selectRange(start, end);
    else controller.setCursorPosition(end);
    return true;
  }

  private static boolean moveToLineStartAction(SelectableTextView controller, LineTrackingText layout, boolean handledByShift, int end) {
    // Always targets buffer offset 0 after the first line's tabs, whatever line end is on; end is
    // used only as the selection's far edge.
    int lineStart = adjustForTab(controller, layout, 0, true);
    if (handledByShift) controller.selectRange(lineStart, end);
    else controller.setCursorPosition(lineStart);
    return true;
  }

  private static boolean moveToLineEndAction(SelectableTextView controller, boolean handledByShift, int start, int end) {
    int lineEnd = findLineEnd(controller, end);
    if (handledByShift) controller.selectRange(start, lineEnd);
    else controller.setCursorPosition(lineEnd);
    return true;
  }

  private static boolean moveToLineStartSelect(SelectableTextView controller, boolean handledByShift, int start, int end) {
    int lineStart = findLineStart(controller, start);
    if (handledByShift) controller.selectRange(lineStart, end);
    else controller.setCursorPosition(lineStart);
    return true;
  }

  private static int findLineEnd(SelectableTextView controller, int end) {
    int lineNumber = controller.getModel().getLineOfOffset(end);
    String tmpLine = controller.getModel().getLineText(lineNumber);
    int tmpStart = controller.getModel().getLineStartOffset(lineNumber);

    // The offset just after the line's text. For example, a line at 40 with text "foo" gives 43.
    return tmpStart + tmpLine.length();
  }

  private static int findLineStart(SelectableTextView controller, int end) {
    int lineNumber = controller.getModel().getLineOfOffset(end);
    String tmpLine = controller.getModel().getLineText(lineNumber);
    int tmpStart = controller.getModel().getLineStartOffset(lineNumber);

    // Skips the line's leading tabs, so a line at 40 starting with two tabs gives 42.
    return tmpStart + controller.countLeadingTabs(tmpLine);
  }

  private static void moveCursorTo(SelectableTextView controller, LineTrackingText layout, int pos, boolean goForward) {
    controller.setCursorPosition(adjustForTab(controller, layout, pos, goForward));
  }

  private static int adjustForTab(SelectableTextView controller, LineTrackingText layout, int pos, boolean goForward) {
    /* If the position is on a '\t' inside the line's indentation, skip past the indentation
     * when moving forward, otherwise go to the end of the previous line. */
    if (layout == null || pos >= layout.length()) return pos;
    // For example, on a line starting at 10 with two leading tabs, pos 11 gives 12 going forward
    // and 9 going backward. On a line starting at 0, both directions give the indent end.
    if ('\t' == layout.charAt(pos)) {
      int lineNumber = layout.lineOfOffset(pos);
      int lineStart = layout.getLineStart(lineNumber);
      int mTabLen = controller.countLeadingTabs(layout.getLine(lineNumber));
      int lineIndentEndPos = mTabLen + lineStart;
      if (pos <= lineIndentEndPos)
        pos = goForward || lineStart < 1 ? lineIndentEndPos : lineStart - 1;
    }
    return pos;
  }

  // combined meta state of the event and the buffer, without the locked alt/sym bits
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static int getNormalizedMetaState(Spannable spannable, KeyEvent event) {

    // On KitKat and later the buffer and event meta states are read together. If that throws, the
    // error is logged and the older path below is used.
    try {
      // get all meta state together
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        return KeyEvent.normalizeMetaState(MetaKeyKeyListener.getMetaState(spannable, event) &
                ~LOCKED_ALT_SYM_MASK);
      }
    } catch (Exception e) {
      AppLog.reportException(e);
    }

    // fallback for older versions
    int metaState = event.getMetaState();
    // The older path ORs the event's meta state with the buffer's, then masks off the locked Alt
    // and Sym bits before normalizing.
    return KeyEvent.normalizeMetaState((metaState | MetaKeyKeyListener.getMetaState(spannable))
            & ~LOCKED_ALT_SYM_MASK);
  }
}
