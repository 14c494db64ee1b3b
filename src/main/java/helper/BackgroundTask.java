/*
 * Runs each task through execute. onPreExecute runs on the calling thread, doInBackground on a
 * shared pool thread, and onPostExecute is posted back to the main looper. Meanwhile status moves
 * from PENDING to RUNNING to FINISHED.
 */
package helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on the
 * main thread. A task cancelled in onPreExecute doesn't run, and a cancelled task gets no
 * onPostExecute.
 */
public abstract class BackgroundTask<P, Pr, R> {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    /**
     * One cached pool serves all tasks. It reuses idle threads and makes new ones as needed, so
     * separate tasks run side by side rather than in turn.
     */
    static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    volatile TaskStatus status = TaskStatus.PENDING;
    volatile boolean cancelled;

    @SafeVarargs
    public final void execute(final P... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        // A cancel made inside onPreExecute ends the task at once as FINISHED, and no worker is
        // used.
        if (cancelled) {
            status = TaskStatus.FINISHED;
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            final R result = doInBackground(params);
            main.post(() -> {
                try {
                    if (!cancelled) {
                        onPostExecute(result);
                    }
                } finally {
                    // Set in finally, so status reaches FINISHED even when the task was cancelled
                    // or onPostExecute throws.
                    status = TaskStatus.FINISHED;
                }
            });
        });
    }

    /**
     * Only sets the flag, whatever the argument, and always returns true. A running doInBackground
     * runs to its end, and only its onPostExecute is skipped.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }

    public final TaskStatus getStatus() {
        return status;
    }

    public void onPreExecute() {
    }

    public abstract R doInBackground(P... params);

    public void onPostExecute(R result) {
    }

    public void onProgressUpdate(Pr... values) {
    }
}
