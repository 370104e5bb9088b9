/*
 * Drives the app through a Meeting against the stub server to check how a joined user reaches the
 * audio conference: mail invitations and the links they carry, calling an attendee, being called
 * back, dialing in by country, the lock that stops calls, and the console a web-only conference
 * bills to. Each test builds its own Meeting with a phone or tablet layout, and the @After method
 * closes it. Most tests join, wait for the join-the-call prompt, then either dismiss it with the
 * center button or act in it. The conference and PIN pairs choose what the stub sets up: 1234 with
 * 1111 joins as moderator Max and with 2222 as participant Ann, while 3456, 5678 and 7891 give an
 * audio-only, a web-only and a no-dial-out conference.
 */
package com.lanrotor.anywhere.view;

import static com.lanrotor.anywhere.Meeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.Peer;
import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.model.ANWCountryObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Reaching the audio conference (invite, call an attendee, get called, dial
 * in by country, the join-the-call prompt) and the console switch, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	/**
	 * Each test assigns this; it stays null when a test throws before building its Meeting.
	 */
	private Meeting meeting;

	@After
	public void close() {
		// A test that failed before assigning meeting has nothing to close, so the null check
		// keeps the cleanup from throwing over the real failure.
		if (meeting != null)
			meeting.close();
	}

	private int rows() {
		// Device.find throws IllegalStateException when the view is not shown, as Meeting's
		// helpers rely on, so a missing dialog list fails the test instead of counting 0 rows.
		return ((ListView) meeting.device.find("dialog_list")).getCount();
	}

	/** Joins, and waits for the join-the-call prompt that opens by itself. */
	private void joinAndWaitForThePrompt(String name, String conference, String pin) {
		meeting.join(name, conference, pin);
		// The prompt is an ANWPopupActivity on top of the main screen; the wait is bounded at 10
		// seconds.
		assertTrue(meeting.device.waitUntil(() -> meeting.device.top() instanceof ANWPopupActivity, 10));
	}

	/** Chooses the country of that name in the country chooser. */
	private void chooseCountry(String name) {
		// The chooser's adapter holds ANWCountryObject items, so rows are matched on
		// getCountryName and the tap goes to the index of the first match.
		ListAdapter countries = ((ListView) meeting.device.find("dialog_list")).getAdapter();
		for (int i = 0; i < countries.getCount(); i++)
			if (((ANWCountryObject) countries.getItem(i)).getCountryName().equals(name)) {
				meeting.device.item("dialog_list", i);
				return;
			}
		// Reached only when no row matched, so a country absent from the stub's list fails with
		// its name.
		throw new AssertionError("no country " + name);
	}

	/** Another moderator of conference 1234 locks it from his device (action 13). */
	private void lockFromAnotherDevice() throws Exception {
		// The two login requests are sent by hand, unlike Peer.join, whose replaceAll leaves the
		// whole answer in place when no key is found; here the key is asserted to be present.
		Peer max = new Peer(meeting.server());
		max.call("GET", "/anw_join.aspx?ANDS=1.1", null);
		String answer = max.call("POST", "/anw_join.aspx/LoginParticipantWithMobile",
				"{\"webLogin\":\"1234\",\"pinCode\":\"1111\",\"name\":\"Max\"}");
		// \w+ accepts only word characters, so a key of any other form makes the find below fail.
		Matcher key = Pattern.compile("\"SecurityKey\":\"(\\w+)\"").matcher(answer);
		assertTrue(key.find());
		// Action 13 with param 1 locks conference 1234 from Max's session; the app learns of it
		// only through its own traffic, hence the wait on isLockState.
		max.call("GET", "/docShare_Action.aspx?action=13&param=1&securityKey=" + key.group(1), null);
		assertTrue(meeting.device.waitUntil(() -> ANWConference.getInstance().isLockState(), 10));
	}

	/** The name/value pairs that the P parameter of an invitation link carries. */
	private static String decodedP(String body, String link) {
		// Matches the link followed by ?P=<value>&ANDS=1.1, with the value stopping at & or
		// whitespace; Pattern.quote keeps the dots and slashes of the link literal.
		Matcher p = Pattern.compile(Pattern.quote(link) + "\\?P=([^&\\s]+)&ANDS=1\\.1").matcher(body);
		assertTrue(link + " in " + body, p.find());
		// P is Base64 of UTF-16LE text with NUL separators between fields; replacing NUL by '|'
		// turns fields Conference, 1234, PIN, 2222 into "Conference|1234|PIN|2222", the form the
		// tests compare.
		return new String(Base64.getDecoder().decode(p.group(1)), StandardCharsets.UTF_16LE).replace('\0', '|');
	}

	@Test
	public void moderatorInvitesByMailWithTheParticipantPin() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Max", "1234", "1111");
		// The center button dismisses the join-the-call prompt so the top bar can be tapped.
		meeting.device.tap("dialog_layout_button_center");
		meeting.device.tap("top_bar_new_participant");
		// A moderator of 1234 gets two invitation choices; row 1 is the mail one, as the SEND
		// intent checked below shows.
		assertEquals(2, rows());
		meeting.device.item("dialog_list", 1);
		// Device.show renders the screen as text and includes the intent the app fired, so the
		// mail's subject and body are read from it.
		String screen = meeting.device.show();
		assertTrue(screen, screen.contains("intent: android.intent.action.SEND type=message/rfc822"));
		assertTrue(screen.contains("android.intent.extra.SUBJECT=" + text(R.string.mail_subject)));
		assertTrue(screen.contains("PIN code: 2222"));
		// The web link carries Conference and PIN, the phone link WebLogin and PPIN; both hold the
		// participant PIN 2222, not the moderator's 1111 that Max joined with.
		assertEquals("Conference|1234|PIN|2222", decodedP(screen, "https://" + meeting.server() + "/"));
		assertEquals("WebLogin|1234|PPIN|2222", decodedP(screen, "https://" + meeting.server() + "/mobile/GlobalNum.aspx"));
	}

	@Test
	public void audioOnlyInvitationCarriesThePhoneLinkOnly() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Max", "3456", "7777");
		meeting.device.tap("dialog_layout_button_center");
		meeting.device.tap("top_bar_new_participant");
		meeting.device.item("dialog_list", 1);
		String screen = meeting.device.show();
		// Conference 3456 is audio-only, so the mail uses the audio subject and only the GlobalNum
		// link is checked.
		assertTrue(screen, screen.contains("SUBJECT=" + text(R.string.mail_subject_audio)));
		assertEquals("WebLogin|3456|PPIN|8888", decodedP(screen, "https://" + meeting.server() + "/mobile/GlobalNum.aspx"));
		assertFalse(screen.contains("?P=QwBv"));
	}

	@Test
	public void webOnlyInvitationIsMailOnlyWithTheWebLinkOnly() throws Exception {
		meeting = new Meeting(false);
		// Conference 5678 has no audio, so no prompt opens and the test waits for Max's own row
		// instead.
		meeting.join("Max", "5678", "3333");
		assertTrue(meeting.shows("participant_row_name: Max (you)"));
		meeting.device.tap("top_bar_new_participant");
		// Only one invitation choice is offered; row 0 selects it, and the mail has no phone link.
		assertEquals(1, rows());
		meeting.device.item("dialog_list", 0);
		String screen = meeting.device.show();
		assertTrue(screen, screen.contains("SUBJECT=" + text(R.string.mail_subject_web)));
		assertEquals("Conference|5678|PIN|4444", decodedP(screen, "https://" + meeting.server() + "/"));
		assertFalse(screen.contains("GlobalNum"));
	}

	@Test
	public void withoutDialOutThePromptGoesStraightToDialingIn() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Max", "7891", "1212");
		// Without dial-out the prompt opens straight on the dial-from-another-phone page instead
		// of the choice list.
		assertEquals(text(R.string.dialog_dial_from_another_phone_title), meeting.shown("dialog_title"));
		meeting.device.tap("dialog_layout_button_center");
		meeting.device.tap("top_bar_new_participant");
		// Calling an attendee needs dial-out, so the invitation dialog keeps a single row.
		assertEquals(1, rows());
	}

	@Test
	public void moderatorCallsAnAttendeeFromTheAddressBook() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Max", "1234", "1111");
		meeting.device.tap("dialog_layout_button_center");
		meeting.device.tap("top_bar_new_participant");
		meeting.device.item("dialog_list", 0);
		// The country is chosen before the number; its code prefixes the number that is called,
		// +44 for United Kingdom below.
		meeting.device.tap("dialog_call_attendee_country_dropdown");
		chooseCountry("United Kingdom");
		meeting.device.tap("dialog_call_attendee_addressbook_image");
		// Device.pick answers the address-book request with that contact data URI, and the app
		// fills number and name from it.
		meeting.device.pick("content://com.android.contacts/data/phones/1");
		assertEquals("7700900123", meeting.shown("dialog_call_attendee_number_edit"));
		assertEquals("Bob Martin", meeting.shown("dialog_call_attendee_name_edit"));
		meeting.device.tap("dialog_layout_button_right");
		// The toast is shown right after the tap; the participant row appears only later, so the
		// row checks go through shows(), which waits.
		assertEquals(text(R.string.wait_for_call_in_progress), ShadowToast.getTextOfLatestToast());
		assertTrue(meeting.shows("participant_row_phone: +44 7700900123"));
		assertTrue(meeting.device.show().contains("participant_row_name: Bob Martin"));
	}

	@Test
	public void participantGetsCalledBackAndPaired() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Ann", "1234", "2222");
		// A participant sees the reach-the-audio-conference list; row 1 leads to get-called and
		// row 0 to dial-in, as the next test uses it.
		assertEquals(text(R.string.dialog_reach_audio_conf_title), meeting.shown("dialog_title"));
		meeting.device.item("dialog_list", 1);
		meeting.device.type("dialog_get_called_number_edit", "612345678");
		meeting.device.tap("dialog_layout_button_right");
		// With no country chosen the app promises no call back and the popup stays on top.
		assertNull("no call back is promised before a country is chosen", ShadowToast.getTextOfLatestToast());
		assertTrue(meeting.device.top() instanceof ANWPopupActivity);
		meeting.device.tap("dialog_get_called_country_dropdown");
		chooseCountry("France");
		meeting.device.tap("dialog_layout_button_right");
		// With France chosen the request goes out, and the new phone row carries its +33 prefix.
		assertEquals(text(R.string.wait_for_call_back), ShadowToast.getTextOfLatestToast());
		assertTrue(meeting.shows("participant_row_phone: +33 612345678"));
		assertTrue(meeting.device.top() instanceof ANWMainActivity);
		// The dial button leaves the top bar once the call is paired with Ann, which can take up
		// to 15 seconds here.
		assertTrue(meeting.device.waitUntil(() -> !meeting.visible("top_bar_dial"), 15));
		Context context = Device.context();
		// The app stores the called number and the country name under these AKD_SP keys.
		assertEquals("612345678", context.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).getString("AKD_SP_CALLME_NUMBER", ""));
		assertEquals("France", context.getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).getString("AKD_SP_CALLME_CC", ""));
	}

	@Test
	public void dialsInFromAnotherPhoneAndThePairingClosesThePopup() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Ann", "1234", "2222");
		meeting.device.item("dialog_list", 0);
		meeting.device.tap("dialog_dial_from_another_phone_step_1_country_dropdown");
		// The stub offers three dial-in countries; row 0 is France.
		assertEquals(3, rows());
		meeting.device.item("dialog_list", 0);
		assertEquals("France (FR)", meeting.shown("dialog_dial_from_another_phone_step_1_country_dropdown"));
		assertTrue(meeting.shown("dialog_dial_from_another_phone_step_2_toll").contains("+33 1 70 00 00 01"));
		assertTrue(meeting.shown("dialog_dial_from_another_phone_step_2_toll_free").contains("0800 00 00 01"));
		// The PIN is shown with its trailing '#'.
		assertEquals("2222#", meeting.shown("dialog_dial_from_another_phone_step_3_pin"));
		// The pairing code comes from the app, so it is read from the screen; its last character,
		// the '#', is cut off below to build the stub request.
		String pairing = meeting.shown("dialog_dial_from_another_phone_step_4_pairing");
		meeting.device.show();
		meeting.device.tap("dialog_dial_from_another_phone_step_2_toll_free_button");
		String code = pairing.substring(0, pairing.length() - 1);
		// The CALL URI dials the toll-free number, then after each comma pause sends the PIN and
		// the pairing code, each with '#' encoded as %23.
		assertTrue(meeting.device.show().contains("intent: android.intent.action.CALL data=tel:0800 00 00 01,2222%23," + code + "%23"));

		// A session-less Peer tells the stub that a phone dialed in with this PIN and pairing
		// code; the app then shows that phone on a participant row and closes the popup.
		new Peer(meeting.server()).call("GET", "/stub/dial-in?pin=2222%23&pairing=" + code + "%23&phone=%2B33612345678", null);
		assertTrue(meeting.shows("participant_row_phone: +33612345678"));
		assertTrue(meeting.device.top() instanceof ANWMainActivity);
		// Once paired, the dial button leaves the top bar.
		assertFalse(meeting.visible("top_bar_dial"));
	}

	@Test
	public void tabletShowsEachCountrysNumbersWithoutCallButtons() throws Exception {
		meeting = new Meeting(true);
		joinAndWaitForThePrompt("Ann", "1234", "2222");
		meeting.device.item("dialog_list", 0);
		meeting.device.tap("dialog_dial_from_another_phone_step_1_country_dropdown");
		// Row 1 of the country list is Germany.
		meeting.device.item("dialog_list", 1);
		assertEquals("Germany (DE)", meeting.shown("dialog_dial_from_another_phone_step_1_country_dropdown"));
		assertTrue(meeting.shown("dialog_dial_from_another_phone_step_2_toll").contains("+49 30 0000 0001"));
		// On the tablet the toll-free line and the call buttons are hidden.
		assertFalse(meeting.visible("dialog_dial_from_another_phone_step_2_toll_free"));
		assertFalse(meeting.visible("dialog_dial_from_another_phone_step_2_toll_button"));
		// Choosing a country stores its code, "DE" here, under AKD_SP_DIALCC.
		assertEquals("DE", Device.context().getSharedPreferences("AKD_SP", Context.MODE_PRIVATE).getString("AKD_SP_DIALCC", ""));
	}

	@Test
	public void participantMeetsTheLockNotice() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Ann", "1234", "2222");
		// The prompt is dismissed first so the lock arrives while the main screen is in front.
		meeting.device.tap("dialog_layout_button_center");
		lockFromAnotherDevice();
		// Once locked, the dial button opens the locked notice instead of the reach-the-call list.
		meeting.device.tap("top_bar_dial");
		assertEquals(text(R.string.dialog_dial_status_locked_title), meeting.shown("dialog_title"));
		assertEquals(text(R.string.dialog_dial_status_locked_instruction), meeting.shown("dialog_text"));
	}

	@Test
	public void callsAreRefusedOnceTheConferenceIsLocked() throws Exception {
		meeting = new Meeting(false);
		joinAndWaitForThePrompt("Max", "1234", "1111");
		meeting.device.tap("dialog_layout_button_center");
		meeting.device.tap("top_bar_new_participant");
		meeting.device.item("dialog_list", 0);
		meeting.device.tap("dialog_call_attendee_country_dropdown");
		chooseCountry("France");
		meeting.device.type("dialog_call_attendee_number_edit", "698765432");
		meeting.device.type("dialog_call_attendee_name_edit", "Eve");
		// The lock comes while the dialog is open: the app still sends the call, the server refuses it.
		lockFromAnotherDevice();
		meeting.device.tap("dialog_layout_button_right");
		// An absence can't be waited for, so after a fixed second Eve must still be missing from
		// the screen.
		meeting.device.waitFor(1);
		assertFalse(meeting.device.show().contains("Eve"));

		meeting.device.tap("top_bar_new_participant");
		// Once locked, the invitation dialog keeps only the mail choice; the center button closes
		// it.
		assertEquals(1, rows());
		meeting.device.tap("dialog_layout_button_center");
		meeting.device.tap("top_bar_dial");
		meeting.device.item("dialog_list", 1);
		meeting.device.tap("dialog_get_called_country_dropdown");
		chooseCountry("France");
		meeting.device.type("dialog_get_called_number_edit", "612345678");
		meeting.device.tap("dialog_layout_button_right");
		// The get-called request is refused in the app itself, with the locked toast.
		assertEquals(text(R.string.dialog_dial_status_locked), ShadowToast.getTextOfLatestToast());
		meeting.device.waitFor(1);
		// A fixed second again, after which the number must not have become a participant row.
		assertFalse(meeting.device.show().contains("612345678"));
	}

	@Test
	public void webOnlyConferenceBillsToTheWebConsole() throws Exception {
		meeting = new Meeting(false);
		meeting.join("Max", "5678", "3333");
		Peer operator = new Peer(meeting.server());
		// A session-less peer polls the stub's console report until Max is listed on the web
		// console, bounded at 10 seconds.
		assertTrue(meeting.device.waitUntil(() -> call(operator, "/stub/consoles?conference=5678").contains("Max: web"), 10));
	}

	/**
	 * Wraps Peer.call for use inside a waitUntil lambda, which can't throw IOException; a failure
	 * becomes an AssertionError that fails the test.
	 */
	private static String call(Peer peer, String path) {
		try {
			return peer.call("GET", path, null);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
