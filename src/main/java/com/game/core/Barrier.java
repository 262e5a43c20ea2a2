package com.game.core;

/**
 * A map object that closes its bounds to every mover while flag 16 is set.
 */
public class Barrier extends Actor {

	@Override
	public void onInit() {
		this.stats = new int[12];
		this.stats[4] = this.stats[5] = 1;
	}

	@Override
	public void onStateChanged() {
		this.setFrame((short) 0);
	}

	public boolean allows(Actor mover, short x, short y) {
		return mover == this || !this.hasFlags(16) || !MathUtil.pointInBox(x, y, this.getBounds());
	}
}
