/*
 * Tracks learning progress for four skill types and serves their names, descriptions and stat rows
 * from tables that loadNames builds out of GameData, so loadNames must run before any lookup.
 * progress[t][0] is the rank, with -1 read as 0 by getRank, and progress[t][1] is 1 once the type
 * is learned. Every lookup indexes the loaded tables by type and current rank. promote learns and
 * raises a type, and resetProgress zeroes everything.
 */
package com.game.core;

public class SkillData {

	public static final byte[][] maxLevels = { { 5, 3, 11 }, { 5, 3, 11 },
			{ 5, 3, 11 }, { 5, 3, 11 } };
	// 进度 ( 等级,是否学习)
	public static short[][] progress = { { -1, -1, -1 }, { -1, -1, -1 },
			{ -1, -1, -1 }, { -1, -1, -1 } };
	public static final String[] rankLetters = { "E", "D", "C", "B", "A", "S" }; // 字母
	public static final int[] rankColors = { 0xffffff, 0x3ffc47, 0x5e53fb,
			0xe35cfb, 0xfdc006, 0xff8000 }; // 颜色
	public static String[][] names; // 名字
	public static String[][] descriptions; // 描述
	public static short[][][] stats;

	public static int promote(byte type) {
		// Ranks run from 0 to 4, and a call at rank 4 changes nothing and returns 1. The first
		// call on an unlearned type marks it learned and sets the rank to -1 so the increment
		// lands on 0; each later call adds 1. Example: a learned type at rank 3 goes to 4 and the
		// call returns 0.
		if (getRank(type) + 1 < 5) {
			if (!isLearned(type)) {
				progress[type][1] = (short) 1;
				progress[type][0] = (short) -1;
			}
			progress[type][0]++;
			// Every successful promote clears hero stat 51 plus type.
			Game.hero.stats[type + 51] = 0;
			return 0;
		} else {
			return 1;
		}
	}

	public static final int getStat(int row, int c) {
		byte rank = (byte) getRank(row);
		// row is the section index from loadNames, and c is a column from 0 to 12.
		return stats[row][rank][c];
	}

	public static final int getStatAt(int row, int rank, int c) {
		return stats[row][rank][c];
	}

	public static String getName(int row) {
		return names[row][getRank(row)];
	}

	public static void loadNames() {
		int sectionCount = GameData.groupIds.length;
		names = new String[sectionCount][];
		descriptions = new String[sectionCount][];
		stats = new short[sectionCount][][];
		// Each section i holds one row per id in groupIds[i], so a rank indexes these rows.
		for (int i = 0; i < sectionCount; i++) {
			int rowCount = GameData.groupIds[i].length;
			names[i] = new String[rowCount];
			descriptions[i] = new String[rowCount];
			stats[i] = new short[rowCount][];
			for (int j = 0; j < rowCount; j++) {
				names[i][j] = GameData.rowTexts[GameData.groupIds[i][j]][0];
				descriptions[i][j] = GameData.rowTexts[GameData.groupIds[i][j]][1];
				// 13 columns: the 12 rowStats values, then rowInfo column 8 at index 12.
				stats[i][j] = new short[13];
				System.arraycopy(GameData.rowStats[GameData.groupIds[i][j]], 0, stats[i][j], 0,
						12);
				stats[i][j][12] = GameData.rowInfo[GameData.groupIds[i][j]][8];
			}
		}
	}

	public static String getDescription(int t) {
		String desc = "";
		if (isVisible(t)) {
			// Parts are joined with '&'. Because isVisible returns true, the name header is always
			// added.
			desc += "< " + names[t][getRank(t)] + " >&";
		}
		if (!isLearned(t)) {
			desc += "尚未习得&";
		}
		desc += descriptions[t][getRank(t)];
		return desc;
	}

	public static void resetProgress() {
		for (int i = 0; i < progress.length; i++) {
			for (int j = 0; j < progress[i].length; j++) {
				// Every branch writes 0, so each type ends at rank 0 and not learned, since
				// learned needs the value 1.
				if (j == 1 && i == 0) {
					progress[i][j] = (short) 0;
				} else if (j == 0 && i == 0) {
					progress[i][j] = (short) 0;
				} else {
					progress[i][j] = (short) 0;
				}
			}
		}
	}

	// 判断是否可见
	public static boolean isVisible(int t) {
		return true;
	}

	// 等级
	public static final short getRank(int type) {
		return progress[type][0] != -1 ? progress[type][0] : 0;
	}

	// 判断是否达到最大等级
	public static boolean isMaxRank(int t) {
		return getRank(t) >= 4;
	}

	// 判断是否已经学习
	public static final boolean isLearned(int t) {
		return progress[t][1] == 1;
	}

	// 获取基础值; 未学习或越界时为 30000
	public static final int getBaseValue(int t) {
		// Types outside 0-3, or not yet learned, give 30000; otherwise the result is column 3 of
		// the current rank's stat row.
		if (t < 4 && t >= 0 && isLearned(t)) {
			short rank = getRank(t);
			return stats[t][rank][3];
		}
		return 30000;
	}
}
