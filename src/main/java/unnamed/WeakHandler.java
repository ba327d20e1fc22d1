/*
 * Handler that holds its callback weakly and forwards each message while the callback is still
 * reachable.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Memory leak safe Handler.
 */
public class WeakHandler extends Handler {

    private final WeakReference<MessageCallback> listener;

    /**
     * The caller must keep its own strong reference, or the callback may be collected first.
     */
    public WeakHandler(MessageCallback listener) {
        this.listener = new WeakReference<MessageCallback>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        final MessageCallback registeredListener = listener.get();
        // Once the callback is collected, messages are dropped silently.
        if (registeredListener != null) {
            registeredListener.onMessage(msg);
        }
    }

    /**
     * Callback interface for {@link android.os.Handler#handleMessage(android.os.Message)}.
     */
    public interface MessageCallback {

        void onMessage(Message message);
    }
}
