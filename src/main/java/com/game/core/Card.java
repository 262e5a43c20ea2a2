/*
 * Builds item cards from a kind and an id, and answers name, text, cost, category and stat queries
 * by looking the id up in one of three GameData table families picked by kind 0, 1 or 2. Every
 * getter switches on attributes[0] and indexes with attributes[1], so both must stay as create set
 * them. An unknown kind falls to a default: -1, a placeholder string or null. listOf builds whole
 * per-class lists by calling create for each id in a GameData id table.
 */
package com.game.core;

public class Card {

	public static short[] itemCodes = 
		{2,4,5,6,7,8,9,8,9,33,37,10};
	/**
	 * Only entries 3, 5 and 10 are set by the static block; the rest stay 0.
	 */
	public static final byte[] itemKinds = new byte[11];
	public short[] attributes = new short[6]; // 类型, id, 等级, 组合编码, ...
	/**
	 * Per-card copy of the base stat row, filled by create; getData hands this array out directly
	 * for kind 2.
	 */
	public short[] data = new short[12];

	static {
		itemKinds[3] = 1;
		itemKinds[5] = 1;
		itemKinds[10] = 2;
	}

	// 工厂方法: 通过类型得到物品,填写基础数据
	public static Card create(short kind, short id) {
		Card item = null;
		// A negative kind or id yields null, so callers must check. A kind outside 0-2 still gets
		// a card, but its data stays all zero.
		if (id >= 0 && kind >= 0) {
			item = new Card();
			item.attributes[0] = kind;
			item.attributes[1] = id;
			// 组合编码: 类型在高位
			item.attributes[3] = (short) (kind << 12 | id);
			if (item.attributes[0] == 0) {
				System.arraycopy(GameData.baseStats0[item.attributes[1]], 0,
						item.data, 0, item.data.length);
				// Only kind 0 sets attributes 4 and 5.
				item.attributes[4] = (short) 1;
				item.attributes[5] = (short) 3;
			} else if (item.attributes[0] == 1) {
				System.arraycopy(GameData.baseStats1[item.attributes[1]], 0,
						item.data, 0, item.data.length);
			} else if (item.attributes[0] == 2) {
				System.arraycopy(GameData.rowStats[item.attributes[1]], 0,
						item.data, 0, item.data.length);
			}
		}
		return item;
	}

	// 工具方法: 判断相同种类
	public static final boolean sameKind(Card first, Card second) {
		// Compares display names through getName, so the same text in two different kinds counts
		// as the same.
		return first.getName().equals(second.getName());
	}

	// 按职业和种类列出物品
	public static final Card[] listOf(byte classId, byte kind) {
		int pos = 0;
		// All three counts are read whatever kind is asked for, so classId must index each of the
		// three id tables.
		int count0 = GameData.kindIds0[classId].length;
		int count1 = GameData.kindIds1[classId].length;
		int count2 = GameData.kindIds2[classId].length;
		Card[] items = null;
		// A kind other than 0-2 matches no case, and null is returned. pos is 0, so j always
		// equals i.
		switch (kind) {
		case 0:
			items = new Card[count0];
			for (int i = 0, j = pos; i < count0; i++, j++) {
				items[j] = Card.create((short) 0,
						GameData.kindIds0[classId][i]);
			}
			break;
		case 1:
			items = new Card[count1];
			for (int i = 0, j = pos; i < count1; i++, j++) {
				items[j] = Card.create((short) 1,
						GameData.kindIds1[classId][i]);
			}
			break;
		case 2:
			items = new Card[count2];
			for (int i = 0, j = pos; i < count2; i++, j++) {
				items[j] = Card.create((short) 2,
						GameData.kindIds2[classId][i]);
			}
		}
		return items;
	}

	public short getId() {
		return attributes[1];
	}

	public short getValue(int id) {
		short v = -1;
		switch (attributes[0]) {
		case 0:
			// id is a column of the per-kind stat row; kinds outside 0-2 return -1.
			v = GameData.stats0[attributes[1]][id];
			break;
		case 1:
			v = GameData.stats1[attributes[1]][id];
			break;
		case 2:
			v = GameData.rowInfo[attributes[1]][id];
		}
		return v;
	}

	public short getLevel() {
		// create never writes attributes[2], so this is 0 unless other code sets it.
		return attributes[2];
	}

	public String getName() {
		String name = "未命名";
		switch (attributes[0]) {
		case 0:
			name = GameData.texts0[attributes[1]][0];
			break;
		case 1:
			name = GameData.texts1[attributes[1]][0];
			break;
		case 2:
			name = GameData.rowTexts[attributes[1]][0];
			break;
		}
		return name;
	}

	public String getDescription() {
		String desc = "无描述";
		switch (attributes[0]) {
		case 0:
			desc = GameData.texts0[attributes[1]][1];
			break;
		case 1:
			desc = GameData.texts1[attributes[1]][1];
			break;
		case 2:
			desc = GameData.rowTexts[attributes[1]][1];
			break;
		}
		return desc;
	}

	public short getCost() {
		short v = -1;
		switch (attributes[0]) {
		case 0:
			// Cost is column 1 for kinds 0 and 1, but column 6 of rowInfo for kind 2.
			v = GameData.stats0[attributes[1]][1];
			break;
		case 1:
			v = GameData.stats1[attributes[1]][1];
			break;
		case 2:
			v = GameData.rowInfo[attributes[1]][6];
			break;
		}
		return v;
	}

	public short getCategory() {
		short v = -1;
		switch (attributes[0]) {
		case 0:
			// Category is column 3 for kinds 0 and 1, but column 1 of rowInfo for kind 2;
			// MenuCursor filters its equipment lists on this value.
			v = GameData.stats0[attributes[1]][3];
			break;
		case 1:
			v = GameData.stats1[attributes[1]][3];
			break;
		case 2:
			v = GameData.rowInfo[attributes[1]][1];
			break;
		}
		return v;

	}

	public short[] getData() {
		short[] data = new short[12];
		// The three kinds return differently owned arrays. Kind 0 returns a fresh copy, kind 1
		// returns the GameData row itself so writes reach the shared table, and kind 2 returns
		// this card's own data array; any other kind returns null.
		switch (attributes[0]) {
		case 0:
			System.arraycopy(GameData.baseStats0[attributes[1]], 0, data, 0,
					GameData.baseStats0[attributes[1]].length);
			break;
		case 1:
			data = GameData.baseStats1[attributes[1]];
			break;
		case 2:
			data = this.data;
			break;
		default:
			data = null;
		}
		return data;
	}

	public short getPackedId() {
		return attributes[3];
	}
}
