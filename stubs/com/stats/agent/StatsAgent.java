/*
 * Only stores the two switches and a session flag in statics, and every Context is ignored.
 */
package com.stats.agent;

import android.content.Context;

/**
 * Stand-in for the analytics agent, which is not part of this build: it only keeps the switches
 * and whether a session is open.
 */
public class StatsAgent {

	public static boolean debugMode;

	public static boolean crashReporting;

	public static boolean sessionOpen;

	public static void setDebugMode(boolean on) {
		debugMode = on;
	}

	public static void setCrashReporting(boolean on) {
		crashReporting = on;
	}

	public static void start(Context context) {
		sessionOpen = true;
	}

	public static void onPause(Context context) {
		sessionOpen = false;
	}

	public static void onResume(Context context) {
		sessionOpen = true;
	}
}
