/*
 * Takes a raw key bitmask written from outside into rawInput, and once per game tick latch turns
 * it into held, previous, newly pressed and double-tapped masks that the query methods read. All
 * state is static, so every caller sees one shared input, and reset clears it. keyMask maps key
 * codes to the bit masks the queries take, and setSequence stores a list of codes as strings.
 */
package com.game.core;

import java.util.Vector;

public class Input {

	public static int rawInput;  //实时输入
	public static boolean sequenceSet;
	private static int prevKeys;  //上一次游戏逻辑的输入
	private static int keys;  //当前游戏逻辑的输入
	private static int prevRawKeys;  //上一次真实的输入
	private static int pressedKeys;  //按下
	/**
	 * Mask of the last press, kept while resetDelay counts down from 8 and cleared once it reaches
	 * 0.
	 */
	private static int keyFlags;
	private static int keyCounter;
	private static int flashKey;
	private static int resetDelay;
	/**
	 * Consecutive held ticks for bits 0-5.
	 */
	private static int[] holdTimes = new int[6];
	public static Vector sequence;

	static {
		sequence = new Vector();
	}

	public Input() {

	}

	public static void reset() {
		prevKeys = 0;
		keys = 0;
		prevRawKeys = 0;
		pressedKeys = 0;
		keyFlags = 0;
		Input.keyCounter = 0;
		rawInput = 0;
		// 清除过去输入时长记录
		for (int i = 0; i < 6; i++) {
			holdTimes[i] = 0;
		}
		// 复位等待
		resetDelay = 0;
		// 闪现的键
		flashKey = 0;
	}

	// 设置连击序列
	public static void setSequence(int[] codes) {
		sequenceSet = true;
		// Replaces the previous sequence rather than appending; codes are kept as decimal strings.
		sequence.removeAllElements();
		for (int idx = 0; idx < codes.length; idx++) {
			sequence.addElement(String.valueOf(codes[idx]));
		}
	}

	// 每帧锁存一次实时输入: 当前, 上一次, 新按下与双击
	public static void latch() {
		prevKeys = keys;
		prevRawKeys = rawInput;
		keys = prevRawKeys;
		// Only bits newly set since the last latch count as pressed.
		pressedKeys = keys & ~prevKeys;
		// A key pressed again within 8 ticks of its last press is a double tap.
		flashKey = 0;
		if (resetDelay > 0) {
			--resetDelay;
		} else {
			keyFlags = 0;
		}
		if (pressedKeys != 0) {
			// Example: press bit 1, release it, then press again 5 latches later. resetDelay is
			// still above 0, so keyFlags still holds 1 and flashKey becomes 1.
			flashKey = pressedKeys & keyFlags;
			keyFlags = pressedKeys;
			resetDelay = 8;
		}
		// The six lowest keys repeat: held past 3 ticks, they count as pressed every tick.
		for (int i = 0; i < holdTimes.length; i++) {
			// Example: with bit 0 held from the first latch, its count goes 1, 2, 3, 4, so from
			// the fourth latch on it is reported pressed every tick. Releasing the key resets the
			// count to 0.
			holdTimes[i] = (keys & (1 << i)) != 0 ? holdTimes[i] + 1 : 0;
			if (holdTimes[i] > 3) {
				pressedKeys |= 1 << i;
			}
		}
	}

	// 检查双击
	public static boolean isDoubleTapped(int mask) {
		return (flashKey & mask) != 0;
	}

	// 检查按键
	public static boolean wasKeyDown(int mask) {
		// Reads the mask held at the previous latch, not the current one.
		return (prevKeys & mask) != 0;
	}

	
	// 检查按键
	public static boolean anyKey() {
		return keys != 0;
	}

	// 检查按键
	public static boolean isKeyPressed(int mask) {
		return (pressedKeys & mask) != 0;
	}

	// 检查按键
	public static boolean isKeyDown(int mask) {
		// A zero mask asks whether nothing is held; any other mask is true if any of its bits is
		// held. MenuCursor calls this, so holding a key moves its cursor on every tick.
		return (mask == 0 && keys == 0) || (keys & mask) != 0;
	}

	// 键码转换为掩码
	public static int keyMask(int code) {
		int n;
		// Codes with no case give 0, which makes isKeyDown true only when nothing is held. Pairs
		// such as 1 and 9 map to the same bit.
		switch(code) {
		case -1:
			n = 32768;
			break;
		case 1:
		case 9:
			n = 1;
			break;
		case 2:
		case 15:
			n = 2;
			break;
		case 3:
		case 11:
			n = 4;
			break;
		case 4:
		case 13:	
			n = 8;
			break;
		case 5:
		case 12:
			n = 16384;
			break;
		case 6:
			n = 4096;
			break;
		case 8:
			n = 32;
			break;
		case 10:
			n = 64;
			break;
		case 14:
			n = 256;
			break;
		case 16:
			n = 512;
			break;
		case 17:
			n = 1024;
			break;
		case 18:
			n = 2048;
			break;
		default:
			n = 0;
		}
		return n;
	}
}
