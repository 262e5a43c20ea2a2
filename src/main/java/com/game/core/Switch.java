package com.game.core;

/**
 * A map object that Actor's movement and damage rules test for by its class. The hero standing
 * in its bounds turns on the switch state that attrs[17] names.
 */
public class Switch extends Npc {

	@Override
	public void onIdle() {
		if (Game.hero != null && MathUtil.pointInBox(Game.hero.attrs[8], Game.hero.attrs[9], this.getBounds())) {
			Game.switchStates[this.attrs[17]] = 1;
		}
	}
}
