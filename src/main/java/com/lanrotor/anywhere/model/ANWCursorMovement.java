/*
 * Unchanging value naming a cursor type and the x and y position it moves to, fixed at
 * construction.
 */
package com.lanrotor.anywhere.model;

public class ANWCursorMovement {

	private String cursorType;
	private int x;
	private int y;
	
	public ANWCursorMovement(String cursorType, int x, int y) {
		this.cursorType = cursorType;
		this.x = x;
		this.y = y;
	}

	public String getCursorType() {
		return cursorType;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
