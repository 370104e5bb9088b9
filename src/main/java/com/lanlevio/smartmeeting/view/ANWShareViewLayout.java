package com.lanlevio.smartmeeting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevio.smartmeeting.model.ANWAnnotation;
import com.lanlevio.smartmeeting.model.ANWAppShareData;
import com.lanlevio.smartmeeting.model.ANWCacheCursor;
import com.lanlevio.smartmeeting.model.ANWCursorMovement;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.view.extentions.ANWTouchImageView;

import java.util.List;

/**
 * Classe de gestion du layout liant la view de partage et le curseur utilisateur.
 * 
 */
public class ANWShareViewLayout extends RelativeLayout {

	// *************************************************************************************************************
	// SECTION: fields, enums, ...
	// *************************************************************************************************************

	/** tag utilisé pour le debug de l'application **/
	private static final String TAG = "ANWShareViewLayout";
	
	// infos sur le share view
	private ANWShareView shareView;
	
	// view pour le curseur
	private ImageView cursorView;

	// hauteur, largeur de la page d'affichage
	public int displayWidth;
	public int displayHeight;

	
	// sauvegarde des informations de position relative du curseur par rapport à la page courante
	private String oldCursorType = "";
	/**
	 * Last cursor position on screen, used as the starting point of the next translation
	 * animation.
	 */
	private float[] oldCursorPositions = new float[] {0, 0};
	
	// dernier ANWCursorMovement reçu (mémorisé pour permettre de relocaliser le curseur quand l'image est transformée)
	private ANWCursorMovement oldCursorMovement = null;
	
	/**
	 * Pixel shift applied after mapping to screen coordinates, so it stays constant at any zoom
	 * level.
	 */
	private final static int ecartX = 10;
	private final static int ecartY = 10;

	// *************************************************************************************************************
	// SECTION: constructeurs et initialisations
	// *************************************************************************************************************

	/**
	 * Constructeur simple appelé lorsque composant créé par instanciation.
	 * 
	 */
	public ANWShareViewLayout(Context context) {
		super(context);
		this.shareView = new ANWShareView(context);
		this.addShareview();
		this.cursorView = new ImageView(context);
		// The view is not laid out yet during construction, so getWidth and getHeight return 0
		// here.
		this.displayWidth = this.getWidth();
		this.displayHeight = this.getHeight();
	}

