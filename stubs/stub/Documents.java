package stub;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the conference server's shared documents: the slides and whiteboards of a
 * conference (key "documents" of conferences.txt), announced with iC; the slide on show (sD),
 * which a moderator or presenter changes with action 2 of docShare_Action.aspx; the slide images
 * of content.pull (ZoomFactor 3: the slide, T: its thumbnail); and the annotations that the
 * presenter's desktop draws, through the control surface (annotate, deleteAnnotation). The slide
 * images are the placeholder PNGs of stubs/images; every conference starts on its welcome page,
 * content 0 of type WEL. The moderator's desktop changes the list through the control surface too
 * (removeContent: rC, moveContent: mC, addFolder: iFo); the welcome page stays first.
 */
class Documents {

	static final String IMAGES = "stubs/images/";
	static final int THUMBNAIL_WIDTH = 160;
	/** The shapes of the control surface, by their numbers in the a statement. */
	static final Map<String, Integer> SHAPES = Map.of("line", 1, "arrow", 2, "rectangle", 4, "ellipse", 8, "check", 16,
			"text", 32);

	/** A page of a document: a slide with its image, or a whiteboard (WTB, no image); or a folder (no type). */
	static class Content {
		final String id, name, type;
		final int page;
		final byte[] image;
		private byte[] thumbnail;

		Content(String id, String name, String type, int page, byte[] image) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.page = page;
			this.image = image;
		}

		String insert() {
			if (type == null)
				return "iFo('" + id + "','" + Conference.quote(name) + "');";
			return "iC('" + id + "','" + Conference.quote(name) + "','" + type + "',null,'" + page + "',null);";
		}

		String show() {
			return "sD('" + id + "',0,'" + type + "',null);";
		}

