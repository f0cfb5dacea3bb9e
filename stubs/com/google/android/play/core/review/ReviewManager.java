// Stand-in for Play In-App Review's ReviewManager: the request is granted and the launched flow
// finishes at once (no review card is shown, as Play may also decide).
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<ReviewInfo>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("ReviewManager", "review flow launched");
        return new Task<Void>(null, null);
    }
}
