/*
 * Base for a parameterless action that subclasses supply through invoke.
 */
package com.game.core;

abstract class Callback {

	public Callback() {
	}

	abstract public void invoke();
}
