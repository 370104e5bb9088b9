/*
 * Tests how Ann's screen follows her role and the rights a moderator sets, with Max acting as
 * moderator through plain HTTP calls with his security key. Ann's role is changed through
 * docShare_Action.aspx or the stub's /stub/role endpoint, and the list row and main-screen views
 * are polled until they agree. A reflection proxy listens to the controller's orders to count
 * moderator callbacks.
 */
package com.lanrotor.anywhere.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.Peer;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.controller.ANWOrdersListener;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.model.ANWConference;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the participant's screen rests on: one's own role changes,
 * and the meeting rights that a moderator sets for the participants.
 */
@RunWith(RobolectricTestRunner.class)
public class RolesTest {

	private Meeting meeting;
	private Device device;
	/**
	 * Max never runs the app; every one of his actions is a Peer request.
	 */
	private Peer max;
	/**
	 * Taken from Max's login reply and appended to each of his action requests.
	 */
	private String maxKey;

	@After
	public void close() {
		if (meeting != null)
			meeting.close();
	}

	/** Max moderates conference 1234 over plain requests; Ann joins it in the app. */
	private void joinAsParticipant(boolean tablet) throws Exception {
		joinAsParticipant(tablet, "1234", "1111", "2222");
	}

	private void joinAsParticipant(boolean tablet, String conference, String moderatorPin, String pin) throws Exception {
		meeting = new Meeting(tablet);
		device = meeting.device;
		max = new Peer(meeting.server());
		// Max loads the join page, then logs in; the JSON carries the conference, the moderator
		// PIN and his name.
		max.call("GET", "/anw_join.aspx?ANDS=1.1", null);
		String login = max.call("POST", "/anw_join.aspx/LoginParticipantWithMobile",
				"{\"webLogin\":\"" + conference + "\",\"pinCode\":\"" + moderatorPin + "\",\"name\":\"Max\"}");
		// Keeps only the SecurityKey value, e.g. "abc" from {"SecurityKey":"abc"}; a reply without
		// that field is kept whole.
		maxKey = login.replaceAll(".*\"SecurityKey\":\"([^\"]*)\".*", "$1");
		meeting.join("Ann", conference, pin);
		// Only conference 1234 shows the join-the-call prompt; 5678 goes straight to the main
		// screen.
		if (conference.equals("1234")) {
			assertTrue(device.waitUntil(() -> device.top() instanceof ANWPopupActivity, 15));
			device.tap("dialog_layout_button_center");
		}
	}

	/** Max's docShare_Action.aspx request. */
	private void action(int action, String params) throws Exception {
		max.call("GET", "/docShare_Action.aspx?action=" + action + "&" + params + "&securityKey=" + maxKey, null);
	}

	/** The role that the list shows for Ann's row ("" for a participant). */
	private boolean annShows(String status) {
		// An empty status means Ann's name line is followed directly by row 1 (no status line);
		// otherwise row 0's status line follows. It polls for up to five seconds.
		return device.waitUntil(() -> {
			String screen = device.show();
			return screen.contains("participant_row_name: Ann (you)\n" + (status.isEmpty() ? "  attendees_participant_list[1]"
					: "  attendees_participant_list[0] participant_row_status: " + status + "\n"));
		}, 5);
	}

	private boolean visible(String id) {
		// Looks the view up by its resource name, so a misspelled id gives identifier 0 and no
		// view.
		View view = device.activity(ANWMainActivity.class).findViewById(
				Device.context().getResources().getIdentifier(id, "id", Device.context().getPackageName()));
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void promotedParticipantGetsThePresentersButtons() throws Exception {
		joinAsParticipant(true);
		assertFalse(visible("top_bar_upload"));
		assertFalse(visible("slide_drawer"));
		// Action 5 with param2=0 makes Ann a presenter, and param2=1 sets her back, as the
		// assertions that follow show.
		action(5, "param=2&param2=0");
		assertTrue(annShows("Presenter"));
		assertTrue(visible("top_bar_upload"));
		assertTrue(visible("slide_drawer"));
		action(5, "param=2&param2=1");
		assertTrue(annShows(""));
		assertFalse(visible("top_bar_upload"));
		assertFalse(visible("slide_drawer"));
	}

	@Test
	public void ownRoleChangesGiveAndTakeTheRights() throws Exception {
		roleChanges("1234", "1111", "2222");
	}

	@Test
	public void ownRoleChangesInAWebOnlyConference() throws Exception {
		roleChanges("5678", "3333", "4444");
	}

	/** Ann is made presenter, set back, made moderator, presenter (who still may act), set back. */
	private void roleChanges(String conference, String moderatorPin, String pin) throws Exception {
		joinAsParticipant(false, conference, moderatorPin, pin);
		List<Object> moderator = new ArrayList<>();
		// Only userIsNowModerator is recorded; equals compares by identity, so
		// removeOrdersListener can find this proxy.
		ANWOrdersListener listener = (ANWOrdersListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ANWOrdersListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("userIsNowModerator"))
						moderator.add(args[0]);
					if (method.getName().equals("equals"))
						return proxy == args[0];
					// Primitive boolean and int results get false and 0, because a null there
					// would fail when unboxed.
					return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
				});
		ANWController.getInstance().addOrdersListener(listener);
		// Each pair is the role code sent to the stub and the status Ann's row should then show.
		String[][] steps = { { "2", "Presenter" }, { "1", "" }, { "0", "Moderator" }, { "2", "Presenter" }, { "1", "" } };
		for (String[] step : steps) {
			new Peer(meeting.server()).call("GET", "/stub/role?conference=" + conference + "&user=2&role=" + step[0], null);
			assertTrue(annShows(step[1]));
			// The new-participant button is visible exactly while Ann's role code is 0.
			assertTrue(device.waitUntil(() -> visible("top_bar_new_participant") == "0".equals(step[0]), 15));
		}
		ANWController.getInstance().removeOrdersListener(listener);
		// The five steps produce four callbacks, and their values and order are pinned exactly.
		assertEquals(List.of(true, false, true, false), moderator);
		// The conference joined is remembered in the AKD_SP preferences.
		assertEquals(conference, Device.context().getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).getString("AKD_SP_CONF", ""));
	}

	@Test
	public void rightsSetByTheModeratorApplyToTheParticipant() throws Exception {
		joinAsParticipant(false);
		assertTrue(ANWConference.getInstance().chatAllowed(false, null));
		max.call("POST", "/anw_Settings.aspx/SetRights",
				"{\"ParticipantsCanViewParticipantList\":false,\"ParticipantsCanUsePrivateChat\":false}");
		// Hiding the participant list removes the attendees tab from Ann's bar.
		assertTrue(device.waitUntil(() -> !visible("tab_bar_layout_attendees"), 15));
		// The chat panel stays visible even though private chat was turned off.
		assertTrue(visible("chat_list_panel"));
		// With private chat forbidden, chatAllowed(false, null) becomes false while
		// chatAllowed(true, null) stays true.
		assertFalse(ANWConference.getInstance().chatAllowed(false, null));
		assertTrue(ANWConference.getInstance().chatAllowed(true, null));
		max.call("POST", "/anw_Settings.aspx/SetRights", "{\"ParticipantsCanViewParticipantList\":true}");
		assertTrue(device.waitUntil(() -> visible("tab_bar_layout_attendees"), 15));
	}
}
