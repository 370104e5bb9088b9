/*
 * Runs a self-rescheduling check on a main-thread Handler while the app is in the background,
 * escalating from notifications to a forced disconnect. init must supply the Context and the
 * activity class before any timer or notification call, since both are read without null checks.
 * startTimerBackground records the start time and posts the Runnable. The Runnable then reposts
 * itself until stopTimerBackground removes it or the disconnect branch returns. Both notification
 * methods use id 0, so each new notification replaces the one shown and cancelNotification clears
 * it.
 */
package com.lanrotor.anywhere.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.util.ANWDebug;

import java.util.Date;

/**
 * Manages the timer running while the application is in background and the related notifications
 */
public class ANWBackgroundManager {

	private static final String TAG = "ANW_Background";

	/**
	 * Single shared instance; the constructor is private, so all state below is process-wide.
	 */
	public static final ANWBackgroundManager getInstance = new ANWBackgroundManager();

	private long onBackgroundTime = 0;
	/**
	 * Cleared only by init, so the first notification fires at most once per init, across several
	 * timer starts.
	 */
	private boolean notificationAlreadySent = false;
	private Handler handlerBackground = new Handler();
	private Context context;

	private Class classToLaunch;

	private ANWBackgroundManager( ) {

	}

	public final void init( Context context, Class classToLaunch ) {

		ANWDebug.log(TAG, "INIT");

		this.notificationAlreadySent = false;
		this.context = context;
		this.classToLaunch = classToLaunch;
	}

	public final void startTimerBackground( ) {

		ANWDebug.log(TAG, "START TIMER");

		// Removing pending posts first keeps a repeated start from running two check chains at
		// once.
		handlerBackground.removeCallbacks(runnableBackground);

		this.onBackgroundTime = new Date().getTime();
		handlerBackground.post( runnableBackground );
	}

	public final void stopTimerBackground( ) {

		ANWDebug.log(TAG, "STOP TIMER");
		handlerBackground.removeCallbacks(runnableBackground);
	}

	private Runnable runnableBackground = new Runnable() {

		@Override
		public void run() {

			// Default recheck interval, used both when the app is not in background and after any
			// notification step.
			long delay = 60 * 1000;
			long millis = new Date().getTime() - onBackgroundTime;

			boolean isBackground = ANWController.getInstance().weConsiderApplicationInBackground();
			ANWDebug.log(TAG, "Check if application is in background : " + isBackground);

			if( isBackground ) {

				boolean audioIsActif = ANWController.getInstance().audioIsActif();

				// Thresholds are tested from largest to smallest so only one branch runs: after
				// 660000 ms disconnect, after 120000 ms repeat the warning every minute, after
				// 3000 ms send the first notice.
				if( millis > 11 * 60 * 1000 ) {
					// disconnect
					ANWDebug.log(TAG, "Application in background since 660 seconds, disconnect user");
					ANWController.getInstance().disconnectBecauseBackground();
					// Returning without reposting ends the chain for good until
					// startTimerBackground is called again.
					return;

				} else if( millis > 2 * 60 * 1000 ) {
					// Notification 2 ( 2 minutes )
					ANWDebug.log(TAG, "Application in background since 120 seconds, send second notification");
					showNotification(context.getString(R.string.warning_background));

				} else if( millis > 3 * 1000 ) {
					// Notification 1 ( 3 seconds )

					if( !notificationAlreadySent ) {
						notificationAlreadySent = true;
						ANWDebug.log(TAG, "Application in background since 3 seconds, send first notification");
						showNotification(context.getString(R.string.notification_permanent));
					}

					// Moving the start time to now keeps elapsed time near zero, so with audio
					// active the warning and disconnect stages are never reached.
					if( audioIsActif ) {
						// Forcing to reset onBackgroundTime when audio is active
						onBackgroundTime = new Date().getTime(); 
					}

				} else {
					// check again in 3 seconds
					delay = 3 * 1000;
				}
			}

			// Also reached when the app is not in background, so the check keeps polling every 60
			// seconds.
			handlerBackground.postDelayed(runnableBackground,delay);
		}
	};

	public final void showNotification(String message) {

		ANWDebug.log(TAG, "showNotification");

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = message;

		Intent notificationIntent = new Intent(context, classToLaunch);
		// Request code and flags are 0, so repeated calls reuse the same PendingIntent for
		// classToLaunch.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, context.getText(R.string.app_name), notification.tickerText, contentIntent);
		notificationManager.notify(0, notification);
	}

	public final void cancelNotification(){

		ANWDebug.log(TAG, "cancelNotification");

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
	}
}
