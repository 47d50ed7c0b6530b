// Stand-in for Play services' Task (Play services can't run here). The stand-ins settle every
// task when they make it; listeners still run later on the main looper, as on a phone.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    // rethrows the failure when it is an X; any other failure comes wrapped in a RuntimeException
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null)
            return result;
        if (type.isInstance(exception))
            throw type.cast(exception);
        throw new RuntimeException(exception);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        onMain(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null)
            onMain(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            onMain(() -> listener.onFailure(exception));
        return this;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
