// Stand-in for the BLE central library (cn.com.heaton.blelibrary): background task helpers.
package cn.com.heaton.blelibrary.ble.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ble-task");
        t.setDaemon(true);
        return t;
    });

    public static void executeTask(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** Sleeps the calling thread. */
    public static void delay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
