/*
 * Provides a scrolling code-editor view that stacks a line-number gutter, a divider and a
 * horizontally scrolling frame, with a highlight layer, an overlay and the editable text view
 * inside that frame. One TextLayoutRenderer (layoutHelper) is shared by the gutter, editor and
 * overlay; setWordWrap swaps it and applyPreferences configures its font, colors and spacing.
 * setText binds a LineTrackingText, and each reported change that alters the text is pushed onto
 * commandStack. On every scroll and draw the visible line range is recomputed, and custom
 * scrollbar thumbs are painted over the children and hidden again by delayed runnables. Search,
 * step-through and replace run through an action mode whose callback tracks the current match
 * bounds.
 */
package com.draravel.edit.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;

import android.support.v7.view.ActionMode;
import unnamed.AppLog;
import unnamed.ChangeListener;
import unnamed.CursorSelectionView;
import unnamed.EditorView;
import unnamed.FileUtils;
import unnamed.HorizontalTouchScrollView;
import unnamed.LanguageSupport;
import unnamed.LineNumberGutter;
import unnamed.LineTrackingText;
import unnamed.LoadingAsyncTask;
import unnamed.Match;
import android.support.v4.view.MenuItemCompat;
import unnamed.PerTaskExecutor;
import unnamed.R;
import unnamed.RegexSearch;
import unnamed.ReplaceEdits;
import unnamed.SelectableTextView;
import unnamed.SelectionListener;
import unnamed.SelectionTextView;
import unnamed.TextChangeListener;
import unnamed.TextEditAction;
import unnamed.TextLayoutRenderer;
import unnamed.ThemeUtils;
import unnamed.TokenSpan;
import unnamed.TouchOffsetResolver;
import unnamed.UndoManager;
import unnamed.WrappingLineNumberGutter;
import android.support.v7.content.res.AppCompatResources;

/**
 * Registered as change and selection listener on the bound text, and as scroll listener of the
 * inner horizontal scroller, so both scroll axes feed the scrollbar logic.
 */
public class TextEditor extends ScrollView implements SelectionListener, TextChangeListener, HorizontalTouchScrollView.OnScrollListener {
    /**
     * Created in the constructor after initViews, so nothing called from initViews may touch it.
     */
    private final UndoManager commandStack;
    /**
     * Null until setText runs; most public methods check for null and do nothing without text.
     */
    private LineTrackingText text;
    private View divider;
    private EditorView gutter;
    private SelectionTextView overlay;
    private SelectableTextView editor;
    private CursorSelectionView highlightView;
    private HorizontalTouchScrollView horizontalScroll;
    /**
     * Null until the first setWordWrap call; replaced by every later call, and each replacement is
     * pushed to the gutter, editor and overlay.
     */
    private TextLayoutRenderer layoutHelper;
    /**
     * Non-null only while a search action mode is shown; ESC, any selection change and
     * onDestroyActionMode end or clear it.
     */
    private ActionMode searchMode;

    // scrollbars
    private Drawable verticalThumb;
    private Drawable verticalThumbPressed;
    private Drawable horizontalThumb;
    private int verticalThumbWidth;
    private int verticalThumbHeight;
    private int horizontalThumbHeight;

    /**
     * Last touch position in view coordinates, refreshed on each ACTION_DOWN and ACTION_MOVE.
     */
    private float lastX;
    private float lastY;
    /**
     * Sums of absolute movement since ACTION_DOWN, compared in onInterceptTouchEvent to tell taps,
     * vertical drags and horizontal drags apart.
     */
    private float totalDx;
    private float totalDy;
    /**
     * Whether touchHelper resolved the ACTION_DOWN point; when true, later moves are not
     * intercepted for scrolling.
     */
    private boolean touchHandled = false;
    /**
     * Bounds are in scrolled content coordinates and are set to an empty rect while a thumb is
     * hidden, so the hit test on ACTION_DOWN cannot match it.
     */
    private Rect verticalThumbBounds = new Rect();
    private Rect horizontalThumbBounds = new Rect();
    private int minThumbSize;

    /**
     * Lines that fit in the viewport, for example (1000 - 10 - 10) / (40 + 9) = 20 for a 1000 px
     * view with 10 px paddings, 40 px lines and 9 px spacing.
     */
    private float lineScale = 1;
    /**
     * Only DEFAULT and PRESSED are drawn. The show methods set the other axis to NONE, so at most
     * one thumb is shown after either call.
     */
    private ScrollbarState verticalState = ScrollbarState.NONE;
    private ScrollbarState horizontalState = ScrollbarState.NONE;
    /**
     * Created once and reused, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private Runnable hideVerticalRunnable;
    private Runnable hideHorizontalRunnable;
    private TouchOffsetResolver touchHelper;

    /**
     * initViews must run first because it builds every child view. commandStack is created
     * afterwards and is given this view.
     */
    public TextEditor(Context context) {
        super(context);
        initViews();
        commandStack = new UndoManager(this);
    }

