package com.lanlevio.smartmeeting.model;

/**
 * Holds a cursor type and its position. There are no setters, so the values never change after
 * construction.
 */
public class ANWCursorMovement
{
	private String cursorType;
	private int x,y;
	
	public ANWCursorMovement(String ct, int x, int y)
	{
		super();
		this.cursorType = ct;
		this.x = x;
		this.y = y;
	}
	
	/*
	/// <summary>
	/// retourne le type de mouvement du curseur
	/// </summary>
	*/
	public String getCursorType()
	{
		return cursorType;
	}
	
	/*
	/// <summary>
	/// retourne la coordonnée x du curseur courant
	/// </summary>
	*/
	public int getX()
	{
		return x;
	}
	
	/*
	/// <summary>
	/// retourne la coordonnée y du curseur courant
	/// </summary>
	*/
	public int getY()
	{
		return y;
	}
}
