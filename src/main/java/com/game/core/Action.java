package com.game.core;

/**
 * Work run on an AnimatedSprite; target stays null with the no-argument constructor.
 */
abstract class Action {

	/** the AnimatedSprite object which implement this action */
	public AnimatedSprite target;

	/** create an Action that have no target */
	public Action() {
	}

	/** create an Action with the specified target */
	public Action(AnimatedSprite target) {
		this.target = target;
	}

	/** start the action */
	public abstract void run();

}
