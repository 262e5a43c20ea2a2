/*
 * Runs a bonus-stage counter actor whose state lives mostly in static fields shared by every
 * instance. onInit loads the count, limit and a second value from attrs and adds the time and HP
 * bonuses. It fills the slot, star and item key lists from the id arrays in Game and HeroPlayer
 * and sets one bonus cooldown per item key. Each entry into state 1 spends one count. onIdle
 * grades the stage once elapsed reaches the limit and moves the game to state 5 when counts run
 * out, while update counts timeLeft down and also moves to state 5 at zero.
 */
package com.game.core;

import java.util.Hashtable;
import java.util.Vector;

public class BonusStage extends Actor
{
    /**
     * These fields are static, so every BonusStage shares them and the latest onInit resets them;
     * remaining mirrors stats[23] after each spend, and limit holds the same value onIdle compares
     * elapsed with.
     */
    public static int startCount;
    public static int limit;
    public static int remaining;
    public static short elapsed;
    public static int timeLeft;
    /**
     * The key lists hold ids as decimal strings, and each table maps a key string to the id it
     * came from, also as a string.
     */
    public static Vector slotKeys = new Vector();
    public static Vector starKeys = new Vector();
    public static Hashtable starValues = new Hashtable();
    public static Vector itemKeys = new Vector();
    public static Hashtable itemValues = new Hashtable();
    
    /** Frames indexed by attrs[3], then by (remaining count bucket * 4 + attrs[15]) */
    public static final short[][] speedTable = { 
        {0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3}, 
        {0,0,0,0,4,4,4,4,5,5,5,5,6,6,6,6} 
    };
    
    @Override
    public void draw(final javax.microedition.graphics.Graphics g, final int dx, final int dy) {
        super.draw(g, dx, dy);
    }
    
    @Override
    public void setState(final short state) {
        super.setState(state);
        switch (state) {
            case 1: {
                final int[] stats = this.stats; 
                final int n = 23; 
                // Entering state 1 spends one count, and the new value is copied into the static
                // remaining that onIdle uses for the rating.
                --stats[n];
                BonusStage.remaining = this.stats[23];
                return;
            }
        }
    }
    
    @Override
    public void onIdle() {
        // Once elapsed reaches the limit, the stage is graded by counts spent: with startCount 8,
        // remaining 8 gives 3, remaining 7 gives 2 and anything lower gives 1. Setting
        // stageCleared also stops the countdown in update.
        if (elapsed >= this.stats[24]) {
            switch (BonusStage.startCount - BonusStage.remaining) {
                case 0:
                    Game.stageRatings[Game.stage] = 3;
                    break;
                case 1:
                    Game.stageRatings[Game.stage] = 2;
                    break;
                default:
                    Game.stageRatings[Game.stage] = 1;
                    break;
            }
            Game.stageCleared = true;
        }
        // Checked on every idle call, apart from the grading above; running out of counts moves
        // the game to state 5.
        if (this.stats[23] <= 0) {
            Game.setState((byte) 5);
        }
    }
    
