/*
 * Exercises HeroPlayer inside a running game, never in isolation. Each test starts a fresh game
 * through hero(), then drives it by setting Input.rawInput and stepping ticks, by touch calls on
 * game, or by calling hero methods directly. It then reads the hero's stats and attrs arrays. The
 * game state is static and shared (Game.hero, Game.actors, WaveSpawner, Bullet.activeCount), so
 * every test must begin with hero() before touching any of it.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The hero through the program's loop: keys and touch, skills, growth, items and loot.
 */
public class HeroTest extends GameTestBase {

	/**
	 * Starts a game, then empties WaveSpawner.events so that no scheduled spawn interferes with
	 * the hero during the test. Game.hero is read only after startGame has set it.
	 */
	private HeroPlayer hero() throws Exception {
		startGame();
		WaveSpawner.events.clear();
		return Game.hero;
	}

	@Test
	public void keysWalkAndAHeldTouchAimsAndShoots() throws Exception {
		HeroPlayer hero = hero();
		// Holding rawInput 8 for ten ticks and then releasing for one tick lets the walk settle.
		// The check expects attrs[8] to have moved more than 30 past 240, and attrs[15] to read 1.
		Input.rawInput = 8;
		ticks(10);
		Input.rawInput = 0;
		ticks(1);
		assertTrue(hero.attrs[8] > 240 + 30);
		assertEquals(1, hero.attrs[15]);
		// A press at the hero's own x sets attrs[3] to 5 at once. Eight held ticks leave at least
		// one bullet active, and the release puts attrs[3] back to 0.
		game.pointerPressed(hero.attrs[8], 300);
		assertEquals(5, hero.attrs[3]);
		ticks(8);
		assertTrue(Bullet.activeCount > 0);
		game.pointerReleased(hero.attrs[8], 300);
		assertEquals(0, hero.attrs[3]);
	}

	@Test
	public void aHeroPastTheAimingRowsLevelsAimsAndShootsAsAtItsLast() throws Exception {
		HeroPlayer hero = hero();
		// Template 7 spawns a Soldier whose stats[10] is handed to the hero by interactWith. With
		// 2000 the hero jumps to level 6, so aiming is checked at that level.
		Soldier soldier = (Soldier) Game.spawnActor(StageData.templates[7]);
		soldier.stats[10] = 2000;
		hero.interactWith(soldier);
		assertEquals(6, hero.stats[0]);
		game.pointerPressed(hero.attrs[8], 300);
		assertEquals(5, hero.attrs[3]);
		ticks(8);
		assertTrue(Bullet.activeCount > 0);
	}

	@Test
	public void aDoublePressDashesFurtherThanAStep() throws Exception {
		HeroPlayer hero = hero();
		// x is the start point. The first press's distance becomes step, and the second press is
		// expected to carry the hero more than three further steps within ten ticks.
		int x = hero.attrs[8];
		// left once: a walk step
		Input.rawInput = 4;
		ticks(1);
		Input.rawInput = 0;
		ticks(1);
		int step = x - hero.attrs[8];
		assertTrue(step > 0);
		// left again at once: the dash moves by its frames' speed
		Input.rawInput = 4;
		ticks(1);
		Input.rawInput = 0;
		ticks(10);
		assertTrue(x - step - hero.attrs[8] > 3 * step);
	}

	@Test
	public void aSkillSpendsItsManaThenWaitsOutItsCooldown() throws Exception {
		HeroPlayer hero = hero();
		// stats[7] is the 50 cap and stats[6] the 5 to spend. With 5, the held button is refused
		// on this tick.
		hero.stats[7] = 50;
		hero.stats[6] = 5;
		Input.rawInput = HeroPlayer.flagMasks[0];
		ticks(1);
		// 5 mana is short of the first skill's 10
		assertEquals(5, hero.stats[6]);
		// With 50 available, the still-held button casts on the next tick and leaves 40. Holding
		// for one more tick charges nothing, because the cooldown has begun.
		hero.stats[6] = 50;
		ticks(1);
		assertEquals(40, hero.stats[6]);
		ticks(1);
		assertEquals(40, hero.stats[6]);
		Input.rawInput = 0;
		ticks(6);
		// the blast strikes around the hero
		assertTrue(Bullet.activeCount > 0);
		// four seconds of cooldown: the button held again is refused until the 80th tick
		ticks(4 * 1000 / GameData.speedLimit - 9);
		Input.rawInput = HeroPlayer.flagMasks[0];
		ticks(1);
		assertEquals(40, hero.stats[6]);
		ticks(1);
		assertEquals(30, hero.stats[6]);
		// an unlearned skill does nothing
		Input.rawInput = HeroPlayer.flagMasks[1];
		ticks(200);
		assertEquals(30, hero.stats[6]);
	}

	@Test
	public void defeatsGiveExperienceAndEachLevelItsTableValues() throws Exception {
		HeroPlayer hero = hero();
		assertEquals(1, hero.stats[0]);
		assertEquals(120, hero.stats[23]);
		Soldier soldier = (Soldier) Game.spawnActor(StageData.templates[7]);
		// 130 takes level 1's 120 (stats[23]) and leaves 10. The new need is 220: (8000 + 8000 +
		// 6000) / 100.
		soldier.stats[10] = 130;
		hero.interactWith(soldier);
		assertEquals(2, hero.stats[0]);
		assertEquals(10, hero.stats[10]);
		// A level-up sets stats[4] equal to stats[5], both 140, and getSp reports 168.
		assertEquals(168, hero.getSp());
		assertEquals((2000 * 4 + 4000 * 2 + 6000) / 100, hero.stats[23]);
		assertEquals(140, hero.stats[5]);
		assertEquals(140, hero.stats[4]);
		// enough for two more levels at once: 1010 - 220 - 360 leaves 430 of 540
		soldier.stats[10] = 1000;
		hero.interactWith(soldier);
		assertEquals(4, hero.stats[0]);
		assertEquals(430, hero.stats[10]);
		assertEquals(540, hero.stats[23]);
	}

