/*
 * Creates threads named by a prefix that depends on isTaskExecutor, followed by a counter kept by
 * each factory.
 */
package app.work;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerThreadFactory implements ThreadFactory {
    public final boolean isTaskExecutor;
    public final AtomicInteger threadCount;

    public WorkerThreadFactory(androidx.work.Configuration config, boolean isTaskExecutor) {
        this.isTaskExecutor = isTaskExecutor;
        threadCount = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 0 and is incremented before use, so the first thread is named
        // "WM.task-1" or "androidx.work-1". The atomic increment keeps the numbers unique even
        // when threads are requested concurrently.
        String prefix = isTaskExecutor ? "WM.task-" : "androidx.work-";
        return new Thread(runnable, new StringBuilder(prefix).append(threadCount.incrementAndGet()).toString());
    }
}
