package com.lanrotor.anywhere.model;

/**
 * Annotation types are distinct powers of two, matching the event type codes in the table above.
 * Positions are kept as the raw strings received and are never parsed here.
 */
public class ANWAnnotation {
	
//	65	AnnotationPort	AnnotationEventType	ID	Color	P1	P2	P3	P4	P5
//	-- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- --
//	Argument formats: 8x 16x<str> <str> <str> <str> <str> <str> <str> <str> 
	
//	The AnnotationEventType may be:
//	1	Line	Color	ID	X1	Y1	X2	Y2	-	-
//	2	Arrow	Color	ID	X1	Y1	X2	Y2	-	-
//	4	Rectangle	Color	ID	X1	Y1	X2	Y2	-	-
//	8	Ellipse	Color	ID	X1	Y1	X2	Y2	-	-
//	16	Checkmark	Color	ID	X	Y	-	-	-	-
//	32	Text	Color	ID	X	Y	Text	Size	-	-
	
	/**
	 * list the annotation available
	 */
	public static final int TYPE_ANNOTATION_LINE 		= 1;
	public static final int TYPE_ANNOTATION_ARROW 		= 2;
	public static final int TYPE_ANNOTATION_RECTANGLE 	= 4;
	public static final int TYPE_ANNOTATION_ELLIPSE 	= 8;
	public static final int TYPE_ANNOTATION_CHECKMARK 	= 16;
	public static final int TYPE_ANNOTATION_TEXT 		= 32;
	
	/**
	 * One of the TYPE_ANNOTATION_* values; it decides what p1..p5 hold. Line, arrow, rectangle and
	 * ellipse use p1..p4 as X1, Y1, X2, Y2. Checkmark uses only p1 and p2 (X, Y). Text uses p1 and
	 * p2 as X and Y, p3 as the text and p4 as its size.
	 */
	private int type;
	private String contentID;
	private String annotationID;
	private String color;
	private String p1;
	private String p2;
	private String p3;
	private String p4;
	private String p5;
	private boolean alreadyDraw;
	
	/**
	 * constructor
	 * @param type
	 * @param contentID
	 * @param annotationID
	 * @param color
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param p4
	 * @param p5
	 */
	public ANWAnnotation(int type,String contentID,String annotationID,String color,String p1,String p2,String p3,String p4,String p5) {
		this.type = type;
		this.contentID = contentID;
		this.annotationID = annotationID;
		this.color = color;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
		this.p5 = p5;
		// Every new annotation starts undrawn; only setAlreadyDraw changes this.
		this.alreadyDraw = false;
	}
	
	public boolean isAlreadyDraw() {
		return alreadyDraw;
	}

	public void setAlreadyDraw(boolean alreadyDraw) {
		this.alreadyDraw = alreadyDraw;
	}

	public int getType() {
		return type;
	}

	public String getContentID() {
		return contentID;
	}

	public String getAnnotationID() {
		return annotationID;
	}

	public String getColor() {
		return color;
	}

	public String getP1() {
		return p1;
	}

	public String getP2() {
		return p2;
	}

	public String getP3() {
		return p3;
	}

	public String getP4() {
		return p4;
	}

	public String getP5() {
		return p5;
	}
}
