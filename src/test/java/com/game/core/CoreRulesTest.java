/*
 * Unit tests for the game's static helpers and small state holders, run under GameTestRunner so
 * that Android and javax.microedition classes load in the Robolectric sandbox. Each test fixes one
 * rule with concrete numbers: the 256-step angle scale, edge inclusion for boxes and rects,
 * sign-extended big-endian parameter reads, the round trip of saved arrays, sprite-sheet loading
 * from a slow stream, the Input latch, the tile map and the level-stat cubic. Input and Screen
 * hold static state, so the tests that use them set it up themselves.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the joined classes rest on: geometry and chance, the saved streams, the key latch,
 * the map, and the level formula.
 */
@RunWith(GameTestRunner.class)
public class CoreRulesTest {

	@Test
	public void anglesRunFromPlusXDownward() {
		// A full turn is 256 steps with y pointing down: +x is 0, +y is 64, -x is 128 and -y is
		// 192.
		assertEquals(0, MathUtil.angleOf(10, 0));
		assertEquals(64, MathUtil.angleOf(0, 10));
		assertEquals(128, MathUtil.angleOf(-10, 0));
		assertEquals(192, MathUtil.angleOf(0, -10));
		assertEquals(3, Actor.directionOf(0, 10));
		assertEquals(0, Actor.directionOf(-10, 1));
		// Length 10 at angle 64 points straight down, so it is all y and no x.
		assertEquals(10, MathUtil.projectY(10, 64));
		assertEquals(0, MathUtil.projectX(10, 64));
	}

	@Test
	public void directionalAreaNeedsBothRangeAndArc() {
		// facing +y with a quarter-turn arc and range 100
		assertTrue(MathUtil.inDirectionalArea(64, 0, 0, 64, 100, 10, 90));
		// The target (0,101) is straight ahead but one past the range of 100.
		assertFalse(MathUtil.inDirectionalArea(64, 0, 0, 64, 100, 0, 101));
		// The target (50,0) is in range but lies at angle 0, outside the quarter arc around 64.
		assertFalse(MathUtil.inDirectionalArea(64, 0, 0, 64, 100, 50, 0));
		// An arc of 256 covers the whole turn, so the same point now passes.
		assertTrue(MathUtil.inDirectionalArea(64, 0, 0, 256, 100, 50, 0));
	}

	@Test
	public void boxesAndRectsKeepTheirEdgeRules() {
		assertTrue(MathUtil.pointInRect(5, 5, 10, 10, 0, 0));
		// pointInBox counts the far edge as inside. inBounds and contains treat x 10 as outside a
		// box that ends at 10.
		assertTrue(MathUtil.pointInBox(10, 10, new short[] { 0, 0, 10, 10 }));
		assertFalse(MathUtil.inBounds(10, 5, new short[] { 0, 0, 10, 10 }));
		assertFalse(MathUtil.contains(10, 5, new short[] { 0, 0, 10, 10 }));
		assertTrue(MathUtil.contains(9, 9, new short[] { 0, 0, 10, 10 }));
		// Boxes that share only the corner (10,10) still overlap, while a one-pixel gap at x 11
		// does not.
		assertTrue(MathUtil.overlaps(new short[] { 0, 0, 10, 10 }, new short[] { 10, 10, 20, 20 }));
		assertFalse(MathUtil.overlaps(new short[] { 0, 0, 10, 10 }, new short[] { 11, 0, 20, 10 }));
		short[] box = { -4, -8, 4, 0 };
		// Both corners move in place, x by 100 and y by 50.
		MathUtil.offsetBox(box, 100, 50);
		assertArrayEquals(new short[] { 96, 42, 104, 50 }, box);
	}

	@Test
	public void scriptParametersAreSignedBigEndianOfTheirWidth() {
		byte[] data = { (byte) 0xff, 0x01, 0x02, (byte) 0x80 };
		// A single 0xff byte reads as -1, so reads are sign-extended. The two bytes 01 02 give
		// 0x0102, and width 0 yields 0.
		assertEquals(-1, MathUtil.readBits(data, 0, 1));
		assertEquals(0x0102, MathUtil.readBits(data, 1, 2));
		// The byte 0x80 read alone is -128, which shifted left by 8 is -32768.
		assertEquals(-32768, MathUtil.readBits(data, 3, 1) << 8);
		assertEquals(0, MathUtil.readBits(data, 0, 0));
	}

