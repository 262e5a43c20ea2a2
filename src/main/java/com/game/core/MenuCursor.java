/*
 * Keeps the list behind the current menu screen and the visible window onto it. The mode picks
 * both how rebuild fills the list from the hero and game state and how many rows show, and
 * scrollOffset plus cursor is the selected index. One shared instance serves every menu. setMode
 * saves the old mode's position, restores or zeroes the new one, then rebuilds, and rebuild ends
 * by clamping the window. moveSelection and navigate read Input each tick to move the selection
 * with wrap-around.
 */
package com.game.core;

import java.util.Enumeration;

public class MenuCursor {
	
	
	// 静态成员: 实例
	public static MenuCursor instance = new MenuCursor();
	// 每种模式可见的行数
	private static final byte[] visibleRows = { 4, 4, 4, 4, 4, 14, 14, 3, 3,
			3, 3, 3, 4 };
	// 每种模式的位置记忆
	private static byte[][] cursorMemory = new byte[13][2];
	// 成员: 模式
	private int mode;
	// 成员: 滚动的偏移
	private int scrollOffset;
	// 成员: 指针
	private int cursor;
	// 成员: 物品
	private ObjectList list = new ObjectList(this);

	private MenuCursor() {
	}

	// 检查是否到头
	private void clampScroll() {
		// Runs only when the selection is at or past the last entry, and moves the window so the
		// last entry sits on the last visible row. Example: 10 entries, 4 rows, offset 7 and
		// cursor 3 give offset 6 and cursor 3. An empty list gives offset 0 and cursor -1, which
		// is why selected and selectedObject check size first.
		if (scrollOffset + cursor >= list.size() - 1) {
			scrollOffset = Math.max(list.size() - visibleRows[mode], 0);
			cursor = list.size() - scrollOffset - 1;
		}
	}

	// 安全地设置指针
	public void setCursor(int pos) {
		// Out-of-range positions are ignored and the cursor keeps its value; pos is relative to
		// the window, not the list.
		if (pos >= 0 && pos < visibleRows[mode] && scrollOffset + pos < size()) {
			cursor = pos;
		}
	}

	// 设置模式
	public void setMode(int mode, boolean reset) {
		// 旧位置存储
		cursorMemory[this.mode][0] = (byte) scrollOffset;
		cursorMemory[this.mode][1] = (byte) cursor;
		// 新的模式
		this.mode = (byte) mode;
		// Restored positions may lie past the end of the new list; the clamp at the end of rebuild
		// pulls them back.
		if (reset) {
			cursor = 0;
			scrollOffset = 0;
		} else {
			// 选择位置
			scrollOffset = cursorMemory[this.mode][0];
			cursor = cursorMemory[this.mode][1];
		}
		// 重建列表
		rebuild();
	}

	public boolean moveSelection() {
		boolean moved = false;
		// 得到滚动偏移和光标
		int oldOffset = scrollOffset;
		int oldCursor = cursor;
		// 上/下移动光标
		if (Input.isKeyDown(1)) {
			if (cursor > 0) {
				cursor--;
			} else if (scrollOffset > 0) {
				scrollOffset--;
			} else {
				scrollOffset = Math.max(list.size() - visibleRows[mode], 0);
				cursor = list.size() - scrollOffset - 1;
			}
		} else if (Input.isKeyDown(2)) {
			// Down moves the cursor inside the window, then scrolls, and from the last entry wraps
			// back to index 0.
			if (cursor < visibleRows[mode] - 1 && scrollOffset + cursor < size() - 1) {
				cursor++;
			} else if (scrollOffset < list.size() - visibleRows[mode]) {
				scrollOffset++;
			} else {
				cursor = 0;
				scrollOffset = 0;
			}
		}
		// 检查是否有移动
		if (oldOffset != scrollOffset || oldCursor != cursor) {
			moved = true;
		}
		return moved;
	}

