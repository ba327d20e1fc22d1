/*
 * Base class for editor views that hold a TextLayoutRenderer for layout and drawing and a
 * LineTrackingText to listen to. The visible line range comes straight from the renderer.
 * Rebinding the text moves this view's update listener from the old text to the new one. Each
 * layout update then goes through invalidateLayout, which asks for a new measure and a redraw.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class BaseEditorView extends View implements EditorHost {
    protected TextLayoutRenderer model;
    protected LineTrackingText layoutBinding;

	public BaseEditorView(Context context) {
		super(context);
	}

    /**
     * Both visible-line getters read the model, so setModel must be called before them.
     */
    public final int getFirstVisibleLine() {
        return model.getFirstLine();
    }
    public final int getLastVisibleLine() {
        return model.getLastLine();
    }

    public final void setModel(TextLayoutRenderer model) {
        this.model = model;
    }

    public final TextLayoutRenderer getModel() {
        return model;
    }

    /**
     * The new binding is dereferenced at once, so it must not be null; the old one is unregistered
     * first so it stops calling this view.
     */
    public void setLayoutBinding(LineTrackingText layoutBinding) {
        if(this.layoutBinding != null) {
            this.layoutBinding.removeUpdateListener(this);
        }
        this.layoutBinding = layoutBinding;
        this.layoutBinding.addUpdateListener(this);
        invalidateLayout();
    }

	@Override
	public void invalidateLayout() {
		// requestLayout re-runs onMeasure, which can depend on the renderer's gutter width;
		// invalidate alone would only redraw at the old size.
		requestLayout();
		invalidate();
	}

    /**
     * Returns how many tab characters open the string: "\t\tx" gives 2, an all-tab string gives
     * its length, and "" gives 0.
     */
    protected final int countLeadingTabs(String s) {
        final int len = s.length();
        for(int i = 0; i < len; ++ i) {
            if(s.charAt(i) != '\t') return i;
        }
        return len;
    }
}
