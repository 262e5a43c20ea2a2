/*
 * Two global switches, exiting and enabled, that any code can read directly or set through the
 * static setters.
 */
package com.game.ads;

/**
 * The ad switches. The ad service itself is not part of this build.
 */
public class AdControl {

	public static boolean exiting = false;

	public static boolean enabled = true;

	public static void setExiting(boolean exiting) {
		AdControl.exiting = exiting;
	}

	public static void setEnabled(boolean enabled) {
		AdControl.enabled = enabled;
	}
}