	// 根据位置返回列表中的物品
	public Card itemAt(int index) {
		// Casts to Card, so in mode 7, whose list holds strings, objectAt must be used instead.
		return index >= 0 && index < size() ? (Card) list.get(index) : null;
	}

	// 移动光标
	public boolean navigate() {
		boolean moved = false;
		// 得到滚动偏移和光标
		int oldOffset = scrollOffset;
		int oldCursor = cursor;
		// 上/下移动光标
		if (Input.isKeyDown(1)) {
			
			if (cursor > 0) {
				cursor--;
			} else if (scrollOffset > 0) {
				scrollOffset--;
			} else {
				scrollOffset = Math.max(list.size() - visibleRows[mode], 0);
				cursor = list.size() - scrollOffset - 1;
			}
		} else if (Input.isKeyDown(2)) {
			
			if (cursor < visibleRows[mode] - 1 && scrollOffset + cursor < size() - 1) {
				cursor++;
			} else if (scrollOffset < list.size() - visibleRows[mode]) {
				scrollOffset++;
			} else {
				cursor = 0;
				scrollOffset = 0;
			}
		}
		// 左/右同样移动光标
		if (Input.isKeyDown(4)) {
			
			if (cursor > 0) {
				cursor--;
			} else if (scrollOffset > 0) {
				scrollOffset--;
			} else {
				scrollOffset = Math.max(list.size() - visibleRows[mode], 0);
				cursor = list.size() - scrollOffset - 1;
			}
		} else if (Input.isKeyDown(8)) {
			
			if (cursor < visibleRows[mode] - 1 && scrollOffset + cursor < size() - 1) {
				cursor++;
			} else if (scrollOffset < list.size() - visibleRows[mode]) {
				scrollOffset++;
			} else {
				cursor = 0;
				scrollOffset = 0;
			}
		}
		// 检查是否有移动
		if (oldOffset != scrollOffset || oldCursor != cursor) {
			moved = true;
		}
		return moved;
	}

	// 根据位置返回列表中的对象
	public Object objectAt(int index) {
		return index >= 0 && index < size() ? list.get(index) : null;
	}

