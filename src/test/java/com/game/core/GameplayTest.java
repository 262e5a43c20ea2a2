/*
 * End-to-end tests that run the real activity, step Game.tick() by hand through GameTestBase, and
 * then check static game state, drawn pixels and played sounds. The helpers spawn an actor from a
 * stage template into the game's lists and read Robolectric's record of SoundPool plays. The tests
 * share the static state of Game, WaveSpawner, Bullet and SoundManager, so each one starts the
 * game again, and some clear wave events or the bullet pool first.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;

import com.zentavel.defwar.CMIDlet;
import com.zentavel.defwar.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A stage played through the program's own loop: loading, waves, fighting and the result.
 */
public class GameplayTest extends GameTestBase {

	private static Actor spawn(int template, int x, int y) {
		Actor a = Game.spawnActor(StageData.templates[template]);
		a.setPosition((short) x, (short) y);
		// Runs after positioning, so the game's lists hold the new actor at its place.
		Game.rebuildActorLists();
		return a;
	}

	private static boolean played(int resource) throws Exception {
		// soundPool is private and static, so it is read by reflection. The shadow then reports
		// whether that resource id was ever played.
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(resource);
	}

	@Test
	public void loadingShowsItsBarThenTheStageStarts() throws Exception {
		// The same start as startGame, but it stops before the title ticks run out so the loading
		// screen can be painted.
		controller = Robolectric.buildActivity(CMIDlet.class).create().start().postCreate(null).resume();
		game = CMIDlet.display;
		game.hideNotify();
		while (Game.loadProgress < 100) {
			Thread.sleep(5);
		}
		ticks(10);
		assertEquals(0, Game.state);
		Bitmap loading = paint();
		// The left and right ends of the bar's row show different colours.
		assertEquals(0xff40c040, loading.getPixel(90, 410));
		assertEquals(0xff203020, loading.getPixel(390, 410));
		// Twenty more ticks leave the loading state, and state 1 brings in the hero.
		ticks(20);
		assertEquals(1, Game.state);
		assertNotNull(Game.hero);
		// the hero, two towers, two soldiers, the dialog and the cutscene's walker
		assertEquals(7, Game.actorCount);
		assertEquals(4, WaveSpawner.waveCount);
		// the hero is drawn in blue at the bottom
		int hero = paint().getPixel(240, 720);
		// The blue byte is above 0x80 and the red byte is below 0x40.
		assertTrue((hero & 0xff) > 0x80 && (hero >> 16 & 0xff) < 0x40);
	}

	@Test
	public void aWaveSpawnsOnItsTicksFromItsLanes() throws Exception {
		startGame();
		// countdown 30, then a spawn every 80 / 2 + 1 ticks: the first row at tick 71
		assertEquals(-30, WaveSpawner.timer);
		int soldiers = Game.enemyCount;
		// No walker appears after 70 ticks, and the 71st tick spawns one.
		ticks(70);
		assertEquals(soldiers, Game.enemyCount);
		ticks(1);
		assertEquals(soldiers + 1, Game.enemyCount);
		Actor walker = Game.actors[Game.enemyIndices[soldiers]];
		assertTrue(walker instanceof Walker);
		assertTrue(Math.abs(walker.attrs[8] - 240) <= 4);
		assertEquals(5, WaveSpawner.remaining);
		// 41 more ticks, 112 in all, bring two more spawns.
		ticks(41);
		assertEquals(soldiers + 3, Game.enemyCount);
		// walkers come down their lane
		assertTrue(walker.attrs[9] > 40);
	}

	@Test
	public void towersAndTheHeroKillForScoreLootAndCombo() throws Exception {
		startGame();
		WaveSpawner.events.clear();
		Actor first = spawn(4, 120, 420);
		Actor second = spawn(4, 130, 420);
		// stats[4] is set to 1 on both walkers, so one hit each is enough.
		first.stats[4] = 1;
		second.stats[4] = 1;
		int remaining = WaveSpawner.remaining;
		Game.hero.handlePoint(130, 300);
		// Ticks until both reach attrs[3] 8, capped at 400 so a failure still ends.
		for (int i = 0; i < 400 && (first.attrs[3] != 8 || second.attrs[3] != 8); i++) {
			game.tick();
		}
		assertEquals(8, first.attrs[3]);
		assertEquals(8, second.attrs[3]);
		// Two kills give 10 score each, two fewer remaining and a combo of 2.
		assertEquals(20, Game.score);
		assertEquals(remaining - 2, WaveSpawner.remaining);
		assertEquals(2, Game.comboCount);
		assertEquals(2, Game.comboShown);
		assertTrue(Game.comboPopup.running);
		// each walker leaves money that flies to the hero
		ticks(120);
		assertEquals(20, Game.hero.getMoney());
	}

