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
		this.setState((short) 0);
		this.findNearestActor();
	}

	// an action starts with its own length, the ticks of all its frames, left to run
	@Override
	public void setState(short state) {
		super.setState(state);
		SpriteSheet sheet = this.getSpriteSet();
		this.actionTicks = 0;
		for (int i = 0; sheet != null && i < sheet.getFrameCount(this.attrs[7]); i++) {
			this.actionTicks += sheet.getFrameDuration(this.attrs[7], i);
		}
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
		this.stepAnimation();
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
			this.stepAnimation();
		}
	}
}
