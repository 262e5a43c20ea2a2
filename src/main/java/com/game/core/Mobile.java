package com.game.core;

/**
 * Base of the walking fighters (Soldier). The target is refreshed every tick, and the hurt state
 * steps its own animation.
 */
public abstract class Mobile extends Actor {
	// ticks left of the current action; a hurt soldier with ticks left does not block
	public int actionTicks;

	@Override
	public void onInit() {
		this.actionTicks = 0;
		this.setState((short) 0);
		this.findNearestActor();
	}

	public abstract boolean inAttackRange();

	public abstract boolean inSightRange();

	public void tickEffects() {
		if (this.actionTicks > 0) {
			--this.actionTicks;
		}
		this.findNearestActor();
	}

	public void advanceAnimation() {
		this.playFrameSound();
	}

	/**
	 * Like advanceAnimation, but the last frame is held: its tick count keeps growing instead of
	 * wrapping to the first frame.
	 */
	public void advanceAnimationLoop() {
		SpriteSheet sheet = this.getSpriteSet();
		if (sheet != null && this.animState[0] + 1 >= sheet.getFrameCount(this.attrs[7])
				&& this.animState[1] + 1 >= sheet.getFrameDuration(this.attrs[7], this.animState[0])) {
			++this.animState[1];
		} else {
			this.playFrameSound();
		}
	}
}
