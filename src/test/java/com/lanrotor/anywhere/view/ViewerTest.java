package com.lanrotor.anywhere.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lanrotor.anywhere.Meeting;
import com.lanrotor.anywhere.Peer;
import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.host.Device;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.view.smartphone.ANWAppShareActivitySP;
import com.lanrotor.anywhere.view.smartphone.ANWMainActivitySP;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The web-meeting viewer of conference 5678 (slides Plan 1 and 2, contents 101 and
 * 102, and a whiteboard, 103), with the placeholder images of stubs/images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	/** Colours of the placeholder images: welcome page, slides 1 and 2, shared screen, frame. */
	private static final int PURPLE = 0xFF6A1B9A, BLUE = 0xFF1565C0, GREEN = 0xFF2E7D32, WHITE = 0xFFFFFFFF,
			TEAL = 0xFF00695C, GREY = 0xFFCFD8DC, RED = 0xFFC62828, BLACK = 0xFF000000;

	private Meeting meeting;

	@After
	public void close() {
		if (meeting != null)
			meeting.close();
	}

	/** Joins 5678 as its moderator, opens the viewer (on the phone, by its tab) and waits for the welcome page. */
	private ANWShareViewLayout viewer(boolean tablet) throws Exception {
		meeting = new Meeting(tablet);
		meeting.join("Max", "5678", "3333");
		if (!tablet)
			meeting.device.tap("tab_bar_layout_web_meeting");
		ANWShareViewLayout viewer = (ANWShareViewLayout) meeting.device.find(tablet ? "main_tb_slide" : "app_share_slide");
		assertTrue(meeting.device.waitUntil(() -> shows(viewer, 400, 471, PURPLE), 30));
		return viewer;
	}

	/** The far side: a request of the stand-in's control surface. */
	private String control(String request) throws IOException {
		return new Peer(meeting.server()).call("GET", "/stub/" + request, null);
	}

	/** Where the viewer shows that point of its image (slide or shared screen), in its pixels. */
	private static float[] place(ANWShareViewLayout viewer, float x, float y) {
		View share = viewer.getChildAt(0);
		float[] point = { x, y };
		((ImageView) share).getImageMatrix().mapPoints(point);
		point[0] += share.getLeft();
		point[1] += share.getTop();
		return point;
	}

	private static boolean shows(ANWShareViewLayout viewer, float x, float y, int colour) {
		return shows(viewer, place(viewer, x, y), colour);
	}

	/** Whether the viewer shows that colour within 3 pixels of the point. */
	private static boolean shows(ANWShareViewLayout viewer, float[] point, int colour) {
		Bitmap screen = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
		viewer.draw(new Canvas(screen));
		for (int x = Math.max(0, (int) point[0] - 3); x <= Math.min(screen.getWidth() - 1, point[0] + 3); x++)
			for (int y = Math.max(0, (int) point[1] - 3); y <= Math.min(screen.getHeight() - 1, point[1] + 3); y++) {
				int pixel = screen.getPixel(x, y);
				boolean near = true;
				for (int shift = 0; shift < 24; shift += 8)
					near &= Math.abs((pixel >> shift & 0xFF) - (colour >> shift & 0xFF)) <= 40;
				if (near)
					return true;
			}
		return false;
	}

	/** Whether the remote cursor (an arrow whose tip is its point) shows at that point of the shared screen. */
	private static boolean cursorAt(ANWShareViewLayout viewer, float x, float y) {
		float[] point = place(viewer, x, y);
		return shows(viewer, new float[] { point[0] + 2, point[1] + 6 }, BLACK);
	}

	@Test
	public void thePhoneOpensTheViewerByItsTabAndInLandscape() throws Exception {
		viewer(false);
		Device device = meeting.device;
		device.back();
		assertTrue(device.top() instanceof ANWMainActivitySP);
		// The main screen holds portrait for 2 s after it shows.
		device.waitFor(2.1);
		assertEquals("landscape", device.rotate());
		assertTrue(device.top() instanceof ANWAppShareActivitySP);
		assertEquals("portrait", device.rotate());
		assertTrue(device.top() instanceof ANWMainActivitySP);
	}

	@Test
	public void theSlideFollowsTheServerAndTurnsBySwipeUnlessZoomed() throws Exception {
		ANWShareViewLayout viewer = viewer(false);
		Device device = meeting.device;
		device.swipe(viewer, "right");
		assertEquals(Device.context().getString(R.string.no_more_slide_left), ShadowToast.getTextOfLatestToast());
		Peer peer = Peer.join(meeting.server(), "Eve", "5678", "3333");
		peer.call("GET", "/docShare_Action.aspx?action=2&param=101&param2=PPT&securityKey=" + peer.securityKey, null);
		assertTrue(device.waitUntil(() -> shows(viewer, 400, 471, BLUE), 15));
		device.swipe(viewer, "left");
		assertTrue(device.waitUntil(() -> shows(viewer, 400, 471, GREEN), 15));
		device.pinch(viewer, 2);
		device.swipe(viewer, "right");
		assertEquals("102", ANWConference.getInstance().getCurrentSlideID());
	}

	@Test
	public void theTabletChangesSlidesByThumbnailAndTheShownOneStays() throws Exception {
		ANWShareViewLayout viewer = viewer(true);
		Device device = meeting.device;
		// The drawer opens when the thumbnails come.
		assertTrue(device.waitUntil(() -> device.top().findViewById(R.id.slide_list_view).isShown(), 15));
		device.item("slide_list_view", 1);
		assertTrue(device.waitUntil(() -> shows(viewer, 400, 471, BLUE), 15));
		// The server's sD, sent back to every session, has come and gone.
		device.waitFor(1);
		device.item("slide_list_view", 1);
		device.waitFor(0.5);
		assertTrue(shows(viewer, 400, 471, BLUE));
		// A tap before any slide has come does no harm either.
		new ANWShareViewLayout(device.top()).recycleBitmap();
	}

	@Test
	public void aWhiteboardShowsTheWhitePage() throws Exception {
		ANWShareViewLayout viewer = viewer(false);
		Peer peer = Peer.join(meeting.server(), "Eve", "5678", "3333");
		peer.call("GET", "/docShare_Action.aspx?action=2&param=103&param2=WTB&securityKey=" + peer.securityKey, null);
		assertTrue(meeting.device.waitUntil(() -> shows(viewer, 400, 471, WHITE) && shows(viewer, 1200, 900, WHITE), 15));
		Drawable page = ((ImageView) viewer.getChildAt(0)).getDrawable();
		assertEquals(1258, page.getIntrinsicWidth());
		assertEquals(943, page.getIntrinsicHeight());
	}

	@Test
	public void annotationsShowInTheirShapeAndColourAndGoWhenDeleted() throws Exception {
		ANWShareViewLayout viewer = viewer(false);
		Device device = meeting.device;
		device.pinch(viewer, 4);
		// Annotation units are 1.75 image pixels: the rectangle spans 525-665 x 420-490.
		String rectangle = control("annotate?conference=5678&shape=rectangle&x=300&y=240&w=80&h=40&color=%23FF0000");
		control("annotate?conference=5678&shape=text&x=300&y=280&text=Hi&color=%2300FF00");
		assertTrue(device.waitUntil(() -> shows(viewer, 525, 455, 0xFFFF0000), 15));
		assertFalse(shows(viewer, 595, 455, 0xFFFF0000));
		assertTrue(shows(viewer, 530, 510, 0xFF00FF00));
		control("deleteAnnotation?conference=5678&id=" + rectangle);
		assertTrue(device.waitUntil(() -> !shows(viewer, 525, 455, 0xFFFF0000), 15));
		assertTrue(shows(viewer, 530, 510, 0xFF00FF00));
	}

	@Test
	public void theSharedScreenShowsItsFramesAndCursorAndStopsBackToTheSlide() throws Exception {
		ANWShareViewLayout viewer = viewer(false);
		Device device = meeting.device;
		control("startSharing?conference=5678&image=screen.png&cx=400&cy=450");
		assertTrue(device.waitUntil(() -> shows(viewer, 50, 50, TEAL) && shows(viewer, 150, 450, GREY), 15));
		control("frame?conference=5678&image=frame.png&x=600&y=380&cx=400&cy=450");
		assertTrue(device.waitUntil(() -> shows(viewer, 610, 390, RED) && cursorAt(viewer, 400, 450), 15));
		// Leaving the viewer and coming back: the screen is restored with the frame sent meanwhile.
		device.back();
		control("frame?conference=5678&image=frame.png&x=0&y=0&cx=400&cy=450");
		device.tap("tab_bar_layout_web_meeting");
		ANWShareViewLayout reopened = (ANWShareViewLayout) device.find("app_share_slide");
		assertTrue(device.waitUntil(() -> shows(reopened, 10, 10, RED) && shows(reopened, 610, 390, RED)
				&& shows(reopened, 1000, 620, TEAL), 15));
		// A key frame of another size in the same session: the whole new screen shows.
		control("startSharing?conference=5678&image=slide1.png&cx=400&cy=450");
		assertTrue(device.waitUntil(() -> shows(reopened, 629, 200, BLUE) && shows(reopened, 1250, 935, WHITE), 15));
		control("stopSharing?conference=5678");
		assertTrue(device.waitUntil(() -> shows(reopened, 400, 471, PURPLE), 15));
	}

	@Test
	public void pinchAndPanMoveTheImageAndTheCursorAndATapClosesThePanels() throws Exception {
		ANWShareViewLayout viewer = viewer(true);
		Device device = meeting.device;
		control("startSharing?conference=5678&image=screen.png&cx=400&cy=450");
		assertTrue(device.waitUntil(() -> shows(viewer, 150, 450, GREY), 15));
		control("frame?conference=5678&cx=400&cy=450");
		assertTrue(device.waitUntil(() -> cursorAt(viewer, 400, 450), 15));
		device.pinch(viewer, 2);
		assertFalse(((ANWShareView) viewer.getChildAt(0)).isFullScreen());
		device.drag(viewer, -100, -50);
		assertTrue(device.waitUntil(() -> cursorAt(viewer, 400, 450) && shows(viewer, 380, 450, GREY), 15));
		device.item("attendees_participant_list", 0);
		View panel = device.top().findViewById(R.id.main_tb_layout_participant_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		device.touch(viewer);
		assertTrue(device.waitUntil(() -> panel.getVisibility() == View.GONE, 2));
	}
}
