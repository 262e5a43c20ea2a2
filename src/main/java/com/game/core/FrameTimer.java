/*
 * Keeps a frames-per-second value set through setFps, alongside start and last time fields, a
 * nanoseconds-per-second constant and a one-decimal formatter.
 */
package com.game.core;

import java.text.DecimalFormat;

public class FrameTimer {
	public static long NANOS_PER_SECOND = 1000000000L;
	private double fps = 0.0;
	private long lastTime = 0L;
	private long startTime = 0L;
	private DecimalFormat formatter = new DecimalFormat("0.0");
	public void setFps(double fps)
	{
		this.fps = fps;
		
	}
}
