/*
 * Action whose run switches the game to state 3 with 200 as the second argument.
 */
package com.game.core;

class ShowStatusAction extends Action {
	
	@Override
	public void run() {
		Game.changeState(3, 200);	
	}
}
