/*
 * Holds one process-wide fixed thread pool, created eagerly when the class loads, that runs
 * submitted tasks.
 */
package cn.solsarex.android.saas.sales_only.util.sunmi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static final ThreadPoolManager manager = new ThreadPoolManager();

    private ExecutorService service;

    private ThreadPoolManager() {
        // Pool size scales with the core count: a 4-core device gets 4 × 20 = 80 threads.
        int taskSize = Runtime.getRuntime().availableProcessors() * 20;
        service = Executors.newFixedThreadPool(taskSize);
    }

    public static ThreadPoolManager getInstance() {
        return manager;
    }

    public void executeTask(Runnable runnable) {
        service.execute(runnable);
    }
}
