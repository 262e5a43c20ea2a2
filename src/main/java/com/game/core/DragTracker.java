/*
 * Measures a drag per axis: move() counts an axis only once the pointer is more than moveThreshold
 * pixels from the start() point, then adds the step since the last counted position to the totals
 * and flags that axis.
 */
package com.game.core;

public class DragTracker {
	private int startX, startY, lastX, lastY;
	public int deltaX, deltaY, totalX, totalY;
	public static int moveThreshold = 10;

	public void start(int x, int y) {
		lastX = startX = x;
		lastY = startY = y;
		totalY = totalX = deltaX = deltaY = 0;
	}

	public boolean[ ] move(int x, int y) {
		boolean[ ] moved = new boolean[2];
		if (Math.abs(x - startX) > moveThreshold) {
			deltaX = x - lastX;
			lastX = x;
			totalX += deltaX;
			moved[0] = true;
		}
		if (Math.abs(y - startY) > moveThreshold) {
			deltaY = y - lastY;
			lastY = y;
			totalY += deltaY;
			moved[1] = true;
		}
		return moved;
	}
}