	@Test
	public void aHomingShotWhoseMarkFallsIsFreedOnceAndAFullPoolFiresNothing() throws Exception {
		startGame();
		WaveSpawner.events.clear();
		Bullet.clearAll();
		Actor mark = spawn(4, 240, 30);
		int sheet = Game.hero.attrs[6];
		// flying up past the top while its mark falls
		Bullet.create(null, 0x101, sheet, 7, -1, -1, 240, 100, 0, 0, -Math.PI / 2, 40, 0, null, mark, false, 100);
		mark.addFlags(128);
		Bullet.updateAll();
		// One update frees the shot, leaving no active bullets.
		assertEquals(0, Bullet.activeCount);
		// Creates shots until the pool returns null, which fills every slot.
		while (Bullet.create(null, 1, sheet, 7, -1, -1, 240, 400, 0, 0, 0, 0, 0, null, null, false, 100) != null) {
		}
		assertEquals(Bullet.pool.length, Bullet.activeCount);
		// the hero's homing volley at a target finds no free shot
		spawn(4, 240, 400);
		// With every slot taken, the volley adds nothing.
		Game.hero.fireHomingShots();
		assertEquals(Bullet.pool.length, Bullet.activeCount);
		Bullet.clearAll();
	}

	@Test
	public void aHitTakesDefenceOffAndABrandFreezesForItsSeconds() throws Exception {
		startGame();
		Actor walker = spawn(4, 240, 300);
		walker.stats[9] = 4;
		Bullet shot = Bullet.create(null, 0x2009, 10, 0, -1, -1, 240, 280, 0, 0, Math.PI / 2, 0, 30, Game.hero, null, false, 100);
		assertNotNull(shot);
		Bullet.updateAll();
		// The hit takes 26 off 60, status 6 turns on, and stats[2] drops to 0.
		assertEquals(60 - 26, walker.stats[4]);
		assertTrue(walker.statusActive[6]);
		assertEquals(0, walker.stats[2]);
		// The loop runs for 3 seconds of ticks, 3000 / speedLimit of them. After that status 6 is
		// off and stats[2] is back to 2.
		for (int i = 0; i < 3 * 1000 / GameData.speedLimit; i++) {
			walker.update();
		}
		assertFalse(walker.statusActive[6]);
		assertEquals(2, walker.stats[2]);
	}

	@Test
	public void aHurtSoldierDoesNotBlockUntilHisHurtHasRun() throws Exception {
		startGame();
		Soldier soldier = (Soldier) spawn(7, 240, 300);
		// With stats[36] at 0 the first hit is not blocked, so the soldier enters state 6 with
		// actionTicks running.
		soldier.stats[36] = 0;
		int hp = soldier.stats[4];
		Bullet.create(null, 9, 10, 0, -1, -1, 240, 280, 0, 0, Math.PI / 2, 0, 30, Game.hero, null, false, 100);
		Bullet.updateAll();
		assertEquals(6, soldier.attrs[3]);
		assertTrue(soldier.stats[4] < hp);
		assertTrue(soldier.actionTicks > 0);
		// sure to block, but still hurt: no block, and no hit taken
		soldier.stats[36] = 100;
		hp = soldier.stats[4];
		assertFalse(soldier.onHitByAttack(Bullet.create(null, 9, 10, 0, -1, -1, 240, 280, 0, 0, Math.PI / 2, 0, 30, Game.hero, null, false, 100)));
		assertEquals(6, soldier.attrs[3]);
		assertEquals(hp, soldier.stats[4]);
		// once the hurt has run, the same hit is blocked
		while (soldier.actionTicks > 0) {
			// tickEffects counts actionTicks down without a full update.
			soldier.tickEffects();
		}
		assertFalse(soldier.onHitByAttack(Bullet.create(null, 9, 10, 0, -1, -1, 240, 280, 0, 0, Math.PI / 2, 0, 30, Game.hero, null, false, 100)));
		// State 7 shows the block taking place.
		assertEquals(7, soldier.attrs[3]);
	}

