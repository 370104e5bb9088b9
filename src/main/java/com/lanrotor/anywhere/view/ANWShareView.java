package com.lanrotor.anywhere.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.FloatMath;

import com.lanrotor.anywhere.controller.ANWController;
import com.lanrotor.anywhere.model.ANWAnnotation;
import com.lanrotor.anywhere.model.ANWAppShareData;
import com.lanrotor.anywhere.model.ANWConference;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.view.extentions.ANWBufferedTouchImageView;
import com.lanrotor.anywhere.view.extentions.ANWTouchImageView;

import java.util.List;

/**
 * ANWShareView gères les différents types d'affichages et tracés dans
 * l'onglet share:
 * <ul>
 * <li>Les annotations dans les diapos et le tableau blanc</li>
 * <li>Les différents modes d'affichages : slides,tableau blanc,partage
 * d'écran</li>
 * </ul>
 */
public class ANWShareView extends ANWBufferedTouchImageView {
	private static final String TAG = "ANWShareView";
	/**
	 * Text size for check marks and text. textOffset is half of it, 18, and is added to the
	 * annotation's y before scaling.
	 */
	private static final float textSize = 36;
	private static final float textOffset = textSize / 2;
	/**
	 * Annotation coordinates are multiplied by this to reach buffer pixels; for example, 100
	 * becomes 175.
	 */
	private static final float scaleOffset = 1.75f;

	/**
	 * The arrow head is two 10-pixel strokes at +30° and -30° from the shaft, drawn back from the
	 * tip.
	 */
	private static final float arrowLength = 10;
	private static final double arrowAngle1 = Math.PI / 6;
	private static final double arrowAngle2 = -Math.PI / 6;

	/* [START] Cycle management */

	public final ShareMode getShareMode() {
		return this.shareMode;
	}

	/**
	 * Create a Bitmap to save
	 */
	public final Bitmap createRestoredBitmap() {
		// Returns null when there is no buffered bitmap or when copying it fails.
		Bitmap bitmap = null;
		try {
			if (this.bufferedBitmap != null) {
				bitmap = ANWUtil.createBitmap(this.bufferedBitmap);
			}
		} catch (OutOfMemoryError ex) {
			ANWController.getInstance().manageOutOfMemoryError(this.getContext(),
					ex);
		} catch (Exception ex) {
			if (ex != null && ex.getMessage() != null) {
				ANWDebug.log(TAG, ex.getMessage().toString());
			}
		}
		return bitmap;
	}

	public final void setRestoredBitmap(Bitmap bitmap) {
		this.restoredBitmap = bitmap;
		ANWDebug.log(TAG, "setRestoredBitmap: " + bitmap.getWidth() + ", "
				+ bitmap.getHeight());
	}

	public final Bitmap getRestoredBitmap() {
		return this.restoredBitmap;
	}

	public final void setRestoredWidth(int value) {
		this.restoredWidth = value;
		ANWDebug.log(TAG, "setRestoredWidth: " + value);
	}

	public final int getRestoredWidth() {
		return this.restoredWidth;
	}

	public final void setRestoredHeight(int value) {
		this.restoredHeight = value;
		ANWDebug.log(TAG, "setRestoredHeight: " + value);
	}

	public final int getRestoredHeight() {
		return this.restoredHeight;
	}

	/**
	 * Initialise les droits d'interaction de l'utilisateur
	 * 
	 */
	private final void init(Context context) {
		this.updateUserCanInteract();

	}

	public final void updateUserCanInteract() {
		// Read at construction and again through updateUserRole. Only moderators and presenters
		// may turn slides by swiping.
		this.userCanInteract = (ANWConference.getInstance().userIsModerator() || ANWConference
				.getInstance().userIsPresenter()) ? true : false;
	}

	/* [END] Cycle management */

	// Données pour la restauration du bitmap
	private int restoredWidth = 0;
	private int restoredHeight = 0;
	private Bitmap restoredBitmap = null;

	private Bitmap currentSlide = null;
	private List<ANWAnnotation> annotations;// Annotations courantes
	private Bitmap appShareBackground;
	/**
	 * Both ratios start at 1, so cursor coordinates reach the image matrix unscaled unless they
	 * are changed.
	 */
	private float ratioCursorX = 1, ratioCursorY = 1;

	// Droit d'affichage des annotations
	private boolean userCanInteract = false;

	// Mode d'affichage du slide
	enum ShareMode {
		WHITEBOARD, SLIDESVIEW, APPSHARE
	}

	private ShareMode shareMode = ShareMode.SLIDESVIEW;

