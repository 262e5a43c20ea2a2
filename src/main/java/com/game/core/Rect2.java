/*
 * Stores a rectangle in shorts, deriving right and bottom from position plus size.
 */
package com.game.core;

public class Rect2 {
	short left;
	short top;
	short right;
	short bottom;
	short width;
	short height;
	
	public Rect2(int x,int y,int w,int h){
		left=(short)x;
		top=(short)y;
		right=(short)(x+w);
		bottom=(short)(y+h);
		width=(short)w;
		height=(short)h;
	}
}
