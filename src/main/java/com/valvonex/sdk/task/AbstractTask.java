/*
 * Runs a unit of work on a background thread and keeps exactly one TaskResult: whichever of
 * success, failure, cancellation or timeout is set first. run() starts doWork() on a new thread
 * and schedules a timer that sets a timed-out result once the timeout passes. Callers then either
 * block in waitForResult() or receive the result through the listener. All result and listener
 * access is guarded by taskResultLock. destroy() cancels the task, stops the timer and calls
 * doDestroy(), then clears the result and listener half a second later.
 */
package com.valvonex.sdk.task;

import com.valvonex.sdk.Reason;

import java.util.Timer;
import java.util.TimerTask;

import app.error.AdException;
import ads.util.Logger;

public abstract class AbstractTask<T> implements Task2<T> {

    /**
     * Longest single wait in milliseconds inside waitForResult(); the loop re-checks taskResult
     * after each wake-up, so a missed notifyAll() delays the caller by at most this long.
     */
    private static final long RESULT_POLLING_DURATION = 250;

    private String name;
    /**
     * Default timeout in milliseconds; it is read when run() schedules the timer, so withTimeout()
     * must be called before run() to take effect.
     */
    private long timeout = 3000;
    /**
     * Set to null by destroy(); a later run() then schedules no timeout at all.
     */
    private Timer timeoutTimer = new Timer();
    private TaskListener taskListener;
    /**
     * Null until the first setResult(); later results are ignored, so the first outcome wins.
     */
    private TaskResult taskResult = null;
    private final Object taskResultLock = new Object();

    public AbstractTask(String name) {
        this.name = name;
    }

    public void cancel() {
        // Has no effect if a result already exists, because setResult() keeps only the first.
        setResult(TaskResult.canceled());
    }

    /**
     * The canceled result is set first so that a doWork() still running or a pending timer can no
     * longer change the outcome; only then are the timer and the subclass resources released.
     */
    public final void destroy() {

        // Call to doWork() might still be in progress
        setResult(TaskResult.canceled());

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        try {
            doDestroy();
        } catch (Exception e) {
            Logger.error(getClass().getName(), "Exception calling doDestroy() on task " + this.name + ": " + e.toString());
        }

        // Clean up after a brief delay
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The lock keeps this from interleaving with a listener notification in progress;
                // afterwards hasResult() returns false again and waitForResult() would block.
                synchronized (taskResultLock) {
                    // Prevent further notifications to listener
                    taskResult = null;
                    taskListener = null;
                }
            }
        }).start();
    }

    /**
     * Extending classes can override this method to release any resources allocated by the task.
     */
    protected void doDestroy() {
        // no implementation
    }

    protected long getTimeout() {
        return this.timeout;
    }

    protected boolean hasResult() {
        synchronized (taskResultLock) {
            return this.taskResult != null;
        }
    }

    @Override
    public Task2<T> run() {

        // Start executing our work in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Subclasses normally call setResult() themselves inside doWork(); if doWork()
                    // returns without doing so, only the timer produces a result.
                    doWork();
                } catch (AdException e) {
                    // Exceptions become a failed result, which is ignored if a result was already
                    // set.
                    AbstractTask.this.setResult(TaskResult.failed(e.getReason(), e.getMessage()));
                } catch (Throwable e) {
                    e.printStackTrace();
                    AbstractTask.this.setResult(TaskResult.failed(Reason.UNKNOWN, "Exception executing doWork() on task " + name + ": " + e.toString()));
                }
            }
        }).start();

        // Start the timeout timer
        if (timeoutTimer != null) {
            // Fires once after timeout milliseconds; with the default of 3000, a task whose
            // doWork() has set nothing by then ends as timed out.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setResult(TaskResult.timedOut(timeout));
                }
            }, this.timeout);
        }

        return this;
    }

    public void setResult(final TaskResult<T> taskResult) {

        synchronized (taskResultLock) {
            // Only the first call stores a result and notifies anyone; later calls, such as the
            // timer firing after a success, fall through silently.
            if (this.taskResult == null) {

                this.taskResult = taskResult;

                // The listener runs on its own thread, so listener code never runs on the thread
                // that called setResult(); that thread takes the lock, so it starts only after
                // this block exits.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (taskResultLock) {
                            try {
                                if (taskListener != null) {
                                    taskListener.onTaskResult(AbstractTask.this.taskResult);
                                }
                            } catch (Exception e) {
                                Logger.error(getClass().getName(), "Exception calling onTaskResult() on task " + name + ": " + e.toString());
                            }
                        }
                    }
                }).start();

                // Execute log statements to aid in debugging
                if (!taskResult.isOk()) {
                    switch (taskResult.getStatus()) {
                        case FAILED:
                            Logger.debug(getClass().getName(), "Task " + this.name + " did not complete with reason " + taskResult.getReason() + " and message " + taskResult.getMessage());
                            break;
                        case TIMED_OUT:
                            Logger.debug(getClass().getName(), "Task " + this.name + " timed out after " + this.timeout + " millis");
                            break;
                        default:
                            break;
                    }
                }

                // Wakes threads blocked in waitForResult() at once instead of after their next
                // polling interval.
                taskResultLock.notifyAll();
            }
        }
    }

    /**
     * Blocks with no upper bound of its own; the timer started by run() is what guarantees a
     * result arrives. Interrupts are printed and the wait continues.
     */
    public TaskResult<T> waitForResult() {

        TaskResult<T> result = null;

        synchronized (taskResultLock) {
            while (true) {
                if (taskResult != null) {
                    result = taskResult;
                    break;
                }

                try {
                    taskResultLock.wait(RESULT_POLLING_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Task implementations define their work here.
     */
    protected abstract void doWork() throws AdException;

    @Override
    public Task2<T> withListener(TaskListener taskListener) {
        // Must be set before the result arrives; a result set earlier is not delivered again.
        this.taskListener = taskListener;
        return this;
    }

    public Task2<T> withTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }
}
