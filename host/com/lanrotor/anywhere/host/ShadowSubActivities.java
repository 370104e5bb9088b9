package com.lanrotor.anywhere.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's part of Activity.finishActivity(requestCode), which Robolectric leaves undone: the
 * host finishes the activity that this one started for that result (robolectric.properties names
 * this shadow).
 */
@Implements(Activity.class)
public class ShadowSubActivities extends ShadowActivity {

	@Implementation
	protected void finishActivity(int requestCode) {
		Device.finishRequested(realActivity, requestCode);
	}
}