	@Test
	public void savedArraysReadBackAsWritten() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		MathUtil.writeShorts(new short[] { 1, -2, 300 }, out);
		// A null array round-trips to null between the other arrays, and the reads that follow
		// stay aligned.
		MathUtil.writeShorts(null, out);
		MathUtil.writeInts(new int[] { 70000 }, out);
		// The rows keep their own lengths, and -1 comes back unchanged.
		MathUtil.writeBytes(new short[][] { { -1, 4 }, { 1 } }, out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertArrayEquals(new short[] { 1, -2, 300 }, MathUtil.readShorts(in));
		assertNull(MathUtil.readShorts(in));
		assertArrayEquals(new int[] { 70000 }, MathUtil.readInts(in));
		short[][] progress = MathUtil.readBytes(in);
		assertArrayEquals(new short[] { -1, 4 }, progress[0]);
		assertArrayEquals(new short[] { 1 }, progress[1]);
	}

	@Test
	public void sheetsReadTheSameFromAStreamThatGivesAByteAtATime() throws Exception {
		// Reads the real sprites resource. The trickle stream returns at most one byte per read,
		// so loading has to cope with short reads.
		byte[] data = Game.class.getResourceAsStream("/bin/sprites.bin").readAllBytes();
		DataInputStream whole = new DataInputStream(new ByteArrayInputStream(data));
		DataInputStream trickle = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		int sheets = whole.readShort();
		trickle.readShort();
		for (int i = 0; i < sheets; i++) {
			SpriteSheet.load(whole);
			SpriteSheet.load(trickle);
			// After each sheet both streams must have consumed the same bytes, which the remaining
			// counts confirm.
			assertEquals(whole.available(), trickle.available());
		}
	}

	@Test
	public void theLatchGivesAPressOnceAndSeesADoubleTap() {
		// Input is static, so the test resets it both before and after.
		Input.reset();
		Input.rawInput = 8;
		// The first latch with the key held reports a fresh press and the key down, but no double
		// tap.
		Input.latch();
		assertTrue(Input.isKeyPressed(8));
		assertTrue(Input.isKeyDown(8));
		assertFalse(Input.isDoubleTapped(8));
		// A second latch with the key still held keeps it down and was-down but no longer a fresh
		// press.
		Input.latch();
		assertFalse(Input.isKeyPressed(8));
		assertTrue(Input.isKeyDown(8));
		assertTrue(Input.wasKeyDown(8));
		Input.rawInput = 0;
		Input.latch();
		Input.rawInput = 8;
		// Releasing for one latch and pressing again counts as a double tap.
		Input.latch();
		assertTrue(Input.isDoubleTapped(8));
		Input.rawInput = 0;
		// After nine released latches the next press counts as a single press again.
		for (int i = 0; i < 9; i++) {
			Input.latch();
		}
		Input.rawInput = 8;
		Input.latch();
		assertTrue(Input.isKeyPressed(8));
		assertFalse(Input.isDoubleTapped(8));
		Input.reset();
	}

	@Test
	public void theMapMarksItsRectanglesAndLayersStartEmpty() {
		Game.stage = 0;
		// Stage 0's map is loaded and the screen is built from it before any tile is queried.
		MapLoader.load();
		Screen.init();
		assertEquals(1, Screen.getTile(2, 760));
		assertEquals(0, Screen.getTile(240, 400));
		// A point left of the map reads as tile 0.
		assertEquals(0, Screen.getTile(-5, 400));
		// Layer 1 starts empty, reading -1. After setCell writes 3 at (240,400), the point
		// (241,401) reads the same cell, while y 420 falls in a cell that is still empty.
		assertEquals(-1, Screen.hitTest((byte) 1, 240, 400));
		Screen.setCell((byte) 1, 240, 400, (byte) 3);
		assertEquals(3, Screen.hitTest((byte) 1, 241, 401));
		assertEquals(-1, Screen.hitTest((byte) 1, 240, 420));
		assertTrue(MathUtil.inRange(100, 100, 300, 300));
		assertFalse(MathUtil.inRange(100, 760, 2, 760));
	}

	@Test
	public void levelValuesAreTheCubicOfTheLevel() {
		Npc actor = new Npc();
		actor.attrs = new short[24];
		// role 11 (job 0), property 11: b = 2000, c = 4000, d = 6000 at level 3
		actor.attrs[14] = 11;
		// The value is (b·L² + c·L + d) / 100, so level 3 gives (18000 + 12000 + 6000) / 100 =
		// 360.
		assertEquals((2000 * 9 + 4000 * 3 + 6000) / 100, actor.getLevelStats(3)[11]);
		// Level 0 still returns one entry per property.
		assertEquals(GameTables.propertyCount, actor.getLevelStats(0).length);
		// Role -1 yields zeros.
		actor.attrs[14] = -1;
		assertEquals(0, actor.getLevelStats(3)[11]);
	}
}
