/*
 * Draws a caret, a blinking cursor and selection handles over text bound through `layoutBinding`,
 * turns touch gestures into caret moves and selections, and exposes the text to the soft keyboard
 * through an inner `InputConnection`. Selection changes arrive in `onSelectionChanged`, which
 * turns offsets into pixel positions through `model`, starts or ends the support action mode and
 * schedules a scroll. `onDraw` then paints from those stored coordinates. `onDraw` also writes the
 * handle bounds that `getHandleAt` and the gesture detector later hit-test, so drag handling
 * depends on the last frame drawn. Menu items, Ctrl shortcuts and IME context actions all go
 * through `performContextAction` with the shared numeric IDs 1 to 5.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectableTextView extends BaseEditorView
implements SelectionListener {
	/**
	 * Pixel position of the caret's line top. A value of -1 means no caret is known, and
	 * `isCursorVisible` and `scrollToSelection` treat any negative value as absent.
	 */
	private float cursorX = -1, cursorY = -1;
	/**
	 * Offsets last processed by `onSelectionChanged`, used to skip repeated notifications.
	 * `invalidateLayout` and `resetState` set them back to -1 so the next notification recomputes
	 * positions.
	 */
	private int lastSelectionStart = -1;
	private int lastSelectionEnd = -1;
	/**
	 * Line-top positions of the selection start and end. `onDraw` hangs the left and right handles
	 * just below these lines, and `scrollToSelection` reveals them.
	 */
	private float startHandleX = -1, startHandleY = -1;
	private float endHandleX = -1, endHandleY = -1;
	/**
	 * Set when the keyboard reports it was shown, so the next `onLayout` scrolls the selection
	 * into view. `scrollToSelection` clears it.
	 */
	private boolean pendingScroll = false;
	/**
	 * Forces `onSelectionChanged` to recompute pixel positions after a configuration change, even
	 * when the offsets did not change.
	 */
	private boolean configChanged = false;
	
	public SelectableTextView(final Context context) {
		super(context);
		
		initialize();
	}
	
	/**
	 * Order matters only for the handles: each drawable is tinted before its intrinsic size is
	 * cached, and `onDraw` and `scrollToSelection` compute bounds from those cached sizes every
	 * time.
	 */
	private void initialize() {
		setFocusable(true);
		setClickable(true);
		setLongClickable(true);
		setFocusableInTouchMode(true);
		// The accent colour is multiplied into each handle drawable, so all three handles follow
		// the theme.
		final int accentColor = ThemeUtils.getThemeAttrData(getContext(),
			R.attr.colorAccent);
		Resources resources = getResources();
		middleHandle = resources.getDrawable(
			R.drawable.text_select_handle_middle);
		middleHandle.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
		middleHandleWidth = middleHandle.getIntrinsicWidth();
		middleHandleHeight = middleHandle.getIntrinsicHeight();
		leftHandle = resources.getDrawable(
			R.drawable.text_select_handle_left);
		leftHandle.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
		leftHandleWidth = leftHandle.getIntrinsicWidth();
		leftHandleHeight = leftHandle.getIntrinsicHeight();
		rightHandle = resources.getDrawable(
			R.drawable.text_select_handle_right);
		rightHandle.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
		rightHandleWidth = rightHandle.getIntrinsicWidth();
		rightHandleHeight = rightHandle.getIntrinsicHeight();
		cursorPaint = new Paint();
		cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 1dp in pixels, truncated by the cast. The floor of 1 keeps the caret from vanishing when
		// that truncation gives 0. `onDraw` uses this value as a half-width, so the drawn caret is
		// twice this wide.
		cursorWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			1, resources.getDisplayMetrics());
		if (cursorWidth < 1) {
			cursorWidth = 1;
		}
		inputMethodManager = (InputMethodManager)getContext().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		// When the keyboard reports `RESULT_SHOWN`, this flags a pending scroll so the layout pass
		// that follows the keyboard's arrival brings the caret back into view.
		resultReceiver = new ResultReceiver(getHandler()) {
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				if (InputMethodManager.RESULT_SHOWN == resultCode) {
					pendingScroll = true;
				}
			}
		};
		// Handles ordinary typing. `setEditable(false)` sets it to null, and `onKeyDown` and
		// `onKeyUp` then skip it.
		keyListener = TextKeyListener.getInstance();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		if (layoutBinding != null) {
			return gestureDetector.onTouchEvent(event);
		} else {
			return result;
		}
	}
	
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configChanged = true;
	}
	
	/**
	 * Tells the input method that this view was tapped, before any `showSoftInput` call.
	 */
	private void notifyViewClicked(final InputMethodManager imm) {
		if (imm != null) {
			imm.viewClicked(this);
		}
	}
	
	/**
	 * Passing null leaves the handle flag as it is but restarts the blink timer, or stops it when
	 * the caret is not visible.
	 */
	public void refreshCursor() {
		setHandleVisible(null);
	}
	
	/**
	 * Null keeps `handleVisible`, and true or false sets it and redraws. When a visible caret
	 * shows its handle outside selection mode, any pending hide is cancelled and a new one is
	 * posted 4000 ms out, so each call restarts that countdown. Resetting `lastBlinkTime` makes
	 * the caret draw solid for the next 500 ms.
	 */
	private void setHandleVisible(final Boolean value) {
		final boolean cursorVisible = isCursorVisible();
		if (value != null) {
			handleVisible = value;
			if (cursorVisible && handleVisible && !isSelectionMode()) {
				if (hideHandleRunnable != null) {
					removeCallbacks(hideHandleRunnable);
				}
				// Created once and then reused, so that `removeCallbacks` can find the instance
				// posted earlier.
				if (hideHandleRunnable == null) {
					hideHandleRunnable = new Runnable() {
						public void run() {
							handleVisible = false;
							invalidate();
						}
					};
				}
				postDelayed(hideHandleRunnable, 4000);
			}
			invalidate();
		}
		if (cursorVisible) {
			lastBlinkTime = SystemClock.uptimeMillis();
			if (blinkHandler == null) {
				blinkHandler = new CursorBlinker(this);
			}
			// `CursorBlinker` is both the Handler and the Runnable. Removing itself before posting
			// keeps a single blink loop running instead of stacking several.
			blinkHandler.removeCallbacks(blinkHandler);
			blinkHandler.postAtTime(blinkHandler, lastBlinkTime + 500);
		} else if (blinkHandler != null) {
			blinkHandler.removeCallbacks(blinkHandler);
		}
	}

	/**
	 * Only the caret and handles are suppressed: `super.onDraw` still paints the text.
	 */
	public void setDrawSuppressed(boolean suppressed) {
		this.drawSuppressed = suppressed;
		invalidate();
	}

	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (drawSuppressed) {
			return;
		}
		if (isSelectionMode()) {
			// The left handle spans from three quarters of its width left of the start point to a
			// quarter right, with its top at the line bottom. For example, width 40 and x 100 give
			// left 70 and right 110. The right handle mirrors this, so x 200 gives 190 to 230.
			leftHandleBounds.set(Math.round(startHandleX - leftHandleWidth * 3f / 4f),
				Math.round(startHandleY + model.getLineHeight()),
				Math.round(startHandleX + leftHandleWidth / 4f),
				Math.round(startHandleY + model.getLineHeight() + leftHandleHeight));
			rightHandleBounds.set(Math.round(endHandleX - rightHandleWidth / 4f),
				Math.round(endHandleY + model.getLineHeight()),
				Math.round(endHandleX + rightHandleWidth * 3f / 4f),
				Math.round(endHandleY + model.getLineHeight() + rightHandleHeight));
			leftHandle.setBounds(leftHandleBounds);
			leftHandle.draw(canvas);
			rightHandle.setBounds(rightHandleBounds);
			rightHandle.draw(canvas);
			// An empty rect contains no point, so clearing the middle bounds stops `getHandleAt`
			// from matching a handle that is not drawn.
			middleHandleBounds.set(0, 0, 0, 0);
		} else if (isEditable()) {
			if (isCursorVisible()) {
				final long blinkTime = SystemClock.uptimeMillis();
				// Blink phase measured from `lastBlinkTime`. At 1250 ms the remainder is 250, so
				// the caret is drawn; at 1700 ms it is 700, so it is hidden. The caret is on for
				// the first half of each second.
				final long blinkTimeRemainder = ((blinkTime - lastBlinkTime) % 1000);
				if (blinkTimeRemainder < 500) {
					canvas.drawRect(cursorX - cursorWidth, cursorY,
						cursorX + cursorWidth, cursorY + model.getLineHeight(), cursorPaint);
				}
				if (handleVisible) {
					// Centres the middle handle under the caret. Caret x 100 with handle width 44
					// gives left 78.
					final int left = Math.round(cursorX - middleHandleWidth / 2f);
					final int top = Math.round(cursorY + model.getLineHeight());
					middleHandleBounds.set(left, top,
						left + middleHandleWidth, top + middleHandleHeight);
					middleHandle.setBounds(middleHandleBounds);
					middleHandle.draw(canvas);
				} else {
					middleHandleBounds.set(0, 0, 0, 0);
				}
			}
			// Outside selection mode the side handles are not drawn, so their hit areas are
			// cleared.
			leftHandleBounds.set(0, 0, 0, 0);
			rightHandleBounds.set(0, 0, 0, 0);
		}
	}
	
	protected void onLayout(final boolean changed, final int l, final int t,
	final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after the layout that follows the keyboard appearing, so the scroll uses the new
		// view size.
		if (pendingScroll) {
			scrollToSelection(false);
		}
	}
	
	/**
	 * Picks one point to reveal. The start handle wins when it is touched or was last dragged.
	 * Otherwise the end handle is used when touched, dragged, or while any selection is active.
	 * Otherwise the caret is used. With `immediately` the scroll happens now, as drags need;
	 * otherwise it runs 200 ms later and reads the coordinates current at that time.
	 */
	private void scrollToSelection(final boolean immediately) {
		Runnable action = new Runnable() {
			public void run() {
				final int spacing = model.getLineSpacing();
				if (touchTarget == TouchTarget.LEFT || dragSide == DragSide.LEFT) {
					if (startHandleX >= 0 && startHandleY >= 0) {
						// The rect reaches one handle width plus spacing left of the start point
						// and is clamped at 0. For example, x 30, handle width 40 and spacing 4
						// give -14, which becomes 0.
						int left = (int)startHandleX - leftHandleWidth - spacing;
						if (left < 0) {
							left = 0;
						}
						scratchRect.set(left, (int)startHandleY,
							(int)startHandleX + spacing,
							(int)Math.ceil(startHandleY + model.getLineHeight() + spacing + leftHandleHeight));
						requestRectangleOnScreen(scratchRect);
					}
				} else if (touchTarget == TouchTarget.RIGHT || dragSide == DragSide.RIGHT ||
				isSelectionMode()) {
					if (endHandleX >= 0 && endHandleY >= 0) {
						int left = (int)endHandleX - spacing;
						if (left < 0) {
							left = 0;
						}
						scratchRect.set(left, (int)endHandleY,
							(int)(endHandleX + rightHandleWidth + spacing),
							(int)Math.ceil(endHandleY + model.getLineHeight() + spacing + rightHandleHeight));
						requestRectangleOnScreen(scratchRect);
					}
				} else if (cursorX >= 0 && cursorY >= 0) {
					// Caret case: the rect runs from one space width left of the caret to one
					// indent width right, and includes the middle handle height only while that
					// handle is shown.
					int left = (int)(cursorX - model.getSpaceWidth());
					if (left < 0) {
						left = 0;
					}
					scratchRect.set(left, (int)cursorY,
						(int)(cursorX + model.getIndentWidth(SelectableTextView.this)),
						(int)Math.ceil(cursorY + model.getLineHeight() + spacing +
						(handleVisible ? middleHandleHeight : 0)));
					requestRectangleOnScreen(scratchRect);
				}
			}
		};
		if (immediately) {
			action.run();
		} else {
			postDelayed(action, 200);
		}
		// Cleared in both branches, including when the action was only posted.
		pendingScroll = false;
	}

	/**
	 * Supplies the rectangle the framework treats as this view's focused area.
	 * `Selection.getSelectionEnd` returns -1 for text that is not `Spanned`, including null, so
	 * unbound text falls back to `super`. A reversed or missing start gives a 4-pixel strip around
	 * the end caret; caret x 100 gives 98 to 102.
	 */
	public void getFocusedRect(final Rect rect) {
		final int selEnd = Selection.getSelectionEnd(layoutBinding);
		if (selEnd < 0 || model == null) {
			super.getFocusedRect(rect);
			return;
		}
		final int selStart = Selection.getSelectionStart(layoutBinding);
		if (selStart < 0 || selStart > selEnd) {
			final TextLayoutRenderer.CaretPosition caretPosition =
				model.getCaretPosition(this, selEnd);
			rect.left = (int)caretPosition.positionX - 2;
			rect.right = rect.left + 4;
			rect.top = (int)caretPosition.positionY;
			rect.bottom = (int)Math.ceil(caretPosition.positionY + model.getLineHeight() +
				model.getLineSpacing());
		} else if (selStart == selEnd) {
			final TextLayoutRenderer.CaretPosition caretPosition =
				model.getCaretPosition(this, selEnd);
			rect.left = (int)caretPosition.positionX - 2;
			rect.right = rect.left + 4;
			rect.top = (int)caretPosition.positionY;
			rect.bottom = (int)Math.ceil(caretPosition.positionY + model.getLineHeight() +
				model.getLineSpacing() +
				(handleVisible ? middleHandleHeight : 0));
		} else {
			final TextLayoutRenderer.CaretPosition caretPositionStart =
				model.getCaretPosition(this, selStart);
			final TextLayoutRenderer.CaretPosition caretPositionEnd =
				model.getCaretPosition(this, selEnd);
			// Range: the horizontal extent lies between the two caret x values, and the vertical
			// extent runs from the start line's top to the end line's bottom plus the right
			// handle.
			rect.left = (int)Math.min(caretPositionStart.positionX, caretPositionEnd.positionX);
			rect.right = (int)Math.max(caretPositionStart.positionX, caretPositionEnd.positionX);
			rect.top = (int)caretPositionStart.positionY;
			rect.bottom = (int)Math.ceil(caretPositionEnd.positionY + model.getLineHeight() +
				model.getLineSpacing() + rightHandleHeight);
		}
	}

	/**
	 * Read-only views report false, so the framework does not treat them as text editors.
	 */
	public boolean onCheckIsTextEditor() {
		return isEditable();
	}

	public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
		if (isEditable()) {
			// Flags that keep the keyboard from going fullscreen or showing extracted text, and
			// that tell it not to show an enter action on its Enter key.
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI |
				EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_FULLSCREEN |
				EditorInfo.IME_ACTION_DONE;
			// `suggestionMode` "ON" enables autocorrect. Any other value turns suggestions off,
			// and "AGGRESSIVE" also adds the visible-password variation.
			if ("ON".equals(suggestionMode)) {
				outAttrs.inputType = InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			} else {
				outAttrs.inputType = InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				if ("AGGRESSIVE".equals(suggestionMode)) {
					outAttrs.inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				}
			}
			if (autoCapitalize) {
				outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			}
			InputConnection ic = new SelectionInputConnection();
			// Passes the current selection so the keyboard starts in sync with the text.
			outAttrs.initialSelStart = Selection.getSelectionStart(layoutBinding);
			outAttrs.initialSelEnd = Selection.getSelectionEnd(layoutBinding);
			outAttrs.initialCapsMode = ic.getCursorCapsMode(0);
			return ic;
		} else {
			// Read-only views return no input connection, so nothing can type into them.
			return null;
		}
	}
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Handlers are tried in a fixed order: Back dismisses the long-press popup, Escape ends
		// selection mode, then `SpannableKeyHandler`, then `TextKeyListener`, then `super`. An
		// exception from a handler is reported and treated as unhandled, so the key falls through
		// to the next handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && contextMenu != null &&
		contextMenu.isShowing()) {
			contextMenu.dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_ESCAPE && isSelectionMode()) {
			finishActionMode();
			return true;
		}
		// Special keys
		boolean result = false;
		try {
			result = SpannableKeyHandler.handleKeyEvent(this, keyCode, event);
		} catch (Throwable e) {
			AppLog.reportException(e);
		}
		if (!result && keyListener != null) {
			try {
				result = keyListener.onKeyDown(this, layoutBinding, keyCode,
					event);
			} catch (Throwable e) {
				AppLog.reportException(e);
			}
		}
		if (result || super.onKeyDown(keyCode, event)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// A failing key listener counts as unhandled, and the key goes on to `super`.
		boolean handled;
		if (keyListener != null) {
			try {
				handled = keyListener.onKeyUp(this, layoutBinding, keyCode, event);
			} catch (Exception e) {
				handled = false;
			}
		} else {
			handled = false;
		}
		final boolean result = handled || super.onKeyUp(keyCode, event);
		if (result) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		// The mask strips Ctrl and requires no other modifier, so Ctrl+Shift+C is not treated as
		// copy.
		if (KeyEvent.metaStateHasNoModifiers(event.getMetaState() &
		~KeyEvent.META_CTRL_MASK)) {
			/* Shortcuts */
			if (keyCode == KeyEvent.KEYCODE_A) {
				performContextAction(1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_C) {
				performContextAction(3);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_V) {
				// Paste and cut consume the shortcut even in a read-only view; they just do
				// nothing there.
				if (isEditable()) {
					performContextAction(4);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_X) {
				if (isEditable()) {
					performContextAction(2);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DEL &&
			Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
			layoutBinding != null) {
				/* Ctrl-Backspace: below API 23 delete back to the previous
				   word boundary manually. */
				final int selStart = Selection.getSelectionStart(layoutBinding);
				final int selEnd = Selection.getSelectionEnd(layoutBinding);
				// Only a collapsed caret inside the text qualifies. If the caret is at 7 in "foo
				// bar" and the boundary found is 4, the characters 4 to 7 ("bar") are deleted.
				if (selStart == selEnd && selStart >= 0 &&
				selStart <= layoutBinding.length()) {
					final int prevWordStart =
						SpannableKeyHandler.findPrevWordBoundary(this,
						layoutBinding, selStart);
					if (prevWordStart >= 0 && prevWordStart < selStart) {
						layoutBinding.delete(prevWordStart, selStart);
						return true;
					}
				}
			}
		}
		return super.onKeyShortcut(keyCode, event);
	}
	
	/**
	 * The caret counts as visible only when its position is known, the view is shown and focused,
	 * and the caret's line lies between the first and last visible lines. `CursorBlinker` stops
	 * blinking as soon as this returns false.
	 */
	private boolean isCursorVisible() {
		if (cursorX < 0 || cursorY < 0 || getVisibility() != View.VISIBLE ||
				!isFocused()) {
			return false;
		}
		final int cursorLine = model.getLineAtY(this, cursorY);
		if (cursorLine >= getFirstVisibleLine() &&
				cursorLine <= getLastVisibleLine()) {
			return true;
		} else {
			return false;
		}
	}

	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		// Becoming visible hides the middle handle and restarts blinking.
		if (visibility == View.VISIBLE) {
			setHandleVisible(false);
		}
	}
	
	public void setEditable(final boolean value) {
		// Setting the same value returns early, so the keyboard is not restarted needlessly.
		if (value == editable) {
			return;
		}
		editable = value;
		// Going read-only drops the key listener, clears the selection and resets the caret,
		// handles and action mode.
		if (editable) {
			keyListener = TextKeyListener.getInstance();
		} else {
			keyListener = null;
			if (layoutBinding != null) {
				Selection.removeSelection(layoutBinding);
			}
			resetState(); invalidate();
		}
		// `restartInput` makes the framework ask `onCheckIsTextEditor` and
		// `onCreateInputConnection` again, picking up the new state.
		if (inputMethodManager != null) {
			inputMethodManager.restartInput(this);
		}
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public void setSuggestionMode(final String value) {
		// Null is ignored. A new value restarts input so that `onCreateInputConnection` builds the
		// new `inputType`.
		if (value == null || value.equals(suggestionMode)) {
			return;
		}
		suggestionMode = value;
		if (inputMethodManager != null) {
			inputMethodManager.restartInput(this);
		}
	}
	
	/**
	 * Restarts input so the capital-sentences flag is added or removed.
	 */
	public void setAutoCapitalize(final boolean value) {
		if (value == autoCapitalize) {
			return;
		}
		autoCapitalize = value;
		if (inputMethodManager != null) {
			inputMethodManager.restartInput(this);
		}
	}
	
	@Override
	protected void onFocusChanged(boolean focused, final int direction,
	final Rect previouslyFocusedRect) {
		// On gaining focus, the keyboard is shown only for an editable view with an on-screen
		// caret. On losing focus, selection mode ends and the keyboard is hidden. `refreshCursor`
		// then starts blinking, or stops it, since the caret is never visible while the view is
		// unfocused.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			if (isEditable() && isCursorVisible()) {
				notifyViewClicked(inputMethodManager);
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(this, 0,
						resultReceiver);
				}
			}
		} else {
			finishActionMode();
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
		refreshCursor();
	}

	public LineTrackingText getSpannable() {return layoutBinding;}
	
	/**
	 * Moves the selection listener from the old text to the new one, so only the bound text
	 * notifies this view. Old pixel positions no longer apply, so state is reset.
	 */
	public void setLayoutBinding(final LineTrackingText text) {
		if (layoutBinding != null) {
			layoutBinding.removeSelectionListener(this);
		}
		super.setLayoutBinding(text);
		layoutBinding.addSelectionListener(this);
		resetState();
	}
	
	public void setCursorColor(int color) {
		cursorPaint.setColor(color);
	}
	
	public void invalidateLayout() {
		// Layout changes move pixels without changing offsets. Clearing the remembered offsets
		// makes the next selection notification recompute positions.
		lastSelectionStart = lastSelectionEnd = -1;
		super.invalidateLayout();
	}

	/**
	 * Puts every position back to -1 and tells the position listener the caret is gone. It hides
	 * the keyboard only when the keyboard is active for this view, then ends selection mode.
	 */
	public void resetState() {
		cursorX = cursorY = startHandleX = startHandleY = endHandleX =
			endHandleY = -1;
		lastSelectionStart = lastSelectionEnd = -1;
		if (positionListener != null) {
			positionListener.setCursor(cursorX, cursorY, model.getLineHeight());
		}
		if (inputMethodManager != null && inputMethodManager.isActive(this)) {
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		finishActionMode();
	}

	public void onSelectionChanged(final int selStart, final int selEnd) {
		// Skips repeated offsets unless a configuration change has moved the layout.
		if (layoutBinding == null || (lastSelectionStart == selStart &&
		lastSelectionEnd == selEnd && !configChanged)) {
			return;
		}
		// Collapsed selection: selection mode ends and the caret moves. Its handle shows only
		// while the middle handle is being dragged.
		if (selStart == selEnd) {
			finishActionMode();
			if (AppLog.debugMode) {
				AppLog.markTime();
			}
			final TextLayoutRenderer.CaretPosition cursorPos =
				model.getCaretPosition(this, selStart);
			if (cursorPos != null) {
				cursorX = cursorPos.positionX; cursorY = cursorPos.positionY;
				// Any target other than `CENTER` is dropped, so a stale `LEFT` or `RIGHT` cannot
				// steer `scrollToSelection` towards a handle.
				if (touchTarget != TouchTarget.CENTER) {
					touchTarget = TouchTarget.NONE;
				}
				setHandleVisible(touchTarget == TouchTarget.CENTER);
				scrollToSelection(false);
				if (positionListener != null && isEditable()) {
					positionListener.setCursor(cursorX, cursorY, model.getLineHeight());
				}
			}
			if (AppLog.debugMode) {
				AppLog.logElapsed("Touch View onSelectionChanged");
			}
		} else if (selEnd > selStart) {
			final TextLayoutRenderer.CaretPosition cursorPosStart =
				model.getCaretPosition(this, selStart);
			final TextLayoutRenderer.CaretPosition cursorPosEnd =
				model.getCaretPosition(this, selEnd);
			if (cursorPosStart == null || cursorPosEnd == null) {
				// Returns before recording the offsets, so a later notification with the same
				// offsets tries again.
				return;
			}
			startHandleX = cursorPosStart.positionX;
			startHandleY = cursorPosStart.positionY;
			endHandleX = cursorPosEnd.positionX;
			endHandleY = cursorPosEnd.positionY;
			startSelectionMode();
			scrollToSelection(false);
		}
		lastSelectionStart = selStart;
		lastSelectionEnd = selEnd;
		configChanged = false;
		// The keyboard is told of the change, unless a batch edit is open.
		updateImeSelection();
	}

	public void setPositionListener(final CursorDrawable listener) {
		this.positionListener = listener;
	}

	boolean isTouchOnHandle(final float x, final float y) {
		return getHandleAt(x, y) != TouchTarget.NONE;
	}

	/**
	 * Tests the middle, left and right handles in that order, against the bounds from the last
	 * `onDraw`. A cleared rect never matches.
	 */
	private TouchTarget getHandleAt(final float x, final float y) {
		final int roundedX = Math.round(x);
		final int roundedY = Math.round(y);
		if (middleHandleBounds.contains(roundedX, roundedY)) {
			return TouchTarget.CENTER;
		} else if (leftHandleBounds.contains(roundedX, roundedY)) {
			return TouchTarget.LEFT;
		} else if (rightHandleBounds.contains(roundedX, roundedY)) {
			return TouchTarget.RIGHT;
		} else {
			return TouchTarget.NONE;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int minWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int minHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// `model` decides the measured size from the default width and height that the measure
		// specs allow.
		final Point size = model.getPointAt(this, minWidth, minHeight);
		setMeasuredDimension(size.x, size.y);
	}
	
	/**
	 * Selects the word under the touch, placing both handles on that line first. The selection
	 * notification that follows recomputes them from offsets. Returns false when there is no word
	 * at the touch point.
	 */
	private boolean selectAtTouch(final MotionEvent event) {
		final float touchX = event.getX();
		final float touchY = event.getY();
		final int caretLine = model.getLineAtY(SelectableTextView.this, touchY);
		final TextLayoutRenderer.OffsetRange wordRange = model.getWordRange(this, caretLine, touchX);
		if (wordRange == null) {
			return false;
		} else {
			final float lineTop =
				model.getLineTop(SelectableTextView.this, caretLine);
			startHandleX = wordRange.startX;
			startHandleY = lineTop;
			endHandleX = wordRange.endX;
			endHandleY = lineTop;
			selectRange(wordRange.startOffset, wordRange.endOffset);
			return true;
		}
	}
	
	private void startSelectionMode() {
		// The action mode is started only once, and only inside an `AppCompatActivity`. Every call
		// still requests focus, hides the middle handle and sends both handle positions to the
		// listener.
		if (getContext() instanceof AppCompatActivity) {
			if (actionMode == null) {
				actionMode = ((AppCompatActivity)getContext()).
					startSupportActionMode(new SelectionCallback());
				if (isEditable()) {
					notifyViewClicked(inputMethodManager);
					if (inputMethodManager != null) {
						inputMethodManager.showSoftInput(this, 0,
							resultReceiver);
					}
				}
			}
		}
		requestFocus();
		setHandleVisible(false);
		if (positionListener != null) {
			positionListener.setSelection(startHandleX, startHandleY, endHandleX,
				endHandleY, model.getLineHeight());
		}
	}
	
	private boolean isSelectionMode() {
		// Selection mode is defined by a live action mode. `onDestroyActionMode` sets it back to
		// null.
		return actionMode != null;
	}
	
	public void setCursorPosition(int position) {
		selectRange(position, position);
	}
	
	public void selectRange(final int selectionStart, final int selectionEnd) {
		// Invalid or reversed ranges are ignored silently.
		if (layoutBinding == null || selectionStart < 0 || selectionEnd < 0 ||
		selectionEnd < selectionStart || selectionEnd > layoutBinding.length()) {
			return;
		}
		// Start is set with `SPAN_INTERMEDIATE` and end without it, as `Selection.setSelection`
		// does, so the pair forms one change that completes with the second span.
		layoutBinding.setSpan(Selection.SELECTION_START, selectionStart,
			selectionStart, Spanned.SPAN_POINT_POINT |
			Spanned.SPAN_INTERMEDIATE);
		layoutBinding.setSpan(Selection.SELECTION_END, selectionEnd,
			selectionEnd, Spanned.SPAN_POINT_POINT);
	}
	
	/**
	 * Unlike `selectRange`, this returns early when the offsets are unchanged, and it marks both
	 * spans `SPAN_INTERMEDIATE`.
	 */
	public void setSelectionIfChanged(final int start, final int end) {
		int oldStart = Selection.getSelectionStart(layoutBinding);
		int oldEnd = Selection.getSelectionEnd(layoutBinding);
		if (oldStart == start && oldEnd == end) {
			return;
		}
		if (layoutBinding == null || start < 0 || end < 0 || end < start ||
		end > layoutBinding.length()) {
			return;
		}
		layoutBinding.setSpan(Selection.SELECTION_START, start, start,
			Spanned.SPAN_POINT_POINT | Spanned.SPAN_INTERMEDIATE);
		layoutBinding.setSpan(Selection.SELECTION_END, end, end,
			Spanned.SPAN_POINT_POINT | Spanned.SPAN_INTERMEDIATE);
	}
	
	private void updateImeSelection() {
		// Deferred while a batch edit is open. `endBatchEdit` calls this once the depth returns to
		// 0.
		if (inputMethodManager == null || layoutBinding == null ||
		batchEditDepth > 0) {
			return;
		}
		final int selStart = Selection.getSelectionStart(layoutBinding);
		final int selEnd = Selection.getSelectionEnd(layoutBinding);
		// These are -1 when no composing span exists.
		final int composedStart =
			SelectionInputConnection.getComposingSpanStart(layoutBinding);
		final int composedEnd =
			SelectionInputConnection.getComposingSpanEnd(layoutBinding);
		inputMethodManager.updateSelection(this, selStart, selEnd,
			composedStart, composedEnd);
	}
	
	public void moveCursorToLine(final int lineNumber) {
		if (layoutBinding == null) {
			return;
		}
		try {
			// Places the caret at the line start plus the count from `countLeadingTabs`. A bad
			// line number shows an error instead of throwing.
			setCursorPosition(layoutBinding.getLineStart(lineNumber) +
				countLeadingTabs(layoutBinding.getLine(lineNumber)));
		} catch (Exception e) {
			FileUtils.showErrorResource(getContext(),
				R.string.operation_failed, e, true);
		}
	}
	
	void finishActionMode() {
		if (actionMode != null) {
			// `finish` leads to `onDestroyActionMode`, which sets `actionMode` to null. `dragSide`
			// is reset even when no action mode exists.
			actionMode.finish();
		}
		dragSide = DragSide.NONE;
	}
	
	/**
	 * Needs both selection spans present and text on the clipboard.
	 */
	public boolean canPaste() {
		return Selection.getSelectionStart(layoutBinding) >= 0 &&
			Selection.getSelectionEnd(layoutBinding) >= 0 &&
			ClipboardUtils.hasClipText(getContext());
	}
	
	/**
	 * IDs: 1 select all, 2 cut, 3 copy, 4 paste, 5 share. The same numbers are the menu item IDs
	 * in `onCreateActionMode`, so the two must change together. Returns false for unbound text, an
	 * unknown ID or a caught exception.
	 */
	private boolean performContextAction(final int itemId) {
		if (layoutBinding == null) {
			return false;
		}
		switch (itemId) {
		case 1: // Select All
			try {
				selectRange(0, layoutBinding.length());
			} catch (Exception e) {
				AppLog.reportException(e);
				return false;
			}
			return true;
		case 2: // Cut
			try {
				final int selStart = Selection.getSelectionStart(layoutBinding);
				final int selEnd = Selection.getSelectionEnd(layoutBinding);
				// An empty selection copies nothing, but selection mode still ends.
				if (selStart != selEnd) {
					ClipboardUtils.setClipText(getContext(),
						layoutBinding.substring(selStart, selEnd));
					layoutBinding.replace(selStart, selEnd, "", 0, 0);
				}
				finishActionMode();
			} catch (Exception e) {
				AppLog.reportException(e);
				return false;
			}
			return true;
		case 3: // Copy
			try {
				final int selStart = Selection.getSelectionStart(layoutBinding);
				final int selEnd = Selection.getSelectionEnd(layoutBinding);
				if (selStart != selEnd) {
					ClipboardUtils.setClipText(getContext(),
						layoutBinding.substring(selStart, selEnd));
				}
				finishActionMode();
			} catch (Exception e) {
				AppLog.reportException(e);
				return false;
			}
			return true;
		case 4: // Paste
			try {
				final int selStart = Selection.getSelectionStart(layoutBinding);
				final int selEnd = Selection.getSelectionEnd(layoutBinding);
				final CharSequence pasteValue =
					ClipboardUtils.getClipText(getContext());
				// Replaces the selection, or inserts at a collapsed caret. If `getClipText`
				// returns null, the `length` call throws and the catch returns false.
				layoutBinding.replace(selStart, selEnd, pasteValue, 0,
					pasteValue.length());
			} catch (Exception e) {
				AppLog.reportException(e);
				return false;
			}
			return true;
		case 5: // Share
			try {
				final int selStart = Selection.getSelectionStart(layoutBinding);
				final int selEnd = Selection.getSelectionEnd(layoutBinding);
				// Shares only a non-empty selection, and only when the context is an Activity.
				// Errors go to the user, unwrapped to their cause when one exists.
				if (selStart != selEnd) {
					try {
						final String selection =
							layoutBinding.substring(selStart, selEnd);
						if (getContext() instanceof Activity) {
							Activity activity = (Activity)getContext();
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, selection);
							activity.startActivity(Intent.createChooser(shareIntent,
								activity.getText(R.string.share_via)));
						}
					} catch (Throwable e) {
						FileUtils.showErrorResource(getContext(),
							R.string.operation_failed,
							e.getCause() != null ? e.getCause() : e, true);
					}
				}
			} catch (Exception e) {
				AppLog.reportException(e);
				return false;
			}
			return true;
		}
		return false;
	}
	
	class SelectionCallback implements ActionMode.Callback {
		/**
		 * Builds and styles the selection action bar and sends its item clicks to
		 * `performContextAction`.
		 */
		private SelectionCallback() {}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			try {
				return performContextAction(item.getItemId());
			} catch (Throwable e) {
				// On an out-of-memory error, a collection is requested before the error dialog is
				// shown.
				if (e instanceof OutOfMemoryError) {
					System.gc();
				}
				FileUtils.showErrorResource(getContext(),
					R.string.operation_failed, e, true);
				return false;
			}
		}
	
		// Creates the action mode menu
		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			// When item text is allowed, titles are built as strings with a leading space;
			// otherwise they are added by resource ID. Either way the IDs are 1 to 5.
			mode.setTag("selection_mode");
			if (getContext().getResources().getBoolean(R.bool.allowActionModeItemText)) {
				menu.add(0, 1, 0, " " + getContext().getString(R.string.select_all));
				menu.add(0, 2, 0, " " + getContext().getString(R.string.cut));
				menu.add(0, 3, 0, " " + getContext().getString(R.string.copy));
				menu.add(0, 4, 0, " " + getContext().getString(R.string.paste));
				menu.add(0, 5, 0, " " + getContext().getString(R.string.share));
			} else {
				menu.add(0, 1, 0, R.string.select_all);
				menu.add(0, 2, 0, R.string.cut);
				menu.add(0, 3, 0, R.string.copy);
				menu.add(0, 4, 0, R.string.paste);
				menu.add(0, 5, 0, R.string.share);
			}
			return true;
		}
	
		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Cleared first, so `isSelectionMode` is false in the calls that follow. An editable
			// view collapses to the selection end, which sends `onSelectionChanged` down the caret
			// path. A read-only view drops the selection entirely.
			actionMode = null;
			if (isEditable()) {
				setCursorPosition(Selection.getSelectionEnd(layoutBinding));
			} else {
				if (layoutBinding != null) {
					Selection.removeSelection(layoutBinding);
				}
				resetState(); invalidate();
			}
		}
	
		// Prepares title, icons and visibility of the menu items
		@Override
		@SuppressLint("PrivateResource")
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// Every item is always shown as an action, with text added when allowed. Icons are
			// tinted with `textColor2`. Cut is hidden for read-only views, paste unless pasting is
			// possible and the view is editable; the other items stay visible.
			final boolean showIcons = getContext().getResources().
				getBoolean(R.bool.allowActionModeItemText);
			mode.setTitle(getContext().getResources().
				getBoolean(R.bool.allowActionModeTitle) ?
				getContext().getText(R.string.text_selection) : null);
			mode.setSubtitle((CharSequence) null);
			final int menuColor =
				ThemeUtils.getThemeAttrData(getContext(), R.attr.textColor2);
			for (int i = 0, size = menu.size(); i < size; i++) {
				final MenuItem menuItem = menu.getItem(i);
				MenuItemCompat.setShowAsAction(menuItem,
					showIcons ? MenuItem.SHOW_AS_ACTION_ALWAYS |
					MenuItem.SHOW_AS_ACTION_WITH_TEXT :
					MenuItem.SHOW_AS_ACTION_ALWAYS);
				Drawable d = null;
				switch (menuItem.getItemId()) {
				case 1:
					d = DrawableUtils.getDrawable(getContext(),
						R.drawable.ic_select_all_24dp);
					d.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP);
					menuItem.setIcon(d);
					break;
				case 2:
					d = DrawableUtils.getDrawable(getContext(),
						R.drawable.abc_ic_menu_cut_mtrl_alpha);
					d.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP);
					menuItem.setIcon(d);
					menuItem.setVisible(isEditable());
					break;
				case 3:
					d = DrawableUtils.getDrawable(getContext(),
						R.drawable.abc_ic_menu_copy_mtrl_am_alpha);
					d.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP);
					menuItem.setIcon(d);
					break;
				case 4:
					d = DrawableUtils.getDrawable(getContext(),
						R.drawable.abc_ic_menu_paste_mtrl_am_alpha);
					d.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP);
					menuItem.setIcon(d);
					menuItem.setVisible(canPaste() && isEditable());
					break;
				case 5:
					d = DrawableUtils.getDrawable(getContext(),
						R.drawable.abc_ic_menu_share_mtrl_alpha);
					d.setColorFilter(menuColor, PorterDuff.Mode.SRC_ATOP);
					menuItem.setIcon(d);
					break;
				}
			}
			return true;
		}
	}
	
	/**
	 * A full-editor `BaseInputConnection` that edits the bound text directly. A new one is built
	 * on each `onCreateInputConnection`, so its constructor sets the batch depth to 0.
	 */
	class SelectionInputConnection extends BaseInputConnection {
		public SelectionInputConnection() {
			super(SelectableTextView.this, true);
			SelectableTextView.this.batchEditDepth = 0;
		}

		public Editable getEditable() {
			return layoutBinding;
		}
		
		/**
		 * A listener lacking `clearMetaKeyState` throws `AbstractMethodError`, which is ignored
		 * here; the call still reports success.
		 */
		public boolean clearMetaKeyStates(final int states) {
			if (layoutBinding == null) {
				return false;
			}
			if (keyListener != null) {
				try {
					keyListener.clearMetaKeyState(SelectableTextView.this,
						layoutBinding, states);
				} catch (AbstractMethodError e) {}
			}
			return true;
		}
		
		public boolean beginBatchEdit() {
			// Nesting counter. While it is above 0, `updateImeSelection` does nothing.
			if (SelectableTextView.this.batchEditDepth >= 0) {
				SelectableTextView.this.batchEditDepth++;
				return true;
			} else {
				return false;
			}
		}
		
		public boolean endBatchEdit() {
			if (SelectableTextView.this.batchEditDepth > 0) {
				// Closing the outermost batch sends the selection once. An unmatched end returns
				// false.
				if (--SelectableTextView.this.batchEditDepth == 0) {
					updateImeSelection();
				}
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Accepts only selections inside the lines spanned by the current selection, with reversed
		 * arguments swapped. For a selection on a line starting at 40 whose next line starts at
		 * 61, the allowed range is 40 to 60, so (45, 50) passes and (30, 35) is refused.
		 */
		public boolean setSelection(final int start, final int end) {
			if (layoutBinding == null) {
				return false;
			}
			final int selStart = Selection.getSelectionStart(layoutBinding);
			final int selEnd = Selection.getSelectionEnd(layoutBinding);
			if (selStart < 0 || selEnd < selStart || selEnd > layoutBinding.length()) {
				return false;
			}
			final int startLine = layoutBinding.
				lineOfOffset(selStart);
			final int endLine = layoutBinding.
				lineOfOffset(selEnd);
			final int lastLine = layoutBinding.getLineCount();
			final int lineStart = layoutBinding.getLineStart(startLine);
			final int lineEnd = endLine >= lastLine ? layoutBinding.length() :
				layoutBinding.getLineStart(endLine + 1) - 1;
			final int newStart = start > end ? end : start;
			final int newEnd = end > start ? end : start;
			if (newStart < lineStart || newEnd > lineEnd) {
				// Only accept selections within the lines of the current selection
				return false;
			}
			return super.setSelection(newStart, newEnd);
		}
		
		/**
		 * Maps the framework's context-menu IDs to local actions. Paste runs only when possible,
		 * yet still reports the action as handled.
		 */
		public boolean performContextMenuAction(final int id) {
			switch (id) {
			case android.R.id.selectAll:
				performContextAction(1);
				return true;
			case android.R.id.cut:
				performContextAction(2);
				return true;
			case android.R.id.copy:
				performContextAction(3);
				return true;
			case android.R.id.paste:
				if (canPaste()) {
					performContextAction(4);
				}
				return true;
			default:
				return false;
			}
		}
		
		
		/**
		 * Reads back from the smaller selection end. At offset 0 or with no selection it returns
		 * "". `n` is clamped to the caret, so caret 10 with n 50 gives characters 0 to 10. More
		 * than 102400 characters gives null. The styles flag keeps spans; otherwise a plain string
		 * is returned.
		 */
		public CharSequence getTextBeforeCursor(final int n, final int flags) {
			if (layoutBinding == null) {
				return null;
			}
			int cursorStart = Selection.getSelectionStart(layoutBinding);
			int cursorEnd = Selection.getSelectionEnd(layoutBinding);
			if (cursorStart > cursorEnd) {
				cursorStart = cursorEnd;
			}
			if (cursorStart <= 0) {
				return "";
			}
			int len = n;
			if (len > cursorStart) {
				len = cursorStart;
			}
			if (len > 2 * 50 * 1024) {
				return null;
			}
			if ((flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
				return layoutBinding.subSequence(cursorStart - len,
					cursorStart);
			}
			return TextUtils.substring(layoutBinding, cursorStart - len,
				cursorStart);
		}
		
		/**
		 * Reads forward from the larger selection end, treating -1 as 0. `n` is clamped to the
		 * text end, so length 100, caret 90 and n 50 give 10 characters.
		 */
		public CharSequence getTextAfterCursor(final int n, final int flags) {
			if (layoutBinding == null) {
				return null;
			}
			int cursorStart = Selection.getSelectionStart(layoutBinding);
			int cursorEnd = Selection.getSelectionEnd(layoutBinding);
			if (cursorStart <= cursorEnd) {
				cursorStart = cursorEnd;
			}
			if (cursorStart < 0) {
				cursorStart = 0;
			}
			int len = n;
			if (cursorStart + len > layoutBinding.length()) {
				len = layoutBinding.length() - cursorStart;
			}
			if (len > 2 * 50 * 1024) {
				return null;
			}
			if ((flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
				return layoutBinding.subSequence(cursorStart,
					cursorStart + len);
			}
			return TextUtils.substring(layoutBinding, cursorStart,
				cursorStart + len);
		}
		
		/**
		 * Tiers: the whole text when it has at most 102400 characters. Otherwise, text from 0 to
		 * the end of the selection's last line, if that fits. Otherwise, only the selection's
		 * lines, with offsets relative to their start. Otherwise, null. Partial offsets of -1 mark
		 * the text as a full replacement.
		 */
		public ExtractedText getExtractedText(final ExtractedTextRequest request,
		final int flags) {
			if (layoutBinding == null) {
				return null;
			}
			final int selectionStart = Selection.getSelectionStart(layoutBinding);
			final int selectionEnd = Selection.getSelectionEnd(layoutBinding);
			final int length = layoutBinding.length();
			if (length <= 2 * 50 * 1024) {
				final ExtractedText extractedTextBig = new ExtractedText();
				extractedTextBig.startOffset = 0;
				extractedTextBig.selectionStart = selectionStart;
				extractedTextBig.selectionEnd = selectionEnd;
				if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
					extractedTextBig.text = layoutBinding.subSequence(0, length);
				} else {
					extractedTextBig.text = layoutBinding.substring(0, length);
				}
				extractedTextBig.partialEndOffset = -1;
				extractedTextBig.partialStartOffset = -1;
				return extractedTextBig;
			}
			if (selectionStart < 0 || selectionEnd < selectionStart ||
			selectionEnd > layoutBinding.length()) {
				return null;
			}
			final int startLine = layoutBinding.
				lineOfOffset(selectionStart);
			final int endLine = layoutBinding.
				lineOfOffset(selectionEnd);
			final int lastLine = layoutBinding.getLineCount();
			final int lineStart = layoutBinding.getLineStart(startLine);
			final int lineEnd = endLine >= lastLine ? layoutBinding.length() :
				layoutBinding.getLineStart(endLine + 1) - 1;
			if (lineEnd <= 2 * 50 * 1024) {
				final ExtractedText extractedTextBig = new ExtractedText();
				extractedTextBig.startOffset = 0;
				extractedTextBig.selectionStart = selectionStart;
				extractedTextBig.selectionEnd = selectionEnd;
				if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
					extractedTextBig.text = layoutBinding.subSequence(0, lineEnd);
				} else {
					extractedTextBig.text = layoutBinding.substring(0, lineEnd);
				}
				extractedTextBig.partialEndOffset = -1;
				extractedTextBig.partialStartOffset = -1;
				return extractedTextBig;
			}
			// In a large document, a collapsed caret far down the text gets null here.
			if (selectionEnd <= selectionStart ||
			lineEnd - lineStart > 2 * 50 * 1024) {
				return null;
			}
			final ExtractedText extractedText = new ExtractedText();
			extractedText.startOffset = lineStart;
			// Relative offsets: with lineStart 200000 and selection 200010 to 200020, the reported
			// selection is 10 to 20.
			extractedText.selectionStart = selectionStart - lineStart;
			extractedText.selectionEnd = selectionEnd - lineStart;
			if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
				extractedText.text = layoutBinding.subSequence(lineStart, lineEnd);
			} else {
				extractedText.text = layoutBinding.substring(lineStart, lineEnd);
			}
			extractedText.partialEndOffset = -1;
			extractedText.partialStartOffset = -1;
			return extractedText;
		}
	}

	private boolean editable = true;
	private boolean autoCapitalize = false;
	/**
	 * "ON" and "AGGRESSIVE" are special in `onCreateInputConnection`; any other value disables
	 * suggestions.
	 */
	private String suggestionMode = "OFF";
	private TextKeyListener keyListener;
	private InputMethodManager inputMethodManager;
	private ResultReceiver resultReceiver;
	/**
	 * Open batch-edit depth from the input connection.
	 */
	private int batchEditDepth = 0;
	
	/**
	 * Receives the caret or handle coordinates whenever they change in `onSelectionChanged`,
	 * `startSelectionMode`, `resetState` and handle drags.
	 */
	private CursorDrawable positionListener;
	private Paint cursorPaint;
	private ActionMode actionMode;
	private int leftHandleWidth, leftHandleHeight;
	private int rightHandleWidth, rightHandleHeight;
	private int middleHandleWidth, middleHandleHeight;
	/**
	 * Origin of the blink phase computed in `onDraw`.
	 */
	private long lastBlinkTime;
	private boolean drawSuppressed = false;
	private float cursorWidth = 1;
	/**
	 * Reused by every scroll request instead of being allocated each time.
	 */
	private Rect scratchRect = new Rect();
	/**
	 * Written by `onDraw`, and read by `getHandleAt` and by the line snapping in `onScroll`.
	 */
	private Rect middleHandleBounds = new Rect();
	private Rect leftHandleBounds = new Rect();
	private Rect rightHandleBounds = new Rect();

	private Drawable leftHandle, rightHandle, middleHandle;
	private boolean handleVisible = false;
	private CursorBlinker blinkHandler;
	private Runnable hideHandleRunnable;
	/**
	 * Set in `onDown` from the handle hit test. It steers `onScroll` and `scrollToSelection`.
	 */
	private TouchTarget touchTarget = TouchTarget.NONE;
	/**
	 * The last selection handle dragged. It lasts after the finger lifts, until
	 * `finishActionMode`.
	 */
	DragSide dragSide = DragSide.NONE;
	/**
	 * Long-press popup; Back dismisses it while it is showing.
	 */
	private ListPopup contextMenu;
	
	/**
	 * Holds the view weakly, so queued posts do not keep it reachable. Each run redraws and
	 * reposts itself after 500 ms while the caret is visible; the chain stops otherwise, and
	 * `setHandleVisible` restarts it.
	 */
	static class CursorBlinker extends Handler implements Runnable {
		private WeakReference<SelectableTextView> textView;
		
		public CursorBlinker(final SelectableTextView textView) {
			this.textView = new WeakReference<SelectableTextView>(textView);
		}
	
		public final void run() {
			final SelectableTextView textView = this.textView.get();
			if (textView == null) {
				return;
			}
			// Drops any duplicate post so that only one loop runs.
			removeCallbacks(this);
			if (textView.isCursorVisible()) {
				textView.invalidate();
				postDelayed(this, 500);
			}
		}
	}
	
	/**
	 * Built during field initialization, after the super constructor has stored the context, so
	 * `getContext()` is usable here.
	 */
	private final GestureDetector gestureDetector =
		new GestureDetector(getContext(),
			new GestureDetector.SimpleOnGestureListener() {
		// Records which handle, if any, the gesture began on. Returning true keeps the detector
		// reporting the rest of the gesture.
		public boolean onDown(MotionEvent event) {
			final float touchX = event.getX();
			final float touchY = event.getY();
			touchTarget = getHandleAt(touchX, touchY);
			return true;
		}

		public boolean onSingleTapConfirmed(final MotionEvent event) {
			// A tap that began on a handle does nothing. Otherwise selection mode ends, and for an
			// editable view the keyboard opens and the caret moves to the tapped offset with its
			// handle shown.
			if (touchTarget != TouchTarget.NONE) {
				return true;
			}
			touchTarget = TouchTarget.NONE;
			finishActionMode();
			if (!isEditable()) {
				return true;
			}
			notifyViewClicked(inputMethodManager);
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(SelectableTextView.this, 0,
					resultReceiver);
			}
			final float touchX = event.getX();
			final float touchY = event.getY();
			final int caretLine = model.getLineAtY(SelectableTextView.this, touchY);
			final int caretOffset =
				model.getOffsetAtX(SelectableTextView.this, caretLine, touchX);
			setCursorPosition(caretOffset);
			setHandleVisible(true);
			return true;
		}
		
		public boolean onDoubleTap(final MotionEvent event) {
			touchTarget = TouchTarget.NONE;
			return selectAtTouch(event);
		}
		
		public void onLongPress(final MotionEvent event) {
			// Moves the caret to the pressed offset, then opens a popup just under it. Paste is
			// listed only when the view is editable and the clipboard has text.
			touchTarget = TouchTarget.NONE;
			final float touchX = event.getX();
			final float touchY = event.getY();
			final int caretLine = model.getLineAtY(SelectableTextView.this, touchY);
			final int caretOffset =
				model.getOffsetAtX(SelectableTextView.this, caretLine, touchX);
			setCursorPosition(caretOffset);
			if (!isEditable()) {
				setHandleVisible(false);
			}
			final LayoutInflater inflater =
				LayoutInflater.from(getContext());
			final View contextMenuView = inflater.inflate(
				R.layout.context, null);
			final ListView listView = (ListView)contextMenuView.
				findViewById(R.id.listView);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				R.layout.context_item, R.id.text,
				new String[]{"Select", "Paste", "Select All", "Input Method"});
			listView.setAdapter(adapter);
			final List<ListPopup.ActionItem> items =
				new ArrayList<ListPopup.ActionItem>();
			items.add(new ListPopup.ActionItem(R.string.select) {
				public void invoke() {
					selectAtTouch(event);
				}
			});
			if (isEditable() && canPaste()) {
				items.add(new ListPopup.ActionItem(R.string.paste) {
					public void invoke() {
						performContextAction(4);
					}
				});
			}
			items.add(new ListPopup.ActionItem(R.string.select_all) {
				public void invoke() {
					if (layoutBinding != null) {
						selectRange(0, layoutBinding.length());
					}
				}
			});
			items.add(new ListPopup.ActionItem(R.string.input_method) {
				public void invoke() {
					((InputMethodManager)getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
				}
			});
			contextMenu = new ListPopup(getContext(), items);
			final int[] displayLocation = new int[2];
			getLocationOnScreen(displayLocation);
			final TextLayoutRenderer.CaretPosition caretPosition =
				model.getCaretPosition(SelectableTextView.this, caretOffset);
			// Screen position is the view origin plus the caret plus one line height. A view at
			// (0, 200) with the caret at (50, 30) and line height 20 gives (50, 250).
			final int caretX =
				Math.round(displayLocation[0] + caretPosition.positionX);
			final int caretY =
				Math.round(displayLocation[1] + caretPosition.positionY + model.getLineHeight());
			contextMenu.showAt(SelectableTextView.this, 0, caretX, caretY);
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}

		public boolean onScroll(final MotionEvent event1,
		final MotionEvent event2, final float distanceX, final float distanceY) {
			final int length;
			if (layoutBinding != null) {
				length = layoutBinding.length();
			} else {
				length = 0;
			}
			// Only drags that began on a handle move anything. Otherwise it returns false.
			switch (touchTarget) {
			case CENTER: {
				final float touchX = event2.getX();
				final float touchY = event2.getY() - middleHandleHeight + model.getLineHeight();
				final int touchLine = model.getLineAtY(SelectableTextView.this, touchY);
				final int touchOffset =
					model.getOffsetAtX(SelectableTextView.this, touchLine, touchX);
				if (touchOffset == Selection.getSelectionEnd(layoutBinding) ||
				touchOffset < 0 || touchOffset > length) {
					return true;
				}
				setCursorPosition(touchOffset);
				setHandleVisible(true);
				scrollToSelection(true);
				return true;
			}
			case RIGHT: {
				final float touchX = event2.
					getX();
				final float touchY = event2.getY();
				final float snapToLineY;
				// Snaps to at most one line per event. Since the handle top is the line bottom,
				// top + half a line targets the next line, top - 1.5 lines the previous one, and
				// top - half a line the current one. With top 120 and line height 20 these are
				// 130, 90 and 110.
				if (touchY > rightHandleBounds.centerY() + model.getLineHeight()) {
					snapToLineY = rightHandleBounds.top + model.getLineHeight() / 2f;
				} else if (touchY < rightHandleBounds.top - model.getLineHeight()) {
					snapToLineY = rightHandleBounds.top - model.getLineHeight() * 3 / 2f;
				} else {
					snapToLineY = rightHandleBounds.top - model.getLineHeight() / 2f;
				}
				final int touchLine = model.getLineAtY(SelectableTextView.this, snapToLineY);
				final int touchOffset =
					model.getOffsetAtX(SelectableTextView.this, touchLine, touchX);
				final int selEnd = Selection.getSelectionEnd(layoutBinding);
				final int selStart = Selection.getSelectionStart(layoutBinding);
				if (touchOffset == selEnd) {
					return true;
				}
				// Refuses to move the end to or before the start, or outside the text.
				if (selStart >= touchOffset || touchOffset < 0 || selStart < 0 ||
				touchOffset > length) {
					return true;
				}
				// Handle coordinates are set before `selectRange`, so the immediate scroll and the
				// listener use the new end.
				endHandleX = model.snapToCharBoundary(SelectableTextView.this,
					touchLine, touchX);
				endHandleY = model.getLineTop(SelectableTextView.this,
					touchLine);
				setHandleVisible(false);
				scrollToSelection(true);
				selectRange(selStart, touchOffset);
				if (positionListener != null) {
					positionListener.setSelection(startHandleX, startHandleY,
						endHandleX, endHandleY, model.getLineHeight());
				}
				dragSide = DragSide.RIGHT;
				return true;
			}
			case LEFT: {
				final float touchX = event2.getX();
				final float touchY = event2.getY();
				final float snapToLineY;
				// Same one-line snapping as the right handle, measured from the left handle's
				// bounds.
				if (touchY > leftHandleBounds.centerY() + model.getLineHeight()) {
					snapToLineY = leftHandleBounds.top + model.getLineHeight() / 2f;
				} else if (touchY < leftHandleBounds.top - model.getLineHeight()) {
					snapToLineY = leftHandleBounds.top - model.getLineHeight() * 3 / 2f;
				} else {
					snapToLineY = leftHandleBounds.top - model.getLineHeight() / 2f;
				}
				final int touchLine = model.getLineAtY(SelectableTextView.this, snapToLineY);
				final int touchOffset =
					model.getOffsetAtX(SelectableTextView.this, touchLine, touchX);
				final int selStart = Selection.getSelectionStart(layoutBinding);
				final int selEnd = Selection.getSelectionEnd(layoutBinding);
				if (touchOffset == selStart) {
					return true;
				}
				// Refuses to move the start to or past the end, or to proceed when the end is
				// invalid.
				if (touchOffset >= selEnd || touchOffset < 0 || selEnd < 0 ||
				selEnd > length) {
					return true;
				}
				startHandleX = model.snapToCharBoundary(SelectableTextView.this,
					touchLine, touchX);
				startHandleY = model.getLineTop(SelectableTextView.this,
					touchLine);
				setHandleVisible(false);
				scrollToSelection(true);
				selectRange(touchOffset, selEnd);
				if (positionListener != null) {
					positionListener.setSelection(startHandleX, startHandleY,
						endHandleX, endHandleY, model.getLineHeight());
				}
				dragSide = DragSide.LEFT;
				return true;
			}
			default:
				return false;
			}
		}
	});
	
	/**
	 * What the down event of the current gesture hit.
	 */
	enum TouchTarget {
		LEFT, CENTER, RIGHT, NONE
	}
	
	/**
	 * Which selection handle was dragged last, used by `scrollToSelection` to decide which end to
	 * reveal.
	 */
	enum DragSide {
		LEFT, RIGHT, NONE
	}
}
