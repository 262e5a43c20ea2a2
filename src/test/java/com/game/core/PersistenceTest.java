/*
 * Checks what restart() carries over. restart() tears the activity down through pause, stop and
 * destroy and starts a new game, which reads back the kept stage, wave, score, variables, hero and
 * settings. Settings are changed by tapping rows on the help page. The reset dialog is answered
 * through Robolectric's dialog shadow, idling the main looper so that its click handlers run
 * before the checks.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.game.ads.AdControl;

import java.lang.reflect.Field;

import javax.microedition.media.Sound;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game kept across starts, the settings, the reset dialog, and pause and resume.
 */
public class PersistenceTest extends GameTestBase {

	/**
	 * The lifecycle runs in the framework's order. The reload is then compared against what was
	 * set before this call.
	 */
	private void restart() throws Exception {
		controller.pause().stop().destroy();
		startGame();
	}

	/**
	 * Opens the help page with the button at 300,70 and waits 8 ticks for it to open, then taps
	 * the row at y. Row 620 turns effects off and row 660 opens the reset dialog.
	 */
	private void tapHelpRow(int y) {
		game.pointerPressed(300, 70);
		game.pointerReleased(300, 70);
		ticks(8);
		game.pointerPressed(100, y);
		game.pointerReleased(100, y);
	}

	@Test
	public void aGameLeftAndStartedAgainGoesOnWhereItWas() throws Exception {
		startGame();
		HeroPlayer hero = Game.hero;
		hero.addMoney(120);
		Card bow = Card.create((short) 0, (short) 0);
		hero.addItem(bow);
		hero.equipItem(bow);
		hero.addBuff(Card.create((short) 2, (short) 21));
		// The soldier's 130 lifts the hero to level 2. State 8 and flag 256 then mark it fallen,
		// and rebuildActorLists runs before nextWave so the lists already leave it out.
		Soldier soldier = (Soldier) Game.actors[2];
		soldier.stats[10] = 130;
		hero.interactWith(soldier);
		soldier.setState((short) 8);
		soldier.addFlags(256);
		Game.rebuildActorLists();
		WaveSpawner.nextWave();
		Game.variables[3] = 7;
		Game.score = 42;
		restart();
		hero = Game.hero;
		assertEquals(0, Game.stage);
		assertEquals(1, WaveSpawner.waveIndex);
		assertEquals(42, Game.score);
		assertEquals(7, Game.variables[3]);
		assertEquals(120, hero.getMoney());
		assertEquals(2, hero.stats[0]);
		assertEquals(bow.getPackedId(), hero.stats[26]);
		assertEquals(1, hero.consumables.size());
		assertTrue(SkillData.isLearned(0));
		// the soldier that fell stays fallen, the other is back
		assertNull(Game.actors[2]);
		assertTrue(Game.actors[3] instanceof Soldier);
	}

	@Test
	public void withoutASavedGameANewOneStartsWithTheDefaultSettings() throws Exception {
		startGame();
		assertEquals(0, Game.stage);
		assertEquals(1, Game.hero.stats[0]);
		assertEquals(0, Game.hero.getMoney());
		assertEquals(0, Game.score);
		assertTrue(SoundManager.musicEnabled);
		assertTrue(SoundManager.effectsEnabled);
		// A key never stored returns the supplied default.
		assertEquals(7, Game.getSetting("missing", 7));
	}

	@Test
	public void aSettingSurvivesARestart() throws Exception {
		startGame();
		tapHelpRow(620);
		assertFalse(SoundManager.effectsEnabled);
		restart();
		assertFalse(SoundManager.effectsEnabled);
		assertTrue(SoundManager.musicEnabled);
	}

	@Test
	public void theResetDialogPutsBackTheDefaultsAndStartsANewGame() throws Exception {
		startGame();
		Game.hero.addMoney(300);
		tapHelpRow(620);
		tapHelpRow(660);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button keeps the 300 money. The positive one resets the ad flag and
		// settings and starts a new game. That game loads on another thread, so the test waits for
		// loadProgress 100 and 25 ticks; a final restart shows the zero money was kept.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, Game.hero.getMoney());
		tapHelpRow(660);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AdControl.enabled);
		assertEquals(0, Game.getSetting("def_monkey_Config", -1));
		assertTrue(SoundManager.effectsEnabled);
		while (Game.loadProgress < 100) {
			Thread.sleep(5);
		}
		ticks(25);
		assertEquals(0, Game.hero.getMoney());
		restart();
		assertEquals(0, Game.hero.getMoney());
	}

	@Test
	public void pauseStopsTheLoopAndTheMusicAndResumeStartsBoth() throws Exception {
		startGame();
		// music is a private static field of Game, so it is read by reflection.
		Field field = Game.class.getDeclaredField("music");
		field.setAccessible(true);
		Sound music = (Sound) field.get(null);
		assertNotNull(music);
		assertTrue(music.player.isPlaying());
		controller.pause();
		assertFalse(game.isRunning());
		assertFalse(music.player.isPlaying());
		controller.resume();
		assertTrue(game.isRunning());
		assertTrue(music.player.isPlaying());
	}
}
