package com.lanrotor.anywhere.view.extentions;

import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.util.ANWDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body for the document upload postback: text fields added with
 * addPart(String, String), then one file added with addPart(String, File, boolean).
 * <p>
 * Each part is "--boundary" CRLF, its headers, an empty line, its content and CRLF; the closing
 * "--boundary--" CRLF ends the body once a part was added with isLast set. The file is read from
 * disk when the body is written. The request's Content-Type must carry the same boundary: post the
 * entity with getContentTypeToString() as the content type.
 */
public class ANWSimpleMultipartEntity implements HttpEntity {
	private static final String TAG = "ANWSimpleMultipartEntity";

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String CRLF = "\r\n";
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final String boundary;
	/** The body in order: byte[] for the text pieces, File for the file's content. */
	private final List<Object> pieces = new ArrayList<Object>();
	private boolean isSetLast = false;

	public ANWSimpleMultipartEntity() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder("ANWBoundary");
		for (int i = 0; i < 30; i++) {
			sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
		}
		this.boundary = sb.toString();
	}

	/**
	 * Adds a text field.
	 */
	public void addPart(String key, String value) {
		pieces.add(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + key + "\"" + CRLF + CRLF
				+ value + CRLF).getBytes(UTF_8));
	}

	/**
	 * Adds a file field named key, with the file's name as filename. Its Content-Type is the MIME
	 * type that ANWController.uploadData chose for the file.
	 * 
	 * @param isLast true for the last part: the closing boundary then ends the body
	 * @throws FileNotFoundException if there is no such file, so nothing is posted
	 */
	public void addPart(String key, File file, boolean isLast) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException("No file to upload: " + file);
		}
		String type = ANWController.getInstance().getTypeFileToUpload();
		pieces.add(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
				+ file.getName() + "\"" + CRLF + "Content-Type: " + type + CRLF + CRLF).getBytes(UTF_8));
		pieces.add(file);
		pieces.add(CRLF.getBytes(UTF_8));
		if (isLast) {
			pieces.add(("--" + boundary + "--" + CRLF).getBytes(UTF_8));
			isSetLast = true;
		}
		ANWDebug.log(TAG, "File part " + key + ": " + file.getName() + " (" + type + ", " + file.length() + " bytes), last: " + isSetLast);
	}

	/**
	 * @return "multipart/form-data; boundary=" followed by the boundary used in the body
	 */
	public String getContentTypeToString() {
		return "multipart/form-data; boundary=" + boundary;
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
			length += (piece instanceof File) ? ((File) piece).length() : ((byte[]) piece).length;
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

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		byte[] buffer = new byte[8192];
		for (Object piece : pieces) {
			if (piece instanceof File) {
				InputStream in = new FileInputStream((File) piece);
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
		outstream.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	@Deprecated
	public void consumeContent() throws IOException {
	}
}
