/*
 * Runs the game through scripted scenarios and checks event scripts, dialog paging, the cutscene
 * walker and map objects by their effect on Game's static state. Every test begins with stage, so
 * each one starts from a fresh game with variable 0 cleared and no pending spawner events. Time
 * moves forward only through ticks, and frames are read back through paint. Input is given by
 * setting Input.rawInput and then clearing it.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.graphics.Graphics;

import org.junit.Test;

/**
 * Event scripts, dialogs, the cutscene and the objects placed on the maps.
 */
public class StoryTest extends GameTestBase {

	/**
	 * Id 0 skips startLevel and keeps the game as startGame left it. Events are cleared after the
	 * level loads, so anything its setup queued cannot fire during the test.
	 */
	private void stage(int id) throws Exception {
		startGame();
		Game.variables[0] = 0;
		if (id > 0) {
			startLevel(id);
		}
		WaveSpawner.events.clear();
	}

	/**
	 * Every test treats trigger 0 as the dialog under test.
	 */
	private static DialogScript dialog() {
		return Game.triggers[0];
	}

	@Test
	public void fireInItsBoxStartsTheDialogItsLinesShowInColourAndItsEventSetsAVariable() throws Exception {
		stage(0);
		Game.variables[0] = 0;
		// The mask is held for exactly one tick and then released, so the trigger sees a single
		// press.
		Input.rawInput = 16384;
		ticks(1);
		Input.rawInput = 0;
		assertTrue(dialog().done);
		assertEquals(1, dialog().attrs[3]);
		// the bubble plays once (a paint a step), then the line shows its first two characters in red
		Bitmap screen = null;
		for (int i = 0; i < 5; i++) {
			screen = paint();
		}
		boolean red = false;
		// Scans x 100 to 239 and y 600 to 699 for any pixel that is exactly 0xffff4040.
		for (int x = 100; x < 240; x++) {
			for (int y = 600; y < 700; y++) {
				red |= screen.getPixel(x, y) == 0xffff4040;
			}
		}
		assertTrue(red);
		// the first line's pauses: 1000 ms, then 500 ms hidden; then its event runs
		ticks(1500 / GameData.speedLimit + 4);
		assertEquals(5, Game.variables[0]);
		// A second wait of the same length lets the dialog finish, so attrs[3] falls back to 0 and
		// done clears.
		ticks(1500 / GameData.speedLimit + 4);
		assertEquals(0, dialog().attrs[3]);
		assertFalse(dialog().done);
	}

	@Test
	public void aPageThatEndsAtALineBreakShowsTheNextFromItsFirstLine() throws Exception {
		stage(0);
		Input.rawInput = 16384;
		ticks(1);
		Input.rawInput = 0;
		// two characters a line, breaks before the third and the fifth
		Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// The box is exactly two 'a' widths wide.
		short[] box = { 0, 0, (short) (2 * g.getFont().charWidth('a')), 100 };
		short[] breaks = { 2, 0, 0, 4, 0, 0 };
		// With a limit of 2 lines, the page starting at 0 stops at the break at 4 and returns 4,
		// where the next page starts. The page starting at 4 runs to the text's end at 8.
		assertEquals(4, dialog().drawText(g, "aaaaaaaa", breaks, 0, 8, 2, box, -1));
		assertEquals(8, dialog().drawText(g, "aaaaaaaa", breaks, 4, 8, 2, box, -1));
	}

	@Test
	public void aWavesTriggerStartsTheStageDialog() throws Exception {
		stage(0);
		Game.hero.setPosition((short) 60, (short) 744);
		assertTrue(WaveSpawner.nextWave());
		assertEquals(1, WaveSpawner.triggerIndex);
		// The dialog is still not done after 9 ticks and is done after the 10th.
		ticks(9);
		assertFalse(dialog().done);
		ticks(1);
		assertTrue(dialog().done);
	}

	@Test
	public void theCutsceneMovesItsWalkerAlongItsPathThenPlayGoesOn() throws Exception {
		stage(0);
		Actor walker = Game.findActor(30);
		assertFalse(walker.hasFlags(16));
		Game.cutscene = true;
		ticks(1);
		assertEquals(12, Game.state);
		assertTrue(walker.hasFlags(16));
		// 20 time units of 3 ticks from x -20 to 240: halfway after 30 ticks
		ticks(30);
		// Allows an error of 5 around 110, the midpoint of -20 and 240.
		assertEquals(110, walker.attrs[8], 5);
		// Brings the total to 96 ticks, which is 31 units of 3 plus 3 spare.
		ticks(31 * 3 - 30 + 3);
		assertEquals(1, Game.state);
		assertTrue(Game.stageFlags[4]);
		assertEquals(240, walker.attrs[8]);
		assertFalse(Game.cutscene);
	}

