/*
 * Checks chat in two ways: end to end, with the app in a Meeting and other participants as Peers
 * that post and pull over HTTPS, and directly on the model, by feeding pull statements to
 * ANWParseActionPull and reading ANWConference's chats and rights. The statements iU, naC, mR and
 * cC are the wire format that both the stub's pull answers and the model-only tests use.
 * Model-only tests build no Meeting, so the @After method cleans the ANWConference singleton
 * itself before the next test.
 */
package com.lanrotor.anywhere.view;

import static com.lanrotor.anywhere.Meeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.Peer;
import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWParseActionPull;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.model.ANWChat;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.view.smartphone.ANWAppShareActivitySP;

import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The public chat, private chats, and incoming messages; the chat keys and rights they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * A fixed date in the syntax the parser reads; no assertion depends on its value.
	 */
	private static final String DATE = "Date(2026, 0, 2, 3, 4, 5, 006)";

	private Meeting meeting;

	@After
	public void close() {
		// Without a Meeting the singleton is still cleaned, so a model-only test leaves no chats
		// or users behind.
		if (meeting != null)
			meeting.close();
		else
			ANWConference.getInstance().cleanInstance();
	}

	/** Joins as a participant, and waits for the conference's state. */
	private void join(boolean tablet, String conference, String pin) throws Exception {
		meeting = new Meeting(tablet);
		meeting.join("Ann", conference, pin);
		// Ann's own row appears once the app knows who she is, so later steps find the conference
		// state loaded.
		assertTrue(meeting.shows("participant_row_name: Ann (you)"));
		// An audio conference first offers to join the call: not now.
		if (meeting.device.waitUntil(() -> meeting.device.top() instanceof ANWPopupActivity, 1))
			meeting.device.tap("dialog_layout_button_center");
	}

	/** The row of the list that shows the text. */
	private int row(String list, String text) {
		// Each row is rendered through the adapter and its texts are searched, so a row is found
		// by what it shows; the first match wins.
		AdapterView<?> view = (AdapterView<?>) meeting.device.find(list);
		for (int i = 0; i < view.getCount(); i++)
			if (Device.texts(view.getAdapter().getView(i, null, view)).contains(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	/** Another participant of the conference, whose first pull round is behind him. */
	private Peer peer(String name, String pin) throws IOException {
		// Every peer here joins conference 1234 under the given PIN.
		Peer peer = Peer.join(meeting.server(), name, "1234", pin);
		// The scriptset=0 round comes first, so pulls() can then ask with scriptset=1.
		peer.call("GET", "/action.pull?scriptset=0", null);
		return peer;
	}

	/** The pull rounds of the peer until one brings the text. */
	private static boolean pulls(Peer peer, String text) throws IOException {
		// Three rounds bound the search, since a message the app has just sent may reach the peer
		// only in a later round.
		for (int round = 0; round < 3; round++)
			if (peer.call("GET", "/action.pull?scriptset=1", null).contains(text))
				return true;
		return false;
	}

	private static void say(Peer peer, String params) throws IOException {
		// Action 1 posts a chat message with the peer's security key; the empty answer asserts
		// that the stub accepted it.
		assertEquals("", peer.call("GET", "/docShare_Action.aspx?action=1&" + params + "&securityKey=" + peer.securityKey, null));
	}

	@Test
	public void publicMessagesAreSentByButtonAndKeyboard() throws Exception {
		join(false, "1234", "2222");
		Peer bob = peer("Bob", "2222");
		meeting.device.tap("tab_bar_layout_chat");
		// Row 0 of the chat list is the public chat.
		meeting.device.item("chat_list", 0);
		meeting.device.type("chat_panel_edit_message", "Hello all");
		meeting.device.tap("chat_panel_send_button");
		assertTrue(meeting.device.show().contains("chat_row_message: Hello all"));
		meeting.device.type("chat_panel_edit_message", "and you");
		// The keyboard action sends like the button, and both of Ann's messages end up in one row,
		// joined by a newline.
		meeting.device.ime("chat_panel_edit_message");
		assertTrue(meeting.device.show().contains("chat_row_message: Hello all\nand you"));
		// Bob's pull receives the second message with null in the recipient and group fields, as a
		// public message.
		assertTrue(pulls(bob, "naC(1, 'Ann', null, null, 'and you', Date("));
	}

	@Test
	public void withoutTheRightThePublicChatIsClosed() throws Exception {
		join(true, "7890", "8888");
		meeting.device.tap("tab_bar_layout_chat");
		meeting.device.item("chat_list", 0);
		// Joined with PIN 8888, the participant has no public chat right, so the field is disabled
		// and carries the not-allowed hint.
		assertTrue(meeting.shows("chat_panel_edit_message: [edit] (" + text(R.string.chat_panel_publicchatnotallowed) + ") (disabled)"));
		assertFalse(meeting.device.find("chat_panel_send_button").isEnabled());
	}

	@Test
	public void participantChatsWithTheModeratorsOnTheTablet() throws Exception {
		join(true, "7890", "8888");
		Peer max = Peer.join(meeting.server(), "Max", "7890", "7777");
		// Max is a moderator whose first pull round is done before Ann writes to the moderators.
		max.call("GET", "/action.pull?scriptset=0", null);
		meeting.device.tap("tab_bar_layout_chat");
		meeting.device.item("chat_list", row("chat_list", text(R.string.chat_list_invite_chat)));
		// The invite dialog offers a single row, which opens the conversation.
		assertTrue(meeting.device.show().contains("dialog_list: 1 rows"));
		meeting.device.item("dialog_list", 0);
		meeting.device.type("chat_panel_edit_message", "A question");
		meeting.device.tap("chat_panel_send_button");
		// Ann's message reaches Max with -1 and 1 in the recipient and group fields.
		assertTrue(pulls(max, "naC(1, 'Ann', -1, 1, 'A question', Date("));
		// The moderator answers in Ann's conversation with the moderators.
		say(max, "param=The+answer&param2=-1&param3=1");
		assertTrue(meeting.shows("chat_row_message: The answer"));
		assertFalse(meeting.device.show().contains("chat_row_text: Ann " + text(R.string.chat_list_invite_chat_moderators)));
		assertTrue(meeting.device.find("chat_panel_edit_message").isEnabled());
	}

	@Test
	public void incomingMessagesAreCountedShownAndCleared() throws Exception {
		join(false, "1234", "2222");
		Peer bob = peer("Bob", "2222");
		// One public message, then two to Ann via param2=1, the last with an apostrophe encoded as
		// %27.
		say(bob, "param=Hi+all");
		say(bob, "param=Hi+Ann&param2=1");
		say(bob, "param=it%27s+Bob&param2=1");
		// The tab bar's new-message badge appears before the chat tab is opened.
		assertTrue(meeting.shows("tab_bar_textview_chat_new:"));
		meeting.device.tap("tab_bar_layout_chat");
		String list = meeting.device.show();
		int bobRow = row("chat_list", "Private chat with Bob");
		// Unread counts per row: 1 on the public chat and 2 on Bob's private chat.
		assertTrue(list.contains("chat_list[" + row("chat_list", text(R.string.chat_list_public_chat)) + "] chat_row_new_message: 1 new message"));
		assertTrue(list.contains("chat_list[" + bobRow + "] chat_row_new_message: 2 new messages"));
		meeting.device.item("chat_list", bobRow);
		// Opening Bob's chat shows both private messages in one row, with the apostrophe decoded.
		assertTrue(meeting.shows("chat_row_message: Hi Ann\nit's Bob"));
		say(bob, "param=back+soon&param2=1");
		// A message arriving while the chat is open joins the same row.
		assertTrue(meeting.shows("chat_row_message: Hi Ann\nit's Bob\nback soon"));
		// The stub clears the conference's chats, and the open message list empties.
		new Peer(meeting.server()).call("GET", "/stub/clearchat?conference=1234", null);
		assertTrue(meeting.shows("chat_message_list: 0 rows"));
	}

	@Test
	public void appShareScreenToastsNewMessages() throws Exception {
		join(false, "1234", "2222");
		Peer bob = peer("Bob", "2222");
		meeting.device.tap("tab_bar_layout_web_meeting");
		assertTrue(meeting.device.activity(ANWAppShareActivitySP.class) != null);
		say(bob, "param=Look+at+it%27s+title");
		// On the app-share screen a new message appears as a "sender: text" toast, bounded at 10
		// seconds.
		assertTrue(meeting.device.waitUntil(() -> ShadowToast.showedToast("Bob: Look at it's title"), 10));
	}

	/** Statements of a pull round, as the app parses them. */
	private static void pull(String statements) {
		ANWParseActionPull.parseActionPull(statements);
	}

	/** The chats: user id, private, to moderators, to presenters, unread count. */
	private static TreeSet<String> chats() {
		// A sorted set makes the comparison independent of list order; each entry is the user id,
		// the flags that apply, then the unread count.
		TreeSet<String> out = new TreeSet<>();
		for (ANWChat chat : ANWConference.getInstance().getChatList())
			out.add(chat.getUserID() + (chat.isPrivateChat() ? " private" : "") + (chat.isToModerators() ? " moderators" : "")
					+ (chat.isToPresenters() ? " presenters" : "") + " " + chat.getNbUnreadMessage());
		return out;
	}

	@Test
	public void messagesAreFiledByConversation() {
		// init prepares the singleton without any Meeting, so statements can be parsed into it
		// directly.
		ANWConference.getInstance().init();
		// Ann (1, me) and Bob (3) are participants, Max (2) moderator, Pia (4) presenter.
		pull("iU('1','Ann',1,true,0);iU('2','Max',0,false,0);iU('3','Bob',1,false,0);iU('4','Pia',2,false,0);");
		pull("naC(3, 'Bob', null, null, 'Hi all', " + DATE + ");naC(3, 'Bob', 1, null, 'Hi Ann', " + DATE + ");"
				+ "naC(3, 'Bob', 1, null, 'Still there?', " + DATE + ");naC(2, 'Max', -1, 1, 'Your question', " + DATE + ");"
				+ "naC(2, 'Max', -1, null, 'To the moderators', " + DATE + ");naC(4, 'Pia', -2, 1, 'Slide 3', " + DATE + ");");
		// Bob's public "Hi all" gives the entry with an empty id and 1 unread; his two messages to
		// Ann give "3 private 2"; Max's -1,1 and Pia's -2,1 give id-1 chats to moderators and to
		// presenters; Max's -1,null gives a moderators chat with id -1.
		assertEquals(new TreeSet<>(Arrays.asList(" 1", "3 private 2", "1 private moderators 1", "-1 private moderators 1",
				"1 private presenters 1")), chats());
		// Consecutive messages from one sender in one chat are merged into a single message joined
		// by a newline.
		ANWChat bob = ANWConference.getInstance().getChat("3", null, null, true, false, false);
		assertEquals("Hi Ann\nStill there?", bob.getMessages().get(0).getMessage());
		// Reading the chat this way leaves it with no unread messages, where chats() counted 2
		// just before.
		assertEquals(0, bob.getNbUnreadMessage());
		// After cC every chat in the list has no messages.
		pull("cC();");
		for (ANWChat chat : ANWConference.getInstance().getChatList())
			assertEquals(0, chat.getMessages().size());
	}

	/**
	 * Sets up Ann with the given role and Bob as a participant, then an mR statement whose third
	 * argument is chatBits; answers the public, private-with-Bob, to-moderators and to-presenters
	 * rights in that order.
	 */
	private static boolean[] rights(String myRole, int chatBits) {
		ANWConference conference = ANWConference.getInstance();
		conference.init();
		pull("iU('1','Ann'," + myRole + ",true,0);iU('3','Bob',1,false,0);mR(0,0," + chatBits + ",0,11,-1,0,-1,-1,-1,0,false, '-1',false);");
		return new boolean[] { conference.chatAllowed(true, ""), conference.privateChatAllowedWithThisUser(conference.getUser("3", false)),
				conference.privateChatAllowedWithModerators(), conference.privateChatAllowedWithPresenters() };
	}

	@Test
	public void chatRightsBindParticipantsOnly() {
		// public, private with a participant, to the moderators, to the presenters
		assertEquals("[true, true, true, true]", Arrays.toString(rights("0", 0)));
		assertEquals("[false, false, false, false]", Arrays.toString(rights("1", 0)));
		// Bit 1 grants the public chat, bit 4 the moderators and bit 8 the presenters, each alone
		// in the checks below.
		assertEquals("[true, false, false, false]", Arrays.toString(rights("1", 1)));
		// Bit 2 is checked only for private chat with a participant.
		assertTrue(rights("1", 2)[1]);
		assertEquals("[false, false, true, false]", Arrays.toString(rights("1", 4)));
		assertEquals("[false, false, false, true]", Arrays.toString(rights("1", 8)));
	}
}
