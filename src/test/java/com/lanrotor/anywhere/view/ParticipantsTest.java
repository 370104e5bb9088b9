/*
 * Tests the participant list and the per-participant panel, which is a popup on the smartphone and
 * an inline panel on the tablet. Phones are added, made to speak and hung up through the stub's
 * /stub/ endpoints, and other web participants join through Peer, so the app only reacts to what
 * the server reports. Rows are addressed by position, in join order: the device's own user first,
 * then others as they arrive. Each test checks the list's rows, their status icons and the panel's
 * buttons and labels.
 */
package com.lanrotor.anywhere.view;

import static com.lanrotor.anywhere.Meeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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
 * The participant list, the participant's panel (SP popup, TB inline panel) and
 * what a moderator does there, with phones driven through the stand-in's control surface.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {

	/**
	 * Closed in close(); it stays null if the Meeting constructor throws.
	 */
	private Meeting meeting;
	private Device device;

	@After
	public void close() {
		if (meeting != null)
			meeting.close();
	}

	/** Joins conference 1234 and closes the "join the call" prompt that follows. */
	private void join(boolean tablet, String name, String pin) throws Exception {
		meeting = new Meeting(tablet);
		device = meeting.device;
		meeting.join(name, "1234", pin);
		// Waits for the popup before tapping its center button, since the prompt arrives
		// asynchronously.
		assertTrue(device.waitUntil(() -> device.top() instanceof ANWPopupActivity, 15));
		device.tap("dialog_layout_button_center");
	}

	private String control(String name, String query) throws Exception {
		// The trimmed body is the stub's answer, for a call the new user's id, which later speak
		// and hangup requests pass back.
		return new Peer(meeting.server()).call("GET", "/stub/" + name + "?conference=1234&" + query, null).trim();
	}

	/** The status icon of the list's row. */
	private Drawable icon(int row) {
		// ListView.getChildAt counts only the children on screen, so the row index matches the
		// list position only while no row is scrolled off.
		ListView list = (ListView) device.find("attendees_participant_list");
		return ((ImageView) list.getChildAt(row).findViewById(R.id.participant_row_icon)).getDrawable();
	}

	@Test
	public void listFollowsJoinsSpeakingAndLeaves() throws Exception {
		join(false, "Max", "1111");
		Peer.join(meeting.server(), "Ann", "1234", "2222");
		String bob = control("call", "name=Bob&phone=%2B33612345678");
		// The phone takes row 2, after Max and Ann, and shows its number in place of a web user's
		// details.
		assertTrue(meeting.shows("attendees_participant_list[2] participant_row_phone: +33612345678"));
		String list = device.show();
		// The moderator's status line comes right after his own name line.
		assertTrue(list.contains("attendees_participant_list[0] participant_row_name: Max (you)\n"
				+ "  attendees_participant_list[0] participant_row_status: " + text(R.string.moderator)));
		// The trailing newline pins the exact name "Ann", without a "(you)" suffix.
		assertTrue(list.contains("attendees_participant_list[1] participant_row_name: Ann\n"));
		control("speak", "user=" + bob + "&talking=true");
		// A speaking participant's icon becomes an AnimationDrawable.
		assertTrue(device.waitUntil(() -> icon(2) instanceof AnimationDrawable, 15));
		control("hangup", "user=" + bob);
		// Hanging up removes Bob's row, leaving Max and Ann.
		assertTrue(meeting.shows("attendees_participant_list: 2 rows"));
	}

	@Test
	public void participantOpensOnlyHisOwnPanel() throws Exception {
		meeting = new Meeting(false);
		device = meeting.device;
		// Max joins first over HTTP, so Ann in the app is a plain participant in row 0 and Max is
		// in row 1.
		Peer.join(meeting.server(), "Max", "1234", "1111");
		meeting.join("Ann", "1234", "2222");
		assertTrue(device.waitUntil(() -> device.top() instanceof ANWPopupActivity, 15));
		device.tap("dialog_layout_button_center");
		assertTrue(meeting.shows("attendees_participant_list[1] participant_row_name: Max"));
		device.item("attendees_participant_list", 1);
		// A participant tapping someone else's row gets a toast and no panel.
		assertEquals(text(R.string.available_only_moderator), ShadowToast.getTextOfLatestToast());
		assertFalse(device.top() instanceof ANWPopupActivity);
		device.item("attendees_participant_list", 0);
		assertEquals("Ann", meeting.shown("dialog_participant_layout_title_username"));
		// The sync text is the resource string with %1$s filled by six digits followed by "#",
		// e.g. "123456#".
		assertTrue(meeting.shown("participant_panel_text_sync").matches(text(R.string.participant_sync).replace("%1$s", "\\d{6}#")));
		// A participant can't mute herself from her own panel.
		assertFalse(device.find("participant_panel_layout_action_mute").isEnabled());
	}

	@Test
	public void moderatorMutesAPhone() throws Exception {
		join(false, "Max", "1111");
		control("call", "name=Bob&phone=%2B33612345678");
		assertTrue(meeting.shows("participant_row_name: Bob"));
		device.item("attendees_participant_list", 1);
		assertEquals("+33612345678", meeting.shown("dialog_participant_layout_title_phone"));
		// The promote button stays disabled for a phone participant.
		assertFalse("a phone can't be promoted", device.find("participant_panel_layout_action_promote").isEnabled());
		device.tap("participant_panel_layout_action_mute");
		// After muting, the button's label flips to the unmute action and the row icon shows the
		// mute drawable.
		assertTrue(meeting.shows("participant_panel_text_mute: " + text(R.string.participant_action_demute)));
		assertEquals(R.drawable.participant_panel_mute, shadowOf(icon(1)).getCreatedFromResId());
	}

	@Test
	public void moderatorHoldsAPhoneOnTheTablet() throws Exception {
		join(true, "Max", "1111");
		control("call", "name=Bob&phone=sip:bob@voip.example");
		// A SIP address is shown as "VoIP" instead of the raw URI.
		assertTrue(meeting.shows("participant_row_phone: VoIP"));
		device.item("attendees_participant_list", 1);
		// The tablet's inline panel uses its own view ids, unlike the smartphone popup's
		// dialog_participant_layout ids.
		assertEquals("VoIP", meeting.shown("participant_layout_tb_title_phone"));
		device.tap("participant_panel_layout_action_hold");
		assertTrue(meeting.shows("participant_panel_text_hold: " + text(R.string.participant_action_unhold)));
		assertEquals(R.drawable.participant_panel_hold, shadowOf(icon(1)).getCreatedFromResId());
	}

	@Test
	public void moderatorPromotesAndDemotesOnTheTablet() throws Exception {
		join(true, "Max", "1111");
		Peer.join(meeting.server(), "Ann", "1234", "2222");
		assertTrue(meeting.shows("participant_row_name: Ann"));
		device.item("attendees_participant_list", 1);
		device.tap("participant_panel_layout_action_promote");
		// The first tap makes Ann a presenter, and the same button then offers to demote her.
		assertTrue(meeting.shows("attendees_participant_list[1] participant_row_status: " + text(R.string.presenter)));
		assertEquals(text(R.string.participant_action_demote), meeting.shown("participant_panel_text_promote"));
		device.tap("participant_panel_layout_action_promote");
		assertTrue(meeting.shows("participant_panel_text_promote: " + text(R.string.participant_action_promote)));
		// A demoted participant's row has no status line at all.
		assertFalse(device.show().contains("attendees_participant_list[1] participant_row_status"));
	}

	@Test
	public void moderatorRenamesAParticipant() throws Exception {
		join(false, "Max", "1111");
		Peer.join(meeting.server(), "Ann", "1234", "2222");
		assertTrue(meeting.shows("participant_row_name: Ann"));
		device.item("attendees_participant_list", 1);
		// Tapping the name in the panel opens an edit dialog, which the right button confirms.
		device.tap("dialog_participant_layout_title_username");
		device.type("dialog_edit", "Ann O'Hara");
		device.tap("dialog_layout_button_right");
		// The name with an apostrophe must come back intact in both the list and the panel.
		assertTrue(meeting.shows("attendees_participant_list[1] participant_row_name: Ann O'Hara\n"));
		assertEquals("Ann O'Hara", meeting.shown("dialog_participant_layout_title_username"));
	}

	@Test
	public void moderatorDropsAParticipant() throws Exception {
		join(false, "Max", "1111");
		Peer ann = Peer.join(meeting.server(), "Ann", "1234", "2222");
		// Ann's stream is opened before the drop, so the next pull receives the closesession
		// statement.
		ann.call("GET", "/action.pull", null);
		assertTrue(meeting.shows("participant_row_name: Ann"));
		device.item("attendees_participant_list", 1);
		device.tap("participant_panel_layout_action_drop");
		assertTrue(meeting.shows("attendees_participant_list: 1 rows"));
		// Dropping someone closes the panel popup.
		assertFalse(device.top() instanceof ANWPopupActivity);
		assertTrue(ann.call("GET", "/action.pull", null).contains("parent.main.closesession(true);"));
	}

	@Test
	public void headBarClosesTheTabletSidePanels() throws Exception {
		join(true, "Max", "1111");
		device.tap("tab_bar_layout_chat");
		// Selecting the first chat opens the tablet's side chat panel.
		device.item("chat_list", 0);
		assertEquals(View.VISIBLE, device.find("main_tb_layout_chat_panel").getVisibility());
		device.tap("head_close_btn");
		// The close button leaves the screen together with the panel it closes.
		assertTrue(device.waitUntil(() -> !device.show().contains("head_close_btn"), 15));
	}
}
