package com.lanlevio.smartmeeting.view;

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

import com.lanlevio.smartmeeting.controller.ANWController;
import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWConference;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.view.extentions.ANWBufferedTouchImageView;
import com.lanlevio.smartmeeting.view.extentions.ANWTouchImageView;

import java.util.List;

/**
 * Classe de gestion de la partie partage de contenu (slides, écran, dessins...)
 * 
 */
public class ANWShareView extends ANWBufferedTouchImageView {

	// *************************************************************************************************************
	// SECTION: enum
	// *************************************************************************************************************

	/**
	 * Modes d'affichage.
	 * 
	 */
	enum ShareMode {
		WHITEBOARD,
		SLIDESVIEW,
		APPSHARE
	}
	
	// *************************************************************************************************************
	// SECTION: constants
	// *************************************************************************************************************
	
	/** tag utilisé pour le debug de l'application **/
	private static final String TAG = "ANWShareView";

	/** coefficient d'accroissement de l'affichage des annotations **/
	private static final float scaleOffset = 1.75f;
	
	/** angle constant pour les tracés annotations arrows (en radians) **/
	private static final double arrowAngle1 = 0.5235987755982988;
	
	/** angle constant pour les tracés annotations arrows (en radians) **/
	private static final double arrowAngle2 = -0.5235987755982988;
	
	/** longueur de la flèche des arrows **/
	private static final float arrowLength = 10;
	
	/** largeur texte **/
	private static final float textSize = 36.0f;
	
	/** décalage textOffset des annotations texte et coches **/
	private static final float textOffset = 18.0f;
	
		
	// *************************************************************************************************************
	// SECTION: private fields
	// *************************************************************************************************************
	
	/** appShareBackground : bitmap de background pour AppShare **/
	private Bitmap appShareBackground;
	
	/** variable de contrôle des possibilités d'interaction avec l'image **/
	private boolean userCanInteract = false;
	
	/** mode d'affichage (slide, bitmap capture, whiteboard (non utilisé)) **/
	private ShareMode shareMode = ShareMode.SLIDESVIEW;
	
	/** liste des annotations **/
	private List<ANWAnnotation> annotations;
	
	/** callback de communication **/
	public ANWShareViewListener actionListener = null;
	
	/** int de mémorisation de la largeur de la bitmap utilise quand la bitmap n'est pas encore disponible **/
	private int restoredWidth = 0;
	
	/** int de mémorisation de la hauteur de la bitmap utilise quand la bitmap n'est pas encore disponible **/
	private int restoredHeight = 0;
	
	/** restoredBitmap: bitmap de l'activité à restaurer quand on revient **/
	private Bitmap restoredBitmap = null;
	
	/** bitmap encanvas de la slide actuellement affichée **/
	private Bitmap currentSlide = null;
	
	/** ratio entre l'image de display et les coordonnees envoyees par le curseur utilisateur sur le plan X **/
	private float ratioCursorX = 1;
	
	/** ratio entre l'image de display et les coordonnees envoyees par le curseur utilisateur sur le plan Y **/
	private float ratioCursorY = 1;

	
	// *************************************************************************************************************
	// SECTION: constructors
	// *************************************************************************************************************
	