		/** The slide, scaled down to the thumbnail width. */
		synchronized byte[] thumbnail() throws IOException {
			if (thumbnail == null) {
				BufferedImage slide = ImageIO.read(new ByteArrayInputStream(image));
				int height = THUMBNAIL_WIDTH * slide.getHeight() / slide.getWidth();
				BufferedImage small = new BufferedImage(THUMBNAIL_WIDTH, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = small.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(slide, 0, 0, THUMBNAIL_WIDTH, height, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(small, "png", out);
				thumbnail = out.toByteArray();
			}
			return thumbnail;
		}
	}

	private final Conference conference;
	/** The contents by id, in their order; the welcome page first. */
	final Map<String, Content> contents = new LinkedHashMap<>();
	Content current;
	/** The annotations by id (CONTENT_N), as their a statements. */
	final Map<String, String> annotations = new LinkedHashMap<>();
	private int nextId = 100;
	private int nextAnnotation = 1;

	Documents(Conference conference) {
		this.conference = conference;
		current = new Content("0", "Welcome", "WEL", 0, image("welcome.png"));
		contents.put(current.id, current);
	}

	static void install(StubServer stub) {
		stub.actions.put(2, request -> show(request));
		stub.routes.put("/content.pull", request -> image(request));
		stub.controls.put("annotate", request -> annotate(stub, request));
		stub.controls.put("deleteAnnotation", request -> deleteAnnotation(stub, request));
		stub.controls.put("removeContent", request -> removeContent(stub, request));
		stub.controls.put("moveContent", request -> moveContent(stub, request));
		stub.controls.put("addFolder", request -> addFolder(stub, request));
	}

	static byte[] image(String file) {
		try {
			return Files.readAllBytes(new File(IMAGES + file).toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** conferences.txt: "Name|TYPE|image image ..., Name|WTB": documents of slide images, or whiteboards. */
	void load(String value) {
		for (String entry : value.split(",")) {
			String[] field = entry.trim().split("\\|");
			List<byte[]> pages = new ArrayList<>();
			if (field.length > 2)
				for (String file : field[2].trim().split("\\s+"))
					pages.add(image(file));
			add(field[0], field[1], pages);
		}
	}

	/**
	 * Adds a document, one content a page (a whiteboard when there is no page), and announces it to
	 * every session of the conference.
	 */
	List<Content> add(String name, String type, List<byte[]> pages) {
		List<Content> added = new ArrayList<>();
		synchronized (conference) {
			for (int page = 0; page < Math.max(1, pages.size()); page++) {
				Content content = new Content(String.valueOf(++nextId), name, type, page + 1,
						pages.isEmpty() ? null : pages.get(page));
				contents.put(content.id, content);
				added.add(content);
				conference.broadcast(viewer -> content.insert());
			}
		}
		return added;
	}

	/** What a session receives in its first round: the contents, the one on show and the annotations. */
	String state() {
		StringBuilder out = new StringBuilder();
		for (Content content : contents.values())
			if (!content.id.equals("0"))
				out.append(content.insert());
		out.append(current.show());
		annotations.values().forEach(out::append);
		return out.toString();
	}

	/** Action 2, param=CONTENT&param2=TYPE: a moderator or presenter shows that content to everyone. */
	private static void show(StubServer.Request request) throws Exception {
		Conference conference = request.session.conference;
		synchronized (conference) {
			Content content = conference.documents.contents.get(request.query.get("param"));
			if (content == null || !String.valueOf(request.query.get("param2")).equals(content.type)) {
				StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
				return;
			}
			if ("1".equals(request.session.participant.role)) {
				StubServer.answer(request.exchange, 403, "text/plain", new byte[0], null);
				return;
			}
			conference.documents.current = content;
			conference.broadcast(viewer -> content.show());
		}
		StubServer.text(request, "");
	}

	/** GET content.pull?param=CONTENT&param2=TYPE&param3=MEETING&cache=MEETING&ZoomFactor=3|T. */
	private static void image(StubServer.Request request) throws IOException {
		Session session = request.session;
		Content content = null;
		if (session != null && session.conference != null
				&& String.valueOf(session.conference.instance).equals(request.query.get("param3")))
			content = session.conference.documents.contents.get(request.query.get("param"));
		if (content == null || content.image == null || !content.type.equals(request.query.get("param2")))
			StubServer.answer(request.exchange, 404, "text/plain", new byte[0], null);
		else
			StubServer.answer(request.exchange, 200, "image/png",
					"T".equals(request.query.get("ZoomFactor")) ? content.thumbnail() : content.image, null);
	}

	static Conference conference(StubServer stub, StubServer.Request request) {
		Conference conference = stub.conferences.get(request.query.get("conference"));
		if (conference == null)
			throw new IllegalArgumentException("no conference " + request.query.get("conference"));
		return conference;
	}

	/** A number of the query: an integer or a decimal, maybe negative. */
	static String number(StubServer.Request request, String key) {
		String value = String.valueOf(request.query.get(key));
		if (!value.matches("-?\\d+(\\.\\d+)?"))
			throw new IllegalArgumentException(key + " is no number: " + value);
		return value;
	}

	/**
	 * GET /stub/annotate?conference=REF&shape=SHAPE&x=&y=[&x2=&y2=|&w=&h=][&text=][&color=%23RRGGBB][&content=ID]:
	 * the presenter draws on a content (the one on show by default); answers the annotation's id.
	 */
	private static void annotate(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = conference(stub, request);
		Integer type = SHAPES.get(request.query.get("shape"));
		if (type == null)
			throw new IllegalArgumentException("shape is one of " + SHAPES.keySet());
		String x = number(request, "x"), y = number(request, "y");
		String p3 = type <= 2 ? number(request, "x2") : type <= 8 ? number(request, "w") : "null";
		String p4 = type <= 2 ? number(request, "y2") : type <= 8 ? number(request, "h") : "null";
		String color = request.query.getOrDefault("color", "#FF0000");
		if (!color.matches("#\\w+"))
			throw new IllegalArgumentException("color is #RRGGBB: " + color);
		String id;
		synchronized (conference) {
			Documents documents = conference.documents;
			Content content = documents.contents.get(request.query.getOrDefault("content", documents.current.id));
			if (content == null)
				throw new IllegalArgumentException("no content " + request.query.get("content"));
			id = content.id + "_" + documents.nextAnnotation++;
			String statement = "a(" + type + ",'" + content.id + "','" + id + "','" + color + "'," + x + "," + y + "," + p3 + ","
					+ p4 + ",'" + Conference.quote(request.query.getOrDefault("text", "")) + "');";
			documents.annotations.put(id, statement);
			conference.broadcast(viewer -> statement);
		}
		StubServer.text(request, id);
	}

	/**
	 * GET /stub/deleteAnnotation?conference=REF[&id=ID][&content=ID]: the presenter deletes one
	 * annotation, or all of a content (the one on show by default).
	 */
	private static void deleteAnnotation(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = conference(stub, request);
		String id = request.query.getOrDefault("id", "");
		synchronized (conference) {
			Documents documents = conference.documents;
			String content = id.isEmpty() ? request.query.getOrDefault("content", documents.current.id) : id.split("_")[0];
			if (!id.isEmpty() && documents.annotations.remove(id) == null)
				throw new IllegalArgumentException("no annotation " + id);
			documents.annotations.keySet().removeIf(key -> id.isEmpty() && key.startsWith(content + "_"));
			conference.broadcast(viewer -> "dA('" + content + "','" + id + "');");
		}
		StubServer.text(request, "");
	}

	/** The content (or folder) of that id; never the welcome page, which stays first. */
	private Content content(String id) {
		Content content = contents.get(id);
		if (content == null || "0".equals(id))
			throw new IllegalArgumentException("no content " + id);
		return content;
	}

	/**
	 * GET /stub/removeContent?conference=REF&content=ID: the moderator removes a content (or a
	 * folder) other than the one on show, with its annotations.
	 */
	private static void removeContent(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = conference(stub, request);
		synchronized (conference) {
			Documents documents = conference.documents;
			Content content = documents.content(request.query.get("content"));
			if (content == documents.current)
				throw new IllegalArgumentException("content " + content.id + " is on show");
			documents.contents.remove(content.id);
			documents.annotations.keySet().removeIf(key -> key.startsWith(content.id + "_"));
			conference.broadcast(viewer -> "rC('" + content.id + "');");
		}
		StubServer.text(request, "");
	}

	/**
	 * GET /stub/moveContent?conference=REF&content=ID&position=N: the moderator moves a content (or
	 * a folder) before the one at position N of the list (from 1, after the welcome page; the
	 * list's length: to its end), as the app places it.
	 */
	private static void moveContent(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = conference(stub, request);
		int position = Integer.parseInt(request.query.getOrDefault("position", ""));
		synchronized (conference) {
			Documents documents = conference.documents;
			Content content = documents.content(request.query.get("content"));
			List<Content> order = new ArrayList<>(documents.contents.values());
			if (position < 1 || position > order.size())
				throw new IllegalArgumentException("position is 1 to " + order.size());
			int from = order.indexOf(content);
			order.add(position, content);
			order.remove(from < position ? from : from + 1);
			documents.contents.clear();
			order.forEach(each -> documents.contents.put(each.id, each));
			conference.broadcast(viewer -> "mC('" + content.id + "'," + position + ",null);");
		}
		StubServer.text(request, "");
	}

	/** GET /stub/addFolder?conference=REF&name=NAME: the moderator adds a folder at the end of the list; answers its id. */
	private static void addFolder(StubServer stub, StubServer.Request request) throws IOException {
		Conference conference = conference(stub, request);
		Content folder;
		synchronized (conference) {
			Documents documents = conference.documents;
			folder = new Content(String.valueOf(++documents.nextId), request.query.getOrDefault("name", "New Folder"), null, 0, null);
			documents.contents.put(folder.id, folder);
			conference.broadcast(viewer -> folder.insert());
		}
		StubServer.text(request, folder.id);
	}
}
