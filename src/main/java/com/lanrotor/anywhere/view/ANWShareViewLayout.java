/*
 * Wraps an ANWShareView, centered in this RelativeLayout, and passes slide, annotation, app-share
 * and restore calls straight through to it. During app share it also overlays an ImageView that
 * shows the remote cursor; startAppShare adds that view and stopAppShare removes it. updateCursor
 * scales the server's cursor coordinates by the share view's cursor ratios, maps them through its
 * current image matrix, then animates the cursor from its previous position. Because the share
 * view's listener reruns updateCursor after each pan or zoom, the cursor stays over the same image
 * point.
 */
package com.lanrotor.anywhere.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWCacheCursor;
import com.lanrotor.anywhere.model.ANWCursorMovement;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.view.extentions.ANWTouchImageView;

import java.util.List;

/**
 * ANWShareViewLayout includes ShareView and displays curseur views for appShare
 * 
 * 
 */
public class ANWShareViewLayout extends RelativeLayout {
	private static final String TAG = "ANWShareViewLayout";

	// View au dessus de la position du curseur
	private ANWShareView shareView;
	/**
	 * Created in every constructor but only attached to the layout while app share is running.
	 */
	private ImageView cursorView;
	// Paramètres de position du curseurView
	private static final int ecartX = 10, ecartY = 10; // 10 est les
														// dimensions_curseur
														// /2
	private String oldCursorType = "";
	/**
	 * Last mapped cursor position, used as the start point of the next translate animation. It
	 * starts at (0,0), so the first animation begins at the cursor view's own layout position.
	 */
	private float oldCursorPositions[] = { 0, 0 };
	/**
	 * Stays null until updateCursor first runs, so move and zoom do nothing to the cursor before
	 * that.
	 */
	private ANWCursorMovement oldCursorMovement = null;

	/**
	 * Read inside the constructors, before any layout pass, where Android reports a size of 0.
	 */
	public int displayWidth, displayHeight;

