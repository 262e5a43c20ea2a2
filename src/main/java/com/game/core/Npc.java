package com.game.core;

/**
 * A map object that Actor's movement and damage rules test for by its class; the other map
 * objects (gate, switch, barrier, monster) are its kinds. In a cutscene it follows the path that
 * attrs[18] names (-1: none).
 */
public class Npc extends Actor {

	@Override
	public void onInit() {
		this.stats = new int[12];
		this.stats[4] = this.stats[5] = 1;
		this.animIndex = this.attrs.length > 18 ? this.attrs[18] : -1;
	}

	@Override
	public void onStateChanged() {
		this.setFrame((short) 0);
	}
}
