package com.lanrotor.anywhere.view.extentions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.lanrotor.anywhere.util.ANWDebug;

/**
 * ImageView that shows its image fitted and centred in the view, and lets the user zoom and pan
 * it. It uses ScaleType.MATRIX with its own Matrix, so getImageMatrix() is always the transform
 * from image pixels to view coordinates.
 * <ul>
 * <li>Base scale: the image is fitted to the view (fit-center). isFullScreen() is true at that
 * scale.</li>
 * <li>Pinch: zooms around the focal point, between the base scale and MAX_ZOOM times it; then
 * onZoom().</li>
 * <li>Drag: pans while zoomed, within the bounds of the scaled image; then onMove().</li>
 * <li>Horizontal fling at the base scale: onSwipe(DIRECTION). A finger moving from left to right
 * (showing what lies to the left, the previous page) gives LEFT; right to left gives RIGHT.
 * Vertical flings give nothing.</li>
 * <li>Single tap without movement and with one finger: onClick().</li>
 * </ul>
 * onMatrixChange(Matrix) is called after every change of the matrix: fit, zoom, pan, new image,
 * new size.
 * <p>
 * The view measures to fill the space its parent offers, even as WRAP_CONTENT, so that view and
 * parent coordinates are the same; setDisplaySize gives the size to use before layout or when the
 * parent sets no bound. Padding is not taken into account.
 */
public class ANWTouchImageView extends ImageView {
	private static final String TAG = "ANWTouchImageView";

	/**
	 * Largest zoom, as a multiple of the base (fit) scale.
	 */
	private static final float MAX_ZOOM = 4f;
	/**
	 * Below 1% above the base scale the image counts as not zoomed.
	 */
	private static final float FULL_SCREEN_TOLERANCE = 1.01f;
	/**
	 * Shortest horizontal finger travel, in dp, for a fling to count as a swipe.
	 */
	private static final float SWIPE_MIN_DISTANCE_DP = 50f;

	/**
	 * Direction of a swipe. LEFT: the finger moved from left to right (back to the previous page);
	 * RIGHT: from right to left (on to the next page).
	 */
	public enum DIRECTION {
		LEFT, RIGHT
	}

