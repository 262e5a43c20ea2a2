/*
 * Plays the current hero's skill sound, then spawns a zero-speed bullet at the hero, with damage
 * looked up from GameTables.skillDamage for that hero's skill slot 2; the hero index picks the
 * flags and effects.
 */
package com.game.core;

class SpawnEffectAction extends Action {
	SpawnEffectAction(AnimatedSprite sprite) {
		super(sprite);
	}
	
	@Override
	public void run() {
    	// Sound id is the hero index plus 43, so hero 2 plays 45.
    	SoundManager.playSound(Game.currentHero+43);
    	
    	if (Game.currentHero == 1) {
    		// Flags 8265 are AT_BURN, AT_IS_HARMFUL, AT_TARGET and AT_FLY; render effect 1 adds
    		// smoke and fire sprites, and -1 as the fade frame frees the bullet as soon as it
    		// ends.
    		Bullet.create(null, 8265, 
        			Game.effectAtlas, 1, -1, -1, Game.hero.getX(), Game.hero.getY(), 0, 0, 0.0, 0, GameTables.skillDamage[Game.currentHero][Game.heroSkills[Game.currentHero][2]], 
        			null, null, false, 100);
		} else if (Game.currentHero == 2) {
			// Flags 73 drop AT_BURN from that set; trail effect 13 is added to each enemy hit.
			Bullet.create(null, 73, 
					Game.effectAtlas, 0, -1, 13, Game.hero.getX(), Game.hero.getY(), 0, 0, 0.0, 0, GameTables.skillDamage[Game.currentHero][Game.heroSkills[Game.currentHero][2]], 
					null, null, false, 100);
		} else {
			// Same as hero 2 but with render effect 20, which adds trail and spark sprites.
			Bullet.create(null, 73, 
        			Game.effectAtlas, 20, -1, 13, Game.hero.getX(), Game.hero.getY(), 0, 0, 0.0, 0, GameTables.skillDamage[Game.currentHero][Game.heroSkills[Game.currentHero][2]], 
        			null, null, false, 100);
		}
		
	}
}
