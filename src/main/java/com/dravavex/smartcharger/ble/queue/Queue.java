package com.dravavex.smartcharger.ble.queue;

import java.util.concurrent.DelayQueue;

/**
 * BLE连接队列
 */
abstract class Queue {

    /**
     * Accumulated nextTime of all queued tasks; put adds to it and the worker subtracts each
     * executed task's real time.
     */
    protected DelayQueue<Task> delayQueue = new DelayQueue<>();
    private long lastTime = 0;

    /**
     * Every instance starts its own worker thread from the constructor, so each subclass object
     * gets one consumer.
     */
    protected Queue() {
        DaemonThread daemonThread = new DaemonThread();
        Thread thread = new Thread(daemonThread);
        thread.setName("Connect Daemon");
        thread.start();
    }


    /**
     * nextTime is added to the running total first, so the new task receives the sum of all
     * pending delays including its own.
     */
    public synchronized void put(long nextTime, RequestTask requestTask) {
        lastTime += nextTime;
        Task task = new Task(nextTime, lastTime, requestTask);
        delayQueue.put(task);
    }

    public void remove(Task task) {
        delayQueue.remove(task);
    }

    public synchronized void clear() {
        // Dropped tasks are never executed, so the total is reset here instead of being reduced
        // one task at a time.
        delayQueue.clear();
        lastTime = 0;
    }

    public abstract void execute(RequestTask requestTask);

    /**
     * 守护线程，时刻启动，保证队列的延时执行
     */
    class DaemonThread implements Runnable {

        @Override
        public void run() {
            try {
                // take() blocks until a task's delay has expired; an interruption ends the loop
                // and the thread, while an exception from one task's execute is printed and the
                // loop goes on to the next task.
                while (true) {
                    Task task = delayQueue.take();
                    if (task != null) {
                        RequestTask requestTask = task.getRequestTask();
                        if (requestTask != null) {
                            try {
                                execute(requestTask);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            // Runs only after execute, even one that threw, and only for tasks
                            // with a request; locked like put and clear, which change it too.
                            synchronized (Queue.this) {
                                lastTime -= task.getRealTime();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
