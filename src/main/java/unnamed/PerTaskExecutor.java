/*
 * Executor that starts a fresh thread for each task, one step below normal priority, shared
 * through a single instance.
 */
package unnamed;

import java.util.concurrent.Executor;

public class PerTaskExecutor implements Executor {

    public static final Executor PER_TASK = new PerTaskExecutor();

    private PerTaskExecutor() {}

    @Override
    public void execute(Runnable command) {
        final Thread result = new Thread(command);
        result.setPriority(Thread.NORM_PRIORITY - 1);
        result.start();
    }
}
