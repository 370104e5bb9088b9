/*
 * Gesture callbacks that ANWShareView fires after handling its own swipe, move or zoom.
 */
package com.lanrotor.anywhere.view;

import com.lanrotor.anywhere.view.extentions.ANWTouchImageView;

public interface ANWShareViewListener {
	public void onSwipe(ANWTouchImageView.DIRECTION directionType);
	public void onMove();
	public void onZoom();
}
