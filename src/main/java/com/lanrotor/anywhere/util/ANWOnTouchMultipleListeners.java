/*
 * Fans one touch event out to a list of touch listeners, so several can share the single touch
 * listener slot of a view. Listeners are called in the order they were added, and duplicates are
 * kept.
 */
package com.lanrotor.anywhere.util;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ANWOnTouchMultipleListeners
		implements View.OnTouchListener {
	private List<View.OnTouchListener> ordersListeners = new ArrayList<View.OnTouchListener>();

	public void clean() {

		ordersListeners.clear();
	}

	public void addListener(View.OnTouchListener newListener) {

		ordersListeners.add(newListener);
	}

	public void removeListener(View.OnTouchListener newListener) {

		ordersListeners.remove(newListener);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		boolean bReturnValue = false;
		for (View.OnTouchListener ordersListenerOfList : this.ordersListeners) {
			// The listener is called before the || test, so every listener sees the event even
			// after an earlier one consumed it; the result is true when any of them returned true.
			if (ordersListenerOfList
					.onTouch(
							view,
							motionEvent)
					||
					bReturnValue) {

				bReturnValue = true;
			}
		}
		return bReturnValue;
	}
}