	@Test
	public void theMapsObjectsKeepTheirCountsScoresAndStates() throws Exception {
		stage(1);
		assertEquals(2, Game.beaconCount);
		assertEquals(22, Game.primaryBeaconId);
		assertEquals(7, Game.primaryBeaconParam);
		assertEquals(23, Game.secondaryBeaconId);
		assertEquals(240, Game.savePoints[0][0]);
		assertEquals(700, Game.savePoints[0][1]);
		assertEquals(1, Game.savePoints[0][2]);
		// the status trigger ran event script 0 once
		assertEquals(1, Game.variables[0]);
		ticks(5);
		assertEquals(1, Game.variables[0]);
		// the mine scores 5 after its 100 ticks and rearms
		int score = Game.score;
		// The mine's 100 ticks, plus 6 ticks of slack.
		ticks(100 + 6);
		assertEquals(score + 5, Game.score);
		assertEquals(0, Game.findActor(21).attrs[3]);
		// the monster goes down at one hit, its mode back to 0
		Actor monster = Game.findActor(32);
		monster.setMode((short) 3);
		assertTrue(monster.onHitBy(Game.hero));
		assertEquals(8, monster.attrs[3]);
		assertEquals(0, monster.attrs[4]);
	}

	@Test
	public void walkersStepAsideAtAGateAndGuardiansStopThere() throws Exception {
		stage(1);
		// Both casts throw ClassCastException if templates 4 or 21 stop building these classes.
		Walker walker = (Walker) Game.spawnActor(StageData.templates[4]);
		walker.setPosition((short) 158, (short) 270);
		walker.setState((short) 1);
		Guardian guardian = (Guardian) Game.spawnActor(StageData.templates[21]);
		guardian.setPosition((short) 162, (short) 270);
		guardian.setState((short) 1);
		// Both actors start at y 270, above the gate's bottom at 320.
		ticks(30);
		// the walker met the gate (bottom 320, right 176), went right past it, then down again
		assertTrue(walker.attrs[8] > 176);
		assertEquals(3, walker.attrs[15]);
		// The guardian keeps its x of 162 and never gets down to y 300.
		assertEquals(162, guardian.attrs[8]);
		assertTrue(guardian.attrs[9] < 300);
	}

	@Test
	public void theSwitchSendsTheWaypointSoldierForTheHeroAndTheBarrierStopsHim() throws Exception {
		stage(1);
		Soldier soldier = (Soldier) Game.findActor(31);
		assertSame(Game.findActor(40), soldier.findTarget());
		// standing in waypoint 40 moves the soldier on to 41
		soldier.setPosition((short) 240, (short) 400);
		// Inside waypoint 40, this call still returns 40 and advances the soldier, so the next
		// call returns 41.
		assertSame(Game.findActor(40), soldier.findTarget());
		assertSame(Game.findActor(41), soldier.findTarget());
		Game.hero.setPosition((short) 80, (short) 760);
		// One tick at the switch sets switchStates[1], and from then on findTarget returns the
		// hero.
		ticks(1);
		assertEquals(1, Game.switchStates[1]);
		assertSame(Game.hero, soldier.findTarget());
		// the barrier from x 330 to 370 stops the hero walking right
		Game.hero.setPosition((short) 300, (short) 744);
		Input.rawInput = 8;
		ticks(20);
		Input.rawInput = 0;
		assertTrue(Game.hero.attrs[8] < 330);
	}

	@Test
	public void triggersTakeTurns() throws Exception {
		stage(0);
		DialogScript dialog = dialog();
		// The original script is kept so both triggers can reuse it.
		byte[] script = dialog.altFrames[0];
		// two triggers that need nothing: each firing hands the next turn to the other
		dialog.frames = new byte[][] { { 6 }, { 6 } };
		dialog.altFrames = new byte[][] { script, script };
		assertTrue(dialog.tryInteract());
		assertEquals(1, dialog.flags);
		// Fails while done is still set, so done is cleared by hand before turn 2 can fire.
		assertFalse(dialog.tryInteract());
		dialog.done = false;
		assertTrue(dialog.tryInteract());
		assertEquals(0, dialog.flags);
	}
}
