package stub;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the conference server's upload page, docShare_Upload.aspx?Type=Local, an ASP.NET
 * web form: GET answers the page with its hidden fields, __VIEWSTATE and __EVENTVALIDATION being
 * random tokens that the session keeps; the postback (POST, multipart/form-data) must send them
 * back with the button ButtonProcess and the file File1. The file becomes a new document of the
 * conference: a PNG, JPEG or GIF (by the part's Content-Type) is its own slide, as PNG; any other
 * file gets one placeholder slide, a solid page with its extension on it. The document is announced
 * (iC) and shown (sD) to every session, as Documents does. Only moderators and presenters upload.
 */
class Upload {

	static final String PATH = "/docShare_Upload.aspx";
	/** The size of a placeholder slide: that of the slides of stubs/images. */
	static final int WIDTH = 1258, HEIGHT = 943;
	/** The colour of a placeholder slide. */
	static final Color PAGE = new Color(0x455A64);
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final byte[] CRLF = { '\r', '\n' }, BLANK_LINE = { '\r', '\n', '\r', '\n' }, DASHES = { '-', '-' };
	private static final Pattern PARAMETER = Pattern.compile(";\\s*([\\w-]+)=(?:\"([^\"]*)\"|([^;\\s]*))");

	/** The page's hidden fields that each session was given: __VIEWSTATE, __EVENTVALIDATION. */
	private final Map<Session, String[]> forms = new ConcurrentHashMap<>();

	static void install(StubServer stub) {
		Upload upload = new Upload();
		stub.routes.put(PATH, upload::handle);
	}

	/** One part of a multipart/form-data body. */
	static class Part {
		/** Its headers, by their lower-case names. */
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] content;

		/** A parameter of the Content-Disposition header (name, filename), or null. */
		String disposition(String parameter) {
			Matcher m = PARAMETER.matcher(headers.getOrDefault("content-disposition", ""));
			while (m.find())
				if (m.group(1).equalsIgnoreCase(parameter))
					return m.group(2) != null ? m.group(2) : m.group(3);
			return null;
		}
	}

	private void handle(StubServer.Request request) throws Exception {
		Session session = request.session;
		if (!"Local".equals(request.query.get("Type"))) {
			StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
		} else if (session == null || session.conference == null || "1".equals(session.participant.role)) {
			StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
		} else if (request.exchange.getRequestMethod().equals("GET")) {
			String[] form = { token(), token() };
			forms.put(session, form);
			StubServer.text(request, page(form));
		} else {
			postback(request, session);
		}
	}

	private static String token() {
		byte[] bytes = new byte[48];
		RANDOM.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	/** The upload page, with the hidden fields as ASP.NET writes them. */
	static String page(String[] form) {
		return "<!DOCTYPE html>\r\n<html><head><title>Upload</title></head><body>\r\n"
				+ "<form method=\"post\" action=\"./docShare_Upload.aspx?Type=Local\" id=\"form1\" enctype=\"multipart/form-data\">\r\n"
				+ "<div class=\"aspNetHidden\">\r\n"
				+ "<input type=\"hidden\" name=\"__EVENTTARGET\" id=\"__EVENTTARGET\" value=\"\" />\r\n"
				+ "<input type=\"hidden\" name=\"__EVENTARGUMENT\" id=\"__EVENTARGUMENT\" value=\"\" />\r\n"
				+ "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + form[0] + "\" />\r\n"
				+ "</div>\r\n<div class=\"aspNetHidden\">\r\n"
				+ "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"" + form[1] + "\" />\r\n"
				+ "</div>\r\n"
				+ "<input type=\"hidden\" name=\"LastChoice\" id=\"LastChoice\" value=\"\" />\r\n"
				+ "<input type=\"hidden\" name=\"ContentToPrint\" id=\"ContentToPrint\" value=\"\" />\r\n"
				+ "<input type=\"hidden\" name=\"Range\" id=\"Range\" value=\"AllPages\" />\r\n"
				+ "<input type=\"hidden\" name=\"FromPage\" id=\"FromPage\" value=\"1\" />\r\n"
				+ "<input type=\"hidden\" name=\"ToPage\" id=\"ToPage\" value=\"1\" />\r\n"
				+ "<input name=\"File1\" type=\"file\" id=\"File1\" />\r\n"
				+ "<input type=\"submit\" name=\"ButtonProcess\" value=\"Envoyer\" id=\"ButtonProcess\" />\r\n"
				+ "</form></body></html>\r\n";
	}

	/** The POST of the form: checks it against the page that the session was given, then adds its file. */
	private void postback(StubServer.Request request, Session session) throws IOException {
		String[] form = forms.get(session);
		Map<String, Part> parts = parse(request.header("Content-Type"), request.raw);
		Part file = parts == null ? null : parts.get("File1");
		String error = parts == null ? "the body is no multipart/form-data"
				: form == null || !form[0].equals(text(parts, "__VIEWSTATE")) || !form[1].equals(text(parts, "__EVENTVALIDATION"))
						? "the view state or event validation is not that of the page"
						: text(parts, "ButtonProcess") == null ? "no button was pressed"
								: file == null || file.disposition("filename") == null || file.disposition("filename").isEmpty()
										|| file.content.length == 0 ? "no file" : null;
		if (error != null) {
			StubServer.answer(request.exchange, 400, "text/plain", error.getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		String name = file.disposition("filename");
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toUpperCase();
		String type = headerValue(file.headers.get("content-type"));
		byte[] slide;
		if (type.equals("image/png") || type.equals("image/jpeg") || type.equals("image/gif")) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.content));
			if (image == null) {
				StubServer.answer(request.exchange, 400, "text/plain", ("no " + type + " image").getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			slide = png(image);
		} else {
			slide = placeholder(extension);
		}
		Conference conference = session.conference;
		synchronized (conference) {
			Documents.Content content = conference.documents
					.add(name, extension.matches("\\w+") ? extension : "FILE", Collections.singletonList(slide)).get(0);
			conference.documents.current = content;
			conference.broadcast(viewer -> content.show());
		}
		StubServer.text(request, page(form));
	}

	/** The value of a text part, or null. */
	private static String text(Map<String, Part> parts, String name) {
		Part part = parts.get(name);
		return part == null || part.disposition("filename") != null ? null : new String(part.content, StandardCharsets.UTF_8);
	}

	/** A header's value without its parameters, lower case ("" for none). */
	private static String headerValue(String header) {
		return header == null ? "" : header.split(";")[0].trim().toLowerCase();
	}

	/**
	 * Parses a multipart/form-data body (RFC 7578, RFC 2046 §5.1) by the boundary of its
	 * Content-Type: the parts by their names, in their order; null when the type is not
	 * multipart/form-data with a boundary, or the body is cut before its closing delimiter.
	 */
	static Map<String, Part> parse(String contentType, byte[] body) {
		if (!headerValue(contentType).equals("multipart/form-data"))
			return null;
		String boundary = null;
		Matcher m = PARAMETER.matcher(contentType);
		while (m.find())
			if (m.group(1).equalsIgnoreCase("boundary"))
				boundary = m.group(2) != null ? m.group(2) : m.group(3);
		if (boundary == null || boundary.isEmpty())
			return null;
		byte[] dashBoundary = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter may open the body, without the CRLF before it.
		int at;
		if (startsWith(body, 0, dashBoundary)) {
			at = dashBoundary.length;
		} else {
			at = indexOf(body, delimiter, 0);
			if (at < 0)
				return null;
			at += delimiter.length;
		}
		Map<String, Part> parts = new LinkedHashMap<>();
		while (true) {
			if (startsWith(body, at, DASHES))
				return parts;
			// Transport padding (spaces, tabs) may follow a delimiter before its CRLF.
			while (at < body.length && (body[at] == ' ' || body[at] == '\t'))
				at++;
			if (!startsWith(body, at, CRLF))
				return null;
			at += 2;
			int end = indexOf(body, delimiter, at);
			if (end < 0)
				return null;
			int headersEnd = startsWith(body, at, CRLF) ? at
					: indexOf(body, BLANK_LINE, at);
			int contentStart = headersEnd + (headersEnd == at ? 2 : 4);
			if (headersEnd < 0 || contentStart > end)
				return null;
			Part part = new Part();
			if (headersEnd > at)
				for (String line : new String(body, at, headersEnd - at, StandardCharsets.UTF_8).split("\r\n")) {
					int colon = line.indexOf(':');
					if (colon > 0)
						part.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			part.content = Arrays.copyOfRange(body, contentStart, end);
			String name = part.disposition("name");
			if (!headerValue(part.headers.get("content-disposition")).equals("form-data") || name == null)
				return null;
			parts.put(name, part);
			at = end + delimiter.length;
		}
	}

	private static boolean startsWith(byte[] body, int at, byte[] prefix) {
		if (at < 0 || at + prefix.length > body.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (body[at + i] != prefix[i])
				return false;
		return true;
	}

	private static int indexOf(byte[] body, byte[] pattern, int from) {
		for (int i = Math.max(0, from); i + pattern.length <= body.length; i++)
			if (startsWith(body, i, pattern))
				return i;
		return -1;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A placeholder slide: one solid page, with the file's extension as a word in its middle. */
	static byte[] placeholder(String extension) throws IOException {
		BufferedImage slide = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = slide.createGraphics();
		g.setColor(PAGE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 160));
		FontMetrics metrics = g.getFontMetrics();
		g.drawString(extension, (WIDTH - metrics.stringWidth(extension)) / 2, (HEIGHT + metrics.getAscent() - metrics.getDescent()) / 2);
		g.dispose();
		return png(slide);
	}
}
