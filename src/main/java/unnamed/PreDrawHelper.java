package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs an action once, just before the next draw of a view, then removes itself from the view's
 * tree observer. It also removes itself if the view is detached first, so a view that never draws
 * again does not keep the action alive.
 */
final class PreDrawHelper implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    private final View view;
    private ViewTreeObserver viewTreeObserver;
    private final Runnable action;

    private PreDrawHelper(View view, Runnable action) {
        this.view = view;
        this.viewTreeObserver = view.getViewTreeObserver();
        this.action = action;
    }

    /**
     * Registers action to run on the next pre-draw of view. The draw goes ahead as usual.
     */
    static void runOnPreDraw(View view, Runnable action) {
        PreDrawHelper listener = new PreDrawHelper(view, action);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    @Override
    public boolean onPreDraw() {
        removeListener();
        action.run();
        return true;
    }

    /**
     * Unregisters from the observer taken at registration, or from the view's current one if that
     * observer has died, and from the view's attach state.
     */
    private void removeListener() {
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        viewTreeObserver = v.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        removeListener();
    }
}
