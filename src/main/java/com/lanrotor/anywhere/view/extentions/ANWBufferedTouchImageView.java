/*
 * Image view that keeps an offscreen ARGB bitmap which callers draw into through the canvas from
 * newCanvasBuffer or getCanvasBuffer. It also keeps a view-sized copy of that bitmap rendered
 * through the current image matrix, and onDraw paints this copy over the image. Creating a buffer
 * by size recycles the old buffer and allocates a new one, then hands its canvas to
 * newCanvasBuffer(Canvas), which discards and rebuilds the copy. Matrix changes rebuild the copy
 * through refresh. Out-of-memory errors are passed to the controller, and a failed creation
 * returns null.
 */
package com.lanrotor.anywhere.view.extentions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;

public class ANWBufferedTouchImageView extends ANWTouchImageView {
	private final static String TAG = "ANWBufferedTouchImageView";
	
	private Canvas canvasBuffer = null;
	private Canvas canvasResized = null;

	protected Bitmap bufferedBitmap = null;
	private Bitmap resizedBitmap = null;
	protected Paint paintBuffer = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
																			   RelativeLayout.LayoutParams.FILL_PARENT);
	
	public ANWBufferedTouchImageView(Context context) {
		super(context);
	}

	public ANWBufferedTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ANWBufferedTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Canvas getCanvasBuffer() {
		return this.canvasBuffer;
	}
	
	protected Canvas getCanvasResized() {
		return this.canvasResized;
	}
	
	protected final Canvas newCanvasBuffer(Bitmap bitmap) {
		return newCanvasBuffer(bitmap.getWidth(), bitmap.getHeight());
	}
	
	protected final Canvas newCanvasBuffer(int width, int height) {
		Canvas canvas = null;
		try {
			if(bufferedBitmap != null) {
				// The old buffer is recycled before the new allocation, so both are never held at
				// once.
				ANWUtil.recycleBitmap(bufferedBitmap);
				bufferedBitmap = null;
				canvasBuffer = null;
			}

			bufferedBitmap = ANWUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(bufferedBitmap);
			canvas = newCanvasBuffer(tempCanvas);
		}
		catch (OutOfMemoryError e) {
			ANWController.getInstance().manageOutOfMemoryError(getContext(), e);
		}
		catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
		
		// Null when allocation failed.
		return canvas;
	}

	protected final Canvas newCanvasBuffer(Canvas canvas) {
		// Cleared first, so a failure before the new canvas is stored returns null rather than the
		// previous canvas.
		canvasBuffer = null;

		try {
			if(resizedBitmap != null) {
				ANWUtil.recycleBitmap(resizedBitmap);
				canvasResized = null;
				resizedBitmap = null;
			}

			canvasBuffer = canvas;
			canvasBuffer.save();	
			initCanvasResized();
		}
		catch (OutOfMemoryError e) {
			ANWController.getInstance().manageOutOfMemoryError(getContext(), e);
		}			
		return canvasBuffer;
	}

	private void initCanvasResized() {
		try {
			// The copy can only be allocated after layout, when the width and height are positive.
			// Before that, onDraw adds nothing.
			if (resizedBitmap == null && getWidth() > 0 && getHeight() > 0) {
				resizedBitmap = ANWUtil.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				ANWDebug.log(TAG, "Resized bitmap size: " + resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight());
			}
			
			// The buffer is drawn through the image matrix, so the overlay pans and zooms with the
			// image. For example, with a scale of 2 and no translation, buffer pixel (10,10) lands
			// at (20,20) in the copy.
			if(canvasBuffer != null && bufferedBitmap != null && resizedBitmap != null) {
				canvasResized = new Canvas(resizedBitmap);			
				canvasResized.setMatrix(getImageMatrix());
				// This is a snapshot: later drawing into canvasBuffer shows only after refresh or
				// a matrix change.
				canvasResized.drawBitmap(bufferedBitmap, 0, 0, paintBuffer);
			}
		}
		catch (OutOfMemoryError e) {
			ANWController.getInstance().manageOutOfMemoryError(getContext(), e);
		}
	}
	
	public void refresh() {
		// Discarding the copy makes initCanvasResized allocate it again at the current view size
		// and redraw it.
		if(resizedBitmap != null) {
			ANWUtil.recycleBitmap(resizedBitmap);
			resizedBitmap = null;
		}
		initCanvasResized();
	}

	@Override
	protected void onMatrixChange(Matrix matrix) {
		super.onMatrixChange(matrix);
		// Each matrix change therefore allocates and fills a new view-sized bitmap.
		refresh();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the buffered copy is painted on top of it.
		super.onDraw(canvas);
		
		// draw the canvas with matrix entities		
		if (resizedBitmap != null) {
			Bitmap bitmapToDraw = resizedBitmap;
			canvas.drawBitmap(bitmapToDraw, 0, 0, paintBuffer);
		}
	}
}
