/*
 * Tests the moderator's action bar buttons and the conference settings dialog while phones and
 * recording are driven through the stub's /stub/ endpoints. Each test first joins conference 1234
 * as moderator Max and clears the call prompt; some then add a participant through plain HTTP
 * whose pull stream shows which statements the server pushed.
 */
package com.lanrotor.anywhere.view;

import static com.lanrotor.anywhere.Meeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ImageView;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.Peer;
import com.lanrotor.anywhere.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The moderator's action bar (mute all, hold all, lock, recording) and the
 * conference settings, against the stand-in and its audio bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeratorControlsTest {

	/**
	 * Closed in close(); it stays null if the Meeting constructor throws.
	 */
	private Meeting meeting;
	/**
	 * Always meeting.device, kept separately only to shorten the calls.
	 */
	private Device device;

	@After
	public void close() {
		if (meeting != null)
			meeting.close();
	}

	/** Joins conference 1234 as its moderator and closes the "join the call" prompt that follows. */
	private void joinAsModerator(boolean tablet) throws Exception {
		meeting = new Meeting(tablet);
		device = meeting.device;
		meeting.join("Max", "1234", "1111");
		// The prompt appears asynchronously, so the center-button tap waits until the popup is on
		// top; otherwise it would hit the main screen.
		assertTrue(device.waitUntil(() -> device.top() instanceof ANWPopupActivity, 15));
		device.tap("dialog_layout_button_center");
	}

	private String control(String name, String query) throws Exception {
		// A fresh Peer calls the stub's control surface with conference 1234 fixed; the trimmed
		// body is either a user id in digits or a refusal text such as "the conference is locked".
		return new Peer(meeting.server()).call("GET", "/stub/" + name + "?conference=1234&" + query, null).trim();
	}

	/** Another participant, whose pull has taken its first round. */
	private Peer participant() throws Exception {
		Peer ann = Peer.join(meeting.server(), "Ann", "1234", "2222");
		// Ann's stream has had one pull, so the later pulls carry what happens after she joined.
		ann.call("GET", "/action.pull", null);
		return ann;
	}

	/** Whether the statement comes to the participant within a few pull rounds (the app's requests are asynchronous). */
	private static boolean pulls(Peer peer, String statement) throws Exception {
		// Concatenates up to three pull bodies and stops as soon as the statement appears; a
		// statement in the second round costs two calls.
		String seen = "";
		for (int round = 0; round < 3 && !seen.contains(statement); round++)
			seen += peer.call("GET", "/action.pull", null);
		return seen.contains(statement);
	}

	private boolean selected(String id) {
		return device.find(id).isSelected();
	}

	@Test
	public void muteAllAndHoldAll() throws Exception {
		joinAsModerator(false);
		// On the smartphone main screen the action bar layout is GONE, yet its buttons are still
		// found and tapped by id below.
		assertEquals(View.GONE, device.activity(ANWMainActivity.class).findViewById(R.id.main_layout_actionbar).getVisibility());
		// %2B is the URL-encoded "+", so the phone number arrives as +33612345678.
		control("call", "name=Bob&phone=%2B33612345678");
		assertTrue(meeting.shows("participant_row_name: Bob"));
		device.tap("action_bar_mute_all_layout");
		assertTrue(device.waitUntil(() -> selected("action_bar_mute_all_layout"), 15));
		ListView list = (ListView) device.find("attendees_participant_list");
		// Row 0 is Max's own row, so Bob's phone is child 1.
		ImageView bob = (ImageView) list.getChildAt(1).findViewById(R.id.participant_row_icon);
		assertEquals(R.drawable.participant_panel_mute, shadowOf(bob.getDrawable()).getCreatedFromResId());
		device.tap("action_bar_hold_all_layout");
		assertTrue(device.waitUntil(() -> selected("action_bar_hold_all_layout"), 15));
		// Unmuting everyone leaves hold-all selected: the two states are toggled independently.
		device.tap("action_bar_mute_all_layout");
		assertTrue(device.waitUntil(() -> !selected("action_bar_mute_all_layout"), 15));
		assertTrue(selected("action_bar_hold_all_layout"));
	}

	@Test
	public void lockedConferenceRefusesNewPhones() throws Exception {
		joinAsModerator(true);
		control("call", "name=Bob&phone=%2B33612345678");
		assertTrue(meeting.shows("participant_row_name: Bob"));
		device.tap("action_bar_lock_layout");
		assertTrue(device.waitUntil(() -> selected("action_bar_lock_layout"), 15));
		// While the conference is locked, the stub refuses the new phone with text; after
		// unlocking, it returns Dan's numeric id.
		assertEquals("the conference is locked", control("call", "name=Dan&phone=%2B4420000000"));
		device.tap("action_bar_lock_layout");
		assertTrue(device.waitUntil(() -> !selected("action_bar_lock_layout"), 15));
		assertTrue(control("call", "name=Dan&phone=%2B4420000000").matches("\\d+"));
	}

	@Test
	public void audioOnlyRecordingIsOfferedThenPausedAndResumed() throws Exception {
		joinAsModerator(false);
		Peer ann = participant();
		control("call", "name=Bob&phone=%2B33612345678");
		control("record", "state=start");
		// A recording started on the server asks the moderator first, and the right button
		// accepts.
		assertTrue(meeting.shows(text(R.string.dialog_recording_message)));
		device.tap("dialog_layout_button_right");
		// Ann is told about the recording with an aR(1,3,...) statement.
		assertTrue(pulls(ann, "aR(1,3,"));
		assertTrue(device.waitUntil(() -> selected("action_bar_rec_layout"), 15));
		control("record", "state=pause");
		assertTrue(device.waitUntil(() -> text(R.string.recording_paused).equals(ShadowToast.getTextOfLatestToast()), 15));
		control("record", "state=resume");
		assertTrue(device.waitUntil(() -> text(R.string.recording_resumed).equals(ShadowToast.getTextOfLatestToast()), 15));
		device.tap("action_bar_rec_layout");
		assertTrue(device.waitUntil(() -> !selected("action_bar_rec_layout"), 15));
	}

	@Test
	public void settingsShowTheRightsAndOkAppliesThemToAll() throws Exception {
		joinAsModerator(false);
		Peer ann = participant();
		device.tap("top_bar_conference");
		// The private-messages box becomes checked only when the conference's current rights have
		// loaded.
		assertTrue(device.waitUntil(() -> ((CheckBox) device.find("checkBoxPrivateMessages")).isChecked(), 15));
		device.tap("checkBoxPrivateMessages");
		device.tap("checkBoxListAttendees");
		// OK closes the dialog and sends the changed rights to every participant.
		device.tap("dialog_layout_button_right");
		assertFalse(device.top() instanceof ANWPopupActivity);
		// Public chat, to moderators and to presenters (1+4+8); content list and thumbnails (2+8).
		assertTrue(pulls(ann, "mR(0,0,13,0,10,-1,0,-1,-1,-1,0,false, '-1',false);"));
		device.tap("top_bar_conference");
		// Reopening the dialog shows the rights as saved, with both boxes unchecked.
		assertTrue(meeting.shows("checkBoxListAttendees: [ ]"));
		assertFalse(((CheckBox) device.find("checkBoxPrivateMessages")).isChecked());
	}
}
