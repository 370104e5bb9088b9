package com.lanrotor.anywhere.model;

/**
 * A row of the LoginLink table of DatabaseHelper: the conference reference (login) that must be
 * joined through another server, and that server's host. The accessor names follow the table's
 * columns id, login and server.
 */
public class ANWLoginLink {

	private int _id;
	private String _login;
	private String _server;

	/**
	 * Empty link, filled through the setters.
	 */
	public ANWLoginLink() {
	}

	/**
	 * Link not stored yet; the id stays 0 until it is read back from the table.
	 */
	public ANWLoginLink(String login, String server) {
		this._login = login;
		this._server = server;
	}

	public ANWLoginLink(int id, String login, String server) {
		this._id = id;
		this._login = login;
		this._server = server;
	}

	public int get_id() {
		return this._id;
	}

	public void set_id(int id) {
		this._id = id;
	}

	public String get_login() {
		return this._login;
	}

	public void set_login(String login) {
		this._login = login;
	}

	public String get_server() {
		return this._server;
	}

	public void set_server(String server) {
		this._server = server;
	}
}
