// Stand-in for Play in-app review (com.google.android.play.core.review: ReviewManagerFactory,
// ReviewManager, ReviewInfo, ReviewException): requesting and launching the flow both complete
// successfully; no review sheet is drawn.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): ReviewManager = ReviewManager()
}

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Task.forResult(ReviewInfo())

    @Suppress("UNUSED_PARAMETER")
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> = Task.forResult(null)
}

class ReviewInfo internal constructor()

class ReviewException(message: String) : Exception(message)
