/*
 * Callbacks ANWShareView forwards after its own swipe, move and zoom handling.
 */
package com.lanlevio.smartmeeting.view;

import com.lanlevio.smartmeeting.view.extentions.ANWTouchImageView;

public interface ANWShareViewListener {
	void onSwipe(ANWTouchImageView.DIRECTION direction);
	void onMove();
	void onZoom();
}
