/*
 * Runs publish tasks one at a time on a single background-priority worker thread fed by an
 * unbounded queue. The only instance is reachable through getInstance, which starts the worker if
 * none is running, so tasks passed to addPublishTask always have a consumer. release drops pending
 * tasks and interrupts the worker, which then exits; a later getInstance starts a new one.
 */
package com.jaldania.weizhuanbao.im.manager;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;

public class PublishImageManager {
    private Thread mTaskThread = null;
    private LinkedBlockingQueue<PublishTask> queue = new LinkedBlockingQueue<PublishTask>();

    private static final PublishImageManager mInstance = new PublishImageManager();

    private PublishImageManager() {
    }

    public static PublishImageManager getInstance() {
        // Locking the instance makes concurrent first calls start only one worker.
        synchronized (mInstance) {
            if (mInstance.mTaskThread == null) {
                mInstance.mTaskThread = new Thread(new Runnable() {
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        // The loop also ends when a task returns while the interrupt flag is still
                        // set.
                        while (mInstance.mTaskThread != null && !mInstance.mTaskThread.isInterrupted()) {
                            try {
                                // Blocks until a task is queued; an interrupt while waiting raises
                                // the exception below.
                                PublishTask task = mInstance.queue.take();
                                if (task != null) {
                                    task.doTask();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // release() 中断了等待，线程结束
                                break;
                            }
                        }
                        // Clearing the field lets the next getInstance call start a fresh worker.
                        mInstance.mTaskThread = null;
                    }
                }, "publish image task");
                mInstance.mTaskThread.start();
            }
        }
        return mInstance;
    }

    public void addPublishTask(PublishTask task) {
        // offer always succeeds on this unbounded queue; tasks run in the order they are added.
        queue.offer(task);
    }

    public static void release() {
        // Pending tasks are discarded; a task already running finishes before the worker sees the
        // interrupt.
        mInstance.queue.clear();
        if (mInstance.mTaskThread != null) {
            mInstance.mTaskThread.interrupt();
        }
    }

    public interface PublishTask {
        public void doTask();
    }
}
