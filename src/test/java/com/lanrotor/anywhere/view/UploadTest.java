package com.lanrotor.anywhere.view;

import static com.lanrotor.anywhere.Meeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.view.smartphone.ANWAppShareActivitySP;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Uploading a document, with the sample files of stubs/uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

	/** The colour of stubs/uploads/Roadmap.png. */
	private static final int ORANGE = 0xFFEF6C00;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Meeting meeting;

	@After
	public void close() {
		if (meeting != null)
			meeting.close();
		ANWConference.getInstance().cleanInstance();
	}

	/** Whether the slide on show is a new one, and the middle of its top edge is orange. */
	private static boolean showsRoadmapOtherThan(String slideId) {
		ANWConference conference = ANWConference.getInstance();
		Bitmap slide = conference.getCurrentSlide();
		return !slideId.equals(conference.getCurrentSlideID()) && slide != null && !slide.isRecycled()
				&& slide.getPixel(slide.getWidth() / 2, 10) == ORANGE;
	}

	@Test
	public void aPickedImageWithACapitalBecomesTheSlideOnShowFromTheMainScreenAndTheViewer() throws Exception {
		meeting = new Meeting(false);
		meeting.join("Max", "5678", "3333");
		Device device = meeting.device;
		// The menu opens for a moderator: the first pull round tells the app its role.
		assertTrue(device.waitUntil(() -> ANWConference.getInstance().userIsModerator(), 5));
		device.menu("itemmainactivity1");
		assertTrue("a picker can match the type", device.show().contains("intent: android.intent.action.GET_CONTENT type=*/*"));
		device.pick("stubs/uploads/Roadmap.png");
		assertTrue(device.waitUntil(() -> ShadowToast.showedToast(text(R.string.document_upload)) && showsRoadmapOtherThan("0"), 10));
		String first = ANWConference.getInstance().getCurrentSlideID();

		// The viewer screen uploads the file that its picker answers as a content URI.
		device.tap("tab_bar_layout_web_meeting");
		assertTrue(device.top() instanceof ANWAppShareActivitySP);
		device.menu("itemSharingview1");
		device.pick("stubs/uploads/Roadmap.png");
		assertTrue(device.waitUntil(() -> showsRoadmapOtherThan(first), 10));
	}

	/** A file of that name and size (sparse). */
	private File file(String name, long size) throws Exception {
		File file = folder.newFile(name);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(size);
		}
		return file;
	}

	@Test
	public void onlyTheListedTypesBelowTwentyMiBAreSent() throws Exception {
		Context context = Device.context();
		ANWController controller = ANWController.getInstance();
		controller.uploadData(context, file("Minutes.rtf", 100).getPath());
		assertEquals(text(R.string.upload_data_invalid_format), ShadowToast.getTextOfLatestToast());
		assertNull(controller.getTypeFileToUpload());

		// The extension is compared in lower case; 20 MiB less one byte is still allowed.
		String report = file("Report.PDF", 20 * 1024 * 1024 - 1).getPath();
		controller.uploadData(context, report);
		assertEquals("application/pdf", controller.getTypeFileToUpload());
		assertEquals(report, controller.getPathFileToUpload());

		controller.uploadData(context, file("Big.png", 20 * 1024 * 1024).getPath());
		assertEquals(text(R.string.upload_data_size_exceed), ShadowToast.getTextOfLatestToast());
		assertNull(controller.getPathFileToUpload());
	}
}
