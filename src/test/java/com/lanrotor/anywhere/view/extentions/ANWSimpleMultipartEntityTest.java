/*
 * Checks the exact bytes ANWSimpleMultipartEntity writes for an upload: two text fields, then a
 * file part, each opened by "--" and the boundary read back from the Content-Type header, with the
 * closing "--boundary--" line written only when the file part is added as the last one. It also
 * checks that getContentLength and the getContent stream agree with writeTo, and that adding a
 * file that does not exist throws FileNotFoundException.
 */
package com.lanrotor.anywhere.view.extentions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.host.Device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upload's multipart body: its parts in order, the file's type and the closing boundary. */
@RunWith(RobolectricTestRunner.class)
public class ANWSimpleMultipartEntityTest {

	/**
	 * Gives each test a fresh directory that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Collects everything writeTo produces, the one body that the later assertions compare.
	 */
	private static byte[] written(ANWSimpleMultipartEntity entity) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		return out.toByteArray();
	}

	@Test
	public void theFieldsThenTheFileWithTheTypeThatUploadDataChoseThenTheClosingBoundary() throws Exception {
		File file = folder.newFile("Chart.png");
		Files.write(file.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0 });
		// uploadData is called on the file before the entity is built; the file part is then
		// expected to carry image/png.
		ANWController.getInstance().uploadData(Device.context(), file.getPath());

		ANWSimpleMultipartEntity entity = new ANWSimpleMultipartEntity();
		entity.addPart("__VIEWSTATE", "a+b/c=");
		entity.addPart("Range", "AllPages");
		entity.addPart("File1", file, true);
		String type = entity.getContentTypeToString();
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		// The expected body is built from whatever boundary the entity reports, so the test does
		// not depend on how the boundary is chosen.
		String boundary = type.substring("multipart/form-data; boundary=".length());
		assertEquals(type, entity.getContentType().getValue());

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// Each field is "--boundary", CRLF, its disposition header, a blank line, the value and
		// CRLF; the file part adds the file name and a Content-Type line.
		expected.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"__VIEWSTATE\"\r\n\r\na+b/c=\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"Range\"\r\n\r\nAllPages\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"File1\"; filename=\"Chart.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		expected.write(Files.readAllBytes(file.toPath()));
		// After the raw file bytes come CRLF and the boundary with a trailing "--", because the
		// part was added with true.
		expected.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		byte[] body = written(entity);
		assertArrayEquals(expected.toByteArray(), body);
		assertEquals(body.length, entity.getContentLength());
		// The body can be read again, as a stream, the same.
		try (InputStream in = entity.getContent()) {
			assertArrayEquals(body, in.readAllBytes());
		}

		// Without the last part, the body stays open.
		ANWSimpleMultipartEntity open = new ANWSimpleMultipartEntity();
		open.addPart("File1", file, false);
		// ISO-8859-1 maps each byte to one char, so the file's binary bytes cannot upset the text
		// checks.
		String text = new String(written(open), StandardCharsets.ISO_8859_1);
		String openBoundary = open.getContentTypeToString().substring("multipart/form-data; boundary=".length());
		assertTrue(text, text.endsWith("\r\n") && !text.contains("--" + openBoundary + "--"));
	}

	@Test
	public void aFileThatIsNotThereIsNotPosted() {
		try {
			// No file of this name was created in the folder, so addPart must throw before it
			// returns.
			new ANWSimpleMultipartEntity().addPart("File1", new File(folder.getRoot(), "chart.png"), true);
			fail("a missing file makes a part");
		} catch (FileNotFoundException e) {
			// what parseActionUpload catches: nothing is posted
		}
	}
}