	@Test
	public void aTappedTowerRisesForItsPriceUpToItsLastLevel() throws Exception {
		startGame();
		Tower tower = null;
		// Picks the tower whose attrs[8] is 120, the x of the taps below.
		for (Actor a : Game.actors) {
			if (a instanceof Tower && a.attrs[8] == 120) {
				tower = (Tower) a;
			}
		}
		HeroPlayer hero = Game.hero;
		// level 0 costs 110: 100 is short, and the tap does not aim the hero either
		hero.addMoney(100);
		game.pointerPressed(120, 620);
		game.pointerReleased(120, 620);
		assertEquals(0, tower.stats[0]);
		assertEquals(100, hero.getMoney());
		assertEquals(0, hero.attrs[3]);
		hero.addMoney(200);
		game.pointerPressed(120, 620);
		game.pointerReleased(120, 620);
		assertEquals(1, tower.stats[0]);
		// 300 − 110 leaves 190.
		assertEquals(190, hero.getMoney());
		// level 1 costs 170; level 2 reaches 350 with its frames of the third column
		game.pointerPressed(120, 620);
		game.pointerReleased(120, 620);
		assertEquals(2, tower.stats[0]);
		assertEquals(20, hero.getMoney());
		assertEquals(350, tower.stats[23]);
		assertEquals(Tower.idleFrames[0][2], tower.attrs[7]);
		// the last level rises no more
		hero.addMoney(1000);
		game.pointerPressed(120, 620);
		game.pointerReleased(120, 620);
		assertEquals(2, tower.stats[0]);
		// The balance stays 20 + 1000 = 1020, so nothing was charged.
		assertEquals(1020, hero.getMoney());
	}

	@Test
	public void clearingTheLastWaveWinsAndItsButtonLeadsOn() throws Exception {
		startGame();
		Game.hero.addMoney(77);
		// Jumps to the last wave and marks the stage cleared. The result state arrives after 11
		// ticks, not 1.
		WaveSpawner.waveIndex = WaveSpawner.waveCount - 1;
		Game.stageCleared = true;
		ticks(1);
		assertEquals(1, Game.state);
		ticks(10);
		assertEquals(2, Game.state);
		assertTrue(played(R.raw.youwin));
		assertTrue(Sprite.hudVisible);
		assertEquals(3, Game.stageRatings[0]);
		// The button at (150,520) leads on, and levelId becomes 1.
		game.pointerPressed(150, 520);
		game.pointerReleased(150, 520);
		assertEquals(0, Game.state);
		assertEquals(1, Game.levelId);
		// the hero goes on into the next stage with what he has
		while (Game.loadProgress < 100) {
			Thread.sleep(5);
		}
		assertEquals(1, Game.stage);
		// The 77 added before winning carries into stage 1.
		assertEquals(77, Game.hero.getMoney());
	}

	@Test
	public void winningTheLastStageShowsTheClosingTextAndItsRetry() throws Exception {
		startGame();
		// startLevel loads the last stage and runs 22 ticks.
		startLevel(StageData.waves.length - 1);
		WaveSpawner.waveIndex = WaveSpawner.waveCount - 1;
		Game.stageCleared = true;
		ticks(11);
		assertEquals(2, Game.state);
		// the text's white lines fill the band above the result
		Bitmap screen = paint();
		int white = 0;
		// Counts pure-white pixels in the band x 40–440, y 120–260.
		for (int y = 120; y < 260; y++) {
			for (int x = 40; x < 440; x++) {
				white += screen.getPixel(x, y) == 0xffffffff ? 1 : 0;
			}
		}
		assertTrue(white > 1000);
		// The button at (330,520) retries and keeps the same levelId.
		game.pointerPressed(330, 520);
		game.pointerReleased(330, 520);
		assertEquals(0, Game.state);
		assertEquals(StageData.waves.length - 1, Game.levelId);
	}

	@Test
	public void theHerosDeathLosesAndRetryStartsTheStageAgain() throws Exception {
		startGame();
		// HP is driven down and state 8 is set directly, then up to 100 ticks wait for state 5.
		Game.hero.changeHp(-1000);
		Game.hero.setState((short) 8);
		for (int i = 0; i < 100 && Game.state != 5; i++) {
			game.tick();
		}
		assertEquals(5, Game.state);
		assertTrue(played(R.raw.youlost));
		// no way on after a loss: only the retry
		game.pointerPressed(150, 520);
		game.pointerReleased(150, 520);
		assertEquals(5, Game.state);
		game.pointerPressed(330, 520);
		game.pointerReleased(330, 520);
		assertEquals(0, Game.state);
		assertEquals(0, Game.levelId);
		// Passes only when hudVisible is false after the retry.
		assertNull(Sprite.hudVisible ? Game.hero : null);
	}
}
