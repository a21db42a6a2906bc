/*
 * Single-method callback that is handed the number of stars as an int.
 */
package com.talmelin.pixelart.lib.fivestarslibrary;

public interface ReviewListener {
    void onReview(int stars);
}