    @Override
    public void onInit() {
        int n = 0;
        this.stats = new int[26];
        // Slot 23 is the spendable count, slot 24 the grading limit, and slot 25 a value that
        // gains 20 per HP bonus level.
        this.stats[23] = this.attrs[16];
        this.stats[24] = this.attrs[17];
        this.stats[25] = this.attrs[28];
        limit = this.stats[24];
        remaining = (startCount = this.stats[23]);
        final int[] stats = this.stats; 
        final int n2 = 23; 
        stats[n2] += Game.timeBonusLevel * 5;
        // startCount is taken again after the time bonus is added, so the rating in onIdle counts
        // only what was spent.
        remaining = (startCount = this.stats[23]);
        // Integer division: 12 counts with a speedLimit of 400 give 30, and update subtracts one
        // per call.
        timeLeft = this.stats[23] * 1000 / GameData.speedLimit;
        final int[] stats2 = this.stats; 
        final int n3 = 25; 
        stats2[n3] += Game.hpBonusLevel * 20;
        this.setState((short)0);
        StageData.currentStage = this.attrs[1];
        elapsed = 0;
        // Negative slot ids are skipped; if none remain, the single key "0" is used so the list is
        // never empty.
        BonusStage.slotKeys.removeAllElements();
        for (int i = 0; i < HeroPlayer.slotIds.length; ++i) {
            if (HeroPlayer.slotIds[i] >= 0) {
                BonusStage.slotKeys.addElement(String.valueOf(HeroPlayer.slotIds[i]));
            }
        }
        if (BonusStage.slotKeys.isEmpty()) {
            BonusStage.slotKeys.addElement(String.valueOf(0));
        }
        BonusStage.starKeys.removeAllElements();
        BonusStage.starValues.clear();
        // b turns true for any non-negative star id, even one whose attrs value is not positive,
        // so the fallback runs only when no star id is set. Two stars with the same attrs value
        // add the key twice, while the table keeps the later id.
        boolean b = false;
        for (int j = 0; j < Game.starIds.length; ++j) {
            if (Game.starIds[j] >= 0) {
                short n4;
                if ((n4 = this.attrs[18 + Game.starIds[j]]) > 0) {
                    BonusStage.starKeys.addElement(String.valueOf(n4));
                    BonusStage.starValues.put(String.valueOf(n4), String.valueOf(Game.starIds[j]));
                }
                b = true;
            }
        }
        if (!b) {
            final short n4 = this.attrs[18];
            if (n4 > 0) {
                BonusStage.starKeys.addElement(String.valueOf(n4));
                BonusStage.starValues.put(String.valueOf(n4), String.valueOf(0));
            }
        }
        BonusStage.itemKeys.removeAllElements();
        BonusStage.itemValues.clear();
        // Item keys and values are the same id string; with no id set, id 0 is used.
        boolean b2 = false;
        for (int k = 0; k < Game.itemIds.length; ++k) {
            if (Game.itemIds[k] >= 0) {
                final int n5 = Game.itemIds[k];
                BonusStage.itemKeys.addElement(String.valueOf(n5));
                BonusStage.itemValues.put(String.valueOf(n5), String.valueOf(Game.itemIds[k]));
                b2 = true;
            }
        }
        if (!b2) {
            BonusStage.itemKeys.addElement(String.valueOf(0));
            BonusStage.itemValues.put(String.valueOf(0), String.valueOf(0));
        }
        // One cooldown per item key in list order: the id picks the skill row and
        // heroSkills[id][2] picks the column, so bonusCooldowns needs at least as many entries as
        // itemKeys.
        while (n < BonusStage.itemKeys.size()) {
            final int intValue = Integer.parseInt((String)BonusStage.itemValues.get((String)BonusStage.itemKeys.elementAt(n)));
            Game.bonusCooldowns[n] = GameTables.skillCooldown[intValue][Game.heroSkills[intValue][2]];
            ++n;
        }
    }
    
    @Override
    public void onStateChanged() {
        int frame = 0;
        // Counts 1 to 3 pick that bucket and any other count picks bucket 0; the index is bucket *
        // 4 + attrs[15], so 2 counts with attrs[15] 1 give index 9, frame 2 in row 0. attrs[15]
        // must stay in 0 to 3.
        switch (this.stats[23]) {
            case 1:
                frame = 1;
                break;
            case 2:
                frame = 2;
                break;
            case 3:
                frame = 3;
                break;
        }
        super.setFrame(BonusStage.speedTable[this.attrs[3]][(frame << 2) + this.attrs[15]]);
    }
    
    @Override
    public boolean update() {
        // Counts down one per update while the timer runs and the stage is not cleared; at zero it
        // clamps and moves the game to state 5.
        if (Game.timerActive && !Game.stageCleared) {
            --BonusStage.timeLeft;
            if (BonusStage.timeLeft <= 0) {
                BonusStage.timeLeft = 0;
                Game.setState((byte) 5);
            }
        }
        return super.update();
    }
    
    @Override
    public void onMove() {
        // Any state whose animation finishes falls back to state 0.
        if (this.isAnimDone()) {
            this.setState((short)0);
        }
    }
}
