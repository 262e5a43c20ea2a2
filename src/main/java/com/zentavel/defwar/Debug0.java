/*
 * Counts calls in debugCount: showDebug0 adds four in all, showDebug1 adds two, partly through
 * Debug2.
 */
package com.zentavel.defwar;

public class Debug0
{
	public static int debugCount = 0;

	public static void showDebug0()
	{
		debugCount+=1;
		
		showDebug1();
		
		Debug2.showDebug0();
	}
	
	public static void showDebug1()
	{
		++debugCount;
		
		Debug2.showDebug1();
	}
}
