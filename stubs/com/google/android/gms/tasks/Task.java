// Stand-in for Google Play services' Task: a finished result or failure, whose listeners are told
// later on the main looper, as the real services answer asynchronously.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * A failed task throws IllegalStateException here, not the library's
     * RuntimeExecutionException.
     */
    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Exception getException() {
        return exception;
    }

    /**
     * The stub ignores the activity, while Play services removes the listener when that activity
     * stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        handler.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        handler.post(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        handler.post(() -> {
            if (!isSuccessful()) listener.onFailure(exception);
        });
        return this;
    }
}
