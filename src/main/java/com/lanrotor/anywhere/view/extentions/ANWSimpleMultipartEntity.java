package com.lanrotor.anywhere.view.extentions;

import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.util.ANWDebug;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body (RFC 7578) for the document upload postback: text fields added with
 * addPart(String, String), then one file added with addPart(String, File, boolean).
 * <p>
 * Each part is "--boundary" CRLF, its headers, an empty line, its content and CRLF. The closing
 * "--boundary--" CRLF ends the body once a part was added with isLast set. The file is not held in
 * memory: writeTo and getContent read it from disk each time, so the entity is repeatable and its
 * length is known in advance.
 * <p>
 * The request's Content-Type header must carry the same boundary: post the entity with
 * getContentTypeToString() as the content type.
 */
public class ANWSimpleMultipartEntity implements HttpEntity {
	private static final String TAG = "ANWSimpleMultipartEntity";

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String CRLF = "\r\n";
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final String DEFAULT_FILE_TYPE = "application/octet-stream";
	private static final int BUFFER_SIZE = 8192;

	private final String boundary;
	/**
	 * The body in order: byte[] for the text pieces, FilePart for the file contents.
	 */
	private final List<Object> pieces = new ArrayList<Object>();
	private boolean isSetLast = false;

	/**
	 * A file's content with the length it had when it was added; exactly that many bytes are sent,
	 * so the body always matches getContentLength.
	 */
	private static final class FilePart {
		final File file;
		final long length;

		FilePart(File file, long length) {
			this.file = file;
			this.length = length;
		}
	}

	public ANWSimpleMultipartEntity() {
		Random random = new SecureRandom();
		StringBuilder sb = new StringBuilder("ANWBoundary");
		for (int i = 0; i < 30; i++) {
			sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
		}
		this.boundary = sb.toString();
	}

	/**
	 * Adds a text field. A null value is sent as an empty field.
	 */
	public void addPart(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(CRLF);
		sb.append("Content-Disposition: form-data; name=\"").append(escape(key)).append("\"").append(CRLF);
		sb.append(CRLF);
		sb.append(value == null ? "" : value).append(CRLF);
		pieces.add(sb.toString().getBytes(UTF_8));
	}

	/**
	 * Adds a file field named key, with the file's name as filename. Its Content-Type is the MIME
	 * type that ANWController.uploadData chose for the file (application/octet-stream if none).
	 * 
	 * @param isLast true for the last part: the closing boundary then ends the body
	 * @throws FileNotFoundException if the file cannot be read, so nothing broken is posted
	 */
	public void addPart(String key, File file, boolean isLast) throws FileNotFoundException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException("Cannot read file to upload: " + file);
		}
		String type = ANWController.getInstance().getTypeFileToUpload();
		if (type == null || type.length() == 0) {
			type = DEFAULT_FILE_TYPE;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(CRLF);
		sb.append("Content-Disposition: form-data; name=\"").append(escape(key))
				.append("\"; filename=\"").append(escape(file.getName())).append("\"").append(CRLF);
		sb.append("Content-Type: ").append(type).append(CRLF);
		sb.append(CRLF);
		pieces.add(sb.toString().getBytes(UTF_8));
		pieces.add(new FilePart(file, file.length()));
		pieces.add(CRLF.getBytes(UTF_8));
		ANWDebug.log(TAG, "File part " + key + ": " + file.getName() + " (" + type + ", " + file.length() + " bytes)");

		if (isLast) {
			isSetLast = true;
		}
	}

	/**
	 * @return "multipart/form-data; boundary=" followed by the boundary used in the body
	 */
	public String getContentTypeToString() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Quotes, CR and LF cannot appear in a quoted header value; they are percent-encoded as
	 * browsers do.
	 */
	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}

	private byte[] closingBoundary() {
		return ("--" + boundary + "--" + CRLF).getBytes(UTF_8);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public long getContentLength() {
		long length = 0;
		for (Object piece : pieces) {
			length += (piece instanceof FilePart) ? ((FilePart) piece).length : ((byte[]) piece).length;
		}
		if (isSetLast) {
			length += closingBoundary().length;
		}
		return length;
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", getContentTypeToString());
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	/**
	 * The whole body as a stream. The file is opened now; closing the stream closes it.
	 */
	@Override
	public InputStream getContent() throws IOException {
		List<InputStream> streams = new ArrayList<InputStream>();
		try {
			for (Object piece : pieces) {
				if (piece instanceof FilePart) {
					FilePart part = (FilePart) piece;
					streams.add(new LimitedInputStream(new FileInputStream(part.file), part.length));
				} else {
					streams.add(new ByteArrayInputStream((byte[]) piece));
				}
			}
		} catch (IOException e) {
			for (InputStream stream : streams) {
				stream.close();
			}
			throw e;
		}
		if (isSetLast) {
			streams.add(new ByteArrayInputStream(closingBoundary()));
		}
		return new SequenceInputStream(Collections.enumeration(streams));
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		for (Object piece : pieces) {
			if (piece instanceof FilePart) {
				FilePart part = (FilePart) piece;
				InputStream in = new LimitedInputStream(new FileInputStream(part.file), part.length);
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						outstream.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
			} else {
				outstream.write((byte[]) piece);
			}
		}
		if (isSetLast) {
			outstream.write(closingBoundary());
		}
		outstream.flush();
	}

	/**
	 * The content is not read from a connection, so there is nothing left to stream.
	 */
	@Override
	public boolean isStreaming() {
		return false;
	}

	/**
	 * Nothing to release: files are opened and closed by writeTo, and by the caller of getContent.
	 */
	@Override
	@Deprecated
	public void consumeContent() throws IOException {
	}

	/**
	 * Gives exactly length bytes of the file: fewer are cut off, and a file that shrank since it
	 * was added ends in an IOException rather than a body shorter than its Content-Length.
	 */
	private static final class LimitedInputStream extends InputStream {
		private final InputStream in;
		private long remaining;

		LimitedInputStream(InputStream in, long length) {
			this.in = in;
			this.remaining = length;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			int read = read(one, 0, 1);
			return read == -1 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (remaining <= 0) {
				return -1;
			}
			if (len == 0) {
				return 0;
			}
			int read = in.read(b, off, (int) Math.min(len, remaining));
			if (read == -1) {
				throw new IOException("File to upload is shorter than when it was added");
			}
			remaining -= read;
			return read;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