	@Test
	public void equippingAddsAnItemsStatsAndTakingItOffRemovesThem() throws Exception {
		HeroPlayer hero = hero();
		int attack = hero.stats[8];
		// Card.create(0, 0) adds 5 to stats[8] and Card.create(0, 1) adds 12. stats[26] holds the
		// equipped card's packed id, or -1 when none is worn.
		Card bow = Card.create((short) 0, (short) 0);
		Card betterBow = Card.create((short) 0, (short) 1);
		hero.addItem(bow);
		hero.addItem(betterBow);
		assertTrue(hero.equipItem(bow));
		assertEquals(attack + 5, hero.stats[8]);
		assertEquals(bow.getPackedId(), hero.stats[26]);
		// the better bow asks for level 2
		assertFalse(hero.equipItem(betterBow));
		hero.stats[0] = 2;
		assertTrue(hero.equipItem(betterBow));
		assertEquals(attack + 12, hero.stats[8]);
		assertTrue(hero.unequipItem(betterBow));
		assertEquals(attack, hero.stats[8]);
		assertEquals(-1, hero.stats[26]);
		// A second card with the same ids raises bow's level to 2 instead of adding a separate
		// entry.
		hero.addItem(Card.create((short) 0, (short) 0));
		assertEquals(2, bow.getLevel());
	}

	@Test
	public void potionChargesStackAndAreUsedUp() throws Exception {
		HeroPlayer hero = hero();
		// Two adds of the same card stack as level 2. Each useBuff adds 50 to stats[4]. Once both
		// charges are spent, the entry keyed by the packed id as a string is removed, and both
		// useBuff and removeBuffCharges return false.
		Card potion = Card.create((short) 2, (short) 20);
		hero.addBuff(potion);
		hero.addBuff(Card.create((short) 2, (short) 20));
		assertEquals(2, potion.getLevel());
		hero.stats[4] = 10;
		assertTrue(hero.useBuff(potion));
		assertEquals(60, hero.stats[4]);
		assertTrue(hero.useBuff(potion));
		assertEquals(110, hero.stats[4]);
		assertNull(hero.consumables.get(String.valueOf(potion.getPackedId())));
		assertFalse(hero.useBuff(potion));
		assertFalse(hero.removeBuffCharges(potion.getPackedId(), 1));
	}

	@Test
	public void lootIsPickedUpWhereItLiesAndMoneyFliesToTheHero() throws Exception {
		HeroPlayer hero = hero();
		// The potion is placed 30 above the hero and is picked up where it lies. The money in mode
		// 1 is collected from 100,100. The loot at 400,100 stays shown after 80 ticks, and spawn
		// with -1 returns null.
		Loot potion = Loot.spawn((byte) 2, 21);
		assertNotNull(potion);
		potion.setPosition(hero.attrs[8], (short) (hero.attrs[9] - 30));
		Loot money = Loot.spawn((byte) 2, 0);
		money.setPosition((short) 100, (short) 100);
		money.setMode((short) 1);
		money.setAmount(25);
		Loot far = Loot.spawn((byte) 0, 3);
		far.setPosition((short) 400, (short) 100);
		assertNull(Loot.spawn((byte) 1, -1));
		ticks(80);
		assertEquals(1, hero.consumables.size());
		assertEquals(25, hero.getMoney());
		assertEquals(0, hero.equipment.size());
		assertFalse(far.isHidden());
	}

	@Test
	public void theFourthSkillCallsAnAllyWhoFollowsUntilHeFalls() throws Exception {
		HeroPlayer hero = hero();
		// promote(3) makes the fourth skill castable. One tick of flagMasks[3] adds one spellData
		// entry and 5 to stats[8], and places a Soldier with isTypeOne within 8 of the hero's x.
		SkillData.promote((byte) 3);
		hero.stats[7] = 100;
		hero.stats[6] = 100;
		int attack = hero.stats[8];
		Input.rawInput = HeroPlayer.flagMasks[3];
		ticks(1);
		Input.rawInput = 0;
		assertEquals(1, hero.spellData.size());
		assertEquals(attack + 5, hero.stats[8]);
		Soldier ally = null;
		for (Actor a : Game.actors) {
			if (a instanceof Soldier && a.isTypeOne()) {
				ally = (Soldier) a;
			}
		}
		assertNotNull(ally);
		assertTrue(Math.abs(ally.attrs[8] - hero.attrs[8]) < 8);
		// he goes on into the next stage with the hero
		WaveSpawner.waveIndex = WaveSpawner.waveCount - 1;
		Game.stageCleared = true;
		ticks(12);
		game.pointerPressed(150, 520);
		game.pointerReleased(150, 520);
		while (Game.loadProgress < 100) {
			Thread.sleep(5);
		}
		ticks(22);
		ally = null;
		for (Actor a : Game.actors) {
			if (a instanceof Soldier && a.isTypeOne()) {
				ally = (Soldier) a;
			}
		}
		assertNotNull(ally);
		// fallen, he takes his bonus back and is called no more
		ally.changeHp(-1000);
		ally.setState((short) 8);
		ticks(10);
		assertTrue(Game.hero.spellData.isEmpty());
		assertEquals(attack, Game.hero.stats[8]);
	}
}
