package com.lanlevio.smartmeeting.model;

public class ANWAnnotation
{
	
	/**
	 * Each type code is a distinct single bit, so a value can be tested with a mask. The
	 * constructor stores whatever int it gets without checking it.
	 */
	public final static int TYPE_ANNOTATION_LINE 		= 0x00000001;
	public final static int TYPE_ANNOTATION_ARROW 		= 0x00000002;
	public final static int TYPE_ANNOTATION_RECTANGLE 	= 0x00000004;
	public final static int TYPE_ANNOTATION_ELLIPSE		= 0x00000008;
	public final static int TYPE_ANNOTATION_CHECKMARK 	= 0x00000010;
	public final static int TYPE_ANNOTATION_TEXT 		= 0x00000020;
	
	private int type;
	private String contentID;
	private String annotationID;
	private String color;
	/**
	 * p1 to p5 are kept as raw strings whose meaning depends on the type. Nothing in this class
	 * parses them.
	 */
	private String p1;
	private String p2;
	private String p3;
	private String p4;
	private String p5;
	private boolean alreadyDraw;
	
	public ANWAnnotation(int type, String contentID, String annotationID, String color, String p1, String p2, String p3, String p4, String p5)
	{
		super();
		this.type = type;
		this.contentID = contentID;
		this.annotationID = annotationID;
		this.color = color;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
		this.p5 = p5;
		// Every annotation starts undrawn. Only setAlreadyDraw changes this flag.
		this.alreadyDraw = false;
	}
	


	/*
	/// <summary>
	/// indique si l'annotation courante à été dessinée ou non
	/// </summary>
	*/
	public boolean isAlreadyDraw()
	{
		return alreadyDraw;
	}
	public void setAlreadyDraw(boolean alreadyDraw)
	{
		this.alreadyDraw = alreadyDraw;
	}

	/*
	/// <summary>
	/// retourne le type d'annotation
	/// </summary>
	*/
	public int getType()
	{
		return type;
	}
	
	/*
	/// <summary>
	/// retourne l'id du contenu de cette annotation
	/// </summary>
	*/
	public String getContentID() 
	{
		return contentID;
	}
	
	/*
	/// <summary>
	/// retourne l'id de cette annotation
	/// </summary>
	*/
	public String getAnnotationID()
	{
		return annotationID;
	}
	
	/*
	/// <summary>
	/// retourne la couleur de l'annotation courante
	/// </summary>
	*/
	public String getColor()
	{
		return color;
	}
	
	/*
	/// <summary>
	/// parametres de l'annotation
	/// </summary>
	*/
	public String getP1()
	{
		return p1;
	}

	public String getP2()
	{
		return p2;
	}

	public String getP3()
	{
		return p3;
	}

	public String getP4()
	{
		return p4;
	}

	public String getP5()
	{
		return p5;
	}
}
