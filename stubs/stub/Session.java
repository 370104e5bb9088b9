package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the stand-in, known by its session cookie: what it logged into, and the pull
 * statements it has still to receive.
 */
class Session {

	final String cookie;
	Conference conference;
	Participant participant;
	String securityKey;
	/** The pairing code of this web user, for the audio bridge. */
	String pairingCode;
	/** The console this client bills to (action 21): "web" or "audio"; null until it switches. */
	String console;
	/** The conference whose moderator this client waits for. */
	Conference waiting;
	boolean firstRound = true;
	boolean closed;
	private int scriptSet;
	private final List<String> pending = new ArrayList<>();

	Session(String cookie) {
		this.cookie = cookie;
	}

	synchronized void push(String statement) {
		pending.add(statement);
		notifyAll();
	}

	/** Replaces what is pending with the given statements (the whole state, in the first round). */
	synchronized void restart(String statements) {
		pending.clear();
		pending.add(statements);
	}

	/** Ends the session: its next pull closes the app's session. */
	synchronized void close() {
		closed = true;
		notifyAll();
	}

	/**
	 * One round of the pull: what is pending, or what comes within the given time. A closed
	 * session gets the close statement.
	 */
	synchronized String pull(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		long left;
		while (pending.isEmpty() && !closed && (left = end - System.currentTimeMillis()) > 0)
			wait(left);
		StringBuilder round = new StringBuilder("p.peek.nextScriptSet=").append(++scriptSet).append(';');
		pending.forEach(round::append);
		pending.clear();
		if (closed)
			round.append("parent.main.closesession(true);");
		return round.toString();
	}
}
