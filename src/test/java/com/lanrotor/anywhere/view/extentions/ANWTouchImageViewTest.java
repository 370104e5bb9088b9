/*
 * Drives an ANWTouchImageView subclass with the Device helper's pinch, drag, swipe and touch, and
 * checks the image matrix and the callbacks. Probe records clicks, swipe directions and moves in
 * calls and keeps the matrix last passed to onMatrixChange; matrix() asserts that the kept matrix
 * equals getImageMatrix, so each reading also checks that the latest change was reported. The
 * 200x100 bitmap in a 400x300 view fits at scale 2 (400/200), leaving 100 px of height, so it is
 * centred at y 50.
 */
package com.lanrotor.anywhere.view.extentions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.lanrotor.anywhere.host.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the viewer's gestures: the image's matrix, the zoom's bounds, pan, swipe direction and tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ANWTouchImageViewTest {

	/** A 200x100 image in a 400x300 view, that notes what the view tells it. */
	static class Probe extends ANWTouchImageView {
		/**
		 * In order: "click", "move" and DIRECTION values.
		 */
		final List<Object> calls = new ArrayList<>();
		Matrix matrix;

		Probe(Context context) {
			super(context);
		}

		@Override
		protected void onMatrixChange(Matrix matrix) {
			this.matrix = matrix;
		}

		@Override
		protected void onClick() {
			calls.add("click");
		}

		@Override
		protected void onSwipe(DIRECTION direction) {
			calls.add(direction);
		}

		@Override
		protected void onMove() {
			calls.add("move");
		}
	}

	private Device device;
	private Probe view;

	@Before
	public void open() {
		device = Device.start(false, null, null);
		view = new Probe(device.top());
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		// Exact measure and layout make the view 400x300 before any gesture.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
	}

	/** Scale, then translation x and y, of the image's matrix. */
	private float[] matrix() {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(view.getImageMatrix(), view.matrix);
		// Only the x scale is read.
		return new float[] { values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
	}

	@Test
	public void theImageIsFittedAndCentredAndItsMatrixHandedOn() {
		assertArrayEquals(new float[] { 2, 0, 50 }, matrix(), 0.01f);
		assertTrue(view.isFullScreen());
		// At 400 px high the width still limits the scale to 2; the 200 px high image leaves 200
		// px, so y becomes 100.
		view.layout(0, 0, 400, 400);
		assertArrayEquals(new float[] { 2, 0, 100 }, matrix(), 0.01f);
	}

	@Test
	public void zoomStaysBetweenTheFitAndFourTimesIt() {
		// A factor of 10 is capped at four times the fit, 8: the 1600x800 image is centred at
		// (400-1600)/2 = -600 and (300-800)/2 = -250.
		device.pinch(view, 10);
		assertArrayEquals(new float[] { 8, -600, -250 }, matrix(), 0.5f);
		assertFalse(view.isFullScreen());
		// Shrinking by 0.1 stops at the fit, never below it.
		device.pinch(view, 0.1f);
		assertArrayEquals(new float[] { 2, 0, 50 }, matrix(), 0.01f);
		assertTrue(view.isFullScreen());
	}

	@Test
	public void aDragPansOnlyTheZoomedImageAndNotPastItsEdges() {
		// At the fit the drag leaves the matrix unchanged.
		device.drag(view, 100, 0);
		assertArrayEquals(new float[] { 2, 0, 50 }, matrix(), 0.01f);
		device.pinch(view, 2);
		// Scale 4 makes the image 800x400, centred at (400-800)/2 = -200 and (300-400)/2 = -50.
		assertArrayEquals(new float[] { 4, -200, -50 }, matrix(), 0.5f);
		view.calls.clear();
		// x stops at 0, the image's left edge; y moves from -50 by 30 to -80, still above its
		// lowest bound, 300-400 = -100.
		device.drag(view, 1000, -30);
		assertArrayEquals(new float[] { 4, 0, -80 }, matrix(), 0.5f);
		assertTrue(view.calls.contains("move"));
	}

	@Test
	public void aSwipeGoesTheWayTheFingerGoesOnlyWhenNotZoomed() {
		// A left swipe then a right swipe report RIGHT then LEFT; the upward swipe reports
		// nothing.
		device.swipe(view, "left");
		device.swipe(view, "right");
		device.swipe(view, "up");
		assertEquals(Arrays.asList(ANWTouchImageView.DIRECTION.RIGHT, ANWTouchImageView.DIRECTION.LEFT), view.calls);
		device.pinch(view, 2);
		view.calls.clear();
		device.swipe(view, "left");
		assertFalse(view.calls.contains(ANWTouchImageView.DIRECTION.RIGHT));
	}

	@Test
	public void aTapClicksAndAPinchDoesNot() {
		device.touch(view);
		// The pinch must add no click after the single one from the touch.
		device.pinch(view, 2);
		assertEquals(Arrays.asList("click"), view.calls);
	}
}
