// Stand-in for Play Core's Task: a finished result, whose listeners are told later on the main
// looper, as the Play Store answers asynchronously.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ResultT result;
    private final boolean successful;

    public Task(ResultT result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public ResultT getResult() {
        // Returns the result even on failure, unlike Play Core, which throws.
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        handler.post(() -> listener.onComplete(this));
        return this;
    }
}