    public UndoManager getCommandStack() {
        return commandStack;
    }

    /**
     * Builds ScrollView > horizontal LinearLayout > (gutter, divider, HorizontalTouchScrollView >
     * FrameLayout). The FrameLayout stacks highlightView, overlay and editor in that draw order.
     * This view scrolls vertically and the inner scroller scrolls horizontally.
     */
    private void initViews() {
        setFillViewport(true);
        setSmoothScrollingEnabled(true);
        // The built-in bar is turned off because drawScrollbars paints its own thumbs.
        setVerticalScrollBarEnabled(false);
        setWillNotDraw(false);

        int themeAccent = ThemeUtils.getThemeAttrData(getContext(), R.attr.colorAccent);

        verticalThumb = getResources().getDrawable(R.drawable.fastscroll_default);
        // Every thumb is tinted with the theme accent color.
        verticalThumb.setColorFilter(themeAccent, PorterDuff.Mode.SRC_ATOP);

        verticalThumbPressed = getResources().getDrawable(R.drawable.fastscroll_pressed);
        verticalThumbPressed.setColorFilter(themeAccent, PorterDuff.Mode.SRC_ATOP);

        horizontalThumb = getResources().getDrawable(R.drawable.scrollbar_horizontal);
        horizontalThumb.setColorFilter(themeAccent, PorterDuff.Mode.SRC_ATOP);

        // The pressed drawable's size is used for both thumb states, so the bounds do not change
        // when the thumb is pressed.
        verticalThumbWidth = verticalThumbPressed.getIntrinsicWidth();
        verticalThumbHeight = verticalThumbPressed.getIntrinsicHeight();

        horizontalThumbHeight = horizontalThumb.getIntrinsicHeight();

        final float density = getResources().getDisplayMetrics().density;
        // Lower limit for the horizontal thumb width, e.g. 40 px at density 2.0.
        minThumbSize = Math.round(20 * density);

        LinearLayout root = new LinearLayout(getContext());
        root.setWillNotDraw(true);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A ScrollView holds only one direct child, so every other view goes inside this row.
        this.addView(root);

        gutter = new EditorView(getContext());
        gutter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gutter.setPadding(ThemeUtils.dpToPixelsRounded(getResources(), 2),
                ThemeUtils.dpToPixelsRounded(getResources(), 5),
                ThemeUtils.dpToPixelsRounded(getResources(), 2),
                ThemeUtils.dpToPixelsRounded(getResources(), 5));
        root.addView(gutter);

        divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(ThemeUtils.dpToPixelsRounded(getResources(), 1),
                LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(divider);

        horizontalScroll = new HorizontalTouchScrollView(getContext());
        horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        horizontalScroll.setPadding(0, 0, 0, 0);
        horizontalScroll.setFillViewport(true);
        horizontalScroll.setScrollListener(this);
        root.addView(horizontalScroll);

        // Lets the highlight, overlay and editor layers overlap inside the single child that the
        // horizontal scroller can hold.
        FrameLayout frame = new FrameLayout(getContext());
        frame.setWillNotDraw(true);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        horizontalScroll.addView(frame);

        highlightView = new CursorSelectionView(getContext());
        highlightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        highlightView.setPadding(0, ThemeUtils.dpToPixelsRounded(getResources(), 5), 0,
                ThemeUtils.dpToPixelsRounded(getResources(), 5));
        highlightView.setCursorColor(ThemeUtils.getThemeAttrData(getContext(), R.attr.highlightColor));
        highlightView.setSelectionColor(ThemeUtils.getThemeAttrData(getContext(), R.attr.selectionColor));
        frame.addView(highlightView);

        overlay = new SelectionTextView(getContext());
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setPadding(ThemeUtils.dpToPixelsRounded(getResources(), 5),
                ThemeUtils.dpToPixelsRounded(getResources(), 5),
                ThemeUtils.dpToPixelsRounded(getResources(), 5),
                ThemeUtils.dpToPixelsRounded(getResources(), 5));
        frame.addView(overlay);

        editor = new SelectableTextView(getContext());
        editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editor.setPadding(ThemeUtils.dpToPixelsRounded(getResources(), 5),
                ThemeUtils.dpToPixelsRounded(getResources(), 5),
                ThemeUtils.dpToPixelsRounded(getResources(), 5),
                ThemeUtils.dpToPixelsRounded(getResources(), 5));
        // ESC ends an open search mode and consumes the key. In every other case this returns
        // false, so the editor handles the key itself.
        editor.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ESC button
                if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    if (searchMode != null) {
                        searchMode.finish();
                        return true;
                    }
                }

                return false;
            }
        });
        frame.addView(editor);

        // The editor reports its cursor position to highlightView.
        editor.setPositionListener(highlightView);

        // Resolves touch points against the editor through both scroll containers. It also serves
        // as the horizontal scroller's touch listener and is queried in onInterceptTouchEvent.
        touchHelper = new TouchOffsetResolver(this, horizontalScroll, editor);
        horizontalScroll.setTouchListener(touchHelper);

        // apply default settings, line wrap and line number
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Must come before applyPreferences because it creates layoutHelper; on this first call it
        // neither reconfigures nor fires an update.
        setWordWrap(preferences.getBoolean("lineWrap", false), false);
        setGutterVisible(preferences.getBoolean("lineNumbers", true));
        applyPreferences(false);
    }

    /**
     * Reads theme colors and stored preferences, chooses a typeface, and passes everything to
     * layoutHelper. When force is set and text is bound, it fires an update so the new metrics are
     * laid out. The editor state is reset in every case.
     */
    public void applyPreferences(boolean force) {
        int textColor = ThemeUtils.getThemeAttrData(getContext(), R.attr.textColor);
        int backgroundColor = ThemeUtils.getThemeAttrData(getContext(), R.attr.gutterColor);
        int dividerColor = ThemeUtils.getThemeAttrData(getContext(), R.attr.dividerColor);

        divider.setBackgroundColor(dividerColor);

        editor.setCursorColor(ThemeUtils.getThemeAttrData(getContext(), R.attr.colorAccent));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Typeface typeface = Typeface.DEFAULT;
        String fontType = preferences.getString("fontType", "FONT_NORMAL");
        // Any fontType value other than the four listed keeps Typeface.DEFAULT.
        if ("FONT_MONOSPACE".equals(fontType)) {
            typeface = Typeface.MONOSPACE;
        } else if ("FONT_SANS_SERIF".equals(fontType)) {
            typeface = Typeface.SANS_SERIF;
        } else if ("FONT_SERIF".equals(fontType)) {
            typeface = Typeface.SERIF;
        } else if ("FONT_EXTERNAL".equals(fontType)) {
            // An external font is used only when fontPath is set and loading returns a typeface.
            // Any Throwable is logged and the default font is kept.
            String path = preferences.getString("fontPath", null);
            if (path != null) {
                try {
                    Typeface custom = Typeface.createFromFile(path);
                    if (custom != null) {
                        typeface = custom;
                    }
                } catch (Throwable e) {
                    AppLog.logError("Error when parsing external font: " + e.getMessage());
                }
            }
        }

        // Defaults of 16 and 2 apply when these keys were never stored.
        int fontSize = preferences.getInt("fontSize", 16);
        int spacing = preferences.getInt("lineSpacing", 2);

        layoutHelper.configure(typeface, fontSize, textColor, backgroundColor, spacing, getResources().getDisplayMetrics());
        if (force && this.text != null) {
            this.text.fireUpdate();
        }

        editor.resetState();
    }

    /**
     * Binding a new text detaches this view's listeners from the previous one, attaches them to
     * the new one, rebinds the renderer and the three views, and resets commandStack so earlier
     * commands are not applied to different content. The argument must not be null because it is
     * dereferenced at once. Only a replacement, not the first binding, fires an update.
     */
    public void setText(LineTrackingText text) {
        boolean force = false;
        if (this.text != null) {
            this.text.removeChangeListener((TextChangeListener) this);
            this.text.removeSelectionListener((SelectionListener) this);
            force = true;
        }

        this.text = text;
        this.text.addChangeListener((TextChangeListener) this);
        this.text.addSelectionListener((SelectionListener) this);

        layoutHelper.setTextSource(text);
        editor.setLayoutBinding(this.text);
        overlay.setLayoutBinding(this.text);
        gutter.setLayoutBinding(this.text);
        commandStack.reset();

        if (force) {
            this.text.fireUpdate();
        }
    }

    public LineTrackingText getText() {
        return this.text;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Recomputed on every draw so the visible line count follows the current height and font
        // metrics.
        lineScale = (getHeight() - editor.getPaddingBottom() - editor.getPaddingTop()) /
                (layoutHelper.getLineHeight() + layoutHelper.getLineSpacing());

        int scrollPosition = getScrollY();
        // No invalidation here, since a draw is already in progress.
        updateScrollPosition(scrollPosition, false);

        super.dispatchDraw(canvas);
        // Painted after the children so the thumbs sit on top of the text.
        drawScrollbars(canvas);
    }

    /**
     * The vertical thumb has a fixed size and moves by scroll fraction. For height 1000, content
     * 3000, scrollY 1000 and thumb height 100, the factor is 1000/2000 = 0.5 and top = 1000 + 900
     * * 0.5 = 1450, which is 450 px down on screen.
     */
    private void drawScrollbars(Canvas canvas) {
        int height = getHeight();
        if (verticalState == ScrollbarState.DEFAULT || verticalState == ScrollbarState.PRESSED) {
            int verticalLeft = getWidth() - verticalThumbWidth;
            int scrollY = getScrollY();
            int contentHeight = editor.getHeight();
            float factor;
            // When the content fits, the factor is 0, which avoids dividing by zero or a negative
            // range.
            if (contentHeight <= height) {
                factor = 0;
            } else {
                factor = (float) scrollY / (contentHeight - height);
            }

            int verticalTop = Math.round(scrollY + (height - verticalThumbHeight) * factor);

            // Keeps the thumb's bottom edge inside the visible viewport.
            if (verticalTop + verticalThumbHeight > scrollY + height) {
                verticalTop = scrollY + height - verticalThumbHeight;
            }

            verticalThumbBounds.set(verticalLeft, verticalTop, verticalLeft + verticalThumbWidth,
                    verticalTop + verticalThumbHeight);
            if (verticalState == ScrollbarState.DEFAULT) {
                verticalThumb.setBounds(verticalThumbBounds);
                verticalThumb.draw(canvas);
            } else {
                verticalThumbPressed.setBounds(verticalThumbBounds);
                verticalThumbPressed.draw(canvas);
            }
        } else {
            verticalThumbBounds.set(0, 0, 0, 0);
        }

        // horizontal scroll
        if (horizontalState == ScrollbarState.DEFAULT) {
            int horizontalTop = getScrollY() + height - horizontalThumbHeight;
            int scrollX = horizontalScroll.getScrollX();
            int contentWidth = editor.getWidth();
            int start = horizontalScroll.getLeft();
            int visibleWidth = getWidth() - start;
            // Width is in proportion to the visible share. For visible 600 and content 1800, the
            // width is 200; at scrollX 600 the factor is 1/3, so left = 200 + start.
            int thumbWidth = visibleWidth * visibleWidth / contentWidth;
            float factor = (float) scrollX / contentWidth;
            if (thumbWidth < minThumbSize) {
                thumbWidth = minThumbSize;
            }

            int horizontalLeft = Math.round(factor * visibleWidth) + start;
            // Stops the thumb from running past the right edge, which matters when minThumbSize
            // has widened it.
            if (horizontalLeft + thumbWidth > visibleWidth + start) {
                horizontalLeft = visibleWidth + start - thumbWidth;
            }

            horizontalThumbBounds.set(horizontalLeft, horizontalTop, horizontalLeft + thumbWidth,
                    horizontalTop + horizontalThumbHeight);
            horizontalThumb.setBounds(horizontalThumbBounds);
            horizontalThumb.draw(canvas);
        } else {
            horizontalThumbBounds.set(0, 0, 0, 0);
        }
    }

    private void updateScrollPosition(float scrollPosition, boolean invalidate) {
        int lineAtY = layoutHelper.getLineAtY(editor, scrollPosition);
        int totalLines = layoutHelper.getLineCount();
        int numLines = Math.round(lineScale) + 1;
        numLines = lineAtY + numLines;
        if (numLines > totalLines) {
            numLines = totalLines;
        }

        layoutHelper.setScale(lineScale);
        setVisibleRange(lineAtY, numLines, invalidate);
    }

    /**
     * Stores the range in layoutHelper. When invalidate is set, the overlay and gutter repaint and
     * the cursor refreshes only if either bound changed.
     */
    private void setVisibleRange(int visibleStart, int visibleEnd, boolean invalidate) {
        int prevStart = layoutHelper.getFirstLine();
        int prevEnd = layoutHelper.getLastLine();

        layoutHelper.setFirstLine(visibleStart);
        layoutHelper.setLastLine(visibleEnd);

        if (invalidate && (prevStart != visibleStart || prevEnd != visibleEnd)) {
            overlay.invalidate();
            gutter.invalidate();
            editor.refreshCursor();
        }
    }

    /**
     * Decides whether this ScrollView takes a gesture from its children. Returning false leaves
     * the events with the children, or with the thumb-drag code below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();

                // try to find if touch point is text position
                if (touchHelper != null) {
                    // Raw screen coordinates are passed because the resolver maps them through
                    // both scroll containers.
                    touchHandled = touchHelper.resolveOffset(ev.getRawX(), ev.getRawY());
                }

                // Thumb bounds are in content coordinates, so the scroll offset is added to the
                // touch y.
                if (verticalThumbBounds.contains(Math.round(lastX), Math.round(lastY + getScrollY()))) {
                    verticalState = ScrollbarState.PRESSED;
                    invalidate();
                    return false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float nextX = ev.getX();
                float nextY = ev.getY();
                totalDx += Math.abs(nextX - lastX);
                totalDy += Math.abs(nextY - lastY);
                lastX = nextX;
                lastY = nextY;

                // scroll vertical scroll bar
                if (verticalState == ScrollbarState.PRESSED) {
                    // Maps finger y onto the thumb track, capped at 1. For height 1000, thumb 100
                    // and y 450, the offset is 0.5; with content 3000 this scrolls to 1000.
                    float verticalOffset = Math.min(lastY / (getHeight() - verticalThumbHeight), 1);
                    float ratio = editor.getHeight() - getHeight();
                    int scrollValue = Math.round(verticalOffset * ratio);
                    scrollTo(getScrollX(), scrollValue);

                    // dragging the thumb, don't intercept
                    return false;
                }

                // no move, for click event
                if (totalDy == 0) {
                    return false;
                }

                // touch was handled, skip scroll
                if (touchHandled) {
                    return false;
                }

                // skip scroll for horizontal moves
                if (totalDx > totalDy) {
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a dragged thumb returns it to DEFAULT, restarts its hide timer and
                // consumes the event.
                if (verticalState == ScrollbarState.PRESSED) {
                    showVerticalScrollbar();
                    return true;
                }
                break;
        }

        // Otherwise ScrollView's own drag detection decides.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // Invalidates so that a changed visible range repaints the overlay, the gutter and the
        // cursor.
        updateScrollPosition(y, true);

        // The thumb is not reshown while it is being dragged, and never appears when the content
        // fits the view.
        if (verticalState != ScrollbarState.PRESSED && isScrollable()) {
            showVerticalScrollbar();
        }
    }

    /**
     * True when the single child plus this view's vertical padding is taller than the view. With
     * no child, it returns false.
     */
    private boolean isScrollable() {
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }

        return false;
    }

    /**
     * Callback from the inner horizontal scroller. It shows the horizontal thumb unless that
     * thumb's state is PRESSED.
     */
    @Override
    public void onScrolled(int x, int y, int oldX, int oldY) {
        if (horizontalState != ScrollbarState.PRESSED) {
            showHorizontalScrollbar();
        }
    }

    /**
     * Cancels any pending hide, shows the vertical thumb, hides the horizontal one and hides
     * itself after 2000 ms. The runnable only clears DEFAULT, so a thumb that is PRESSED at that
     * moment stays.
     */
    private void showVerticalScrollbar() {
        if (hideVerticalRunnable != null) {
            removeCallbacks(hideVerticalRunnable);
        }

        verticalState = ScrollbarState.DEFAULT;
        horizontalState = ScrollbarState.NONE;
        if (hideVerticalRunnable == null) {
            hideVerticalRunnable = new Runnable() {
                @Override
                public void run() {
                    if (verticalState == ScrollbarState.DEFAULT) {
                        verticalState = ScrollbarState.NONE;
                        invalidate();
                    }
                }
            };
        }

        postDelayed(hideVerticalRunnable, 2000);
        invalidate();
    }

    /**
     * Same pattern with a 500 ms timeout. It sets the vertical thumb to NONE whatever its state,
     * PRESSED included.
     */
    private void showHorizontalScrollbar() {
        if (hideHorizontalRunnable != null) {
            removeCallbacks(hideHorizontalRunnable);
        }

        horizontalState = ScrollbarState.DEFAULT;
        verticalState = ScrollbarState.NONE;
        if (hideHorizontalRunnable == null) {
            hideHorizontalRunnable = new Runnable() {
                @Override
                public void run() {
                    if (horizontalState == ScrollbarState.DEFAULT) {
                        horizontalState = ScrollbarState.NONE;
                        invalidate();
                    }
                }
            };
        }

        postDelayed(hideHorizontalRunnable, 500);
        invalidate();
    }

    public void setGutterVisible(boolean visible) {
        gutter.setVisibility(visible ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the divider's 1 dp width in the layout when the gutter
        // is hidden.
        divider.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setEditable(boolean editable) {
        editor.setEditable(editable);
    }

    public void setImeBehavior(String behavior) {
        editor.setSuggestionMode(behavior);
    }

    public void setAutoCap(boolean capitalize) {
        editor.setAutoCapitalize(capitalize);
    }

    public boolean isEditable() {
        return editor.isEditable();
    }

    /**
     * False before any renderer exists; otherwise it reports the renderer's
     * isHorizontallyScrollable.
     */
    boolean isLayoutReady() {
        return this.layoutHelper != null && this.layoutHelper.isHorizontallyScrollable();
    }

    /**
     * Picks a wrapping or non-wrapping renderer and hands it to all three views. After the first
     * call, the new renderer gets the current text, which may be null, and the stored preferences,
     * since it starts unconfigured. The first call skips this because initViews applies
     * preferences itself.
     */
    public void setWordWrap(boolean lineWrap, boolean invalidate) {
        TextLayoutRenderer oldLayoutHelper = layoutHelper;
        layoutHelper = lineWrap ? new WrappingLineNumberGutter() : new LineNumberGutter();
        gutter.setModel(layoutHelper);
        editor.setModel(layoutHelper);
        overlay.setModel(layoutHelper);
        if (oldLayoutHelper != null) {
            layoutHelper.setTextSource(this.text);
            applyPreferences(false);
        }

        // Forces a relayout of the bound text with the new renderer.
        if (invalidate && this.text != null) {
            this.text.fireUpdate();
        }
    }

    /**
     * Text-change callback. Only a change whose original and new strings differ, compared with
     * null-aware equality, is pushed as a TextEditAction; changes are ignored while no text is
     * bound.
     */
    @Override
    public void onChanged(int start, String original, String newText) {
        if (this.text != null && !FileUtils.isEqualNullable(original, newText)) {
            commandStack.pushCommand(new TextEditAction(start, original, newText));
        }
    }

    /**
     * An index from 0 to the text length inclusive is accepted, and any other value is ignored.
     * cursorOnly moves only the cursor; otherwise the selection collapses to the index.
     */
    public void moveCursor(final int index, boolean cursorOnly) {
        if (this.text != null && index >= 0 && index <= this.text.length()) {
            if (cursorOnly) {
                editor.setCursorPosition(index);
            } else {
                editor.setSelectionIfChanged(index, index);
            }
        }
    }

    public void selectAll() {
        if (this.text != null) {
            editor.selectRange(0, this.text.length());
        }
    }

    public void setCursor(int line) {
        editor.moveCursorToLine(line);
    }

    public boolean canPaste() {
        return editor.canPaste();
    }

    public void setCommandStackListener(ChangeListener listener) {
        commandStack.setListener(listener);
    }

    /**
     * Needs an AppCompatActivity context to start the action mode, and searches from the current
     * selection end. On a match it selects the range and opens a search mode seeded with the match
     * bounds. A miss shows a toast with searchText in the message, and a failure shows an error
     * message, running a GC after OutOfMemoryError.
     */
    public void search(String searchText, String replaceTest, boolean matchCase, boolean regex, boolean repeat) {
        if (getContext() instanceof AppCompatActivity && this.text != null) {
            int start = Selection.getSelectionEnd(this.text);
            Point result;
            try {
                result = RegexSearch.findMatch(this.text, searchText, start, matchCase, regex, repeat);
            } catch (Throwable e) {
                if (e instanceof OutOfMemoryError) {
                    System.gc();
                }

                FileUtils.showErrorResource(getContext(), R.string.operation_failed, e, true);
                return;
            }

            if (result != null) {
                editor.resetState();
                selectRange(result.x, result.y);

                SearchActionCallback callback = new SearchActionCallback(result.x, result.y,
                        searchText, replaceTest, matchCase, regex, repeat);
                searchMode = ((AppCompatActivity) getContext()).startSupportActionMode(callback);
            } else {
                String message = MessageFormat.format(getContext().getString(R.string.search_failed), searchText);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A non-empty forward range is selected, highlighted from the start caret to the end caret,
     * and scrolled into view. Any other range clears the highlight, and an empty one (e.g. 5,5)
     * also collapses the selection there; 7,3 only clears the highlight.
     */
    private void selectRange(int start, int end) {
        if (start >= 0 && end >= 0 && start < end) {
            editor.setSelectionIfChanged(start, end);

            TextLayoutRenderer.CaretPosition startPos = layoutHelper.getCaretPosition(editor, start);
            TextLayoutRenderer.CaretPosition endPos = layoutHelper.getCaretPosition(editor, end);
            if (startPos != null && endPos != null) {
                highlightView.setSelection(startPos.positionX, startPos.positionY, endPos.positionX,
                        endPos.positionY, layoutHelper.getLineHeight());

                // The rectangle spans from the start caret's top to the end caret's line bottom,
                // so ancestors scroll the whole match onto the screen.
                Rect rectangle = new Rect((int) startPos.positionX, (int) startPos.positionY, (int) endPos.positionX,
                        (int) (endPos.positionY + layoutHelper.getLineHeight()));
                highlightView.requestRectangleOnScreen(rectangle);
            }
        } else {
            highlightView.setCursor(-1, -1, layoutHelper.getLineHeight());
            if (start == end) {
                editor.setSelectionIfChanged(start, end);
            }
        }
    }

    /**
     * Runs replaceMatches on a per-task background executor. When matches are found, the new
     * content is set along with highlight spans if a highlighter exists. The task returns
     * (matches, error) for showResult to handle.
     */
    public void replaceAll(final String searchText, final String replacement, final boolean matchCase, final boolean regex) {
        if (this.text != null) {
            new LoadingAsyncTask(getContext(), false) {
                @Override
                protected void onResult(Object result) {
                    // LoadingAsyncTask delivers the background value as Object, so it is cast back
                    // to the pair built in doInBackground.
                    Pair<List<Match>, Throwable> pair = (Pair<List<Match>, Throwable>) result;
                    showResult(pair);
                }

                @Override
                protected Pair<List<Match>, Throwable> doInBackground(Object... params) {
                    try {
                        Pair<String, List<Match>> result = RegexSearch.replaceMatches(text, searchText, replacement,
                                matchCase, regex);
                        if (result != null && result.first != null && result.second != null &&
                                !result.second.isEmpty()) {
                            // update the source text
                            String content = result.first;
                            LanguageSupport helper = text.getHighlighter();
                            if (helper != null) {
                                List<TokenSpan> spans = helper.getHighlightSpans(content);
                                text.setContent(content, spans);
                            } else {
                                text.setContent(content, null);
                            }
                        }

                        // Matches are null when replaceMatches returned null; the error slot stays
                        // null on success.
                        return new Pair<>(result != null ? result.second : null, null);
                    } catch (Throwable e) {
                        return new Pair<>(null, e);
                    }
                }

                // An error shows a failure message. Otherwise non-empty matches are pushed as one
                // ReplaceEdits command and an update is fired, and a toast always reports the
                // count, even when it is zero.
                protected void showResult(Pair<List<Match>, Throwable> result) {
                    if (result.second != null) {
                        if (result.second instanceof OutOfMemoryError) {
                            System.gc();
                        }
                        FileUtils.showErrorResource(TextEditor.this.getContext(), R.string.operation_failed,
                                result.second, true);
                    } else {
                        List<Match> matches = result.first;
                        int size = matches == null ? 0 : matches.size();
                        if (size > 0) {
                            // push command stack
                            getCommandStack().pushCommand(new ReplaceEdits(matches));
                            text.fireUpdate();

                            // adjust cursor pos
                            int length = 0;
                            for (Match m : matches) {
                                length += m.replacement.length() - m.original.length();
                            }

                            Match last = matches.get(size - 1);
                            editor.setCursorPosition(last.start + last.original.length() + length);
                        }

                        Toast.makeText(TextEditor.this.getContext(), MessageFormat.format(
                                TextEditor.this.getContext().getString(R.string.replace_result),
                                size, searchText, replacement), Toast.LENGTH_LONG).show();
                    }
                }
            }.executeOnExecutor(PerTaskExecutor.PER_TASK, new Void[0]);
        }
    }

    /**
     * Any selection change on the bound text ends an open search mode.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (searchMode != null) {
            searchMode.finish();
        }
    }

    /**
     * Uses the new height h, since the scale must follow the size being applied, then updates the
     * visible range with invalidation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lineScale = (h - editor.getPaddingBottom() - editor.getPaddingTop()) /
                (layoutHelper.getLineHeight() + layoutHelper.getLineSpacing());
        updateScrollPosition(getScrollY(), true);
    }

    enum ScrollbarState {DEFAULT, PRESSED, NONE}

    /**
     * Holds the current match bounds for one search session and moves them as the user steps or
     * replaces. Item id 1 steps back, 2 steps forward and 3 replaces the current match.
     */
    class SearchActionCallback implements ActionMode.Callback {
        private final String searchText;
        private final String replacement;
        private final boolean matchCase;
        private final boolean regex;
        /**
         * Taken from the repeat flag passed to search.
         */
        private final boolean wrapAround;
        private int start;
        private int end;

        public SearchActionCallback(int start, int end, String searchText, String replacement, boolean matchCase,
                                    boolean regex, boolean wrapAround) {
            super();
            this.start = start;
            this.end = end;
            this.searchText = searchText;
            this.replacement = replacement;
            this.matchCase = matchCase;
            this.regex = regex;
            this.wrapAround = wrapAround;
        }

        /**
         * Returns true whenever text is bound, even if the action failed or found nothing, and
         * false otherwise.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (text != null) {
                switch (item.getItemId()) {
                    case 1:
                    case 2:
                        boolean forward = item.getItemId() == 2;
                        Point result;
                        try {
                            // Forward search starts at the end of the current match.
                            if (forward) {
                                result = RegexSearch.findMatch(text, searchText, end, matchCase, regex,
                                        wrapAround);
                            } else {
                                // find last match between 0 and start
                                result = RegexSearch.findLastMatch(text, searchText, 0, start, matchCase, regex);
                                // A backward search finds nothing in [0, start), so with
                                // wrapAround it takes the last match in [end, text length).
                                if (result == null && wrapAround) {
                                    // wrap around: search from end to text length
                                    result = RegexSearch.findLastMatch(text, searchText, end, text.length(),
                                            matchCase, regex);
                                }
                            }
                        } catch (Throwable e) {
                            if (e instanceof OutOfMemoryError) {
                                System.gc();
                            }
                            FileUtils.showErrorResource(getContext(), R.string.operation_failed,
                                    e, true);
                            // On failure the error is shown and the result handling below is
                            // skipped.
                            break;
                        }

                        // A result is accepted only when both its bounds differ from the current
                        // ones. With current 10..15, a result 10..20 is reported as not found.
                        if (result != null && result.x != start && result.y != end) {
                            start = result.x;
                            end = result.y;
                            selectRange(start, end);

                        } else {
                            String message = MessageFormat.format(getContext().getString(R.string.search_failed),
                                    searchText);
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 3:
                        // Replaces only a valid non-empty current range inside the text, and only
                        // in replace mode.
                        if (start >= 0 && end >= 0 && start < end && end <= text.length() && replacement != null) {
                            try {
                                String oldText = text.substring(start, end);
                                String newStr = replacement;
                                try {
                                    // For regex searches, a replacement containing a backslash or
                                    // $ is applied with replaceFirst to the matched text alone, so
                                    // group references resolve. For example, pattern (\w+)@ with
                                    // replacement $1 turns "name@" into "name". Any other
                                    // replacement is inserted literally.
                                    if (regex && (replacement.contains("\\") || replacement.contains("$"))) {
                                        newStr = Pattern.compile(searchText, matchCase ? 0 : Pattern.CASE_INSENSITIVE).matcher(oldText).replaceFirst(replacement);
                                    }
                                } catch (Exception e) {
                                    // Any pattern or replacement error is rewrapped and caught by
                                    // the outer catch, which shows it.
                                    throw new IllegalArgumentException("Replacement pattern [" + replacement
                                            + "] is not valid.", e);
                                }
                                if (!oldText.equals(newStr)) {
                                    text.replaceInternal(start, end, newStr, 0, newStr.length(), true, true, false);

                                    // select the replaced text
                                    end = start + newStr.length();
                                    selectRange(start, end);
                                }
                            } catch (Throwable th) {
                                FileUtils.showErrorResource(getContext(), R.string.operation_failed,
                                        th, true);
                            }
                        }

                    // Case 3 falls through into this empty default.
                    default:
                }

                return true;
            }

            return false;
        }

        /**
         * Tags the mode and adds the previous, next and replace items, text-prefixed with a space
         * when resources allow item text. Editor drawing is suppressed until onDestroyActionMode.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTag((Object) "search_mode");

            if (getContext().getResources().getBoolean(R.bool.allowActionModeItemText)) {
                menu.add(0, 1, 0, " " + getContext().getString(R.string.previous));
                menu.add(0, 2, 0, " " + getContext().getString(R.string.next));
                menu.add(0, 3, 0, " " + getContext().getString(R.string.replace));
            } else {
                menu.add(0, 1, 0, R.string.previous);
                menu.add(0, 2, 0, R.string.next);
                menu.add(0, 3, 0, R.string.replace);
            }

            editor.setDrawSuppressed(true);
            return true;
        }

        /**
         * Clears searchMode so ESC and selection changes stop finishing it, restores editor
         * drawing, and removes the match highlight.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            searchMode = null;
            editor.setDrawSuppressed(false);
            highlightView.setCursor(-1, -1, layoutHelper.getLineHeight());
        }

        /**
         * Sets the title to a replace or search label, tints the item icons, and shows the replace
         * item only when a replacement is set.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            boolean showText = getContext().getResources().getBoolean(R.bool.allowActionModeItemText);
            if (replacement != null) {
                // For search foo and replacement bar, the subtitle becomes "foo" -> "bar", each in
                // double quotes.
                String subTitle = MessageFormat.format("\"{0}\" -> \"{1}\"", searchText, replacement);
                mode.setTitle(R.string.replace);
                mode.setSubtitle(subTitle);
            } else {
                mode.setTitle(getContext().getString(R.string.search) + " \"" + searchText + "\"");
                mode.setSubtitle((CharSequence) null);
            }

            int themeForegroundLight = ThemeUtils.getThemeAttrData(getContext(),
                    R.attr.textColor2);

            // show as action always, with text when allowed
            int alwaysOrText = showText ? 6 : 2;
            int size = menu.size();
            for (int index = 0; index < size; index++) {
                MenuItem item = menu.getItem(index);
                MenuItemCompat.setShowAsAction(item, alwaysOrText);
                switch (item.getItemId()) {
                    case 1:
                        Drawable upArrow = AppCompatResources.getDrawable(getContext(), R.drawable.ic_back_24dp);
                        upArrow.setColorFilter(themeForegroundLight, PorterDuff.Mode.SRC_ATOP);
                        item.setIcon(upArrow);
                        break;
                    case 2:
                        Drawable downArrow = AppCompatResources.getDrawable(getContext(), R.drawable.ic_forward_24dp);
                        downArrow.setColorFilter(themeForegroundLight, PorterDuff.Mode.SRC_ATOP);
                        item.setIcon(downArrow);
                        break;
                    case 3:
                        // only show replace option when a replacement is set
                        boolean replaceMode = this.replacement != null;
                        if (replaceMode) {
                            Drawable replaceIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_replace_24dp);
                            replaceIcon.setColorFilter(themeForegroundLight, PorterDuff.Mode.SRC_ATOP);
                            item.setIcon(replaceIcon);
                            item.setVisible(true);
                        } else {
                            item.setVisible(false);
                        }

                        break;
                }
            }

            return true;
        }
    }
}
