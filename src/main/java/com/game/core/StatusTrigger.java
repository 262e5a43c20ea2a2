/*
 * Actor whose init creates a three-entry stats array with entry 2 set to 6, and whose state change
 * sets the frame from spawnTable for state 0 only.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class StatusTrigger extends Actor
{
	public static final short[][] spawnTable = new short[][] {
		{0, 0, 1, 2},
	};
	
	@Override
	public void load(DataInputStream rs) {
	}
	
	@Override
	public void save(DataOutputStream ds) {
	}
	
	@Override
	public void onInit() {
		stats = new int[3];
		stats[2] = 6;
	}
	
	@Override
	public void onStateChanged() {
		// Only state 0 has a table row, so attrs[15] must be 0 to 3.
		switch (attrs[3])
		{
		case 0:
			super.setFrame(spawnTable[attrs[3]][attrs[15]]);
			break;
		default:
			break;
		}
	}
}
