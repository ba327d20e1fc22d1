/*
 * Base for shared-element transition support: subclasses implement the abstract operations on
 * transition objects, which are passed as Object, while this class supplies view-tree helpers. The
 * helpers collect target views, map transition names to views, and temporarily move transition
 * names between old and new shared views, putting the real names back through runnables handed to
 * PreDrawHelper.runOnPreDraw. Shared views and their name lists are parallel lists matched by
 * index.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SharedElementTransition {
    public abstract Object cloneTransition(Object transition);

    public abstract void setEpicenter(Object transition, Rect source);

    /**
     * Fills position with the view's bounds in screen coordinates, e.g. a 100x40 view at screen
     * (10, 200) gives (10, 200, 110, 240).
     */
    protected void getBoundsInScreen(View view, Rect position) {
        int loc[] = new int[2];
        view.getLocationOnScreen(loc);
        position.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }

    /**
     * Returns the views' current names in list order, possibly null, and clears each name, so the
     * returned list is the only record of them.
     */
    ArrayList<String> captureTransitionNames(ArrayList<View> sharedViews) {
        ArrayList<String> transitionNames = new ArrayList<String>();
        int count = sharedViews.size();
        for (int i = 0; i < count; i++) {
            View view = sharedViews.get(i);
            transitionNames.add(ViewCompat.getTransitionName(view));
            ViewCompat.setTransitionName(view, null);
        }
        return transitionNames;
    }

    /**
     * For each named old view, newViewNames maps its name to a new name, and the new view carrying
     * that new name takes the old name; e.g. old "hero" mapped to "detail" gives the new view
     * named "detail" the name "hero". Every non-null old name needs an entry in newViewNames, and
     * sharedViews must hold at least as many views as newSharedViews.
     */
    void exchangeSharedElements(View root, ArrayList<View> sharedViews, ArrayList<View> newSharedViews,
                                               ArrayList<String> newSharedNames, Map<String, String> newViewNames) {
        final int count = newSharedViews.size();
        final ArrayList<String> oldSharedNames = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            View oldView = sharedViews.get(i);
            String oldName = ViewCompat.getTransitionName(oldView);
            oldSharedNames.add(oldName);
            if (oldName != null) {
                // The old view loses its name so that only the new view carries it afterwards.
                ViewCompat.setTransitionName(oldView, null);
                String newName = newViewNames.get(oldName);
                for (int j = 0; j < count; j++) {
                    if (newName.equals(newSharedNames.get(j))) {
                        View newView = newSharedViews.get(j);
                        ViewCompat.setTransitionName(newView, oldName);
                        break;
                    }
                }
            }
        }

        // Set up the rollback listener.
        PreDrawHelper.runOnPreDraw(root, new Runnable() {
            @Override
            public void run() {
                // Undoes the swap by index: each new view gets back its name from newSharedNames
                // and each old view the name saved in oldSharedNames.
                for (int i = 0; i < count; i++) {
                    View newView = newSharedViews.get(i);
                    ViewCompat.setTransitionName(newView, newSharedNames.get(i));
                    View oldView = sharedViews.get(i);
                    ViewCompat.setTransitionName(oldView, oldSharedNames.get(i));
                }
            }
        });
    }

    // Collects visible views, treating transition groups as single targets.
    void collectTargetViews(ArrayList<View> transitionViews, View view) {
        // Views that are INVISIBLE or GONE are skipped with their whole subtree; traversal is
        // depth-first in child order.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // A transition group is added as one target and its children are not visited.
                if (ViewGroupCompat.isTransitionGroup(viewGroup)) {
                    transitionViews.add(viewGroup);
                } else {
                    int count = viewGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        collectTargetViews(transitionViews, viewGroup.getChildAt(i));
                    }
                }
            } else {
                transitionViews.add(view);
            }
        }
    }


    // Maps the transition names of visible views in the hierarchy to their views.
    void mapNamedViews(Map<String, View> namedViews, View root) {
        if (root.getVisibility() == View.VISIBLE) {
            String transitionName = ViewCompat.getTransitionName(root);
            if (transitionName != null) {
                // With duplicate names, the view visited later in depth-first order replaces the
                // earlier entry.
                namedViews.put(transitionName, root);
            }

            if (root instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) root;
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    mapNamedViews(namedViews, parent.getChildAt(i));
                }
            }
        }
    }

    /**
     * Defers renaming: each named view whose name equals a value in sharedElements is renamed to
     * that value's key, or to null when no value matches.
     */
    void renameSharedViews(View wnd, final ArrayList<View> sharedViews, final Map<String, String> sharedElements) {
        PreDrawHelper.runOnPreDraw(wnd, new Runnable() {
            @Override
            public void run() {
                for (int i = 0, count = sharedViews.size(); i < count; i++) {
                    View view = sharedViews.get(i);
                    String transitionName = ViewCompat.getTransitionName(view);
                    if (transitionName != null)
                        ViewCompat.setTransitionName(view, findKeyByValue(sharedElements, transitionName));
                }
            }
        });
    }

    /**
     * Defers renaming each view to sharedNames' entry for its current name; a name with no entry
     * leaves the view unnamed.
     */
    void restoreSharedViewNames(ViewGroup contentView, final ArrayList<View> sharedViews, final Map<String, String> sharedNames) {
        PreDrawHelper.runOnPreDraw(contentView, new Runnable() {
            @Override
            public void run() {
                for (int i = 0, count = sharedViews.size(); i < count; i++) {
                    View view = sharedViews.get(i);
                    String transitionName = ViewCompat.getTransitionName(view);
                    ViewCompat.setTransitionName(view, sharedNames.get(transitionName));
                }
            }
        });
    }

    /**
     * Appends view and then its descendants breadth-first, since the loop walks the growing list
     * from startIndex; e.g. for an empty list and B with children C and D, where C has child E,
     * the result is [B, C, D, E]. Views already in the list before startIndex are not added again,
     * and their children are not reached through them.
     */
    protected static void addDescendants(List<View> descendants, View view) {
        final int startIndex = descendants.size();
        if (containsBefore(descendants, view, startIndex)) {
            return;
        }
        descendants.add(view);
        for (int index = startIndex; index < descendants.size(); index++) {
            view = descendants.get(index);
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                    View child = parent.getChildAt(i);
                    if (!containsBefore(descendants, child, startIndex)) {
                        descendants.add(child);
                    }
                }
            }
        }
    }

    /**
     * Compares by identity, not equals, and only over indices below beforeIndex.
     */
    private static boolean containsBefore(List<View> views, View view, int beforeIndex) {
        for (int i = 0; i < beforeIndex; i++) {
            if (views.get(i) == view) {
                return true;
            }
        }
        return false;
    }

    protected static boolean isNullOrEmpty(List list) {
        return (list == null) || list.isEmpty();
    }

    /**
     * Returns the key of the first entry, in the map's iteration order, whose value equals value,
     * or null if none; value must be non-null.
     */
    static String findKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue()))
                return entry.getKey();
        }
        return null;
    }

    public abstract Object copyTransition(Object transition);

    public abstract Object mergeTransitionSets(Object enterTransition, Object transaction, Object exitTransition);

    public abstract boolean isSupported(Object transition);

    public abstract void swapTargets(Object oldTransition, ArrayList<View> sharedViews, ArrayList<View> newSharedViews);

    public abstract void removeTargets(Object enterTransition, ArrayList<View> exitingViews);

    public abstract void setupTransitionSet(Object transition, Object enterTransition, ArrayList<View> enteringViews,
                                            Object sharedTransition, ArrayList<View> sharedViews,
                                            Object exitTransition, ArrayList<View> exitingViews);

    public abstract void excludeTarget(Object exitTransition, View root);

    public abstract void replaceTargets(Object transition, ArrayList<View> oldViews, ArrayList<View> newViews);

    public abstract void excludeTargets(Object exitTransition, View root, ArrayList<View> exludeViews);

    public abstract void addTargets(Object exitTransition, View root, ArrayList<View> exitingViews);

    public abstract Object mergeTransitions(Object tranisitonSet, Object enterTransition, Object exitTransition);

    public abstract void beginDelayedTransition(ViewGroup sceneRoot, Object tranisitonSet);

    public abstract void addTargetView(Object transition, View decorView);

    public abstract void setEnterTarget(Object transition, View enterView);
}