	/**
	 * Constructeur simple appelé lorsque composant créé par inflater du XML.
	 * 
	 */
	public ANWShareViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.shareView = new ANWShareView(context, attrs);
		this.addShareview();
		this.cursorView = new ImageView(context, attrs);
		this.displayWidth = this.getWidth();
		this.displayHeight = this.getHeight();
	}

	/**
	 * Constructeur simple appelé lorsque composant créé par inflater du XML.
	 * 
	 * @param defStyle
	 *            -> This is driven by the current theme, the following precedence pattern typically used by widgets:
	 *            1. value passed in explicitly via the two-argument constructor 2. value from the theme's attribute,
	 *            with a low-priority value set via XML 3. value from the theme's attribute 4. value from the widget's
	 *            style resource 5. value from the widget's default style (defined by defStyle)
	 */
	public ANWShareViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.shareView = new ANWShareView(context, attrs, defStyle);
		this.addShareview();
		this.cursorView = new ImageView(context, attrs, defStyle);
		this.displayWidth = this.getWidth();
		this.displayHeight = this.getHeight();
	}

	/**
	 * insert dans le layout la vue recevant l'affichage.
	 * 
	 */
	private void addShareview() {

		// The share view is centered and sized to its content. The cursor view is only added while
		// app sharing is active.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.addView(this.shareView, layoutParam);

		this.shareView.actionListener = new ANWShareViewListener() {

			@Override
			public void onSwipe(ANWTouchImageView.DIRECTION direction) {
				// do nothing
			}

			@Override
			public void onMove() {
				// The cursor follows pans and zooms by replaying the last movement through the new
				// image matrix. Before the first movement there is nothing to move.
				if (oldCursorMovement != null) {
					updateCursor(oldCursorMovement);
				}
			}

			@Override
			public void onZoom() {
				if (oldCursorMovement != null) {
					updateCursor(oldCursorMovement);
				}
			}
		};
	}
	
	/**
	 * Méthode de mise à jour du role utilisateur => informe la view.
	 * 
	 */
	public final void updateUserRole() {
		this.shareView.updateUserCanInteract();
	}
	
	/**
	 * mise à jour de la liste d'annotation de la slide active
	 * 
	 * @param annotations : la liste des annotations à afficher
	 * @param bool : à true, ré-affichera toutes les annotations
	 */
	public final void setAnnotations(List<ANWAnnotation> annotations, boolean bool) {
		// informe la view de mettre en place la liste des annotations
		this.shareView.setAnnotations(annotations, bool);
	}
	
	/**
	 * Affichage de la bitmap dans la page 
	 * 
	 * @param appShareData
	 */
	public final void updateAppShareData(ANWAppShareData appShareData) {
		// mise à jour du contenu
		this.shareView.updateAppShareData(appShareData);
	}
	
	/**
	 * informe la page de passer en mode appShare et affiche un curseur supplémentaire
 	 */
	public final void startAppShare() {
		// The cursor view is added only when it has no parent yet. If starting fails, the cursor
		// view is removed so it does not stay attached.
		try {
			// informe la page de passer en mode appShare
			this.shareView.startAppShare();
			// affiche le curseur
			if (cursorView.getParent() == null) {
				this.addView(cursorView);
			}
		} catch(Exception e) {
			ANWDebug.log(TAG, e
					);
			try {
				this.removeView(cursorView);
			} catch(Exception e1) {
				ANWDebug.log(TAG, e
						);
			}
		}
	}
	
	/**
	 * informe la page que l'appShare est terminé et détruit le curseur
	 * 
	 */
	public final void stopAppShare() {
		// informe la page de stopper son affichage
		this.shareView.stopAppShare();
		// détruit le curseur 
		this.removeView(cursorView);
	}
	
	/**
	 * remplissage de la liste d'annotations
	 * 
	 * @param annotations
	 */
	public final void updateAnnotations(List<ANWAnnotation> annotations) {
		// informe la view de mettre en place la liste des annotations
		this.shareView.updateAnnotations(annotations);
	}

	/**
	 * affichage d'une slide et de ses annotations
	 * 
	 * @param bm
	 * @param annotations
	 */
	public final void displaySlide(Bitmap bm, List<ANWAnnotation> annotations) {
		// renvoi l'appel à la partie view sans autre traitement
		this.shareView.displaySlide(bm, annotations);
	}
	
	/**
	 * mise à jour de la taille d'affichage
	 * 
	 * @param w
	 * @param h
	 */
	public final void setLayoutSize(int w, int h) {
		// renvoi l'appel à la partie view sans autre traitement
		this.shareView.setLayoutSize(w, h);
	}

	/**
	 * déstruction de la bitmap courante
	 * 
	 */
	public final void recycleBitmap() {
		// renvoi l'appel à la partie view sans autre traitement
		this.shareView.recycleCurrentBitmap();
	}

	
	
	// *************************************************************************************************************
	// SECTION: Méthodes liées à la gestion du curseur
	// *************************************************************************************************************

	
	
	/**
	 * mise à jour de la position du curseur utilisateur
	 * 
	 */
	public final void updateCursor(ANWCursorMovement cursorMovement) {
		// Screen position is x * ratio mapped through the share view's image matrix, minus 10 px
		// on each axis. With a matrix of scale 0.5 and translate 40, x = 200 gives 200 * 0.5 + 40
		// - 10 = 130.
		try {
			
			// mémorisation de l'objet ANWCursorMovement
			oldCursorMovement = cursorMovement;
			
			// calcul de la position du curseur
			float[] newCursorPosition = new float[] { cursorMovement.getX() * this.shareView.getRatioCursorX(),
					cursorMovement.getY() * this.shareView.getRatioCursorY() };
			
			Matrix m = shareView.getImageMatrix();
			
			m.mapPoints(newCursorPosition);
			
			// calcul des offsets bitmap curseur
			newCursorPosition[0] -= ecartX;
			newCursorPosition[1] -= ecartY;
			
			// The cursor bitmap is fetched from the cache only when the type changes, not on every
			// movement.
			if (!this.oldCursorType.equals(cursorMovement.getCursorType())) {
				// retrieve la bitmap associée au curseur
				this.oldCursorType = cursorMovement.getCursorType();
				// retrieve bitmap to display
				Bitmap cursor = ANWCacheCursor.CACHE.getCursor(this.oldCursorType);
				// set image to display
				this.cursorView.setImageBitmap(cursor);
			}
			
			// construction de l'animation de déplacement
			TranslateAnimation anim = new TranslateAnimation(oldCursorPositions[0], newCursorPosition[0], oldCursorPositions[1],
					newCursorPosition[1]);
			anim.setDuration(500);
			anim.setFillAfter(true);
			
			// démarrage de l'animation
			this.cursorView.startAnimation(anim);
			
			// mise à jour de l'info
			oldCursorPositions[0] = newCursorPosition[0];
			oldCursorPositions[1] = newCursorPosition[1];
			
			ANWDebug.log(TAG, String.format("NEW CURSOR POSITION: %1$s, %2$s", newCursorPosition[0], newCursorPosition[1]));
			
		} catch (Exception e) {
			// Errors are only logged. The cursor keeps its previous place and oldCursorPositions
			// is left unchanged.
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * getter du canvas buffer du shareview
	 * 
	 * @return canvas buffer
	 */
	public Canvas getCanvasBuffer() {
		return shareView.getCanvasBuffer();
	}


	/**
	 * createRestoredBitmap 
	 * 
	 * @return bitmap
	 */
	public final Bitmap createRestoredBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap =shareView.createRestoredBitmap();
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				ANWDebug.log(TAG, e.getMessage().toString());
			}
		}
		return bitmap;
	}
	

	/**
	 * setRestoredBitmap 
	 * 
	 * @param bitmap : l'objet Bitmap à restaurer
	 */
	public final void setRestoredBitmap(Bitmap bitmap) {
		shareView.setRestoredBitmap(bitmap);
	}
	
	/**
	 * getRestoredWidth: accesseur de la largeur restaurée
	 * @return largeur restaurée
	 */
	public final int getRestoredWidth() {
		return shareView.getRestoredWidth();
	}
	
	/**
	 * setRestoredWidth: assignation de la largeur restaurée
	 * @param width : largeur restaurée
	 */
	public final void setRestoredWidth(int width) {
		shareView.setRestoredWidth(width);
	}
	
	/**
	 * getRestoredHeight: accesseur de la hauteur restaurée
	 * @return hauteur restaurée
	 */
	public final int getRestoredHeight() {
		return shareView.getRestoredHeight();
		
	}
	
	/**
	 * setRestoredHeight: assignation de la hauteur restaurée
	 * @param height : hauteur restaurée
	 */
	public final void setRestoredHeight(int height) {
		shareView.setRestoredHeight(height);
	}

}
