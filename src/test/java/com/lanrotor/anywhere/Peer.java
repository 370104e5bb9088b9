package com.lanrotor.anywhere;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Another client of the stand-in, over plain HTTPS requests as curl would send them, with its session cookie. */
public class Peer {

	private final String server;
	private String cookie;
	/** The security key of the login's answer, that docShare_Action.aspx requests carry. */
	public String securityKey;

	public Peer(String server) {
		this.server = server;
	}

	/** Joins the conference by the two login requests that the app sends. */
	public static Peer join(String server, String name, String conference, String pin) throws IOException {
		Peer peer = new Peer(server);
		peer.call("GET", "/anw_join.aspx?ANDS=1.1", null);
		String answer = peer.call("POST", "/anw_join.aspx/LoginParticipantWithMobile",
				"{\"webLogin\":\"" + conference + "\",\"pinCode\":\"" + pin + "\",\"name\":\"" + name + "\"}");
		java.util.regex.Matcher key = java.util.regex.Pattern.compile("\"SecurityKey\":\"(\\w*)\"").matcher(answer);
		peer.securityKey = key.find() ? key.group(1) : null;
		return peer;
	}

	/** Sends a request; answers the body. */
	public String call(String method, String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://" + server + path).openConnection();
		connection.setRequestMethod(method);
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null)
			cookie = setCookie.split(";")[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			if (in != null)
				in.transferTo(out);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
