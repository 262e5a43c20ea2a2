/*
 * Each method adds one to the shared static Debug0.debugCount.
 */
package com.zentavel.defwar;

public class Debug2
{
	public static void showDebug0()
	{
		++Debug0.debugCount;
	}

	public static void showDebug1()
	{
		++Debug0.debugCount;
	}
}
