/*
 * Fixes the due time when built; getDelay counts down from it and compareTo orders tasks by
 * remaining delay, so a DelayQueue hands out the earliest due task first.
 */
package com.dravavex.smartcharger.ble.queue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 延时队列里的一个请求（毫秒）。nextTime 是本任务自己的间隔，lastTime 是入队时所有待执行任务的间隔之和
 * （含本任务），所以本任务在入队后 lastTime 毫秒到期，各任务之间相隔各自的 nextTime。
 */
public class Task implements Delayed {
    private final long nextTime;
    private final long dueTime;
    private final RequestTask requestTask;

    public Task(long nextTime, long lastTime, RequestTask requestTask) {
        this.nextTime = nextTime;
        this.dueTime = System.currentTimeMillis() + lastTime;
        this.requestTask = requestTask;
    }

    public RequestTask getRequestTask() {
        return requestTask;
    }

    /**
     * 本任务自己占用的间隔，执行后从队列的累计间隔中减去
     */
    public long getRealTime() {
        return nextTime;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(dueTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        // Long.compare avoids the overflow a subtraction cast to int could give.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }
}