	/**
	 * Constructeur de la view appelé lors d'un appel depuis le constructeur de la View ou du XML.
	 * 
	 */
	public ANWShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * Constructeur de la view appelé lors d'un appel depuis le constructeur de la View ou du XML.
	 * 
	 */
	public ANWShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}


	/**
	 * Constructeur de la view appelé lors d'un appel depuis le constructeur de la View ou du XML.
	 * 
	 */
	public ANWShareView(Context context) {
		super(context);
		this.init(context);
	}

	
	// *************************************************************************************************************
	// SECTION: accessors
	// *************************************************************************************************************
	
	/**
	 * Accesseur getShareMode()
	 * 
	 * @return mode d'affichage actuel soit approximativement le type de partage entre slide/app
	 */
	public final ShareMode getShareMode() {
		return shareMode;
	}
	
	// *************************************************************************************************************
	// SECTION: public methods
	// *************************************************************************************************************
	
	/**
	 * createRestoredBitmap : cree une bitmap contenant le canvas buffer actuellement affiche pour le restore du service
	 * 
	 * @return bitmap clonee
	 */
	public final Bitmap createRestoredBitmap() {
		// Null when no buffer exists yet or when copying fails. An OutOfMemoryError is handed to
		// the controller instead of propagating.
		Bitmap bitmap = null;
		try {
			if (this.bufferedBitmap != null) {
				bitmap = ANWUtil.createBitmap(this.bufferedBitmap);
			}
		} catch (OutOfMemoryError e) {
			ANWController.getInstance().manageOutOfMemoryError(this.getContext(), e);
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				ANWDebug.log(TAG, e.getMessage().toString());
			}
		}
		return bitmap;
	}

	/**
	 * setRestoredBitmap : assigne la bitmap a restaurer
	 * @param bitmap : bitmap a restaurer
	 */
	public final void setRestoredBitmap(Bitmap bitmap) {
		this.restoredBitmap = bitmap;
		// The argument must be non-null, because the log line reads its size.
		ANWDebug.log(TAG, "setRestoredBitmap: " + bitmap.getWidth() + ", " + bitmap.getHeight());
	}
	
	/**
	 * getRestoredBitmap : renvoie la bitmap a restaurer
	 * @return bitmap a restaurer
	 */
	public final Bitmap getRestoredBitmap() {
		return this.restoredBitmap;
	}
	
	/**
	 * setRestoredWidth: assignation de la largeur restaurée
	 * @param width : largeur restaurée
	 */
	public final void setRestoredWidth(int width) {
		this.restoredWidth = width;
		ANWDebug.log(TAG, "setRestoredWidth: " + width);
	}
	
	/**
	 * getRestoredWidth: accesseur de la largeur restaurée
	 * @return largeur restaurée
	 */
	public final int getRestoredWidth() {
		return this.restoredWidth;
	}
	
	/**
	 * setRestoredHeight: assignation de la hauteur restaurée
	 * @param height : hauteur restaurée
	 */
	public final void setRestoredHeight(int height) {
		this.restoredHeight = height;
		ANWDebug.log(TAG, "setRestoredHeight: " + height);
	}

	/**
	 * getRestoredHeight: accesseur de la hauteur restaurée
	 * @return hauteur restaurée
	 */
	public final int getRestoredHeight() {
		return this.restoredHeight;
	}

	
	// *************************************************************************************************************
	// SECTION: private methods
	// *************************************************************************************************************

	/**
	 * Initialisation de la View 
	 * 
	 * @param context : l'activité appelant la view
	 */
	private final void init(Context context) {
		// Evaluated once here. Callers must invoke updateUserCanInteract again when the role
		// changes, or slide swipes keep the old permission.
		this.updateUserCanInteract();
	}
	
	
	
	/**
	 * permet de changer les possibilités d'interactions avec l'image 
	 * 
	 * @see ANWTouchImageView
	 */
	public final void updateUserCanInteract() {
		// Only a moderator or presenter may move slides by swiping (see onSwipeInSlideView).
		userCanInteract = ANWConference.getInstance().userIsModerator() || 
							ANWConference.getInstance().userIsPresenter();
	}
	
	/**
	 * Initialise les éléments permettant d'afficher l'AppShare
	 * 
	 */
	private final void switchToAppShareMode() {
			
		// Cleared so the next key frame allocates a new background matching that frame's size.
		appShareBackground = null;
		
		// changement de mode d'affichage
		shareMode = ShareMode.APPSHARE;
		
		
	}

	/**
	 * Active le mode d'affichage du partage d'applications 
	 * 
	 */
	public final void startAppShare() {
		this.switchToAppShareMode();
	}
	
	/**
	 * Action bouton pour arret du partage application 
	 * 
	 */
	public final void stopAppShare() {
		this.switchToSlideMode();
	}
	
	/**
	 * Update de la classe pour affichage AppShare couche parente 
	 * 
	 */
	public final void updateAppShareData(ANWAppShareData appShareData) {
		// Frames are drawn into the canvas buffer. A key frame rebuilds the buffer at its own
		// size. Other frames are painted at (getX, getY) over what is already there. A frame whose
		// bitmap is null is ignored, and any exception is only logged.
		try {
			// 0 - récupération bitmap 
			Bitmap bmpToDraw = appShareData.getBitmap();
			Canvas canvasBuffer = null;

			ANWDebug.log(TAG, "UPDATE APPSHARE DATA : " + appShareData.getImgFileName());
			
			if (bmpToDraw!= null) {
				
				// 1 - récupérer la bitmap restaurée si possible
				Bitmap restoredBitmapLocal = getRestoredBitmap();

				// 2 - option clé: les données s'appliquent soit au nouveau contexte, soit à l'existant
				if (restoredBitmapLocal != null || getCanvasBuffer() == null || appShareData.isKeyFrame()) {

					// 3 - mise à jour des dimensions si c'est une key frame
					if (appShareData.isKeyFrame()) {
						
						ANWDebug.log(TAG, "UPDATE APPSHARE DATA WITH NEW KEY FRAME: " + appShareData.getImgFileName());
						
						// The buffer is rebuilt before the background is sized, so a key frame
						// discards everything previously drawn.
						this.newCanvasBuffer(bmpToDraw);
						// The background is allocated at the first key frame's size, and again
						// when a later key frame of the session comes at another size.
						if (appShareBackground == null || appShareBackground.getWidth() != bmpToDraw.getWidth()
								|| appShareBackground.getHeight() != bmpToDraw.getHeight()) {
							try {
								appShareBackground = ANWUtil.createBitmap(bmpToDraw.getWidth(),
												bmpToDraw.getHeight(),
												Bitmap.Config.ARGB_8888);
								this.setImageSize(bmpToDraw.getWidth(), bmpToDraw.getHeight());
							} catch (OutOfMemoryError e) {
								ANWController.getInstance().manageOutOfMemoryError(this.getContext(), e);
							}
						}						
						if (appShareBackground != null) {
							this.setRestoredBitmap(appShareBackground);
						}
						// Recording the key frame size lets a later call rebuild the buffer
						// through the restore path below.
						this.setRestoredWidth(bmpToDraw.getWidth());
						this.setRestoredHeight(bmpToDraw.getHeight());
						
					}

					canvasBuffer = getCanvasBuffer();
					// Restore path: there is no buffer but dimensions were remembered, so the
					// buffer is recreated and the saved image is repainted before the new frame
					// goes on top.
					if (canvasBuffer == null && this.getRestoredWidth() > 0 && this.getRestoredHeight() > 0) {
			
						// if canvas buffer doesn't exist and have been created yet
						ANWDebug.log(TAG, "RESTORE BITMAP IN APPSHARE (" + appShareData.getImgFileName() + ")");
						this.newCanvasBuffer(this.getRestoredWidth(), this.getRestoredHeight());
						canvasBuffer = getCanvasBuffer();
						if (canvasBuffer != null && restoredBitmapLocal != null) {
							canvasBuffer.drawBitmap(restoredBitmapLocal, 0, 0, paintBuffer);
							ANWDebug.log(TAG, "restoredBitmapLocal : " + restoredBitmapLocal.getWidth() + ", " + restoredBitmapLocal.getHeight());
						}
						
						if (appShareBackground == null) {
							try {
								appShareBackground = ANWUtil.createBitmap(this.getRestoredWidth(),
										this.getRestoredHeight(),
										Bitmap.Config.ARGB_8888);
								this.setImageSize(this.getRestoredWidth(), this.getRestoredHeight());
								ANWDebug.log(TAG, "setImageSize : " + this.getRestoredWidth() + ", " + this.getRestoredHeight());

							} catch (OutOfMemoryError e) {
								ANWController.getInstance().manageOutOfMemoryError(this.getContext(), e);
							}
						}
					}
				}
				
				if (appShareBackground != null) {
					// The view displays the background bitmap, while incoming frames go into the
					// canvas buffer.
					this.setImageBitmap(appShareBackground);
				}
					
				ANWDebug.log(TAG, "APPSHARE UPDATE - drawBitmap(origine: " + appShareData.getX() + ", " + appShareData.getY() + " / size: " + bmpToDraw.getWidth() + ", " + bmpToDraw.getHeight() + ")");

				
				if (canvasBuffer != null) {
					// Drawing must happen before recyleBitmap below, since the received bitmap is
					// not used afterwards.
					canvasBuffer.drawBitmap(bmpToDraw, appShareData.getX(), appShareData.getY(), paintBuffer);
				}
				
				// libération de la bitmap reçue
				appShareData.recyleBitmap();
				
				// mise à jour de l'affichage
				this.refresh();
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			if (appShareData != null)
				appShareData.recyleBitmap();
		}
	}
	
	/**
	 * callback: se déclenche lors d'un simple clic dans l'appshare.
	 */
	public void onClickInAppShare() {
		ANWController.getInstance().closeActionsViews();
	}
	
	
	/**
	 * termine le mode AppShare et rebascule en mode affichage des slides
	 * 
	 */
	private final void switchToSlideMode() {
		
		// displaySlide ignores a null bitmap. If no slide was shown before, the mode changes but
		// nothing is redrawn.
		shareMode = ShareMode.SLIDESVIEW;

		// redisplay current
		this.displaySlide(this.currentSlide, this.annotations);
		
	}
	
	/**
	 * mise à jour de la liste d'annotations
	 * 
	 * @param annotations : la liste d'annotations attachée à la slide
	 * 
	 * @see ANWAnnotation
	 */
	public final void updateAnnotations(List<ANWAnnotation> annotations) {
		this.setAnnotations(annotations, true);
	}

	
	/**
	 * mise à jour de la slide actuellement attachée au shareview
	 * 
	 * @param bitmap : la slide à afficher
	 * @param annotations : la liste des annotations à tracer sur la slide
	 */
	public final void displaySlide(Bitmap bitmap, List<ANWAnnotation> annotations) {
		
		if (bitmap != null) {
			try {
				
				currentSlide = bitmap;
				
				shareMode = ShareMode.SLIDESVIEW;
				
				// get width
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				// The image size is set before the bitmap, and setAnnotations below sizes the
				// buffer from the new drawable.
				this.setImageSize(width, height);
				this.setImageBitmap(bitmap);
				
				// The call passes true, so a new buffer is created and every annotation of this
				// slide is drawn on it.
				this.setAnnotations(annotations, true);

				
			} catch(Exception e) {
				// A bad annotation value (color or number) is caught here and only logged, leaving
				// the slide shown without its remaining annotations.
				ANWDebug.log(TAG, e);
			}
		}
	}
	
	/**
	 *
	 * @param width : largeur du layout
	 * @param height : hauteur du layout
	 */
	public final void setLayoutSize(int width, int height) {
		
		// mise à jour de la taille d'affichage de l'image
		this.setDisplaySize(width, height);
	}

	
	/**
	 * détruit la slide affichée actuellement
	 * 
	 */
	public final void recycleCurrentBitmap() {
		this.currentSlide.recycle();
	}

	/**
	 * callback: se déclenche lors d'un simple clic dans le desktop
	 */
	public void onClickInSlideView() {
		ANWController.getInstance().closeActionsViews();
	}
	
	/**
	 * callback: se déclenche lors d'un swipe dans le desktop
	 */
	public void onSwipeInSlideView(ANWTouchImageView.DIRECTION direction) {
		// Slide navigation requires both the interaction right and full-screen display. Every
		// direction other than LEFT moves right.
		if (this.userCanInteract && this.isFullScreen()) {
			if (direction == ANWTouchImageView.DIRECTION.LEFT) {
				ANWController.getInstance().moveSlideToLeft(this.getContext());
			} else {
				ANWController.getInstance().moveSlideToRight(this.getContext());
			}
		}
	}


	/**
	 * callback: se déclenche lors d'un simple clic dans le whiteboard
	 */
	public void onClickOnWhiteBoard() {
		ANWController.getInstance().closeActionsViews();
	}
	
	/**
	 * callback: se déclenche lors d'un swipe dans le whiteboard
	 */
	public void onSwipeOnWhiteBoard(ANWTouchImageView.DIRECTION direction) {
		
	}


	/**
	 * setAnnotations
	 * 
	 * @param annotations : la liste des annotations à afficher
	 * @param refreshAll : à true, on ré-affiche toutes les annotations
	 */
	public final void setAnnotations(List<ANWAnnotation> annotations, boolean refreshAll) {
		
		// Stored in every mode. Drawing only happens outside APPSHARE and once a drawable is set;
		// otherwise the list waits for the next redraw.
		this.annotations = annotations;
		
		if (this.getShareMode() != ShareMode.APPSHARE) { 
			
			Drawable drawable = this.getDrawable();
			
			if (drawable != null) {
		
				// normal case
				final int img_width = drawable.getIntrinsicWidth();
				final int img_height = drawable.getIntrinsicHeight();
				
				// The buffer Bitmap and Canvas are created here.
				if (this.getCanvasBuffer() == null || refreshAll) {
					this.newCanvasBuffer(img_width, img_height);
				}
				
				// draw annotations
				this.drawAnnotations(refreshAll);
				
				// refresh displayed canvas
				this.refresh();
				
			}
		}
	}

	/**
	 * Draws all annotations, or only the last one when refreshAll is false. In that case the list
	 * must be non-empty, since get(size - 1) throws on an empty list. Parse failures from
	 * Color.parseColor or Float.parseFloat propagate to the caller.
	 */
	private final void drawAnnotations(boolean refreshAll) {
		
		Canvas canvasBuffer = this.getCanvasBuffer();

		// check annotations
		if (annotations != null) {
			
			ANWAnnotation[] tableANW;
			if (refreshAll) {
				tableANW = annotations.toArray(new ANWAnnotation[annotations.size()]);
			} else {
				tableANW = new ANWAnnotation[] {annotations.get(annotations.size() - 1)};
			}

			int count = tableANW.length;
			for (int i = 0; i < count; i++) {
				
				// get one annotation
				ANWAnnotation annotation = tableANW[i];
				
				// intialize paint
				paintBuffer.setStyle(Paint.Style.STROKE);
				// Style and width are reset on every iteration, because tick and text switch the
				// shared paint to FILL. Without the reset, later shapes would be filled.
				paintBuffer.setColor(Color.parseColor(annotation.getColor()));
				paintBuffer.setStrokeWidth(2.0f);
				
				// retrieve drawing details
				int typeAnnotation = annotation.getType();
				
				// draw annotation
				switch (typeAnnotation) {
					case 1:	// line
						canvasBuffer.drawLine(Float.parseFloat(annotation.getP1()) * scaleOffset,
										Float.parseFloat(annotation.getP2()) * scaleOffset,
										Float.parseFloat(annotation.getP3()) * scaleOffset,
										Float.parseFloat(annotation.getP4()) * scaleOffset,  
										paintBuffer);

						break;
						
					case 2:	// arrow

						// draw arrow
						float x1, y1, x2, y2;
						
						x1 = Float.parseFloat(annotation.getP1()) * scaleOffset;
						y1 = Float.parseFloat(annotation.getP2()) * scaleOffset;
						x2 = Float.parseFloat(annotation.getP3()) * scaleOffset;
						y2 = Float.parseFloat(annotation.getP4()) * scaleOffset;
						
						// Arguments follow drawArrow's order (x1, x2, y1, y2), not the usual x, y
						// pairs.
						this.drawArrow(canvasBuffer, x1, x2, y1, y2);
						
						break;
						
					case 4:	// in fact, rectangle

						ANWDebug.log(TAG, "drawRect("
								+ annotation.getP1() + ", "
								+ annotation.getP2() + ", "
								+ annotation.getP3() + ", "
								+ annotation.getP4() + ")");
						
						// P3 and P4 are width and height, not a second corner. For P1 = 10, P2 =
						// 20, P3 = 30, P4 = 40 the result is (17.5, 35, 70, 105).
						canvasBuffer.drawRect(Float.parseFloat(annotation.getP1()) * scaleOffset,
										Float.parseFloat(annotation.getP2()) * scaleOffset,
										(Float.parseFloat(annotation.getP1())
													+ Float.parseFloat(annotation.getP3())) * scaleOffset,
										(Float.parseFloat(annotation.getP2())
													+ Float.parseFloat(annotation.getP4())) * scaleOffset,
										paintBuffer);
						
						break;
						
					case 8:	// ellipse
						canvasBuffer.drawOval(new RectF(
									Float.parseFloat(annotation.getP1()) * scaleOffset,
									Float.parseFloat(annotation.getP2()) * scaleOffset,
									(Float.parseFloat(annotation.getP1())
												+ Float.parseFloat(annotation.getP3())) * scaleOffset,
									(Float.parseFloat(annotation.getP2())
												+ Float.parseFloat(annotation.getP4())) * scaleOffset),
									paintBuffer);
						break;
						
					case 16: // tick

						// retrieve font size
						paintBuffer.setTextSize(textSize);
						paintBuffer.setStyle(Paint.Style.FILL);

						// draw tick
						this.getCanvasBuffer().drawText(Html.fromHtml("&#10004;").toString(),	// symbol
								Float.parseFloat(annotation.getP1()) * scaleOffset,				// x
								(textOffset + Float.parseFloat(annotation.getP2())) * scaleOffset,	// y;
								paintBuffer);

						break;
						
					case 32:	// texte

						// retrieve font size
						paintBuffer.setTextSize(textSize);
						paintBuffer.setStyle(Paint.Style.FILL);

						// draw paragraph
						canvasBuffer.drawText(annotation.getP5(),	// value 
								Float.parseFloat(annotation.getP1()) * scaleOffset,	// x
								(textOffset + Float.parseFloat(annotation.getP2())) * scaleOffset,	// y
								paintBuffer);
						
						break;
						
					default:
						// do nothing
				}
			}

			this.postInvalidate();

		} else {
			this.postInvalidate();
		}
	}
	
	/**
	 * Draws the shaft, then two barbs of arrowLength at the end point (x2, y2), each rotated
	 * ±arrowAngle from the reversed shaft direction. For (0,0) to (100,0): AB = 100, and the barbs
	 * end at about (91.34, -5) and (91.34, 5).
	 */
	private final void drawArrow(Canvas canvas, float x1, float x2, float y1, float y2) {
		
		canvas.drawLine(x1, y1, x2, y2, paintBuffer);

		// algorithme calcul de la formule: Pdest=A + b*(cos(alpha) – sin(alpha))*c/ d avec
		// * b étant l'abscisse du point B
		// * A étant l'origine du vecteur
		// * alpha étant l'angle du vecteur directionnel résultante
		// * c étant la longueur voulue au vecteur directionnel résultant
		// * d la norme du vecteur AB
		// ainsi que Pdest=A + b*(sin(alpha) + cos(alpha))*c/ d
		
		double cosAlpha = Math.cos(arrowAngle1);
		double sinAlpha = Math.sin(arrowAngle1);
		
		float AB = FloatMath.sqrt( (float) (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		
		// Rotating (x2-x1, y2-y1) by alpha and scaling it to arrowLength / AB gives the barb
		// vector, which is then subtracted from the tip.
		double xB1 = x2 - ( (x2 - x1) * cosAlpha - (y2 - y1) * sinAlpha ) * arrowLength / AB;
		double yB1 = y2 - ( (y2 - y1) * cosAlpha + (x2 - x1) * sinAlpha ) * arrowLength / AB;
		
		// première part de la flèche
		canvas.drawLine(x2, y2, (float) xB1, (float) yB1, paintBuffer);
		
		// deuxième part de la flèche
		cosAlpha = Math.cos(arrowAngle2);
		sinAlpha = Math.sin(arrowAngle2);
		
		double xB2 = x2 - ( (x2 - x1) * cosAlpha - (y2 - y1) * sinAlpha ) * arrowLength / AB;
		double yB2 = y2 - ( (y2 - y1) * cosAlpha + (x2 - x1) * sinAlpha ) * arrowLength / AB;
		
		// terminaison ligne 2° part
		canvas.drawLine(x2, y2, (float) xB2, (float) yB2, paintBuffer);
		
	}
	
	public final float getRatioCursorX() {
		return this.ratioCursorX;
	}
	

	
	public final float getRatioCursorY() {
		return this.ratioCursorY;
	}
	
	
	// *************************************************************************************************************
	// SECTION: callbacks
	// *************************************************************************************************************
	
	/* (non-Javadoc)
	 * @see com.lanlevio.smartmeeting.view.extentions.ANWBufferedTouchImageView#onClick()
	 */
	@Override
	public void onClick() {
		
		super.onClick();
		
		// super.onClick runs first, then the mode decides which action is taken.
		switch (this.shareMode) {
			case WHITEBOARD:
				this.onClickOnWhiteBoard();
				break;
			case SLIDESVIEW:
				this.onClickInSlideView();
				break;
			case APPSHARE:
				this.onClickInAppShare();
				break;
			default:					
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanlevio.smartmeeting.view.extentions.ANWBufferedTouchImageView#onSwipe(com.lanlevio.smartmeeting.view.extentions.ANWTouchImageView.DIRECTION)
	 */
	@Override
	public void onSwipe(ANWTouchImageView.DIRECTION direction) {
		super.onSwipe(direction);
		
		// APPSHARE has no swipe action, but the listener is still notified below in every mode.
		switch (this.shareMode) {
			case WHITEBOARD:
				this.onSwipeOnWhiteBoard(direction);
				break;
			case SLIDESVIEW:
				this.onSwipeInSlideView(direction);
				break;			
		}
		
		if (this.actionListener != null) {
			this.actionListener.onSwipe(direction);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanlevio.smartmeeting.view.extentions.ANWBufferedTouchImageView#onMove()
	 */
	@Override
	public void onMove() {
		super.onMove();
		
		if (this.actionListener != null) {
			this.actionListener.onMove();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanlevio.smartmeeting.view.extentions.ANWBufferedTouchImageView#onZoom()
	 */
	@Override
	public void onZoom() {
		super.onZoom();
		
		// Lets the layout reposition the remote cursor after the zoom changes the image matrix.
		if (this.actionListener != null) {
			this.actionListener.onZoom();
		}
	}

}
