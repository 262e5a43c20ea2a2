/*
 * Checks the pages beside play. Taps at the top row open help, menu or status, and these are then
 * worked through taps, drags and direct calls on ScrollGrid and MenuCursor.instance. Other checks
 * cover the bonus stage's count and stars, and a shrine's selection. MenuCursor and Input hold
 * static state, so the list test clears Input when it finishes.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

/**
 * The pages beside play: help, menu and status, their lists and shops, the bonus stage and the
 * selection.
 */
public class ScreensTest extends GameTestBase {

	/**
	 * Press and release at one point with no tick between them.
	 */
	private void tap(int x, int y) {
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
	}

	/**
	 * Only the down and up go through dispatchTouchEvent. The move is a single pointerDragged call
	 * from the start straight to the end.
	 */
	private void drag(int x1, int y1, int x2, int y2) {
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		game.pointerDragged(x2, y2);
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void eachButtonSlidesItsPanelInThenOpensItsPage() throws Exception {
		startGame();
		for (int page = 0; page < 3; page++) {
			// The buttons sit 62 apart at x 300, 362 and 424. The panel reaches state 1 after 4
			// ticks and state 3 after 8, with infoPage set to the button's index; the tap at
			// 240,730 goes back to state 1.
			tap(300 + page * 62, 70);
			ticks(4);
			assertEquals(1, Game.state);
			ticks(4);
			assertEquals(3, Game.state);
			assertEquals(page, Game.infoPage);
			tap(240, 730);
			assertEquals(1, Game.state);
		}
	}

	@Test
	public void aTappedSkillRowIsDescribedOnTheStatusPage() throws Exception {
		startGame();
		tap(424, 70);
		ticks(8);
		assertEquals(0, described());
		// the second skill, not learned: with no skill points it is only described
		tap(100, 390);
		assertTrue(described() > 300);
		assertTrue(!SkillData.isLearned(1));
	}

	// the description's pixels, below the skills
	private int described() {
		// Counts the pixels exactly 0xffa0e0ff in x 60 to 419 and y 505 to 619.
		android.graphics.Bitmap screen = paint();
		int count = 0;
		for (int y = 505; y < 620; y++) {
			for (int x = 60; x < 420; x++) {
				count += screen.getPixel(x, y) == 0xffa0e0ff ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void helpPagesTurnByDrag() throws Exception {
		startGame();
		tap(300, 70);
		ticks(8);
		ScrollGrid grid = (ScrollGrid) field("helpGrid");
		assertEquals(0, grid.getIndex());
		// A 300 pixel drag leftward turns the page. The tap that follows then reads index 4, so a
		// page holds four lines.
		drag(400, 300, 100, 300);
		// the second page starts at the fifth line
		grid.onPress(100, 200);
		grid.onRelease(100, 200);
		assertEquals(4, grid.getIndex());
		drag(100, 300, 400, 300);
		grid.onPress(100, 200);
		grid.onRelease(100, 200);
		assertEquals(0, grid.getIndex());
		// a full last page, across and down: its first cell stays chosen
		for (int layout = 2; layout < 4; layout++) {
			// Eight cells, four to a page, over 400 by 400. Releasing 200 pixels leftward for
			// layout 2, or upward for layout 3, scrolls to the last page.
			ScrollGrid full = ScrollGrid.create(layout, new short[] { 0, 0, 400, 400 }, 8, 4, 1);
			full.onPress(300, 300);
			full.onRelease(layout == 2 ? 100 : 300, layout == 2 ? 300 : 100);
			assertEquals(4, full.getIndex());
		}
		// a scrolled row: a tap a few pixels leftward picks the cell under it
		ScrollGrid row = ScrollGrid.create(0, new short[] { 0, 0, 240, 60 }, 10, 4, 1);
		row.onPress(200, 30);
		row.onDrag(70, 30);
		row.onRelease(70, 30);
		row.onPress(35, 30);
		row.onRelease(30, 30);
		assertEquals(3, row.getIndex());
	}

	@Test
	public void theMenuWearsFromASlotUsesAndBuys() throws Exception {
		startGame();
		HeroPlayer hero = Game.hero;
		hero.addMoney(500);
		tap(362, 70);
		ticks(8);
		// the weapon shop (tab 3) lists what the hero's job can buy: choose the first, buy it
		tap(312, 155);
		assertEquals(Card.listOf((byte) hero.getJob(), (byte) 0).length, MenuCursor.instance.size());
		tap(100, 210);
		assertEquals(400, hero.getMoney());
		// the weapon slot (row 1 of tab 0) offers it; wearing it adds its attack
		int attack = hero.stats[8];
		// Tab 0 is at 96,155. The taps at 100,250 open the weapon slot and its list, which holds
		// two entries.
		tap(96, 155);
		tap(100, 250);
		tap(100, 250);
		assertEquals(2, MenuCursor.instance.size());
		tap(100, 250);
		tap(100, 250);
		assertEquals(attack + 5, hero.stats[8]);
		// its slot chosen again lists it first: choosing it takes it off
		tap(100, 250);
		tap(100, 210);
		assertEquals(attack, hero.stats[8]);
	}

	@Test
	public void listsWrapAtBothEndsAndScrollInTheirWindow() throws Exception {
		startGame();
		MenuCursor menu = MenuCursor.instance;
		for (int i = 0; i < 6; i++) {
			Game.hero.addItem(Card.create((short) 0, (short) i));
		}
		// Mode 6 lists the six items. Input.latch must follow each rawInput change for
		// moveSelection to see it; 1 wraps from the first entry to the last, and 2 wraps back.
		menu.setMode(6, true);
		assertEquals(6, menu.size());
		Input.rawInput = 1;
		Input.latch();
		menu.moveSelection();
		assertEquals(5, menu.scrollOffset() + menu.cursor());
		Input.rawInput = 2;
		Input.latch();
		menu.moveSelection();
		assertEquals(0, menu.scrollOffset() + menu.cursor());
		// Mode 9 shows three rows at a time. Four downs reach index 4 as cursor 2 plus offset 2,
		// because the cursor stays within 0 to 2 while the offset scrolls.
		menu.setMode(9, true);
		assertEquals(3, menu.visibleCount());
		for (int i = 0; i < 4; i++) {
			menu.moveSelection();
		}
		assertEquals(2, menu.cursor());
		assertEquals(2, menu.scrollOffset());
		// scrolled to the fifth row, the shop shrinks to six: down stops at the last and wraps
		for (int i = 0; i < 2; i++) {
			menu.moveSelection();
		}
		Input.rawInput = 1;
		Input.latch();
		for (int i = 0; i < 2; i++) {
			menu.moveSelection();
		}
		assertEquals(4, menu.scrollOffset() + menu.cursor());
		// an odd job's weapon shop is smaller
		Game.hero.setJob(1);
		assertEquals(6, Card.listOf((byte) Game.hero.getJob(), (byte) 0).length);
		menu.rebuild();
		Input.rawInput = 2;
		Input.latch();
		menu.moveSelection();
		assertEquals(5, menu.scrollOffset() + menu.cursor());
		menu.moveSelection();
		assertEquals(0, menu.scrollOffset() + menu.cursor());
		assertNotNull(menu.selected());
		// Input is static, so it is cleared before the next test.
		Input.reset();
	}

	@Test
	public void aBonusStageRatesByTheCountSpentAndEndsOnItsLimits() throws Exception {
		startGame();
		startLevel(2);
		assertEquals(1, Game.state);
		assertTrue(Game.timerActive);
		assertEquals(20, BonusStage.remaining);
		WaveSpawner.events.clear();
		// Losing 5 hp spends one count, so 20 drops to 19 after a tick.
		Game.hero.changeHp(-5);
		ticks(1);
		assertEquals(19, BonusStage.remaining);
		// hold out for its 15 seconds: one count spent gives two stars
		ticks(15 * 1000 / GameData.speedLimit + 12);
		assertEquals(2, Game.state);
		assertEquals(2, Game.stageRatings[2]);
		// a stage whose time runs out is lost
		startLevel(2);
		WaveSpawner.events.clear();
		// One unit of time left with a limit of 1000 runs out within 12 ticks, giving state 5.
		BonusStage.timeLeft = 1;
		BonusStage.limit = 1000;
		ticks(12);
		assertEquals(5, Game.state);
		// a time bonus adds to the count, and none spent still gives three stars
		Game.timeBonusLevel = 1;
		startLevel(2);
		// The level goes back to 0 straight after the start, so only this stage's count of 25 has
		// the bonus.
		Game.timeBonusLevel = 0;
		WaveSpawner.events.clear();
		assertEquals(25, BonusStage.remaining);
		ticks(15 * 1000 / GameData.speedLimit + 12);
		assertEquals(3, Game.stageRatings[2]);
	}

	@Test
	public void walkingIntoAShrineSelectsItForAWhile() throws Exception {
		startGame();
		startLevel(1);
		Actor shrine = Game.findActor(5);
		// At 240,560 the hero selects the shrine after one tick. Moved to 240,744, the selection
		// clears within 3000 ms of ticks plus one.
		Game.hero.setPosition((short) 240, (short) 560);
		ticks(1);
		assertSame(shrine, Game.selectedActor);
		assertEquals(GameData.troopNames[5], Game.selectedName);
		Game.hero.setPosition((short) 240, (short) 744);
		ticks(3000 / GameData.speedLimit + 1);
		assertNull(Game.selectedActor);
	}

	private static Object field(String name) throws Exception {
		// Reads a private static field of Game by reflection.
		java.lang.reflect.Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