	// 重建
	public void rebuild() {
		// 清空表单
		
		list.clear();
		// Reads Game.hero, so a hero must exist before any mode is rebuilt.
		HeroPlayer hero = Game.hero;
		// 根据模式的不同,重建的方式也不同
		switch (mode) {
		// Mode 0 lists four items looked up in equipment by the ids held in hero stats 25, 26, 29
		// and 30, turned into string keys.
		case 0: {
			// 主要的装备
			Card item = (Card) hero.equipment.get(new StringBuilder(String
					.valueOf(hero.stats[25])).toString());
			list.add(item);
			item = (Card) hero.equipment.get(new StringBuilder(String
					.valueOf(hero.stats[26])).toString());
			list.add(item);
			item = (Card) hero.equipment.get(new StringBuilder(String
					.valueOf(hero.stats[29])).toString());
			list.add(item);
			item = (Card) hero.equipment.get(new StringBuilder(String
					.valueOf(hero.stats[30])).toString());
			list.add(item);
			break;
		}
		case 1:
			// Modes 1 to 4 first add a null at index 0, then keep only items of one category (3,
			// 0, 2 and 4 in turn) that the hero can equip. An equipped match is passed to list.set
			// with index 0 instead of being appended.
			list.add(null);
			for (Enumeration enumeration = Game.hero.equipment.keys(); enumeration
					.hasMoreElements();) {
				Card item2 = (Card) hero.equipment.get(enumeration
						.nextElement());
				if (item2.getCategory() != 3 || !hero.canEquip(item2)) {
					continue;
				}
				if (hero.isEquipped(item2)) {
					list.set(item2, 0);// 放到列表最前
					continue;
				}
				
				this.list.add(item2);
			}
			break;
		case 2:
			this.list.add(null);
			for (Enumeration enumeration = Game.hero.equipment.keys(); enumeration
					.hasMoreElements();) {
				Card item = (Card) hero.equipment.get(enumeration
						.nextElement());
				if (item.getCategory() != 0 || !hero.canEquip(item)) {
					continue;
				}
				if (hero.isEquipped(item)) {
					list.set(item, 0);// 放到列表最前
					continue;
				}
				
				this.list.add(item);
			}
			break;
		case 3:
			this.list.add(null);
			for (Enumeration enumeration = hero.equipment.keys(); enumeration
					.hasMoreElements();) {
				Card item = (Card) hero.equipment.get(enumeration
						.nextElement());
				if (item.getCategory() != 2 || !hero.canEquip(item)) {
					continue;
				}
				if (hero.isEquipped(item)) {
					this.list.set(item, 0);// 放到列表最前
					continue;
				}
				
				this.list.add(item);
			}
			break;
		case 4:
			this.list.add(null);
			for (Enumeration keys = hero.equipment.keys(); keys
					.hasMoreElements();) {
				Card card = (Card) hero.equipment.get(keys.nextElement());
				if (card.getCategory() != 4 || !hero.canEquip(card)) {
					continue;
				}
				if (hero.isEquipped(card)) {
					this.list.set(card, 0);
					continue;
				}
				
				this.list.add(card);
			}
			break;
		case 5:
			// Modes 5 and 6 list every consumable or every equipment item, with no filter.
			for (Enumeration keys = Game.hero.consumables.keys(); keys
					.hasMoreElements();) {
				Card card = (Card) hero.consumables.get(keys.nextElement());
				this.list.add(card);
			}
			break;
		case 6:
			for (Enumeration keys = Game.hero.equipment.keys(); keys
					.hasMoreElements();) {
				Card card = (Card) hero.equipment.get(keys.nextElement());
				this.list.add(card);
			}
			break;
		case 7:
			// Mode 7 stores slot numbers as strings, one for each itemIds entry that is not -1.
			for (int slot = 0; slot < Game.itemIds.length; slot++)
				if (Game.itemIds[slot] != -1)
					this.list.add(String.valueOf(slot));
			break;
		
		case 8:
			for (Enumeration keys = Game.hero.consumables.keys(); keys
					.hasMoreElements();) {
				Card card = (Card) hero.consumables.get(keys.nextElement());
				// Only category 4 consumables are kept. Afterwards the list is padded with nulls
				// up to the 3 visible rows, so 1 match gets 2 nulls.
				if (card.getCategory() == 4)
					this.list.add(card);
			}
			
			// 用空项补足可见行数
			if (visibleRows[8] - this.list.size() > 0)
				for (int missing = visibleRows[8] - this.list.size(); missing > 0; missing--)
					this.list.add(null);
			break;
		case 9: {
			// Modes 9 and 10 list every card the hero's job has in kind 0 or kind 1. Modes 11 and
			// 12 match no case and leave the list empty.
			Card[] cards = Card
					.listOf((byte) Game.hero.getJob(), (byte) 0);
			for (int n = 0; n < cards.length; n++)
				this.list.add(cards[n]);
			break;
		}
		case 10: {
			Card[] cards = Card.listOf((byte) Game.hero.getJob(), (byte) 1);
			for (int n = 0; n < cards.length; n++)
				this.list.add(cards[n]);
		}
		}

		// 检查滚动
		clampScroll();
	}

	// 返回当前选中的物品
	public Card selected() {
		// Casts to Card, like itemAt.
		return size() > 0 ? (Card) list.get(scrollOffset + cursor) : null;
    }

	public int scrollOffset() {
		return scrollOffset;
	}

	public int cursor() {
		return cursor;
	}

	public int size() {
		return list.size();
	}

	public Object selectedObject() {
		return this.size() > 0 ? this.list.get(this.scrollOffset + this.cursor)
				: null;
	}

	public int visibleCount() {
		// Number of rows to draw: the mode's row count, or fewer when the list is shorter.
		return visibleRows[mode] <= size() ? visibleRows[mode] : size();
	}

}
