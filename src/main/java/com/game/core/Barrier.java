/*
 * Answers per point whether a mover may stand there, and the barrier itself always may.
 */
package com.game.core;

/**
 * A map object that closes its bounds to every mover while flag 16 is set.
 */
public class Barrier extends Npc {

	public boolean allows(Actor mover, short x, short y) {
		return mover == this || !this.hasFlags(16) || !MathUtil.pointInBox(x, y, this.getBounds());
	}
}
