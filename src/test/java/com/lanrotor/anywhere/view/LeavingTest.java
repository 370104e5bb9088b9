/*
 * Checks the ways a joined app leaves its conference and returns to login: the exit dialog, a
 * moderator disconnecting everyone, the conference ended by the server, the background timeout
 * with its notification, and the crash handler chain. Peers in the same conference read the
 * server's pull answers to confirm who has left. Background tests move ANWBackgroundManager's
 * start time back by reflection and run the main looper forward, so the checks due in that span
 * run without real waiting.
 */
package com.lanrotor.anywhere.view;

import static com.lanrotor.anywhere.Meeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.Peer;
import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWBackgroundManager;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.view.smartphone.ANWChatActivitySP;
import com.lanrotor.anywhere.view.smartphone.ANWLoginActivitySP;
import com.lanrotor.anywhere.view.tablet.ANWLoginActivityTB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Exit, the session closed by the server, the background timeout, the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

	/**
	 * Each test assigns this; it stays null when a test throws before building its Meeting.
	 */
	private Meeting meeting;

	@After
	public void close() {
		if (meeting != null)
			meeting.close();
	}

	private static String notice() {
		NotificationManager manager = (NotificationManager) Device.context().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Text of the most recently posted notification, or "" when none is posted.
		return all.isEmpty() ? "" : String.valueOf(all.get(all.size() - 1).extras.get(Notification.EXTRA_TEXT));
	}

	private boolean loginShows(double seconds) {
		// Either login activity counts, so phone and tablet tests share this wait.
		return meeting.device.waitUntil(() -> meeting.device.top() instanceof ANWLoginActivitySP
				|| meeting.device.top() instanceof ANWLoginActivityTB, seconds);
	}

	/** Joins and waits for the first pull round, which tells the app who it is. */
	private void join(String name, String conference, String pin) {
		meeting.join(name, conference, pin);
		assertTrue(meeting.shows("participant_row_name: " + name + " (you)"));
	}

	/** A moderator (a Peer) is in conference 5678 and Ann joins it as a participant. */
	private Peer moderatorThenAnn() throws Exception {
		meeting = new Meeting(false);
		// Max joins first as a Peer so conference 5678 has a moderator when Ann comes in.
		Peer max = Peer.join(meeting.server(), "Max", "5678", "3333");
		join("Ann", "5678", "4444");
		return max;
	}

	/**
	 * The wall clock that the background check reads (new Date()) jumps ahead by the given time,
	 * and the looper's clock with it, so that the checks due meanwhile run.
	 */
	private void clockJumps(long seconds) throws Exception {
		// onBackgroundTime holds the time, in milliseconds, when the app went to the background;
		// moving it back by seconds * 1000, 120000 for two minutes, makes that much time appear to
		// have passed.
		Field start = ANWBackgroundManager.class.getDeclaredField("onBackgroundTime");
		start.setAccessible(true);
		start.setLong(ANWBackgroundManager.getInstance, start.getLong(ANWBackgroundManager.getInstance) - seconds * 1000);
		// Idling the main looper by the same span runs the checks that were scheduled in it.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		// A short wait lets the app act on what those checks did.
		meeting.device.waitFor(0.2);
	}

	@Test
	public void participantExitsFromTheTopBar() throws Exception {
		Peer max = moderatorThenAnn();
		meeting.device.tap("top_bar_exit");
		assertEquals(text(R.string.dialog_confirm_exit_title), meeting.shown("dialog_title"));
		// A participant's exit dialog has no disconnect-all option.
		assertFalse("disconnect all is for moderators", meeting.visible("dialog_exit_disconnect_all"));
		meeting.device.tap("dialog_layout_button_right");
		assertTrue(loginShows(10));
		assertEquals(text(R.string.session_close), ShadowToast.getTextOfLatestToast());
		String round = max.call("GET", "/action.pull", null);
		// Max's next pull must carry neither Ann nor a closesession statement: Ann's exit ended
		// only her own session.
		assertFalse("Ann has left, the moderator stays", round.contains("Ann") || round.contains("closesession"));
	}

	@Test
	public void moderatorDisconnectsEveryoneFromTheBackKeyOnTheTablet() throws Exception {
		meeting = new Meeting(true);
		join("Max", "5678", "3333");
		Peer bob = Peer.join(meeting.server(), "Bob", "5678", "4444");
		// The back key opens the same exit dialog, where the moderator also gets disconnect-all.
		meeting.device.back();
		meeting.device.tap("dialog_exit_disconnect_all");
		meeting.device.tap("dialog_layout_button_right");
		assertTrue(loginShows(10));
		// Bob's next pull carries the statement that closes his session.
		assertTrue(bob.call("GET", "/action.pull", null).contains("parent.main.closesession(true);"));
	}

	@Test
	public void endOfTheConferenceClosesTheChatAndMainScreens() throws Exception {
		Peer max = moderatorThenAnn();
		meeting.device.tap("tab_bar_layout_chat");
		meeting.device.item("chat_list", 0);
		assertTrue(meeting.device.top() instanceof ANWChatActivitySP);
		// The stub ends conference 5678 while the chat screen is on top.
		max.call("GET", "/stub/end?conference=5678", null);
		assertTrue(loginShows(10));
		assertEquals(text(R.string.session_close), ShadowToast.getTextOfLatestToast());
		// No chat activity is left once the login screen shows.
		assertEquals(null, meeting.device.activity(ANWChatActivitySP.class));
	}

	@Test
	public void backgroundNoticeBringsTheMainScreenBack() throws Exception {
		moderatorThenAnn();
		Activity main = meeting.device.top();
		// Home sends the app to the background, which posts the permanent notification.
		meeting.device.home();
		assertTrue(meeting.device.waitUntil(() -> text(R.string.notification_permanent).equals(notice()), 15));
		// Tapping the notification brings back the same main activity instance, not a new one.
		meeting.device.notification();
		assertSame(main, meeting.device.top());
		// Three minutes later the notice is still the permanent one, because coming back to the
		// front stopped the check.
		clockJumps(3 * 60);
		assertEquals("back in front, the check has stopped", text(R.string.notification_permanent), notice());
	}

	@Test
	public void backgroundWarnsAfterTwoMinutesAndLeavesAfterEleven() throws Exception {
		Peer max = moderatorThenAnn();
		meeting.device.home();
		assertTrue(meeting.device.waitUntil(() -> text(R.string.notification_permanent).equals(notice()), 15));
		// At two minutes in the background the notice turns into the warning.
		clockJumps(2 * 60);
		assertEquals(text(R.string.warning_background), notice());
		// Nine more minutes, eleven in all, and the app leaves the conference.
		clockJumps(9 * 60);
		assertTrue(loginShows(10));
		assertFalse("Ann has left", max.call("GET", "/action.pull", null).contains("Ann"));
	}

	@Test
	public void ownAudioKeepsTheAppInTheBackgroundConnected() throws Exception {
		moderatorThenAnn();
		// Ann's own user is given a phone, so she counts as being in the audio conference.
		ANWConference.getInstance().getUser(ANWConference.getInstance().getMyWebUserID(), false).setPhone("+33 6 00 00 00 01");
		meeting.device.home();
		assertTrue(meeting.device.waitUntil(() -> text(R.string.notification_permanent).equals(notice()), 15));
		// Twelve one-minute jumps pass the eleven-minute limit, yet the notice stays the permanent
		// one and the app stays connected.
		for (int minute = 0; minute < 12; minute++)
			clockJumps(60);
		assertEquals(text(R.string.notification_permanent), notice());
		// Resuming shows the main screen again.
		meeting.device.resume();
		assertTrue(meeting.device.top() instanceof ANWMainActivity);
	}

	@Test
	public void crashIsLoggedOnceAndHandedToThePreviousHandler() throws Exception {
		List<Throwable> handed = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Records every crash that reaches the handler installed before the app's.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		try {
			moderatorThenAnn();
			// A second main screen installs its handler over the first one's.
			meeting.device.tap("top_bar_exit");
			meeting.device.tap("dialog_layout_button_right");
			assertTrue(loginShows(10));
			join("Ann", "5678", "4444");
			IllegalStateException crash = new IllegalStateException("boom");
			Thread crashing = new Thread(() -> {
				throw crash;
			});
			crashing.start();
			crashing.join();
			// The crash reaches the earlier handler exactly once, even though two main screens
			// installed handlers.
			assertEquals(List.of(crash), handed);
			// The app logs the crash once under its handler's tag.
			assertEquals(1, ShadowLog.getLogsForTag("ANWUncaughtExceptionHandler").stream().filter(log -> log.msg.contains("boom")).count());
		} finally {
			// The JVM-wide default handler is restored even when an assertion fails, so later
			// tests run with the usual one.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
