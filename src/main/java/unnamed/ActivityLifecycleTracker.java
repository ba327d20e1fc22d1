/*
 * Lets callers observe activity lifecycle events by subclassing ActivityCallbacks and overriding
 * only the hooks they need. On API 14 and above the constructor creates a CallbackRegistry. Below
 * that the registry stays null, so registerCallbacks returns false and unregisterCallbacks does
 * nothing. Each registration wraps the ActivityCallbacks in a platform listener that forwards
 * every event to the matching method. The registry keeps each such listener so unregisterCallbacks
 * can remove all of them from the Application.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleTracker {

  private final Application app;
  private CallbackRegistry registry;

  public ActivityLifecycleTracker(Context context) {
    // The cast requires the application context to be an Application instance; any other Context
    // type throws ClassCastException here.
    app = (Application) context.getApplicationContext();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // Only set on API 14+, and its null state is the sole feature check the public methods rely
      // on.
      registry = new CallbackRegistry(app);
    }
  }

  public boolean registerCallbacks(ActivityCallbacks callback) {
    // Short-circuits to false when the registry is absent; otherwise it is true only if the
    // registry holds a non-null Application.
    return registry != null && registry.registerCallback(callback);
  }

  public void unregisterCallbacks() {
    if (registry != null) registry.unregisterAll();
  }

  static class CallbackRegistry {
    /**
     * Anonymous listeners use identity equality, so registering the same ActivityCallbacks twice
     * adds two listeners, and each event then reaches it twice.
     */
    private final Set<Application.ActivityLifecycleCallbacks> callbacks;
    private final Application application;

    CallbackRegistry(Application application) {
      callbacks = new HashSet<>();
      this.application = application;
    }

    @TargetApi(14)
    private void unregisterAll() {
      for (Application.ActivityLifecycleCallbacks callback : callbacks) {
        application.unregisterActivityLifecycleCallbacks(callback);
      }
    }

    @TargetApi(14)
    private boolean registerCallback(final ActivityCallbacks callback) {
      if (application != null) {
        // The local name shadows the field, which is why the set is reached through this.callbacks
        // below; each of the seven platform hooks maps one-to-one onto an ActivityCallbacks
        // method.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle bundle) {
            callback.onCreated(activity, bundle);
          }

          @Override
          public void onActivityStarted(Activity activity) {
            callback.onStarted(activity);
          }

          @Override
          public void onActivityResumed(Activity activity) {
            callback.onResumed(activity);
          }

          @Override
          public void onActivityPaused(Activity activity) {
            callback.onPaused(activity);
          }

          @Override
          public void onActivityStopped(Activity activity) {
            callback.onStopped(activity);
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            callback.onSaveState(activity, bundle);
          }

          @Override
          public void onActivityDestroyed(Activity activity) {
            callback.onDestroyed(activity);
          }
        };

        application.registerActivityLifecycleCallbacks(callbacks);
        // Stored only after the platform registration succeeds, so unregisterAll removes only
        // listeners the Application actually holds.
        this.callbacks.add(callbacks);
        return true;
      }
      return false;
    }
  }

  /**
   * Callbacks with empty defaults, so subclasses override only what they need.
   */
  abstract public static class ActivityCallbacks {

    public void onStarted(Activity activity) {

    }

    public void onCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onResumed(Activity activity) {

    }

    public void onSaveState(Activity activity, Bundle outState) {

    }

    public void onPaused(Activity activity) {

    }

    public void onStopped(Activity activity) {

    }

    public void onDestroyed(Activity activity) {

    }

  }
}
