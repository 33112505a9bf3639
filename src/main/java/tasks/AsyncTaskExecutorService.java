package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background task in the shape of android.os.AsyncTask: onPreExecute runs on the calling thread,
 * doInBackground on a worker thread, and onProgressUpdate and onPostExecute on the main thread.
 * After cancel() the result is dropped and onPostExecute is not called.
 */
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTaskExecutorService");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private Future<?> future;

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params params);

    public abstract void onPostExecute(Result result);

    public void onProgressUpdate(Progress... values) {
    }

    @SafeVarargs
    public final void publishProgress(Progress... values) {
        if (!cancelled) {
            handler.post(() -> onProgressUpdate(values));
        }
    }

    public void execute(Params params) {
        onPreExecute();
        future = EXECUTOR.submit(() -> {
            Result result = doInBackground(params);
            handler.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }
}
