// Stand-in for Play In-App Review's ReviewManager, in place of the Play Store's review service: the
// request succeeds with a ReviewInfo, and the launched flow completes without telling whether a
// review was left, as the real API does.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), true);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Only logs; the real flow may show the review dialog.
        Log.i("ReviewManager", "review flow for " + context.getPackageName());
        return new Task<>(null, true);
    }
}
