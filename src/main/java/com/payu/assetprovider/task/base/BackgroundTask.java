/*
 * Runs one background job per instance on the instance's own single-thread executor and marks the
 * task finished on the main thread. execute stores the parameters in the WorkerCallable, moves
 * status from PENDING to RUNNING and submits the FutureTask. The worker then calls doInBackground,
 * and postResult posts finish to the main Looper, which sets status to FINISHED. The invoked flag
 * lets the FutureTask's done() post a result only when the worker never ran, so finish is posted
 * once in either case. Each instance can be executed only once.
 */
package com.payu.assetprovider.task.base;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.payu.assetprovider.task.ImageDownloadTask;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED;
    }

    public final WorkerCallable worker;
    public final FutureTask future;

    /**
     * Volatile because execute writes it on the caller's thread, the worker writes RUNNING on the
     * executor thread and finish writes FINISHED on the main thread.
     */
    public volatile TaskStatus status = TaskStatus.PENDING;

    public final AtomicBoolean failed = new AtomicBoolean();
    /**
     * The worker sets this as its first action, and done() checks it to avoid posting a second
     * result.
     */
    public final AtomicBoolean invoked = new AtomicBoolean();

    public final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BackgroundTask() {
        this(null);
    }

    public BackgroundTask(Looper callbackLooper) {

        this.worker = new WorkerCallable() {

            public Object call() throws MalformedURLException {

                invoked.set(true);

                Object result = null;
                if (Thread.currentThread().isAlive()) {
                    try {
                        status = TaskStatus.RUNNING;
                        // Because of this cast only ImageDownloadTask subclasses can run; any
                        // other subclass throws ClassCastException here, which is caught below,
                        // recorded and rethrown.
                        result = ((ImageDownloadTask) BackgroundTask.this).doInBackground((String[]) this.params);
                        Binder.flushPendingCommands();
                    } catch (Throwable tr) {
                        failed.set(true);
                        throw tr;
                    }
                    finally {
                        // Runs even when doInBackground throws, so status still reaches FINISHED
                        // after a failure.
                        postResult(result);
                    }
                }

                return result;
            }
        };

        this.future = new FutureTask(worker) {
            @SuppressWarnings("unchecked")
            @Override
            public void done() {
                try {
                    Object result = get();
                    if (!invoked.get()) {
                        postResult(result);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (ExecutionException e) {
                    // A worker failure surfaces here on the executor thread, wrapped with its
                    // original cause.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    if (!invoked.get()) {
                        postResult(null);
                    }
                }
            }
        };
    }

    public final BackgroundTask execute(Object... params) {
        // For example, a second execute call after the first one finished finds FINISHED and
        // throws, and a call made while the job runs finds RUNNING.
        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                                + "(a task can be executed only once)");
            }
        }
        status = TaskStatus.RUNNING;
        worker.params = params;
        serialExecutor.execute(future);
        // The one job is queued, so the executor's thread ends once it has run.
        serialExecutor.shutdown();
        return this;
    }

    private void finish(Object result) {
        status = TaskStatus.FINISHED;
    }

    public static abstract class WorkerCallable implements Callable {
        public Object[] params;
    }

    public final void postResult(final Object result) {
        mainHandler.post(() -> finish(result));
    }
}
