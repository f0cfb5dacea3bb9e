// Stand-in for Play In-App Review's ReviewInfo: the token a review request grants for one launch.
package com.google.android.play.core.review;

public class ReviewInfo {
}