	public ANWShareViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The inner view gets the same attributes and style as the layout itself.
		this.shareView = new ANWShareView(context, attrs, defStyle);
		this.addShareview();
		this.cursorView = new ImageView(context, attrs, defStyle);
		this.displayWidth = this.getWidth();
		this.displayHeight = this.getHeight();
	}

	public ANWShareViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.shareView = new ANWShareView(context, attrs);
		this.addShareview();
		this.cursorView = new ImageView(context, attrs);
		this.displayWidth = this.getWidth();
		this.displayHeight = this.getHeight();
	}

	public ANWShareViewLayout(Context context) {
		super(context);
		this.shareView = new ANWShareView(context);
		this.addShareview();
		this.cursorView = new ImageView(context);
		this.displayWidth = this.getWidth();
		this.displayHeight = this.getHeight();
	}

	/**
	 * Sizes the share view to its content, centers it, and hooks its gestures to the cursor
	 * overlay.
	 */
	private void addShareview() {
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(this.shareView, layoutParam);

		// Pour ajuster la position du cursor en fonction du gesture
		this.shareView.actionListener = new ANWShareViewListener() {

			@Override
			public void onSwipe(ANWTouchImageView.DIRECTION directionType) {

			}

			@Override
			public void onMove() {
				// Maps the last cursor movement again through the panned image matrix.
				if (ANWShareViewLayout.this.oldCursorMovement != null)
					ANWShareViewLayout.this
							.updateCursor(ANWShareViewLayout.this.oldCursorMovement);
			}

			@Override
			public void onZoom() {
				if (ANWShareViewLayout.this.oldCursorMovement != null)
					ANWShareViewLayout.this
							.updateCursor(ANWShareViewLayout.this.oldCursorMovement);
			}
		};

	}

	public final void updateUserRole() {
		this.shareView.updateUserCanInteract();
	}

	public final void setAnnotations(List<ANWAnnotation> annotations,
			boolean addAll) {
		this.shareView.setAnnotations(annotations, addAll);
	}

	public final void updateAppShareData(ANWAppShareData appShareData) {
		this.shareView.updateAppShareData(appShareData);
	}

	public final void startAppShare() {

		try {
			this.shareView.startAppShare();
			// The cursor is added only when it has no parent yet, so a second call keeps it.
			if (this.cursorView.getParent() == null)
				this.addView(this.cursorView);
		} catch (Exception ex) {
			// If adding fails, the cursor view is removed so no half-attached overlay is left
			// behind.
			ANWDebug.log(TAG, ex);
			try {
				this.removeView(this.cursorView);
			} catch (Exception e) {
				ANWDebug.log(TAG, ex);
			}
		}

	}

	public final void stopAppShare() {
		this.shareView.stopAppShare();
		// Android's removeView ignores a view that is not a child, so stopping without a prior
		// start does no harm.
		this.removeView(this.cursorView);
	}

	public final void updateAnnotations(List<ANWAnnotation> annotations) {
		this.shareView.updateAnnotations(annotations);
	}

	public final void displaySlide(Bitmap currentSlideBitmap,
			List<ANWAnnotation> annotations) {
		this.shareView.displaySlide(currentSlideBitmap, annotations);
	}

	public final void setLayoutSize(int width, int height) {
		this.shareView.setLayoutSize(width, height);
	}

	public final void recycleBitmap() {
		this.shareView.recycleCurrentBitmap();
	}

	/**
	 * Dessine le curseur dans la vue au bon endroit et bonne image
	 * 
	 * @param cursorMovement
	 */
	public final void updateCursor(ANWCursorMovement cursorMovement) {
		try {
			// Stored before any mapping so move and zoom can replay it even if this call fails
			// later on.
			this.oldCursorMovement = cursorMovement;

			// Calculate the cursor position based on displaySize / realSize
			// Convert real cursor position in view frame
			float cursorPositions[] = {
					this.shareView.getRatioCursorX() * cursorMovement.getX(),
					this.shareView.getRatioCursorY() * cursorMovement.getY() };

			// Get the current ImageView matrix and apply to the new cursor
			// position
			Matrix m = this.shareView.getImageMatrix();
			// Turns image coordinates into view coordinates using the current zoom and pan.
			// Example: with ratios of 1 and a matrix that scales by 2 and shifts 50 on x, (100,40)
			// becomes (250,80), and after the offsets (240,70).
			m.mapPoints(cursorPositions);

			// Correction of ecart relative to displayed bitmap
			cursorPositions[0] -= this.ecartX;
			cursorPositions[1] -= this.ecartY;

			// The cursor icon is fetched from the cache only when the type changes, not on every
			// movement.
			if (!this.oldCursorType.equals(cursorMovement.getCursorType())) {
				this.oldCursorType = cursorMovement.getCursorType();
				// Display a new cursor icon
				Bitmap cursor = ANWCacheCursor.CACHE
						.getCursor(this.oldCursorType);
				this.cursorView.setImageBitmap(cursor);

			}
			// TranslateAnimation moves only the drawing, not the layout position, so fillAfter
			// keeps the icon at the end point. Each move glides over 500 ms from the previous
			// point.
			TranslateAnimation anim = new TranslateAnimation(
					this.oldCursorPositions[0], cursorPositions[0],
					this.oldCursorPositions[1], cursorPositions[1]);
			anim.setDuration(500);
			anim.setFillAfter(true);

			this.cursorView.startAnimation(anim);

			// The new point becomes the start of the next animation.
			this.oldCursorPositions[0] = cursorPositions[0];
			this.oldCursorPositions[1] = cursorPositions[1];

			ANWDebug.log(
					TAG,
					String.format("NEW CURSOR POSITION: %1$s, %2$s",
							cursorPositions[0], cursorPositions[1]));
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
		}
	}

	public Canvas getCanvasBuffer() {
		return this.shareView.getCanvasBuffer();
	}

	/**************************************************
	 * RESTORE DATA
	 **************************************************/
	/**
	 * Create a Bitmap to save
	 */
	public final Bitmap createRestoredBitmap() {
		Bitmap bitmap = null;
		try {
			// Returns null when the share view has no buffered bitmap or when the copy could not
			// be allocated.
			bitmap = this.shareView.createRestoredBitmap();
		} catch (Exception ex) {
			if (ex != null && ex.getMessage() != null) {
				ANWDebug.log(TAG, ex.getMessage().toString());
			}
		}
		return bitmap;
	}

	/**
	 * These restore values let the share view rebuild its buffer on the next app-share frame when
	 * it has no canvas.
	 */
	public final void setRestoredBitmap(Bitmap bitmap) {
		this.shareView.setRestoredBitmap(bitmap);
	}

	public final int getRestoredWidth() {
		return this.shareView.getRestoredWidth();
	}

	public final void setRestoredWidth(int value) {
		this.shareView.setRestoredWidth(value);
	}

	public final int getRestoredHeight() {
		return this.shareView.getRestoredHeight();
	}

	public final void setRestoredHeight(int value) {
		this.shareView.setRestoredHeight(value);
	}

}
