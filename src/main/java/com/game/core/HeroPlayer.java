/*
 * Drives the player-controlled hero: it turns key input into actions, plays attack and skill
 * states, fires bullets according to the class index, keeps equipment and consumable inventories,
 * applies their stat bonuses, grows stats from a per-level curve, and reads or writes its progress
 * as a binary stream. Each tick, update() counts down timers, regenerates and, when the hero is
 * free, calls decideAction, which records an actionState and actionParam from the keys. The hooks
 * onIdle, onMove, updateCombat and updateAttacks read that pair to change state, move and fire.
 * The static job, locked and slot tables are shared by every instance. load must read fields in
 * exactly the order save writes them.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HeroPlayer extends Actor {
    /**
     * Saved and loaded with the hero. While true, onIdle ignores the attack request (action 3) and
     * does not enter attack state 5.
     */
    public static boolean locked       = false;
    /**
     * Built by loadFrames as four rows, each produced by MathUtil.createRow(8, i + 3).
     */
    public static short[][] frameTable;
    /**
     * Class index shared by all instances and clamped to 0..9 by setJob. It selects the sound id
     * (job + 11), the bullet id (job + 21), the GameTables row (job + 11) used by onStep, and the
     * firing pattern in updateAttacks.
     */
    public static int job              = 0;
    /**
     * Row index is the state in attrs[3] and the value is the frame passed to setFrame by
     * onStateChanged. Only row 5 (attacking) is read at a column other than 0.
     */
    public static final short[][] stateTable;
    /**
     * When true, interactWith doubles the experience gained.
     */
    public static boolean doubleExp    = false;
    /**
     * Tick count that resetShield loads into skillTimer, so flag 4096 lasts this many updates.
     */
    public static int     maxCooldown  = 80;
    public static int counter;
    /**
     * Maps row i of the GameTables curve to the stat index it fills. Rows marked -1 are skipped by
     * onStep.
     */
    private static final short[] statIndices;
    /**
     * Key masks that findSlot checks in this order. Entry i pairs with slotIds[i].
     */
    public static final int[]    flagMasks;
    /**
     * Written by saveSlots and read by loadSlots as four shorts. A negative short in the stream
     * leaves the current entry unchanged.
     */
    public static int[] slotValues = new int[4];
    /**
     * Skill slot bound to each key in flagMasks. A negative id disables that key in findSlot.
     * loadSlots replaces the whole array.
     */
    public static int[] slotIds    = new int[]{0, 1, 2, 3};
    public static boolean[] blocked = new boolean[3];
    public static final byte[] levelBytes;
    /**
     * Sprite state that renderEffects plays for slot i.
     */
    public static final short[] levelShorts;
    /**
     * Frame value of the last actor that hit the hero, stored by onHitBy.
     */
    public static byte      lastHitValue = 0;
    /**
     * Action chosen by decideAction for this tick, or -1 for none. update resets it every tick, so
     * an action never carries over unless decideAction picks it again.
     */
    private short actionState;
    /**
     * Direction (0..3) or skill variant that goes with actionState, or -1 when no direction was
     * chosen.
     */
    private short actionParam;
    /**
     * Copy of last tick's actionState, taken at the start of decideAction before the pair is
     * cleared.
     */
    private short prevState;
    private short prevParam;
    /**
     * Set to 5 whenever a double tap starts a dash.
     */
    private int actionTimer;
    /**
     * Tick counter advanced by tickRegen and saved with the hero; regeneration fires on its
     * multiples.
     */
    public int frame;
    /**
     * While true, draw plays sprite state 27 and clears the flag once that animation reports (0,
     * 0).
     */
    public boolean levelUpFlag;
    /**
     * Counts down the shield flag 4096 in update; the flag is removed when this reaches 0.
     */
    public int skillTimer;
    public int stunTimer;
    /**
     * Passed to the base draw together with angle, in degrees.
     */
    private float scale = 1.0f;
    private float angle = 0.0f;
    public int[] cooldownSlots = new int[5];
    public int[] ammo = new int[4];
    /**
     * Animation state for the level-up sprite, advanced in place by SpriteSheet.advanceState.
     */
    public short[] effectData = new short[2];
    public short[] effectBuffer = new short[2];
    public Hashtable spellData = new Hashtable();
    public int gold = 0;
    /**
     * Animation state for the one-shot effect whose sprite id is held in stats[40].
     */
    private short[] effectTemp = new short[2];
    /**
     * Alpha for the shield aura. pulseFlash moves it by flashStep and bounces it between 100 and
     * 255.
     */
    private int flashAlpha = 255;
    private int flashStep = 10;
    /**
     * Animation state for shield sprite 14, drawn while flag 4096 is set.
     */
    public short[] auraData = new short[2];
    /**
     * Aim direction in radians as returned by angleBetween. Negative values point up the screen,
     * so the initial -π/2 aims straight up.
     */
    public double aimAngle = -1.5707963267948966;
    public boolean hasTarget = false;
    /**
     * Flipped on every normal shot so that successive volleys alternate a +1 and -1 degree offset.
     */
    boolean facingLeft = false;
    /**
     * Fifteen entries, all set to -1 by resetCooldowns during onInit.
     */
    private short[] cooldownTimers = new short[15];
    public short[][] itemTable = new short[3][2];
    /**
     * True while slot i's stat bonus is applied. removeSlotBonus subtracts the bonus only while
     * this is set.
     */
    public boolean[] slotActive = new boolean[3];
    /**
     * True while slot i's effect sprite is still animating in renderEffects.
     */
    public boolean[] slotPending = new boolean[3];
    /**
     * Per-slot countdown. updateSlots decrements it every tick and removes the bonus once it is at
     * or below 0.
     */
    public int[] slotTimers = new int[3];
    /**
     * Amount that removeSlotBonus takes back from attack (slot 0) or defense (slot 1).
     */
    public short[] slotPower = new short[3];
    public short[][] slotData = new short[3][2];
    /**
     * Ticks left before skill slot 0..3 can be cast again. castSkill sets it and update counts it
     * down to 0.
     */
    private int[] skillCooldowns = new int[4];
    /**
     * Owned cards keyed by the decimal string of their packed id. attributes[2] holds the stack
     * count.
     */
    public Hashtable equipment = new Hashtable();
    /**
     * Consumable cards, keyed and counted like equipment. addBuff caps a stack at 999.
     */
    public Hashtable consumables = new Hashtable();
    public SkillData[] slots = new SkillData[3];

    /**
     * Each row is replaced by MathUtil.createRow, so the initial inner arrays of length 4 are
     * discarded. Rows 0..3 pass 3..6 as the second argument.
     */
    public static void loadFrames() {
        HeroPlayer.frameTable = new short[4][4];
        for (int i = 0; i < HeroPlayer.frameTable.length; ++i) {
            HeroPlayer.frameTable[i] = MathUtil.createRow(8, i + 3);
        }
    }

    /**
     * acos of dx over the distance gives an angle from 0 to π, and the sign is flipped when the
     * second point is higher (smaller y). For example, from (0, 10) to (0, 0): dx is 0, the
     * distance is 10, acos(0) is π/2, and y2 < y1, so the result is -π/2. Two equal points make
     * the division 0/0, so the result is NaN.
     */
    public static double angleBetween(final float x1, final float y1, final float x2, final float y2) {
        final float a = (float) Math.acos((double) ((x2 - x1) / (float) Math.sqrt(Math.pow(x2 - x1, 2.0) + Math.pow(y1 - y2, 2.0))));
        return (y2 < y1) ? (-a) : (a);
    }

    /**
     * Starting at 255 with a step of 10, alpha falls to 105 after 15 calls. The 16th call reaches
     * 95, which is clamped to 100, and the step becomes -10, so later subtractions raise alpha
     * back toward 255, where it flips again.
     */
    private void pulseFlash() {
        this.flashAlpha -= this.flashStep;
        if (this.flashAlpha <= 100) {
            this.flashAlpha = 100;
            this.flashStep *= -1;
        }
        if (this.flashAlpha > 255) {
            this.flashAlpha = 255;
            this.flashStep *= -1;
        }
    }

    private void resetCooldowns() {
        for (int i = 0; i < this.cooldownTimers.length; ++i) {
            this.cooldownTimers[i] = -1;
        }
    }

    /**
     * Gates a skill cast in this order: learned, map allows attacks (flag 0x4000), slot cooldown
     * elapsed, weapon type matches, enough MP in stats[6]. Each failure shows a float text and
     * returns. On success it sets the action for the skill's state, pays the MP and starts the
     * slot's cooldown.
     */
    private void castSkill(final int slot) {
        if (!SkillData.isLearned(slot)) {
            return;
        }
        if (this.hasFlags(0x4000)) {
            this.addFloatText(-1, "当前地图不能攻击");
        }
        if (this.hasFlags(0x4000)) {
            return;
        }
        if (this.skillCooldowns[slot] > 0) {
            this.addFloatText(-1, "技能未就绪");
            return;
        }
        // getWeaponType returns 0, so only slots 0..4 pass this check.
        if (slot / 5 != this.getWeaponType()) {
            this.addFloatText(-1, "当前不能使用这个技能");
            return;
        }
        if (this.stats[6] < SkillData.getBaseValue((byte) slot)) {
            this.addFloatText(0, "魔法不足");
            return;
        }
        // Converts the skill's stat 12 into ticks. For example, stat 3 with speedLimit 50 gives 3
        // * (1000 / 50) = 60 ticks. The division is integer, so a speedLimit above 1000 gives a
        // cooldown of 0.
        this.cooldown = (short) (SkillData.getStat((byte) slot, 12) * (1000 / GameData.speedLimit));
        // Skills act in the current facing unless a case below overrides it.
        this.actionParam = this.attrs[15];
        switch (slot) {
            case 0: {
                this.actionState = 5;
                final int[] mp = this.stats;
                mp[6] -= SkillData.getBaseValue((byte) slot);
                break;
            }
            case 1: {
                this.actionState = 6;
                final int[] mp = this.stats;
                mp[6] -= SkillData.getBaseValue((byte) slot);
                break;
            }
            case 2: {
                this.actionState = 7;
                final int[] mp = this.stats;
                mp[6] -= SkillData.getBaseValue((byte) slot);
                break;
            }
            case 3: {
                // Slot 3 cast while facing direction 1 uses variant 3 instead.
                if (this.attrs[15] == 1) {
                    this.actionParam = 3;
                }
                this.actionState = 10;
                final int[] mp = this.stats;
                mp[6] -= SkillData.getBaseValue((byte) slot);
                break;
            }
        }
        // update() counts this down by one each tick, and castSkill refuses the slot while it is
        // above 0.
        this.skillCooldowns[slot] = this.cooldown;
        // the skill's effect flies from the hero
        Game.castSkillEffect(slot);
    }

    /**
     * The hero may act only in states 0, 1, 3, 4 and 9.
     */
    public boolean canAct() {
        boolean result = false;
        switch (this.attrs[3]) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 9: {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * spareByte holds a skill index plus one, and 0 means no skill. For example, spareByte 2 with
     * stats[8] = 40 and skill 1's stat 5 = 15 gives 55.
     */
    public int getAttack() {
        return (this.spareByte >= 1) ? (this.stats[8] + SkillData.getStat((byte) (this.spareByte - 1), 5)) : this.stats[8];
    }

    /**
     * Does nothing; loadSlots still calls it first.
     */
    public void reset() {
    }

    /**
     * Returns the slot bound to the first held key in flagMasks order whose slotIds entry is
     * non-negative, or -1 when none. With slotIds {0, 1, 2, 3} and only 0x100 held, the result is
     * 2.
     */
    public int findSlot() {
        int result = -1;
        for (int i = 0; i < HeroPlayer.flagMasks.length; ++i) {
            if (Input.isKeyDown(HeroPlayer.flagMasks[i]) && HeroPlayer.slotIds[i] >= 0) {
                result = HeroPlayer.slotIds[i];
                break;
            }
        }
        return result;
    }

    /**
     * The timer keeps decreasing past zero. removeSlotBonus clears slotActive, so later calls
     * remove the bonus only once.
     */
    public void updateSlots() {
        for (int i = 0; i < 3; ++i) {
            // The check comes before the decrement, so a timer set to 3 reads 3, 2 and 1 on three
            // ticks and removes the bonus on the fourth call.
            if (this.slotTimers[i] <= 0) {
                this.removeSlotBonus((short) i);
            }
            --this.slotTimers[i];
        }
    }

    /**
     * Always 0, which limits castSkill to slots whose index divided by 5 is 0.
     */
    public int getWeaponType() {
        return 0;
    }

    public void setAngle(final float angle) {
        // Both 0.0f and -0.0f compare equal to 0.0f, so a negative zero is stored as positive
        // zero.
        this.angle = ((angle == 0.0f) ? 0.0f : angle);
    }

    @Override
    public void load(final DataInputStream dis) throws IOException {
        // Reads in the same order save writes: attrs, stats, frame, equipment, consumables, gold,
        // spells, frameBox marker, skill progress, lock flag. Each collection is preceded by its
        // entry count.
        this.attrs = MathUtil.readShorts(dis);
        this.stats = MathUtil.readInts(dis);
        this.frame = dis.readInt();
        final int size = dis.readInt();
        // The tables are replaced rather than merged, so any entries held before loading are
        // dropped.
        this.equipment = new Hashtable();
        for (int i = 0; i < size; ++i) {
            final Card value = new Card();
            value.attributes = MathUtil.readShorts(dis);
            value.data = MathUtil.readShorts(dis);
            // Cards are re-keyed by their packed id, so the order in which save enumerated them
            // does not matter.
            this.equipment.put(new StringBuilder().append(value.getPackedId()).toString(), value);
        }
        final int size2 = dis.readInt();
        this.consumables = new Hashtable();
        for (int i = 0; i < size2; ++i) {
            final Card value = new Card();
            // Consumables store only attributes; their data array is not in the stream.
            value.attributes = MathUtil.readShorts(dis);
            this.consumables.put(new StringBuilder().append(value.getPackedId()).toString(), value);
        }
        this.gold = dis.readInt();
        final int size3 = dis.readInt();
        this.spellData = new Hashtable();
        for (int i = 0; i < size3; ++i) {
            // Spell keys are stored as ints and turned back into the decimal strings that save
            // parses.
            final int num = dis.readInt();
            final short[] data = MathUtil.readShorts(dis);
            this.spellData.put(String.valueOf(num), data);
        }
        // The marker byte is 1 when frameBox follows and -1 when it does not. Any non-negative
        // value counts as present.
        if (dis.readByte() >= 0) {
            this.frameBox = MathUtil.readShorts(dis);
        }
        // Overwrites the static skill progress shared with SkillData.
        SkillData.progress = MathUtil.readBytes(dis);
        HeroPlayer.locked = dis.readBoolean();
    }

    @Override
    public void save(final DataOutputStream dos) throws IOException {
        // attrs, stats, frame, gold and frameBox come from this instance, while the three
        // collections are read from Game.hero.
        MathUtil.writeShorts(this.attrs, dos);
        MathUtil.writeInts(this.stats, dos);
        dos.writeInt(this.frame);
        // The inventories are taken from the world's active hero
        final Enumeration keys = Game.hero.equipment.keys();
        // The count is written before the entries so that load knows how many to read back.
        dos.writeInt(Game.hero.equipment.size());
        while (keys.hasMoreElements()) {
            final Object next = keys.nextElement();
            final Card value = (Card) Game.hero.equipment.get(next);
            MathUtil.writeShorts(value.attributes, dos);
            MathUtil.writeShorts(value.data, dos);
        }
        final Enumeration keys2 = Game.hero.consumables.keys();
        dos.writeInt(Game.hero.consumables.size());
        while (keys2.hasMoreElements()) {
            final Object next2 = keys2.nextElement();
            final Card value2 = (Card) Game.hero.consumables.get(next2);
            MathUtil.writeShorts(value2.attributes, dos);
        }
        dos.writeInt(this.gold);
        final Enumeration keys3 = Game.hero.spellData.keys();
        dos.writeInt(Game.hero.spellData.size());
        while (keys3.hasMoreElements()) {
            final String next3 = (String) keys3.nextElement();
            // Requires every spellData key to be a decimal integer string, which is how load
            // stores them.
            dos.writeInt(Integer.parseInt(next3));
            MathUtil.writeShorts((short[]) Game.hero.spellData.get(next3), dos);
        }
        if (this.frameBox != null) {
            dos.writeByte(1);
            MathUtil.writeShorts(this.frameBox, dos);
        }
        else {
            dos.writeByte(-1);
        }
        MathUtil.writeBytes(SkillData.progress, dos);
        dos.writeBoolean(HeroPlayer.locked);
    }

    @Override
    public void draw(final javax.microedition.graphics.Graphics g, final int x, final int y) {
        // Draws in layers: slot effects, the stats[40] effect, the ring behind the body, the body,
        // the ring in front, the level-up sprite, and the shield aura.
        this.renderEffects(g, x, y);
        // stats[40] holds a sprite state id for a one-shot effect, or -1 when none is playing.
        if (this.stats[40] >= 0) {
            final SpriteSheet spriteSet = Game.spriteSheets[0];
            spriteSet.advanceState((short) this.stats[40], this.effectTemp);
            // A state of (0, 0) after advancing marks the end of the animation, so the effect is
            // cleared instead of drawn.
            if (this.effectTemp[0] == 0 && this.effectTemp[1] == 0) {
                this.stats[40] = -1;
            }
            else {
                spriteSet.drawSprite(g, this.stats[40], this.effectTemp[0], x, y, false);
            }
        }
        // Classes 2 and 8 show a ring at the hero's position along aimAngle, but only in attacking
        // state 5.
        switch (HeroPlayer.job) {
            case 2: {
                if (this.attrs[3] == 5) {
                    Game.drawRing(g, this.attrs[8], this.attrs[9], this.aimAngle, Game.auraImageA);
                    break;
                }
                break;
            }
            case 8: {
                if (this.attrs[3] == 5) {
                    Game.drawRing(g, this.attrs[8], this.attrs[9], this.aimAngle, Game.auraImageB);
                    break;
                }
                break;
            }
        }
        // The body is drawn between the two ring passes, so the first ring lies behind it and the
        // second over it.
        super.draw(g, x, y, this.scale, this.angle);
        switch (HeroPlayer.job) {
            case 2: {
                if (this.attrs[3] == 5) {
                    Game.drawRingFront(g, this.attrs[8], this.attrs[9], this.aimAngle, Game.auraImageC);
                    break;
                }
                break;
            }
            case 8: {
                if (this.attrs[3] == 5) {
                    Game.drawRingTop(g, this.attrs[8], this.attrs[9], this.aimAngle, Game.auraImageD);
                    break;
                }
                break;
            }
        }
        if (this.levelUpFlag) {
            final SpriteSheet spriteSet2 = Game.spriteSheets[0];
            spriteSet2.advanceState((short) 27, this.effectData);
            if (this.effectData[0] == 0 && this.effectData[1] == 0) {
                this.levelUpFlag = false;
            }
            else {
                spriteSet2.drawSprite(g, 27, this.effectData[0], x, y, false);
            }
        }
        // Flag 4096 is set by resetShield. The alpha is restored to 255 afterwards so later
        // drawing is not faded.
        if (this.hasFlags(4096)) {
            this.pulseFlash();
            g.setStrokeAlpha(this.flashAlpha);
            final SpriteSheet spriteSet3 = Game.spriteSheets[Game.auraSprite];
            // The aura is drawn before its state advances, whereas the other effects advance
            // first.
            spriteSet3.drawSprite(g, 14, this.auraData[0], x, y, false);
            spriteSet3.advanceState((short) 14, this.auraData);
            g.setStrokeAlpha(255);
        }
    }

    @Override
    public void setState(final short var) {
        // Classes 8 and 2 loop their attack sound while in state 5. The check runs before
        // super.setState, so attrs[3] is still the old state: leaving 5 stops the loop and
        // entering 5 starts it. Going from 5 to 5 stops and restarts it.
        if (HeroPlayer.job == 8 || HeroPlayer.job == 2) {
            switch (this.attrs[3]) {
                case 5: {
                    SoundManager.stopSound(HeroPlayer.job + 11);
                    break;
                }
            }
            if (var == 5) {
                SoundManager.playSoundLooped(HeroPlayer.job + 11, -1);
            }
        }
        super.setState(var);
        // A new state drops any target and marks the state as changed, so updateAttacks skips
        // advancing animState on its first tick.
        this.hasTarget = false;
        this.stateChanged = true;
    }

    @Override
    public void onStep(final short step, final boolean b) {
        final int n = HeroPlayer.job + 11;
        for (int i = 0; i < HeroPlayer.statIndices.length; ++i) {
            if (HeroPlayer.statIndices[i] != -1) {
                final int v1 = GameTables.table[n][i][0];
                final int v2 = GameTables.table[n][i][1];
                final int v3 = GameTables.table[n][i][2];
                final int v4 = GameTables.table[n][i][3];
                final int v5 = v1 * step * step * step / 100 + v2 * step * step / 100 + v3 * step / 100 + v4 / 100;
                // Rows 4, 5, 6 and 11 fill stats 5, 8, 9 and 23. stats[23] is the experience
                // threshold that checkLevelUp compares against.
                this.stats[HeroPlayer.statIndices[i]] = ((v5 > 32767) ? 32767 : v5);
            }
        }
        // Refills current HP and MP to their new maxima and records the level in stats[0].
        this.stats[4] = this.stats[5];
        this.stats[6] = this.stats[7];
        this.stats[0] = step;
    }

    public void setVisible(final boolean b) {
    }

    public boolean addMoney(final int delta) {
        // Money in stats[11] is clamped to 0..999999. The method always returns true, even when
        // the amount was cut.
        int newMoney = this.getMoney() + delta;
        if (newMoney > 999999) {
            newMoney = 999999;
        }
        if (newMoney < 0) {
            newMoney = 0;
        }
        this.stats[11]= newMoney;
        return true;
    }

    @Override
    public boolean handlePoint(final int n, final int n2) {
        // Only points at or above the hero's y (screen y grows downward) change the aim.
        if (n2 <= this.attrs[9]) {
            this.aimAngle = angleBetween(this.attrs[8], this.attrs[9], n, n2);
            if (HeroPlayer.job == 9) {
                this.aimAngle = -1.5707963267948966;
            }
            // Adding 90 degrees turns aimAngle into the sprite's rotation: aiming straight up
            // (-π/2) gives 0 degrees.
            this.setAngle((float) Math.toDegrees(this.aimAngle) + 90.0f);
            if (this.attrs[3] != 5) {
                this.setState((short) 5);
            }
        }
        // Returns true even when the point was ignored.
        return true;
    }

    @Override
    public boolean onHitByAttack(final Bullet bullet) {
        // Short-circuit order: the hero is immune with attrs[2] bit 0x1000 set, outside states 0,
        // 1, 3, 5 and 9, or during a cutscene. Only otherwise is the base hit handling reached.
        return (this.attrs[2] & 0x1000) != 0x1000 && (this.attrs[3] == 0 || this.attrs[3] == 1 || this.attrs[3] == 9 || this.attrs[3] == 3 || this.attrs[3] == 5) && !Game.cutscene && super.onHitByAttack(bullet);
    }

    /**
     * Stacks onto an existing card of the same kind by raising its count, leaving target unstored.
     * Otherwise target's own count is raised and it is stored under its packed id, so a new card
     * with count 0 is stored with 1. Unlike addBuff there is no cap.
     */
    public boolean addItem(final Card target) {
        final Enumeration keys = this.equipment.keys();
        while (keys.hasMoreElements()) {
            final String s = (String) keys.nextElement();
            final Card value = (Card) this.equipment.get(s);
            if (Card.sameKind(value, target)) {
                ++value.attributes[2];
                return true;
            }
        }
        ++target.attributes[2];
        this.equipment.put(String.valueOf(target.getPackedId()), target);
        return true;
    }

    public boolean consumeItem(final Card item, final int amount) {
        return item != null && this.consumeItemCount(item.getPackedId(), amount);
    }

    @Override
    public boolean onHitBy(final Actor sender) {
        boolean result = false;
        switch (this.attrs[3]) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 9: {
                if ((this.attrs[2] & 0x1000) != 0x1000) {
                    // The damage comes from the sender's stats[8] against this hero's stats[9].
                    // The float text shows the amount as a negative number.
                    final int hit = this.applyDamage(sender.stats[8], this.stats[9]);
                    if (hit > 0) {
                        this.addFloatText(0, "$" + String.valueOf(-hit));
                    }
                    // Under flag 128 the hero switches to state 8 instead of recording the
                    // attacker's direction and calling onTouch.
                    if (this.hasFlags(128)) {
                        this.setState((short) 8);
                    }
                    else {
                        this.attackDir = sender.attrs[15];
                        HeroPlayer.lastHitValue = (byte) sender.getFrameValue();
                        this.onTouch(sender);
                    }
                }
                // The +2 to stats[41] happens even while bit 0x1000 blocks damage, and is capped
                // at stats[42].
                this.stats[41] += 2;
                this.stats[41] = Math.min(this.stats[41], this.stats[42]);
                // Warns when HP falls below half of max. With max 200, an HP of 99 starts 30
                // warning ticks; integer division makes a max of 201 use 100 as the limit.
                if (this.stats[4] < this.stats[5] / 2) {
                    Game.warningTicks = 30;
                }
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onIdle() {
        switch (this.actionState) {
            // a direction pressed walks, a double tap dashes and strikes, a skill plays its state
            case 1: {
                this.setDirection(this.actionParam);
                this.setState((short) 1);
                this.tryMove(this.attrs[15]);
                break;
            }
            case 2: {
                this.setDirection(this.actionParam);
                this.setState((short) 9);
                break;
            }
            case 3: {
                // Starts a plain attack only when neither flag 16384 nor the static lock is set.
                // spareByte 0 means no skill bonus, so getAttack returns the base attack.
                if (!this.hasFlags(16384) && !HeroPlayer.locked) {
                    this.spareByte = 0;
                    this.setState((short) 5);
                    break;
                }
                break;
            }
            case 5:
            case 6:
            case 7: {
                // Skill actions 5..7 use the same number as the state they play. Action 10 from
                // slot 3 and actions 12..14 have no case here.
                this.setState(this.actionState);
                break;
            }
        }
    }

    public void updateAim(final int n, final int targetY) {
        // Aim follows the pointer only while already attacking.
        if (this.attrs[3] == 5) {
            this.handlePoint(n, targetY);
        }
    }

    public final void interactWith(final Actor actor) {
        final int n = actor.stats[10];
        int v = 0;
        if (HeroPlayer.doubleExp) {
            // Shifting left by one doubles the gain; a kill worth 25 gives 50.
            v = (n << 1);
        }
        else {
            v = n;
        }
        this.stats[10] += v;
        // Several thresholds can be crossed at once; checkLevelUp loops until the remainder is
        // below the next one.
        this.checkLevelUp();
    }

    public void loadSlots(final DataInputStream dis) throws IOException {
        this.reset();
        // The stream must hold the slotIds array followed by exactly slotValues.length (4) shorts.
        HeroPlayer.slotIds = MathUtil.readInts(dis);
        for (int i = 0; i < HeroPlayer.slotValues.length; ++i) {
            final short short1 = dis.readShort();
            // A negative short, which saveSlots writes for -1, keeps the value already in memory.
            if (short1 >= 0) {
                HeroPlayer.slotValues[i] = short1;
            }
        }
    }

    public void saveSlots(final DataOutputStream dos) throws IOException {
        MathUtil.writeInts(HeroPlayer.slotIds, dos);
        for (int i = 0; i < HeroPlayer.slotValues.length; ++i) {
            if (HeroPlayer.slotValues[i] != -1) {
                // Both branches write the value itself; writeShort keeps only the low 16 bits.
                dos.writeShort(HeroPlayer.slotValues[i]);
            }
            else {
                dos.writeShort(-1);
            }
        }
    }

    public void renderEffects(final javax.microedition.graphics.Graphics g, final int x, final int y) {
        for (int i = 0; i < 3; ++i) {
            // Plays each pending slot effect until isZeroVector reports its state finished, then
            // clears the pending flag.
            if (this.slotPending[i]) {
                final SpriteSheet spriteSet = Game.spriteSheets[Game.spriteIndex];
                spriteSet.advanceState(HeroPlayer.levelShorts[i], this.slotData[i]);
                if (isZeroVector(this.slotData[i])) {
                    this.slotPending[i] = false;
                }
                else {
                    spriteSet.drawSprite(g, HeroPlayer.levelShorts[i], this.slotData[i][0], x, y, false);
                }
            }
        }
    }

    public void removeSlotBonus(final short n) {
        // Slot 0 takes the bonus back from attack (stats[8]) and slot 1 from defense (stats[9]);
        // slot 2 only changes its flag.
        if (this.slotActive[n]) {
            switch (n) {
                case 0: {
                    this.stats[8] -= this.slotPower[n];
                    break;
                }
                case 1: {
                    this.stats[9] -= this.slotPower[n];
                    break;
                }
            }
        }
        // Cleared unconditionally, so repeated calls subtract the bonus at most once per
        // activation.
        this.slotActive[n] = false;
    }

    public boolean addRage(final int amount) {
        // Keeps stats[56] within 0..99 after adding a positive or negative amount; always returns
        // true.
        this.stats[56] += amount;
        if (this.stats[56] > 99) {
            this.stats[56] = 99;
        }
        else if (this.stats[56] < 0) {
            this.stats[56] = 0;
        }
        return true;
    }

    public boolean equipItem(final Card item) {
        // A null card returns false without touching equipment.
        return item != null && this.equipById((int) item.getPackedId());
    }

    public boolean consumeCharges(final Card item, final int amount) {
        return this.removeBuffCharges(item.getPackedId(), amount);
    }

    @Override
    public void onInit() {
        // The stats array must exist before onStep fills it. Equipment slot stats 25..30 start at
        // -1, meaning empty.
        this.stats = new int[59];
        this.stats[2] = this.attrs[16];
        this.stats[34] = this.attrs[19];
        this.stats[10] = 0;
        this.stats[3] = this.attrs[17];
        this.stats[21] = this.attrs[18];
        this.stats[26] = -1;
        this.stats[27] = -1;
        this.stats[28] = -1;
        this.stats[29] = -1;
        this.stats[25] = -1;
        this.stats[30] = -1;
        this.stats[31] = 0;
        this.stats[32] = 0;
        this.stats[33] = 5;
        this.stats[38] = 100;
        this.stats[12] = 0;
        this.stats[13] = 0;
        this.stats[14] = 0;
        this.stats[18] = 0;
        this.stats[19] = 0;
        this.stats[20] = 0;
        this.stats[15] = 0;
        this.stats[16] = 0;
        this.stats[17] = 0;
        this.stats[41] = 100;
        this.stats[42] = 100;
        this.stats[46] = 3;
        this.stats[48] = 3;
        this.stats[42] = 100;
        // Fills curve stats and sets the level to the class's starting level from
        // Game.classTable[job][2], refilling HP and MP.
        this.onStep((short) Game.classTable[HeroPlayer.job][2], true);
        this.resetCooldowns();
        this.stats[35] = this.attrs[20];
        this.stats[36] = 0;
        this.stats[37] = 15;
        this.stats[40] = -1;
        this.stats[57] = 2;
        this.stats[58] = 0;
        this.attrs[8] = 240;
        this.attrs[9] = 744;
        // The class comes from the first entry of BonusStage.slotKeys, parsed as an int. setJob
        // runs onStep again for that class while keeping current HP.
        this.setJob(Integer.parseInt((String) BonusStage.slotKeys.elementAt(0)));
        this.scale = 1.0f;
        this.angle = 0.0f;
    }

    public void setJob(int doJob) {
        // Clamps the class to 0..9: -3 becomes 0 and 12 becomes 9.
        if (doJob < 0) {
            doJob = 0;
        }
        HeroPlayer.job = ((doJob < 10) ? doJob : 9);
        this.attrs[6] = (byte) HeroPlayer.job;
        // Refreshes the displayed frame for the current state.
        this.onStateChanged();
        final int curHP = this.stats[4];
        this.onStep((short) Game.classTable[HeroPlayer.job][2], true);
        // Only HP is carried over; MP and the other curve stats are recomputed and refilled for
        // the new class.
        this.stats[4] = curHP;
    }

    public void resetState(final int n, final int n2) {
        // The arguments are ignored; the hero always returns to idle state 0.
        this.setState((short) 0);
    }

    public boolean canEquip(final Card item) {
        return true;
    }

    @Override
    public void onStateChanged() {
        int var = 0;
        switch (this.attrs[3]) {
            case 5: {
                // In attack state 5 the column grows with the level and stops at the last entry.
                // Level 3 picks column 3 (frame 4), and level 20 picks column 5 (frame 6). Other
                // states use column 0.
                var = Math.min(this.stats[0], HeroPlayer.stateTable[5].length - 1);
                break;
            }
        }
        super.setFrame(HeroPlayer.stateTable[this.attrs[3]][var]);
    }

    @Override
    public boolean update() {
        boolean b = false;
        if (this.hasFlags(4096)) {
            --this.skillTimer;
            if (this.skillTimer <= 0) {
                this.removeFlags(4096);
            }
        }
        this.updateSlots();
        if (this.stunTimer > 0) {
            --this.stunTimer;
        }
        for (int i = 0; i < this.skillCooldowns.length; ++i) {
            if (this.skillCooldowns[i] > 0) {
                --this.skillCooldowns[i];
            }
        }
        if (!this.hasFlags(128) && !this.hasFlags(256)) {
            this.tickRegen();
            // Clearing here keeps the hooks from replaying an old action when decideAction is
            // skipped below.
            this.actionState = -1;
            // attrs[2] bit 0x2000 or status 2 stops input from choosing a new action.
            if ((this.attrs[2] & 0x2000) != 0x2000 && !this.statusActive[2]) {
                this.decideAction();
            }
        }
        if (super.update()) {
            b = true;
        }
        else {
            switch (this.attrs[3]) {
                case 9: {
                    this.updateCombat();
                    // The combat step counts as handled, so update returns true in state 9.
                    b = true;
                    break;
                }
                case 10: {
                    this.idleAttack();
                    break;
                }
            }
        }
        return b;
    }

    public boolean addSp(final int amount) {
        // SP in stats[24] is clamped to 0..999999. checkLevelUp adds to it directly, without this
        // clamp.
        int v = this.getSp() + amount;
        if (v > 999999) {
            v = 999999;
        }
        if (v < 0) {
            v = 0;
        }
        this.stats[24]= v;
        return true;
    }

    public boolean consumeItemCount(final int n, final int n2) {
        boolean result;
        // Negative ids and unknown ids return false. Otherwise the count drops by n2, and the card
        // is removed once the result is 0 or less. A count of 3 minus 1 leaves 2; minus 3 removes
        // the entry.
        if (n < 0) {
            result = false;
        }
        else {
            final Card item = (Card) this.equipment.get(String.valueOf(n));
            if (item != null) {
                final int newQuantity = item.attributes[2] - n2;
                if (newQuantity > 0) {
                    item.attributes[2] = (short) newQuantity;
                }
                else {
                    this.equipment.remove(String.valueOf(n));
                }
                result = true;
            }
            else {
                result = false;
            }
        }
        return result;
    }

    public boolean isEquipped(final Card item) {
        // Compares the card's packed id with each equipment slot stat: 25, 26, 27, 28, 29 and 30.
        return item.getPackedId() == this.stats[26] || item.getPackedId() == this.stats[29] || item.getPackedId() == this.stats[25] || item.getPackedId() == this.stats[30] || item.getPackedId() == this.stats[27] || item.getPackedId() == this.stats[28];
    }

    @Override
    public void onMove() {
        // No action returns the hero to idle. An attack request starts state 5 unless flag 16384
        // is set.
        switch (this.actionState) {
            case -1: {
                this.setState((short) 0);
                break;
            }
            case 3: {
                if (!this.hasFlags(16384)) {
                    this.spareByte = 0;
                    this.setState((short) 5);
                    break;
                }
                break;
            }
        }
        // While walking, the hero turns to a newly chosen direction and then steps in its facing.
        if (this.attrs[3] == 1) {
            if (this.actionParam != -1 && this.attrs[15] != this.actionParam) {
                this.setDirection(this.actionParam);
            }
            this.tryMove(this.attrs[15]);
        }
    }

    public boolean equipById(final int packedId) {
        int n = -1;
        boolean result = false;
        final Card item = (Card) this.equipment.get(String.valueOf(packedId));
        // The hero's level in stats[0] must reach the card's value 2; a level 5 hero cannot wear a
        // level 8 item.
        if (this.stats[0] >= item.getValue(2)) {
            // Category to slot stat: 0 goes to 26, 1 to 27, 2 to 28, 3 to 25 and 4 to 29. Any
            // other category equips nothing and returns false.
            switch (item.getCategory()) {
                case 0: {
                    n = 26;
                    break;
                }
                case 1: {
                    n = 27;
                    break;
                }
                case 2: {
                    n = 28;
                    break;
                }
                case 3: {
                    n = 25;
                    break;
                }
                case 4: {
                    n = 29;
                    break;
                }
                default: {
                    n = -1;
                    break;
                }
            }
            if (n != -1) {
                // A filled slot is emptied first, so the old item's bonuses are subtracted before
                // the new ones are added.
                if (this.stats[n] != -1) {
                    this.unequipById(this.stats[n]);
                }
                this.stats[n] = (short) packedId;
                final short[] shArr = item.getData();
                for (int i = 0; i < shArr.length; ++i) {
                    if (shArr[i] != 0) {
                        // Card.itemCodes maps each data index to a stat. Entries of -1 have no
                        // stat and are skipped, in equip, unequip and useBuff alike.
                        if (Card.itemCodes[i] == -1) {
                            continue;
                        }
                        this.stats[Card.itemCodes[i]] += shArr[i];
                    }
                }
                // Bonuses can push stats out of range, so clampStats runs after they are applied.
                this.clampStats();
                result = true;
            }
        }
        return result;
    }

    public boolean removeBuffCharges(final int packedId, final int n) {
        // Unknown ids return false. The new count is stored even when it is 0 or less, so a caller
        // holding the card sees it before the entry is removed.
        final Card item = (Card) this.consumables.get(String.valueOf(packedId));
        boolean result;
        if (item == null) {
            result = false;
        }
        else {
            final int newQty = item.attributes[2] - n;
            if (newQty > 0) {
                item.attributes[2] = (short) newQty;
            }
            else {
                item.attributes[2] = (short) newQty;
                this.consumables.remove(String.valueOf(packedId));
            }
            result = true;
        }
        return result;
    }

    public boolean unequipItem(final Card item) {
        return item != null && this.unequipById((int) item.getPackedId());
    }

    public boolean unequipById(final int n) {
        // Mirrors equipById: empties the category's slot stat and subtracts every nonzero data
        // value.
        int n2 = -1;
        boolean result = false;
        final Card item = (Card) this.equipment.get(String.valueOf(n));
        if (item != null) {
            switch (item.getCategory()) {
                case 0: {
                    n2 = 26;
                    break;
                }
                case 1: {
                    n2 = 27;
                    break;
                }
                case 2: {
                    n2 = 28;
                    break;
                }
                case 3: {
                    n2 = 25;
                    break;
                }
                case 4: {
                    n2 = 29;
                    break;
                }
                default: {
                    n2 = -1;
                    break;
                }
            }
            this.stats[n2] = -1;
            final short[] shArr = item.getData();
            for (int i = 0; i < shArr.length; ++i) {
                if (shArr[i] != 0) {
                    if (Card.itemCodes[i] == -1) {
                        continue;
                    }
                    this.stats[Card.itemCodes[i]] -= shArr[i];
                }
            }
            this.clampStats();
            result = true;
        }
        return result;
    }

    public boolean addBuff(final Card target) {
        // Stacks like addItem but caps an existing stack at 999. A card stored for the first time
        // is raised by one without the cap.
        final Enumeration keys = this.consumables.keys();
        while (keys.hasMoreElements()) {
            final String s = (String) keys.nextElement();
            final Card value = (Card) this.consumables.get(s);
            if (Card.sameKind(value, target)) {
                ++value.attributes[2];
                if (value.attributes[2] > 999) {
                    value.attributes[2] = 999;
                }
                return true;
            }
        }
        ++target.attributes[2];
        this.consumables.put(String.valueOf(target.getPackedId()), target);
        return true;
    }

    public boolean useBuff(final int n) {
        boolean b = false;
        final Card item = (Card) this.consumables.get(String.valueOf(n));
        // Needs a stored card with a positive count. The stat gains stay after use, and a stack
        // that reaches 0 is removed.
        if (item != null && item.attributes[2] > 0) {
            --item.attributes[2];
            final short[] shArr = item.getData();
            for (int i = 0; i < shArr.length; ++i) {
                if (shArr[i] != 0) {
                    if (Card.itemCodes[i] == -1) {
                        continue;
                    }
                    this.stats[Card.itemCodes[i]] += shArr[i];
                }
            }
            this.clampStats();
            if (item.attributes[2] <= 0) {
                this.consumables.remove(String.valueOf(n));
            }
            b = true;
        }
        return b;
    }

    public boolean useBuff(final Card item) {
        // Uses the card's packed id to find the stored stack.
        return this.useBuff(item.getPackedId());
    }

    @Override
    public void updateAttacks() {
        // Counts ticks in the attack state and advances the animation by the frame's step, except
        // on the first tick after a state change.
        ++this.stateTicks;
        if (!this.stateChanged && this.getFrameA() > 0) {
            this.animState[1] += this.getFrameA();
        }
        // Shots fire only on frames where isFrameClear and isPassable both hold.
        if (this.isFrameClear() && this.isPassable()) {
            // Classes 2 and 8 already loop their sound from setState, so only the other classes
            // play a single shot sound here.
            if (8 != HeroPlayer.job && HeroPlayer.job != 2) {
                SoundManager.playSound(HeroPlayer.job + 11);
            }
            if (HeroPlayer.job == 2 || HeroPlayer.job == 8) {
                Game.spawnBlast(this.attrs[8], this.attrs[9], this.aimAngle, 800);
            }
            else if (HeroPlayer.job == 9) {
                this.fireHomingShots();
            }
            else {
                // Alternates a +1 and -1 degree (π/180 rad) offset on successive volleys.
                this.facingLeft = !this.facingLeft;
                double dir;
                if (this.facingLeft) {
                    dir = 0.017453292519943295;
                }
                else {
                    dir = -0.017453292519943295;
                }
                short element = 1;
                final double[] angleArr = new double[10];
                final int[] xArr = new int[10];
                final int[] yArr = new int[10];
                angleArr[0] = this.aimAngle;
                int n5 = 25;
                switch (HeroPlayer.job) {
                    case 1: {
                        angleArr[0] = this.aimAngle;
                        angleArr[1] = this.aimAngle;
                        // Two bullets sit 20 units on either side of the aim line. Aiming up
                        // (-π/2) gives x offsets of -20 and +20 and y offsets of 0.
                        xArr[0] = (int) (20.0 * Math.sin(this.aimAngle));
                        yArr[0] = -(int) (20.0 * Math.cos(this.aimAngle));
                        xArr[1] = -(int) (20.0 * Math.sin(this.aimAngle));
                        yArr[1] = (int) (20.0 * Math.cos(this.aimAngle));
                        element = 2;
                        n5 = 25;
                        break;
                    }
                    case 7: {
                        angleArr[0] = this.aimAngle;
                        angleArr[1] = this.aimAngle;
                        xArr[0] = (int) (20.0 * Math.sin(this.aimAngle));
                        yArr[0] = -(int) (20.0 * Math.cos(this.aimAngle));
                        xArr[1] = -(int) (20.0 * Math.sin(this.aimAngle));
                        yArr[1] = (int) (20.0 * Math.cos(this.aimAngle));
                        element = 2;
                        n5 = 25;
                        break;
                    }
                    case 6: {
                        element = 3;
                        n5 = 25;
                        // Three bullets fan out by about 8 degrees on each side. The middle one
                        // starts at the hero's position because its offsets stay 0.
                        angleArr[0] = this.aimAngle - 0.13962634015954636;
                        angleArr[1] = this.aimAngle;
                        angleArr[2] = this.aimAngle + 0.13962634015954636;
                        xArr[0] = (int) (20.0 * Math.sin(this.aimAngle));
                        yArr[0] = -(int) (20.0 * Math.cos(this.aimAngle));
                        xArr[2] = -(int) (20.0 * Math.sin(this.aimAngle));
                        yArr[2] = (int) (20.0 * Math.cos(this.aimAngle));
                        xArr[1] = 0;
                        break;
                    }
                    case 4: {
                        // Class 4 fires one bullet of type 2057 straight along the aim; classes
                        // without a case fire one of type 25.
                        n5 = 2057;
                        element = 1;
                        break;
                    }
                }
                for (short i = 0; i < element; ++i) {
                    // The bullet carries the hero's attack stats[8] and is rotated by the same
                    // degrees-plus-90 rule as setAngle.
                    final Bullet create = Bullet.create(null, n5, this.attrs[6], 7, -1, HeroPlayer.job + 21, this.attrs[8] + xArr[i], this.attrs[9] + yArr[i], 0, 0, angleArr[i] + dir, 40, this.stats[8], this, null, true, 100);
                    if (create != null) {
                        create.setRotation((float) Math.toDegrees(angleArr[i] + dir) + 90.0f);
                    }
                }
            }
            this.moveByFrameDelta();
            this.isPassable();
        }
        // When the attack animation finishes, the hero re-enters state 5, so attacking repeats
        // until another state is set.
        if (this.isAnimDone()) {
            this.setState((short) 5);
        }
        super.updateAttacks();
    }

    @Override
    public void onRevive() {
        // Waits for the animation to finish, then returns to idle and clears the idle timer and
        // the skill index.
        if (this.isAnimDone()) {
            this.setState((short) 0);
            this.idleTimer = 0;
            this.spareByte = 0;
        }
    }

    public void tickStatus() {
        // Each spellData entry holds spawn data followed by two extra shorts. A 10-short entry
        // spawns from the first 8, puts [8] into stats[45] and [9] into stats[47], and places the
        // actor at a random offset from the hero, which also becomes its home.
        final Enumeration keys = this.spellData.keys();
        while (keys.hasMoreElements()) {
            final short[] array = (short[]) this.spellData.get(keys.nextElement());
            final int length = array.length - 2;
            final short[] data = new short[length];
            System.arraycopy(array, 0, data, 0, length);
            final Actor spawnActor = Game.spawnActor(data);
            spawnActor.stats[45] = array[length];
            spawnActor.stats[47] = array[length + 1];
            spawnActor.addFlags(16);
            spawnActor.addFlags(8);
            spawnActor.addFlags(4);
            final short n = this.attrs[8];
            final short n2 = this.attrs[9];
            final short n3 = (short) (n + MathUtil.randomInt(8));
            final short n4 = (short) (n2 + MathUtil.randomInt(8));
            spawnActor.setPosition(n3, n4);
            spawnActor.setDirection(this.attrs[15]);
            spawnActor.homeX = n3;
            spawnActor.homeY = n4;
            // The actor lists are rebuilt after every spawn, once per entry.
            Game.rebuildActorLists();
        }
    }

    @Override
    public void onReturn() {
        this.moveToGoal();
    }

    /**
     * A summoned ally's bonus to the hero's attack; its death takes the same amount back.
     */
    public void applyBonus(final int amount) {
        this.stats[8] += amount;
    }

    public int getMoney() {
        return this.stats[11];
    }

    public void tickRegen() {
        ++this.frame;
        // Regeneration runs once every 1000 / speedLimit ticks; with speedLimit 50 that is every
        // 20 ticks, adding stats[31] to HP and stats[32] to MP.
        if (this.frame % (1000 / GameData.speedLimit) == 0) {
            this.changeHp(this.stats[31]);
            this.changeMp(this.stats[32]);
        }
    }

    public int getJob() {
        return HeroPlayer.job;
    }

    public void resetShield() {
        // Sets flag 4096 for maxCooldown ticks; update removes it and draw shows the pulsing aura
        // while it lasts.
        this.addFlags(4096);
        this.skillTimer = HeroPlayer.maxCooldown;
    }

    public int getSp() {
        return this.stats[24];
    }

    public void updateCombat() {
        // Runs state 9, entered by a double tap. An attack request cuts into state 5 unless flag
        // 16384 is set, and once no action is pending and the animation ends the hero returns to
        // idle.
        ++this.stateTicks;
        if (this.animState[0] != 1) {
            final short current = this.animState[0];
        }
        switch (this.actionState) {
            case 3: {
                if (!this.hasFlags(16384)) {
                    this.spareByte = 0;
                    this.setState((short) 5);
                    break;
                }
                break;
            }
        }
        if (this.actionParam != -1 && this.attrs[15] != this.actionParam) {
            this.setDirection(this.actionParam);
        }
        if (this.actionState == -1 && this.isAnimDone()) {
            this.setState((short) 0);
        }
        if (this.isFrameClear()) {
            final int frameB = this.getFrameB();
            // stats[2] is replaced by the frame's getFrameB value only for this tryMove call and
            // restored right after, so the stored stat is unchanged.
            final int oldFb = this.stats[2];
            this.stats[2] = frameB;
            this.tryMove(this.attrs[15]);
            this.stats[2] = oldFb;
            if (this.isPassable()) {
                // Only hits on this frame mark the state as changed.
                this.stateChanged = this.collideWithTargets();
            }
        }
    }

    // Fires up to three homing shots at the nearest targets; the rest fly straight up.
    public Actor fireHomingShots() {
        final double[] rot = new double[3];
        rot[0] = this.aimAngle;
        rot[1] = this.aimAngle;
        rot[1] = this.aimAngle;
        final int[] xArray = {-26, 0, 26};
        final Vector vector = new Vector();
        short v = 0;
        vector.clear();
        // Builds a list sorted by ascending distance using insertion. A tie goes after entries
        // already present, so order among equals follows the scan.
        for (int i = Game.actorCount - 1; i >= 0; --i) {
            final Actor other = Game.actors[Game.actorIndices[i]];
            if (other != null) {
                if (other != this) {
                    if (other.isTargetable()) {
                        final int abs = Math.abs(this.attrs[8] + -26 - other.attrs[8]);
                        // The -50 offsets cancel, so the vertical term is just the y difference
                        // between hero and target.
                        final int abs2 = Math.abs(this.attrs[9] + -50 - (other.attrs[9] + -50));
                        final int n = (int) Math.sqrt(abs2 * abs2 + abs * abs);
                        int n2 = 0;
                        while (n2 < vector.size() && n >= ((int[]) vector.elementAt(n2))[1]) {
                            ++n2;
                        }
                        vector.insertElementAt(new int[]{Game.actorIndices[i], n}, n2);
                    }
                }
            }
        }
        for (int j = 0; j < vector.size(); ++j) {
            final Actor curT = Game.actors[((int[]) vector.elementAt(j))[0]];
            // The k-th nearest target (k < 3) gets a homing shot from offset -26, 0 or +26 at the
            // hero's y - 50, aimed 40 above the target's y.
            final double angle = angleBetween(this.attrs[8] + xArray[v], this.attrs[9] - 50, curT.attrs[8], curT.attrs[9] - 40);
            final Bullet create = Bullet.create(null, 4377, this.attrs[6], 7, -1, HeroPlayer.job + 21, this.attrs[8] + xArray[v], this.attrs[9] - 50, 0, 0, angle, 40, this.stats[8], null, curT, false, 100);
            if (create != null) {
                create.setRotation((float) Math.toDegrees(angle) + 90.0f);
            }
            if (++v >= 3) {
                break;
            }
        }
        for (; v < 3; ++v) {
            // Offsets left unused fly straight up: from (240, 800) to (240, 0) gives -π/2. With
            // one target, offset -26 homes and offsets 0 and +26 go straight.
            final double angle = angleBetween(240.0f, 800.0f, 240.0f, 0.0f);
            Bullet.create(null, 4105, this.attrs[6], 7, -1, HeroPlayer.job + 21, this.attrs[8] + xArray[v], this.attrs[9], 0, 0, angle, 40, this.stats[8], null, null, false, 100);
        }
        // Always returns null.
        return null;
    }

    public void idleAttack() {
        // State 10, the slot 3 skill, returns to idle once its animation ends.
        if (this.isAnimDone()) {
            this.setState((short) 0);
        }
    }

    public final int checkLevelUp() {
        int state = -1;
        // Repeats while experience covers a positive threshold, so one large gain can grant
        // several levels. At level 3 with 250 experience and a threshold of 100, the first pass
        // leaves 150 and reaches level 4, whose recomputed threshold decides the next pass. The
        // method returns the last level reached, or -1 when no pass ran.
        while (this.stats[10] >= this.stats[23] && this.stats[23] > 0) {
            this.stats[10] -= this.stats[23];
            state = (short) this.stats[0];
            if (state < 45) {
                state = (short) (state + 1);
                this.addFloatText(0, "升至" + state + "级");
                this.levelUpFlag = true;
            }
            else {
                // At the cap of 45 the pass still spends experience and reruns onStep at level 45,
                // refilling HP and MP.
                this.addFloatText(0, "已升至最高45等级");
            }
            this.onStep((short) state, false);
            this.levelUpFlag = true;
            // Every pass, capped or not, adds 168 to stats[24].
            this.stats[24] += 168;
        }
        return state;
    }

    public final boolean collideWithTargets() {
        boolean b = false;
        // Uses the hit box of the current animation frame as the attack area.
        final short[] frameBox = this.getFrameBox();
        for (int i = 99; i >= 0; --i) {
            if (Bullet.pool[i].attrs[0] >= 0) {
                final Bullet bullet = Bullet.pool[i];
                if (bullet.attrs[1] == 1) {
                    continue;
                }
                if (this.attrs[15] == 2 && (bullet.attrs[2] & 0x80) == 0x80) {
                    continue;
                }
                final int flags = bullet.attrs[2];
            }
        }
        for (int j = Game.actorCount - 1; j >= 0; --j) {
            final Actor other = Game.actors[Game.actorIndices[j]];
            if (other != null) {
                if (other != this) {
                    if (other.isTargetable()) {
                        final short[] collisionBox = other.getCollisionBox();
                        // Targets with a zero-width or zero-height box are skipped before the
                        // overlap test.
                        if (collisionBox[0] == collisionBox[2] || collisionBox[1] == collisionBox[3]) {
                            continue;
                        }
                        if (!MathUtil.overlaps(frameBox, collisionBox)) {
                            continue;
                        }
                        // Only targets whose position is inside Screen.area can be hit.
                        if (!MathUtil.inBounds(other.getX(), other.getY(), Screen.area)) {
                            continue;
                        }
                        if (other.onHitBy(this)) {
                            // Hitting a target that carries flag 128 raises stats[41] by 8, capped
                            // at stats[42]. Targets from the second list give no such gain.
                            if (other.hasFlags(128)) {
                                this.stats[41] += 8;
                                this.stats[41] = Math.min(this.stats[41], this.stats[42]);
                            }
                            b = true;
                        }
                    }
                }
            }
        }
        for (int k = Game.targetCount - 1; k >= 0; --k) {
            final Actor other = Game.actors[Game.targetIds[k]];
            if (other != null) {
                if (other != this) {
                    if (other.isTargetable()) {
                        final short[] collisionBox2 = other.getCollisionBox();
                        if (collisionBox2[0] == collisionBox2[2] || collisionBox2[1] == collisionBox2[3]) {
                            continue;
                        }
                        if (!MathUtil.overlaps(frameBox, collisionBox2)) {
                            continue;
                        }
                        if (!MathUtil.inBounds(other.getX(), other.getY(), Screen.area)) {
                            continue;
                        }
                        if (other.onHitBy(this)) {
                            b = true;
                        }
                    }
                }
            }
        }
        return b;
    }

    public final void decideAction() {
        // Keeps last tick's pair, then clears both so that a tick with no input yields -1/-1.
        this.prevState = this.actionState;
        this.prevParam = this.actionParam;
        this.actionState = -1;
        this.actionParam = -1;
        short n = this.animState[0];
        final int slot = this.findSlot();
        // The keys checked depend on the current state: idle (0), walking (1) and attacking (5).
        // Other states choose nothing.
        switch (this.attrs[3]) {
            case 0: {
                // Idle priority: keys 16, 2048 and 1024 (actions 13, 12, 14), attack key 16384
                // (action 3), double taps (dash 2), presses (walk 1), held directions (direction
                // only, no action), and finally a skill key. Direction bits 1, 2, 4 and 8 map to
                // directions 2, 3, 0 and 1.
                if (Input.isKeyDown(16)) {
                    this.actionState = 13;
                    this.actionParam = this.attrs[15];
                    break;
                }
                if (Input.isKeyDown(2048)) {
                    this.actionState = 12;
                    this.actionParam = this.attrs[15];
                    break;
                }
                if (Input.isKeyDown(1024)) {
                    this.actionState = 14;
                    this.actionParam = this.attrs[15];
                    break;
                }
                if (Input.isKeyDown(16384) || Input.isKeyPressed(16384)) {
                    this.actionState = 3;
                    this.actionParam = this.attrs[15];
                    break;
                }
                if (Input.isDoubleTapped(1)) {
                    this.actionState = 2;
                    this.actionParam = 2;
                    this.actionTimer = 5;
                    break;
                }
                if (Input.isDoubleTapped(2)) {
                    this.actionState = 2;
                    this.actionParam = 3;
                    this.actionTimer = 5;
                    break;
                }
                if (Input.isDoubleTapped(4)) {
                    this.actionState = 2;
                    this.actionParam = 0;
                    this.actionTimer = 5;
                    break;
                }
                if (Input.isDoubleTapped(8)) {
                    this.actionState = 2;
                    this.actionParam = 1;
                    this.actionTimer = 5;
                    break;
                }
                if (Input.isKeyPressed(1)) {
                    this.actionState = 1;
                    this.actionParam = 2;
                    break;
                }
                if (Input.isKeyPressed(2)) {
                    this.actionState = 1;
                    this.actionParam = 3;
                    break;
                }
                if (Input.isKeyPressed(4)) {
                    this.actionState = 1;
                    this.actionParam = 0;
                    break;
                }
                if (Input.isKeyPressed(8)) {
                    this.actionState = 1;
                    this.actionParam = 1;
                    break;
                }
                if (Input.isKeyDown(1)) {
                    // A held direction without a press only records the direction; actionState
                    // stays -1.
                    this.actionParam = 2;
                    break;
                }
                if (Input.isKeyDown(2)) {
                    this.actionParam = 3;
                    break;
                }
                if (Input.isKeyDown(4)) {
                    this.actionParam = 0;
                    break;
                }
                if (Input.isKeyDown(8)) {
                    this.actionParam = 1;
                    break;
                }
                if (slot < 0) {
                    break;
                }
                this.castSkill(slot);
                break;
            }
            case 1: {
                // While walking, key 128 or 16384 requests an attack and a press keeps walking.
                // With neither, actionState stays -1 and onMove returns the hero to idle.
                if (Input.isKeyDown(128) || Input.isKeyDown(16384)) {
                    this.actionState = 3;
                    this.actionParam = this.attrs[15];
                    break;
                }
                if (Input.isKeyPressed(1)) {
                    this.actionState = 1;
                    this.actionParam = 2;
                    break;
                }
                if (Input.isKeyPressed(2)) {
                    this.actionState = 1;
                    this.actionParam = 3;
                    break;
                }
                if (Input.isKeyPressed(4)) {
                    this.actionState = 1;
                    this.actionParam = 0;
                    break;
                }
                if (Input.isKeyPressed(8)) {
                    this.actionState = 1;
                    this.actionParam = 1;
                    break;
                }
                if (slot < 0) {
                    break;
                }
                this.castSkill(slot);
                break;
            }
            case 5: {
                // Attacking (state 5) with the attack key held queues action 4. Turning or casting
                // is only checked while spareByte is 0, that is, during a plain attack.
                if (Input.isKeyPressed(16384) || Input.isKeyDown(16384)) {
                    this.actionState = 4;
                    this.actionParam = this.attrs[15];
                }
                if (this.spareByte == 0) {
                    if (Input.isKeyDown(1)) {
                        this.actionParam = 2;
                    }
                    else if (Input.isKeyDown(2)) {
                        this.actionParam = 3;
                    }
                    else if (Input.isKeyDown(8)) {
                        this.actionParam = 1;
                    }
                    else if (Input.isKeyDown(4)) {
                        this.actionParam = 0;
                    }
                    else if (slot >= 0) {
                        this.castSkill(slot);
                    }
                    if (this.attrs[15] != this.actionParam && this.actionParam != -1) {
                        // animState is saved and restored around setDirection, so turning
                        // mid-attack does not restart the attack animation.
                        final short n2 = this.animState[1];
                        final short n3 = this.animState[0];
                        this.setDirection(this.actionParam);
                        this.animState[1] = n2;
                        this.animState[0] = n3;
                    }
                    break;
                }
                break;
            }
        }
        // Each call in which key 16 reads as down toggles viewMode between 0 and 1 and sets flagA
        // and flagB to match. In idle state the same key also selects action 13.
        if (Input.isKeyDown(16)) {
            ++Game.viewMode;
            if (Game.viewMode > 1) {
                Game.viewMode = 0;
            }
            switch (Game.viewMode) {
                case 0: {
                    Game.flagA = false;
                    Game.flagB = false;
                    break;
                }
                case 1: {
                    Game.flagA = false;
                    Game.flagB = true;
                    break;
                }
            }
        }
    }

    static {
        // Rows not listed with values stay zero-filled, so those states show frame 0. Row 5 has
        // six columns, one per level from 0 to 5 and above.
        final short[][] table = new short[10][];
        table[0]= new short[4];
        table[1]= new short[4];
        table[2]= new short[4];
        table[3]= new short[4];
        table[4]= new short[4];
        table[5]= new short[]{1, 2, 3, 4, 5, 6};
        table[6]= new short[4];
        table[7]= new short[]{0, 0, 1, 2};
        table[8] = new short[4];
        table[9] = new short[4];
        stateTable = table;
        statIndices = new short[]{-1, -1, -1, -1, 5, 8, 9, -1, -1, -1, -1, 23};
        flagMasks = new int[]{0x20, 0x40, 0x100, 0x200};
        levelBytes = new byte[]{3, 4, 5};
        levelShorts = new short[]{0, 1, 2};
        HeroPlayer.lastHitValue = 0;
    }
}