	private final Matrix matrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private float baseScale = 1f;
	private int imageWidth = 0, imageHeight = 0;
	private int displayWidth = 0, displayHeight = 0;
	private float swipeMinDistance;
	/**
	 * Set when a second finger touches during the current gesture: it is then neither a tap nor a
	 * swipe.
	 */
	private boolean multiTouch = false;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ANWTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public ANWTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ANWTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		swipeMinDistance = SWIPE_MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!multiTouch) {
					performClick();
					onClick();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				pan(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null || multiTouch || !isFullScreen())
					return false;
				float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
				if (Math.abs(dx) < swipeMinDistance || Math.abs(dx) <= Math.abs(dy) || Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				onSwipe(dx > 0 ? DIRECTION.LEFT : DIRECTION.RIGHT);
				return true;
			}
		});
	}

	/**
	 * Pixel size of the image; the image is fitted again if it changes. Setting a new bitmap sets it
	 * to the bitmap's size as well.
	 */
	public void setImageSize(int width, int height) {
		if (width != imageWidth || height != imageHeight) {
			imageWidth = width;
			imageHeight = height;
			fitImage();
		}
	}

	/**
	 * Size of the viewport. It is used until the view is laid out (and to measure the view when the
	 * parent sets no bound); afterwards the view's own size is used. Values of 0 are ignored.
	 */
	public void setDisplaySize(int width, int height) {
		if (width <= 0 || height <= 0 || (width == displayWidth && height == displayHeight))
			return;
		displayWidth = width;
		displayHeight = height;
		requestLayout();
		if (getWidth() <= 0 || getHeight() <= 0)
			fitImage();
	}

	/**
	 * @return true while the image is shown at the base (fit) scale, false once zoomed in
	 */
	public boolean isFullScreen() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X] <= baseScale * FULL_SCREEN_TOLERANCE;
	}

	/**
	 * A new bitmap is shown fitted, at its pixel size whatever its density. Setting the bitmap
	 * already shown keeps the zoom and only redraws (app share draws into the same bitmap).
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		Drawable current = getDrawable();
		if (bitmap != null && current instanceof BitmapDrawable && ((BitmapDrawable) current).getBitmap() == bitmap) {
			invalidate();
			return;
		}
		BitmapDrawable drawable = null;
		if (bitmap != null) {
			drawable = new BitmapDrawable(getResources(), bitmap);
			// The intrinsic size is then the pixel size, the unit of the matrix and of the callers.
			drawable.setTargetDensity(bitmap.getDensity());
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measure(widthMeasureSpec, displayWidth, imageWidth),
				measure(heightMeasureSpec, displayHeight, imageHeight));
	}

	private static int measure(int measureSpec, int displaySize, int imageSize) {
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED)
			return displaySize > 0 ? displaySize : imageSize;
		// EXACTLY or AT_MOST: fill what the parent offers.
		return MeasureSpec.getSize(measureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			multiTouch = false;
		else if (action == MotionEvent.ACTION_POINTER_DOWN)
			multiTouch = true;
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * A bitmap recycled by its owner while still shown is skipped instead of crashing the draw;
	 * the next setImageBitmap replaces it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				ANWDebug.log(TAG, "Shown bitmap was recycled: not drawn");
				return;
			}
		}
		super.onDraw(canvas);
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : displayWidth;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : displayHeight;
	}

	/**
	 * Back to the base scale: the whole image, centred in the view.
	 */
	private void fitImage() {
		int vw = viewWidth(), vh = viewHeight();
		matrix.reset();
		if (vw > 0 && vh > 0 && imageWidth > 0 && imageHeight > 0) {
			baseScale = Math.min((float) vw / imageWidth, (float) vh / imageHeight);
			matrix.setScale(baseScale, baseScale);
			matrix.postTranslate((vw - imageWidth * baseScale) / 2f, (vh - imageHeight * baseScale) / 2f);
		} else {
			baseScale = 1f;
		}
		applyMatrix();
	}

	private void zoom(float factor, float focusX, float focusY) {
		matrix.getValues(matrixValues);
		float scale = matrixValues[Matrix.MSCALE_X];
		float target = Math.max(baseScale, Math.min(scale * factor, baseScale * MAX_ZOOM));
		if (scale <= 0 || target == scale)
			return;
		matrix.postScale(target / scale, target / scale, focusX, focusY);
		keepInBounds();
		applyMatrix();
		onZoom();
	}

	private void pan(float dx, float dy) {
		if (isFullScreen())
			return;
		matrix.getValues(matrixValues);
		float oldX = matrixValues[Matrix.MTRANS_X], oldY = matrixValues[Matrix.MTRANS_Y];
		matrix.postTranslate(dx, dy);
		keepInBounds();
		matrix.getValues(matrixValues);
		if (matrixValues[Matrix.MTRANS_X] != oldX || matrixValues[Matrix.MTRANS_Y] != oldY) {
			applyMatrix();
			onMove();
		}
	}

	/**
	 * On each axis the scaled image is centred when smaller than the view, and otherwise moved so
	 * that it covers the view with no gap at either edge.
	 */
	private void keepInBounds() {
		matrix.getValues(matrixValues);
		float scale = matrixValues[Matrix.MSCALE_X];
		matrix.postTranslate(boundedShift(matrixValues[Matrix.MTRANS_X], imageWidth * scale, viewWidth()),
				boundedShift(matrixValues[Matrix.MTRANS_Y], imageHeight * scale, viewHeight()));
	}

	private static float boundedShift(float translation, float imageSize, float viewSize) {
		if (imageSize <= viewSize)
			return (viewSize - imageSize) / 2f - translation;
		return Math.max(viewSize - imageSize, Math.min(translation, 0f)) - translation;
	}

	private void applyMatrix() {
		setImageMatrix(matrix);
		onMatrixChange(new Matrix(matrix));
		invalidate();
	}

	/**
	 * Called after every change of the image matrix.
	 * 
	 * @param matrix a copy of the new image-to-view matrix
	 */
	protected void onMatrixChange(Matrix matrix) {
	}

	/**
	 * Called on a single tap without movement.
	 */
	protected void onClick() {
	}

	/**
	 * Called on a horizontal fling while not zoomed.
	 */
	protected void onSwipe(DIRECTION direction) {
	}

	/**
	 * Called after a drag moved the zoomed image.
	 */
	protected void onMove() {
	}

	/**
	 * Called after a pinch changed the zoom.
	 */
	protected void onZoom() {
	}
}
