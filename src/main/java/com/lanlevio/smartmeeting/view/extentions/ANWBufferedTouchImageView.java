/*
 * Extends a touch image view with a full-size off-screen bitmap to draw into, plus a view-sized
 * bitmap holding that buffer drawn through the current image matrix. onDraw paints the view-sized
 * bitmap over the normal image. newCanvasBuffer(width, height) or newCanvasBuffer(Bitmap)
 * allocates the buffer and passes its canvas to newCanvasBuffer(Canvas), which drops the old
 * resized bitmap and rebuilds it through initCanvasResized. Each matrix change runs refresh, which
 * discards and redraws the resized bitmap so the overlay follows pan and zoom. Out-of-memory
 * errors in these steps are handed to the controller.
 */
package com.lanlevio.smartmeeting.view.extentions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;

public class ANWBufferedTouchImageView extends ANWTouchImageView {

    protected Paint paintBuffer;

    private Canvas canvasBuffer;
    private Bitmap resizedBitmap;
    private Canvas canvasResized;
    protected Bitmap bufferedBitmap;
    RelativeLayout.LayoutParams layoutParams;
    
    private final static String TAG = "ANWBufferedTouchImageView";
    
    public ANWBufferedTouchImageView(Context context) {

        super(context);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paintBuffer = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    public ANWBufferedTouchImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paintBuffer = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ANWBufferedTouchImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paintBuffer = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public Canvas getCanvasBuffer() {

        return canvasBuffer;
    }

    protected Canvas getCanvasResized() {

        return canvasResized;
    }

    /**
     * Sizes the new buffer to the bitmap's width and height; the bitmap's pixels are not copied.
     */
    protected final Canvas newCanvasBuffer(Bitmap bm) {

        return newCanvasBuffer(bm.getWidth(), bm.getHeight());
    }

    protected final Canvas newCanvasBuffer(int width, int height) {

        // Stays null if allocation fails, so callers must check the returned canvas.
        Canvas canvas = null;

        try {

            // The old buffer is recycled and both references are cleared before allocating, so a
            // failed allocation leaves no canvas pointing at a recycled bitmap.
            if (bufferedBitmap != null) {
                ANWUtil.recycleBitmap(bufferedBitmap);

                bufferedBitmap = null;
                canvasBuffer = null;
            }
            bufferedBitmap = ANWUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvasbuffer = new Canvas(bufferedBitmap);

            canvas = newCanvasBuffer(canvasbuffer);

        } catch (OutOfMemoryError ex) {
            ANWController.getInstance().manageOutOfMemoryError(this.getContext(), ex);
        } catch(Exception ex)
        {
            ANWDebug.log(TAG, ex);
        }
        return canvas;
    }

    /**
     * Makes the given canvas the buffer canvas and saves its state. The resized bitmap is
     * discarded first so that it gets rebuilt from the current buffer.
     */
    protected final Canvas newCanvasBuffer(Canvas canvas) {

        canvasBuffer = null;
        try {

            if (resizedBitmap != null) {
                ANWUtil.recycleBitmap(resizedBitmap);

                canvasResized = null;
                resizedBitmap = null;
            }

            canvasBuffer = canvas;
            canvasBuffer.save();

            initCanvasResized();

        } catch (OutOfMemoryError ex) {
            ANWController.getInstance().manageOutOfMemoryError(this.getContext(), ex);
        }

        return canvasBuffer;
    }

    private void initCanvasResized() {

        try {
            // Init resized bitmap
            if (resizedBitmap == null && getWidth() > 0 && getHeight() > 0) {
                resizedBitmap = ANWUtil.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                ANWDebug.log(TAG, "Resized bitmap size: " + resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight());
            }

            // Copy bitmap with transformations
            if (canvasBuffer != null && bufferedBitmap != null && resizedBitmap != null) {
                canvasResized = new Canvas(resizedBitmap);
                // The image matrix maps buffer coordinates to view coordinates. For example, at
                // scale 2 with translation (-100, -50), a buffer pixel at (60, 40) lands at (20,
                // 30).
                canvasResized.setMatrix(this.getImageMatrix());

                canvasResized.drawBitmap(bufferedBitmap, 0, 0, paintBuffer);
            }

        } catch (OutOfMemoryError ex) {
            ANWController.getInstance().manageOutOfMemoryError(this.getContext(), ex);
        }

    }

    /**
     * Discards the view-sized copy and redraws it from the buffer, so strokes drawn into the
     * buffer become visible; the buffer itself is kept.
     */
    public void refresh() {

        if (resizedBitmap != null) {
            ANWUtil.recycleBitmap(resizedBitmap);
            resizedBitmap = null;
        }
        initCanvasResized();
    }

    @Override
    protected void onMatrixChange(Matrix imageMatrix) {

        super.onMatrixChange(imageMatrix);
        // Each matrix change re-renders the whole buffer into a new view-sized bitmap.
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The overlay is drawn at (0, 0) without scaling because the matrix is already baked into
        // its pixels; applying the matrix again would transform it twice.
        if (resizedBitmap != null)
            canvas.drawBitmap(resizedBitmap, 0, 0, paintBuffer);
    }
}
