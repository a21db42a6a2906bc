package com.talmelin.pixelart.lib.ux_color;

/**
 * Notified when the view's scale changes.
 */
public interface MyScaleListener {
	/**
	 * Called after each pinch scale step, not for scaleToMax or scaleToMin.
	 */
	void onScale();
}
