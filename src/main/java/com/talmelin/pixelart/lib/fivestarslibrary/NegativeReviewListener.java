/*
 * Single-method callback that receives a star count as an int.
 */
package com.talmelin.pixelart.lib.fivestarslibrary;

public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
