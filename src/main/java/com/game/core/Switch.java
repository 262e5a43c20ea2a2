package com.game.core;

/**
 * A map object that Actor's movement and damage rules test for by its class.
 */
public class Switch extends Actor {

	@Override
	public void onInit() {
		this.stats = new int[12];
		this.stats[4] = this.stats[5] = 1;
	}

	@Override
	public void onStateChanged() {
		this.setFrame((short) 0);
	}
}