	/**
	 * Listener externe
	 */
	public ANWShareViewListener actionListener = null;

	/**
	 * Constructors
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ANWShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ANWShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ANWShareView(Context context) {
		super(context);
		init(context);
	}

	/**************************************************
	 * APPSHARE START
	 **************************************************/
	private final void switchToAppShareMode() {
		// Cleared so the first key frame of the new session allocates a background matching its
		// own size.
		this.appShareBackground = null;
		this.shareMode = ShareMode.APPSHARE;
	}

	public final void startAppShare() {
		this.switchToAppShareMode();
	}

	public final void stopAppShare() {
		this.switchToSlideMode();
	}

	/**
	 * Récupération du bitmap de l'appliShareData et dessin de celui-ci en
	 * fonction des coordonnées reçues
	 * 
	 * @param appShareData
	 */
	public final void updateAppShareData(ANWAppShareData appShareData) {
		try {
			// This local is named like its type, so the later Canvas.drawBitmap calls resolve to
			// this variable.
			Canvas Canvas = null;
			Bitmap bmpToDraw = appShareData.getBitmap();
			ANWDebug.log(TAG,
					"UPDATE APPSHARE DATA : " + appShareData.getImgFileName());
			
			if (bmpToDraw != null) {
				// This is read before the key-frame branch replaces the restored bitmap, so the
				// restore below paints the bitmap that was saved before this call.
				Bitmap restoredBitmapLocal = this.getRestoredBitmap();
				// Only a non-key frame with an existing buffer and nothing to restore skips both
				// the key-frame reset and the rebuild below.
				if (restoredBitmapLocal == null && this.getCanvasBuffer() != null &&
					!appShareData.isKeyFrame()) {
					
					// On est dans le cas normal - on affiche une image partielle suite à une trame du serveur
					
					// Rien à restaurer - le cas normal
					// Canvas object correct - le cas normal
				}
				else {
					// Restauration du buffer graphique après un changement d'orientation ou ...
					// Ou l'affichage d'une nouvelle image comportant une trame d'index => MAJ du buffer (peut être un simple raffraichissement)
					if (appShareData.isKeyFrame()) {
						ANWDebug.log(TAG, "UPDATE APPSHARE DATA WITH NEW KEY FRAME: " + appShareData.getImgFileName());
						// A key frame resets the buffer from the full frame. The background is
						// allocated at the first key frame's size, and again when a later key
						// frame of the session comes at another size.
						this.newCanvasBuffer(bmpToDraw);
						if (this.appShareBackground == null || this.appShareBackground.getWidth() != bmpToDraw.getWidth()
								|| this.appShareBackground.getHeight() != bmpToDraw.getHeight())
							try {
								this.appShareBackground = ANWUtil
										.createBitmap(
												bmpToDraw.getWidth(),
												bmpToDraw.getHeight(),
												Bitmap.Config.ARGB_8888);
								// pour s'assurer que le touch soit correctement
								// géré
								this.setImageSize(bmpToDraw.getWidth(),
										bmpToDraw.getHeight());
							} catch (OutOfMemoryError ex) {
								ANWController.getInstance()
										.manageOutOfMemoryError(
												this.getContext(), ex);
							}
					
						if (this.appShareBackground != null) {
								this.setRestoredBitmap(this.appShareBackground);
						}
						// pour la gestion de l'appshare en mode landscape
						this.setRestoredWidth(bmpToDraw.getWidth());
						this.setRestoredHeight(bmpToDraw.getHeight());						
					}
					
					Canvas = this.getCanvasBuffer();
					
					// Pas de buffer graphique : on le recrée à partir des dimensions restaurées
					if(Canvas == null && this.getRestoredWidth() > 0 && this.getRestoredHeight() > 0 )
					{
						ANWDebug.log(TAG, "RESTORE BITMAP IN APPSHARE (" + appShareData.getImgFileName() + ")");
						this.newCanvasBuffer(this.getRestoredWidth() , this.getRestoredHeight());
						Canvas = this.getCanvasBuffer();
						if (Canvas != null && restoredBitmapLocal != null) {
							Canvas.drawBitmap(restoredBitmapLocal, 0, 0, this.paintBuffer);
							ANWDebug.log(TAG,"restoredBitmapLocal : "+ restoredBitmapLocal.getWidth()+", "+restoredBitmapLocal.getHeight());
						}
						if (this.appShareBackground == null)
							try {
								this.appShareBackground = ANWUtil.createBitmap(this.getRestoredWidth(), this.getRestoredHeight(), Bitmap.Config.ARGB_8888);
								// pour s'assurer que le touch soit correctement géré
								this.setImageSize(this.getRestoredWidth(), this.getRestoredHeight());
								ANWDebug.log(TAG,"setImageSize : "+this.getRestoredWidth()+", "+this.getRestoredHeight());
							} catch (OutOfMemoryError ex) {
								ANWController.getInstance().manageOutOfMemoryError(this.getContext(), ex);
							}	
					}	
				}
								
				if (this.appShareBackground != null) {
					this.setImageBitmap(this.appShareBackground);
				}
				ANWDebug.log(TAG, "APPSHARE UPDATE - drawBitmap(origine: "
						+ appShareData.getX() + ", " + appShareData.getY()
						+ " / size: "+bmpToDraw.getWidth()+", "+bmpToDraw.getHeight()+")");
				if (Canvas != null) {
					Canvas.drawBitmap(bmpToDraw,
							appShareData.getX(), appShareData.getY(),
							this.paintBuffer);
				}
				// The frame's bitmap is released here, so bmpToDraw must not be used after this
				// line.
				appShareData.recyleBitmap();
				this.refresh();
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			if (appShareData != null)
				appShareData.recyleBitmap();
		}

	}

	public void onClickInAppShare() {
		ANWController.getInstance().closeActionsViews();
	}

	/**
	 * Si on était en appshare recharge le slide en cours et les annotations
	 * associées
	 */
	private final void switchToSlideMode() {
		this.shareMode = ShareMode.SLIDESVIEW;
		// With no slide yet, displaySlide ignores the null page, so the app-share image stays
		// shown while the mode is already SLIDESVIEW.
		this.displaySlide(currentSlide, annotations);
	}

	/**************************************************
	 * APPSHARE END
	 **************************************************/

	/**************************************************
	 * DISPLAY SLIDE /!\
	 **************************************************/
	/**
	 * @param list
	 *            the annotations for currently displaying slide
	 */
	public final void updateAnnotations(List<ANWAnnotation> list) {
		this.setAnnotations(list, true);
	}

	/**
	 * Chargement d'une nouvelle feuille de slide
	 */
	public final void displaySlide(Bitmap pageToDraw,
			List<ANWAnnotation> annotations) {

		// A null page leaves the previous slide, mode and annotations untouched.
		if (pageToDraw != null) {
			try {
				// Kept so switchToSlideMode can redisplay it after app share ends.
				this.currentSlide = pageToDraw;
				// Fonctionne aussi même si on est en appshare
				this.shareMode = ShareMode.SLIDESVIEW;
				this.setImageSize(pageToDraw.getWidth(), pageToDraw.getHeight());
				this.setImageBitmap(pageToDraw);
				// This is a full redraw: the buffer is recreated at the new page's size before
				// annotations are drawn.
				this.setAnnotations(annotations, true);

			} catch (Exception e) {
				ANWDebug.log(TAG, e);
			}
		}
	}

	/**
	 * Update the size of view according to the Layout size
	 * 
	 * @param width
	 * @param height
	 */
	public final void setLayoutSize(int width, int height) {

		this.setDisplaySize(width, height);
	}

	/**
	 * Force de recycle currentPage Bitmap to wide a memory cache
	 */

	public final void recycleCurrentBitmap() {
		if (this.currentSlide != null)
			this.currentSlide.recycle();
	}

	/**
	 * Listener on main view click
	 */
	@Override
	public void onClick() {
		super.onClick();
		switch (this.shareMode) {
		case WHITEBOARD:
			onClickOnWhiteBoard();
			break;
		case SLIDESVIEW:
			onClickInSlideView();
			break;
		case APPSHARE:
			onClickInAppShare();
		default:
			break;
		}
	}

	public void onClickInSlideView() {
		ANWController.getInstance().closeActionsViews();

	}

	/**
	 * Listener on main view swipe
	 */
	@Override
	public void onSwipe(ANWTouchImageView.DIRECTION direction) {
		super.onSwipe(direction);
		switch (this.shareMode) {
		case WHITEBOARD:
			onSwipeOnWhiteBoard(direction);
			break;
		case SLIDESVIEW:
			onSwipeInSlideView(direction);
			break;
		case APPSHARE:
			break;
		default:
			break;
		}
		// The listener hears every swipe, in all modes, after the mode-specific handling.
		if (this.actionListener != null)
			this.actionListener.onSwipe(direction);
	}

	/**
	 * Listener on main view move
	 */
	@Override
	public void onMove() {
		super.onMove();
		if (this.actionListener != null)
			this.actionListener.onMove();
	}

	/**
	 * Listener on main view zoom
	 */
	@Override
	public void onZoom() {
		super.onZoom();
		if (this.actionListener != null)
			this.actionListener.onZoom();
	}

	public void onClickOnWhiteBoard() {
		ANWController.getInstance().closeActionsViews();
	}

	public void onSwipeOnWhiteBoard(ANWTouchImageView.DIRECTION direction) {
	}

	public void onSwipeInSlideView(ANWTouchImageView.DIRECTION direction) {
		if (this.userCanInteract && this.isFullScreen()) {
			// Every direction other than LEFT moves to the right.
			if (direction == ANWTouchImageView.DIRECTION.LEFT) {
				ANWController.getInstance().moveSlideToLeft(this.getContext());
			} else {
				ANWController.getInstance().moveSlideToRight(this.getContext());
			}
		}
	}

	/**************************************************
	 * DISPLAY SLIDE END
	 **************************************************/

	/**
	 * Mise à jour des annotations du slide courant et refresh de l'image
	 * 
	 * @param currentAnnotations
	 *            (peut être l'ensemble des annotations pour cette slide ou
	 *            juste la dernière annotation envoyée par le présentateur)
	 * @param addAll
	 *            True : insere toutes les annotations, False : insère la
	 *            dernière annotations
	 */
	public final void setAnnotations(List<ANWAnnotation> currentAnnotations,
			boolean addAll) {
		// The list is stored even in app share, so switchToSlideMode can draw it later. Nothing is
		// drawn while in APPSHARE.
		this.annotations = currentAnnotations;

		if (this.getShareMode() == ShareMode.APPSHARE)
			return;
		

		// Dessine les annotations
		Drawable d = this.getDrawable();
		if (d != null) {
			int img_width = d.getIntrinsicWidth(), img_height = d
					.getIntrinsicHeight();
			// addAll wipes the buffer and redraws every annotation. Otherwise only the last one is
			// drawn over the existing buffer, which is created only if missing.
			if (this.getCanvasBuffer() == null || addAll) {
				this.newCanvasBuffer(img_width, img_height);
			}
			this.drawAnnotations(addAll);
			this.refresh();
		}
	}

	/**
	 * Permet d'afficher les annotations, 2 cas distincts : - Première fois
	 * qu'on display une slide : toutes les annotations sont affichées - On a
	 * déjà afficher une slide auparavent et la ContentView contient déjà
	 * l'ensemble des annotations
	 * 
	 * 
	 */
	private final void drawAnnotations(boolean insertAll) {
		Paint paint;
		Canvas canvasPaint = this.getCanvasBuffer();

		if (this.annotations != null) {
			ANWAnnotation[] annotationToDraw;
			if (insertAll) {
				annotationToDraw = this.annotations
						.toArray(new ANWAnnotation[this.annotations.size()]);
			} else {
				// With addAll false the list must not be empty, since its last element is read.
				annotationToDraw = new ANWAnnotation[] { this.annotations
						.get(this.annotations.size() - 1) };
			}
			for (ANWAnnotation annotation : annotationToDraw) {
				// The shared paint is reset on each pass because text and check marks leave it in
				// FILL style with a text size set.
				paint = this.paintBuffer;
				paint.setStyle(Paint.Style.STROKE);
				// A colour or coordinate string that fails to parse throws and stops the rest of
				// the list from drawing.
				paint.setColor(Color.parseColor(annotation.getColor()));
				paint.setStrokeWidth(2);
				// Types are single powers of two. Any other value, including a combination, draws
				// nothing.
				switch (annotation.getType()) {
				// Ligne
				case 1:
					// P1..P4 are start x, start y, end x, end y.
					canvasPaint.drawLine(
							Float.parseFloat(annotation.getP1()) * scaleOffset,
							Float.parseFloat(annotation.getP2()) * scaleOffset,
							Float.parseFloat(annotation.getP3()) * scaleOffset,
							Float.parseFloat(annotation.getP4()) * scaleOffset,
							paint);

					break;
				// Flèche
				case 2:
					float xi = Float.parseFloat(annotation.getP1())
							* scaleOffset, yi = Float.parseFloat(annotation
							.getP2()) * scaleOffset, xf = Float
							.parseFloat(annotation.getP3()) * scaleOffset, yf = Float
							.parseFloat(annotation.getP4()) * scaleOffset;
					// drawArrow takes both x values before both y values.
					drawArrow(canvasPaint, xi, xf, yi, yf);
					break;
				// Rectangle
				case 4:
					ANWDebug.log(TAG, "drawRect("+annotation.getP1()+", "+annotation.getP2()+", "+annotation.getP3()+", "+annotation.getP4()+")");
					
					// P1,P2 are the top-left corner and P3,P4 the width and height. For example,
					// 10,20,30,40 gives the rectangle 17.5,35 to 70,105.
					canvasPaint.drawRect((Float
							.parseFloat(annotation.getP1()) * scaleOffset),
							(Float.parseFloat(annotation.getP2()) * scaleOffset),
							(Float.parseFloat(annotation.getP1()) + Float
									.parseFloat(annotation.getP3()))
									* scaleOffset,
							(Float.parseFloat(annotation.getP2()) + Float
									.parseFloat(annotation.getP4()))
									* scaleOffset, paint);
					break;
				// Ellipse
				case 8:
					// This is the same box as the rectangle; the ellipse fills its bounds.
					RectF r = new RectF(Float.parseFloat(annotation.getP1())
							* scaleOffset,
							(Float.parseFloat(annotation.getP2()) * scaleOffset),
							(Float.parseFloat(annotation.getP1()) + Float
									.parseFloat(annotation.getP3()))
									* scaleOffset,
							(Float.parseFloat(annotation.getP2()) + Float
									.parseFloat(annotation.getP4()))
									* scaleOffset);
					canvasPaint.drawOval(r, paint);
					break;
				// Coche
				case 16:
					paint.setTextSize(textSize);
					paint.setStyle(Paint.Style.FILL);
					// Uses the same baseline as text: y is (P2 + 18) × 1.75, so P2 = 0 puts it at
					// 31.5.
					this.getCanvasBuffer().drawText(
							Html.fromHtml("&#10004;").toString(),
							Float.parseFloat(annotation.getP1()) * scaleOffset,
							(Float.parseFloat(annotation.getP2()) + textOffset)
									* scaleOffset, paint);
					break;
				// Texte
				case 32:
					paint.setTextSize(textSize);
					paint.setStyle(Paint.Style.FILL);
					// P5 carries the text itself.
					canvasPaint.drawText(annotation.getP5(),
							Float.parseFloat(annotation.getP1()) * scaleOffset,
							(Float.parseFloat(annotation.getP2()) + textOffset)
									* scaleOffset, paint);
					break;
				default:
					break;
				}
			}
			this.postInvalidate();
		} else {
			this.postInvalidate();
		}

	}

	/**
	 * Dessine une flèche directionnelle dans le canvas
	 * 
	 * @param canvas
	 * @param xi
	 *            : coordonnée x du départ
	 * @param xf
	 *            : coordonnée x de l'arrivée
	 * @param yi
	 *            : coordonnée y du départ
	 * @param yf
	 *            : coordonnée y de l'arrivée
	 */
	private final void drawArrow(Canvas canvas, float xi, float xf, float yi,
			float yf) {
		// (x0, y0) is the shaft direction. Each head point is that direction turned by ±30°,
		// scaled to 10 pixels and taken back from the tip.
		float x0 = xf - xi;
		float y0 = yf - yi;
		double x1;
		double y1;

		canvas.drawLine(xi, yi, xf, yf, this.paintBuffer);

		// Example: from 0,0 to 100,0 the head points are 91.34,-5 and 91.34,5. If start equals
		// end, the length is 0 and these coordinates become NaN.
		x1 = xf - (x0 * Math.cos(arrowAngle1) - y0 * Math.sin(arrowAngle1))
				* arrowLength / FloatMath.sqrt(x0 * x0 + y0 * y0);
		y1 = yf - (y0 * Math.cos(arrowAngle1) + x0 * Math.sin(arrowAngle1))
				* arrowLength / FloatMath.sqrt(x0 * x0 + y0 * y0);
		canvas.drawLine(xf, yf, (float) x1, (float) y1, this.paintBuffer);

		x1 = xf - (x0 * Math.cos(arrowAngle2) - y0 * Math.sin(arrowAngle2))
				* arrowLength / FloatMath.sqrt(x0 * x0 + y0 * y0);
		y1 = yf - (y0 * Math.cos(arrowAngle2) + x0 * Math.sin(arrowAngle2))
				* arrowLength / FloatMath.sqrt(x0 * x0 + y0 * y0);
		canvas.drawLine(xf, yf, (float) x1, (float) y1, this.paintBuffer);

	}

	/**
	 * Ratio applied to the cursor coordinates
	 * 
	 * @return ratio
	 */
	public final float getRatioCursorX() {
		return this.ratioCursorX;
	}

	public final float getRatioCursorY() {
		return this.ratioCursorY;
	}

}
