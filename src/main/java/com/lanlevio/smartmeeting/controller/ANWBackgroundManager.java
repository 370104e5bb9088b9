/*
 * Watches how long the app stays in the background and escalates: a one-time notice after 3
 * seconds, a repeated warning after 120 seconds, and a disconnect through ANWController after 660
 * seconds. The single shared instance holds the start time, the context and the activity class
 * that notifications open, so init must run before the timer or any notification call.
 * startTimerBackground stamps the start time and posts a self-rescheduling check on a Handler, and
 * stopTimerBackground removes it. On each check, ANWController decides whether the app counts as
 * backgrounded and whether audio is active.
 */
package com.lanlevio.smartmeeting.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.Date;

public class ANWBackgroundManager {

	// **********************************************************************//
	// CONSTANTE //
	// **********************************************************************//
	private final static String TAG = "ANW_Background";

	// **********************************************************************//
	// VARIABLE //
	// **********************************************************************//
	private long onBackgroundTime = 0;
	private Class classToLaunch = null;
	/**
	 * Keeps the 3-second notice to a single showing; only init clears it, so stopping and
	 * restarting the timer does not.
	 */
	private boolean notificationAlreadySent = false;
	/**
	 * Null until init; the getString and getSystemService calls below need it.
	 */
	private Context context = null;
	// **********************************************************************//
	// SINGLETON PATTERN //
	// **********************************************************************//
	public final static ANWBackgroundManager getInstance = new ANWBackgroundManager();

	private ANWBackgroundManager()
	{

	}

	// **********************************************************************//
	// INIT //
	// **********************************************************************//
	public final void init(Context context, Class classToLaunch)
	{
		ANWDebug.log(TAG, "INIT");
		notificationAlreadySent = false;
		this.context = context;
		this.classToLaunch = classToLaunch;
	}

	// **********************************************************************//
	// TIMER BACKGROUND //
	// **********************************************************************//
	private Handler handlerBackground = new Handler();
	/**
	 * Elapsed time decides the next delay: 3 s while under 3 s of background, otherwise 60 s.
	 * Starting at 0 and backgrounded throughout, the first notice comes just after 3 s. Checks
	 * then run near 63 s and 123 s, where the warning starts and repeats each minute, and near 663
	 * s, which passes 660 s and disconnects.
	 */
	private Runnable runnableBackground = new Runnable() {
		public void run() {

			// Compute long of background
			long timeOfBackground = new Date().getTime() - onBackgroundTime;

			long delayBackground = 60000;

			boolean weConsiderApplicationInBackground = ANWController.getInstance().weConsiderApplicationInBackground();

			ANWDebug.log(TAG, "Check if application is in background : " + weConsiderApplicationInBackground);

			// When not backgrounded, nothing is shown, the start time is kept and the check
			// repeats after 60 s.
			if (weConsiderApplicationInBackground) {
				
				
				// If audio is actif, we have to reset time
				boolean audioIsActif = ANWController.getInstance().audioIsActif();

				// If application in background for more than 660 seconds, the
				// application is disconnect

				if (timeOfBackground > 660000) {
					ANWDebug.log(TAG, "Application in background since 660 seconds, disconnect user");
					ANWController.getInstance().disconnectBecauseBackground();
					// Returning skips the repost, so the loop ends after disconnecting.
					return;

				} else if (timeOfBackground > 120000) {
					// If application in background for more than 120 seconds,
					// notification to user is send

					ANWDebug.log(TAG, "Application in background since 120 seconds, send second notification");

					// Send notification for warning background
					String tickerText = context.getString(R.string.warning_background);
					// Unlike the first notice, this one is reissued on every minute check past 120
					// s.
					showNotification(tickerText);

				} else if (timeOfBackground > 3000) {

					// If application is in background since more than 3
					// seconds, notification is send once
					if (!notificationAlreadySent) {
						notificationAlreadySent = true;
						ANWDebug.log(TAG, "Application in background since 3 seconds, send first notification");
						String tickerText = context.getString(R.string.notification_permanent);
						showNotification(tickerText);

					}
					// Playing audio pushes the start to now, keeping elapsed time under about a
					// minute, so the warning and disconnect stages are not reached.
					if (audioIsActif)
						onBackgroundTime = new Date().getTime();

				} else {
					// Before 3 seconds, timer is relaunched each 3 seconds
					delayBackground = 3000;
				}
			}

			// Otherwise, check again each minute

			handlerBackground.postDelayed(runnableBackground, delayBackground);
		}
	};

	public final void startTimerBackground() {
		ANWDebug.log(TAG, "START TIMER");
		// Clearing first keeps a single chain of checks if start is called twice.
		handlerBackground.removeCallbacks(runnableBackground);
		onBackgroundTime = new Date().getTime();
		handlerBackground.post(runnableBackground);
	}

	public final void stopTimerBackground() {
		ANWDebug.log(TAG, "STOP TIMER");
		handlerBackground.removeCallbacks(runnableBackground);
	}

	// **********************************************************************//
	// showNotification //
	// **********************************************************************//
	public final void showNotification(String tickerText) {
		ANWDebug.log(TAG, "showNotification");
		// notify here and cancel below both use id 0, so each notice replaces the one shown and
		// cancelNotification removes it.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = tickerText;
		Intent notificationIntent = new Intent(context, classToLaunch);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, context.getText(R.string.app_name), notification.tickerText, contentIntent);
		mNotificationManager.notify(0, notification);
	}

	public final void cancelNotification() {
		ANWDebug.log(TAG, "cancelNotification");
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
	}

}
