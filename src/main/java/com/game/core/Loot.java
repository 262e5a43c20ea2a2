/*
 * Builds drop actors from a kind and an id. Each update measures the distance to the hero, picks
 * the drop up when it is close enough, and in mode 1 otherwise moves it stats[2] pixels toward the
 * hero.
 */
package com.game.core;

/**
 * Loot dropped on death: an item card, or money when the kind is 2 and the id 0. It lies where it
 * fell, or in mode 1 flies to the hero, who picks it up on touch.
 */
public class Loot extends Actor {
	public Card card;
	public int amount;

	/**
	 * Returns null when the kind and id name no card.
	 */
	public static Loot spawn(byte kind, int id) {
		Card card = null;
		// Kind 2 with an id of 0 or below is money, so no card is made and onStateChanged picks
		// frame 0.
		if (kind != 2 || id > 0) {
			card = Card.create(kind, (short) id);
			if (card == null) {
				return null;
			}
		}
		Loot p = (Loot) Game.spawnActor(StageData.templates[9]);
		p.card = card;
		p.onStateChanged();
		return p;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	@Override
	public void onInit() {
		this.stats = new int[12];
		this.stats[2] = 12;
	}

	@Override
	public void onStateChanged() {
		this.setFrame((short) (this.card == null ? 0 : 1));
	}

	@Override
	public boolean update() {
		HeroPlayer hero = Game.hero;
		if (this.isHidden() || hero == null) {
			return true;
		}
		int dx = hero.attrs[8] - this.attrs[8];
		// The target point sits 30 above the hero's attrs[9]; with stats[2] at 12, pickup happens
		// within 24 pixels of that point.
		int dy = hero.attrs[9] - 30 - this.attrs[9];
		int distance = MathUtil.distance(dx, dy);
		if (distance <= this.stats[2] + 12) {
			pickUp(hero);
		} else if (this.attrs[4] == 1) {
			// This moves stats[2] pixels along the unit direction; distance is above stats[2] + 12
			// in this branch.
			this.attrs[8] += (short) (dx * this.stats[2] / distance);
			this.attrs[9] += (short) (dy * this.stats[2] / distance);
		}
		return true;
	}

	// money goes to the purse, potions to the consumables, the rest to the equipment
	private void pickUp(HeroPlayer hero) {
		if (this.card == null) {
			hero.addMoney(this.amount);
			hero.addFloatText(0, "$" + this.amount);
		} else if (this.card.attributes[0] == 2) {
			hero.addBuff(this.card);
		} else {
			hero.addItem(this.card);
		}
		this.attrs[3] = 8;
		this.addFlags(256);
	}
}
